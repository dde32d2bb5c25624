/*
 * Writes a Document tree as XML through an XmlPull XmlSerializer, declaring each namespace with a
 * generated short prefix. serialize sets up the output and calls writeElement on the root.
 * writeElement recurses through child elements and pushes one namespace scope per element onto
 * namespaceScopes. declarePrefix consults that stack so that a namespace already in force is not
 * declared again. prefixChars is shared across all calls and serves as a counter for generated
 * prefixes.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.xml.Attribute;
import jp.co.velralio.dsdk.net.webdav.xml.Document;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

import org.xmlpull.v1.XmlSerializer;

public class DocumentSerializer implements Serializer {

	/**
	 * プレフィックス構成文字
	 */
	private char[] prefixChars = new char[] {'a'};

	/**
	 * 名前空間スコープ
	 */
	private Vector namespaceScopes = new Vector();

	/**
	 * XML Document
	 */
	protected Document document;

	/**
	 * XmlSerializer
	 */
	private XmlSerializer xmlSerializer = null;


	/**
	 * シリアライザを生成します
	 * @return シリアライザ
	 * @throws SerializeException 生成に失敗した場合
	 */
	protected XmlSerializer newSerializer() throws SerializeException {
		// Returns the XmlSerializer given to the constructor. A subclass can override this to
		// supply another one.
		return xmlSerializer;
	}

	/**
	 * コンストラクタです。
	 * @param doc ドキュメント
	 */
	public DocumentSerializer(Document doc, XmlSerializer xmlSerializer) {
		super();
		this.document = doc;
		this.xmlSerializer = xmlSerializer;
	}

	/**
	 * ドキュメントを取得します。
	 * @return ドキュメント
	 */
	public Document getDocument() {
		return document;
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.dsdk.internal.net.webdav.serialize.Serializer#serialize(java.io.OutputStream, java.lang.String)
	 */
	public void serialize(OutputStream stream, String encoding) throws SerializeException, IOException {

		// Stale scopes left behind by an earlier call that threw midway would make declarePrefix
		// skip namespaces that this document still needs.
		namespaceScopes.clear();

		XmlSerializer serializer = newSerializer();
		serializer.setOutput(stream, encoding);
		// Passing null as the standalone argument tells XmlPull to leave the standalone attribute
		// out of the XML declaration.
		serializer.startDocument(encoding, null);

		writeElement(serializer, document.getElement());

		serializer.endDocument();
	}

	/**
	 * Element を Serialize します。
	 * @param ser XmlSerializer
	 * @param elem Element
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void writeElement(XmlSerializer ser, Element elem) throws IllegalArgumentException, IllegalStateException, IOException {

		// The new scope is pushed before any declaration, so namespaces first seen on this element
		// are recorded at its depth and dropped again at the matching pop.
		namespaceScopes.add(new Vector());
		// XmlPull applies setPrefix to the next startTag. The element's own namespace and its
		// attribute namespaces therefore have to be bound before startTag is called.
		declarePrefix(ser, elem.getName().getNamespace());
		Iterator preAttrs = elem.getAttributes();
		while (preAttrs.hasNext()) {
			declarePrefix(ser, ((Attribute)preAttrs.next()).getName().getNamespace());
		}

		ser.startTag(elem.getName().getNamespace(), elem.getName().getName());

		declarePrefix(ser, elem.getName().getNamespace());

		Iterator attrs = elem.getAttributes();
		while (attrs.hasNext()) {
			Attribute attr = (Attribute)attrs.next();
			declarePrefix(ser, attr.getName().getNamespace());
			ser.attribute(attr.getName().getNamespace(), attr.getName().getName(), attr.getValue());
		}

		Iterator childs = elem.getChilds();
		while (childs.hasNext()) {
			Object obj = childs.next();
			if( obj instanceof Element ) {
				Element childElement = (Element)obj;
				// The child's namespace is recorded while the parent's scope is still on top of
				// the stack. The pending setPrefix then lands on the child's start tag.
				declarePrefix(ser, childElement.getName().getNamespace());
				writeElement(ser, childElement);
			} else if( obj instanceof String ) {
				// String children are written as escaped text. Children of any other type are
				// silently skipped.
				ser.text((String)obj);
			}
		}

		ser.endTag(elem.getName().getNamespace(), elem.getName().getName());

		// Pops this element's scope, so namespaces recorded at this depth stop counting as
		// declared for later siblings' subtrees.
		namespaceScopes.remove(namespaceScopes.size() - 1);
	}

	/**
	 * 名前空間に対するプレフィックスを記述します。
	 * @param ser XmlSerializer
	 * @param namespace 名前空間
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void declarePrefix(XmlSerializer ser, String namespace) throws IllegalArgumentException, IllegalStateException, IOException {

		// No namespace needs no prefix; an xmlns:x="" declaration is not allowed in XML 1.0.
		if( namespace == null || namespace.length() == 0 ) {
			return;
		}

		// すでに定義済か？
		boolean isDefined = false;
		// Any enclosing scope counts as a match, because a prefix declared on an ancestor remains
		// in force for its descendants.
		for( int scopeIndex = 0; scopeIndex < namespaceScopes.size(); scopeIndex++ ) {
			Vector scope = (Vector)namespaceScopes.get(scopeIndex);
			if( scope.contains(namespace) ) {
				isDefined = true;
				break;
			}
		}
		if( isDefined ) {
			// 定義済
			return;
		}

		// The namespace is recorded in the innermost scope, which is the element currently being
		// written.
		Vector scope = (Vector)namespaceScopes.get(namespaceScopes.size() - 1);
		scope.add(namespace);

		// プレフィックスを作成する
		String prefix = new String(prefixChars);
		int index;
		for( index = prefixChars.length - 1; index >= 0; index-- ) {
			if( prefixChars[index] != 'z' ) {
				prefixChars[index] ++;
				break;
			}
			prefixChars[index] = 'a';
		}
		// プレフィックスを拡張する
		if( index < 0 ) {
			prefixChars = new char[prefixChars.length + 1];
			for( int j = 0; j < prefixChars.length; j++ ) {
				prefixChars[j] = 'a';
			}
		}

		ser.setPrefix(prefix, namespace);
	}
}
