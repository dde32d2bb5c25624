/*
 * Builds a flow definition tree: createDocumentStructure lays down a FLOWS root with one FLOW
 * child holding a START_POINT, and each add method finds FLOW (and START_POINT where needed) from
 * getRoot before appending a child whose attributes come from a map. Plugins and their NEXT_PLUGIN
 * successors are both keyed by ID and INDEX attributes.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;

import org.kxml2.kdom.Element;

public class FlowXmlSetter extends AbstractXmlAccessor {

	/**
	 * Wraps the id and index in a map keyed by ID and INDEX and delegates to the map form.
	 */
	public void addPlugin(String newId, String newIdx) {
        Map map = new HashMap();
        map.put(FlowXmlConsts.ID, newId);
        map.put(FlowXmlConsts.INDEX, newIdx);

        addPlugin(map);
    }

	public void addPlugin(Map map) {

		Element rootElement = getRoot();
		// Fully qualified, so this is the KDomUtil of the common accessor package, not the one
		// declared in this package.
		Element root = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(rootElement,FlowXmlConsts.FLOW);
        jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(root, FlowXmlConsts.PLUGIN, map);
     }

    public void addNextPlugin(String id, String index, String nexId,
        String nexIdx) {
    	Element rootElement = getRoot();
		Element root = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(rootElement,FlowXmlConsts.FLOW);
        Element ePlugin = null;

        HashMap pluginMap = new HashMap();
        pluginMap.put(FlowXmlConsts.ID, id);
        pluginMap.put(FlowXmlConsts.INDEX, index);

        // When the lookup returns null, the plugin entry is created first with the same ID and
        // INDEX, so the NEXT_PLUGIN child added below always has a parent.
        ePlugin = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(root, pluginMap);

        if (ePlugin == null) {
            ePlugin = jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(root, FlowXmlConsts.PLUGIN, pluginMap);
        }

        HashMap nextPluginMap = new HashMap();
        nextPluginMap.put(FlowXmlConsts.ID, nexId);
        nextPluginMap.put(FlowXmlConsts.INDEX, nexIdx);
        jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(ePlugin, FlowXmlConsts.NEXT_PLUGIN, nextPluginMap);
    }

	public void addStartPoint(String newId, String newIdx) {

		    	Element rootElement = getRoot();
		        Element root = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(rootElement,FlowXmlConsts.FLOW);
		        Element ePoint = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(root,FlowXmlConsts.START_POINT);

		        HashMap map = new HashMap();
		        map.put(FlowXmlConsts.ID, newId);
		        map.put(FlowXmlConsts.INDEX, newIdx);
		        // Start-point successors are NEXT_PLUGIN children of START_POINT, keyed by ID and
		        // INDEX like plugin successors.
		        jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(ePoint, FlowXmlConsts.NEXT_PLUGIN, map);
		}

    public void addFatalError(Map map) {
    	Element rootElement = getRoot();
		Element root = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(rootElement,FlowXmlConsts.FLOW);
		Element ePoint = jp.co.velralio.xgp.common.accessor.KDomUtil.findTag(root,FlowXmlConsts.START_POINT);
        // The FATAL_ERROR entry is placed under START_POINT, beside the start point's NEXT_PLUGIN
        // entries.
        jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(ePoint, FlowXmlConsts.FATAL_ERROR, map);
    }

    protected void createDocumentStructure() {
    	super.setDocumentEncoding(DEFAULT_ENCODING);
		// FLOW and START_POINT must exist before any add method runs, because those methods look
		// them up rather than create them.
		Element root = super.setRootElement(FlowXmlConsts.FLOWS);
		Element e  = jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(root, FlowXmlConsts.FLOW);
		jp.co.velralio.xgp.common.accessor.KDomUtil.addElement(e, FlowXmlConsts.START_POINT);
	}

}
