/*
 * Reads a plug-in's XML description files from a folder under the root path given at construction
 * and turns them into Java values. Both public readers build the path
 * root/pluginName/Base[_language][_country].xml and fall back to Base.xml when that file is
 * missing. They then parse the file as UTF-8 with KXmlParser into a kDOM Document and walk the
 * tree. getAttribute collects InternalValue/DisplayName pairs from one Attribute element, and the
 * two-argument form keeps only the keys. getUI returns either the whole root or one Screen wrapped
 * by findScreen, and basePath, set once, is the only state.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class PluginData
{
	/**
	 * Root folder from the constructor that every path is built from; a slash is added only when
	 * it lacks one, so "/opt/plugins" and "/opt/plugins/" both give "/opt/plugins/foo".
	 */
	private String basePath = null;
	
	/**
	 * プラグインデータAPIクラスのコンストラクタです。
	 * システムのプラグインルートフォルダまでの絶対パスを文字列にしたものを指定します。
	 * 
	 * @param PluginRootFolder システムのプラグインルートフォルダまでの絶対パスを文字列
	 */
	public PluginData(String PluginRootFolder)
	{
		super();
		
		basePath = PluginRootFolder;
	}
	
	/**
	 * 初期化を行います。
	 * @return 常に true
	 */
	public boolean initialize()
	{
		// Nothing is prepared here because paths are resolved on each call, so the readers do not
		// depend on this being called first.
		return true;
	}
	
	/**
	 * 機能プラグインの PluginInfo.xml から、指定された属性の InternalValue の一覧を返却します。
	 * 
	 * @param pluginName プラグインID
	 * @param attributeName 属性名（＜Attribute＞の attribute_name の値）
	 * @return InternalValue の一覧
	 * @throws PluginException
	 *             引数が null の場合、ファイルが読み込めない場合、指定の属性が含まれていない場合など
	 */
	public List getAttribute(String pluginName, String attributeName) throws PluginException
	{
		List array = null;
		
		if (pluginName == null || attributeName == null)
		{
			throw new PluginException(ExceptionType.INVALID_PARAMETER);
		}
		
		// Delegates with no language or country, so this reads PluginInfo.xml directly and passes
		// on all of its exceptions.
		Map map = getAttribute(pluginName, attributeName, null, null);
		
		array = new ArrayList();
		// Only the keys (InternalValue texts) are copied and the DisplayName values are dropped;
		// since the map is a HashMap, the list order is not the file order.
		Iterator it = map.keySet().iterator();
		while (it.hasNext())
		{
			Object key = it.next();
			array.add(key);
		}
		
		return array;
	}
	
	/**
	 * 機能プラグインの PluginInfo ファイルから、指定された属性の InternalValue と
	 * 表示用名称（DisplayName）の対応を返却します。
	 * 
	 * language、country に対応する PluginInfo_language_country.xml がない場合は
	 * PluginInfo.xml を読み込みます。
	 * InternalValue に対応する DisplayName が存在しない場合、Map の value には null が入ります。
	 * attributeName が "PluginName" の場合、Map の key には pluginName が入ります。
	 * 
	 * @param pluginName プラグインID
	 * @param attributeName 属性名（＜Attribute＞の attribute_name の値）
	 * @param language ＜DisplayName＞を取得する言語（null の場合は指定なし）
	 * @param country ＜DisplayName＞を取得する国（null の場合は指定なし。language が null のときは null であること）
	 * @return key=InternalValue、value=DisplayName の Map
	 * @throws PluginException
	 * invalid_parameter : 引数が不正。<br>
	 * specified_attribute_not_found : 指定の属性が、機能プラグインのファイルに含まれていない。<br>
	 * specified_language_not_supported : 指定のlanguage、countryに対応するファイルもデフォルトのファイルも存在しない。<br>
	 * fatal_error : プラグインのフォルダが存在しない、または XML の解析に失敗した。<br>
	 * unexpected_exception : ファイルの内容が不正。
	 */
	public Map getAttribute(String pluginName, String attributeName, String language, String country) throws PluginException 
	{
		// metas[0] : InternalValue
		// metas[1] : DisplayName
		String[] metas = new String[2];
		InputStreamReader fReader = null;
		File fFile = null;
		
		if (pluginName == null || attributeName == null)
		{
			throw new PluginException(ExceptionType.INVALID_PARAMETER);
		}
		
		// A country only has meaning after a language in the file name, so a country without a
		// language is rejected.
		if (language == null && country != null)
		{
			throw new PluginException(ExceptionType.INVALID_PARAMETER);
		}
		
		StringBuffer strPath = new StringBuffer(basePath);
		
		if (!basePath.endsWith("/"))
		{
			strPath.append("/");
		}
		strPath.append(pluginName);
		// The plug-in folder itself must exist, and its absence is FATAL_ERROR, which is distinct
		// from a missing file inside it.
		fFile = new File(strPath.toString());
		
		if (!fFile.exists())
		{
			throw new PluginException(ExceptionType.FATAL_ERROR, "Specified plug-in's directory not found.");
		}
		
		StringBuffer strFilePath = new StringBuffer(strPath.toString());
		// Example: language "ja" with country "JP" gives PluginInfo_ja_JP.xml, "ja" alone gives
		// PluginInfo_ja.xml, and neither gives PluginInfo.xml.
		strFilePath.append("/").append("PluginInfo");
		if (language != null)
		{
			strFilePath.append("_").append(language);
		}
		if (country != null)
		{
			strFilePath.append("_").append(country);
		}
		strFilePath.append(".xml");
		
		try
		{
			fReader = new InputStreamReader(new FileInputStream(strFilePath.toString()), Charset.forName("UTF-8"));
		}
		catch (FileNotFoundException fnfe)
		{
			// デフォルト情報を取得
			StringBuffer strDefaultFilePath = new StringBuffer(strPath.toString());
			// The fallback skips intermediate levels, so a missing PluginInfo_ja_JP.xml goes
			// straight to PluginInfo.xml and not to PluginInfo_ja.xml; only if that also fails is
			// SPECIFIED_LANGUAGE_NOT_SUPPORTED thrown.
			strDefaultFilePath.append("/").append("PluginInfo.xml");
			
			try
			{
				fReader = new InputStreamReader(new FileInputStream(strDefaultFilePath.toString()), Charset.forName("UTF-8"));
			}
			catch (FileNotFoundException e2)
			{
				e2.printStackTrace();
				
				throw new PluginException(ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, "", 0, 0, "Plug-in does not support specified language.");
			}
		}
		
		BufferedReader bReader = new BufferedReader(fReader);
		KXmlParser parser = new KXmlParser();
		try
		{
			parser.setInput(bReader);
		}
		catch (XmlPullParserException e1)
		{
			try
			{
				// The reader is closed here because the finally block below only covers the parse
				// step.
				bReader.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			
			e1.printStackTrace();
			
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		
		// XMLルート取得
		Document docRoot = new Document();
		try
		{
			docRoot.parse(parser);
		}
		catch (IOException e)
		{
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		catch (XmlPullParserException e)
		{
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		finally
		{
			try
			{
				// Closing in finally releases the file whether parsing succeeds or throws; the
				// tree is fully built by now, so the later steps need no stream.
				bReader.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		Node nodeRoot = docRoot.getRootElement();
		// Any child counts, including whitespace text, so this only rejects a root with no content
		// at all.
		if (nodeRoot.getChildCount() < 1)
		{
			throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION, "Bad Plug-in Information File.");
		}
		
		// <PluginAttributes>取得
		Node nodeAttributes = null;
		boolean isFound = false;
		int i, j;
		
		// The isFound condition stops the loop at the first PluginAttributes element, so any later
		// ones are ignored.
		for (i = 0; i < nodeRoot.getChildCount() && isFound == false; i++)
		{
			if (nodeRoot.getType(i) == Node.ELEMENT && nodeRoot.getElement(i).getName().equals("PluginAttributes"))
			{
				nodeAttributes = nodeRoot.getElement(i);
				isFound = true;
			}
		}
		if (nodeAttributes == null)
		{
			throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION, "Bad Plug-in Information File. <PluginAttributes> not found.");
		}
		
		// <Attribute attribute_name="xxxxx">取得
		Node nodeTargetAttribute = null;
		Element nodeTemp2 = null;
		isFound = false;
		// Likewise only the first Attribute whose attribute_name equals the argument is used.
		for (i = 0; i < nodeAttributes.getChildCount() && isFound == false; i++)
		{
			if (nodeAttributes.getType(i) == Node.ELEMENT)
			{
				nodeTemp2 = nodeAttributes.getElement(i);
				if (nodeTemp2.getName().equals("Attribute") && nodeTemp2.getAttributeValue(null, "attribute_name").equals(attributeName))
				{
					nodeTargetAttribute = nodeTemp2;
					isFound = true;
				}
				
			}
		}
		if (isFound == false)
		{
			throw new PluginException(ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND);
		}
		
		// InternalValue及びDisplayName取得
		Node nodeValue;
		Map map = new HashMap();
		
		// Each Value child yields at most one entry, and metas is cleared for every child so a
		// Value lacking InternalValue or DisplayName does not inherit the previous one's text.
		for (i = 0; i < nodeTargetAttribute.getChildCount(); i++)
		{
			metas[0] = null;
			metas[1] = null;
			if (nodeTargetAttribute.getType(i) == Node.ELEMENT && nodeTargetAttribute.getElement(i).getName().equals("Value"))
			{
				nodeValue = nodeTargetAttribute.getElement(i);
				for (j = 0; j < nodeValue.getChildCount(); j++)
				{
					if (nodeValue.getType(j) == Node.ELEMENT)
					{
						Element elem = nodeValue.getElement(j);
						if (elem.getName().equals("InternalValue"))
						{
							for (int k = 0; k < ((Node) elem).getChildCount(); k++)
							{
								if (((Node) elem).getType(k) == Node.TEXT)
								{
									// If the element has several text nodes, the last one
									// overwrites the earlier ones rather than being appended.
									metas[0] = ((Node) elem).getText(k);
								}
							}
						}
						else if (elem.getName().equals("DisplayName"))
						{
							for (int l = 0; l < ((Node) elem).getChildCount(); l++)
							{
								if (((Node) elem).getType(l) == Node.TEXT)
								{
									metas[1] = ((Node) elem).getText(l);
								}
							}
						}
					}
				}
				
				// For the PluginName attribute the key is forced to the plug-in ID, so every Value
				// maps to the same key and the map ends with one entry holding the last Value's
				// DisplayName.
				if (attributeName.compareTo("PluginName") == 0)
				{
					metas[0] = pluginName;
				}
				if (metas[0] != null)
				{
					// A Value with no InternalValue text is skipped, a duplicate InternalValue
					// keeps the later DisplayName, and the DisplayName stored may be null.
					map.put(metas[0], metas[1]);
				}
			}
		}
		
		return map;
	}
	
	
	/**
	 * 機能プラグインの PluginUI ファイルから、指定されたロケール（language・country）に対応した画面定義を返却します。
	 * 
	 * language、country に対応する PluginUI_language_country.xml がない場合は
	 * PluginUI.xml を読み込みます。ファイルは UTF-8 として読み込みます。
	 * 
	 * @param pluginName プラグインID
	 * @param screenID ＜Screen＞の id に対応する画面識別子。<br>
	 * null の場合、PluginUI ファイルのルート要素全体を返却する。
	 * @param language 言語（null の場合は指定なし）
	 * @param country 国（null の場合は指定なし）
	 * @return screenID が指定された場合は、該当する＜Screen＞を＜PluginUI＞要素で包んだ Document
	 * @throws PluginException
	 * invalid_parameter : pluginName が null。<br>
	 * specified_language_not_supported : 指定のlanguage、countryに対応するファイルもデフォルトのファイルも存在しない。<br>
	 * specified_ui_not_supported : 指定のScreen IDが定義されていない。<br>
	 * fatal_error : プラグインのフォルダが存在しない、または読み込み・XML の解析に失敗した。<br>
	 * unexpected_exception : ファイルの内容が不正。
	 */
	public Document getUI(String pluginName, String screenID, String language, String country) throws PluginException
	{
		FileInputStream fis = null;
		File fFile = null;
		
		if (pluginName == null)
		{
			throw new PluginException(ExceptionType.INVALID_PARAMETER);
		}
		
		StringBuffer strPath = new StringBuffer(basePath);
		if (!basePath.endsWith("/"))
		{
			strPath.append("/");
		}
		strPath.append(pluginName);
		fFile = new File(strPath.toString());
		
		if (!fFile.exists())
		{
			throw new PluginException(ExceptionType.FATAL_ERROR, "Specified plug-in's directory not found.");
		}
		
		// Same naming and fallback as getAttribute (PluginUI_en_US.xml, else PluginUI.xml), but
		// here a country without a language is not rejected and gives a name such as
		// PluginUI_US.xml.
		StringBuffer strFilePath = new StringBuffer(strPath.toString());
		strFilePath.append("/").append("PluginUI");
		if (language != null)
		{
			strFilePath.append("_").append(language);
		}
		if (country != null)
		{
			strFilePath.append("_").append(country);
		}
		strFilePath.append(".xml");
		
		try
		{
			fis = new FileInputStream(strFilePath.toString());
		}
		catch (FileNotFoundException fnfe)
		{
			// デフォルト情報を取得
			StringBuffer strDefaultFilePath = new StringBuffer(strPath.toString());
			strDefaultFilePath.append("/").append("PluginUI.xml");
			
			try
			{
				fis = new FileInputStream(strDefaultFilePath.toString());
			}
			catch (FileNotFoundException e2)
			{
				e2.printStackTrace();
				
				throw new PluginException(ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, "", 0, 0, "Plug-in does not support specified language.");
			}
		}
		
		InputStreamReader iReader = null;
		
		try
		{
			// UTF-8 is fixed here, as in getAttribute.
			iReader = new InputStreamReader(fis, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			try
			{
				fis.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			
			e1.printStackTrace();
			
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "File encoding error");
		}
		
		KXmlParser parser = new KXmlParser();
		try
		{
			parser.setInput(iReader);
		}
		catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		
		// XML構文取得
		Document docScreen = new Document();
		try
		{
			docScreen.parse(parser);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			throw new PluginException(ExceptionType.FATAL_ERROR, "", 0, 0, "XML Parser exception");
		}
		finally
		{
			try
			{
				// Closing the InputStreamReader also closes the FileInputStream beneath it.
				iReader.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		Element nodeRoot = docScreen.getRootElement();
		if (nodeRoot.getChildCount() < 1)
		{
			throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION, "Bad Plug-in User Interface File.");
		}
		
		// UI要素取得
		Document resDoc = null;
		// With no screen ID, the parsed root element is placed under a new Document, so the caller
		// gets the whole UI definition.
		if (screenID == null)
		{
			resDoc = new Document();
			resDoc.addChild(0, Node.ELEMENT, nodeRoot);
		}
		else
		{
			// A null from findScreen becomes SPECIFIED_UI_NOT_SUPPORTED, so this method never
			// returns null.
			resDoc = findScreen(nodeRoot, screenID);
			if (resDoc == null)
			{
				throw new PluginException(ExceptionType.SPECIFIED_UI_NOT_SUPPORTED, "Specified screen ID not found in Plug-in User Interface File.");
			}
		}
		return resDoc;
	}
	
	/**
	 * ルート要素の子から id が screenID の＜Screen＞を探し、＜PluginUI＞要素で包んだ Document を返します。
	 * 見つからない場合は null を返します。
	 */
	private static Document findScreen(Element nodeRoot, String screenID)
	{
		Element elemScreen = null;
		boolean isFound = false;
		// Only direct children of the root are searched and the first Screen with a matching id
		// ends the loop, so nested Screen elements are not found.
		for (int i = 0; i < nodeRoot.getChildCount() && isFound == false; i++)
		{
			if (nodeRoot.getType(i) == Node.ELEMENT)
			{
				Element elemTemp = nodeRoot.getElement(i);
				if (elemTemp.getName().equals("Screen") && elemTemp.getAttributeValue(null, "id").equals(screenID))
				{
					elemScreen = elemTemp;
					isFound = true;
				}
			}
		}
		
		Document docReturn = null;
		if (elemScreen == null)
		{
			docReturn = null;
		}
		else
		{
			// The match is wrapped in a new PluginUI element, giving the caller a PluginUI root
			// that holds just that one Screen.
			Element elemPluginUI = new Element();
			elemPluginUI.setName("PluginUI");
			
			elemPluginUI.addChild(0, Node.ELEMENT, elemScreen);
			
			docReturn = new Document();
			docReturn.addChild(0, Node.ELEMENT, elemPluginUI);
		}
		
		return docReturn;
	}
}
