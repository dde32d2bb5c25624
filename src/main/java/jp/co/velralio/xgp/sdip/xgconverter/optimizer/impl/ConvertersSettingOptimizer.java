package jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl;

import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Element;

/**
 * Merges the ConvertersSetting.xml of every hop of the route: the converters of all hops, each
 * Converter_Id once, in the order they first appear.
 */
public class ConvertersSettingOptimizer extends AbstractRuleOptimizer {

	/**
	 * Resolved per hop, so a redirected original route reads the ConvertersSetting.xml of the
	 * route it redirects to.
	 */
	String getRuleFilePath(RouteInfo info) {
		return XGConverterUtil.getConvertersSettingFilePath(info);
	}

	String getListTagName() {
		return XGConverterConsts.ConvertersSetting.TAG_Converters;
	}

	String getEntryKey(Element entry) {
		// An entry without a Converter_Id tag gets an empty key, so all such entries share one
		// key.
		Element id = XmlUtil.findTag(entry, XGConverterConsts.ConvertersSetting.TAG_Converter_Id);
		return (null == id) ? "" : XmlUtil.getElementText(id);
	}
}
