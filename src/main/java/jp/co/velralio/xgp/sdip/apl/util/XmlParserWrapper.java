package jp.co.velralio.xgp.sdip.apl.util;

import java.io.FileNotFoundException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over a screen file: the 4-line app's XmlParserWrapper.
 */
public class XmlParserWrapper extends jp.co.velralio.xgp.sdip.apl_4llcd.util.XmlParserWrapper {

	public XmlParserWrapper(String fileName) throws FileNotFoundException, XmlPullParserException {
		super(fileName);
	}
}
