/*
 * Drives the entity designer page Admin/entities.jsp as admin to create, edit and delete entities.
 * It checks the results through the generic pages, the generated pages under gen, the alter script
 * written under target, the EntityDir table and the definition files. Each test removes the
 * entities it creates: through the designer's delete, or, where an edit fails, by deleting the
 * definition file, the table and the EntityDir record directly. The design helper turns flat rows
 * of name, type and max into the form fields the page reads.
 */
package com.obrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.service.DataService;
import com.obrerio.util.DBUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 17 and 18: the entity designer, in the default package and in a package of its own. */
public class EntityDesignerTest {
    private static Browser admin;

    @BeforeClass
    public static void installed() throws Exception {
        TestServer.installed();
        admin = TestServer.login("admin", "admin");
    }

    /** posts the designer form: action, entity, package, base entity, then rows of name, type, max */
    private static String design(String action, String entity, String pkg, String base, String... rows)
            throws Exception {
        List<String> form = new ArrayList<>(Arrays.asList("pageAction", action, "entityName", entity,
                "label", entity, "desc", "A " + entity, "entityPackage", pkg, "baseName", base));
        // Each field takes three entries from rows, so six entries give two fields. entName
        // repeats for every field while the other inputs carry the index i, and every field is
        // marked editable, listed and searchable.
        for (int i = 0; i < rows.length / 3; i++) {
            form.addAll(Arrays.asList("entName", rows[3 * i], "entLabel" + i, rows[3 * i], "entType" + i,
                    rows[3 * i + 1], "entMax" + i, rows[3 * i + 2], "entMin" + i, "0", "entEdit" + i, "on",
                    "entShowInList" + i, "on", "entSrchField" + i, "on"));
        }
        // The list is flattened into the name and value pairs the post sends.
        return admin.post("Admin/entities.jsp", form.toArray(new String[0]));
    }

    private static String span(String page, String id) {
        Matcher m = Pattern.compile("<span id=\"" + id + "\">([^<]*)</span>").matcher(page);
        // Returns the whole page when the span is missing, so a failed assertEquals shows what the
        // page said.
        return m.find() ? m.group(1) : page;
    }

    @Test
    public void defaultPackageEntityIsUsedAtOnceEditedAndDeleted() throws Exception {
        String[] rows = { "name", "1", "20", "weight", "2", "0" };
        assertTrue(design("create", "Gizmo", "", "", rows).contains("Entity Gizmo created."));
        EntityDir dir = new EntityDir();
        dir.restore("Gizmo");
        // An entity created with an empty package keeps an empty package in its EntityDir entry.
        assertEquals("", dir.getEntityPackage());

        // The new entity is used as a GenericEntity straight after its creation through the page.
        GenericEntity gizmo = new GenericEntity("Gizmo");
        gizmo.setFieldValue("name", "Sprocket");
        gizmo.setFieldValue("weight", 12);
        gizmo.save();
        // weight and weight2 bound the search, and the saved 12 lies between 10 and 20, so the
        // results page totals one record.
        String found = admin.post("Common/searchresults.jsp", "recType", "Gizmo", "weight", "10", "weight2", "20");
        assertEquals("1", span(found, "total"));
        assertTrue(admin.get("Common/recordview.jsp?recType=Gizmo&id=" + gizmo.getId()).contains("<td>Sprocket</td>"));

        String[] more = { "name", "1", "20", "weight", "2", "0", "color", "1", "10" };
        // The edit adds a third field, color. The designer writes an alter script that adds the
        // column, and the record saved earlier can then hold a value in it.
        assertTrue(design("edit", "Gizmo", "", "", more).contains("Entity Gizmo saved."));
        assertTrue(new String(Files.readAllBytes(Paths.get("target/obrerio-test/sql/AlterGizmo.sql")))
                .contains("alter table Gizmo add color varchar(10);"));
        GenericEntity edited = new GenericEntity("Gizmo");
        edited.restore(gizmo.getId());
        edited.setFieldValue("color", "red");
        edited.save();
        assertTrue(admin.get("Common/recordview.jsp?recType=Gizmo&id=" + gizmo.getId()).contains("<td>red</td>"));

        // Deleting is refused while the table has records. Once the last record is gone, the
        // delete removes the EntityDir entry and the definition file and drops the table, so
        // selecting from it throws.
        String refused = admin.post("Admin/entities.jsp", "pageAction", "delete", "entityName", "Gizmo");
        assertTrue(refused.contains("Entity Gizmo still has records, cannot be deleted"));
        edited.delete();
        assertTrue(admin.post("Admin/entities.jsp", "pageAction", "delete", "entityName", "Gizmo")
                .contains("Entity Gizmo deleted."));
        assertEquals(0, new EntityDir().count(new Criteria("name", "Gizmo")));
        assertFalse(new File("target/classes/Gizmo.xml").exists());
        try {
            new DBUtil().select("select * from Gizmo");
            fail("table dropped");
        } catch (Exception expected) {
        }
    }

    @Test
    public void packagedEntityAndItsSubEntityKeepRecordsThroughTheirPages() throws Exception {
        String[] rows = { "name", "1", "40", "qty", "2", "0", "price", "3", "0", "due", "6", "0",
                "active", "7", "0", "notes", "10", "200" };
        // For an entity in a package of its own, the designer generates Form, Edit, List, Search
        // and SearchResults pages under gen, which the steps below use.
        String page = design("create", "Part", "com.example.parts", "", rows);
        assertTrue(page, page.contains("Entity Part created."));

        // Saving through the generated form creates a record and answers with its detail, each
        // value shown as entered.
        String detail = admin.post("gen/PartForm.jsp", "pageAction", "save", "name", "Bolt", "qty", "5",
                "price", "2.5", "due", "03/04/2025", "active", "true", "notes", "zinc plated");
        assertTrue(detail, detail.contains("<th>name</th><td>Bolt</td>") && detail.contains("<td>5</td>")
                && detail.contains("<td>2.5</td>") && detail.contains("<td>03/04/2025</td>")
                && detail.contains("<td>true</td>"));
        // The id span of the detail page names the record the edit page works on.
        String id = span(detail, "id");
        assertTrue(admin.get("gen/PartEdit.jsp?id=" + id).contains(">zinc plated</textarea>"));
        detail = admin.post("gen/PartEdit.jsp", "pageAction", "save", "id", id, "name", "Bolt M8", "qty", "7",
                "price", "2.5", "due", "03/04/2025", "active", "false", "notes", "zinc plated");
        assertTrue(detail.contains("<td>Bolt M8</td>") && detail.contains("<td>7</td>"));
        assertTrue(admin.get("gen/PartList.jsp").contains("<td>Bolt M8</td>"));
        // The search page offers a second input, qty2, for the number field: 6 to 9 finds the
        // quantity 7, while 8 alone finds nothing.
        assertTrue(admin.get("gen/PartSearch.jsp").contains("name=qty2"));
        assertEquals("1", span(admin.post("gen/PartSearchResults.jsp", "name", "Bolt%", "qty", "6", "qty2", "9"),
                "count"));
        assertEquals("0", span(admin.post("gen/PartSearchResults.jsp", "qty", "8"), "count"));

        // The sub entity repeats Part's fields and adds grade as one more row of three.
        String[] subRows = Arrays.copyOf(rows, rows.length + 3);
        subRows[rows.length] = "grade";
        subRows[rows.length + 1] = "1";
        subRows[rows.length + 2] = "10";
        // Called with baseName Part, the designer fills its rows from Part, so notes appears among
        // the field values.
        assertTrue(admin.get("Admin/entities.jsp?baseName=Part&rows=1").contains("value=\"notes\""));
        page = design("create", "SpecialPart", "com.example.parts", "Part", subRows);
        assertTrue(page, page.contains("Entity SpecialPart created."));
        detail = admin.post("gen/SpecialPartForm.jsp", "pageAction", "save", "name", "Nut", "qty", "3",
                "price", "1", "due", "", "active", "true", "notes", "", "grade", "A2");
        assertTrue(detail, detail.contains("<td>Nut</td>") && detail.contains("<td>A2</td>"));

        // The sub entity goes first, then Part. Every record of each is deleted before the
        // designer deletes it, since an entity with records is refused, and its generated Edit
        // page disappears with it.
        for (String entity : new String[] { "SpecialPart", "Part" }) {
            for (Object rec : DataService.newEntity(entity).find(null, null)) {
                ((DBEntity) rec).delete();
            }
            assertTrue(admin.post("Admin/entities.jsp", "pageAction", "delete", "entityName", entity)
                    .contains("Entity " + entity + " deleted."));
            assertFalse(new File("src/main/webapp/gen/" + entity + "Edit.jsp").exists());
        }
    }

    @Test
    public void fieldTheTableCannotTakeFailsTheEdit() throws Exception {
        assertTrue(design("create", "Gauge", "", "", "name", "1", "20").contains("Entity Gauge created."));
        // The table cannot take a notes field of 30000 characters, so the alter fails and the page
        // reports the error without the saved message.
        String page = design("edit", "Gauge", "", "", "name", "1", "20", "notes", "1", "30000");
        assertTrue(page, page.contains("Error altering table") && !page.contains("Entity Gauge saved."));
        // its definition already names the field the table lacks, so it is taken out by hand
        new File("target/classes/Gauge.xml").delete();
        // Drops the table and removes the EntityDir record, so nothing of Gauge remains after the
        // test.
        new DBUtil().update("drop table Gauge");
        new EntityDir().delete(new Criteria("name", "Gauge"));
    }

    @Test
    public void blankOrDuplicateFieldNameIsRefused() throws Exception {
        // The blank second field is reported with its number. In the second call, code and Code
        // are refused as duplicates, so names are compared without regard to case.
        assertTrue(design("create", "Blanky", "", "", "name", "1", "20", "", "1", "20")
                .contains("Field 2: Blank field name"));
        assertTrue(design("create", "Twice", "", "", "code", "1", "20", "Code", "2", "0")
                .contains("Duplicate field names #s 1,2"));
        // Neither refused entity gets an EntityDir entry.
        assertEquals(0, new EntityDir().count(new Criteria("name", "Blanky"))
                + new EntityDir().count(new Criteria("name", "Twice")));
    }
}
