package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * A collector failure with a host message id. The bundle names the host's message catalogue;
 * the default text, formatted with the arguments, is what is reported.
 */
public class CollectorException extends Exception {
    private String msgId;

    public CollectorException(String msgId, String bundle, String defaultText, Object[] args) {
        super(MessageFormat.format(defaultText, args));
        this.msgId = msgId;
    }

    /** One message named by the message id, its one row the text. */
    public Message[] getErrorMessages(CollectorV2 collector) {
        return errorMessages(msgId, getMessage());
    }

    /** The same for any other exception: named by its class, its one row the exception's text. */
    public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
        return errorMessages(e.getClass().getName(), String.valueOf(e.getMessage()));
    }

    private static Message[] errorMessages(String name, String text) {
        Message m = new Message(name);
        m.getDataVector().add(new Object[]{text});
        return new Message[]{m};
    }
}
