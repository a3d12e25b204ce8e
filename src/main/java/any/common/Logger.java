/*
 * Prints trace lines only while the flag is on, and the flag starts off. Each line is prefixed
 * with the collector's runtime class name. The two log methods build their lines either from the
 * collector's release number and parameter table, or from result messages, with one line per
 * message and one per row.
 */
package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;

/** Debug trace of a collector; it is written to standard output once setAppendToStdout(true) is called. */
public class Logger {
    private CollectorV2 collector;
    private boolean appendToStdout = false;

    public Logger(CollectorV2 collector) {
        this.collector = collector;
    }

    public void setAppendToStdout(boolean appendToStdout) {
        this.appendToStdout = appendToStdout;
    }

    public void debug(String text) {
        if (appendToStdout) {
            System.out.println(collector.getClass().getName() + ": " + text);
        }
    }

    public void logCollectorEntryInformation() {
        debug("release " + collector.getReleaseNumber() + ", parameters " + collector.getParameterValues());
    }

    /**
     * Each row is cast to Object[]. Arrays.toString then shows it as, for example, [root, 0, 0].
     */
    public void logResultMessages(Message[] messages) {
        for (int i = 0; i < messages.length; i++) {
            debug("message " + messages[i].getName() + ", " + messages[i].getDataVector().size() + " rows");
            for (int j = 0; j < messages[i].getDataVector().size(); j++) {
                debug("  " + Arrays.toString((Object[]) messages[i].getDataVector().get(j)));
            }
        }
    }
}
