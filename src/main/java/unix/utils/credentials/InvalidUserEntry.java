package unix.utils.credentials;

/** A user entry that could not be parsed: it has no name or GID. */
public class InvalidUserEntry extends User {
    public InvalidUserEntry() {
        super(null, null);
    }
}
