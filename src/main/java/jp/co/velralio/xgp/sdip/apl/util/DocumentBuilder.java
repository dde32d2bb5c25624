package jp.co.velralio.xgp.sdip.apl.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;

import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * DocumentBuilder class is a class for creating the Document of the KDom.
 * <p>This class provides method for creating kxml2.kdom.Document.
 * <p>This class provides methods for registering the device information
 * as document properties and for building property elements.
 *
 */
public class DocumentBuilder
{
    /**
	 * This method creates a new KDom document.
     *
	 * @param none
	 * @return KDom Document
	 */
	public static Document createDocument() {
		final Document document = new Document();
		// Sets the declared encoding of the document.
		document.setEncoding("UTF-8");
		return document;
	}


	/**
	 * This method registers the device information and the time of generation in the map.
	 *
	 * @param allProperties Map set with attribute property values
	 * @param jobCreateDate generation date, the current time is used if null
	 * @return Nothing
	 */
	public static void addDocumentProperties(Map allProperties, Date jobCreateDate) {
		String appVer;

		FastDateFormat simpleFormat;
		// A null date means the current time. The same instant is used for generationDate and
		// generationEpoch.
		if (jobCreateDate == null) {
			jobCreateDate = new Date();
		}

		/* Preparation for registering the properties values */
		allProperties.put("machineId", DeviceInfo.getInstance().getSerialCode());
		allProperties.put("hostName", DeviceHostInfo.getName());
		allProperties.put("hostDomain", DeviceHostInfo.getDomain());
		allProperties.put("hostAddress", DeviceHostInfo.getAddress());
		// Always UTC with a literal 'Z', in the form yyyyMMdd'T'HHmmss'Z', independent of the
		// device time zone.
		simpleFormat = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'", TimeZone.getTimeZone("UTC"));
		allProperties.put("generationDate", simpleFormat.format(jobCreateDate));

		appVer = XgSDiPApplication.getAppInforMgr().getAppVersion();
		allProperties.put("mfpApplicationVer", appVer);
		allProperties.put("transferKind", "delivery");

		/* When 'gsnx.extendedProperties' is set, generationEpoch and sourceTimeZone are added. */
		final String extendedProperties = System.getProperty("gsnx.extendedProperties");
		// Only the presence of the property matters. Any value, even an empty one, adds the
		// extended properties.
		if (extendedProperties != null) {

			allProperties.put("generationEpoch", String.valueOf(jobCreateDate.getTime()));

			/* Format the time zone information of the device. */
			StringBuffer tz = new StringBuffer();
			int gmt;
			Calendar calendar = Calendar.getInstance();
			// Uses the current offset including DST, not the offset at jobCreateDate. For example,
			// 32400000 ms gives "GMT+09:00" and -12600000 ms gives "GMT-03:30".
			gmt = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
			
			tz.append("GMT");
			if (gmt < 0) {
				tz.append("-");
				gmt = -gmt;
			} else {
				tz.append("+");
			}
			gmt /= 1000; //Milliseconds -> Seconds
			gmt /= 60; //Seconds -> minutes

			DecimalFormat format = new DecimalFormat("00"); //Format to display for example 03 in format 00 is possible.
			tz.append(format.format(gmt / 60)).append(":");
			gmt %= 60;
			// After the sign is removed, gmt is non-negative, so the remainder is 0 to 59.
			if (gmt <= 0) {
				gmt = 0;
			}
			tz.append(format.format(gmt));

			allProperties.put("sourceTimeZone", tz.toString());
		}
	}

	/**
	 * This method creates the returned node set from the child node of the value. 
	 *
	 * @param element Document element
	 * @return List of node set
	 */
    public static List getAllValues(Element element) {
    	
           // Only direct children named "value" are collected. Values with null text are skipped,
           // and document order is kept.
           List list = new ArrayList();
        int size = element.getChildCount();
        for (int i = 0; i < size; i++) {
            final Object obj = element.getChild(i);
            if (obj instanceof Element)
            {
                Element child = (Element) obj;
                String name = child.getName();
                if ("value".equals(name))
                {
                    String text = KDomUtil.getText(child);
                    if (text != null)
                        list.add(text);
                }
            }
        }
        return list;
    }

	/**
     * Create Element property string.
     *
     * @param id
     *          property id
     *
     * @param value
     *          property value
     *
     * @return  Element property
     */
    public static Element createProperty(String id, String value)
    {
        // Both id and value are required. Null input throws a RuntimeException before any element
        // is built.
        if (id == null || value == null)
            throw new RuntimeException("Null pointer exception");
        
        String valueString = value;
        Element valueAns = new Element();
        Element valueText = valueAns;
        valueAns.setName("value");
        valueText.addChild(Node.TEXT, valueString);

        final Element property = new Element();
        property.setName("property");
        property.setAttribute(null, "id", id);
        // Produces a property element with the given id attribute and a single value child holding
        // the text.
        property.addChild(Node.ELEMENT, valueText);
        return property;
    }
}
