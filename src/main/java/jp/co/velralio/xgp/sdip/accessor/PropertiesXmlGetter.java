/*
 * Reads "property" elements into PropertySchema objects and answers queries over them. The queries
 * return id-to-value maps, required or optional subsets, id lists and type maps. DOM input goes
 * through loadProperties and pull-parser input through parseProperties; both fill one shared list
 * in document order. The split and resolved variants pass each value through storeValue. When a
 * value's "resolute" attribute is true, storeValue calls resolveDateValue, which turns a
 * "today:low:high" expression into today's date, clamped between the low and high bounds.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * プロパティーXmlを解析します。
 */
public class PropertiesXmlGetter {
	
	/**
	 * This list is returned directly by getRawProperties and getProperyShemas, so callers that
	 * modify the returned list modify this reader's state.
	 */
	private List propertySchemas = new ArrayList();
	
	/**
	 * DOMツリーからXMLを解析する。
	 * @param document XMLドキュメント
	 */
	public PropertiesXmlGetter(Document document) {
		loadProperties(document.getRootElement());
	}
	
	/** 
	 * （解析済み）エレメントを解析する。
	 * @param element XMLエレメント
	 */
	public PropertiesXmlGetter(Element element) {
		loadProperties(element);
	}
	
	/**
	 * 入力ストリームから解析
	 * @param in 入力ストリーム
	 */
	public PropertiesXmlGetter(InputStream in) {
		KPullParserWrapper wrapper = null;
		try {
			wrapper = new KPullParserWrapper(in);
			parseProperties(wrapper);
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
	 * (未解析)パーザーから解析する。
	 * @param wrapper 
	 */
	public PropertiesXmlGetter(KPullParserWrapper wrapper) {
		parseProperties(wrapper);
	}
	
	
	private void loadProperties(Element element) {
		// Only direct children named "property" are kept; any other child is skipped.
		Element[] ea = KDomUtil.getChildElements(element);
		for (int i = 0; i < ea.length; i++) {
			if (PropertiesXmlConsts.PROPERTY.equals(ea[i].getName())) {
				this.propertySchemas.add(new PropertySchema(ea[i]));
			}
			
		}	
	}
	
	private void parseProperties(KPullParserWrapper wrapper) {
		try {
			int depth = wrapper.getDepth();
			while (XmlPullParser.END_DOCUMENT != wrapper.getEventType()
					&& wrapper.findParser(PropertiesXmlConsts.PROPERTY, depth)) {
				// parseElement reads the whole property element from the wrapper. A null result is
				// skipped rather than stored.
				Element e = wrapper.parseElement();
				if (e != null) this.propertySchemas.add(new PropertySchema(e));
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生のスキーマ情報を返します。
	 * @return スキーマ
	 */
	public List getRawProperties() {
		return propertySchemas;
	}
	
	/**
	 * プロパティ対（プロパティーIDから値）を返します。
	 * @return プロパティ対
	 */
	public Map getProperties() {
		// Keys are property ids, so a later property with a duplicate id overwrites an earlier
		// one.
		Map props = new HashMap();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			props.put(prop.getId(), prop.getValue());
		}
		return props;
	}
	
	/**
	 * split プロパティーデータを返します。
	 * @param isSplit false の場合は通常の getProperties()と同じ動作
	 * @return プロパティーマップとリスト
	 */
	public Map getProperties(boolean isSplit) {
		if (!isSplit) return getProperties();
		
		Map props = new HashMap();
		
		int size = this.propertySchemas.size();
	    for (int i = 0; i < size; i++) {
	        PropertySchema ps = (PropertySchema) this.propertySchemas.get(i);
	        // String properties go through storeValue, which may resolve a "today" expression
	        // depending on that value's resolute attribute.
	        if (ps.getType() == PropertySchema.TYPE_STRING) {
	            storeValue(props, ps.getId(), ps.getValue(), ps.getValueAttributes());
	            
	        } else if (ps.getType() == PropertySchema.TYPE_STRING_LIST) {
	            List datas = (List) ps.getValue();
	            List attrs = (List) ps.getValueAttributes();
	            List values = new ArrayList();
	            
	            // The loop is sized by the attribute list and pairs datas[j] with attrs[j], so
	            // each list item is resolved using its own attributes.
	            int subSize = attrs.size();
	            for (int j = 0; j < subSize; j++) {
	                storeValue(values, "", datas.get(j), attrs.get(j)); //$NON-NLS-1$
	            }
	            props.put(ps.getId(), values);
	            
	        } else {
	        	// Any other type is copied through unchanged.
	        	props.put(ps.getId(), ps.getValue());
	        }
	    }
		
		return props;
	}
	
	/**
	 * 必須プロパティー対（プロパティーIDから値）を返します。
	 * @return 必須プロパティー対
	 */
	public Map getRequiredProperties() {
		Map props = new HashMap();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			if (prop.isRequired()) {
				props.put(prop.getId(), prop.getValue());
			};
		}
		return props;
	}
	
	/**
	 * 非必須プロパティー対（プロパティーIDから値）を返します。
	 * @return 非必須プロパティー対
	 */
	public Map getNotRequiredProperties() {
		Map props = new HashMap();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			if (! prop.isRequired()) {
				props.put(prop.getId(), prop.getValue());
			};
		}
		return props;
	}
	
	/**
	 * Resolvedプロパティーデータを返します。
	 * @param isResolved false の場合は通常の getRequiredProperties()と同じ動作
	 * @return プロパティーマップとリスト
	 */
	public Map getRequiredProperties(boolean isResolved) {
		// Applies the same per-type handling as getProperties(true), restricted to required
		// properties.
		if (!isResolved) return getRequiredProperties();
	
		Map props = new HashMap();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			if (prop.isRequired()) {
				if (prop.getType() == PropertySchema.TYPE_STRING) {
					storeValue(props, prop.getId(), prop.getValue(), prop.getValueAttributes());
					
				} else if (prop.getType() == PropertySchema.TYPE_STRING_LIST) {
					List datas = (List) prop.getValue();
		            List attrs = (List) prop.getValueAttributes();
		            int subSize = attrs.size();
		            List values = new ArrayList();
		            for (int j = 0; j < subSize; j++) {
		                storeValue(values, "", datas.get(j), attrs.get(j)); //$NON-NLS-1$
		            }
		            props.put(prop.getId(), values);
		            
				} else {
					props.put(prop.getId(), prop.getValue());
				}
			};
		}
		return props;
	}
	
	/**
	 * 必須プロパティーID一覧を返します。
	 * @return 必須プロパティーID一覧
	 */
	public List getRequiredPropIds() {
		List ids = new ArrayList();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			if (prop.isRequired()) {
				ids.add(prop.getId());
			};
		}
		
		return ids;
	}
	
	/**
	 * 暗号化のプロパティーID一覧を返します。
	 * @return 暗号化のプロパティーID一覧
	 */
	public List getEncryptPropIds() {
	    // Collects, in schema order, the ids of properties whose isEncrypt() is true.
	    List ids = new ArrayList();
	    
	    int size = propertySchemas.size();
	    for (int i = 0; i < size; i++) {
	        PropertySchema prop = (PropertySchema) propertySchemas.get(i);
	        if (prop.isEncrypt()) {
	            ids.add(prop.getId());
	        };
	    }
	    
	    return ids;
	}
	
	/**
	 * プロパティー型対（プロパティーIDから値）を返します。
	 * @return プロパティー型対
	 */
	public Map getProprtyTypes() {
		Map types = new HashMap();
		
		int size = propertySchemas.size();
		for (int i = 0; i < size; i++) {
			PropertySchema prop = (PropertySchema) propertySchemas.get(i);
			// Maps each id to the raw "type" attribute string. Sub-types are merged afterwards, so
			// a sub-type key equal to an existing id replaces that id's type.
			types.put(prop.getId(), prop.getAttributes().get(PropertiesXmlConsts.TYPE));
			if (prop.hasSubTypes()) {
				types.putAll(prop.getSubTypes());
			}
		}
		return types;
	}
	
	/**
	 * スキーマ一覧を返します。
	 * @return スキーマ一覧
	 */
	public List getProperyShemas() {
		return this.propertySchemas;
	}
	
	private void storeValue(Object obj, Object key, Object val, Object attr) {
	    // Boolean.valueOf is true only for "true" in any letter case; a missing or other attribute
	    // value stores val unchanged. The target can be a Map (stored under key) or a List
	    // (appended, with key ignored).
	    boolean resolve = Boolean.valueOf((String) ((Map) attr).get(PropertiesXmlConsts.RESOLUTE)).booleanValue();
	    if (resolve) {
	        if (obj instanceof Map) {
	            ((Map) obj).put(key, resolveDateValue((String) val));
	        } else if (obj instanceof List) {
	            ((List) obj).add(resolveDateValue((String) val));
	        }
	    } else {
	        if (obj instanceof Map) {
	            ((Map) obj).put(key, val);
	        } else if (obj instanceof List) {
	            ((List) obj).add(val);
	        }
	    }
	}
	
	/**
	 * Only values whose text before the first colon is "today" (any case) are changed; everything
	 * else is returned unchanged.
	 */
	private String resolveDateValue(String v) {
	    String value = v;
	    int pos = v.indexOf(":"); //$NON-NLS-1$
	    // With no colon, the whole string is compared with "today".
	    if (pos < 0) pos = v.length();
	    String subAttr = v;
	    if (subAttr.substring(0, pos).equalsIgnoreCase("today")) { //$NON-NLS-1$
	        long current = System.currentTimeMillis();
	        // Today's date is formatted as yyyyMMdd in the default time zone before any clamping.
	        FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd", TimeZone.getDefault()); //$NON-NLS-1$
	        value = format.format(new Date(current));
	        // range holds the colon-separated parts after "today". For example, "today:A:B" gives
	        // {A, B}, and "today" alone gives an empty array.
	        String[] range = parseDateRange(v);
	        
	        // Any failure inside this try is swallowed and the value reached so far is kept. An
	        // unparseable bound leaves the value as it was. "today" alone fails at range[0] and
	        // returns today's date. "today:A" applies only the lower clamp before range[1] fails.
	        try {
	            DateFormat df = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
	            df.setLenient(false);
	            // If today is on or before the lower bound, the lower bound string itself is
	            // returned.
	            if (!df.parse(value).after(df.parse(range[0]))) {
	                value = range[0];
	            }
	            
	            df = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
	            df.setLenient(false);
	            // If the value is on or after the upper bound, it becomes the upper bound string.
	            if (!df.parse(value).before(df.parse(range[1]))) {
	                value = range[1];
	            }
	        } catch (Exception e) {}
	    }
	    return value;
	}
	
	/**
	 * Drops the first colon-separated token and returns the rest in order. Callers pass only
	 * strings starting with "today", so at least one token exists and the array length is never
	 * negative.
	 */
	private static String[] parseDateRange(String v) {
	    StringTokenizer st = new StringTokenizer(v, ":"); //$NON-NLS-1$
	    String[] range = new String[st.countTokens() - 1];
	    
	    int count = 0;
	    while (st.hasMoreTokens()) {
	        String value = st.nextToken().toString();
	        if (count != 0) {
	            range[count - 1] = value;
	        }
	        count ++;
	    }
	    return range;
	}

}
