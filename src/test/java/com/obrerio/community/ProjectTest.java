/*
 * Drives project and club creation through the Community/project.jsp form as a non-admin user and
 * checks the records it leaves behind. The one-time setup installs the program, has the admin save
 * the user lead, makes one category folder under the project root and one under the club root,
 * grants rights, and logs lead in. The three tests then share that browser and database state.
 */
package com.obrerio.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.document.Folder;
import com.obrerio.security.GroupAcl;
import com.obrerio.service.ProjectService;
import com.obrerio.service.SecurityService;
import com.obrerio.ui.UserMgmtPage;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: projects and clubs with their groups, folder, board, rights and members. */
public class ProjectTest {
    /**
     * Shared by all tests, so each one posts as the same logged-in user.
     */
    static Browser lead;
    static Folder software, chess;

    /**
     * Example: a root named Projects gets a folder CatProjects with parentPath /Root/Projects/.
     */
    static Folder category(Folder root) throws Exception {
        Folder folder = new Folder("Cat" + root.getName(), root.getId());
        folder.setParentPath("/Root/" + root.getName() + "/");
        folder.save();
        return folder;
    }

    @BeforeClass
    public static void categories() throws Exception {
        TestServer.installed();
        User admin = new User();
        admin.restore("admin");
        User user = new User();
        user.setUsername("lead");
        user.setPassword("secret");
        UserMgmtPage.saveUser(admin, user);
        software = category(ProjectService.getProjRootFolder());
        chess = category(ProjectService.getClubRootFolder());
        // what the admin grants: everyone reads the folders of projects and clubs, the lead
        // creates in the categories
        Folder[] roots = {ProjectService.getProjRootFolder(), ProjectService.getClubRootFolder(),
            ProjectService.getProjDataFolder(), ProjectService.getClubDataFolder()};
        for (Folder root : roots) {
            SecurityService.setPermissions(Group.getRootGroup(), root, 1, 0);
        }
        // Rights go to the user directly, not to a group.
        SecurityService.setPermissions(user, software, 9, 0);
        SecurityService.setPermissions(user, chess, 9, 0);
        lead = TestServer.login("lead", "secret");
    }

    @Test
    public void projectIsMadeWithGroupsFolderBoardRightsAndMembers() throws Exception {
        String page = lead.post("Community/project.jsp", "pageAction", "project", "name", "Apollo",
                "description", "to the moon", "categoryId", "" + software.getId());
        // The page is passed as the assertion message, so a failure shows what the server
        // answered.
        assertTrue(page, page.contains("Project Apollo created"));
        Project project = new Project();
        project.restore("Apollo");
        // The records made with the project are found by its id as text: the owner group has it as
        // name, the invited group has it after a dot, and the folder and board are named by it.
        String id = "" + project.getId();
        assertEquals(ProjectService.getRootProjectGroup().getId(), project.getParentId());
        Group owners = new Group(project.getOwnerGroupId());
        owners.restore();
        assertEquals(id, owners.getName());
        assertEquals(project.getId(), owners.getParentId());
        Group invited = new Group();
        invited.restore("." + id);
        assertEquals(project.getParentId(), invited.getParentId());

        Folder folder = new Folder();
        folder.restore(id);
        assertEquals(ProjectService.getProjDataFolder().getId(), folder.getParentId());
        // The project itself is the group in these ACL lookups, with different granted rights on
        // its folder and on its board.
        assertEquals(9, new GroupAcl().restore(project.getId(), "Folder", folder.getId()).getGrantRights());
        MsgBoard board = new MsgBoard();
        board.restore(id);
        assertEquals(folder.getParentId(), board.getParentId());
        assertEquals(3, new GroupAcl().restore(project.getId(), "MsgBoard", board.getId()).getGrantRights());

        User user = new User();
        user.restore("lead");
        // The creating user ends up both a member of the project and mapped to its owner group.
        assertTrue(user.isMemberOf(project));
        assertTrue(owners.isMappedTo(user));
    }

    @Test
    public void clubIsMadeUnderClubs() throws Exception {
        // A club form sends no description; its group hangs under the root club group and its
        // folder under the club data folder.
        String page = lead.post("Community/project.jsp", "pageAction", "club", "name", "Chess club",
                "categoryId", "" + chess.getId());
        assertTrue(page, page.contains("Club Chess club created"));
        Club club = new Club();
        club.restore("Chess club");
        assertEquals(ProjectService.getRootClubGroup().getId(), club.getParentId());
        Folder folder = new Folder();
        folder.restore("" + club.getId());
        assertEquals(ProjectService.getClubDataFolder().getId(), folder.getParentId());
        User user = new User();
        user.restore("lead");
        assertTrue(user.isMemberOf(club));
    }

    @Test
    public void missingCategoryIsRefused() throws Exception {
        // Both kinds of form are refused when categoryId is left out.
        assertTrue(lead.post("Community/project.jsp", "pageAction", "project", "name", "Nowhere")
                .contains("Category not specified"));
        assertTrue(lead.post("Community/project.jsp", "pageAction", "club", "name", "Nowhere")
                .contains("Category not specified"));
    }
}
