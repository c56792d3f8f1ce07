/*
 * Static helpers that JSP pages share for login state, navigation URLs and user-type access
 * checks. The logged-in User is cached in the session under userProfile. When it is absent,
 * getUserProfile rebuilds it from the authId cookie through the stored Auth record, and
 * isLoggedIn, getUserType, getUserTypeStr, getHomePage and checkUserType all depend on that
 * lookup. Failures surface as JSPError, which checkUserType turns into a redirect to the login
 * page.
 */
package com.obrerio.ui;

import com.obrerio.community.User;
import com.obrerio.community.UserType;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.security.Auth;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractPage {
	public static final String USER_PROFILE_SESSION_NAME = "userProfile";
	public static final String AUTH_ID_COOKIE_NAME = "authId";

	static String webappdir = "";

	public static String getWebDir() {
		return webappdir;
	}

	/**
	 * Returns the session user, or else restores one from the authId cookie: it loads the Auth
	 * record, then the User that record names, and caches the result in the session and cookie
	 * again. A non-numeric cookie makes Long.valueOf throw outside the inner try. That exception,
	 * and the "not in session" error thrown below, are both caught by the outer catch and rethrown
	 * as a new JSPError carrying their text.
	 */
	public static User getUserProfile(JSPContext jsp) throws JSPError {
		try {
			User user = (User) jsp.getSessionParam(USER_PROFILE_SESSION_NAME);
			if (user != null) {
				return user;
			}

			// try getting authId from cookie
			System.out.println("Getting cookie");
			Cookie authCookie = jsp.getCookie(AUTH_ID_COOKIE_NAME);
			String authIdStr = null;
			if (authCookie != null) {
				authIdStr = authCookie.getValue();
			}
			System.out.println("Cookie=" + authIdStr);
			if (authIdStr != null) {
				long authId = Long.valueOf(authIdStr).longValue();
				try {
					Auth auth = (Auth) new Auth(authId).restore();
					User cuser = new User(auth.getUserId());
					user = (User) cuser.restore();
					if (user != null) {
						user.setAuthId(authId);
						// store in session
						putUserProfile(jsp, user);
						return user;
					}
				} catch (Exception x) {
					System.out.println("Error restoring user profile" + x);
				}
			}
			throw new JSPError("UserProfile not in session", null);
		} catch (Exception x) {
			throw new JSPError("Error getting UserProfile from session:" + x,
					null);
		}
	}

	public static boolean isLoggedIn(JSPContext jsp) {
		try {
			getUserProfile(jsp);
			return true;
		} catch (Exception x) {
			return false;
		}
	}

	public static void putUserProfile(JSPContext jsp, User user) {
		jsp.putSessionParam(USER_PROFILE_SESSION_NAME, user);
		long authId = user.getAuthId();
		// A zero authId means no Auth record is attached, so no cookie is written for this user.
		if (authId != 0) {
			jsp.addCookie(AUTH_ID_COOKIE_NAME, String.valueOf(authId), false);
		}
	}

	public static void removeUserProfile(JSPContext jsp) {
		jsp.removeSessionParam(USER_PROFILE_SESSION_NAME);
		Cookie cookie = jsp.getCookie(AUTH_ID_COOKIE_NAME);
		if (cookie != null) {
			jsp.removeCookie(cookie);
		}
	}

	public static String getHomePage(JSPContext jsp) throws JSPError {
		// Requests whose URL contains Admin get the relative home.jsp, while all others get an
		// absolute URL built by getSiteURL.
		if (jsp.getRequestURL().indexOf("Admin") != -1)
			return "home.jsp";

		UserType userType = getUserType(jsp);
		if (userType != null && userType.getHomePage("").length() > 0) {
			return getSiteURL(jsp) + userType.getHomePage();
		} else {
			return getSiteURL(jsp) + "home.jsp";
		}
	}

	public static String getLoginPage(JSPContext jsp) throws JSPError {
		return getSiteURL(jsp) + "index.jsp";
	}

	public static String getSiteURL(JSPContext jsp) throws JSPError {
		HttpServletRequest request = jsp.getRequest();
		String serverName = request.getServerName();
		int port = request.getServerPort();
		String webappdir = request.getContextPath();
		String protocol = "http://";
		if (request.isSecure()) {
			protocol = "https://";
		}
		String url = protocol + serverName + ":" + port;
		if (webappdir.length() > 0 && !webappdir.startsWith("/")) {
			url += "/";
		}
		url += webappdir + "/";
		return url;
	}

	public static UserType getUserType(JSPContext jsp) throws JSPError {
		User user = getUserProfile(jsp);
		try {
			System.out.println("getting usertye");
			return user.getUsertypeIdObject();
		} catch (EntityException x) {
			throw new JSPError("Error retrieving user type", x);
		} catch (NotFoundException x) {
			// A user whose type cannot be found is treated as typeless, so getHomePage falls back
			// to home.jsp.
			return null;
		}
	}

	public static String getUserTypeStr(JSPContext jsp) throws JSPError {
		User user = getUserProfile(jsp);
		return user.getUsertypeIdStr();
	}

	/**
	 * 
	 * @return true if user type is validUserType else false if not valid
	 *         usertype, the user gets redirected automatically
	 */
	public static boolean checkUserType(JSPContext jsp, String[] validUserTypes)
			throws JSPError {
		String type = null;
		try {
			// As a side effect, the current thread is renamed to the user's authId; for example,
			// authId 42 gives the thread name 42.
			Thread thisThread = Thread.currentThread();
			User user = getUserProfile(jsp);
			long authId = user.getAuthId();
			thisThread.setName(String.valueOf(authId));

			type = getUserTypeStr(jsp);
		} catch (JSPError e) {
			String login = getLoginPage(jsp);
			try {
				jsp.redirect(login);
				return false;
			} catch (IOException x) {
				throw new JSPError("Fatal error", x);
			}
		}

		// A null or empty list admits any logged-in user. Otherwise the type string must equal an
		// entry exactly, case included, or the user is sent home with an error message.
		if (validUserTypes != null && validUserTypes.length != 0) {
			for (int i = 0; i < validUserTypes.length; i++) {
				if (type.equals(validUserTypes[i])) {
					return true;
				}
			}
			sendHomeWithMessage(jsp,
					"You are not authorized to view the requested page.");
			return false;
		} else {
			return true;
		}
	}

	public static void sendHomeWithMessage(JSPContext jsp, String message)
			throws JSPError {
		// The message is URL-encoded into an errMsg query parameter so that spaces and punctuation
		// survive the redirect.
		String home = getHomePage(jsp) + "?errMsg="
				+ URLEncoder.encode(message);
		try {
			jsp.redirect(home);
		} catch (IOException x) {
			throw new JSPError("Fatal error", x);
		}
	}
}
