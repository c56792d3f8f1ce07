/*
 * Starts the web application on an empty database and expects the first start to report a failed
 * database init. It then installs through TestServer.installed and checks the seeded data: entity
 * directory entries with their packages, the root group, the admin user, the top folders and the
 * Permissions list. Finally it stops and restarts the webapp, expecting success with no users or
 * permission values added, and index.jsp showing the success status.
 */
package com.obrerio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.ListOfValues;

import org.junit.Test;

/** Jobs 1 and 2: the start on an empty database, the install through its page, a restart. */
public class InstallTest {

    @Test
    public void emptyDatabaseIsInstalledThroughItsPageAndRestartSucceeds() throws Exception {
        TestServer.start();
        assertEquals(Initialize.DBINIT_FAILED, TestServer.statusAtStart);
        TestServer.installed();
        assertEquals(Initialize.DBINIT_SUCCESS, TestServer.statusAfterInstall);

        EntityDir user = new EntityDir();
        user.restore("User");
        assertEquals("com.obrerio.community", user.getEntityPackage());
        EntityDir acl = new EntityDir();
        acl.restore("GroupAcl");
        assertEquals("com.obrerio.security", acl.getEntityPackage());
        assertEquals("User", user.getLabel());
        assertEquals("Everyone", Group.getRootGroup().getName());
        assertEquals(1, new User().count(new Criteria("username", "admin")));
        // Each seeded top folder is found by name and sits directly under /Root/.
        for (String name : new String[] {"Users", "Projects", "ProjData", "Clubs", "ClubData"}) {
            assertEquals("/Root/", ((Folder) new Folder().restore(name)).getParentPath());
        }
        assertEquals("Read Write Delete Create", ListOfValues.getValue("Permissions", 15));

        long users = new User().count(null);
        TestServer.webapp.stop();
        TestServer.webapp.start();
        assertEquals(Initialize.INIT_SUCCESS, Initialize.initstatus);
        assertEquals(users, new User().count(null));
        // The Permissions list still holds its 16 values after the restart, so seeding is not
        // repeated.
        assertEquals(16, new ListOfValues().count(new Criteria("name", "Permissions")));
        assertTrue(new TestServer.Browser().get("index.jsp").contains(Initialize.INIT_SUCCESS));
    }
}
