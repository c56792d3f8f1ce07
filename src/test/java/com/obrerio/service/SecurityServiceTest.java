/*
 * Checks SecurityService rights on a folder and on an article for users who reach them in
 * different ways: the folder's owner, the admin user, a member of adminGroup and a member of a
 * Reviewers group. The class setup creates these users through UserMgmtPage.saveUser as admin and
 * adds them to their groups. It also saves one folder owned by owner, and all the tests share
 * these objects. Rights are masks: in the checks, 1 allows read, 2 write, 8 create, and 15 all of
 * them. The tests delete the folder rights they set for other and for reviewers, so other again
 * holds no right on the folder.
 */
package com.obrerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrerio.TestServer;
import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.document.Article;
import com.obrerio.document.Folder;
import com.obrerio.entity.PermissionException;
import com.obrerio.ui.UserMgmtPage;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: who may read, write, create and delete a secure object. */
public class SecurityServiceTest {
    static User admin, owner, other, staff;
    static Group reviewers;
    static Folder folder;

    static User newUser(String name) throws Exception {
        User user = new User();
        user.setUsername(name);
        user.setPassword("secret");
        return UserMgmtPage.saveUser(admin, user);
    }

    @BeforeClass
    public static void objects() throws Exception {
        TestServer.installed();
        admin = new User();
        admin.restore("admin");
        owner = newUser("rights-owner");
        other = newUser("rights-other");
        staff = newUser("rights-staff");
        Group adminGroup = new Group();
        adminGroup.restore("adminGroup");
        adminGroup.addMember(staff);
        reviewers = new Group("Reviewers", Group.getRootGroup().getId());
        reviewers.save();
        reviewers.addMember(other);
        folder = new Folder("rights-folder", Folder.getRootFolder().getId());
        folder.setOwnerId(owner.getId());
        folder.save();
    }

    @Test
    public void ownerAdminAndAdminGroupHaveAllRights() throws Exception {
        // The owner gets 15 without a mask; admin and the adminGroup member get 15 from the mask
        // 15, while other, with no entry on the folder, gets none.
        assertEquals(15, SecurityService.getPermissions(owner, folder));
        assertEquals(15, SecurityService.getPermissions(admin, folder, 15));
        assertEquals(15, SecurityService.getPermissions(staff, folder, 15));
        assertEquals(0, SecurityService.getPermissions(other, folder, 15));
        // A user that was never saved gets no rights even with other's user type, so the type
        // alone grants nothing on this folder.
        User unsaved = new User();
        unsaved.setUsertypeId(other.getUsertypeId());
        assertEquals(0, SecurityService.getPermissions(unsaved, folder, 15));
    }

    @Test
    public void groupAndUserRightsAddUpAndDenyWins() throws Exception {
        // setPermissions takes a grant mask and a deny mask: reviewers are granted read only, so
        // other, a member, may read but not write.
        SecurityService.setPermissions(reviewers, folder, 1, 0);
        assertTrue(SecurityService.checkRead(other, folder));
        assertFalse(SecurityService.checkWrite(other, folder));
        // addPermissions adds write to the group's grant and keeps read.
        SecurityService.addPermissions(reviewers, folder, 2);
        assertTrue(SecurityService.checkRead(other, folder));
        assertTrue(SecurityService.checkWrite(other, folder));

        // The user's own entry grants create and denies read, and that deny wins over the read the
        // group still grants.
        SecurityService.setPermissions(other, folder, 8, 1);
        assertTrue(SecurityService.checkCreate(other, folder));
        assertFalse(SecurityService.checkRead(other, folder));
        // After read is added to the user's own entry, read is allowed again and create is kept.
        SecurityService.addPermissions(other, folder, 1);
        assertTrue(SecurityService.checkRead(other, folder));
        assertTrue(SecurityService.checkCreate(other, folder));

        // With both entries removed, other is back to no read, as at the start.
        SecurityService.deletePermissions(other, folder);
        SecurityService.deletePermissions(reviewers, folder);
        assertFalse(SecurityService.checkRead(other, folder));

        Article article = new Article();
        article.setName("rights-article");
        article.setParentId(folder.getId());
        article.save();
        // Rights can be set on an article too; getPermissions with mask 1 gives back the read just
        // granted to the group.
        SecurityService.setPermissions(reviewers, article, 1, 0);
        assertEquals(1, SecurityService.getPermissions(reviewers, article, 1));
    }

    @Test
    public void secureObjectIsGuardedOnRestoreAndWrite() throws Exception {
        // A folder with a logged user checks that user's rights on restore and save: without read,
        // restore throws; with read only, restore works but save throws.
        Folder seen = new Folder(folder.getId());
        seen.setLoggedUser(other);
        try {
            seen.restore();
            fail("read without the right");
        } catch (PermissionException expected) {
        }
        SecurityService.setPermissions(other, folder, 1, 0);
        seen.restore();
        assertEquals("rights-folder", seen.getName());
        try {
            seen.save();
            fail("written without the right");
        } catch (PermissionException expected) {
        }
        // Removes the right so that other again has no entry on the folder.
        SecurityService.deletePermissions(other, folder);
    }
}
