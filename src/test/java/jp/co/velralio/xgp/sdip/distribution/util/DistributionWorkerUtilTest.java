package jp.co.velralio.xgp.sdip.distribution.util;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DistributionWorkerUtil's file helpers.
 */
public class DistributionWorkerUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Copying a file that is not there tells the caller so. */
    @Test(expected = IOException.class)
    public void copyOfMissingFileFails() throws Exception {
        DistributionWorkerUtil.copyFileToDirectory(new File(tmp.getRoot(), "missing.xml").getPath(),
                tmp.newFolder("dest").getPath());
    }
}
