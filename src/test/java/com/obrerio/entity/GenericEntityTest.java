/*
 * Exercises GenericEntity, whose fields come from an XML definition rather than a Java class. The
 * class setup writes a definition file with two entities and loads it before any test builds an
 * instance. Gadget stands alone. Mill is based on Company and keeps its stones field in a column
 * named stoneCount. The tests store and read records by field name, read entity properties back
 * from the definitions, and check that an entity without a definition is refused.
 */
package com.obrerio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obrerio.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19 for an entity defined by data only. */
public class GenericEntityTest {

    @BeforeClass
    public static void definitions() throws Exception {
        TestServer.database();
        Path defs = Paths.get("target/TestDefs.xml");
        Files.write(defs, ("<entities><package name=\"\"><entity name=\"Gadget\" table=\"Gadget\" label=\"Gadget\""
                + " desc=\"A thing\" searchable=\"false\"><uniquekey keyfields=\"code\" />"
                + "<field name=\"code\" label=\"Code\" type=\"String\" max=\"20\" unique=\"Y\" search=\"Y\" />"
                + "<field name=\"weight\" label=\"Weight\" type=\"Integer\" search=\"Y\" />"
                + "<field name=\"made\" label=\"Made\" type=\"Date and time\" />"
                + "</entity><entity name=\"Mill\" table=\"Mill\" baseclass=\"Company\">"
                + "<field name=\"stones\" column=\"stoneCount\" label=\"Stones\" type=\"Integer\" />"
                + "</entity></package></entities>").getBytes());
        // Loads both entities so that new GenericEntity("Gadget") and new GenericEntity("Mill")
        // can be built in the tests below.
        GenericEntity.loadEntityDefinition(defs.toString(), null);
    }

    @Test
    public void recordsAreKeptByFieldName() throws Exception {
        GenericEntity gadget = new GenericEntity("Gadget");
        gadget.setFieldValue("code", "G-1");
        gadget.setFieldValue("weight", new Integer(7));
        gadget.save();
        // The searchable attribute comes back as the string written in the XML, not as a boolean.
        assertEquals("false", GenericEntity.getEntityProperty("Gadget", "searchable"));

        GenericEntity byId = new GenericEntity("Gadget");
        byId.restore(gadget.getId());
        assertEquals(new Integer(7), byId.getFieldValue("weight"));
        GenericEntity byKey = new GenericEntity("Gadget");
        byKey.setFieldValue("code", "G-1");
        byKey.restoreByKey(1);
        assertEquals(gadget.getId(), byKey.getId());
        // find returns a Vector of GenericEntity objects whose values are read by field name; the
        // first holds the code saved above.
        Vector found = new GenericEntity("Gadget").find(new Criteria("weight", new Integer(7)), null);
        assertEquals("G-1", ((GenericEntity) found.elementAt(0)).getFieldValue("code"));
        // count with null criteria counts every Gadget, so the test expects its one record, and
        // zero after the delete.
        assertEquals(1, new GenericEntity("Gadget").count(null));

        gadget.delete();
        assertEquals(0, new GenericEntity("Gadget").count(null));
    }

    @Test
    public void subEntityColumnOfItsOwnNameIsUpdated() throws Exception {
        TestServer.installed();
        GenericEntity mill = new GenericEntity("Mill");
        mill.setFieldValue("name", "Old Mill");
        mill.setFieldValue("stones", new Integer(2));
        // The second save updates the same record; restoring it into a new object must give 3, the
        // value kept under the column stoneCount.
        mill.save();
        mill.setFieldValue("stones", new Integer(3));
        mill.save();
        GenericEntity byId = new GenericEntity("Mill");
        byId.restore(mill.getId());
        assertEquals(new Integer(3), byId.getFieldValue("stones"));
        mill.delete();
    }

    @Test
    public void definitionIsReadWithItsLineBreaksAndAccents() throws Exception {
        Path defs = Paths.get("target/WrappedDefs.xml");
        // The label holds a non-ASCII letter written as UTF-8, and the desc value holds a line
        // break.
        Files.write(defs, "<entities><entity name=\"Gizmo\" label=\"Ger\u00e4t\"\n  desc=\"A small\nthing\" /></entities>"
                .getBytes(StandardCharsets.UTF_8));
        GenericEntity.loadEntityDefinition(defs.toString(), null);
        assertEquals("Ger\u00e4t", GenericEntity.getEntityProperty("Gizmo", "label"));
        // XML attribute normalization turns the line break inside desc into one space, giving "A
        // small thing".
        assertEquals("A small thing", GenericEntity.getEntityProperty("Gizmo", "desc"));
    }

    @Test
    public void unknownEntityIsRefused() throws Exception {
        // getEntityProperty answers null for an entity without a definition, while the constructor
        // throws ClassNotFoundException.
        assertNull(GenericEntity.getEntityProperty("Nothing", "searchable"));
        try {
            new GenericEntity("Nothing");
            fail("an entity without definition");
        } catch (ClassNotFoundException expected) {
        }
    }
}
