package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * A regex table line read back as the CSV writer quotes it.
 */
public class RegexRoutingUtilTest {

    @Test
    public void quotedEntriesKeepCommasAndQuotes() {
        // Commas inside quotes stay, a doubled quote becomes one, and two adjacent commas give an
        // empty entry.
        assertEquals(Arrays.asList(new String[] { "^a,b$", "say \"hi\"", "", "p1" }),
                RegexRoutingUtil.convertEntryList("\"^a,b$\",\"say \"\"hi\"\"\",,p1"));
    }
}
