package jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl;

import java.util.List;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.Optimizer;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Reads one rule file per hop of the route and merges the entries of one list element:
 * the first hop's document is the base, and each later hop adds the entries the result does not
 * hold yet.
 */
abstract class AbstractRuleOptimizer implements Optimizer {

	private Document result = null;

	/**
	 * @param info a hop of the route
	 * @return the rule file of that hop
	 */
	abstract String getRuleFilePath(RouteInfo info);

	/**
	 * @return the name of the element, under the root, whose children are merged
	 */
	abstract String getListTagName();

	/**
	 * @param entry a child of the list element
	 * @return the key that identifies the entry
	 */
	abstract String getEntryKey(Element entry);

	public void optimize(RouteSelector selectedRouteInfo) throws XGConverterException {
		List routes = selectedRouteInfo.getSelectedRoute();
		Document merged = null;
		// Hops are read in route order, so for entries with the same key the earlier hop's entry
		// is kept.
		for (int i = 0; i < routes.size(); i++) {
			String path = getRuleFilePath((RouteInfo) routes.get(i));
			// Hops without a rule file are skipped. CONVERT_RULE_NOT_FOUND is thrown only when no
			// hop has one.
			if (!XGConverterUtil.isFileExist(path)) {
				continue;
			}
			Document doc;
			try {
				doc = XmlUtil.getDocument(path);
			} catch (RuntimeException e) {
				throw new XGConverterException(XGConverterExceptionType.FILE_PARSE_EXCEPTION, path, e);
			}
			if (null == merged) {
				// The first document read becomes the result itself, and later merges change it in
				// place.
				merged = doc;
			} else {
				merge(merged, doc);
			}
		}
		if (null == merged) {
			throw new XGConverterException(XGConverterExceptionType.CONVERT_RULE_NOT_FOUND,
					selectedRouteInfo.getOriginalRouteInfo().toString());
		}
		// The result is assigned only after success, so a failed call keeps the earlier result.
		result = merged;
	}

	public Document getOprimizedResult() {
		return result;
	}

	private void merge(Document target, Document source) {
		Element targetList = XmlUtil.findTag(target.getRootElement(), getListTagName());
		Element sourceList = XmlUtil.findTag(source.getRootElement(), getListTagName());
		if (null == sourceList) {
			return;
		}
		if (null == targetList) {
			// When the base has no list element, the source's whole list is added in one step.
			target.getRootElement().addChild(Node.ELEMENT, sourceList);
			return;
		}
		for (int i = 0; i < sourceList.getChildCount(); i++) {
			if (sourceList.getType(i) != Node.ELEMENT) {
				continue;
			}
			Element entry = (Element) sourceList.getChild(i);
			// Entries added earlier in this loop are searched too, so a key repeated within one
			// source keeps only its first entry.
			Element existing = findEntry(targetList, getEntryKey(entry));
			if (null == existing) {
				targetList.addChild(Node.ELEMENT, entry);
			} else {
				mergeChildren(existing, entry);
			}
		}
	}

	/**
	 * Merges the children of two entries with the same key; the default keeps the first one.
	 */
	void mergeChildren(Element existing, Element entry) {
	}

	private Element findEntry(Element list, String key) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getType(i) == Node.ELEMENT) {
				Element e = (Element) list.getChild(i);
				// getEntryKey must not return null for a source entry, because that key is the
				// receiver of equals.
				if (key.equals(getEntryKey(e))) {
					return e;
				}
			}
		}
		return null;
	}
}
