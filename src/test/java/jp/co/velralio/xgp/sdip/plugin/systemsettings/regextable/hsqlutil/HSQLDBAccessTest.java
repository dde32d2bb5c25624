/*
 * Checks the HSQLDB-backed table store on a database in a temporary folder. Rows are given with
 * add and written with executeUpdate. query with three arguments returns the matching rows as
 * maps, while the five-argument form returns the values of one column.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.hsqlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The regex table store on HSQLDB: a filter value is matched as a value, whatever it holds.
 */
public class HSQLDBAccessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filterValueWithQuoteSelectsItsRow() throws Exception {
        HSQLDBAccess db = new HSQLDBAccess(new File(tmp.getRoot(), "table").getAbsolutePath());
        // IN_VALUE is named as the key column, so a second row with the same input is refused.
        db.createTable("routes", Arrays.asList(new String[] { "IN_VALUE", "OUT_VALUE" }), "IN_VALUE");
        Map row = new HashMap();
        row.put("IN_VALUE", "O'Brien");
        row.put("OUT_VALUE", "sales");
        db.add("routes", row);
        row.put("IN_VALUE", "x' OR '1'='1");
        row.put("OUT_VALUE", "other");
        db.add("routes", row);
        db.executeUpdate();

        // A value that contains a quote must select exactly the row that holds it, without failing
        // and without matching other rows.
        List rows = db.query("routes", "IN_VALUE", "O'Brien");
        assertEquals(1, rows.size());
        assertEquals("sales", ((Map) rows.get(0)).get("OUT_VALUE"));
        // The value shaped like an SQL condition matches only its own row, which gives other.
        assertEquals(Arrays.asList(new String[] { "other" }),
                db.query("routes", "OUT_VALUE", "IN_VALUE", "x' OR '1'='1", false));
    }

    @Test
    public void failedWriteIsReportedAndLaterWritesGoOn() throws Exception {
        HSQLDBAccess db = new HSQLDBAccess(new File(tmp.getRoot(), "table").getAbsolutePath());
        db.createTable("routes", Arrays.asList(new String[] { "IN_VALUE", "OUT_VALUE" }), "IN_VALUE");
        Map row = new HashMap();
        row.put("IN_VALUE", "sales");
        row.put("OUT_VALUE", "first");
        db.add("routes", row);
        db.executeUpdate();
        row.put("OUT_VALUE", "second");
        db.add("routes", row);
        try {
            // The duplicate key is reported here, at executeUpdate, and not at add.
            db.executeUpdate();
            fail("a second row with the same input was taken");
        } catch (IllegalStateException e) {
            // the duplicate key is reported
        }
        row.put("IN_VALUE", "support");
        db.add("routes", row);
        // A write after the failed one still succeeds.
        db.executeUpdate();

        assertEquals(1, db.query("routes", "IN_VALUE", "support").size());
        // The failed write did not replace the output of the first row.
        assertEquals(Arrays.asList(new String[] { "first" }),
                db.query("routes", "OUT_VALUE", "IN_VALUE", "sales", false));
    }
}
