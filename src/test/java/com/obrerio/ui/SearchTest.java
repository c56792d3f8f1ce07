package com.obrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.community.Company;
import com.obrerio.community.User;
import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14 and 15: search by fields with paging, the record view, full-text search. */
public class SearchTest {
    private static Browser admin;

    @BeforeClass
    public static void installed() throws Exception {
        TestServer.installed();
        admin = TestServer.login("admin", "admin");
    }

    /**
     * Returns the whole page when no total is found, so a failing assertEquals shows what came
     * back.
     */
    private static String total(String page) {
        Matcher m = Pattern.compile("<span id=\"total\">(\\d+)</span>").matcher(page);
        return m.find() ? m.group(1) : page;
    }

    private static Set<String> recordLinks(String page) {
        Set<String> links = new HashSet<>();
        // Matches a bare & rather than &amp;. The set counts a record linked more than once on a
        // page only once.
        Matcher m = Pattern.compile("recordview\\.jsp\\?recType=\\w+&id=\\d+").matcher(page);
        while (m.find()) {
            links.add(m.group());
        }
        return links;
    }

    @Test
    public void rangeSearchPagesWithTheSameCriteria() throws Exception {
        // A range search gets a second input, with the field name plus 2, for the upper bound.
        assertTrue(admin.get("Common/search.jsp?recType=ListOfValues").contains("<input name=\"listIndex2\">"));
        // listIndex from 3 to 14, both ends included, gives 14 - 3 + 1 = 12 records.
        String first = admin.post("Common/searchresults.jsp", "recType", "ListOfValues",
                "name", "Permissions", "listIndex", "3", "listIndex2", "14");
        assertEquals("12", total(first));
        // The Next form carries the search criteria as hidden inputs; posting them back must give
        // the following page.
        Matcher next = Pattern.compile("<form[^>]*>([^<]*(<input type=hidden[^>]*>\\s*)+)<input type=\"submit\" value=\"Next\">")
                .matcher(first);
        assertTrue(next.find());
        List<String> fields = new ArrayList<>();
        Matcher hidden = Pattern.compile("<input type=hidden name=(\\w+) value=\"([^\"]*)\">").matcher(next.group(1));
        while (hidden.find()) {
            fields.add(hidden.group(1));
            fields.add(hidden.group(2));
        }
        String second = admin.post("Common/searchresults.jsp", fields.toArray(new String[0]));
        // The second page shows records 11 to 12 of 12, so the first page held 10.
        assertTrue(second.contains("<span id=\"from\">11</span> to <span id=\"to\">12</span> of <span id=\"total\">12</span>"));
        Set<String> all = recordLinks(first);
        all.addAll(recordLinks(second));
        // Twelve distinct links over both pages, so no record was repeated or skipped.
        assertEquals(12, all.size());
    }

    @Test
    public void quotedValueIsFoundAndItsRecordShown() throws Exception {
        Company company = new Company("O'Neil Trading");
        company.setCity("Cork");
        company.save();
        // An apostrophe in the value must still match the record exactly.
        String page = admin.post("Common/searchresults.jsp", "recType", "Company", "name", "O'Neil Trading");
        assertEquals("1", total(page));
        // The extracted links start at recordview.jsp, so the Common/ folder is put in front.
        String view = admin.get("Common/" + recordLinks(page).iterator().next());
        assertTrue(view.contains("<td>O'Neil Trading</td>") && view.contains("<td>Cork</td>"));
    }

    @Test
    public void genericEntityIsSearchedAndShown() throws Exception {
        Path defs = Paths.get("target/SearchDefs.xml");
        Files.write(defs, ("<entities><package name=\"\"><entity name=\"Widget\" table=\"Widget\">"
                + "<field name=\"name\" label=\"Name\" type=\"String\" max=\"20\" search=\"Y\" inlist=\"Y\" />"
                + "<field name=\"weight\" label=\"Weight\" type=\"Integer\" search=\"Y\" inlist=\"Y\" />"
                + "</entity></package></entities>").getBytes());
        GenericEntity.loadEntityDefinition(defs.toString(), null);
        EntityDir dir = new EntityDir();
        dir.setName("Widget");
        dir.setEntityPackage("");
        dir.save();
        try {
            // Weights 4, 6 and 8; the range 5 to 9 matches only 6 and 8.
            for (int weight = 4; weight <= 8; weight += 2) {
                GenericEntity widget = new GenericEntity("Widget");
                widget.setFieldValue("name", "W" + weight);
                widget.setFieldValue("weight", weight);
                widget.save();
            }
            String page = admin.post("Common/searchresults.jsp", "recType", "Widget", "weight", "5", "weight2", "9");
            assertEquals("2", total(page));
            String view = admin.get("Common/" + recordLinks(page).iterator().next());
            // Either match may come first from the set, so both W6 and W8 are accepted.
            assertTrue(view.matches("(?s).*<td>W[68]</td>.*<td>[68]</td>.*"));
        } finally {
            dir.delete(); // other tests count the registered entities
        }
    }

    /** files of the Company index that this process holds open */
    private static long openIndexFiles() throws Exception {
        Path index = Paths.get("target/obrerio-test/index/Company").toAbsolutePath();
        long open = 0;
        // Each entry in /proc/self/fd links to a file this process holds open; the canonical path
        // resolves that link. This works on Linux only.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().startsWith(index.toString()) ? 1 : 0;
        }
        return open;
    }

    @Test
    public void fullTextFindsTheSavedTextOnly() throws Exception {
        Company company = new Company("Fulltext Works");
        company.setCity("Quuxville");
        company.save();
        String page = admin.get("Common/fulltext.jsp?recType=Company&query=quuxville");
        assertTrue(page.contains("<span id=\"count\">1</span>") && page.contains("id=" + company.getId() + "\""));
        long open = openIndexFiles();
        // A query that does not parse must not leave index files open: the count must match the
        // one taken before.
        admin.get("Common/fulltext.jsp?recType=Company&query=quuxville%20AND");
        assertEquals(open, openIndexFiles());
        company.setCity("Blorptown");
        company.save();
        // Saving the changed city replaces the old text in the index, so the old word no longer
        // finds the record.
        assertTrue(admin.get("Common/fulltext.jsp?recType=Company&query=quuxville").contains("<span id=\"count\">0</span>"));
        assertTrue(admin.get("Common/fulltext.jsp?recType=Company&query=blorptown").contains("<span id=\"count\">1</span>"));

        // nothing of Article indexed yet
        assertTrue(admin.get("Common/fulltext.jsp?recType=Article&query=news").contains("<span id=\"count\">0</span>"));

        // a hit that the user may not read is left out
        User bob = TestServer.user("bob", "Employee"), carol = TestServer.user("carol", "Visitor");
        // Owned by bob, in the Users folder; carol, a Visitor, gets no hit, while bob and admin
        // each get one.
        FileObj file = new FileObj("beach.txt", ((Folder) new Folder().restore("Users")).getId());
        file.setOwnerId(bob.getId());
        file.setSummary("beach");
        file.saveStream(new ByteArrayInputStream("sand".getBytes()), true);
        try {
            String query = "Common/fulltext.jsp?recType=FileObj&query=beach";
            assertTrue(TestServer.login("carol", "carol").get(query).contains("<span id=\"count\">0</span>"));
            for (Browser user : new Browser[] {TestServer.login("bob", "bob"), admin}) {
                page = user.get(query);
                assertTrue(page, page.contains("<span id=\"count\">1</span>") && page.contains("id=" + file.getId() + "\""));
            }
        } finally {
            file.delete();
            bob.delete(); // InstallTest counts the seeded users
            carol.delete();
        }
    }
}
