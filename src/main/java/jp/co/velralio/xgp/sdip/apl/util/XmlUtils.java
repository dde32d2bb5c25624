package jp.co.velralio.xgp.sdip.apl.util;

/**
 * Screen data readers (analyzeSceenData, getAllSceenDataTexts): the 4-line app's XmlUtils.
 */
public class XmlUtils extends jp.co.velralio.xgp.sdip.apl_4llcd.util.XmlUtils {
}
