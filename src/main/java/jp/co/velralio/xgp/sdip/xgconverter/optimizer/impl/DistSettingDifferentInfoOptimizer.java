package jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl;

import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Merges the &lt;id&gt;/DifferentInfo.xml of every hop of the route: under FileContent, each
 * folder once with the files of all hops.
 */
public class DistSettingDifferentInfoOptimizer extends AbstractRuleOptimizer {

	private final String id;

	/**
	 * @param id the converter ID, the rule folder of the DifferentInfo.xml
	 */
	public DistSettingDifferentInfoOptimizer(String id) {
		this.id = id;
	}

	String getRuleFilePath(RouteInfo info) {
		return XGConverterUtil.getConvertRulePathById(info, id) + "DifferentInfo.xml";
	}

	String getListTagName() {
		return "FileContent";
	}

	/**
	 * Keyed by tag name, so each folder element under FileContent is one entry, whatever its
	 * attributes.
	 */
	String getEntryKey(Element entry) {
		return entry.getName();
	}

	/**
	 * Adds only the files of a later hop that the existing folder lacks, compared by element text;
	 * a file already present keeps its existing element.
	 */
	void mergeChildren(Element existing, Element entry) {
		for (int i = 0; i < entry.getChildCount(); i++) {
			if (entry.getType(i) != Node.ELEMENT) {
				continue;
			}
			Element file = (Element) entry.getChild(i);
			String name = XmlUtil.getElementText(file);
			boolean found = false;
			// Files added earlier in this loop are compared too, so a name repeated within one
			// entry is added once.
			for (int j = 0; j < existing.getChildCount() && !found; j++) {
				found = existing.getType(j) == Node.ELEMENT
						&& name.equals(XmlUtil.getElementText((Element) existing.getChild(j)));
			}
			if (!found) {
				existing.addChild(Node.ELEMENT, file);
			}
		}
	}
}
