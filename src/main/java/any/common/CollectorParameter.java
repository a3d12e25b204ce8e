package any.common;

import com.ibm.jac.CollectorV2;

/**
 * Describes one collector parameter: least and most number of values (a most of 0: no bound),
 * the value type (TEXT, BOOLEAN or INTEGER) and the default used when no value is given.
 */
public class CollectorParameter {
    public static final int INTEGER = 2;
    public static final int TEXT = 10;
    public static final int BOOLEAN = 11;

    String name;
    int minValues;
    int maxValues;
    int type;
    Object defaultValue;

    public CollectorParameter(String name, CollectorV2 collector, int minValues, int maxValues, int type,
            Object defaultValue) {
        this.name = name;
        this.minValues = minValues;
        this.maxValues = maxValues;
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
