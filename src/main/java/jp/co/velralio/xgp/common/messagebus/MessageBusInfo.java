/*
 * Reads an XML settings file into a kXML document and answers queries against it. The queries are
 * whether a component's message is listed for sending, what kind a message is, and the value lists
 * under MessageBusNumber and ManagerNumber elements. load has to run first, and with no document
 * every query falls back to a default. findNode selects a top-level element by name and then a
 * child by its first attribute. getElementText supplies the trimmed text used in every comparison.
 */
package jp.co.velralio.xgp.common.messagebus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * メッセージに関する情報を管理するクラスです。
 */
public class MessageBusInfo {

    /** Documentオブジェクト */
    private Document document = null;

    /** メッセージ送信の判定結果を表すキー */
    public static final String MESSAGE_FLAG = "MESSAGE_FLAG";
    /** メッセージの種類を表すキー */
    public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    /**メッセージの種類：ステータス系 */
    public static final String TYPE_STATUS = "status";
    /** メッセージの種類：イベント系 */
    public static final String TYPE_EVENT = "event";

    /** コンストラクタ。<br> 何もしない。 */
    public MessageBusInfo() {
    }

    /**
     * MessageBusInfoの各設定をxmlより構築します。<br>
     * 設定保持のxmlが存在しない場合は何もしません。<br>
     * @param path 設定xmlのフルパス
     */
    public void load(String path) {
        // A null path or a missing file returns here and keeps whatever document an earlier load
        // produced.
        if (path == null) {
            return;
        }

        File file = new File(path);

        if (!file.exists()) {
            return;
        }

        // From here the old document is dropped. A failure while opening the file leaves it null,
        // while a parse failure leaves the new Document assigned even though parsing did not
        // finish.
        document = null;
        KXmlParser parser = null;
        try {
            parser = new KXmlParser();
            ((XmlPullParser) parser).setInput(new FileReader(path));
            document = new Document();
            document.parse(parser);
        } catch (FileNotFoundException e) {
            return;
        } catch (XmlPullParserException e) {
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * メッセージ送信の判定を行い、結果を返します。
     * @param from メッセージ送信元のコンポーネント名
     * @param message 送信メッセージ
     * @return メッセージ送信の判定結果(キーMESSAGE_FLAG)と、
     *         メッセージの種類(キーMESSAGE_TYPE)を格納したMap。
     *         メッセージの種類はステータス系(TYPE_STATUS)、イベント系(TYPE_EVENT)、
     *         または未定義("TYPE_NULL")です。
     * @see #TYPE_STATUS
     * @see #TYPE_EVENT
     * @see #MESSAGE_FLAG
     * @see #MESSAGE_TYPE
     */
    public Map checkMessage(String from, String message) {

        Map map = new HashMap();

        String type = null;
        boolean flag = false;

        // flag starts false and turns true for a null sender or message, or when nothing is
        // loaded. In those cases the listing check is skipped.
        if (from == null || message == null) {
            flag = true;
        }
        if (document == null) {
            flag = true;
        }
        if (flag == false) {
            Node target = null;
            // Takes the first decisionAboutSendingMessage element and then its first child whose
            // first attribute equals from. If there is no such child, the message counts as
            // unlisted.
            target = findNode(document.getRootElement(), "decisionAboutSendingMessage", from , null);
            boolean msgCheck = true;
            if (target == null) {
                msgCheck = false;
            }

            if (msgCheck == true) {
                msgCheck = false;
                for (int i = 0; i < target.getChildCount(); i++) {
                    if (target.getType(i) == Node.ELEMENT) {
                        Element element = (Element)target.getChild(i);
                        String text = getElementText(element);
                        if (text.equals(message)) {
                            msgCheck = true;
                            break;
                        }
                    }
                }
            }
            // flag ends false when the message is among that child's element texts and true
            // otherwise. For example, a child holding only RELOAD gives false for RELOAD and true
            // for LOCK.
            flag = !msgCheck;
            }

            // Names in MessageReceiver.Message are always status messages, whatever the XML says.
            // Message[i].equals(null) is false, so a null message falls through.
            for (int i = 0; i < MessageReceiver.Message.length; i++) {
                if (MessageReceiver.Message[i].equals(message) && message != null) {
                    type = TYPE_STATUS;
                    break;
                }
            }
            if (type == null) {
                if (document != null && message != null) {
                // For DefinedMessage, findNode returns the element itself rather than one of its
                // children.
                Node message_type = findNode(document.getRootElement(), "DefinedMessage", null, null);

                if (message_type != null) {
                    String  chk_type = null;
                    boolean msgCheck = false;
                    // The loop does not stop at the first match. With duplicate message entries,
                    // the type attribute of the last matching entry that has one wins.
                    for (int i = 0; i < message_type.getChildCount(); i++) {
                        if (message_type.getType(i) == Node.ELEMENT) {
                            Element element = (Element)message_type.getChild(i);
                            if (element.getName().equals("message")) {
                                String text = getElementText(element);
                                if (text.equals(message)) {
                                    msgCheck = true;
                                    for (int j = 0; j < element.getAttributeCount(); j++) {
                                        String attributeName = element.getAttributeName(j);
                                        if (attributeName.equals("type")) {
                                            String attributeValue = element.getAttributeValue(j);
                                            chk_type = attributeValue;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A type other than status or event is dropped to null, which later becomes
                    // TYPE_STATUS. For example, type="alarm" ends as status.
                    if (chk_type != null) {
                        if (!(chk_type.equals(TYPE_STATUS)) && !(chk_type.equals(TYPE_EVENT))) {
                            chk_type = null;
                        }
                    }
                    // A message absent from DefinedMessage gets the literal TYPE_NULL, which also
                    // forces flag false below.
                    if (msgCheck == false) {
                        chk_type = "TYPE_NULL";
                    }
                    type = chk_type;
                }
                // null here covers both a missing DefinedMessage element and a match without a
                // usable type.
                if (type == null) {
                    type = TYPE_STATUS;
                } else if (type.equals("TYPE_NULL")) {
                    flag = false;
                }
                } else if (message == null) {
                    // A null message yields TYPE_NULL and flag false, overriding the true set at
                    // the start. A non-null message with no document falls back to status.
                    type = "TYPE_NULL";
                    flag = false;
                } else {
                    type = TYPE_STATUS;
                }
            }

        // Every path above assigns type, so both keys are always present and the type is never
        // null; flag is autoboxed to a Boolean.
        map.put(MESSAGE_TYPE, type);
        map.put(MESSAGE_FLAG, flag);
        return map;
    }

    /**
     * MessageBusNumberに設定された値のリストを取得します。<br>
     * 設定情報に指定がない場合は<code>null</code>が返されます。
     * @param matchingName MessageBusNumberに指定されたmatchingNameの値
     * @return 設定された値のリスト
     */
    public List getMessageBusNumber(String matchingName) {
        if (document == null) {
            return null;
        }
        Element messageNumber = document.getRootElement();
        // Picks the first MessageBusNumber element, then its child whose first attribute equals
        // matchingName. The texts of that child's element children form the list.
        messageNumber = findNode(messageNumber, "MessageBusNumber", matchingName, null);
        if (messageNumber == null) {
            return null;
        }
        return collectValues(messageNumber);
    }

    /**
     * ManagerNumberに設定された値のリストを取得します。<br>
     * 設定情報に指定がない場合は<code>null</code>が返されます。
     *
     * @param componentNameold コンポーネント名
     * @param matchingName ManagerNumberに指定されたmatchingNameの値
     * @return 設定された値のリスト
     */
    public List getComponentNumber(String componentNameold, String matchingName) {
        if (document == null) {
            return null;
        }
        Element messageNumber = document.getRootElement();
        // Here matchingName must equal the first attribute of the ManagerNumber element itself,
        // and componentNameold then selects the child by its first attribute.
        messageNumber = findNode(messageNumber, "ManagerNumber", componentNameold, matchingName);
        if (messageNumber == null) {
            return null;
        }
        return collectValues(messageNumber);
    }

    /**
     * 指定したノードの全ての子要素のテキストをリストで返します（子が無いときはnull）
     * @param node 検索対象のノードオブジェクト
     * @return 子ノードのテキスト
     */
    private List collectValues(Node node) {
        List list = new ArrayList();
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getType(i) == Node.ELEMENT) {
                Element element = (Element)node.getChild(i);
                list.add(getElementText(element));
            }
        }
        // An empty list becomes null, so callers see null both for a missing entry and for an
        // entry with no child elements.
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * 指定された element 内の text ノードのテキスト内容を返します。
     * @param element テキストの取得対象となるエレメントオブジェクト
     * @return 取得されたテキスト
     */
    private static String getElementText(Element element) {
        // Only direct text children are joined, nested element text is skipped, and the result is
        // empty rather than null when there is none. For example, " A" plus "B " gives "AB".
        StringBuffer result = new StringBuffer(200);
        int childCount = element.getChildCount();
        for (int i = 0; i < childCount; ++i)
            if (element.getType(i) == Node.TEXT)
                result.append(element.getText(i));
        return result.toString().trim();
    }

    /**
     * 該当するノードを検索します。
     * @param parent 検索する親ノードオブジェクト
     * @param nodeName 検索するノード名
     * @param from 検索する文字列1
     * @param message 検索する文字列2
     * @return 該当するノードオブジェクト
     */
    private static Element findNode(Element parent, String nodeName, String from, String message) {
        Element target = null;
        Element message_target = null;
        int i;
        // Takes the first child element with nodeName. For ManagerNumber, that element's first
        // attribute must also equal message.
        for (i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                Element element = (Element)parent.getChild(i);
                if (element.getName().equals(nodeName)) {
                    if (nodeName.equals("ManagerNumber")) {
                        if (element.getAttributeValue(0).equals(message)) {
                            message_target = element;
                            break;
                        }
                    } else {
                        message_target = element;
                        break;
                    }
                }
            }
        }
        boolean msgCheck;
        // i reaching the child count means the loop never broke, so nothing matched.
        if (i == parent.getChildCount()) {
            return null;
        } else if (nodeName.equals("DefinedMessage")) {
            return message_target;
        } else {
            msgCheck = false;
        }

        // Returns the first child element whose first attribute equals from, or null when none
        // does.
        for (i = 0; i < message_target.getChildCount(); i++) {
            if (message_target.getType(i) == Node.ELEMENT) {
                Element element = (Element)message_target.getChild(i);
                String attributeValue = element.getAttributeValue(0);
                if (attributeValue.equals(from)) {
                    target = element;
                    msgCheck = true;
                    break;
                }
            }
        }
        if (msgCheck) {
            return target;
        }

        if (i == message_target.getChildCount()) {
            return null;
        }

        return target;
    }
}
