/*
 * Builds the settings UI document for an auth type and places label and input pairs on a grid.
 * createUI always returns a PluginUI with a ServiceList screen. Only when the display name, auth
 * type and components are all given does it add a Service entry pointing at a screen with the auth
 * type's ID that holds the components.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.sdip.authentication.UIUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class AuthSettingUIHelper {

	public static void setPartsPosition(List compList, int py, int px, int h1, int h2, int h3) {
		// Pairs are read as label then input, so the list needs an even size; e.g. py 0, px 1, h1
		// 2, h2 6, h3 10 puts the first label at column 1 width 6, its input at column 7 width 10,
		// and the next pair at row 2.
		for (int i = 0, y = py, x = px; i < compList.size(); i += 2) {
			Element labelElm = (Element) compList.get(i);
			Element textBoxElm = (Element) compList.get(i + 1);

			UIUtil.setPosition(labelElm, y, x, h1, h2);
			UIUtil.setPosition(textBoxElm, y, x + h2, h1, h3);
			y += h1;
		}
	}

	public static Document createUI(String displayName, String authType, List compList) {
		Element pluginUiElm = createElement("PluginUI");
		if (displayName != null && authType != null && compList != null) {
			Element serviceElm = createElement("Service");
			UIUtil.setScreenID(serviceElm, authType);
			pluginUiElm.addChild(Node.ELEMENT, createServiceList(serviceElm)); //add service

			Element screenElm = createElement("Screen");
			UIUtil.setID(screenElm, authType);
			Element sectionElm = createElement("Section");
			screenElm.addChild(Node.ELEMENT, sectionElm);
			Element setElm = createElement("Set");
			sectionElm.addChild(Node.ELEMENT, setElm);
			for (Iterator itor = compList.iterator(); itor.hasNext();) {
				Element comp = (Element) itor.next();
				setElm.addChild(Node.ELEMENT, comp);
			}

			pluginUiElm.addChild(Node.ELEMENT, screenElm);
		} else {
			pluginUiElm.addChild(Node.ELEMENT, createServiceList(null));
		}

		Document doc = new Document();
		doc.setEncoding("UTF-8");
		doc.addChild(Node.ELEMENT, pluginUiElm);

		return doc;
	}

	private static Element createElement(String name) {
		Element elm = new Element();
		elm.setName(name);
		return elm;
	}

	private static Element createServiceList(Element serviceElm) {
		Element servicemElm = createElement("Screen");
		UIUtil.setID(servicemElm, "ServiceList");
		Element sectionElm = createElement("Section");
		servicemElm.addChild(Node.ELEMENT, sectionElm);

		// A null service leaves the Section empty.
		if (serviceElm != null) {
			sectionElm.addChild(Node.ELEMENT, serviceElm);
		}

		return servicemElm;
	}
}
