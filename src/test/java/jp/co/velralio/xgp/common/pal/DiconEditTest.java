/*
 * Runs DiconEdit.main against a temporary install path that holds only
 * classes/OutputPlugins.dicon, then reads that file back as UTF-8 text to check it. With the
 * arguments "output", a component name and a class, main adds a component; with only "output" and
 * a name, it removes that component. Each test starts from the fresh dicon written by setUp, and
 * tearDown restores the previous xgp.installPath.
 */
package jp.co.velralio.xgp.common.pal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DiconEdit adds a plug-in component to classes/OutputPlugins.dicon of the install path and
 * removes it again, keeping the other components.
 */
public class DiconEditTest {

    /**
     * A new folder for each test, so one test's edits never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldInstallPath;
    private File dicon;

    @Before
    public void setUp() throws Exception {
        // Saved so tearDown can restore it; null means the property was unset.
        oldInstallPath = System.getProperty("xgp.installPath");
        System.setProperty("xgp.installPath", tmp.getRoot().getAbsolutePath());
        dicon = new File(tmp.newFolder("classes"), "OutputPlugins.dicon");
        // Baseline dicon with a single named component that every edit must keep.
        Files.write(dicon.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<components>\n"
                + "  <component name=\"@ToFolder\" class=\"jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolder\"/>\n"
                + "</components>\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // System.setProperty rejects a null value, so an originally unset property is restored by
        // clearing it.
        if (oldInstallPath == null) {
            System.clearProperty("xgp.installPath");
        } else {
            System.setProperty("xgp.installPath", oldInstallPath);
        }
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(dicon.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void addsAndRemovesAPlugin() throws Exception {
        // Three arguments: add @ToFtp with its class.
        DiconEdit.main(new String[] {"output", "@ToFtp", "jp.co.velralio.xgp.sdip.plugin.output.toftp.ToFtp"});
        String added = read();
        assertTrue(added, added.contains("<component name=\"@ToFtp\" class=\"jp.co.velralio.xgp.sdip.plugin.output.toftp.ToFtp\""));
        assertTrue(added, added.contains("<component name=\"@ToFolder\""));

        // Two arguments: remove the component named @ToFtp.
        DiconEdit.main(new String[] {"output", "@ToFtp"});
        String removed = read();
        assertFalse(removed, removed.contains("@ToFtp"));
        // The untouched component must keep both its name and class attributes after the removal.
        assertTrue(removed, removed.contains("<component name=\"@ToFolder\" class=\"jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolder\""));
    }

    @Test
    public void keepsUnnamedComponentsAndPropertyNames() throws Exception {
        // Replaces the baseline with one component that has no name and one with a property child;
        // both must survive an add.
        Files.write(dicon.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<components>\n"
                + "  <component class=\"jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdav\"/>\n"
                + "  <component name=\"@ToFolder\" class=\"jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolder\">\n"
                + "    <property name=\"retryCount\">3</property>\n"
                + "  </component>\n"
                + "</components>\n").getBytes(StandardCharsets.UTF_8));

        DiconEdit.main(new String[] {"output", "@ToFtp", "jp.co.velralio.xgp.sdip.plugin.output.toftp.ToFtp"});
        String added = read();
        assertTrue(added, added.contains("class=\"jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdav\""));
        assertTrue(added, added.contains("<property name=\"retryCount\">3</property>"));
        assertTrue(added, added.contains("<component name=\"@ToFtp\""));
    }
}
