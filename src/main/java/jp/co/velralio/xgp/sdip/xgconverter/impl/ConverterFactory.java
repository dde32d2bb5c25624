package jp.co.velralio.xgp.sdip.xgconverter.impl;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.sdip.xgconverter.converter.Converter;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Creates the converters listed in a (merged) ConvertersSetting.xml: for each Converter, the
 * class Converter_Class is made with the constructor (String id, String backupDataFolderPath),
 * the folder being Converter_Folder (default: Converter_Id) under the backup data.
 */
class ConverterFactory {

	/** optional element: folder of the backup data the converter works on */
	private static final String TAG_Converter_Folder = "Converter_Folder";

	private final List converters = new ArrayList();

	/**
	 * @param convertersSetting the ConvertersSetting document
	 * @throws XGConverterException a converter cannot be made
	 */
	public void createConverters(Document convertersSetting) throws XGConverterException {
		// The list is cleared first, so a second call replaces the converters instead of adding to
		// them.
		converters.clear();
		Element list = XmlUtil.findTag(convertersSetting.getRootElement(),
				XGConverterConsts.ConvertersSetting.TAG_Converters);
		List entries = XmlUtil.findTagsList(list, XGConverterConsts.ConvertersSetting.TAG_Converter);
		for (int i = 0; i < entries.size(); i++) {
			Element entry = (Element) entries.get(i);
			String id = text(entry, XGConverterConsts.ConvertersSetting.TAG_Converter_Id);
			String className = text(entry, XGConverterConsts.ConvertersSetting.TAG_Converter_Class);
			String folder = text(entry, TAG_Converter_Folder);
			// A missing or empty Converter_Folder falls back to the id, since text returns "" for
			// a missing tag.
			if (folder.length() == 0) {
				folder = id;
			}
			try {
				// Any failure here is wrapped as REFLECT_EXCEPTION with the class name. This
				// includes an empty class name, a class that is not a Converter, and one without a
				// public (String, String) constructor.
				Class clazz = Class.forName(className);
				Converter converter = (Converter) clazz.getConstructor(
						new Class[] { String.class, String.class }).newInstance(
						new Object[] { id, folder });
				converters.add(converter);
			} catch (Exception e) {
				throw new XGConverterException(XGConverterExceptionType.REFLECT_EXCEPTION,
						className, e);
			}
		}
	}

	/**
	 * @return List&lt;Converter&gt; in the order of the setting
	 */
	public List getConverters() {
		// The live list is returned, and a later createConverters call empties and refills it.
		return converters;
	}

	private static String text(Element entry, String tag) {
		Element e = XmlUtil.findTag(entry, tag);
		return (null == e) ? "" : XmlUtil.getElementText(e);
	}
}
