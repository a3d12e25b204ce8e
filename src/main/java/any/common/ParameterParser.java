/*
 * Looks up each declared parameter by name in the collector's parameter table and checks its value
 * count against the declared bounds. It then converts each string to the declared type and adds
 * the default when nothing was given. The first bad count or value stops the whole parse with a
 * CollectorException carrying HCVHC0030E.
 */
package any.common;

import com.ibm.jac.CollectorV2;

import java.util.Hashtable;
import java.util.Vector;

/** Converts the values the host handed a collector to the types its parameters declare. */
public class ParameterParser {
    private CollectorV2 collector;

    public ParameterParser(CollectorV2 collector) {
        this.collector = collector;
    }

    /** @return each parameter name -> Vector of its converted values, or of its default if none was given */
    public Hashtable parseParameters(CollectorParameter[] params) throws CollectorException {
        Hashtable result = new Hashtable();
        for (int i = 0; i < params.length; i++) {
            CollectorParameter p = params[i];
            Vector given = (Vector) collector.getParameterValues().get(p.name);
            // An absent parameter counts as zero values, so a minimum of 1 still rejects it.
            if (given == null) {
                given = new Vector();
            }
            // A maximum of 0 means no bound. With bounds 0 and 1, two values fail because 2 > 1,
            // and the message then shows the whole Vector, e.g. [true, false].
            if (given.size() < p.minValues || (p.maxValues > 0 && given.size() > p.maxValues)) {
                throw incorrectValue(given, p);
            }
            Vector values = new Vector();
            for (int j = 0; j < given.size(); j++) {
                values.add(convert((String) given.get(j), p));
            }
            // A null default leaves the Vector empty, but the name is still put, so every declared
            // parameter gets a key.
            if (values.isEmpty() && p.defaultValue != null) {
                values.add(p.defaultValue);
            }
            result.put(p.name, values);
        }
        return result;
    }

    private Object convert(String value, CollectorParameter p) throws CollectorException {
        switch (p.type) {
            case CollectorParameter.BOOLEAN:
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    return Boolean.valueOf(value);
                }
                throw incorrectValue(value, p);
            case CollectorParameter.INTEGER:
                try {
                    // Whitespace is trimmed, so " 7 " gives 7, and text beyond the int range fails
                    // like any non-number.
                    return Integer.valueOf(value.trim());
                } catch (NumberFormatException e) {
                    throw incorrectValue(value, p);
                }
            default:
                return value;
        }
    }

    private CollectorException incorrectValue(Object value, CollectorParameter p) {
        return new CollectorException("HCVHC0030E", "com.ibm.jac.msg.CollectorMessages",
                "An incorrect value {0} for parameter {1} was specified.", new Object[]{value, p.name});
    }
}
