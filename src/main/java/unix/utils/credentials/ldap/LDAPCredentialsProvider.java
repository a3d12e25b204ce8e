/*
 * Each retrieve method runs one subtree search for an object class and maps the returned attribute
 * sets to Group or User objects. Search opens a fresh directory context per call and closes it
 * before returning. A NamingException from connecting, searching or reading attributes is rethrown
 * wrapped in a RuntimeException, so callers get an unchecked failure rather than a partial list.
 */
package unix.utils.credentials.ldap;

import com.ibm.jac.CollectorV2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.Group;
import unix.utils.credentials.User;

/**
 * posixGroup and posixAccount entries of an LDAP directory, through JNDI. The server and base DN
 * come from JNDI's setting java.naming.provider.url, e.g. ldap://localhost:389/dc=example,dc=com.
 */
public class LDAPCredentialsProvider implements CredentialsProvider {
    public LDAPCredentialsProvider(CollectorV2 collector) {
    }

    public List retrieveGroups() {
        List groups = new ArrayList();
        try {
            List entries = search("posixGroup", new String[]{"cn", "gidNumber", "memberUid"});
            for (int i = 0; i < entries.size(); i++) {
                Attributes a = (Attributes) entries.get(i);
                List members = new ArrayList();
                Attribute memberUid = a.get("memberUid");
                // memberUid is optional. Without it the null check ends the loop at once and the
                // group has no members. With several values, each one is read by index.
                for (int j = 0; memberUid != null && j < memberUid.size(); j++) {
                    members.add(memberUid.get(j));
                }
                // cn and gidNumber are read as their first value, and a GID string such as "5000"
                // becomes a Long.
                groups.add(new Group((String) a.get("cn").get(), Long.valueOf((String) a.get("gidNumber").get()),
                        members));
            }
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
        return groups;
    }

    public List retrieveUsers(boolean passwordInfo, boolean accountInfo) {
        List users = new ArrayList();
        try {
            List entries = search("posixAccount", new String[]{"uid", "gidNumber"});
            for (int i = 0; i < entries.size(); i++) {
                Attributes a = (Attributes) entries.get(i);
                users.add(new User((String) a.get("uid").get(), Long.valueOf((String) a.get("gidNumber").get())));
            }
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
        return users;
    }

    // Attributes of every entry of the objectClass below the base DN
    private List search(String objectClass, String[] attributes) throws NamingException {
        Hashtable env = new Hashtable();
        // Only the factory is set here. JNDI also takes java.naming.provider.url from the system
        // properties, so the URL's base DN is what the empty name below searches.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        DirContext context = new InitialDirContext(env);
        try {
            // Subtree scope reaches entries at any depth below the base. Count and time limits of
            // 0 mean no limit, and only the listed attributes come back.
            SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, attributes, false, false);
            NamingEnumeration results = context.search("", "(objectClass=" + objectClass + ")", controls);
            List entries = new ArrayList();
            // Every result is copied out before the finally block closes the context.
            while (results.hasMore()) {
                entries.add(((SearchResult) results.next()).getAttributes());
            }
            return entries;
        } finally {
            context.close();
        }
    }
}
