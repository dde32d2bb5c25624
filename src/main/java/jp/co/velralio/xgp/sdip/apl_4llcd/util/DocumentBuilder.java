/*
 * Helpers for building kXML documents that describe this device. They create an empty UTF-8
 * document, fill a property map with device identity and generation time, and build property/value
 * elements. addDocumentProperties reads host fields from DeviceHostInfo, so they come out empty
 * until DeviceHostInfo.load has run.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;

import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * ドキュメント作成ユーティリティクラス
 */
public class DocumentBuilder {
	
	/**
	 * ドキュメントインスタンスを作成する
	 * @return Document
	 */
	public static Document createDocument() {
		Document document = new Document();
		
		document.setEncoding("UTF-8");
		
		return document;
	}
	
	/**
	 * ドキュメントプロパティを追加する。
	 * @param properties プロパティマップ
	 * @param generationDate 生成日時 (nullの場合は現在時刻)
	 */
	public static void addDocumentProperties(Map properties, Date generationDate) {
		
		// A null date is replaced by the current time, so every time-based property below uses the
		// same instant.
		Date activeDate = generationDate;
		if(activeDate == null) {
			activeDate = new Date();
		}
		properties.put("machineId", DeviceInfo.getInstance().getSerialCode());
		properties.put("hostName", DeviceHostInfo.getName());
		properties.put("hostDomain", DeviceHostInfo.getDomain());
		properties.put("hostAddress", DeviceHostInfo.getAddress());
		// The generation date is always formatted in UTC with a literal Z, whatever the device's
		// time zone is.
		FastDateFormat df = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'", TimeZone.getTimeZone("UTC"));
		properties.put("generationDate", df.format(activeDate));
		properties.put("mfpApplicationVer", AppInfoMgr.getAppVersion());
		properties.put("transferKind", "delivery");
		
		
		/* Write GENERATION EPOCH and SOURCE TIMEZONE properties
		 * when extended properties are enabled.
		 */
		if (System.getProperty("gsnx.extendedProperties") != null) {
			/* epoch value: milliseconds since January 1, 1970 GMT,
			 * as reported by Date.getTime()
			 */
			properties.put("generationEpoch", String.valueOf(activeDate.getTime()));
			
			/* source timezone value. like "GMT+09:00", "GMT+08:00", "GMT-05:00"
			 */
			StringBuffer sbSourceTimeZone = new StringBuffer("GMT");
	        // The offset comes from the default time zone at the current moment, not at
	        // activeDate, so its daylight-saving part reflects the time of the call.
	        Calendar dt = Calendar.getInstance();
	        int offset = dt.get(Calendar.ZONE_OFFSET) + dt.get(Calendar.DST_OFFSET);
	        if (offset < 0) {
	        	sbSourceTimeZone.append("-");
	        	// Negating first lets the hour and minute arithmetic below work on a non-negative
	        	// value.
	        	offset = -offset;
	        } else {
	            sbSourceTimeZone.append("+");
	        }
	        // Converts milliseconds to minutes; for example +9 hours is 32400000 ms, which gives
	        // 540 minutes.
	        int timeOffset=offset/1000/60;
	        /* write Hour */
	        NumberFormat hourFormat = new DecimalFormat("00");
	        // 540 / 60 gives hour "09", and a -5 hour zone gives "05" after the "-" sign.
	        sbSourceTimeZone.append(hourFormat.format(timeOffset / 60)).append(":");
	        /* write minute */
	        NumberFormat minFormat = new DecimalFormat("00");
	        int minute = timeOffset % 60;
	        // 540 % 60 is 0, which gives "GMT+09:00"; a +5:30 zone gives 330 minutes and
	        // "GMT+05:30".
	        sbSourceTimeZone.append(minFormat.format(minute>0?minute:0));

	        properties.put("sourceTimeZone", sbSourceTimeZone.toString());
		}
	}
	
	/**
	 * eleElementの配下にある "value"にマッチするテキストを取得します。
	 * @param eleElement 要素
	 * @return テキストのリスト
	 */
	public static List getAllValues(Element eleElement) {
		List ret = new ArrayList();
		
		// Only direct children are examined, so "value" elements nested deeper are not collected
		// and non-element children such as text are skipped.
		int count = eleElement.getChildCount();
		for (int i = 0; i < count; i++) {
			Object obj = eleElement.getChild(i);
			if (obj instanceof Element) {
				Element child = (Element)obj;
				if ("value".equals(child.getName())) {
					String tmp = XmlParserWrapper.getText(child);
					// Values whose text comes back null are left out, so the list can be shorter
					// than the number of value elements.
					if (tmp != null) {
						ret.add(tmp);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * <property id="">
	 *       <value>xxxxxxxxxxxxxxxxxxxxx</value>
	 * </property>
	 * を作成します。
	 * @param valueResource id 要素に指定する文字列
	 * @param strText value配下に置くテキスト
	 * @return propertyとvalue配下のDOC
	 */
	public static Element createProperty(String valueResource, String strText) {
		// Both arguments are required, and a null in either raises an unchecked exception instead
		// of producing an empty element.
		if(valueResource == null || strText == null) {
			throw new RuntimeException("Null pointer exception");
		}
		
		Element eleProperty = new Element();
		eleProperty.setName("property");
		// The id attribute is set with no namespace.
		eleProperty.setAttribute( null, "id", valueResource);

		Element eleValue = new Element();
		eleValue.setName("value");
		eleValue.addChild(Node.TEXT, strText);
		eleProperty.addChild(Node.ELEMENT, eleValue);

		return eleProperty;
	}
	
}
