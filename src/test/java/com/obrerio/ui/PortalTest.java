/*
 * Checks the home page's pagelets and their personalisation against the running test server, with
 * a small local HTTP server that answers every path with the classpath resource rates.html for the
 * web page pagelets. Setup logs admin in once and starts that server; the tests then read the
 * shared admin browser, webBase and ratesUrl, and the server is stopped after them. One test
 * stores page and pagelet preferences directly and reads their order off home.jsp, one sets them
 * through the personalize.jsp form, and one lists an entity defined only by an XML file through
 * PageletData.
 */
package com.obrerio.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.community.Company;
import com.obrerio.community.User;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.personal.PagePref;
import com.obrerio.personal.Pagelet;
import com.obrerio.personal.PageletPref;
import com.obrerio.personal.ToDo;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12 and 13: pagelets on the home page, and its personalisation. */
public class PortalTest {
    /**
     * Admin's session for the class, used to create users through the admin form.
     */
    static Browser admin;
    static HttpServer web;
    /**
     * ratesUrl is a page under news/ on the local site, so the rates assertion expects links
     * resolved against webBase plus news/.
     */
    static String ratesUrl, webBase;

    @BeforeClass
    public static void installed() throws Exception {
        TestServer.installed();
        admin = TestServer.login("admin", "admin");
        // a web site of the test's own: every path gives rates.html
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, read back below to build webBase; every request
        // gets the same bytes, so the path only matters for how relative links resolve.
        web.createContext("/", exchange -> {
            try (InputStream in = PortalTest.class.getResourceAsStream("rates.html")) {
                byte[] page = in.readAllBytes();
                // The exact byte count is sent as the length, so the body goes out with a fixed
                // Content-Length and close then ends the exchange.
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        web.start();
        webBase = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
        ratesUrl = webBase + "news/rates.html";
    }

    @AfterClass
    public static void stopped() {
        web.stop(0);
    }

    /**
     * Id of the pagelet type stored under that name, such as "Web page"; the preferences below
     * refer to types by this id.
     */
    static long pagelet(String name) throws Exception {
        return new Pagelet().restore(name).getId();
    }

    /**
     * Fails with the page in the message when text is missing, and otherwise gives the index of
     * its first occurrence, so tests can compare positions to check order.
     */
    static int at(String page, String text) {
        assertTrue(text + " in " + page, page.indexOf(text) >= 0);
        return page.indexOf(text);
    }

    @Test
    public void homePageShowsAWebPageAFileAFolderAndRecords() throws Exception {
        // The user is made through the admin form, which also gives it the home folder under
        // /Root/Users/ found below.
        assertTrue(admin.post("Admin/users.jsp", "pageAction", "save", "username", "porter", "password", "porter1",
                "email", "porter@localhost").contains("User porter saved."));
        User porter = (User) new User().restore("porter");
        Browser browser = TestServer.login("porter", "porter1");
        Folder home = (Folder) new Folder().find(new Criteria(new String[] {"parentPath", "name"},
                new Object[] {"/Root/Users/", "porter"}), null).elementAt(0);
        // One file goes into the home folder and one into its Notes subfolder, so the folder
        // pagelet has a file, a subfolder and a file one level down to list.
        String helloId = DocumentTest.fileId(DocumentTest.upload(browser, "hello.txt", "text/plain",
                "Hello from porter".getBytes(UTF_8), "parentId", "" + home.getId()));
        browser.post("Document/folder.jsp", "parentId", "" + home.getId(), "name", "Notes");
        Folder notes = (Folder) new Folder().find(new Criteria(new String[] {"parentPath", "name"},
                new Object[] {"/Root/Users/porter/", "Notes"}), null).elementAt(0);
        String planId = DocumentTest.fileId(DocumentTest.upload(browser, "plan.txt", "text/plain",
                "Plan of porter".getBytes(UTF_8), "parentId", "" + notes.getId()));
        // One to-do for this user and one for admin; only the first may show on this user's page.
        ToDo mine = new ToDo("Carry the boxes", porter.getId(), 0, new Date(), 1, 1, null);
        mine.save();
        new ToDo("Admin's chore", new User().restore("admin").getId(), 0, new Date(), 1, 1, null).save();

        // A two-column home page for this user; the 60 and 40 come back as the column widths
        // checked below.
        PagePref page = new PagePref("home", porter.getId(), 2, 60, 40, 0, 0);
        page.save();
        // The third and fourth arguments of each preference place it by column, then by order in
        // that column, as the order assertion below bears out; the file pagelet takes a full path
        // while the folder pagelet takes "~/", which lists the user's home folder.
        new PageletPref(pagelet("File"), page.getId(), 1, 1, 0, null, "Plan", "/Root/Users/porter/Notes/plan.txt", 0).save();
        new PageletPref(pagelet("Folder"), page.getId(), 1, 2, 10, null, "My folder", "~/", 0).save();
        new PageletPref(pagelet("Web page"), page.getId(), 2, 1, 0, "rates#2", "Rates", ratesUrl, 0).save();
        new PageletPref(pagelet("To-do list"), page.getId(), 2, 2, 0, null, "To do", null, 0).save();
        // This third pagelet in column 2 comes after the to-do list, so its output is searched
        // from its heading onwards rather than between two headings.
        new PageletPref(pagelet("Web page"), page.getId(), 2, 3, 0, "between", "Between", ratesUrl, 0).save();

        String shown = browser.get("home.jsp");
        int col1 = at(shown, "<td id=\"col1\" valign=\"top\" width=\"60%\">");
        int plan = at(shown, "<h3>Plan</h3>");
        int folder = at(shown, "<h3>My folder</h3>");
        int col2 = at(shown, "<td id=\"col2\" valign=\"top\" width=\"40%\">");
        int rates = at(shown, "<h3>Rates</h3>");
        int toDo = at(shown, "<h3>To do</h3>");
        // The headings must fall inside their columns in the order set: col1 holds the file and
        // then the folder, col2 the rates and then the to-dos.
        assertTrue(shown, col1 < plan && plan < folder && folder < col2 && col2 < rates && rates < toDo);
        // the file's text; the folder's files, its subfolder and the files in it
        assertTrue(shown, shown.substring(plan, folder).contains("Plan of porter")
                && shown.contains("<a href=\"/Document/DownLoadFile.jsp?fileId=" + planId + "\">Open</a>"));
        // Cut from the folder heading to col2, so the plan.txt link found comes from the folder
        // listing and not from the file pagelet's Open link above it.
        String listed = shown.substring(folder, col2);
        assertTrue(listed, at(listed, "fileId=" + helloId + "\">hello.txt</a>") < at(listed, "Notes")
                && at(listed, "Notes") < at(listed, "fileId=" + planId + "\">plan.txt</a>"));
        // the second table that holds "rates", its links made whole
        String snippet = shown.substring(rates, toDo);
        assertTrue(snippet, snippet.contains("Rates tomorrow") && !snippet.contains("Rates today")
                && snippet.contains("<a href=\"" + webBase + "news/tomorrow.html\" target=ObjectView >"));
        // only the user's own records, each linked to its record view
        String toDos = shown.substring(toDo);
        assertTrue(toDos, toDos.contains("<a href=\"/Common/recordview.jsp?recType=ToDo&amp;id=" + mine.getId()
                + "\">Carry the boxes</a>") && !toDos.contains("Admin's chore"));
        // a snippet in no table: the whole page
        assertTrue(shown, shown.substring(at(shown, "<h3>Between</h3>")).contains("<p>Between the tables</p>"));
    }

    /**
     * Reads the digits of the first attribute pair where the given name is followed directly by a
     * numeric value, such as pageprefid, and fails with the page if there is none.
     */
    static String form(String page, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void personalisedPagesAreShownNext() throws Exception {
        // A company with a city, so the Companies pagelet has a row whose link and city cell can
        // be checked.
        Company firm = new Company("Portal Freight");
        firm.setCity("Leeds");
        firm.save();
        Browser browser = TestServer.login("admin", "admin");
        String companies = "" + pagelet("Companies"), webPage = "" + pagelet("Web page");
        // The form carries the id of admin's page preference, which every save and delete must
        // post back.
        String id = form(browser.get("personalize.jsp"), "pageprefid");
        // Fields come as numPagelets followed by rows suffixed 0, 1 and so on; this save asks for
        // two columns at 70 and 30 percent and puts one Companies pagelet titled Firms in column
        // 2.
        String saved = browser.post("personalize.jsp", "pageprefid", id, "formFunction", "save", "numColumns", "2",
                "col1Size", "70", "col2Size", "30", "numPagelets", "1", "type0", companies, "name0", "Firms",
                "colNum0", "2", "orderInCol0", "1", "maxRecords0", "5");
        assertTrue(saved, saved.contains("<p id=\"msg\">Saved</p>"));
        // The id is read again from the saved page, so the later posts name the preference this
        // save left behind.
        id = form(saved, "pageprefid");
        String shown = browser.get("home.jsp");
        assertTrue(shown, at(shown, "<td id=\"col1\" valign=\"top\" width=\"70%\">")
                < at(shown, "<td id=\"col2\" valign=\"top\" width=\"30%\">") && at(shown, "id=\"col2\"") < at(shown, "<h3>Firms</h3>"));

        // a pagelet changed and one added, then the first deleted
        browser.post("personalize.jsp", "pageprefid", id, "formFunction", "save", "numColumns", "1",
                "numPagelets", "2", "type0", companies, "name0", "Clients", "colNum0", "1", "type1", webPage,
                "name1", "Rates", "colNum1", "1", "orderInCol1", "2", "dataPath1", ratesUrl, "parameter1", "today");
        // With numColumns 1 no col2 cell is drawn, and the renamed pagelet shows before the new
        // web page because row 1 asked for order 2.
        shown = browser.get("home.jsp");
        assertTrue(shown, !shown.contains("Firms") && at(shown, "<h3>Clients</h3>") < at(shown, "Rates today")
                && !shown.contains("id=\"col2\""));
        // The (?s) flag lets .* cross line breaks, so the company's link and its city cell may sit
        // on different lines of the table.
        assertTrue(shown, shown.matches("(?s).*<a href=\"/Common/recordview.jsp\\?recType=Company&amp;id=" + firm.getId()
                + "\">Portal Freight</a></td>.*<td>Leeds</td>.*"));
        // The select value 0 marks row 0, the Clients pagelet, for deletion, while row 1 is posted
        // unchanged so the web page stays.
        browser.post("personalize.jsp", "pageprefid", id, "formFunction", "delete", "numColumns", "1",
                "numPagelets", "3", "select", "0", "type0", companies, "name0", "Clients", "type1", webPage,
                "name1", "Rates", "dataPath1", ratesUrl, "parameter1", "today", "type2", "0");
        shown = browser.get("home.jsp");
        assertTrue(shown, !shown.contains("Clients") && shown.contains("Rates today"));
        // The saves and the delete all worked on the one page preference admin owns rather than
        // adding others.
        assertEquals(1, new PagePref().count(new Criteria("ownerId", new Long(new User().restore("admin").getId()))));
    }

    @Test
    public void entityDefinedByDataIsListed() throws Exception {
        // The definition file is written under target/ and loaded, so the Crate entity exists only
        // through this data.
        Path defs = Paths.get("target/PortalDefs.xml");
        Files.write(defs, ("<entities><package name=\"\"><entity name=\"Crate\" table=\"Crate\">"
                + "<field name=\"name\" label=\"Name\" type=\"String\" max=\"20\" inlist=\"Y\" /></entity></package></entities>")
                .getBytes(UTF_8));
        GenericEntity.loadEntityDefinition(defs.toString(), null);
        EntityDir dir = new EntityDir();
        dir.setName("Crate");
        dir.setEntityPackage("");
        // Registers Crate in the entity directory under the empty package, as the XML declares it.
        dir.save();
        Pagelet crates = new Pagelet("Crates", "Crate", "Short list", null, false, null, null, null, null);
        crates.save();
        try {
            GenericEntity crate = new GenericEntity("Crate");
            crate.setFieldValue("name", "Crate 1");
            crate.save();
            // PageletData is built for admin straight from a preference on the new pagelet, with
            // no page rendered; record 1 is the one crate, given as its record view link, an empty
            // cell written as &nbsp; and the name field marked inlist in the XML.
            PageletData data = new PageletData((User) new User().restore("admin"), new PageletPref(crates.getId(), 0));
            assertEquals(1, data.getNumRecords());
            assertArrayEquals(new String[] {"/Common/recordview.jsp?recType=Crate&id=" + crate.getId(), "&nbsp;", "Crate 1"},
                    data.getRecord(1));
        } finally {
            dir.delete(); // other tests count the registered entities
            crates.delete();
        }
    }
}
