/*
 * Drives the login page of the running test server through TestServer's Browser, which keeps
 * cookies between requests and records the last status. It covers logging in by user name or by
 * email, the redirect after a login, logout, refused credentials, a stored password that is
 * hashed, the authId cookie that brings a session back, and an unknown page action. Each test logs
 * in afresh, so none depends on another's session, and the one user the password test creates is
 * deleted in its finally block.
 */
package com.obrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.community.User;
import com.obrerio.util.Utility;

import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4 and 5: log in and out, the home pages, the error page. */
public class LoginTest {

    @BeforeClass
    public static void installed() throws Exception {
        // Installs the application once for the class; every test below logs in with admin/admin
        // or makes a user of its own.
        TestServer.installed();
    }

    @Test
    public void loginByNameOrEmailReachesHomeAndLogoutLeaves() throws Exception {
        Browser byName = TestServer.login("admin", "admin");
        assertTrue(byName.get("home.jsp").contains("<span id=\"user\">admin</span>"));
        assertTrue(byName.get("index.jsp").contains("<span id=\"user\">admin</span>"));

        Browser byEmail = new Browser();
        // Posting the email field instead of username must still log in, and the page that comes
        // back is already the home page with the user's name.
        String home = byEmail.post("index.jsp", "pageAction", "login", "email", "admin@localhost", "password", "admin");
        assertTrue(home.contains("<span id=\"user\">admin</span>"));
        assertTrue(byEmail.get("Admin/home.jsp").contains("Administration, logged in as"));

        // the redirect to the home page of the site at the root
        HttpResponse<String> sent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.start() + "index.jsp"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("pageAction=login&username=admin&password=admin")).build(),
                HttpResponse.BodyHandlers.ofString());
        // A bare client from newHttpClient follows no redirects by default, so the Location header
        // of the login response can be read; it must point at home.jsp under the base URL that
        // TestServer.start() returns.
        assertTrue(sent.headers().firstValue("Location").get().startsWith(TestServer.start() + "home.jsp"));

        byName.get("index.jsp?pageAction=logout");
        // After logout the same cookies get the login form, seen by its password field, instead of
        // the user's name.
        assertTrue(byName.get("home.jsp").contains("name=\"password\""));
    }

    @Test
    public void wrongPasswordOrUnknownUserIsRefusedOnTheLoginPage() throws Exception {
        Browser browser = new Browser();
        String page = browser.post("index.jsp", "pageAction", "login", "username", "admin", "password", "wrong");
        assertTrue(page.contains("Invalid username/password"));
        // A refused login leaves no session behind, so home.jsp still asks for a password.
        assertTrue(browser.get("home.jsp").contains("name=\"password\""));
        page = browser.post("index.jsp", "pageAction", "login", "username", "nobody", "password", "admin");
        assertTrue(page.contains("Invalid username/password"));
    }

    @Test
    public void passwordIsStoredHashedWhateverItsLengthAndTheHashIsNoPassword() throws Exception {
        // The name doubles as the user's password, as the hash comparison below shows.
        String name = "holder-of-a-long-password";
        User user = TestServer.user(name, "Visitor");
        try {
            assertEquals(Utility.encryptOneWay(name), user.getPassword());
            // Restoring, editing and saving the user must keep the stored hash as it is; if save
            // hashed the hash again, the login with the plain name below would fail.
            user.restore(name);
            user.setLastName("Edited");
            user.save();
            assertTrue(TestServer.login(name, name).get("home.jsp").contains("<span id=\"user\">" + name + "</span>"));
            // The stored hash itself is no password: sent as one, by name here and by email below,
            // it is refused.
            assertTrue(TestServer.login(name, user.getPassword()).get("home.jsp").contains("name=\"password\""));
            String page = new Browser().post("index.jsp", "pageAction", "login", "email", user.getEmail(),
                    "password", user.getPassword());
            assertTrue(page.contains("Invalid username/password"));
        } finally {
            // The user is removed even when an assertion fails, so a rerun can create it again.
            user.delete();
        }
    }

    @Test
    public void authCookieRestoresSessionUntilLogout() throws Exception {
        Browser first = TestServer.login("admin", "admin");
        HttpCookie auth = null;
        // The authId cookie is taken from the first browser's store, which the login has to have
        // filled.
        for (HttpCookie cookie : first.cookies.getCookieStore().getCookies()) {
            if (cookie.getName().equals("authId")) {
                auth = cookie;
            }
        }
        Browser later = new Browser();
        // A null URI adds the cookie to the store unbound to any site, so the fresh browser, with
        // no session of its own, sends it and still sees admin on the home page.
        later.cookies.getCookieStore().add(null, auth);
        assertTrue(later.get("home.jsp").contains("<span id=\"user\">admin</span>"));

        first.get("index.jsp?pageAction=logout");
        // Logout must drop authId from the browser's store, and a copy of the old cookie replayed
        // afterwards no longer logs anyone in.
        assertFalse(first.cookies.getCookieStore().getCookies().contains(auth));
        Browser afterLogout = new Browser();
        afterLogout.cookies.getCookieStore().add(null, auth);
        assertFalse(afterLogout.get("home.jsp").contains("<span id=\"user\">"));
    }

    @Test
    public void errorReachesTheErrorPage() throws Exception {
        Browser browser = new Browser();
        String page = browser.get("index.jsp?pageAction=nonsense");
        // An unknown pageAction still answers 200, with the user error text inside the page rather
        // than an error status.
        assertEquals(200, browser.status);
        assertTrue(page.contains("USER ERROR Please correct the following: Invalid action specified"));
    }
}
