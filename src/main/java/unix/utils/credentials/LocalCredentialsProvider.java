package unix.utils.credentials;

import com.ibm.jac.CollectorV2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Groups from /etc/group and users from /etc/passwd. */
public class LocalCredentialsProvider implements CredentialsProvider {
    /**
     * @param remoteInfo also resolve groups and users through the system's name services;
     *        only the local files are read here
     */
    public LocalCredentialsProvider(CollectorV2 collector, boolean remoteInfo) {
    }

    // name:password:GID:member,member...
    public List retrieveGroups() {
        List groups = new ArrayList();
        for (String line : readLines("/etc/group")) {
            String[] f = line.split(":", -1);
            if (f.length < 4) {
                continue; // blank or cut-off line
            }
            groups.add(new Group(f[0], Long.valueOf(f[2]), new ArrayList(Arrays.asList(f[3].split(",")))));
        }
        return groups;
    }

    // name:password:UID:GID:...
    public List retrieveUsers(boolean passwordInfo, boolean accountInfo) {
        List users = new ArrayList();
        for (String line : readLines("/etc/passwd")) {
            String[] f = line.split(":", -1);
            boolean valid = f.length > 3 && f[3].matches("[0-9]+");
            users.add(valid ? new User(f[0], Long.valueOf(f[3])) : new InvalidUserEntry());
        }
        return users;
    }

    private static List<String> readLines(String file) {
        try {
            return Files.readAllLines(Paths.get(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
