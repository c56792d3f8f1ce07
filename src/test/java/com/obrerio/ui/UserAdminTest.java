/*
 * Exercises the admin pages for users, user types, groups and rights as the shared admin browser,
 * then reads the stored records back through the community classes to check what the forms saved.
 * saveUser is how users are created here: it posts the save action plus name/value pairs to
 * Admin/users.jsp. The users, groups and company made here are left in place after the tests.
 */
package com.obrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.community.Company;
import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.SysLog;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 and 7: users, user types, groups and their members, in the admin area. */
public class UserAdminTest {
    static Browser admin;

    @BeforeClass
    public static void installed() throws Exception {
        TestServer.installed();
        admin = TestServer.login("admin", "admin");
    }

    /**
     * Prepends pageAction=save to alternating names and values; for example saveUser("username",
     * "x") posts pageAction, save, username, x, which is why the form array is two longer than the
     * fields.
     */
    static String saveUser(String... fields) throws Exception {
        String[] form = new String[fields.length + 2];
        form[0] = "pageAction";
        form[1] = "save";
        System.arraycopy(fields, 0, form, 2, fields.length);
        return admin.post("Admin/users.jsp", form);
    }

    @Test
    public void userIsCreatedWithTypeOfCompanyDomainAndEdited() throws Exception {
        // A company owning the domain acme.test; a user whose email is at that domain is expected
        // to join it with the type Customer.
        Company acme = new Company("Acme Buyers");
        acme.setDomain("acme.test");
        acme.setType(2);
        acme.save();
        assertTrue(saveUser("username", "jane", "password", "secret1", "email", "jane@acme.test",
                "lastName", "Doe").contains("User jane saved."));

        User jane = new User();
        jane.restore("jane");
        assertEquals("Customer", jane.getUsertypeIdStr());
        assertEquals(acme.getId(), jane.getCompany());
        // Saving a new user also makes its home folder under /Root/Users/ and logs its creation,
        // each counted exactly once.
        assertEquals(1, new Folder().count(new Criteria(new String[] {"parentPath", "name"},
                new Object[] {"/Root/Users/", "jane"})));
        assertEquals(1, new SysLog().count(new Criteria("message", "jane user record created%")));
        assertTrue(TestServer.login("jane", "secret1").get("home.jsp").contains("<span id=\"user\">jane</span>"));

        // The edit posts back the stored hash as the password along with the current type id; the
        // login afterwards with the original password shows the hash was kept, not hashed again.
        saveUser("userId", "" + jane.getId(), "username", "jane", "password", jane.getPassword(),
                "usertypeId", "" + jane.getUsertypeId(), "email", "jane@acme.test", "lastName", "Smith");
        jane.restore("jane");
        assertEquals("Smith", jane.getLastName());
        assertTrue(TestServer.login("jane", "secret1").get("home.jsp").contains("<span id=\"user\">jane</span>"));

        saveUser("username", "walker", "password", "secret2", "email", "walker@elsewhere.test");
        User walker = new User();
        walker.restore("walker");
        assertEquals("Visitor", walker.getUsertypeIdStr());
        saveUser("username", "nick", "password", "secret3", "email", "nick@notacme.test");
        User nick = new User();
        nick.restore("nick");
        assertEquals("Visitor", nick.getUsertypeIdStr());
        assertEquals(0, nick.getCompany());
    }

    @Test
    public void emptyOrTakenNameIsRefused() throws Exception {
        // An empty name is refused with a message rather than saved.
        assertTrue(saveUser("username", "", "password", "secret").contains("Enter a user name."));
        saveUser("username", "taken", "password", "secret");
        assertTrue(saveUser("username", "taken", "password", "other").contains("The user name taken is taken."));
        // The refused second save left only the first user with that name.
        assertEquals(1, new User().count(new Criteria("username", "taken")));
    }

    @Test
    public void userTypesGroupsAndMembers() throws Exception {
        long root = Group.getRootGroup().getId();
        // The user type is saved as a child of the root group, posting that group's path
        // /Everyone/ with it.
        assertTrue(admin.post("Admin/groups.jsp", "pageAction", "saveUserType", "parentId", "" + root,
                "parentPath", "/Everyone/", "name", "Contractor", "homePage", "home.jsp")
                .contains("User type Contractor saved."));
        new UserType("Contractor", root).restoreByKey(1);
        admin.post("Admin/groups.jsp", "pageAction", "saveGroup", "parentId", "" + root,
                "parentPath", "/Everyone/", "name", "Testers");
        Group testers = new Group();
        testers.restore("Testers");
        saveUser("username", "member", "password", "secret");
        User member = new User();
        member.restore("member");

        // After adding, the reply names the membership and lists the user under the members
        // element.
        String page = admin.post("Admin/groups.jsp", "pageAction", "addMember", "groupId", "" + testers.getId(),
                "username", "member");
        assertTrue(page.contains("member is a member of Testers."));
        assertTrue(page.substring(page.indexOf("id=\"members\"")).contains("<li>member"));
        // Testers is the only group the user belongs to at this point, so it comes first from
        // getGroups.
        assertEquals("Testers", ((Group) member.getGroups(null, null).elementAt(0)).getName());
        assertTrue(admin.post("Admin/groups.jsp", "pageAction", "removeMember", "groupId", "" + testers.getId(),
                "username", "member").contains("member is not a member of Testers."));
        // Removal empties the group again.
        assertEquals(0, testers.getMembers().size());

        // a member of a group under "Testers2" is no member of "Testers"
        admin.post("Admin/groups.jsp", "pageAction", "saveGroup", "parentId", "" + root,
                "parentPath", "/Everyone/", "name", "Testers2");
        Group testers2 = new Group();
        testers2.restore("Testers2");
        admin.post("Admin/groups.jsp", "pageAction", "saveGroup", "parentId", "" + testers2.getId(),
                "parentPath", "/Everyone/Testers2/", "name", "Night shift");
        Group night = new Group();
        night.restore("Night shift");
        assertTrue(admin.post("Admin/groups.jsp", "pageAction", "addMember", "groupId", "" + night.getId(),
                "username", "member").contains("member is a member of Night shift."));
        // Night shift sits under /Everyone/Testers2/, a path that begins with the text
        // /Everyone/Testers; membership there must not count as membership of Testers, so removing
        // from Testers still reports no membership.
        assertTrue(admin.post("Admin/groups.jsp", "pageAction", "removeMember", "groupId", "" + testers.getId(),
                "username", "member").contains("member is not a member of Testers."));

        // group 12 with user 3 and group 1 with user 23 are two memberships
        new Group(1).addMember(new User(23));
        new Group(12).addMember(new User(3));
        assertTrue(new Group(12).isMappedTo(new User(3)));
    }

    @Test
    public void rightsFormSetsAndRemovesRights() throws Exception {
        // Rights on the root folder for the group Clubs: grant 3 with deny 0 is reported with the
        // names Read Write, and removing them leaves 0.
        String root = "" + Folder.getRootFolder().getId();
        assertTrue(admin.post("Admin/rights.jsp", "pageAction", "set", "entityType", "Folder", "entityId", root,
                "kind", "group", "name", "Clubs", "grant", "3", "deny", "0").contains("has the rights 3 (Read Write)"));
        assertTrue(admin.post("Admin/rights.jsp", "pageAction", "remove", "entityType", "Folder", "entityId", root,
                "kind", "group", "name", "Clubs").contains("has the rights 0"));
    }

    @Test
    public void adminPagesAdmitEmployeesOnly() throws Exception {
        // A user at a domain of no company, like the Visitor above, is turned away from the admin
        // pages with the not authorized message.
        saveUser("username", "guest", "password", "secret", "email", "guest@nowhere.test");
        String page = TestServer.login("guest", "secret").get("Admin/users.jsp");
        assertTrue(page.contains("You are not authorized to view the requested page."));
    }
}
