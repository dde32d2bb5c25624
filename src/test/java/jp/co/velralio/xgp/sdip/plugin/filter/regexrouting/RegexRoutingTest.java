/*
 * Tests the regex routing filter and its setting screen against a real regex table built in a
 * temporary data folder. Each test first calls createTable, which points the install and data
 * paths at folders and creates one table. The filter then receives that table's index, not its
 * name, in its parameters. The paths set there are process-wide system properties, so tearDown
 * clears them after every test.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.RegexTable;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableAccess;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RegexRouting looks a document property up in a regex table kept under the data folder and
 * writes the routing result into another property, as the filter manager calls it.
 */
public class RegexRoutingTest {

    /**
     * A fresh folder for each test, so tables and work folders from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // These are JVM-wide system properties; left set, they would send a later test to this
        // test's deleted folders.
        System.clearProperty("xgp.dataPath");
        System.clearProperty("xgp.installPath");
    }

    /** A regex routing table "customers" under a new data folder: ACME.* gives "sales". */
    private RegexTable createTable() throws Exception {
        // The install path resolves against the working directory, while the data path lies in the
        // temporary folder; both end with a slash.
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        RegexTableAccess tables = new RegexTableAccess();
        // initialize is called before getTableManager, so the manager works on the data path set
        // just above.
        tables.initialize();
        Map properties = new HashMap();
        // These two properties mark the new table as a regex table used by regex routing, which is
        // what the setting screen test expects to find listed.
        properties.put(RegexTableConstants.REGEX_TABLE_USING_TYPE, RegexTableConstants.TABLE_USING_TYPE_REGEX);
        properties.put(RegexTableConstants.REGEX_TABLE_LOCATION, RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING);
        RegexTable table = tables.getTableManager().createNewTable("customers", properties);
        // With the pattern ACME.*, the customer value ACME Corp used in the first test matches and
        // gives sales.
        table.addEntry("ACME.*", "sales", RegexTableConstants.CONTENT_USESTATUS_USING, "");
        return table;
    }

    @Test
    public void matchingEntryIsWrittenToTheOutputProperty() throws Exception {
        RegexTable table = createTable();

        // An empty file list is enough here, as the test only sets and reads document properties.
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Collections.EMPTY_LIST, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-regex");
        doc.addProperty("basic", "customer", "ACME Corp");

        Map params = new HashMap();
        // The table is passed by its index. The unmatch mode is set to error, but the value here
        // matches, so that branch is not reached.
        params.put(RegexRoutingConstants.REGEX_ROUTING_TABLENAME, table.getIndex());
        params.put(RegexRoutingConstants.REGEX_ROUTING_COMP_DOCPROP, "customer");
        params.put(RegexRoutingConstants.REGEX_ROUTING_OUTPUT_DOCPROP, "department");
        params.put(RegexRoutingConstants.REGEX_ROUTING_UNMATCH_MODE, RegexRoutingConstants.UNMATCH_MODE_ERROR);

        FilterPluginInterface plugin = new RegexRouting();
        // Global initialization comes before execute, in the order the filter manager uses.
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
        // Instruction 1 is the result expected for a run that matched; the department property
        // then holds the entry's output value.
        assertEquals(1, result.getInstruction());
        assertEquals("sales", doc.getPropertyByString("basic", "department"));
    }

    /** The setting screen (server side) offers the routing tables, the stored one selected. */
    @Test
    public void settingScreenListsTheRoutingTables() throws Exception {
        RegexTable table = createTable();
        Map arg = new HashMap();
        // arg holds the stored setting, so the table with this index should come back marked as
        // selected.
        arg.put(RegexRoutingConstants.REGEX_ROUTING_TABLENAME, table.getIndex());
        UIEventResult result = (UIEventResult) new RegexRouting().uiEvent("RegexRouting_LCD_setting",
                RegexRoutingConstants.REGEX_ROUTING_TABLENAME, "onInit", arg, new HashMap(), null, "en_US");
        // The onInit result is a list of option maps, one for each routing table; with the single
        // table created here the list has one entry, labelled with the table name.
        List items = (List) result.getResult();
        assertEquals(1, items.size());
        assertEquals("customers", ((Map) items.get(0)).get("label"));
        // selected is compared as the string "true", not as a Boolean.
        assertEquals("true", ((Map) items.get(0)).get("selected"));
    }
}
