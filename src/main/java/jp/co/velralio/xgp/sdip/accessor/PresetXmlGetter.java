/*
 * Splits a preset XML document into five sections and hands each one to a dedicated reader. Three
 * sections are plugin lists read by PluginSettingsXmlGetter, and two are property lists read by
 * PropertiesXmlGetter. DOM input goes through loadSections, which looks up each section by name.
 * Streamed input goes through parseSections, which walks the events and builds a reader whenever a
 * section's start tag appears. The getters then expose the resulting readers.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PresetXmlGetter {
	
	/**
	 * Each section field stays null if its section is never reached during streamed parsing.
	 */
	private PluginSettingsXmlGetter pluginSettings;
	private PropertiesXmlGetter metadata;
	private PluginSettingsXmlGetter confirmation;
	private PluginSettingsXmlGetter pluginCommonSettings;
	private PropertiesXmlGetter generalSettings;
	
	/**
	 * DOMツリーから解析
	 * @param document XMLドキュメント
	 */
	public PresetXmlGetter(Document document) {
		loadSections(document.getRootElement());
	}
	
	/** 
	 * エレメントから解析
	 * @param element XMLエレメント
	 */
	public PresetXmlGetter(Element element) {
		loadSections(element);
	}
	
	/**
	 * 入力ストリームから解析
	 * @param in 入力ストリーム
	 */
	public PresetXmlGetter(InputStream in) {
		// The stream constructor owns its wrapper and destroys it in finally. Errors are only
		// printed, leaving any unparsed sections null.
		KPullParserWrapper wrapper = null;
		try {
			wrapper = new KPullParserWrapper(in);
			parseSections(wrapper);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (wrapper!= null) {
				wrapper.destroy();
			}
		}
		
	}
	
	/**
	 * XMLパーサから解析
	 * @param wrapper パーザーラッパ
	 */
	public PresetXmlGetter(KPullParserWrapper wrapper) {
		// The caller keeps ownership of the wrapper; this constructor does not destroy it.
		parseSections(wrapper);
	}
	

	private void loadSections(Element element) {
		
		// Each lookup result is passed straight to the section reader, whatever findChildElement
		// returned, so a missing section is not filtered out here.
		Element e = KDomUtil.findChildElement(element, PresetXmlConsts.PLUGINS);
		pluginSettings = new PluginSettingsXmlGetter(e);
		
		e = KDomUtil.findChildElement(element, PresetXmlConsts.METADATA);
		metadata = new PropertiesXmlGetter(e);
		
		e = KDomUtil.findChildElement(element, PresetXmlConsts.CONFIRMATION);
		confirmation = new PluginSettingsXmlGetter(e);
		
		e = KDomUtil.findChildElement(element, PresetXmlConsts.PLUGINCOMMON);
		pluginCommonSettings = new PluginSettingsXmlGetter(e);
		
		e = KDomUtil.findChildElement(element, PresetXmlConsts.GENERAL);
		generalSettings = new PropertiesXmlGetter(e);
	}
	
	private void parseSections(KPullParserWrapper wrapper) {
		try {
			// Sections may appear in any order. If a section name occurs more than once, the later
			// occurrence replaces the earlier reader.
			int evt = wrapper.getEventType();
			while (XmlPullParser.END_DOCUMENT != evt) {
				if (evt == XmlPullParser.START_TAG) {
					if (PresetXmlConsts.PLUGINS.equals(wrapper.getName())) {
						// The section reader consumes events from the same wrapper, so the shared
						// parser has moved on by the time next() is called below.
						pluginSettings = new PluginSettingsXmlGetter(wrapper);
						
					} else if(PresetXmlConsts.METADATA.equals(wrapper.getName())) {
						metadata = new PropertiesXmlGetter(wrapper);
						
					} else if(PresetXmlConsts.CONFIRMATION.equals(wrapper.getName())) {
						confirmation = new PluginSettingsXmlGetter(wrapper);
						
					} else if(PresetXmlConsts.PLUGINCOMMON.equals(wrapper.getName())) {
						pluginCommonSettings = new PluginSettingsXmlGetter(wrapper);
						
					} else if(PresetXmlConsts.GENERAL.equals(wrapper.getName())) {
						generalSettings = new PropertiesXmlGetter(wrapper);
					}
				}
				
				// Advances one event per loop pass. When a START_TAG is not one of the five
				// section names, the loop simply steps inside it.
				evt = wrapper.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	*プラグイン設定解析オブジェクトを返します。
	* @return プラグイン設定解析オブジェクト
	*/
	public PluginSettingsXmlGetter getPluginSettings() {
		return pluginSettings;
	}
	
	/**
	* @return 属性設定解析オブジェクト
	*/
	public PropertiesXmlGetter getMetadata() {
		return metadata;
	}
	
	/**
	 * @return 構成設定解析オブジェクト
	 */
	public PluginSettingsXmlGetter getConfiramation() {
		return confirmation;
	}
	
	/**
	 * @return プラグイン共通設定解析オブジェクト
	 */
	public PluginSettingsXmlGetter getPluginCommonSettings() {
		return pluginCommonSettings;
	}
	
	/**
	 * @return 既定設定解析オブジェクト
	 */
	public PropertiesXmlGetter getGeneralSettings() {
		return generalSettings;
	}
	
}
