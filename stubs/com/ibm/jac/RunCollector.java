// Stand-in for the collector host (com.ibm.jac): starts one collector the way the host does.
// Usage: RunCollector <collector class> [NAME=value ...]
package com.ibm.jac;

import java.util.Arrays;
import java.util.Vector;

public class RunCollector {
    public static void main(String[] args) throws Exception {
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split("=", 2);
            Vector values = (Vector) collector.getParameterValues().computeIfAbsent(p[0], k -> new Vector());
            values.add(p[1]);
        }
        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println(messages[i].getName());
            for (Object row : messages[i].getDataVector()) {
                System.out.println("  " + Arrays.toString((Object[]) row));
            }
        }
    }
}
