/*
 * Holds a user name and its GID. Both are null for an InvalidUserEntry.
 */
package unix.utils.credentials;

/** A user and its primary GID. */
public class User {
    private String userName;
    private Long gid;

    public User(String userName, Long gid) {
        this.userName = userName;
        this.gid = gid;
    }

    public String getUserName() {
        return userName;
    }

    public Long getGid() {
        return gid;
    }
}
