package com.obrerio.ui;

import com.obrerio.community.User;
import com.obrerio.service.InvalidEmailException;
import com.obrerio.service.InvalidPasswordException;
import com.obrerio.service.InvalidUsernameException;
import com.obrerio.service.SecurityService;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 *
 * Handles login and logout requests.
 *
 */
public class LoginPage extends AbstractPage {
    public LoginPage() {
    }

    /**
     * Returns true when the response was redirected and the page should stop. Returns false to let
     * the login page render.
     */
    public boolean handleRequest(JSPContext jsp) throws JSPError {
        String action = jsp.getParam("pageAction");
        if (action == null) {
            System.out.println("Checking logged in");
            try {
              // nothing going on, check if the user is already logged in
            if (checkLoggedIn(jsp)) {
                System.out.println("User is logged in");
                // already logged in so redirect to home page
                sendHome(jsp);
                return true;
            } else {
                return false; // let the login page survive the first time
            }

            } catch (Exception x) {
                // Any failure while checking counts as not logged in, and the login page is shown.
                return false;
            }
        } else if (action.equals("login")) {
            // logging in, authenticate, create credential and send to home
            login(jsp);
            // Reached only if login did not throw.
            sendHome(jsp);
            return true;
        } else if (action.equals("logout")) {
            // logging out, destroy credential and let the login page survive
            logout(jsp);
            return false;
        } else {
            // bad
            throw new JSPError("Invalid action specified", null);
        }
    }

    private void login(JSPContext jsp) throws JSPError {
        // check if previously logged in, and if so, log them out first
        if (checkLoggedIn(jsp)) {
            // Any current login is ended before new credentials are checked.
            logout(jsp);
        }

        // get input parameters
        String userName = jsp.getParam("username");
        String email = jsp.getParam("email");
        String password = jsp.getParam("password");
        String hostName = jsp.getRequest().getRemoteHost();
        
        // validate credentials using user ID or email address
        User user = null;
        try {
            System.out.println("Logging in "+userName +", email "+email);
            // A non-empty username takes precedence, and otherwise the email is used.
            if (userName!=null && userName.length()>0) {
                user = SecurityService.login(userName, password, hostName);
            } else {
                 user = SecurityService.loginByEmail(email, password, hostName);
            }
        } catch (InvalidEmailException x) {
            // All three credential failures give the same message, so the user cannot tell which
            // part was wrong.
            throw new JSPError("Invalid username/password, make sure Caps Lock is turned off.", null);
        } catch (InvalidUsernameException x) {
            throw new JSPError("Invalid username/password, make sure Caps Lock is turned off.", null);
        } catch (InvalidPasswordException x) {
            throw new JSPError("Invalid username/password, make sure Caps Lock is turned off.", null);
        } catch (Exception x) {
            // Wrapping x makes the error page report a software error, not a user error.
            throw new JSPError("Error logging in", x);
        }

        // put user profile into session
        putUserProfile(jsp,user);
    }

    private void logout(JSPContext jsp) throws JSPError {
        // get user profile from session to get user ID
        User user = null;
        try {
            // When no one is logged in, user stays null and SecurityService.logout still runs with
            // null.
            user = getUserProfile(jsp);
        } catch(JSPError x) {
            //this is ok, user was not logged in
        }

        // destroy credential
        SecurityService.logout(user);

        // remove profile from session
        removeUserProfile(jsp);
    }

    private void sendHome(JSPContext jsp) throws JSPError {
        String home = getHomePage(jsp);
        try {
            System.out.println("rdirecting to "+home);
            jsp.redirect(home);
        } catch(IOException x) {
            throw new JSPError("Fatal error", x);
        }
    }

    /**
     * Any exception counts as not logged in.
     */
    public boolean checkLoggedIn(JSPContext jsp) {
        User user = null;
        try {
            user = getUserProfile(jsp);
            System.out.println("User=" +user);
            return SecurityService.checkLoggedIn(user);
        } catch(JSPError x) {
            System.out.println("JSPErr=" +x);
            return false;
        } catch (ServletException x) {
            System.out.println("Serv=" +x);
            return false;
        } catch (Exception x) {
            System.out.println("Exp=" +x);
            return false;
        }
    }


}
