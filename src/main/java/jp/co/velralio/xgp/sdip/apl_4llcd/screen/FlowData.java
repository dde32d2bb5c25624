/*
 * Reads a flow XML file once, at construction, and sorts its plugins into output and filter lists.
 * For each output plugin it also keeps the filter plugins that the XML getter reports for it.
 * These are keyed by the output's id-plus-index string, and getRequiredFilterList reads them back
 * by that key. A missing file or a flow parse error is printed and swallowed, so the object can
 * end up partly or wholly empty.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;

public class FlowData {
    /**
     * Keys are PluginData.getUniqueIdentifier strings of output plugins, and values are Lists of
     * PluginData filters in the order the getter returned them.
     */
    private Map requiredFilterMap = new HashMap();

    private List outputPlugins = new ArrayList();

    private List filterPlugins = new ArrayList();

    public FlowData(String flowFilePath) {
        loadFlowFile(flowFilePath);
    }

    private void loadFlowFile(String flowFilePath) {
        InputStream is = null;

        try {
            is = new FileInputStream(new File(flowFilePath));

            FlowXmlGetter getter = new FlowXmlGetter(is);
            List pluginIdList = getter.getPluginIdList();

            for (int i = 0; i < pluginIdList.size(); i++) {
                Map attr = (Map) pluginIdList.get(i);
                PluginData pluginData = new PluginData(attr);

                // The constant sits on the left so that a null type falls through. Plugins whose
                // type is neither output nor filter are dropped.
                if (PluginData.TYPE_OUTPUT.equals(pluginData.getType())) {
                    loadRequiredFilters(getter, pluginData);
                    outputPlugins.add(pluginData);
                } else if (PluginData.TYPE_FILTER.equals(pluginData.getType())) {
                    filterPlugins.add(pluginData);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (FlowXmlException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when the getter throws partway through the
            // plugin list.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void loadRequiredFilters(FlowXmlGetter getter, PluginData pluginData)
            throws FlowXmlException {
        List filterList = new ArrayList();
        // The getter takes a list of output attribute maps, so a one-element list asks for the
        // filters of this output alone.
        List outputs = new ArrayList(1);
        outputs.add(pluginData.getAttributes());

        List filterPlugins = getter.getFilterPluginList(outputs);
        for (int i = 0; i < filterPlugins.size(); i++) {
            Map plugin = (Map) filterPlugins.get(i);
            filterList.add(i, new PluginData(plugin));
        }

        // A later output with the same id and index replaces the earlier entry's filter list.
        requiredFilterMap.put(pluginData.getUniqueIdentifier(), filterList);
    }

    public List getOutputPluginList() {
        return outputPlugins;
    }

    public List getFilterPluginList() {
        return filterPlugins;
    }

    public List getRequiredFilterList(PluginData outputPlugin) {
        List filters = new ArrayList();

        // The plugin must be one loaded by this object, because the lookup is by its id-plus-index
        // key and an unknown key yields null.
        List requiredFilters = (List) requiredFilterMap.get(outputPlugin.getUniqueIdentifier());

        for (int i = 0; i < requiredFilters.size(); i++) {
            PluginData filterPlugin = (PluginData) requiredFilters.get(i);

            // PluginData does not override equals, so this drops only repeated references to the
            // same object, not separate objects with equal attributes.
            if (!filters.contains(filterPlugin)) {
                filters.add(filterPlugin);
            }
        }

        return filters;
    }
}
