/*
 * Logs users in by user name or email and decides, stores and copies access rights kept as
 * per-user and per-group ACL records keyed by entity type and entity id. A login compares the
 * one-way encrypted password with the stored one, saves an Auth session record and puts its id on
 * the returned User. Logout deletes that record, and a user counts as logged in only while the
 * record exists. Rights are bit masks: ownership or the admin names grant the whole requested mask
 * at once. Otherwise the user's own ACL is combined with those of its user type, its groups and
 * their parents, and deny bits clear grants. All members are static, and the caches are
 * class-level fields.
 */
package com.obrerio.service;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.ListOfValues;
import com.obrerio.entity.NonUniqueKeyException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.entity.SysLog;
import com.obrerio.security.Auth;
import com.obrerio.security.GroupAcl;
import com.obrerio.security.UserAcl;
import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SecurityService {

    /**
     * Maps user name to the Date of that user's latest login; login adds or overwrites the entry
     * and logout removes it, always while synchronized on the map itself.
     */
    private static HashMap _loggedInUsers= new HashMap();
    /**
     * Set of entity names read from the "Secure Objects" value list; null until checkIfSecure
     * first loads it, and set back to null when loading fails.
     */
    private static HashMap _secureEntities = null;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private SecurityService() {
    }

        /**
          * Returns a User object if user can login with given password.
          * The user object contains the authId of the new session.
          */
        public static User login(String aUserName, String aPassword) throws
        InvalidUsernameException,
        InvalidPasswordException,
        EntityException
    {
        // Delegates with a null host, so the Auth record and the log text carry no host.
        return login(aUserName, aPassword, null);
    }

    /**
      * Returns a User object if user can login with given password.
      * The user object contains the authId of the new session.
      */
    public static User loginByEmail(String aEmail, String aPassword) throws
    InvalidEmailException,
    InvalidPasswordException,
    EntityException
{
    // Delegates with a null host, like the user-name login.
    return loginByEmail(aEmail, aPassword, null);
}

    /**
      * Returns a User object if user can login with given password.
      * The user object contains the authId of the new session.
      */
    public static User login(String aUserName, String aPassword, String aHost) throws
    InvalidUsernameException,
    InvalidPasswordException,
    EntityException
{
        if (ServerProps.getDebugLevel() > 0)
            Utility.log("SecurityService: Logging in user " + aUserName);
        // A null password is rejected before any lookup, so it never reaches the encryption step.
        if (aPassword == null)
            throw new InvalidPasswordException();

        // lookup entered user name
        User user = new User();
        try {
            // Restores the user by its user name; a missing or ambiguous name ends the login with
            // InvalidUsernameException.
            user.restore(aUserName);
        }
        catch (NotFoundException ex) {
            throw new InvalidUsernameException(aUserName);
        }
        catch (NonUniqueKeyException ex) {
            throw new InvalidUsernameException(aUserName);
        }
        catch (Exception ex) {
            System.out.println("Exception" + ex);
        }
        String encryptedPWD = aPassword;
        try {
            // Stored passwords are compared in their one-way encrypted form, so the entered text
            // is encrypted the same way before the equality check.
            encryptedPWD = Utility.encryptOneWay(encryptedPWD);
        }catch(Exception ee) {
            throw new EntityException("Unable to encrypt password " + ee);
        }

        if (!encryptedPWD.equals(user.getPassword()))
            throw new InvalidPasswordException();

        // user logged in ok, create a session entry and set the Auth id
        Auth auth = new Auth(user.getId(), aHost);
        // The Auth record must be saved before its id is read, because the id is what ties the
        // returned User to this session for checkLoggedIn and logout.
        auth.save();
        user.setAuthId(auth.getId());

        // Records the login time under the user name; a second login of the same user overwrites
        // the earlier time.
        synchronized(_loggedInUsers) {
            _loggedInUsers.put(user.getUsername(), new Date());
        }

        // The audit entry names the user as entered and includes the host and the new Auth id, so
        // the session can be matched with its logout entry.
        SysLog log = new SysLog(new Date(), "Info:Security", aUserName, aUserName + " logged In from " + aHost + " auth=" + auth.getId());
        log.save();
        return user;
}

    /**
      * Returns a User object if user can login with given password.
      * The user object contains the authId of the new session.
      */
    public static User loginByEmail(String aEmail, String aPassword, String aHost) throws
    InvalidEmailException,
    InvalidPasswordException,
    EntityException
{
        if (ServerProps.getDebugLevel() > 0)
            Utility.log("SecurityService: Logging in user " + aEmail);
        if (aPassword == null)
            throw new InvalidPasswordException();

        // lookup entered email
        User user = new User();
        // The email is set on an empty User so that restoreByKey can look the user up by it; no
        // match or more than one match gives InvalidEmailException.
        user.setEmail(aEmail);
        try {
            user.restoreByKey(2);
        }
        catch (NotFoundException ex) {
            throw new InvalidEmailException(aEmail);
        }
        catch (NonUniqueKeyException ex) {
            throw new InvalidEmailException(aEmail);
        }
        catch (Exception ex) {
            System.out.println("Exception" + ex);
        }
        String encryptedPWD = aPassword;
        try {
            encryptedPWD = Utility.encryptOneWay(encryptedPWD);
        }catch(Exception ee) {
            throw new EntityException("Unable to encrypt password " + ee);
        }

        if (!encryptedPWD.equals(user.getPassword()))
            throw new InvalidPasswordException();

        // user logged in ok, create a session entry and set the Auth id
        Auth auth = new Auth(user.getId(), aHost);
        auth.save();
        user.setAuthId(auth.getId());

        synchronized(_loggedInUsers) {
            _loggedInUsers.put(user.getUsername(), new Date());
        }

        SysLog log = new SysLog(new Date(), "Info:Security", aEmail, aEmail + " logged In from " + aHost + " auth=" + auth.getId());
        log.save();
        return user;
}
    /**
     * Deletes the Auth record of this user.
     */
    public static void logout(User aUser) {
        // Does nothing for a null user, and writes no log entry either.
        if (aUser == null)
            return;
        if (ServerProps.getDebugLevel() > 0)
            Utility.log("SecurityService: Logging out user " + aUser.getUsername());

        // The login-time entry is removed before the auth id check, so it goes even when there is
        // no session record.
        synchronized(_loggedInUsers) {
            _loggedInUsers.remove(aUser.getUsername());
        }

        long authId = aUser.getAuthId();
        // An auth id of 0 means no session was set on this User, so there is no record to delete
        // and no logout entry is written.
        if (authId == 0)
            return;

        // find Auth record and remove it
        Auth auth = null;
        try {
            // A record that cannot be restored or deleted only prints a message, and the logout
            // entry below is still written.
            auth = (Auth) new Auth(authId).restore();
            auth.delete();
        }
        catch (Exception x) {
            System.out.println("Error deleting Auth record, id =" + authId);
        }

        SysLog log = new SysLog(new Date(), "Info:Security", aUser.getName(), aUser.getName() + " logged out auth=" + authId);
        log.save();
    }

    /**
     * A user counts as logged in only if it has a nonzero auth id and the Auth record with that id
     * can still be restored; any failure answers false.
     */
    public static boolean checkLoggedIn(User aUser) {
        if (aUser == null)
            return false;
        if (aUser.getAuthId() == 0)
            return false;
        else {
            // find Auth record and check if it exists
            try {
                new Auth(aUser.getAuthId()).restore();
                return true;
            }
            catch (Exception x) {
                return false;
            }
        }
    }

    /**
      * Permissions when either group is owner of the entity then permissions granted for everything
      */

    public static int getPermissions(Group group_, DBEntity entity_) throws EntityException
    {
        // if the object is owned by this group then grant full rights
        if(group_.getId() != 0 && entity_.getOwnerGroupId() == group_.getId())
            return GroupAcl.ALL_RIGHTS;  // Full rights

        // Owner group shortcut failed, so the full ACL check runs with every group right
        // requested.
        return getPermissions(group_, entity_, GroupAcl.ALL_RIGHTS);
    }

    /**
     * A group id of 0 never matches the owner group, so an unsaved group cannot reach the
     * shortcut.
     */
    public static int getPermissions(Group group_, DBEntity entity_, int rightsMask_) throws EntityException
    {
        // if the object is owned by this group then grant full rights
        if(group_.getId() != 0 && entity_.getOwnerGroupId() == group_.getId())
            return rightsMask_;  // Full rights

        // ACLs are keyed by the base class name, except when that name is null or "Group", in
        // which case the entity's own name is used.
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        return getPermissions(group_, entityName, entity_.getId(), rightsMask_);
    }

    /**
     * Returns rightsMask_ once all requested bits are granted, 0 once all requested bits are
     * denied at one level, and otherwise the rights folded from the whole parent chain.
     */
    public static int getPermissions(Group group_, String entityType_, long entityId_, int rightsMask_) throws EntityException
    {
        int rights = 0, deny = 0;  // No rights by default

        // if group is the admin group, then allow all rights
        if(SecurityService.ADMIN_GROUPNAME.equals(group_.getName()))
            return rightsMask_;  // Full rights

        // check parent groups (including itself) rights
        Vector acls;
        GroupAcl acl;
        try
        {
            // restore works as find-or-new: the id checks in setPermissions show it can return an
            // ACL with id 0 when no row exists.
            acl = new GroupAcl().restore(group_.getId(), entityType_, entityId_);
            deny = acl.getDenyRights();
            // Equals grant with the deny bits cleared; for example grant 0111 and deny 0010 give
            // (0111|0010)^0010 = 0101.
            rights = (acl.getGrantRights() | deny) ^ deny;

            // Every requested bit is granted on the group's own ACL, so the parents need not be
            // read.
            if((rights & rightsMask_) == rightsMask_)
                return rightsMask_;
            // Uses the raw deny bits: the answer is 0 only if all requested bits are denied, so a
            // partial deny falls through to the parents.
            if((acl.getDenyRights() & rightsMask_) == rightsMask_)
                return 0;


            // now iterate thru parents
            Vector parents = group_.getAllParents();
            acls = new Vector();
            acls.addElement(acl);
            for(int i=0; i < parents.size(); i++) {
                Group parent = (Group) parents.elementAt(i);
                acl = new GroupAcl().restore(parent.getId(), entityType_, entityId_);
                rights = (rights | (acl.getGrantRights() | deny) ^ deny);

                if((rights & rightsMask_) == rightsMask_)
                    return rightsMask_;
                if((acl.getDenyRights() & rightsMask_) == rightsMask_)
                    return 0;
                acls.addElement(acl);
            }
        }
        catch(NonUniqueKeyException ex) {
            throw new SecurityException("Error restoring GroupAcls " + ex.getMessage());
        }

        // No rights determined
        rights = 0;
        // Without an early answer, the rights are rebuilt from the last collected ACL back to the
        // group's own, so each later deny clears bits that an earlier ACL in the list granted.
        for(int i=acls.size()-1; i >=0; i--) {
            acl = (GroupAcl) acls.elementAt(i);
                deny = acl.getDenyRights();
                rights = (rights | acl.getGrantRights() | deny) ^ deny;

        }
        return rights;
    }

    /**
      * Permissions when either user is owner of the entity then permissions granted for everything
      */

    public static int getPermissions(User user_, DBEntity entity_) throws EntityException
    {
        // if user owns the object then grant full rights
        if(user_.getId() != 0 && entity_.getOwnerId() == user_.getId())
            return UserAcl.ALL_RIGHTS;  // Full rights

        // The owner shortcut failed, so the full check runs with every user right requested.
        return getPermissions(user_, entity_, UserAcl.ALL_RIGHTS);
    }

    /**
      * Permissions when user owns the entity, belongs to its owner group or owns its owner
      */

    public static int getPermissions(User user_, DBEntity entity_, int rightsMask_) throws EntityException
    {
        // Grants the whole mask when the user owns the entity, belongs to its owner group, or owns
        // the user that owns it; only then are ACLs consulted.
        long ownerId = entity_.getOwnerId();
        // if user owns the object then grant full rights
        if(user_.getId() != 0 && ownerId == user_.getId())
            return rightsMask_;  // Full rights


        // An owner group id of 0 or less skips the membership test.
        if(entity_.getOwnerGroupId() > 0 && user_.isMappedTo(new Group(entity_.getOwnerGroupId())))
          return rightsMask_;  // Full rights

        // check if the user is the owner of the object's owner
        if(ownerId != 0){
          try {
              // A failed restore of the owning user is printed and ignored, so the check carries
              // on with the ACLs.
              User owner = (User) new User(ownerId).restore();
              if(user_.getId() != 0 && owner.getOwnerId() == user_.getId())
                return rightsMask_;  // Full rights
          }catch(Exception x){
            System.out.println("Exception restore user, id = " + ownerId + "," + x);
          }
        }

        // Same entity name rule as the other overloads, so checks read the ACL rows that the set
        // and add methods write.
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        return getPermissions(user_, entityName, entity_.getId(), rightsMask_);
    }

    /**
     * Each check method asks for one right bit and is true only when exactly that bit comes back.
     */
    public static boolean checkRead(User user_, DBEntity entity_) throws EntityException
    {
        if(getPermissions(user_, entity_, UserAcl.READ) == UserAcl.READ)
            return true;
        return false;
    }

    public static boolean checkCreate(User user_, DBEntity entity_) throws EntityException
    {
        if(getPermissions(user_, entity_, UserAcl.CREATE) == UserAcl.CREATE)
            return true;
        return false;
    }

    public static boolean checkDelete(User user_, DBEntity entity_) throws EntityException
    {
        if(getPermissions(user_, entity_, UserAcl.DELETE) == UserAcl.DELETE)
            return true;
        return false;
    }

    public static boolean checkWrite(User user_, DBEntity entity_) throws EntityException
    {
        if(getPermissions(user_, entity_, UserAcl.WRITE) == UserAcl.WRITE)
            return true;
        return false;
    }

    /**
     * The user's own deny bits are applied to everything taken from the user type and the groups,
     * so a user-level deny clears any grant from them.
     */
    public static int getPermissions(User user_, String entityType_, long entityId_, int rightsMask_) throws EntityException
    {
        int rights = 0, deny = 0;  // No rights by default

        // if user is admin, then allow all rights
        if(SecurityService.ADMIN_USERNAME.equals(user_.getName()))
            return rightsMask_;  // Full rights

        // First check the user's own rights
        try {
            // As with groups, a full grant or a full deny of the requested bits on the user's own
            // ACL answers at once.
            UserAcl acl = new UserAcl().restore(user_.getId(), entityType_, entityId_);
            deny = acl.getDenyRights();
            rights = (acl.getGrantRights() | deny) ^ deny;

            if((rights & rightsMask_) == rightsMask_)
                return rightsMask_;
            if((acl.getDenyRights() & rightsMask_) == rightsMask_)
                return 0;
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error restoring UserAcls " + ex.getMessage());
        }

        // check the rights of the usertype group
        try
        {
            // The user type is passed as a Group, so its rights go through the group check,
            // parents included.
            UserType usertype = user_.getUsertypeIdObject();
            int rights2 = getPermissions(usertype, entityType_, entityId_, rightsMask_);
            // Strips the user's deny bits, for example rights2 0101 with deny 0001 gives 0100,
            // which is then added to the rights found so far.
            rights |= (rights2 | deny) ^ deny;
            if((rights & rightsMask_) == rightsMask_)
                return rightsMask_;
        }catch(NotFoundException ex)
        {
            throw new SecurityException("Error restoring UserType Group " + ex.getMessage());
        }


        // Groups are tried in order; the first one that completes the mask ends the loop.
        Vector groups = user_.getGroups();
        for(int i=0;i < groups.size(); i++)
        {
            Group group = (Group) groups.elementAt(i);

            // Membership in the admin group grants the whole mask without reading any ACL.
            if(SecurityService.ADMIN_GROUPNAME.equals(group.getName())) // If member of admin group return immediately
                return rightsMask_;  // Full rights

            int rights2 = getPermissions(group, entityType_, entityId_, rightsMask_);
            rights |= (rights2 | deny) ^ deny;
            if((rights & rightsMask_) == rightsMask_)
                return rightsMask_;
        }
        // May hold only part of the requested bits, or none.
        return rights;
    }

    /**
     * Replaces the stored grant and deny bits; it does not merge with them.
     */
    public static void setPermissions(Group group_, DBEntity entity_, int grant_, int deny_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        setPermissions(group_, entityName, entity_.getId(), grant_, deny_);
    }

    public static void setPermissions(Group group_, String entityType_, long entityId_, int grant_, int deny_) throws EntityException
    {
        try {
            GroupAcl acl = new GroupAcl().restore(group_.getId(), entityType_, entityId_);
            // Both masks zero removes an existing record; with no record yet nothing is saved, so
            // empty ACL rows are never created.
            if(acl.getId() != 0 && grant_ == 0 && deny_ == 0) {
                acl.delete();
            }else if(!(grant_ == 0 && deny_ == 0)) {
                acl.setGrantRights(grant_);
                acl.setDenyRights(deny_);
                acl.save();
            }
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error updating GroupAcl " + ex.getMessage());
        }
    }

    /**
     * User counterpart of the group setter, with the same delete-on-zero rule.
     */
    public static void setPermissions(User user_, DBEntity entity_, int grant_, int deny_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        setPermissions(user_, entityName, entity_.getId(), grant_, deny_);
    }

    public static void setPermissions(User user_, String entityType_, long entityId_, int grant_, int deny_) throws EntityException
    {
        try {
            UserAcl acl = new UserAcl().restore(user_.getId(), entityType_, entityId_);
            if(acl.getId() != 0 && grant_ == 0 && deny_ == 0) {
                acl.delete();
            }else if (!(grant_==0 && deny_==0)) {
                acl.setGrantRights(grant_);
                acl.setDenyRights(deny_);
                acl.save();
            }
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error updating UserAcls " + ex.getMessage());
        }
    }

    public static void addPermissions(Group group_, DBEntity entity_, int grant_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        addPermissions(group_, entityName, entity_.getId(), grant_);
    }

    /**
     * The effective check includes parents, so a right already inherited from a parent group
     * writes no row.
     */
    public static void addPermissions(Group group_, String entityType_, long entityId_, int grant_) throws EntityException
    {
        int rights = getPermissions(group_, entityType_, entityId_, grant_);
        if(rights == grant_) return; // Already granted, so exit
        try {
            GroupAcl acl = new GroupAcl().restore(group_.getId(), entityType_, entityId_);
            acl.setGrantRights(acl.getGrantRights() | grant_);
            // Clears the newly granted bits from deny; for example deny 0110, grant 0010 and
            // ALL_RIGHTS 1111 give 0110 & 1101 = 0100.
            acl.setDenyRights(acl.getDenyRights() & (grant_ ^ GroupAcl.ALL_RIGHTS));
            acl.save();
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error updating GroupAcl " + ex.getMessage());
        }
    }

    public static void addPermissions(User user_, DBEntity entity_, int grant_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        addPermissions(user_, entityName, entity_.getId(), grant_);
    }

    /**
     * Only adds bits: existing grants stay, and the granted bits are taken out of the user's deny
     * mask so they take effect.
     */
    public static void addPermissions(User user_, String entityType_, long entityId_, int grant_) throws EntityException
    {
        int rights = getPermissions(user_, entityType_, entityId_, grant_);
        if(rights == grant_) return; // Already granted, so exit
        try {
            UserAcl acl = new UserAcl().restore(user_.getId(), entityType_, entityId_);
            acl.setGrantRights(acl.getGrantRights() | grant_);
            acl.setDenyRights( acl.getDenyRights() & (grant_ ^ UserAcl.ALL_RIGHTS));
            acl.save();
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error updating UserAcls " + ex.getMessage());
        }
    }

    public static void deletePermissions(Group group_, DBEntity entity_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        deletePermissions(group_, entityName, entity_.getId());
    }

    /**
     * Removes only this group's row for the entity; if no row exists nothing happens.
     */
    public static void deletePermissions(Group group_, String entityType_, long entityId_) throws EntityException
    {
        try {
            GroupAcl acl = new GroupAcl().restore(group_.getId(), entityType_, entityId_);
            if(acl.getId() != 0)
                acl.delete();
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error deleting GroupAcl " + ex.getMessage());
        }
    }

    /**
     * Removes only this user's ACL row for the entity, leaving group rows in place.
     */
    public static void deletePermissions(User user_, DBEntity entity_) throws EntityException
    {
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        deletePermissions(user_, entityName, entity_.getId());
    }

    public static void deletePermissions(User user_, String entityType_, long entityId_) throws EntityException
    {
        try {
            UserAcl acl = new UserAcl().restore(user_.getId(), entityType_, entityId_);
            if(acl.getId() != 0)
                acl.delete();
        }
        catch(NonUniqueKeyException ex)
        {
            throw new SecurityException("Error deleting UserAcls " + ex.getMessage());
        }
    }

    // admin group
    public static final String ADMIN_USERNAME = "admin";
    public static final String ADMIN_GROUPNAME = "adminGroup";
    /**
     * Cached after the first lookup; 0 means not yet looked up.
     */
    private static long _adminGroupId = 0;

    public static long getAdminGroupId() throws EntityException
    {
        if(_adminGroupId == 0) {
            // The admin group is the child of the root group named ADMIN_GROUPNAME; anything but
            // exactly one match is an error.
            Vector groups = new Group().find(new Criteria(new String[] {"parentId", "name"},new Object[] {new Long(Group.getRootGroup().getId()), ADMIN_GROUPNAME}) , null);
            if(groups == null || groups.size() == 0 || groups.size() > 1) throw new EntityException("Error retrieving admin group");
            _adminGroupId = ((Group) groups.elementAt(0)).getId();
        }
        return _adminGroupId;
    }

    /**
     * Cached id of the user named ADMIN_USERNAME; 0 means not yet looked up.
     */
    private static long _adminId = 0;

    public static long getAdminId() throws EntityException, NotFoundException, NonUniqueKeyException
    {
        if(_adminId == 0) {
            DBEntity admin = new User().restore(ADMIN_USERNAME);
            _adminId = admin.getId();
        }
        return _adminId;
    }

    // Test entity for secure entity
    public static synchronized boolean checkIfSecure(DBEntity entity_){
      // The list is loaded once and then reused by every later call.
      if(_secureEntities == null){
        _secureEntities = new HashMap();
        ListOfValues secureObjs[] = null;
        try {
          secureObjs = ListOfValues.getList("Secure Objects");
        } catch (EntityException x) {
          System.out.println("Exception getting list of secure objects: " + x);
          _secureEntities = null; // read again on the next call
          return true; // Just return true to be safe
        }
        // Only the keys matter; each value is a placeholder string.
        for(int i = 0;i < secureObjs.length;i++)
          _secureEntities.put(secureObjs[i].getValue(), "");
      }

      // An entity is secure when its resolved name, by the same rule as the ACL keys, is in the
      // list.
      String entityName = entity_.getBaseClassName();
      if("Group".equals(entityName))
          entityName = null;
      if(entityName == null)
          entityName = entity_.getEntityName();

      if(_secureEntities.get(entityName) != null)
        return true;
      return false;
    }

    public static void setPermissionsFromParent(FileObj file_) throws EntityException {
      // A file takes the ACLs of its parent folder; without a parent, or if the folder cannot be
      // found, nothing changes.
      if(file_.getParentId() == 0) return; // Nothing to be done, don't have parent
      Folder folder = new Folder(file_.getParentId());
      try {
        folder.restore();
      } catch(NotFoundException x) {
        return; // Again nothing done
      }
      copyPermissionsAnother(file_, folder);
    }

    /**
     * A folder takes the ACLs of its own parent folder under the same rules.
     */
    public static void setPermissionsFromParent(Folder folder_) throws EntityException {
      if(folder_.getParentId() == 0) return; // Nothing to be done, don't have parent
      Folder folder = new Folder(folder_.getParentId());
      try {
        folder.restore();
      } catch(NotFoundException x) {
        return; // Again nothing done
      }
      copyPermissionsAnother(folder_, folder);
    }

    public static void setPermissionsFromParent(User user_) throws EntityException {
      // For a user the parent is its user type, whose ACL rows become the user's rows.
      if(user_.getUsertypeId() == 0) return; // Nothing to be done, don't have parent
      UserType userType = new UserType(user_.getUsertypeId());
      try {
        userType.restore();
      } catch(NotFoundException x) {
        return; // Again nothing done
      }
      copyPermissionsAnother(user_, userType);
    }

    /**
     * Copies every user and group ACL row of other_ onto entity_, overwriting the grant and deny
     * bits of matching rows; rows on entity_ without a counterpart on other_ stay as they are.
     */
    public static void copyPermissionsAnother(DBEntity entity_, DBEntity other_) throws EntityException {
      String entityName = other_.getBaseClassName();
      if("Group".equals(entityName))
          entityName = null;
      if(entityName == null)
          entityName = other_.getEntityName();

      // The criteria are built from the source entity's name before entityName is reused for the
      // target below.
      Criteria crit = new Criteria(new String[] {"entityType", "entityId"},new Object[] {entityName, new Long(other_.getId())});

      // Copy the user permissions
      Vector acls = new UserAcl().find(crit, null);

      // From here entityName names the target entity, and both copy loops use it.
      entityName = entity_.getBaseClassName();
      if("Group".equals(entityName))
          entityName = null;
      if(entityName == null)
          entityName = entity_.getEntityName();
      for(int i = 0; i < acls.size(); i++) {
        try {
          UserAcl acl;
          UserAcl aclother = (UserAcl) acls.elementAt(i);
          // Finds or creates the target row for the same user, so repeated copies update rather
          // than duplicate.
          acl = new UserAcl().restore(aclother.getUserId(), entityName, entity_.getId());
          acl.setGrantRights(aclother.getGrantRights());
          acl.setDenyRights(aclother.getDenyRights());
          acl.save();
        } catch(NonUniqueKeyException ex) {
            throw new SecurityException("Error updating UserAcls " + ex.getMessage());
        }
      }

      // Now set the group acls
      acls = new GroupAcl().find(crit, null);
      // Group rows are copied the same way, with the same criteria for the source entity.
      for(int i = 0; i < acls.size(); i++) {
          try {
            GroupAcl acl, aclother;
            aclother = (GroupAcl) acls.elementAt(i);
            acl = new GroupAcl().restore(aclother.getGroupId(), entityName, entity_.getId());
            acl.setGrantRights(aclother.getGrantRights());
            acl.setDenyRights(aclother.getDenyRights());
            acl.save();
          } catch(NonUniqueKeyException ex) {
              throw new SecurityException("Error updating UserAcls " + ex.getMessage());
          }
      }
    }

    // Delete all ACLs associated with the entity
    public static void deletePermissions(DBEntity entity_) throws EntityException
    {
        // Bulk delete of every user and group ACL row for the entity, using the same entity name
        // rule as the rest of the class.
        String entityName = entity_.getBaseClassName();
        if("Group".equals(entityName))
            entityName = null;
        if(entityName == null)
            entityName = entity_.getEntityName();

        Criteria crit = new Criteria(new String[] {"entityType", "entityId"},new Object[] {entityName, new Long(entity_.getId())});
        new UserAcl().delete(crit);
        new GroupAcl().delete(crit);
    }

  }
