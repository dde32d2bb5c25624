/*
 * Reads one destination-data section of a distribution XML into a profile id, a group id and a map
 * from project id to that project's plugin settings reader. It can read from a pull parser
 * positioned at the section or from a built kDOM element. Both paths fill the same three fields,
 * which the getters then only read. The element path follows the nesting profile, group, project,
 * while the parser path matches those tag names at any depth until the section ends.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配信先リスト情報スキーマ解析クラス。
 *
 */
public class DestinationDataSchema {

    private String profileId;
    private String groupId;
    /**
     * A repeated project id keeps only its last reader.
     */
    private Map pluginsByProject;

    /**
     * コンストラクタ。
     *
     * @param parser パーサー
     */
    public DestinationDataSchema(KPullParserWrapper parser) {
        pluginsByProject = new HashMap();
        loadFromParser(parser);
    }

    /**
     * コンストラクタ。
     *
     * @param element Element
     */
    public DestinationDataSchema(Element element) {
        pluginsByProject = new HashMap();
        loadFromElement(element);
    }

    /**
     * element から情報を読み出す。
     *
     * @param element Element
     */
    private void loadFromElement(Element element) {
        Element profEl = KDomUtil.findChildElement(
                element, DistributionDataXmlConsts.PROFILE);
        profileId = KDomUtil.getAttrValue(profEl, DistributionDataXmlConsts.ID);
        Element grEl = KDomUtil.findChildElement(
                profEl, DistributionDataXmlConsts.GROUP);
        groupId = KDomUtil.getAttrValue(grEl, DistributionDataXmlConsts.ID);
        for (Element projEl : KDomUtil.getChildElements(
                grEl, DistributionDataXmlConsts.PROJECT)) {
            String projectId = KDomUtil.getAttrValue(
                    projEl, DistributionDataXmlConsts.ID);
            PluginSettingsXmlGetter pluginsRep =
                    new PluginSettingsXmlGetter(projEl);
            pluginsByProject.put(projectId, pluginsRep);
        }
    }

    /**
     * パーサーから情報を読み出す。
     *
     * @param parser パーサー
     */
    private void loadFromParser(KPullParserWrapper parser) {
        try {
            // The pull parser gives a start tag and its end tag the same depth, so recording the
            // depth here lets the loop stop at the section's own end tag.
            int startDepth = parser.getDepth();
            int eventType = parser.getEventType();
            // A do-while is used so the current event is examined before the first next call; a
            // truncated document still ends the loop at END_DOCUMENT.
            do {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    if (DistributionDataXmlConsts.PROFILE.equals(
                            parser.getName())) {
                        profileId = parser.getAttributeValue(
                                DistributionDataXmlConsts.ID);
                    } else if (DistributionDataXmlConsts.GROUP.equals(
                            parser.getName())) {
                        groupId = parser.getAttributeValue(
                                DistributionDataXmlConsts.ID);
                    } else if (DistributionDataXmlConsts.PROJECT.equals(
                            parser.getName())) {
                        String projectId = parser.getAttributeValue(
                                DistributionDataXmlConsts.ID);
                        // The reader gets the shared parser while it sits on the project start
                        // tag, and this loop continues from wherever that reader leaves the
                        // parser.
                        PluginSettingsXmlGetter pluginsRep =
                                new PluginSettingsXmlGetter(parser);
                        pluginsByProject.put(projectId, pluginsRep);
                    }
                }
                eventType = parser.next();
            } while (!(startDepth == parser.getDepth()
                    && eventType == XmlPullParser.END_TAG));
        } catch (XmlPullParserException e) {
            // Errors are only printed; fields read before the failure are kept and the rest stay
            // unset.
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
        return profileId;
    }

    /**
     * グループIDを返す。
     *
     * @return グループID
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * プロジェクトID一覧を返す。
     *
     * @return プロジェクトID一覧
     */
    public List getProjectIdList() {
        // Builds a new list on each call, in HashMap key order rather than document order.
        Iterator it = pluginsByProject.keySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * プロジェクトごとのプラグインの設定情報を返す。
     *
     * @param projectId プロジェクトID
     * @return プラグインの設定情報
     */
    public PluginSettingsXmlGetter getPluginsRepository(String projectId) {
        return (PluginSettingsXmlGetter) pluginsByProject.get(projectId);
    }
}
