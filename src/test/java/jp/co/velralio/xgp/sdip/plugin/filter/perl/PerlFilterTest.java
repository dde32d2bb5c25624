/*
 * Runs PerlFilter over a document the way the filter manager does. Each test builds a
 * property-only document in a fresh work folder and fills a raw parameter map with the mode,
 * pattern, replacement string and the key of the property to rewrite. It then initializes the
 * plug-in in global mode, executes it and reads the property back from the "basic" group.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.perl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PerlFilter rewrites a document property with an s/// rule, as the filter manager calls it. */
public class PerlFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void substitutionRewritesTheProperty() throws Exception {
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Collections.EMPTY_LIST, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-perl");
        doc.addProperty("basic", "invoice", "2024-0815");

        Map params = new HashMap();
        params.put("mode", "s");
        // The two groups capture 2024 and 0815 from "2024-0815"; "$2/$1" writes them swapped
        // around a slash, giving "0815/2024".
        params.put("pattern", "(\\d+)-(\\d+)");
        params.put("replstr", "$2/$1");
        params.put("metakey", "invoice");

        FilterPluginInterface plugin = new PerlFilter();
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
        assertEquals("0815/2024", doc.getPropertyByString("basic", "invoice"));
    }

    @Test
    public void translationRewritesTheProperty() throws Exception {
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Collections.EMPTY_LIST, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-perl");
        doc.addProperty("basic", "invoice", "ab-2024/c");

        Map params = new HashMap();
        params.put("mode", "t");
        // Translation maps the list a-c/ onto A-C_ position by position, so a, b and c become A, B
        // and C, and / becomes _. Characters outside the list, such as digits and '-', stay as
        // they are: "ab-2024/c" gives "AB-2024_C".
        params.put("pattern", "a-c/");
        params.put("replstr", "A-C_");
        params.put("metakey", "invoice");

        FilterPluginInterface plugin = new PerlFilter();
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
        assertEquals("AB-2024_C", doc.getPropertyByString("basic", "invoice"));
    }
}
