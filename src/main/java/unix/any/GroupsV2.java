package unix.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.Group;
import unix.utils.credentials.InvalidUserEntry;
import unix.utils.credentials.LocalCredentialsProvider;
import unix.utils.credentials.User;
import unix.utils.credentials.ldap.LDAPCredentialsProvider;

public class GroupsV2 extends CollectorV2 {
    private static final int RELEASE = 2;
    private static final String[] TABLENAME = {"UNIX_GROUPS_V2", "UNIX_GROUP_MEMBERS_V2"};
    private static final String DESCRIPTION = "Description: Collects group and group "
            + "member information from the /etc/group file and also from LDAP repository.";

    // Table definition
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
        {
            // Table 0: UNIX_GROUPS_V2
            new CollectorV2.CollectorTable.Column("GROUP_NAME", Types.VARCHAR, 50),
            new CollectorV2.CollectorTable.Column("GID", Types.BIGINT, 0),
            new CollectorV2.CollectorTable.Column("TYPE", Types.SMALLINT, 0)
        },
        {
            // Table 1: UNIX_GROUP_MEMBERS_V2
            new CollectorV2.CollectorTable.Column("GID", Types.BIGINT, 0),
            new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32)
        }
    };

    private static final String[] COMPATIBLE_OS = {"LINUX", "SUNOS", "HP-UX", "AIX"};

    // Parameters
    private static final String PARAM_PROCESS_LDAP_INFO = "PROCESS_LDAP_INFO";
    private static final String PARAM_GROUPS = "GROUPS";
    private static final String PARAM_EXCLUDE = "EXCLUDE";
    private static final String[] PARAMETERS = {PARAM_GROUPS, PARAM_EXCLUDE, PARAM_PROCESS_LDAP_INFO};

    private Logger log = new Logger(this);

    private List groupList = new ArrayList();
    private boolean exclude = false;
    private int processLDAPInfo = 0;

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public Vector getParameters() {
        Vector v = new Vector();
        v.addAll(Arrays.asList(PARAMETERS));
        return v;
    }

    public CollectorV2.CollectorTable[] getTables() {
        // Tables are built in the same order as TABLENAME and TABLE_DEFINITION, so table i always
        // gets the column set at TABLE_DEFINITION[i].
        CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }

    public Message[] executeV2() {
        // Debug information
        log.setAppendToStdout(true);

        log.logCollectorEntryInformation();

        Message[] messages = null;

        try {
            // Execute the actual logic
            messages = innerExecute();
            // Debug info
            log.logResultMessages(messages);
        } catch (CollectorException e) { // must be before the generic exception
            messages = e.getErrorMessages(this);
        } catch (Exception e) {
            messages = CollectorException.createErrorMessagesFromException(this, e);
        }

        return messages;
    }

    /**
     * Executes business logic
     * @return raw result messages with collected data
     * @throws CollectorException
     */
    private Message[] innerExecute() throws CollectorException {
        entry(this, "innerExecute");

        // Index 0 holds group rows and index 1 holds member rows, in TABLENAME order.
        // populateTables writes to messages[0] and messages[1] by these fixed positions.
        Message[] messages = new Message[TABLENAME.length];
        Vector[] columns = new Vector[TABLENAME.length];

        CollectorTable[] tables = getTables();

        // Build a data template for each table in the message
        for (int i = 0; i < TABLENAME.length; i++) {
            // Create a Message for each table name specified
            messages[i] = new Message(TABLENAME[i]);

            // Get columns in each table along with their data types
            columns[i] = tables[i].getColumns();
            String[] columnNames = new String[columns[i].size()];

            // Build a data template for each table in the message
            for (int j = 0; j < columns[i].size(); j++) {
                // Each message's first data row is the column-name header, added before any data
                // rows are appended.
                CollectorTable.Column c = (CollectorTable.Column) columns[i].elementAt(j);

                // Add all of the column names to form a template used to create messages
                columnNames[j] = c.getName();
            }
            // Add the header to the message
            messages[i].getDataVector().addElement(columnNames);
        }

        // Input parameters: group list, exclude flag and LDAP processing mode
        CollectorParameter[] cparams = new CollectorParameter[]{
            new CollectorParameter(PARAM_GROUPS, this, 0, 0, CollectorParameter.TEXT, null),
            new CollectorParameter(PARAM_EXCLUDE, this, 0, 1, CollectorParameter.BOOLEAN, Boolean.FALSE),
            new CollectorParameter(PARAM_PROCESS_LDAP_INFO, this, 0, 1, CollectorParameter.INTEGER, new Integer(0))
        };

        // Parse collector parameters
        Hashtable params = new ParameterParser(this).parseParameters(cparams);

        // Remember groups
        Vector groups = (Vector) params.get(PARAM_GROUPS);
        if (groups != null && !groups.isEmpty()) {
            groupList.addAll(groups);
        }

        // Get exclusion information
        exclude = Boolean.TRUE.equals(((Vector) params.get(PARAM_EXCLUDE)).get(0));

        // Remember if the group information should be collected from LDAP repository
        Vector ldapInfo = (Vector) params.get(PARAM_PROCESS_LDAP_INFO);
        // If no value is present, processLDAPInfo keeps its initial 0 and only local data is
        // collected.
        if (ldapInfo.size() > 0) {
            processLDAPInfo = ((Integer) ldapInfo.get(0)).intValue();
        }

        boolean ok = true;
        String os = System.getProperty("os.name");
        // Validate the processLDAPInfo property
        if ("AIX".equals(os)) {
            // AIX accepts only mode 0 or 2, and every other OS accepts only 0 or 1. A mode that
            // does not fit the current OS fails before any data is read.
            if (processLDAPInfo != 0 && processLDAPInfo != 2) {
                ok = false;
            }
        }
        if (!"AIX".equals(os)) {
            if (processLDAPInfo != 0 && processLDAPInfo != 1) {
                ok = false;
            }
        }
        if (!ok) {
            // There is a parameter mismatch between the options passed in and the
            // OS the collector is running
            throw new CollectorException("HCVHC0030E",
                    "com.ibm.jac.msg.CollectorMessages",
                    "An incorrect value {0} for parameter {1} was specified.",
                    new Object[]{new Integer(processLDAPInfo), PARAM_PROCESS_LDAP_INFO});
        }

        // Start collecting data
        processData(messages);

        return messages;
    }

    // Work on processing data collected
    private void processData(Message[] messages) throws CollectorException {
        // Create local credential provider
        CredentialsProvider credentialsProvider = new LocalCredentialsProvider(this, false); // Process local info only

        // Obtain the information from /etc/group
        List groups = credentialsProvider.retrieveGroups();
        List users = credentialsProvider.retrieveUsers(false, false);

        // Work on LDAP information
        List ldapGroups = null;
        List ldapUsers = null;

        String os = System.getProperty("os.name");
        // Only one of the two LDAP branches can run, because each checks the opposite OS
        // condition. In mode 0, ldapGroups stays null and the LDAP pass below is skipped.
        if (processLDAPInfo == 1 && !"AIX".equalsIgnoreCase(os)) {
            log.debug("Retrieving LDAP groups for OS: " + os);

            // Create LDAP credentials provider
            credentialsProvider = new LDAPCredentialsProvider(this);

            // Collect LDAP info
            ldapGroups = credentialsProvider.retrieveGroups();
            ldapUsers = credentialsProvider.retrieveUsers(false, false);
        }

        // Check if we want to process AIX LDAP info
        if (processLDAPInfo == 2 && "AIX".equalsIgnoreCase(os)) {
            log.debug("Retrieving LDAP groups for AIX");

            // Create LDAP credentials provider
            credentialsProvider = new LDAPCredentialsProvider(this);

            // Collect LDAP info
            ldapGroups = credentialsProvider.retrieveGroups();
            ldapUsers = credentialsProvider.retrieveUsers(false, false);
        }

        // Process the raw information - eliminate repetitions, filter out the groups that must be excluded
        List processedGroups = processGroups(messages, groups, 0, users);
        populateTables(messages, processedGroups, 0);

        if (ldapGroups != null && !ldapGroups.isEmpty()) {
            // LDAP groups equal to a local group, as List.removeAll decides, are dropped so that
            // the local entry is the one reported. This runs after the local pass, which has
            // already added primary members to the local Group objects.
            ldapGroups.removeAll(groups);
            processedGroups = processGroups(messages, ldapGroups, 1, ldapUsers);
            populateTables(messages, processedGroups, 1);
        }
    }

    /**
     * Returns the groups that pass the GROUPS/EXCLUDE filter, with primary-group members merged
     * in. The Group objects passed in are modified, not copied.
     */
    private List processGroups(Message[] messages, List groups, int groupType, List users) {
        List result = new ArrayList();

        log.debug("Processing " + groups.size() + " groups");

        Group g;
        for (int i = 0; i < groups.size(); i++) {
            g = (Group) groups.get(i);

            // Check if we need to exclude the group from the data retrieved
            if (excludeGroup(g)) {
                log.debug("Group " + g.getName() + " will not be included in result list");
                continue;
            }

            // Process users
            for (int j = 0; j < users.size(); j++) {
                User user = (User) users.get(j);

                // Entries the provider could not parse carry no usable GID or name and are left
                // out.
                if (user instanceof InvalidUserEntry) {
                    continue;
                }
                // If the user's primary GID matches the group and the user is not there -> add it
                if (user.getGid().equals(g.getGid()) && !g.getUsers().contains(user.getUserName())) {
                    g.getUsers().add(user.getUserName());
                }
            }

            result.add(g);
        }

        log.debug("Obtained " + result.size() + " groups");
        return result;
    }

    private boolean excludeGroup(Group group) {
        // If no groups were specified, include all results
        if (groupList.isEmpty()) {
            return false;
        }

        String g;
        for (int i = 0; i < groupList.size(); i++) {
            g = (String) groupList.get(i);

            // Names match case-insensitively. For example, with GROUPS=[staff], EXCLUDE=false
            // keeps only "staff" and EXCLUDE=true keeps every group except "staff".
            if (group.getName().equalsIgnoreCase(g)) {
                // If exclude is set, the group will be ignored only if it is in the groups list
                return exclude;
            }
        }

        // If exclude is NOT set, then the group will be processed only if it is in the group list
        return !exclude;
    }

    private void populateTables(Message[] messages, List groups, int groupType) {
        Group g;
        List users;

        for (int i = 0; i < groups.size(); i++) {
            g = (Group) groups.get(i);

            // Add group data to Message[0]
            Object entry[] = new Object[3];
            entry[0] = g.getName(); // GROUP_NAME
            entry[1] = g.getGid(); // GID
            // TYPE records the source: 0 for groups from the local provider and 1 for groups from
            // LDAP.
            entry[2] = new Integer(groupType);
            messages[0].getDataVector().add(entry);

            // Add group users to Message[1]
            users = g.getUsers();
            if (!users.isEmpty()) {
                Object[] userEntry;
                for (int j = 0; j < users.size(); j++) {
                    String user = (String) users.get(j);
                    if (user.length() == 0) {
                        // This can happen when the group file has entries similar to:
                        // sys::3:root,bin,sys,adm,web
                        continue;
                    }
                    userEntry = new Object[2];
                    // Member rows refer to their group by GID only, so both tables must use the
                    // same GID value from g.getGid().
                    userEntry[0] = g.getGid(); // GID
                    userEntry[1] = user; // USER_NAME

                    messages[1].getDataVector().add(userEntry);
                }
            }
        }
    }
}
