package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * FlowXmlAccessor implementation [reader].
 */
public class FlowXmlGetter {
    private KDomUtil xmlReader;
    private Element rootElement;
    
    /**
     * @param filePath file path
     */
    public FlowXmlGetter(String filePath) {
        // Read errors are only printed, leaving rootElement null; later lookups then start from a
        // null root.
        try {
            this.xmlReader = new KDomUtil(filePath);
            this.rootElement = this.xmlReader.readElement();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @param is file byte stream
     */
    public FlowXmlGetter(InputStream is) {
        try {
            this.xmlReader = new KDomUtil(is);
            this.rootElement = this.xmlReader.readElement();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @param document document instance
     */
    public FlowXmlGetter(Document document) {
        // No reader is kept here, so destroy has nothing to release for this form.
        this.rootElement = document.getRootElement();
    }
    
    /**
     * Gets Flow elements child.
     * @return ID list [see the name of XML attributes].
     * @throws FlowXmlException flow element not found
     */
    public List getPluginIdList() throws FlowXmlException {
        // A missing flow element is reported as an invalid flow document rather than as an empty
        // list.
        Element flow = KDomUtil.findChildElement(rootElement,
                FlowXmlConsts.FLOW);
        if (flow != null) {
            Element[] pluginList =
                KDomUtil.getChildElements(flow, FlowXmlConsts.PLUGIN);
            List ret = new ArrayList(pluginList.length);
            for (int i = 0; i < pluginList.length; i++) {
                ret.add(KDomUtil.getAllAttrubtes(pluginList[i]));
            }
            return ret;
        } else {
            throw new FlowXmlException(FlowXmlException.TYPE_INVALID_FLOW_XML);
        }
    }
    
    /**
     * Gets child nextPlugin elements information of specified plugin.
     * @return ID list [see the name of XML attributes].
     * @throws FlowXmlException flow element or specified plugin element not found
     */
    public List getNextPluginList(Map pluginAttributes)
            throws FlowXmlException {
        // Checked against DistributionDataXmlConsts key names, not FlowXmlConsts, although both
        // use them to find the plugin.
        if (!hasIdAndIndex(pluginAttributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element flow = KDomUtil.findChildElement(rootElement,
                FlowXmlConsts.FLOW);
        Element plugin = null;
        if (flow != null) {
            plugin = KDomUtil.findChildElement(flow,
                    FlowXmlConsts.PLUGIN,
                    pluginAttributes);
            if (plugin != null) {
                Element[] nextPluginList =
                    KDomUtil.getChildElements(plugin,
                            FlowXmlConsts.NEXT_PLUGIN);
                List ret = new ArrayList(nextPluginList.length);
                for (int i = 0; i < nextPluginList.length; i++) {
                    ret.add(KDomUtil.getAllAttrubtes(nextPluginList[i]));
                }
                return ret;
            } else {
                throw new FlowXmlException(FlowXmlException
                        .TYPE_PLUGIN_NOT_FOUND);
            }
        } else {
            throw new FlowXmlException(FlowXmlException.TYPE_INVALID_FLOW_XML);
        }        
    }
    
    /**
     * Gets child nextPlugin elements information of the startpoint element.
     * @return ID list [see the name of XML attributes].
     * @throws FlowXmlException flow element or startpoint element not found
     */
    public List getStartpointPluginIdList()
        throws FlowXmlException {
        Element flow = KDomUtil.findChildElement(rootElement,
                FlowXmlConsts.FLOW);
        Element startPoint = null;
        if (flow != null) {
            startPoint = KDomUtil.findChildElement(flow,
                    FlowXmlConsts.START_POINT);
            if (startPoint != null) {
                Element[] nextPluginList =
                    KDomUtil.getChildElements(startPoint,
                            FlowXmlConsts.NEXT_PLUGIN);
                List ret = new ArrayList(nextPluginList.length);
                for (int i = 0; i < nextPluginList.length; i++) {
                    ret.add(KDomUtil.getAllAttrubtes(nextPluginList[i]));
                }
                return ret;
            } else {
                throw new FlowXmlException(FlowXmlException
                            .TYPE_START_POINT_NOT_FOUND);
            }
        } else {
            throw new FlowXmlException(FlowXmlException.TYPE_INVALID_FLOW_XML);
        }        
    }
    
    /**
     * Gets attributes of the first fatalError element of the startpoint element.
     * @return attribute name and value pairs, or null if there is no fatalError element.
     * @throws FlowXmlException flow element or startpoint element not found
     */
    public Map getStartpointFatalError()
        throws FlowXmlException {
        Element flow = KDomUtil.findChildElement(rootElement,
                FlowXmlConsts.FLOW);
        Element startPoint = null;
        if (flow != null) {
            startPoint = KDomUtil.findChildElement(flow,
                    FlowXmlConsts.START_POINT);
            if (startPoint != null) {
                Element[] fatalErrorList =
                    KDomUtil.getChildElements(startPoint,
                            FlowXmlConsts.FATAL_ERROR);
                // Null, not an empty map, signals that the startpoint has no fatalError; only the
                // first one is read.
                Map ret = null;
                if (fatalErrorList.length > 0) {
                    ret = KDomUtil.getAllAttrubtes(fatalErrorList[0]);
                }
                return ret;
            } else {
                throw new FlowXmlException(FlowXmlException
                            .TYPE_START_POINT_NOT_FOUND);
            }
        } else {
            throw new FlowXmlException(FlowXmlException.TYPE_INVALID_FLOW_XML);
        }        
    }
    
    /**
     * Get plugin informations included in filter plugin arraies for each target plugins.
     * @param pluginList Plugin informations of targets
     * @return plugin list of filter.
     */
    public List getFilterPluginList(List pluginList) throws FlowXmlException {
        Element flow = KDomUtil.findChildElement(rootElement,
                FlowXmlConsts.FLOW);
        if (flow != null) {
            Element[] pluginElementList =
                KDomUtil.getChildElements(flow, FlowXmlConsts.PLUGIN);

            // nextPlugin element to parent plugin elements list map.
            Map pluginMap = new HashMap(pluginElementList.length);
            for (int i = 0; i < pluginElementList.length; i++) {
                Element[] nextPluginElementList = KDomUtil.getChildElements(
                        pluginElementList[i],
                        FlowXmlConsts.NEXT_PLUGIN);
                for (int j = 0; j < nextPluginElementList.length; j++) {
                    Map nextKey =
                            KDomUtil.getAllAttrubtes(nextPluginElementList[j]);
                    List parents = (List) pluginMap.get(nextKey);
                    if (parents == null) {
                        parents = new ArrayList();
                        pluginMap.put(nextKey, parents);
                    }
                    parents.add(KDomUtil.getAllAttrubtes(pluginElementList[i]));
                }
            }
            
            List ret = null;
            // With no links or no targets the result is an empty list, never null.
            if (!pluginMap.isEmpty() && !pluginList.isEmpty()) {
                ret = new ArrayList();
                for (int i = 0; i < pluginList.size(); i++) {
                    List pending = new ArrayList();
                    pending.add(pluginList.get(i));
                    Map keyMap = null;
                    // Walks back from each target through its predecessors, collecting filter
                    // plugins on the way, until a plugin with no predecessor is reached. For
                    // example, with A to F1 to F2 to B, the target B yields F2 then F1. A cycle in
                    // the links would keep this loop running forever.
                    while (!pending.isEmpty()) {
                        Map id = (Map) pending.remove(0);
                        List preds = null;
                        if (hasIdAndIndex(id)) {
                            // Only ID and INDEX form the key, because a predecessor's full
                            // attribute map may hold other entries, such as type, that the
                            // nextPlugin entries lack.
                            keyMap = new HashMap(2);
                            keyMap.put(FlowXmlConsts.ID, id.get(
                                    FlowXmlConsts.ID));
                            keyMap.put(FlowXmlConsts.INDEX, id.get(
                                    FlowXmlConsts.INDEX));
                            preds = (List) pluginMap.get(keyMap);
                        }
                        for (int k = 0; preds != null && k < preds.size(); k++) {
                            Map currentPlugin = (Map) preds.get(k);
                            if (FlowXmlConsts.FILTER.equals(currentPlugin.get(
                                    FlowXmlConsts.TYPE))) {
                                // A filter shared by several targets is listed only once, in the
                                // order it is first reached.
                                if (!ret.contains(currentPlugin)) {
                                    ret.add(currentPlugin);
                                }
                            }
                            pending.add(currentPlugin);
                        }
                    }
                }
            } else {
                ret = new ArrayList(0);
            }
            return ret;
        } else {
            throw new FlowXmlException(FlowXmlException.TYPE_INVALID_FLOW_XML);
        }        
    }
    
    /**
     * Checks if Map object keys contain "id" and "index".
     * @param attributes A map to be checked.
     * @return true if Map object keys contain "id" and "index".
     */
    private static boolean hasIdAndIndex(Map attributes) {
        if (attributes.containsKey(DistributionDataXmlConsts.ID)
                && attributes.containsKey(DistributionDataXmlConsts.INDEX)) {
            return true;
        }
        return false;
    }
    
    /**
     * Destroy xmlReader
     */
    public void destroy() {
        // Clears the reader so that a second call, such as from finalize, does nothing.
        if (this.xmlReader != null) {
            this.xmlReader.destroy();
            this.xmlReader = null;
        }
    }
    
    protected void finalize() {
        this.destroy();
    }
}

/* vim:set et sts=4 sw=4 tw=0: */
