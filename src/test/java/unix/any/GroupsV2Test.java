/*
 * Runs GroupsV2 end to end. collector fills the parameter table from NAME=value strings, and run
 * flattens the returned messages into each message name followed by its rows as lists. The tests
 * compare against these flattened lists. Tests that change os.name or the directory URL rely on
 * restore running after each one.
 */
package unix.any;

import static org.junit.Assert.*;

import any.common.CollectorParameter;
import any.common.ParameterParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class GroupsV2Test {
    /**
     * JUnit makes a fresh instance per test, so this holds the os.name in effect before the test
     * changes it.
     */
    private String os = System.getProperty("os.name");

    @After
    public void restore() {
        System.setProperty("os.name", os);
        System.clearProperty("java.naming.provider.url");
    }

    private static GroupsV2 collector(String... params) {
        GroupsV2 c = new GroupsV2();
        for (String p : params) {
            // The split is at the first = only, and repeated names append to one Vector in order.
            String[] nv = p.split("=", 2);
            ((Vector) c.getParameterValues().computeIfAbsent(nv[0], k -> new Vector())).add(nv[1]);
        }
        return c;
    }

    // Each message as "NAME" followed by its rows
    private static List run(String... params) {
        List out = new ArrayList();
        for (Message m : collector(params).executeV2()) {
            out.add(m.getName());
            for (Object row : m.getDataVector()) {
                out.add(Arrays.asList((Object[]) row));
            }
        }
        return out;
    }

    /**
     * An error result is one message with one row holding the text, so the flattened list has
     * exactly two entries.
     */
    private static void assertError(String id, List result) {
        assertEquals(id, result.get(0));
        assertEquals(2, result.size());
    }

    @Test
    public void describesItself() {
        GroupsV2 c = new GroupsV2();
        assertEquals(2, c.getReleaseNumber());
        assertEquals(Arrays.asList("LINUX", "SUNOS", "HP-UX", "AIX"), Arrays.asList(c.getCompatibleOS()));
        assertEquals(Arrays.asList("GROUPS", "EXCLUDE", "PROCESS_LDAP_INFO"), c.getParameters());
        CollectorV2.CollectorTable[] tables = c.getTables();
        assertEquals(2, tables.length);
        assertEquals("USER_NAME", ((CollectorV2.CollectorTable.Column) tables[1].getColumns().get(1)).getName());
        // With no group matching, each message holds only its first row, which carries the column
        // names.
        List header = run("GROUPS=none");
        assertEquals(Arrays.asList("UNIX_GROUPS_V2", Arrays.asList("GROUP_NAME", "GID", "TYPE"),
                "UNIX_GROUP_MEMBERS_V2", Arrays.asList("GID", "USER_NAME")), header);
    }

    @Test
    public void collectsLocalGroupsWithPrimaryMembers() {
        List result = run();
        assertTrue(result.contains(Arrays.asList("root", 0L, 0)));
        assertTrue(result.contains(Arrays.asList(0L, "root")));
        // A group line with no members splits to one empty string, and this check requires that no
        // member row comes of it.
        assertFalse(result.contains(Arrays.asList(0L, "")));
    }

    @Test
    public void filtersGroupsByName() {
        // ROOT selecting root shows the match ignores case. The six entries are two names, two
        // header rows, root's group row and one member row.
        List only = run("GROUPS=ROOT", "GROUPS=none", "EXCLUDE=false");
        assertEquals(Arrays.asList("root", 0L, 0), only.get(2));
        assertEquals(6, only.size());
        List others = run("GROUPS=ROOT", "EXCLUDE=TRUE");
        assertFalse(others.contains(Arrays.asList("root", 0L, 0)));
        assertTrue(others.contains(Arrays.asList("daemon", 1L, 0)));
    }

    @Test
    public void parsesTypesAndDefaults() throws Exception {
        // GROUPS has bounds 0 and 0, so any count is allowed, and "True" passes the
        // case-insensitive check. MODE is absent and gets its default 0, while NONE, having no
        // default, gets an empty Vector.
        Hashtable h = new ParameterParser(collector("GROUPS=a", "GROUPS=b", "EXCLUDE=True")).parseParameters(
                new CollectorParameter[]{
                    new CollectorParameter("GROUPS", null, 0, 0, CollectorParameter.TEXT, null),
                    new CollectorParameter("EXCLUDE", null, 0, 1, CollectorParameter.BOOLEAN, Boolean.FALSE),
                    new CollectorParameter("MODE", null, 0, 1, CollectorParameter.INTEGER, new Integer(0)),
                    new CollectorParameter("NONE", null, 0, 1, CollectorParameter.TEXT, null)});
        assertEquals(Arrays.asList("a", "b"), h.get("GROUPS"));
        assertEquals(Arrays.asList(Boolean.TRUE), h.get("EXCLUDE"));
        assertEquals(Arrays.asList(0), h.get("MODE"));
        assertTrue(((Vector) h.get("NONE")).isEmpty());
    }

    @Test
    public void reportsBadParametersAsMessages() {
        assertError("HCVHC0030E", run("PROCESS_LDAP_INFO=x"));
        assertError("HCVHC0030E", run("EXCLUDE=yes"));
        assertError("HCVHC0030E", run("EXCLUDE=true", "EXCLUDE=false"));
        // The accepted PROCESS_LDAP_INFO value depends on os.name. Here 2 is refused, while under
        // AIX 1 is refused and 2 is accepted, as collectsDirectoryGroups shows.
        assertError("HCVHC0030E", run("PROCESS_LDAP_INFO=2"));
        System.setProperty("os.name", "AIX");
        assertError("HCVHC0030E", run("PROCESS_LDAP_INFO=1"));
    }

    @Test
    public void reportsUnreachableDirectoryAsMessages() {
        // Port 1 is expected to have no listener. A RuntimeException built from a cause takes the
        // cause's toString as its message, which is why the row names CommunicationException.
        System.setProperty("java.naming.provider.url", "ldap://localhost:1/dc=example,dc=com");
        List result = run("PROCESS_LDAP_INFO=1");
        assertError("java.lang.RuntimeException", result);
        assertTrue(result.get(1).toString().contains("CommunicationException"));
    }

    @Test
    public void collectsDirectoryGroups() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Without a schema, the in-memory server stores posixGroup and posixAccount entries
        // unchecked, and port 0 below picks a free port.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
                0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: cn=devs,dc=example,dc=com", "objectClass: posixGroup", "cn: devs", "gidNumber: 5000",
                "memberUid: ann", "memberUid: bob");
        server.add("dn: cn=root,dc=example,dc=com", "objectClass: posixGroup", "cn: root", "gidNumber: 0");
        server.add("dn: uid=cyd,dc=example,dc=com", "objectClass: posixAccount", "uid: cyd", "gidNumber: 5000");
        server.startListening();
        try {
            System.setProperty("java.naming.provider.url",
                    "ldap://localhost:" + server.getListenPort() + "/dc=example,dc=com");
            List result = run("GROUPS=devs", "GROUPS=root", "PROCESS_LDAP_INFO=1");
            // root is also a local group with GID 0, yet it appears once, with TYPE 0. devs exists
            // only in the directory and has TYPE 1.
            assertEquals(Arrays.asList("UNIX_GROUPS_V2", Arrays.asList("GROUP_NAME", "GID", "TYPE"),
                    Arrays.asList("root", 0L, 0), Arrays.asList("devs", 5000L, 1), "UNIX_GROUP_MEMBERS_V2"), result.subList(0, 5));
            // ann and bob come from memberUid, while cyd is included through its primary GID 5000.
            assertEquals(Arrays.asList(Arrays.asList(5000L, "ann"), Arrays.asList(5000L, "bob"),
                    Arrays.asList(5000L, "cyd")), result.subList(result.size() - 3, result.size()));
            System.setProperty("os.name", "AIX");
            assertEquals(result, run("GROUPS=devs", "GROUPS=root", "PROCESS_LDAP_INFO=2"));
        } finally {
            server.shutDown(true);
        }
    }
}
