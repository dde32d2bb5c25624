package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;

import org.apache.commons.io.FileSystemUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Some utility functions utilizing KXML.
 */
public class XmlUtil {

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Returns parsed document;
	 * 
	 * @param inputFileName file name for reading file.
	 * @return parsed document
	 */
	public static Document getDocument(String inputFileName) {
		Document kdomDoc = new Document();
		 KXmlParser parser = new KXmlParser();
		Reader reader = null;
		try {
			// Files are always read as UTF-8, whatever the XML declaration says.
			reader = new InputStreamReader(new FileInputStream(inputFileName), DEFAULT_ENCODING);
			parser.setInput(reader);
			kdomDoc.parse(parser);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing file, becomes an unchecked RuntimeException
			// carrying only the message; the cause is dropped.
			throw new RuntimeException(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return kdomDoc;
	}

	/**
	 * Saves KXML document.
	 * 
	 * @param minimumSpaceForConverter minimum usable disk space in KB.
	 * @param doc document to save. 
	 * @param outputFileName output file name. 
	 * @throws XGConverterException if exception happened, the type of
	 *             XGConverterException is<br>
	 *             .io_exception -> java.io.IOException or derivative class of
	 *             that.<br>
	 *             .file_not_found -> java.io.FileNotFoundException.<br>
	 *             .disk_full -> java.io.IOException and usable disk space is<br>
	 *             under minimumSpaceForConverter.
	 */
	public static void saveDocument(long minimumSpaceForConverter, Document doc, String outputFileName)
			throws XGConverterException {

		KXmlSerializer serializer = new KXmlSerializer();

		FilterOutputStream os = null;
		try {
			File outputFile = new File(outputFileName);

			if (!outputFile.exists()) {
				// Creates any missing parent folders first. getParentFile is null for a bare file
				// name.
				File parentFile = outputFile.getParentFile();
				if (parentFile != null) {
					parentFile.mkdirs();
				}
				outputFile.createNewFile();
			}
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			serializer.setOutput(os, DEFAULT_ENCODING);
			doc.write(serializer);
		} catch (UnsupportedEncodingException e) {
			XGConverterException xcex = new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
			throw xcex;
		} catch (FileNotFoundException e) {
			XGConverterException xcex = new XGConverterException(XGConverterExceptionType.FILE_NOT_FOUND, e);
			throw xcex;
		} catch (IOException e) {
			// An IOException becomes DISK_FULL only when the free space, in KB, is below the
			// caller's minimum; otherwise it becomes IO_EXCEPTION.
			long diskSpace = 0L;
			try {
				// trying to get available disk space.
				diskSpace = getDiskUsableSpace(outputFileName);
			} catch (IOException iex) {
				iex.printStackTrace();
				// The cause kept is the original write error, not the failed space lookup.
				XGConverterException xcex = new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
				throw xcex;
			}

			// if space is less than the minimum space the converter needs.
			if (diskSpace < minimumSpaceForConverter) {
				// create the relative exception XGConverterException
				XGConverterException xcex = new XGConverterException(XGConverterExceptionType.DISK_FULL, e);
				throw xcex;

			} else {
				XGConverterException xcex = new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
				throw xcex;
			}

		} finally {

			if (os != null) {
				try {
					// Closing flushes the buffer, so a write error at this point is only printed
					// and the caller is not told.
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns usable disk space of a disk:/partition in KB.<br>
	 * 
	 * @param path the path is represented by drive char in windows system or
	 *            full path in linux system.<br>
	 * @return usable space in KB
	 * @throws IOException
	 */
	private static long getDiskUsableSpace(String path) throws IOException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		if (path.equals("")) {
			throw new IllegalArgumentException("path is empty");
		}

		// File.getUsableSpace is looked up by reflection; commons-io is the fallback.
		try {
			long freeOrUsableSpace = -1L;
			// Reflection keeps this working on runtimes without File.getUsableSpace by falling
			// back to commons-io.
			Method getUsableSpaceMethod = File.class.getMethod("getUsableSpace");
			freeOrUsableSpace = ((Long)getUsableSpaceMethod.invoke(new File(path))).longValue();
			// Bytes to KB, e.g. 2,097,152 bytes gives 2048.
			return freeOrUsableSpace / 1024;
		} catch (NoSuchMethodException nsmex) {
			return FileSystemUtils.freeSpaceKb(path);

		} catch (IllegalAccessException iaex) {
			return FileSystemUtils.freeSpaceKb(path);
		} catch (InvocationTargetException itex) {
			return FileSystemUtils.freeSpaceKb(path);
		}
	}

	/**
	 * Returns the set of tags with same name of specified tagName.
	 * 
	 * @param node from which we search the tag
	 * @param tagName the tag name to search
	 * @return HashMap key : Element entry : index
	 */
	@SuppressWarnings("unchecked")
	public static Map findTags(Node node, String tagName) {
		Map tagMap = new LinkedHashMap();
		if (null == node) {
			return tagMap;
		}
		for (int tagIdx = 0; tagIdx < node.getChildCount(); tagIdx++) {
			if (node.getType(tagIdx) == node.ELEMENT) {
				Element currentEle = (Element)node.getChild(tagIdx);
				if (currentEle.getName().equals(tagName)) {
					// The key is the Element and the value is its child index, counting text nodes
					// too.
					tagMap.put(currentEle, Integer.valueOf(tagIdx));
				}
			}
		}
		return tagMap;
	}

	/**
	 * Returns the same contents of elements.<br>
	 * 
	 * @param eleA
	 * @param eleB
	 * @return same contents or not.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isElementEquals(Element eleA, Element eleB) {
		List listA = new LinkedList();
		for (int tagIdx = 0; tagIdx < eleA.getChildCount(); ++tagIdx) {
			if (eleA.getType(tagIdx) == eleA.ELEMENT) {
				listA.add(eleA.getElement(tagIdx));
			}
		}

		List listB = new LinkedList();
		for (int tagIdx = 0; tagIdx < eleB.getChildCount(); ++tagIdx) {
			if (eleB.getType(tagIdx) == eleB.ELEMENT) {
				listB.add(eleB.getElement(tagIdx));
			}
		}

		// Child elements are compared in order, so the same children in a different order count as
		// unequal.
		if (listA.size() != listB.size()) {
			return false;
		}

		// Comparison for each elements recursively.
		for (int childEleIdx = 0; childEleIdx < listA.size(); childEleIdx++) {
			boolean isTmpEleEqual = isElementEquals((Element)listA.get(childEleIdx), (Element)listB.get(childEleIdx));
			if (!isTmpEleEqual) {
				return false;
			}
		}

		String textA = null;
		// Text is compared only for leaf elements; mixed text beside child elements is ignored.
		if (listA.size() == 0) {
			if (eleA.getChildCount() == 0) {
				textA = null;
			} else {
				textA = getElementText(eleA);
			}
		}

		String textB = null;
		if (listB.size() == 0) {
			if (eleB.getChildCount() == 0) {
				textB = null;
			} else {
				textB = getElementText(eleB);
			}
		}

		// After trimming, null and blank text count as equal.
		if (!isTextEquals(textA, textB)) {
			return false;
		}

		Map attrMapA = getAttribute(eleA);
		Map attrMapB = getAttribute(eleB);

		if (!isMapEquals(attrMapA, attrMapB)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns attributes of Element.<br>
	 * @param currentEle
	 * @return Map: attribute name -> attribute value, or null if there is no attribute
	 */
	@SuppressWarnings("unchecked")
	public static Map getAttribute(Element currentEle) {
		Map attributeMap = new HashMap();
		if (null == currentEle) {
			return null;
		}
		// adding all the attributes to Map.
		for (int attrIdx = 0; attrIdx < currentEle.getAttributeCount(); attrIdx++) {
			attributeMap.put(currentEle.getAttributeName(attrIdx), currentEle.getAttributeValue(attrIdx));
		}
		// An empty map becomes null so that no attributes compares equal to no attributes in
		// isMapEquals.
		return attributeMap.size() > 0 ? attributeMap : null;
	}

	private static boolean isTextEquals(String textA, String textB) {
		if (null != textA) {
			if (null != textB) {
				if (textA.trim().equals(textB.trim()) == false) {
					return false;
				}
			} else {
				if (textA.trim().equals("") == false) {
					return false;
				}
			}

		} else {
			if (null != textB) {
				if (textB.trim().equals("") == false) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isMapEquals(Map mapA, Map mapB) {
		if (mapA == null) {
			if (mapB != null) {
				return false;
			}
			return true;
		}

		if (mapB == null || mapA.size() != mapB.size()) {
			return false;
		}

		for (Iterator iterator = mapA.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			// Map<String,String> 格式なのでキーはString
			String key = (String)entry.getKey();
			// 値もStringの算段
			String value = (String)entry.getValue();

			if (mapB.containsKey(key) == false) {
				return false;
			}
			// Values are never null here, because getAttribute only stores strings the parser
			// returned.
			if (mapB.get(key).equals(value) == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the list of tags with same name of specified tagName.
	 * 
	 * @param node from which we search the tag
	 * @param tagName the tag name to search
	 * @return list<Element>
	 */
	@SuppressWarnings("unchecked")
	public static List findTagsList(Node node, String tagName) {
		List tagList = new ArrayList();
		if (null == node)
			return tagList;
		for (int tagIdx = 0; tagIdx < node.getChildCount(); tagIdx++) {
			if (node.getType(tagIdx) == node.ELEMENT) {
				Element currentEle = (Element)node.getChild(tagIdx);
				if (currentEle.getName().equals(tagName)) {
					tagList.add(currentEle);
				}
			}
		}
		return tagList;
	}

	/**
	 * Returns the single tag with the specified name.
	 * 
	 * @param node from which we search the tag
	 * @param tagName the tag name to search
	 * @return the first matching Element, otherwise null will be returned.
	 */
	@SuppressWarnings("unchecked")
	public static Element findTag(Node node, String tagName) {
		if (node != null) {
			// search for the first tag.
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == node.ELEMENT) {
					Element elem = (Element)node.getChild(i);
					if (elem.getName().equals(tagName)) {
						return elem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the value of text that directly under <element></element><br>
	 * All direct text children are trimmed and concatenated; text inside
	 * child elements is not taken into account.<br>
	 * 
	 * <pre>
	 * 
	 *  whitespace will be trimmed...
	 *  
	 * &lt;a&gt;
	 *  mike &lt;m&gt;  &lt;/m&gt;
	 * &lt;/a&gt;
	 * 
	 *  will return "mike"    <br/><br/>
	 *  
	 *  
	 * &lt;a&gt;
	 *  &lt;m&gt; mike &lt;/m&gt;
	 * &lt;/a&gt;
	 * 
	 *  will return ""    <br/><br/>
	 *  
	 *  
	 * </pre>
	 * 
	 * @param elem the element to be executed
	 * @return text value of the text
	 */

	@SuppressWarnings("unchecked")
	public static String getElementText(Element elem) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < elem.getChildCount(); i++) {
			if (elem.getType(i) == elem.TEXT) {
				// Each piece is trimmed before joining, so "a" and " b" give "ab", with no space
				// between.
				sb.append(elem.getText(i).trim());
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the text under the specified element. <br>
	 * &lt;ele&gt; text &lt;/ele&gt; <br>
	 * will be reduced to <br>
	 * &lt;ele&gt;&lt;/ele&gt; <br>
	 * 
	 * @param ele Element
	 */
	@SuppressWarnings("unchecked")
	public static void removeElementText(Element ele) {
		for (int i = 0; i < ele.getChildCount(); i++) {
			if (ele.getType(i) == ele.TEXT) {
				ele.removeChild(i);
				// Steps back one index because removeChild shifts the later children down.
				i--;
			}
		}
	}
}
