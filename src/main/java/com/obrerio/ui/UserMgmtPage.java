package com.obrerio.ui;

import com.obrerio.community.Company;
import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.SysLog;

import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class UserMgmtPage {


	/**
	 * This method will create a User object with contact details extracted from HttpServletRequest.
	 * @param request HttpServletRequest with submitted parameters.
	 * @return User object to be saved to the database
	 */
	public static User populateUser(HttpServletRequest request)
	{
		String username = request.getParameter("username");	
		String usertypeId = request.getParameter("usertypeId");	
		String ownerId = request.getParameter("ownerId");	
		String ownerGroupId = request.getParameter("ownerGroupId");	
		String password = request.getParameter("password");	
		String salutation = request.getParameter("salutation");	
		String firstName = request.getParameter("firstName");	
		String middleInitial = request.getParameter("middleInitial");	
		String lastName = request.getParameter("lastName");	
		String suffix = request.getParameter("suffix");	
		String title = request.getParameter("title");	
		String company = request.getParameter("company");	
		String address1 = request.getParameter("address1");	
		String address2 = request.getParameter("address2");	
		String city = request.getParameter("city");	
		String state = request.getParameter("state");	
		String country = request.getParameter("country");	
		String postalCode = request.getParameter("postalCode");	
		String telephone1 = request.getParameter("telephone1");	
		String telephone2 = request.getParameter("telephone2");	
		String cellPhone = request.getParameter("cellPhone");	
		String fax = request.getParameter("fax");	
		String email = request.getParameter("email");	
		String userId = request.getParameter("userId");	
	
		// saveUser treats an id of 0 as a new user, which then gets a creation log entry and a
		// home folder.
		User user = new User(HTMLUtils.getLong(userId));
		
                user.setUsername(username);
                user.setUsertypeId(HTMLUtils.getLong(usertypeId));
                user.setOwnerId(HTMLUtils.getLong(ownerId));
                user.setOwnerGroupId(HTMLUtils.getLong(ownerGroupId));
                user.setPassword(password);
                user.setSalutation(salutation);
                user.setFirstName(firstName);
                user.setMiddleInitial(middleInitial);
                user.setLastName(lastName);
                user.setSuffix(suffix);
                user.setTitle(title);
                // The company parameter is read as a numeric company id.
                user.setCompany(HTMLUtils.getLong(company));
                user.setAddress1(address1);
                user.setAddress2(address2);
                user.setCity(city);
                user.setState(state);
                user.setCountry(country);
                user.setPostalCode(postalCode);
                user.setTelephone1(telephone1);
                user.setTelephone2(telephone2);
                user.setCellPhone(cellPhone);
                user.setFax(fax);
                user.setEmail(email);
					 
		 
		return user;
	}
	
	/**
	 * This method will create UserType object using HttpServletRequest parameters.
	 * @param request HttpServletRequest with submitted parameters.
	 * @return UserType object to be saved to the database.
	 */
	public static UserType populateUserType(HttpServletRequest request)
	{
		// Get UserType attributes from HttpServletRequest object
		String name = request.getParameter("name");	
		String description = request.getParameter("description");	
		String parentId = request.getParameter("parentId");
		String ownerId = request.getParameter("ownerId");	
		String ownerGroupId = request.getParameter("ownerGroupId");
		String parentPath = request.getParameter("parentPath");
		String homePage = request.getParameter("homePage");

		// Populate new object using attributes and return it
		UserType userType = new UserType();
		// No id is read from the request for a user type.
		userType.setName(name);
		userType.setDescription(description);
		userType.setParentId(HTMLUtils.getLong(parentId));
		userType.setOwnerId(HTMLUtils.getLong(ownerId));
		userType.setOwnerGroupId(HTMLUtils.getLong(ownerGroupId));
		userType.setParentPath(parentPath);
		userType.setHomePage(homePage);
		
		return userType;
	}

	/**
	 * Static cache shared by every call. Once set it is never refreshed, and it stays 0 until a
	 * lookup finds exactly one folder.
	 */
	private static long _userFolderId = 0;  // id of the /Root/Users folder

	/**
	 * This method will attempt to find the required UserType for the passed User object
	 * when none is set. It compares the user's email with the domain of every known company.
	 * If a domain matches, the user type follows the company's type; otherwise the "Visitor"
	 * user type is used.
	 * If the user is newly created (user.getId() == 0) then a User home folder
	 * owned by that user is created under /Root/Users.
	 * @param user_ User object to be saved to the database.
	 * @return saved User object.
	 */
	public static User saveUser(User creator_, User user_) throws EntityException
	{
		// The type is derived only when none was submitted; an explicit usertypeId is kept.
		if(user_.getUsertypeId() == 0) // resolve required user type based on group definition
		{
			try {
				String type = "Visitor";
				// try to find the company that has same domain as the user's email
				DBEntity[] companies = (new Company()).getList();
				// The loop does not stop at the first match. The company is set from the first
				// matching company, since later matches see a nonzero company, but the type comes
				// from the last matching company whose type is listed below. An email matches a
				// domain directly after "@" or as a subdomain after ".".
				for(int i = 0; i < companies.length; i++)
				{
					Company company = (Company)companies[i];
					if( user_.getEmail() != null && (user_.getEmail().endsWith("@" + company.getDomain()) || user_.getEmail().endsWith("." + company.getDomain())) )
					{
						if( user_.getCompany() == 0)
						{
							user_.setCompany(company.getId()); // set the company for the user
						}
					
						switch(company.getType())
						{
							case Company.TYPE_HOST:
								type = "Employee";
								break;
							case Company.TYPE_CUSTOMER:
								type = "Customer";
								break;
							case Company.TYPE_SUPPLIER:
								type = "Supplier";
								break;
							case Company.TYPE_PARTNER:
								type = "Partner";
								break;
							// Other company types leave the type from an earlier match, or
							// "Visitor".
							default:
								break;
						};
					}
				}
			
				if(!"Everyone".equals(type))
				{
					// Find usertype with the given name
					UserType uType = new UserType(type, Group.getRootGroup().getId());
					uType.restoreByKey(1);

					user_.setUsertypeId(uType.getId());
				}
				else
				{
					user_.setUsertypeId(Group.getRootGroup().getId());
				}
			}
			catch(Exception x)
			{
				System.out.println("Error restoring user type:" + x);
				// Any failure here aborts before save(), so the user is not stored.
				throw new EntityException("Error restoring user type:" + x);
			}
		}

		// Whether the user is new is taken from the id before save() runs. Only new users get a
		// creation log entry and a home folder.
		boolean createFolder = false;
		
		// Save the user
		if(user_.getId() == 0)
		{
			createFolder = true;
		}
		user_.save();
		
		if(!createFolder)
		{
			SysLog log = new SysLog(new Date(), "Info:User",
				 creator_.getName(), user_.getName() + " user record modified"); 
			log.save();
			
			return user_;
		}
		
		SysLog log = new SysLog(new Date(), "Info:User",
			 creator_.getName(), user_.getName() + " user record created with email " + user_.getEmail()); 
		log.save();

		// Get user's folder id (Root/Users)
		if( _userFolderId == 0)
		{
			Folder folder   = new Folder();
			Vector folders = folder.find(new Criteria(
				new String[]{ "parentId", 	"name"}, 
				new Object[] { new Long(Folder.getRootFolder().getId()), "Users"}),
				null);
			// Zero or several Users folders both count as failure: the user stays saved with no
			// home folder, and the next new user retries the lookup.
			if(folders == null || folders.size() == 0 || folders.size() > 1)
			{
				System.out.println("Error retrieving user folder");
				return user_;
			}
			_userFolderId = ((Folder)folders.elementAt(0)).getId();
		}


		// Create Folder
		Folder folder = new Folder();
		// An existing folder with the same username under Users is reused and handed to the new
		// user, the first one if several match. Lookup errors are ignored and a fresh folder is
		// created instead.
		try {
			// If folder with the given username exists - use it
			// we will change ownerId for that folder
			Vector folders = folder.find(new Criteria(
				new String[]{ "parentId", 	"name"}, 
				new Object[] { new Long(_userFolderId), user_.getUsername()}),
				null);
			if(folders.size() > 0 )
			{
				folder = (Folder)folders.get(0);
			}
		} catch (Exception x) { /* Error attempting to restore the folder */ }
				
		folder.setName(user_.getUsername());
		// The path is fixed text and is not derived from _userFolderId.
		folder.setParentPath("/Root/Users/");
		folder.setParentId(_userFolderId );
		// The owner id is read after save().
		folder.setOwnerId(user_.getId()); 
		folder.setOwnerGroupId(user_.getOwnerGroupId()); 
		folder.save();
		
		// success
		return user_;	
	}

	/**
	 * This method will populate a Group object with contact details extracted from HttpServletRequest.
	 * @param request HttpServletRequest with submitted parameters.
	 * @return Group object to be saved to the database
	 */

	public static Group populateGroup(HttpServletRequest request)
	{
		String name = request.getParameter("name");	
		String ownerId = request.getParameter("ownerId");	
		String ownerGroupId = request.getParameter("ownerGroupId");	
		String description = request.getParameter("description");	
		String parentId = request.getParameter("parentId");	
		String parentPath = request.getParameter("parentPath");	
		String groupId = request.getParameter("groupId");	
	
		Group group = new Group(HTMLUtils.getLong(groupId));
		group.setName(name);
		group.setParentId(HTMLUtils.getLong(parentId));
		group.setOwnerId(HTMLUtils.getLong(ownerId));
		group.setOwnerGroupId(HTMLUtils.getLong(ownerGroupId));
		group.setDescription(description);
		group.setParentPath(parentPath);
		
		return group;
	}
}
