package jp.co.velralio.xgp.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The field replacement of the job log readers.
 */
public class CSVHelperTest {

    /** A last field beyond the fields of the line cuts nothing off the replaced line. */
    @Test
    public void lastFieldBeyondTheLineKeepsTheWholeLine() {
        assertEquals("x,b", CSVHelper.replace("a,b", -1, null, new int[] { 0 }, new String[] { "x" }, 5));
        assertEquals(",abc,DEF,,", CSVHelper.replace(",abc,,,,", 1, "abc", new int[] { 2 }, new String[] { "DEF" }, 4));
    }
}
