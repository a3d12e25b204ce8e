package unix.utils.credentials;

import java.util.List;
import java.util.Objects;

/** A group and the names of its members. Groups are equal when name and GID are, whatever their members. */
public class Group {
    private String name;
    private Long gid;
    private List users;

    public Group(String name, Long gid, List users) {
        this.name = name;
        this.gid = gid;
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public Long getGid() {
        return gid;
    }

    public List getUsers() {
        return users;
    }

    public boolean equals(Object o) {
        return o instanceof Group && name.equals(((Group) o).name) && gid.equals(((Group) o).gid);
    }

    public int hashCode() {
        return Objects.hash(name, gid);
    }
}
