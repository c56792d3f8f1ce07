/*
 * Checks DBUtil against the test database: that a helper still works after a transaction
 * connection is taken and released around it, and that insert maps long column names to their
 * shortened forms.
 */
package com.obrerio.util;

import static org.junit.Assert.assertEquals;

import com.obrerio.TestServer;

import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The database helper under the entities of job 19: its connections and the tables it makes. */
public class DBUtilTest {

    @BeforeClass
    public static void database() throws Exception {
        TestServer.database();
    }

    @Test
    public void threadConnectionIsKeptUntilReleasedAndHelpersReused() throws Exception {
        DBUtil reused = new DBUtil();
        reused.select("select 1");
        reused.close();
        // Between startTransaction and releaseConnection the thread holds one connection;
        // collecting garbage and running finalizers first means any finalizer of the closed helper
        // has run before it is used again, and it must still work after the release.
        DBUtil.startTransaction();
        try {
            System.gc();
            System.runFinalization();
            reused.select("select 1");
            reused.close();
            DBUtil other = new DBUtil();
            other.select("select 1");
            other.close();
        } finally {
            DBUtil.releaseConnection();
        }
        reused.select("select 1");
        reused.close();
    }

    @Test
    public void longColumnNamesAreShortenedWordByWord() throws Exception {
        HashMap data = new HashMap();
        // Each word is cut to its first three letters and joined with underscores, so "Amount
        // Billed Before Discount And Tax" becomes Amo_Bil_Bef_Dis_And_Tax, the column made below;
        // insert must write both values under those names.
        data.put("Amount Billed Before Discount And Tax", "12");
        data.put("Amount Paid Before Discount And Tax", "10");
        DBUtil dbutil = new DBUtil();
        dbutil.update("create table Invoices (DBUID varchar(40) primary key, CreatedDate datetime,"
                + " ModifiedDate datetime, Owner varchar(40), Amo_Bil_Bef_Dis_And_Tax varchar(9),"
                + " Amo_Pai_Bef_Dis_And_Tax varchar(9))");
        dbutil.insert("Invoices", data);
        List rows = dbutil.select("select * from Invoices", 0, 0);
        dbutil.close();
        assertEquals("12", ((HashMap) rows.get(0)).get("Amo_Bil_Bef_Dis_And_Tax"));
        assertEquals("10", ((HashMap) rows.get(0)).get("Amo_Pai_Bef_Dis_And_Tax"));
    }
}
