/*
 * Reads a whole distribution data XML and exposes four sections: the destination list, login info,
 * flow skip info and user input data. The string and stream constructors wrap the input in a pull
 * parser, scan it once and destroy the parser in a finally block. The Document and Element
 * constructors look the sections up among the root's direct children. Each section goes to its own
 * reader object held in a field, and every public getter first checks that field and returns null
 * when it is unset. Plugin queries taking an attribute map also require both id and index keys.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配信データのXMLから情報を取得するクラス。
 *
 */
public class DistributionDataXmlGetter {
    /**
     * Null until a destinationData section is read; every destination getter treats null as having
     * no destination list.
     */
    private DestinationDataSchema destinationData;
    private PropertiesXmlGetter loginInfo;
    private PropertiesXmlGetter flowSkipInfo;
    private PluginSettingsXmlGetter userInputData;

    /**
     * コンストラクタ。
     *
     * @param xmlStr XML文字列
     */
    public DistributionDataXmlGetter(String xmlStr) {
        // Declared outside the try so the finally block can destroy it; it stays null if the
        // wrapper constructor itself throws, which is why destroy is guarded.
        KPullParserWrapper parser = null;
        try {
            parser = new KPullParserWrapper(xmlStr);
            loadFromParser(parser);
        } catch (IOException e) {
            // Read errors are printed and swallowed, so a malformed string yields an object whose
            // unread sections answer null.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.destroy();
            }
        }
    }

    /**
     * コンストラクタ。
     *
     * @param xmlStream XMLストリーム
     */
    public DistributionDataXmlGetter(InputStream xmlStream) {
        KPullParserWrapper parser = null;
        try {
            parser = new KPullParserWrapper(xmlStream);
            loadFromParser(parser);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.destroy();
            }
        }
    }

    /**
     * コンストラクタ。
     *
     * @param document XMLドキュメント
     */
    public DistributionDataXmlGetter(Document document) {
        // Uses the root element, so the sections must be direct children of the document root.
        loadFromElement(document.getRootElement());
    }

    /**
     * コンストラクタ。
     *
     * @param element XMLドキュメントのルートエレメント
     */
    public DistributionDataXmlGetter(Element element) {
        loadFromElement(element);
    }

    /**
     * element から情報を読み出す。
     *
     * @param element XMLドキュメントのルートエレメント
     */
    private void loadFromElement(Element element) {
        // Unlike the parser path, all four fields are assigned here as long as each reader
        // constructor returns normally.
        Element destEl = KDomUtil.findChildElement(
                element, DistributionDataXmlConsts.DESTINATION_DATA);
        destinationData = new DestinationDataSchema(destEl);
        Element loginInfoEl = KDomUtil.findChildElement(
                element, DistributionDataXmlConsts.LOGIN_INFO);
        loginInfo = new PropertiesXmlGetter(loginInfoEl);
        Element flowInfoEl = KDomUtil.findChildElement(
                element, DistributionDataXmlConsts.FLOW_SKIP_INFO);
        flowSkipInfo = new PropertiesXmlGetter(flowInfoEl);
        Element userInputDataEl = KDomUtil.findChildElement(
                element, DistributionDataXmlConsts.USER_INPUT_DATA);
        userInputData = new PluginSettingsXmlGetter(userInputDataEl);
    }

    /**
     * パーサーから情報を読み出す。
     *
     * @param parser パーサー
     */
    private void loadFromParser(KPullParserWrapper parser) {
        try {
            // Scans the entire document, not just the root's children, and dispatches on the name
            // of each start tag.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (DistributionDataXmlConsts.DESTINATION_DATA.equals(
                            parser.getName())) {
                        // DestinationDataSchema advances this same parser up to the section's end
                        // tag, so profile, group and project tags inside it never reach this
                        // dispatch.
                        destinationData = new DestinationDataSchema(parser);
                    } else if (DistributionDataXmlConsts.LOGIN_INFO.equals(
                            parser.getName())) {
                        // If a section appears more than once, the later one replaces the earlier
                        // reader.
                        loginInfo = new PropertiesXmlGetter(parser);
                    } else if (DistributionDataXmlConsts.FLOW_SKIP_INFO.equals(
                            parser.getName())) {
                        flowSkipInfo = new PropertiesXmlGetter(parser);
                    } else if (DistributionDataXmlConsts.USER_INPUT_DATA.equals(
                            parser.getName())) {
                        userInputData = new PluginSettingsXmlGetter(parser);
                    }
                }
                // Called after any section reader returns, so scanning resumes from the position
                // that reader left the parser at.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * プロファイルIDを返す。
     *
     * @return プロファイルID
     */
    public String getProfileId() {
        if (destinationData == null) {
            return null;
        }
        return destinationData.getProfileId();
    }

    /**
     * グループIDを返す。
     *
     * @return グループID
     */
    public String getGroupId() {
        if (destinationData == null) {
            return null;
        }
        return destinationData.getGroupId();
    }

    /**
     * 宛先一覧のプロジェクトID一覧を返す。
     * 宛先一覧がない場合はnullを返す。
     *
     * @return プロジェクトID一覧
     */
    public List getProjectIdList() {
        // The list is freshly built by DestinationDataSchema, in unspecified order.
        if (destinationData == null) {
            return null;
        }
        return destinationData.getProjectIdList();
    }

    /**
     * 宛先一覧のプロジェクトに設定されているプラグイン一覧を返す。
     * 宛先一覧がない場合はnullを返す。
     *
     * @param projectId プロジェクトID
     * @return プラグイン一覧
     */
    public List getDestinationDataPluginList(String projectId) {
        if (destinationData == null) {
            return null;
        }
        // A project id not in the destination list gives null here, and null is then returned.
        PluginSettingsXmlGetter pluginsRepository =
                destinationData.getPluginsRepository(projectId);
        if (pluginsRepository == null) {
            return null;
        }
        return pluginsRepository.getPluginList();
    }

    /**
     * パラメータにIDとインデックスがあるかをチェックする。
     *
     * @param attributes プラグイン検索属性マップ
     * @return true:あり false:なし
     */
    private static boolean hasIdAndIndex(Map attributes) {
        // Only key presence is checked, not values, and a null map throws NullPointerException
        // here; for example, a map holding only an id key returns false and the caller throws.
        if (attributes.containsKey(DistributionDataXmlConsts.ID)
                && attributes.containsKey(
                        DistributionDataXmlConsts.INDEX)) {
            return true;
        }
        return false;
    }

    /**
     * 指定された属性に該当する宛先一覧のプロジェクトに設定されている
     * プラグインのプロパティとタイプのマップを返す。
     * 宛先一覧がない場合はnullを返す。
     *
     * @param projectId プロジェクトID
     * @param attributes プラグイン検索属性マップ
     * @return プラグインのプロパティとタイプのマップ
     */
    public Map getDestinationDataPluginPropertyTypes(
            String projectId, Map attributes) {
        // The section check comes before the attribute check, so with no destination list even an
        // invalid attribute map returns null instead of throwing.
        if (destinationData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            // An unchecked exception, so callers are not forced to catch it; the project lookup is
            // never reached.
            throw new RuntimeException("Invalid attributes parameter.");
        }
        PluginSettingsXmlGetter pluginsRepository =
                destinationData.getPluginsRepository(projectId);
        // An unknown project id returns null, the same result as a missing destination list.
        if (pluginsRepository == null) {
            return null;
        }
        return pluginsRepository.getPluginPropertyTypes(attributes);
    }

    /**
     * 指定された属性に該当する宛先一覧のプロジェクトに設定されている
     * プラグインのプロパティマップを返す。
     * 宛先一覧がない場合はnullを返す。
     *
     * @param projectId プロジェクトID
     * @param attributes プラグイン検索属性マップ
     * @return プラグインのプロパティマップ
     */
    public Map getDestinationDataPluginProperties(
            String projectId, Map attributes) {
        if (destinationData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        PluginSettingsXmlGetter pluginsRepository =
                destinationData.getPluginsRepository(projectId);
        if (pluginsRepository == null) {
            return null;
        }
        // Same guards as the property-type query; only the final delegate call differs.
        return pluginsRepository.getPluginProperties(attributes);
    }

    /**
     * 指定された属性に該当する宛先一覧のプロジェクトに設定されている
     * プラグインの必須項目のプロパティマップを返す。
     * 宛先一覧がない場合はnullを返す。
     *
     * @param projectId プロジェクトID
     * @param attributes プラグイン検索属性マップ
     * @return プラグインの必須項目のプロパティマップ
     */
    public Map getDestinationDataPluginRequiredProperties(
            String projectId, Map attributes) {
        if (destinationData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        PluginSettingsXmlGetter pluginsRepository =
                destinationData.getPluginsRepository(projectId);
        if (pluginsRepository == null) {
            return null;
        }
        // This class offers only the required-property query for destinations; the not-required
        // variant exists for user input data only.
        return pluginsRepository.getRequiredPluginProperties(attributes);
    }

    /**
     * 宛先一覧のプラグインの設定情報を返す。
     *
     * @param projectId プロジェクトID
     * @return プラグインの設定情報
     */
    public PluginSettingsXmlGetter getDestinationDataPluginSettings(
            String projectId) {
        // Like the other destination getters, this returns null when destinationData is null.
        if (destinationData == null) {
            return null;
        }
        // Hands out the project's reader itself, so callers can run queries not wrapped here.
        return destinationData.getPluginsRepository(projectId);
    }

    /**
     * ログイン情報を返す。
     * ログイン情報がない場合はnullを返す。
     *
     * @return ログイン情報
     */
    public Map getLoginInfo() {
        if (loginInfo == null) {
            return null;
        }
        // Returns whatever map PropertiesXmlGetter builds for the loginInfo section.
        return loginInfo.getProperties();
    }

    /**
     * フロースキップ情報を返す。
     * フロースキップ情報がない場合はnullを返す。
     *
     * @return フロースキップ情報
     */
    public Map getFlowSkipInfo() {
        if (flowSkipInfo == null) {
            return null;
        }
        return flowSkipInfo.getProperties();
    }

    /**
     * ユーザ入力データのプラグイン一覧を返す。
     * ユーザ入力データがない場合はnullを返す。
     *
     * @return ユーザ入力データのプラグイン一覧
     */
    public List getUserInputDataPluginList() {
        if (userInputData == null) {
            return null;
        }
        return userInputData.getPluginList();
    }

    /**
     * 指定された属性に該当するユーザ入力データプラグインの
     * プロパティとタイプのマップを返す。
     * ユーザ入力データがない場合はnullを返す。
     *
     * @param attributes プラグイン検索属性マップ
     * @return プロパティとタイプのマップ
     */
    public Map getUserInputDataPluginPropertyTypes(Map attributes) {
        // As for destinations, the missing-section check runs before the attribute check.
        if (userInputData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        return userInputData.getPluginPropertyTypes(attributes);
    }

    /**
     * 指定された属性に該当するユーザ入力データプラグインの
     * プロパティマップを返す。
     * ユーザ入力データがない場合はnullを返す。
     *
     * @param attributes プラグイン検索属性マップ
     * @return プロパティマップ
     */
    public Map getUserInputDataPluginProperties(Map attributes) {
        if (userInputData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        return userInputData.getPluginProperties(attributes);
    }

    /**
     * 指定された属性に該当するユーザ入力データプラグインの
     * 必須項目プロパティマップを返す。
     * ユーザ入力データがない場合はnullを返す。
     *
     * @param attributes プラグイン検索属性マップ
     * @return 必須項目プロパティマップ
     */
    public Map getUserInputDataPluginRequiredProperties(Map attributes) {
        if (userInputData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        return userInputData.getRequiredPluginProperties(attributes);
    }

    /**
     * 指定された属性に該当するユーザ入力データプラグインの
     * 必須項目以外プロパティマップを返す。
     * ユーザ入力データがない場合はnullを返す。
     *
     * @param attributes プラグイン検索属性マップ
     * @return 必須項目以外プロパティマップ
     */
    public Map getUserInputDataPluginNotRequiredProperties(Map attributes) {
        if (userInputData == null) {
            return null;
        }
        if (!hasIdAndIndex(attributes)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        // Mirrors the required-property query for properties not marked required.
        return userInputData.getNotRequiredPluginProperties(attributes);
    }

    public void destroy() {
    }
}
