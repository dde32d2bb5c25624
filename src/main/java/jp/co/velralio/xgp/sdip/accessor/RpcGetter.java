/*
 * Reads typed arguments out of a parsed XML request or response tree. The argument getters find a
 * tag by name through KDomUtil, check its type attribute, and convert its text, CDATA or nested
 * children into String, Integer, Long, Boolean, List, Map, Document or Subject. Text marked
 * encrypt="true" is decrypted with the common key held by the shared CryptUtil field. For
 * encrypted list and map tags, the child ciphertext pieces are decrypted into an XML fragment,
 * wrapped in a dummy root, reparsed by the inner RpcInternalGetter, and read again through the
 * same list or map getter. Nested lists and maps are parsed recursively by parseList and parseMap,
 * which dispatch on each child's type attribute.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptKeyInfo;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * リクエスト・レスポンスの解析に使用されるRpcGetter。
 */
public class RpcGetter {

	/**
	 * Shared decryptor used by getElementValue, decryptChildStrings and the Subject getter; it
	 * must be set before any encrypted list or map tag is read.
	 */
	private CryptUtil cryptUtil = null;
	/**
	 * Gates decryption in getElementValue and the Subject getter; both constructors set it to true
	 * once cryptUtil is in place.
	 */
	private boolean encryptionEnabled = false;

	/**
	 * コンストラクタ。
	 * 共通鍵(commonKeyForCommunicationData)を元に暗号解読機能を持つユーティリティ(CryptUtil)を生成する。
	 * @param rootElement rootElement
	 */
	protected RpcGetter(Element rootElement) {
		// The key settings are read as a map argument from this same tree before cryptUtil exists,
		// so encryptionEnabled is still false and the map's values are read as plain text; the tag
		// must not carry encrypt="true", because that path calls decryptChildStrings on the
		// not-yet-set cryptUtil.
		Map argsMap = getArgumentValueByMap("commonKeyForCommunicationData", rootElement);
		this.cryptUtil = new CryptUtil(argsMap);
		this.encryptionEnabled = true;
	}

	/**
	 * コンストラクタ。
	 * 指定された暗号解読機能を持つユーティリティ(CryptUtil)を使用する。
	 * @param cryptUtil cryptUtil
	 */
	protected RpcGetter(CryptUtil cryptUtil) {
		// The given CryptUtil reference is kept as is, so several getters can share one key.
		this.cryptUtil = cryptUtil;
		this.encryptionEnabled = true;
	}

	/**
	 * Delegates to the held CryptUtil, so callers see the key information that decrypts this
	 * getter's arguments.
	 */
	protected CryptKeyInfo getCryptKeyInfo() {
		return cryptUtil.getCryptKeyInfo();
	}

	/**
	 * method名を取得する。
	 * 
	 * @param root
	 * @return method名
	 */
	protected String getMethodName(Element root) {
		if (root == null) {
			return null;
		}
		// The method name is the root's name attribute with no namespace.
		return root.getAttributeValue(null, "name");
	}

	/**
	 * rootからattributeの名前をキーとして値を取得する。
	 * 
	 * @param attributeName attribute名
	 * @param root 
	 * @return attribute値
	 */
	protected String getAttribute(
		String attributeName, 
		Element root) {

		if (root == null) {
			return null;
		}
		return root.getAttributeValue(null, attributeName);
	}

	/**
	 * rootから全てのparameter名を取得する。
	 * 
	 * @param root
	 * @return parameter名を格納しているリスト
	 */
	protected List getArgumentNameList(Element root) {
		if (root == null) {
			return null;
		}
		// A null root gives null, not an empty list.
		return KDomUtil.getTagNameList(root);
	}

	/**
	 * rootから指定したparameter名のtagを取得し、暗号化属性があるかを返却する。
	 * @param argumentName 
	 * @param root 
	 * @return 暗号化属性があればtrue、なければfalse
	 */
	protected boolean isEncrypted(String argumentName, Element root) {
		Element element = KDomUtil.findTag(root, argumentName);
		if (element != null) {
			// Only the exact string "true" counts; any other value, or a missing tag, gives false.
			if ("true".equals(element.getAttributeValue(null, "encrypt"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * String用getter
	 * 指定したparameterのtagから、elementValueを値として取得する。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得した文字列(復号済)
	 */
	protected String getArgumentValueByString(
		String argumentName, 
		Element root) {
		
		// Unlike the Integer, Long and Boolean getters, no type attribute is checked, so any tag
		// with this name is read as text and decrypted when it is marked encrypt="true"; a missing
		// tag gives null through getElementValue.
		if (argumentName == null || root == null) {
			return null;
		}
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		// element値を取得
		return getElementValue(element);
	}

	/**
	 * List用getter
	 * 指定したparameterのtagにおいて、typeがlistの場合のみ値を取得する。
	 * 配列・ベクトルは内容をListにして返す。
	 * 暗号化属性 "encrypt=true" でtagに記述された場合、内部の要素を連結して暗号化情報を復号し、Xmlとしてダミールートを追加したうえで内部getterをinitし、getListと同じ処理で値を取得する。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得したList 
	 */
	protected List getArgumentValueByList(
		String argumentName, 
		Element root) {
		
		if (argumentName == null || root == null) {
			return null;
		}
		// Stays null when the tag is missing or its type attribute is not "list".
		List list = null;
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		// listtagであることを確認
		if (element != null &&
			"list".equals(findAttributeValue("type", element))) {
			
			// 暗号化の有無をチェック。 "encrypt=true" の場合、内部の暗号文を連結後、復号し、ダミールートを追加し、
			// 内部getterをinitし、getListと同じ処理をする。
			if ("true".equals(findAttributeValue("encrypt", element))) {
				// An encrypted list holds its ciphertext split across child elements; once
				// decrypted, it must be XML that again contains a list-typed tag named
				// argumentName, because the inner getter looks that name up.
				String decryptedString = decryptChildStrings(element); 
				// 内部getterのinit
				String rootTagName = "root";
				// The decrypted text may hold several sibling tags, so it is wrapped in a dummy
				// root to form one document, e.g. <root>, CRLF, <items type="list">…</items>,
				// CRLF, </root>.
				StringBuffer xmlBuffer = new StringBuffer();
				xmlBuffer.append("<" + rootTagName + ">" + "\r\n");
				xmlBuffer.append(decryptedString + "\r\n");
				xmlBuffer.append("</" + rootTagName + ">");
				// The inner getter reads its own key settings from commonKeyForCommunicationData
				// inside the decrypted fragment, not from this getter's CryptUtil; if its init
				// fails, getList returns null.
				RpcInternalGetter internalGetter = createInternalGetter(xmlBuffer.toString());
				// 内部getterで値を取得
				list = internalGetter.getList(argumentName);
			} else {
				// element値を取得
				list = parseList(element);
			}
		}
		return list;
	}

	/**
	 * Map用getter
	 * 指定したparameterのtagにおいて、typeがmapの場合のみ値を取得する。
	 * Mapは内容をMapにして返す。
	 * 暗号化属性 "encrypt=true" でtagに記述された場合、内部のエレメントを連結して暗号化情報を復号し、Xmlとしてダミールートを追加したうえで内部getterをinitし、getMapと同じ処理で値を取得する。
	 *
	 * @param argumentName
	 * @param root
	 * @return 取得したMap
	 */
	protected Map getArgumentValueByMap(String argumentName, Element root) {
		if (argumentName == null || root == null) {
			return null;
		}
		// Stays null when the tag is missing or its type attribute is not "map".
		Map map = null;
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		// maptagであることを確認
		if (element != null &&
			"map".equals(findAttributeValue("type", element))) {
			
			// 暗号化の有無をチェック。 "encrypt=true" の場合、内部の暗号文を連結後、復号し、ダミールートを追加し、
			// 内部getterをinitし、getMapと同じ処理をする。
			if ("true".equals(findAttributeValue("encrypt", element))) {
				// Same decrypt, wrap and reparse path as the list getter, ending in getMap on the
				// inner getter.
				String decryptedString = decryptChildStrings(element); 
				// 内部getterのinit
				String rootTagName = "root";
				StringBuffer xmlBuffer = new StringBuffer();
				xmlBuffer.append("<" + rootTagName + ">" + "\r\n");
				xmlBuffer.append(decryptedString + "\r\n");
				xmlBuffer.append("</" + rootTagName + ">");
				RpcInternalGetter internalGetter = createInternalGetter(xmlBuffer.toString());
				// 内部getterで値を取得
				map = internalGetter.getMap(argumentName);
			} else {
				// element値を取得
				map = parseMap(element);
			}
		}
		return map;
	}
	
	/**
	 * cdata用getter
	 * 指定したparameterのtagに含まれるcdataをDocumentにして返す。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得したDocument
	 */
	protected Document getArgumentValueByCdata(String argumentName, Element root) {
		// No type attribute is checked; parseDocument reads the first CDATA child, so a tag
		// without CDATA yields an empty Document and a missing tag yields null.
		if (argumentName == null || root == null) {
			return null;
		}
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		// element値を取得
		return parseDocument(element);
	}
	
	/**
	 * Subject用getter
	 * 指定したparameterのtagの暗号化された値を復号し、Subjectにして返す。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得したSubject
	 */
	protected Subject getArgumentValueBySubject(String argumentName, Element root) {
		Subject subject = null;
		if (argumentName == null || root == null) {
			return null;
		}
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		if (element == null) {
			return null;
		}
		// A tag with no children skips decryption and ends with a null Subject.
		String encodedResult = "";
		byte[] decodedBytesCache = null;
		// 暗号化されている場合のみ復号してバイト化
		if (element.getChildCount() > 0) {
			// Only TEXT children are joined into the ciphertext of the serialized object.
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < element.getChildCount(); i++) {
				if (element.getType(i) == Node.TEXT) {
					stringBuffer.append(element.getText(i));
				}
			}
			encodedResult = stringBuffer.toString();
			if (encryptionEnabled) {
				// Content is deserialized only when it is marked encrypt="true"; otherwise
				// decodedBytesCache stays null and the method returns null.
				if ("true".equals(element.getAttributeValue(null, "encrypt"))) {
					decodedBytesCache = cryptUtil.decryptByCommonKeyToBytes(encodedResult);
				}
			}
		}
		// Bytesをオブジェクト化し、SubjectAgentか評価
		SubjectAgent subjectAgent = null;
		if (decodedBytesCache != null) {
			InputStream is = null;
			ObjectInputStream ois = null;
			Object temp = null;
			try {
				is = new ByteArrayInputStream(decodedBytesCache);
				// The stream header is read from the bytes at once, so bytes that are not a
				// serialization stream throw an IOException, which is logged below.
				ois = new ObjectInputStream(is);
				// RpcSetter#addValueBySubjectが書くSubjectAgent以外のクラスは復元しない
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"jp.co.velralio.xgp.common.authentication.SubjectAgent;!*"));
				// Under the filter, SubjectAgent is allowed and every other class is rejected; a
				// rejection surfaces as an InvalidClassException, an IOException caught below.
				temp = ois.readObject();
				// A result that is not a SubjectAgent, null included, leaves subjectAgent null.
				if (temp instanceof SubjectAgent) {
					subjectAgent = (SubjectAgent) temp;
				}
			} catch (IOException e) {
				SystemLog.writeError("", "sdipprsc", "RpcGetter", "getArgumentValueBySubject()", 30200999, 0,
					"[Error] IOException has occured. - " + e.getMessage());
				subjectAgent = null;
			} catch (ClassNotFoundException e) {
				SystemLog.writeError("", "sdipprsc", "RpcGetter", "getArgumentValueBySubject()", 30200999, 0,
	                "[Error] ClassNotFoundException has occured. - " + e.getMessage());
				subjectAgent = null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					SystemLog.writeDebug("", "sdipprsc", "RpcGetter", "getArgumentValueBySubject()", 0, 0, "[Debug] Failed to close ByteArrayInputStream.");
				}
			}
		}
		// Subject生成
		if (subjectAgent != null) {
			try {
				// The agent becomes a Subject through DefaultAuthenticator.login with a null
				// second argument; login failures are logged and leave the result null.
				subject = new DefaultAuthenticator().login(subjectAgent, null);
			} catch (LoginException e) {
				SystemLog.writeError("", "sdipprsc", "RpcGetter", "getArgumentValueBySubject()", 30200999, 0,
	                "[Error] LoginException has occured. - " + e.getMessage());
			} catch (GeneralSecurityException e) {
				SystemLog.writeError("", "sdipprsc", "RpcGetter", "getArgumentValueBySubject()", 30200999, 0,
	                "[Error] GeneralSecurityException has occured. - " + e.getMessage());
			}
		}
		return subject;
	}
	
	/**
	 * Integer用getter
	 * 指定したparameterのtagから、elementValueを値として取得する。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得したInteger
	 */
	protected Integer getArgumentValueByInteger(
		String argumentName, 
		Element root) {
		
		if (argumentName == null || root == null) {
			return null;
		}
		Integer integer = null;
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		// Returns a value only for type="int"; another type, a missing tag, or text that
		// Integer.valueOf rejects (e.g. "12a", "", or "3000000000", which is beyond the int range)
		// gives null.
		if (element != null &&
			"int".equals(findAttributeValue("type",
			element))) {
			// element値を取得
			String intString = getElementValue(element);
			try {
				// The text is used as is, so " 5" with a leading space also fails to parse and
				// gives null.
				integer = Integer.valueOf(intString);
			} catch (NumberFormatException e) {
				integer = null;
			}
		}
		return integer;
	}

	/**
	 * Long用geter。
	 * @param argumentName
	 * @param root
	 * @return 取得したLong型のデータ。
	 */
	protected Long getArgumentValueByLong(
		String argumentName,
		Element root) {

		if (argumentName == null || root == null) {
			return null;
		}
		Long longValue = null;
		// tag検索。
		Element element = KDomUtil.findTag(root, argumentName);
		// Requires type="long"; e.g. "9000000000" parses here but would give null from the int
		// getter.
		if (element != null &&
			"long".equals(findAttributeValue("type",
			element))) {
			// element値を取得。
			String longString = getElementValue(element);
			try {
				longValue = Long.valueOf(longString);
			} catch (NumberFormatException e) {
				longValue = null;
			}
		}
		return longValue;
	}

	/**
	 * Boolean用getter
	 * 指定したparameterのtagから、elementValueを値として取得する。
	 * 
	 * @param argumentName
	 * @param root
	 * @return 取得したBoolean
	 */
	protected Boolean getArgumentValueByBoolean(
		String argumentName, 
		Element root) {
		
		if (argumentName == null || root == null) {
			return null;
		}
		Boolean booleanResult = null;
		// tag検索
		Element element = KDomUtil.findTag(root, argumentName);
		if (element != null &&
			"boolean".equals(findAttributeValue("type",
			element))) {

			// element値を取得
			String elementValue = getElementValue(element);
			// Boolean.valueOf gives TRUE only for "true", ignoring case; "yes", "1" or an empty
			// tag give FALSE. Null comes only from a missing tag or a type other than "boolean".
			booleanResult = Boolean.valueOf(elementValue);
		}
		return booleanResult;
	}

	/**
	 * コレクション型parseList
	 * 子要素をtype属性に従って再帰的に解析し、Listにして返す。
	 * 
	 * @param root
	 * @return List 
	 */
	private List parseList(Element root) {
		// Only ELEMENT children are visited, so whitespace text between items is ignored and the
		// list keeps document order.
		List listParseResult = new ArrayList();
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (root.getType(i) == Node.ELEMENT) {
				Element child = (Element) root.getChild(i);
				// elementの種類を判定しparseし、その結果をlistに追加する。
				String type = findAttributeValue("type", child);
				// A child whose type is not among the seven handled here, e.g. "double", is
				// skipped, while a child with no type attribute is read as a string.
				if (type != null) {
					if (type.equals("string")) {
						listParseResult.add(getElementValue(child));
					} else if (type.equals("map")) {
						listParseResult.add(parseMap(child));
					} else if (type.equals("list")) {
						// Recursion follows the XML nesting; here a nested child marked
						// encrypt="true" has only its leaf text decrypted through getElementValue.
						listParseResult.add(parseList(child));
					} else if (type.equals("cdata")) {
						listParseResult.add(parseDocument(child));
					} else if (type.equals("int")) {
						listParseResult.add(parseInteger(child));
					} else if (type.equals("long")) {
						listParseResult.add(parseLong(child));
					} else if (type.equals("boolean")) {
						listParseResult.add(parseBoolean(child));
					}
				} else {
					listParseResult.add(getElementValue(child));
				}
			}
		}
		return listParseResult;
	}

	/**
	 * 辞書型parseMap
	 * 子要素をid属性をキー、type属性に従って再帰的に解析した結果を値として、Mapにして返す。
	 * 
	 * @param root
	 * @return Map 
	 */
	private Map parseMap(Element root) {
		Map mapParseResult = new HashMap();
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (root.getType(i) == Node.ELEMENT) {
				Element child = (Element) root.getChild(i);
				// The id attribute is the key; a child without id is stored under a null key, and
				// a repeated id keeps only the last value because HashMap.put replaces it.
				String id = findAttributeValue("id", child);
				// elementの種類を判定しparseし、その結果をmapに追加する。
				String type = findAttributeValue("type", child);
				// An unhandled type is skipped, and a child with no type attribute is stored as a
				// string, just as in parseList.
				if (type != null) {
					if (type.equals("string")) {
						mapParseResult.put(id, getElementValue(child));
					} else if (type.equals("list")) {
						mapParseResult.put(id, parseList(child));
					} else if (type.equals("map")) {
						mapParseResult.put(id, parseMap(child));
					} else if (type.equals("cdata")) {
						mapParseResult.put(id, parseDocument(child));
					} else if (type.equals("int")) {
						mapParseResult.put(id, parseInteger(child));
					} else if (type.equals("long")) {
						mapParseResult.put(id, parseLong(child));
					} else if (type.equals("boolean")) {
						mapParseResult.put(id, parseBoolean(child));
					}
				} else {
					mapParseResult.put(id, getElementValue(child));
				}
			}
		}
		return mapParseResult;
	}

	/**
	 * element値取得
	 * 
	 * @param tag
	 * @return 取得したstring
	 */
	private String getElementValue(Element tag) {
		if (tag == null) {
			return null;
		}
		String value;
		// An empty tag such as <a/> gives "" rather than null, so a present but empty argument can
		// be told apart from a missing one.
		if (tag.getChildCount() > 0) {
			// TEXT(4)の子ノードのみ連結する
			StringBuffer stringBuffer = new StringBuffer();
			// Only TEXT nodes are joined, so CDATA sections and child elements are ignored; e.g.
			// "ab", then a child element, then "cd" yields "abcd".
			for (int i = 0; i < tag.getChildCount(); i++) {
				if (tag.getType(i) == Node.TEXT) {
					stringBuffer.append(tag.getText(i));
				}
			}
			value = stringBuffer.toString();
			if (encryptionEnabled) {
				if ("true".equals(tag.getAttributeValue(null, "encrypt"))) {
					// The whole joined text is decrypted as a single ciphertext.
					value = cryptUtil.decryptByCommonKey(value);
				}
			}
		} else {
			// An empty tag is returned as "" without decryption, even when it is marked
			// encrypt="true".
			value = "";
		}
		return value;
	}

	/**
	 * element値取得
	 * 
	 * @param tag
	 * @return 取得したdocument
     * 
     * 生成されたKXmlパーサを使用してparse
	 */
	private static Document parseDocument(Element tag) {
	    Document document = null;
	    InputStream is = null;
	    String string = null;
		String value;
		if (tag == null) {
			return null;
		}
		for (int i = 0; i < tag.getChildCount(); i++) {
			// Only the first CDATA child is used; later ones are ignored.
			if (tag.getType(i) == Node.CDSECT) {
				string = (String) tag.getChild(i);
				break;
			}
			continue;
		}
		// A Document is created even when there is no CDATA, so a present tag never yields null
		// here.
		document = new Document();
		if (string != null) {
		    value = string;
		    // XML宣言より前の部分を除去する
		    int cDataStartIndex = value.indexOf("<?xml");
	        if (cDataStartIndex != -1) {
	            value = value.substring(cDataStartIndex);
	            
	        }
		    try {
		        is = new ByteArrayInputStream(value.getBytes("UTF-8"));
		        KXmlParser kXmlParser = new KXmlParser();
		        kXmlParser.setInput(is, "UTF-8");
		        // Parse errors are only logged, and the Document, possibly partly filled, is still
		        // returned.
		        document.parse(kXmlParser);
		    } catch (UnsupportedEncodingException e) {
		    	SystemLog.writeError("", "sdipprsc", "RpcGetter", "getElementValueByCdata()", 30200999, 0,
		            "[Error] UnsupportedEncodingException - " + e.getMessage());
		    } catch (XmlPullParserException e) {
		    	SystemLog.writeError("", "sdipprsc", "RpcGetter", "getElementValueByCdata()", 30200999, 0,
		            "[Error] XmlPullParserException - " + e.getMessage());
		    } catch (IOException e) {
		    	SystemLog.writeError("", "sdipprsc", "RpcGetter", "getElementValueByCdata()", 30200999, 0,
		            "[Error] IOException - " + e.getMessage());
		    } finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					SystemLog.writeDebug("", "sdipprsc", "RpcGetter", "getElementValueByCdata()", 0, 0, "[Debug] Failed to close ByteArrayInputStream.");
				}
			}
		}
		return document;
	}
	
	/**
	 * element値取得
	 * 
	 * @param tag
	 * @return 取得したInteger
	 */
	private Integer parseInteger(Element tag) {
		if (tag == null) {
			return null;
		}
		Integer integer = null;
		// Same parsing rules as the int getter but without a type check, since parseList and
		// parseMap have already dispatched on the type.
		String intString = getElementValue(tag);
		try {
			integer = Integer.valueOf(intString);
		} catch (NumberFormatException e) {
			integer = null;
		}
		return integer;
	}
	
	/**
	 * element値取得。
	 * @param tag 解析するxmlの断片。
	 * @return 解析したLong。
	 */
	private Long parseLong(Element tag) {
		if (tag == null) {
			return null;
		}
		Long longValue = null;
		String longString = getElementValue(tag);
		try {
			longValue = Long.valueOf(longString);
		} catch (NumberFormatException e) {
			longValue = null;
		}
		return longValue;
	}
	
	/**
	 * element値取得
	 * 
	 * @param tag
	 * @return 取得したboolean
	 */
	private Boolean parseBoolean(Element tag) {
		if (tag == null) {
			return null;
		}
		String value = getElementValue(tag);
		// As in the Boolean getter, any text other than "true" (ignoring case) gives FALSE, not
		// null.
		return Boolean.valueOf(value);
	}

	/**
	 * 復号したXml文字列を同じロジックで処理するため、内部にgetterを作る。
	 * @param xmlString
	 * @return initializedRpcInternalGetter
	 */
	private RpcInternalGetter createInternalGetter(String xmlString) {
		// Returned even when init fails; its getter field then stays null, and getList and getMap
		// return null.
		RpcInternalGetter internalGetter = new RpcInternalGetter();
		//RpcInternalGetterのinit
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			// 内部getterはinitしたところでreturn
			internalGetter.init(is);
		} catch (UnsupportedEncodingException e) {
			SystemLog.writeError("", "sdipprsc", "RpcGetter", "getInitializedInternalGetter()", 30200999, 0,
	            "[Error] UnsupportedEncodingException - " + e.getMessage());
		} catch (IOException e) {
			SystemLog.writeError("", "sdipprsc", "RpcGetter", "getInitializedInternalGetter()", 30200999, 0,
	                "[Error] IOException - " + e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				SystemLog.writeDebug("", "sdipprsc", "RpcGetter", "getInitializedInternalGetter()", 0, 0, "[Debug] Failed to close ByteArrayInputStream.");
			}
		}
		return internalGetter;
	}

	/**
	 * 子要素の値を連結し、共通鍵で復号する。
	 * 
	 * @param parent
	 * @return 連結・復号したデータ
	 */
	private String decryptChildStrings(Element parent) {
		// Sized by all children, text nodes included, so it bounds the number of element children
		// from above.
		String[] childrenStrings = new String[parent.getChildCount()];
		// 暗号文のところだけjoinして復号
		int realCounter = 0;
		for (int i = 0; i < childrenStrings.length; i++) {
			// Only element children carry ciphertext pieces, and each piece is read through
			// getElementValue.
			if (parent.getType(i) == Node.ELEMENT) {
				Element child = (Element) parent.getChild(i);
				childrenStrings[realCounter] = getElementValue(child);
				realCounter++;
			}
		}
		// The pieces are trimmed to exactly realCounter entries in document order; e.g. children
		// [text, elem, text, elem, text] fill the first two slots, giving a two-element array.
		String[] convertedChildrenStrings = new String[realCounter];
		if (realCounter != childrenStrings.length) {
			for (int i = 0; i < convertedChildrenStrings.length; i++) {
				if (childrenStrings[i] == null) {
					continue;
				}
				convertedChildrenStrings[i] = childrenStrings[i];
			}
		} else {
			System.arraycopy(childrenStrings, 0, convertedChildrenStrings, 0, convertedChildrenStrings.length);
		}
		// CryptUtil turns the ordered pieces into the plaintext XML fragment.
		return cryptUtil.decryptByCommonKeyFromStringArray(convertedChildrenStrings);
	}

	/**
	 * parse済みgetterから配列、連想配列を取り出すための内部クラス
	 */
	private final class RpcInternalGetter extends AbstractXmlAccessor {
		/**
		 * Set only after super.init succeeds; null tells getList and getMap that initialisation
		 * failed.
		 */
		private RpcGetter getter = null;
		private RpcInternalGetter() {};
		
		public final void init(InputStream is) throws IOException {
			try {
				super.init(is);
				// Builds a fresh RpcGetter whose CryptUtil comes from
				// commonKeyForCommunicationData inside the decrypted tree.
				this.getter = new RpcGetter(getRoot());
			} catch (IOException e) {
				SystemLog.writeError("", "sdipprsc", "RpcInternalGetter", "init()", 30200998, 0,
						"[Error] Failed to init(is).");
				// Rethrown so that createInternalGetter logs the failure as well; the stream is
				// closed both here and by the caller.
				throw e;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					SystemLog.writeDebug("", "sdipprsc", "RpcInternalGetter", "init()", 0, 0, "[Debug] Failed to close InputStream.");
				}
			}
		}

		public final List getList(String argumentName) {
			if (this.getter != null) {
				// Reads from the inner root, so argumentName must name a tag inside the decrypted
				// fragment; if that tag is encrypted again, the decrypt and reparse cycle repeats.
				return this.getter.getArgumentValueByList(argumentName, this.getRoot());
			} else {
				return null;
			}
		}
		public final Map getMap(String argumentName) {
			if (this.getter != null) {
				return this.getter.getArgumentValueByMap(argumentName, this.getRoot());
			} else {
				return null;
			}
		}
	}
	
	/**
	 * ELEMENT内のatribute値を返す
	 *
	 * @param attributeName 取得対象ELEMENTのattribute名
	 * @param element 取得対象ELEMENT
	 * @return 対象ELEMENT内に設定されたattribute名の値
	 */
    private static String findAttributeValue(String attributeName, Element element) {
        String attributeValue = null;
        // Matches on the attribute name alone, whatever its namespace, unlike
        // getAttributeValue(null, name) used elsewhere; it returns the first match, or null when
        // none matches.
        int attributeCount = element.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (element.getAttributeName(i).equals(attributeName)) {
                attributeValue = element.getAttributeValue(i);
                break;
            }
        }
        return attributeValue;
    }
}
