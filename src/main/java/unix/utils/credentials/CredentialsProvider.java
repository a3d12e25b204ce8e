package unix.utils.credentials;

import java.util.List;

/** A source of groups and users: the local files or a directory. */
public interface CredentialsProvider {
    /** @return a List of Group */
    List retrieveGroups();

    /**
     * @param passwordInfo also read password data (such as a shadow file)
     * @param accountInfo also read account data beyond name and primary GID
     * @return a List of User, an InvalidUserEntry for each entry that could not be parsed
     */
    List retrieveUsers(boolean passwordInfo, boolean accountInfo);
}
