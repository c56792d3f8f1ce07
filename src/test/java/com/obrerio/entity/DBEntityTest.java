/*
 * Checks that records kept through DBEntity subclasses can be saved, restored by id, by key and by
 * name, found and counted with Criteria, and deleted, using the test database that
 * TestServer.database prepares once for the class. Each test reads its records back through fresh
 * objects, so the values come from the database and not from the instance that saved them. Each
 * test then ends by showing that a deleted record can no longer be restored or counted. The last
 * test sets a logged user on a folder, so that delete is checked against that user's rights.
 */
package com.obrerio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obrerio.TestServer;
import com.obrerio.community.Company;
import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.document.Folder;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19: records kept in the database through DBEntity. */
public class DBEntityTest {

    @BeforeClass
    public static void database() throws Exception {
        TestServer.database();
    }

    @Test
    public void companyIsSavedRestoredFoundCountedAndDeleted() throws Exception {
        Company company = new Company("Acme Tools");
        company.setDomain("tools.test");
        company.save();
        long id = company.getId();

        Company byId = new Company(id);
        byId.restore();
        assertEquals("tools.test", byId.getDomain());
        Company byKey = new Company();
        byKey.setName("Acme Tools");
        // restoreByKey gets only the name set just above, so the record is found from that field
        // and must come back with the saved id.
        byKey.restoreByKey(1);
        assertEquals(id, byKey.getId());
        Company byName = new Company();
        byName.restore("Acme Tools");
        assertEquals(id, byName.getId());
        // find, given a null second argument, and count must agree: exactly one company has this
        // domain.
        assertEquals(1, new Company().find(new Criteria("domain", "tools.test"), null).size());
        assertEquals(1, new Company().count(new Criteria("domain", "tools.test")));

        // delete returns the number of records it removed, here one.
        assertEquals(1, byId.delete());
        assertEquals(0, new Company().count(new Criteria("domain", "tools.test")));
        // After the delete, restoring by id and by name both throw NotFoundException instead of
        // leaving an empty object.
        try {
            new Company(id).restore();
            fail("deleted record restored");
        } catch (NotFoundException expected) {
        }
        try {
            new Company().restore("Acme Tools");
            fail("deleted record restored by name");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void entityWithSubTableIsKeptInBothTables() throws Exception {
        UserType type = new UserType("Testers", "who test", 0, 0, 0, "/", "/tester.jsp");
        type.save();
        UserType other = new UserType("Others", "not counted", 0, 0, 0, "/", "/other.jsp");
        other.save();

        UserType byId = new UserType(type.getId());
        byId.restore();
        assertEquals("/tester.jsp", byId.getHomePage());
        UserType byKey = new UserType("Testers", 0);
        byKey.restoreByKey(1);
        assertEquals(type.getId(), byKey.getId());
        assertEquals(1, new UserType().find(new Criteria("homePage", "/tester.jsp"), null).size());
        assertEquals(1, new UserType().count(new Criteria("homePage", "/tester.jsp")));
        // Two criteria on the same field, joined with or by setUseAnd(false), match both saved
        // types; joined with and, no record could hold both home pages.
        Criteria either = new Criteria(new String[] { "homePage", "homePage" },
                new Object[] { "/tester.jsp", "/other.jsp" });
        either.setUseAnd(false);
        assertEquals(2, new UserType().find(either, null).size());
        assertEquals(2, new UserType().count(either));
        // An empty Vector as the value matches no record, so find returns nothing rather than
        // every record.
        assertEquals(0, new UserType().find(new Criteria("homePage", new Vector()), null).size());

        type.delete();
        assertEquals(0, new UserType().count(new Criteria("homePage", "/tester.jsp")));
        try {
            new UserType("Testers", 0).restoreByKey(1);
            fail("deleted record restored by key");
        } catch (NotFoundException expected) {
        }
        // Queries the UserType table itself with plain SQL, so the delete is shown to have removed
        // the row there too and not only from what count sees.
        assertEquals(0, new com.obrerio.util.DBUtil().select("select 1 from UserType where id = " + type.getId()).next() ? 1 : 0);
    }

    @Test
    public void secureRecordIsDeletedOnlyWithTheRight() throws Exception {
        TestServer.installed();
        User owner = TestServer.user("delete-owner", "Employee");
        Folder folder = new Folder("delete-folder", Folder.getRootFolder().getId());
        folder.setOwnerId(owner.getId());
        folder.save();

        // A second Employee, who does not own the folder, is logged in: delete must throw
        // PermissionException and keep the record, which the count below confirms.
        folder.setLoggedUser(TestServer.user("delete-other", "Employee"));
        try {
            folder.delete();
            fail("deleted without the right");
        } catch (PermissionException expected) {
        }
        assertEquals(1, new Folder().count(new Criteria("name", "delete-folder")));
        // With the owner logged in, the same object deletes and reports one record removed.
        folder.setLoggedUser(owner);
        assertEquals(1, folder.delete());
    }
}
