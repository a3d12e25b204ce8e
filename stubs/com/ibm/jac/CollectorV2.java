// Stand-in for the collector host (com.ibm.jac), which cannot be had here: only what the collectors call.
package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 {
    // Parameter name -> Vector of the String values the host hands the collector
    private Hashtable parameterValues = new Hashtable();

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    public Hashtable getParameterValues() {
        return parameterValues;
    }

    // The host traces method entry in its own log; this stand-in keeps no such log.
    protected void entry(Object o, String method) {
    }

    public static class CollectorTable {
        private String name;
        private Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public void addColumn(Column c) {
            columns.add(c);
        }

        public Vector getColumns() {
            return columns;
        }

        public static class Column {
            private String name;
            private int sqlType;
            private int size;

            public Column(String name, int sqlType, int size) {
                this.name = name;
                this.sqlType = sqlType;
                this.size = size;
            }

            public String getName() {
                return name;
            }
        }
    }
}
