/*
 * Checks the IP address padding: an empty string, here decoded from zero bytes, comes back empty,
 * and the octets 1 and 10 are padded to 001 and 010.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The string helpers of the large panel's UI parts.
 */
public class StringUtilityTest {

    @Test
    public void emptyAddressReadFromInputStaysEmpty() throws Exception {
        String read = new String(new byte[0], "US-ASCII");
        assertEquals("", StringUtility.paddingIPaddress(read));
        assertEquals("192.168.001.010", StringUtility.paddingIPaddress("192.168.1.10"));
    }
}
