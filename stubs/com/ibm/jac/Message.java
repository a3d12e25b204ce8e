// Stand-in for the collector host (com.ibm.jac): a named table of rows handed back by executeV2.
package com.ibm.jac;

import java.util.Vector;

public class Message {
    private String name;
    private Vector dataVector = new Vector();

    public Message(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector getDataVector() {
        return dataVector;
    }
}
