/*
 * Creates projects and clubs as groups, each with an owner group, a data folder and a message
 * board, inside one JTA user transaction. The public create methods check the category and the
 * caller's create permission on the category folder. They then pass the matching root group and
 * data folder to createGroup. Those roots come from getters that restore each one on first use and
 * keep it in a static field. Any failure in createGroup rolls back and surfaces as an
 * EntityException.
 */
package com.obrerio.service;

import com.obrerio.community.Club;
import com.obrerio.community.Group;
import com.obrerio.community.MsgBoard;
import com.obrerio.community.Project;
import com.obrerio.community.User;
import com.obrerio.document.Folder;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.entity.PermissionException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class ProjectService
{

  private ProjectService() { }

  /**
   * Returns the same Project it was given, now saved with its owner and owner group set by
   * createGroup.
   */
  public static Project createProject(User user_, Project project_) throws EntityException,
                                                                   ServiceException
  {
    // project category ...
    if(project_.getCategoryId() == 0)
      throw new ServiceException("Category not specified");
    // check permissions
    Folder folder = new Folder(project_.getCategoryId());
    // A category id with no stored folder is rejected as a ServiceException, like an id of 0
    // above.
    try {
      folder.restore();
    } catch(NotFoundException x) {
      throw new ServiceException("Category folder not found");
    }
    // Permission is checked on the category folder, but the project itself is placed under the
    // project root group and data folder.
    if(!SecurityService.checkCreate(user_, folder))
      throw new PermissionException("No create permissions on folder");
    // A root getter that fails returns null. createGroup then throws a NullPointerException inside
    // its transaction, which ends as a rolled-back EntityException.
    createGroup(user_, project_,
                getRootProjectGroup(),
                getProjRootFolder(), getProjDataFolder()
               );
    return project_;
  } 

  /**
   * Same steps as createProject, except that a category id of 0 or a missing category folder
   * returns null instead of throwing.
   */
  public static Club createClub(User user_, Club club_) throws EntityException
  {
    // project category ...
    if(club_.getCategoryId() == 0)
      return null;
    // check permissions
    Folder folder = new Folder(club_.getCategoryId());
    try {
      folder.restore();
    } catch(NotFoundException x) {
      return null;
    }
    if(!SecurityService.checkCreate(user_, folder))
      throw new PermissionException("No create permissions on folder");
    createGroup(user_, club_,
                getRootClubGroup(),
                getClubRootFolder(), getClubDataFolder()
               );
    return club_;
  }

  private static void createGroup(User user_, Group group_,
                                  Group rootGroup_,
                                  Folder rootFolder_, Folder dataFolder_
                                 ) throws EntityException
  {
    UserTransaction ut = null;
    try {
      Context jndiContext = null;
      jndiContext = new InitialContext();
      // If the JNDI lookup fails, ut stays null and the catch blocks skip rollback.
      ut = (UserTransaction)jndiContext.lookup("javax.transaction.UserTransaction");
      ut.begin();
      // insert new group in root group ...
      group_.setParentPath(rootGroup_.getParentPath() + rootGroup_.getName() + "/");
      group_.setParentId(rootGroup_.getId());
      // This first save must come before the owner group is built, because that group's name and
      // parent come from group_.getId(). The second save below stores the owner fields. Example: a
      // root group with parent path "/" and name "Projects" gives parent path "/Projects/".
      group_.save();
      // create owner group ...
      Group ownerGrp = new Group();
      // The owner group is a child of the new group and named by its id. A project "Alpha" with id
      // 42 gets owner group "42" under "/Projects/Alpha/".
      ownerGrp.setName(String.valueOf(group_.getId()));
      ownerGrp.setParentId(group_.getId());
      ownerGrp.setParentPath(group_.getParentPath() + group_.getName() + "/");
      ownerGrp.setOwnerId(user_.getId());
      ownerGrp.save();
      group_.setOwnerGroupId(ownerGrp.getId());
      group_.setOwnerId(user_.getId());
      group_.save();
      // create invite group ...
      if(group_ instanceof Project) {
        // The invite group is a sibling of the project, with the same parent and path, named by a
        // dot before the id, e.g. ".42".
        Group inviteGrp = new Group();
        inviteGrp.setName("." + String.valueOf(group_.getId()));
        inviteGrp.setParentId(group_.getParentId());
        inviteGrp.setParentPath(group_.getParentPath());
        inviteGrp.setOwnerId(user_.getId());
        inviteGrp.setOwnerGroupId(ownerGrp.getId());
        inviteGrp.save();
      }
      // create data folder ...
      Folder folder = new Folder();
      // The data folder is named by the group id under dataFolder_ and owned by the owner group.
      folder.setName(String.valueOf(group_.getId()));
      folder.setParentId(dataFolder_.getId());
      folder.setParentPath(dataFolder_.getParentPath() + dataFolder_.getName() + "/");
      folder.setOwnerGroupId(ownerGrp.getId());
      folder.setOwnerId(user_.getId());
      folder.save();
      SecurityService.setPermissions(group_, folder, 9, 0);
      // create message board
      MsgBoard board = new MsgBoard();
      board.setName(String.valueOf(group_.getId()));
      board.setDescription("Message board for project " + group_.getName());
      board.setParentId(dataFolder_.getId());
      board.setOwnerGroupId(ownerGrp.getId());
      board.setOwnerId(user_.getId());
      // The board is created through BoardService with the data folder as parent; the group gets
      // its permissions only afterwards.
      BoardService.createBoard(user_, board);
      SecurityService.setPermissions(group_, board, 3, 0);
      // add current user to project
      group_.addMember(user_);
      ownerGrp.addMember(user_); // owner is always member of group.
      ut.commit();
    } catch(EntityException x) {
      if(ut != null) {
        try {
          ut.rollback();
        } catch(Exception _ignore) { }
      }
      throw x;
    } catch(Exception ex) {
      if(ut != null) {
        try {
          ut.rollback();
        } catch(Exception _ignore) { }
      }
      throw new EntityException("Error creating project:" + ex.getMessage());
    }
    return;
  } 

  public static void deleteProject(Project project_) throws EntityException
  {
    return;
  }

  public static Project renameProject(Project project_) throws EntityException
  {
    return project_;
  }

  private static Group _rootProjectGroup = null;
  /**
   * On failure this prints the error and returns null without caching, so the next call tries
   * again.
   */
  public static Group getRootProjectGroup()
  {
    if(_rootProjectGroup != null)
      return _rootProjectGroup;
    Group root = new Group();
    try {
      root.setParentId(Group.getRootGroup().getId());
      root.setName("Projects");
      root.restoreByKey(1);
      _rootProjectGroup = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring project group: " + x);
      return null;
    }
  }

  private static Group _rootClubGroup = null;
  /**
   * Same lazy restore and cache as getRootProjectGroup, for the "Clubs" group.
   */
  public static Group getRootClubGroup()
  {
    if(_rootClubGroup != null)
      return _rootClubGroup;
    Group root = new Group();
    try {
      root.setParentId(Group.getRootGroup().getId());
      root.setName("Clubs");
      root.restoreByKey(1);
      _rootClubGroup = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring club group: " + x);
      return null;
    }
  }

  private static Folder _rootProjFolder = null;
  public static Folder getProjRootFolder()
  {
    if(_rootProjFolder != null)
      return _rootProjFolder;
    Folder root = new Folder();
    try {
      root.setParentId(Folder.getRootFolder().getId());
      root.setName("Projects");
      root.restoreByKey(1);
      _rootProjFolder = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring project folder: " + x);
      return null;
    }
  }

  private static Folder _dataProjFolder = null;
  /**
   * Same pattern; this folder is the parent of each project's data folder and board.
   */
  public static Folder getProjDataFolder()
  {
    if(_dataProjFolder != null)
      return _dataProjFolder;
    Folder root = new Folder();
    try {
      root.setParentId(Folder.getRootFolder().getId());
      root.setName("ProjData");
      root.restoreByKey(1);
      _dataProjFolder = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring project data folder: " + x);
      return null;
    }
  }

  private static Folder _rootClubFolder = null;
  public static Folder getClubRootFolder()
  {
    if(_rootClubFolder != null)
      return _rootClubFolder;
    Folder root = new Folder();
    try {
      root.setParentId(Folder.getRootFolder().getId());
      root.setName("Clubs");
      root.restoreByKey(1);
      _rootClubFolder = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring club folder: " + x);
      return null;
    }
  }

  private static Folder _dataClubFolder = null;
  /**
   * Same pattern; this folder is the parent of each club's data folder and board.
   */
  public static Folder getClubDataFolder()
  {
    if(_dataClubFolder != null)
      return _dataClubFolder;
    Folder root = new Folder();
    try {
      root.setParentId(Folder.getRootFolder().getId());
      root.setName("ClubData");
      root.restoreByKey(1);
      _dataClubFolder = root;
      return root;
    } catch(Exception x) {
      System.out.println("Error restoring club data folder: " + x);
      return null;
    }
  }

}
