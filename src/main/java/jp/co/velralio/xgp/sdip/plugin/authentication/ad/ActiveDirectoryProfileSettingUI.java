/*
 * Builds the Active Directory authentication profile screen as a list of kxml Element parts and
 * validates the events that screen sends back. getUI lays out the KDC and domain-name edit boxes,
 * a separator, and the trusted-domain label and data grid. TrustedDomain builds that grid together
 * with its add, edit and delete dialogs. The ids registered on those parts ("addDialog_General",
 * "editDialog_General", the grid id, and the "_ADD"/"_EDIT" mapping ids) are the same keys uiEvent
 * matches and reads from mappingValue. Failed checks throw PluginException with a numeric code;
 * every other path returns a DefaultEventResult. ValidationException fixes the screen id to
 * SCREEN_ID.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.ad;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.AdministrationException;
import jp.co.velralio.xgp.common.authorization.RoleAdmin;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.DefaultEventResult;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Element;

/**
 * Active Directory認証プロファイル設定UIを生成・処理するためのクラスです。
 */
class ActiveDirectoryProfileSettingUI {
    /**
     * スクリーンIDです。
     */
    public static final String SCREEN_ID = "XG2010+";

    /**
     * KDCのIDです。
     */
    public static final String ID_KDC = "kdc";

    /**
     * ドメイン名のIDです。
     */
    public static final String ID_DOMAIN_NAME = "domain_name";

    /**
     * 信頼するドメインのIDです。
     */
    public static final String ID_TRUSTED_DOMAINS = "trusted_domains";

    /**
     * 信頼するドメインのKDCのIDです。
     */
    public static final String ID_TRUSTED_KDC = "trusted_kdc";

    /**
     * 信頼するドメイン名のIDです。
     */
    public static final String ID_TRUSTED_DOMAIN_NAME = "trusted_domain_name";

    /**
     * 信頼されているドメイン設定情報のサーバーアドレスのデータ名です。
     */
    private static final String DATANAME_SERVER_ADDR = "trusted_kdc";

    /**
     * 信頼されているドメイン設定情報のドメイン名のデータ名です。
     */
    private static final String DATANAME_DOMAIN_NAME = "trusted_domain_name";

    /**
     * 信頼されているドメイン設定情報(追加ダイアログ)のサーバーアドレスのデータ名です。
     */
    private static final String ADD_MAPPING_ID_SERVER_ADDR = "trusted_kdc_ADD";

    /**
     * 信頼されているドメイン設定情報(追加ダイアログ)のドメイン名のデータ名です。
     */
    private static final String ADD_MAPPING_ID_DOMAIN_NAME =
        "trusted_domain_name_ADD";

    /**
     * 信頼されているドメイン設定情報(編集ダイアログ)のサーバーアドレスのデータ名です。
     */
    private static final String EDIT_MAPPING_ID_SERVER_ADDR =
        "trusted_kdc_EDIT";

    /**
     * 信頼されているドメイン設定情報(編集ダイアログ)のドメイン名のデータ名です。
     */
    private static final String EDIT_MAPPING_ID_DOMAIN_NAME =
        "trusted_domain_name_EDIT";

    /**
     * 選択されているアイテムのIDです。
     */
    private static final String SELECTED_ITEMS_ID = "selectedItems";

    /**
     * Active Directory認証プロファイル設定UIのデータを生成します。
     *
     * @param language 表示言語
     * @return UIデータ
     */
    public static List getUI(String language) {
        // Elements are added in display order, and the caller receives this raw List of Element.
        List ret = new ArrayList();

        // KDCラベル
        Element kdc = UIUtil.createLabel("kdc_label", getDisplayText(
            language, "SDiP_Admin_00803"));
        ret.add(kdc);
        // kdcボックス
        Element kdcBox = UIUtil.createEditBox(ID_KDC, true, true,
            true, null,
            false, null, null, null,
            String.valueOf(128), true);
        ret.add(kdcBox);
        // ドメイン名ラベル
        Element domainName = UIUtil.createLabel("domain_name_label",
            getDisplayText(language, "SDiP_Admin_00003"));
        ret.add(domainName);
        // domain_nameボックス
        Element domainNameBox = UIUtil.createEditBox(ID_DOMAIN_NAME, true,
            true, true, null,
            false, null, null, null,
            String.valueOf(1000), true);
        // The KDC box is given 128 and the domain box 1000 as string arguments. The same pairs
        // reappear on the add and edit dialog boxes, so a change here usually needs matching
        // changes there.
        ret.add(domainNameBox);

        // 配置
        AuthSettingUIHelper.setPartsPosition(ret, 0, 0, 1, 5, 12);

        // 区切り線
        ret.add(UIUtil.createHLine("hLine", true, 2, 0, 27));

        // The TrustedDomain constructor throws NullPointerException on a null language. A null
        // language therefore fails here, after the two label lookups above have already run.
        TrustedDomain trust = new TrustedDomain(language);
        Element trustedDomainText = trust.createLabel();
        ret.add(trustedDomainText);
        // The trusted-domain parts use positions 3, 4 and 5: the label is at 3, the buttons at 4
        // and the grid at 5. These numbers should be changed together.
        UIUtil.setPosition(trustedDomainText, 3, 0, 1, 14);

        // This 4 becomes the first setPosition argument of the add, edit and delete buttons, which
        // places them between the label (3) and the grid (5).
        Element trustedDomainTable = trust.createDataGrid(4);
        ret.add(trustedDomainTable);
        UIUtil.setPosition(trustedDomainTable, 5, 1, 5, 26);

        return ret;
    }

    /**
     * Active Directory認証プロファイル設定UIのイベントを処理します。
     *
     * @param screenId スクリーンID
     * @param dataId データID
     * @param eventId イベントID
     * @param mappingValue イベントを通知したデータにマッピングされている画面の情報
     * @param subject Subject
     * @param showId 表示画面ID
     * @return イベントの実行結果
     * @throws PluginException 入力値が不正な場合
     */
    public static EventResult uiEvent(String screenId, String dataId,
            String eventId, Map mappingValue, Subject subject, String showId)
            throws PluginException {

        // Only four combinations of dataId and eventId are checked. Any other event falls through
        // to a plain success result.
        if ("addDialog_General".equals(dataId)
                && "onCloseOK".equals(eventId)) {
            // 信頼するドメイン追加ダイアログ
            String domainName = (String) mappingValue
                    .get(ADD_MAPPING_ID_DOMAIN_NAME);
            // 信頼するドメイン名とドメイン名が一致する場合はエラー
            if (domainName != null && domainName.equals(
                    mappingValue.get(ID_DOMAIN_NAME))) {
                // The comparison uses case-sensitive String.equals. For example, with own domain
                // "corp.local", adding "corp.local" throws 10900014, but adding "CORP.LOCAL"
                // passes this check.
                throw new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900014);
            }

            // These are the grid's current rows, each a Map keyed by column data name. This branch
            // expects the list to be present in mappingValue.
            List trusted = (List) mappingValue
                    .get(ID_TRUSTED_DOMAINS);
            List domainList = new ArrayList(
                    trusted.size() + 1);
            for (Iterator it = trusted.iterator(); it.hasNext();) {
                Map val = (Map) it.next();
                domainList.add(val.get(ID_TRUSTED_DOMAIN_NAME));
            }

            // contains uses equals, so a new name matches an existing row only when the strings
            // are exactly equal. For example, with rows "a.local" and "b.local", adding "b.local"
            // throws 10900013.
            if (domainList.contains(domainName)) {
                throw new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900013);
            }

        } else if ("editDialog_General".equals(dataId)
                && "onCloseOK".equals(eventId)) {
            // 信頼するドメイン編集ダイアログ

            String domainName = (String) mappingValue
                    .get(EDIT_MAPPING_ID_DOMAIN_NAME);
            // 信頼するドメイン名とドメイン名が一致する場合はエラー
            if (domainName != null && domainName.equals(
                    mappingValue.get(ID_DOMAIN_NAME))) {
                // This is the edit dialog's own-domain check. It reads the "_EDIT" mapping id
                // instead of the "_ADD" one.
                throw new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900014);
            }

            List selList = (List) mappingValue
                    .get(SELECTED_ITEMS_ID);
            // The selected row index arrives as a string. Only the first selected entry is used,
            // for example "1" gives row 1.
            int index = Integer.parseInt((String) selList.get(0));

            List trusted = (List) mappingValue
                    .get(ID_TRUSTED_DOMAINS);
            List domainList = new ArrayList(
                    trusted.size() + 1);

            // The edited row is skipped, so saving it with its name unchanged is not treated as a
            // duplicate. For example, with rows a.local and b.local and index 1, keeping "b.local"
            // is compared only against [a.local] and passes, while renaming it to "a.local" throws
            // 10900013.
            for (int i = 0; i < trusted.size(); i++) {
                if (i == index) {
                    // 編集中のリストを除外
                    continue;
                }
                Map val = (Map) trusted.get(i);
                domainList.add(val.get(ID_TRUSTED_DOMAIN_NAME));
            }

            if (domainList.contains(domainName)) {
                throw new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900013);
            }

        } else if ("addDialog_General".equals(dataId)
                && "onInit".equals(eventId)) {
            // 信頼するドメインの登録数上限チェック
            List trusted = (List) mappingValue
                .get(ID_TRUSTED_DOMAINS);
            // The limit is checked when the add dialog opens, not when it closes. With 9 rows the
            // dialog opens and a tenth row can be added; on the next open, size 10 throws
            // 10900012. The edit dialog registers no onInit action, so edits are not limited here.
            if (trusted != null && trusted.size() >= 10) {
                throw new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900012);
            }

        } else if (ID_TRUSTED_DOMAINS.equals(dataId)
                && "onDelete".equals(eventId)) {
            // 削除イベントのチェック
            List selectedItems = (List) mappingValue
            .get(SELECTED_ITEMS_ID);
            List trusted = (List) mappingValue
                    .get(ID_TRUSTED_DOMAINS);

            // If either list is missing, nothing is checked and the delete proceeds.
            if (selectedItems != null && trusted != null) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    String index = (String) selectedItems.get(i);
                    // Each selected item is a row position given as a string, which is parsed and
                    // used to index the grid rows.
                    Map value = (Map) trusted
                            .get(Integer.parseInt(index));
                    String domainName = (String) value
                            .get(ID_TRUSTED_DOMAIN_NAME);
                    // The role administrator is looked up once per selected row. If it is null,
                    // the admin-membership check is skipped for that row and the deletion is
                    // allowed.
                    RoleAdmin admin = (RoleAdmin) InstanceProvider
                            .getInstance("ObjectRoleAdmin");
                    if (admin != null) {
                        try {
                            // Every member of the "admin" role is fetched. If any member's
                            // "domainName" user attribute equals the trusted domain being deleted,
                            // the delete is refused with 10900017.
                            String users[] = admin.getRoleMembers(subject,
                                        "admin");
                            for (int j = 0; j < users.length; j++) {
                                Map user = admin.getUserInformations(subject,
                                        users[j]);
                                Object udomainName = user
                                    .get("domainName");
                                if (domainName.equals(udomainName)) {
                                    throw new PluginException(
                                          ExceptionType.INVALID_PARAMETER,
                                            "platform",
                                            10900017
                                              );
                                }
                            }
                        } catch (AdministrationException ae) {
                            // Lookup failures are only written to the debug log. The loop then
                            // goes on to the next selected row, so a failed lookup does not block
                            // the delete.
                            AuthenticationLog.debug(ae);
                        } catch (SQLException se) {
                            AuthenticationLog.debug(se);
                        }
                    }
                }
            }
        }
        // Reached when the event matched no branch or every check in its branch passed.
        return new DefaultEventResult();
    }

    /**
     * 指定されたキーに対する表示文字列を取得します。
     *
     * @param language 言語
     * @param keyId キーID
     * @return 表示文字列
     */
    static String getDisplayText(String language, String keyId) {
        // All display text in this class passes through here, with language selecting the text for
        // each key.
        return UIUtil.getDisplayText(language, keyId);
    }

    /**
     * 信頼するドメイン設定UIの部品を生成するクラスです。
     */
    static class TrustedDomain {
        /**
         * Fixed at construction and used for every label, column header and dialog title this
         * builder creates.
         */
        private final String language;

        /**
         * インスタンスを生成するコンストラクタです。
         *
         * @param language ロケール情報(言語)
         */
        TrustedDomain(String language) {
            if (language == null) {
                throw new NullPointerException("language is null");
            }
            this.language = language;
        }

        /**
         * 信頼するドメインリストラベル部分をXMLデータ作成します。
         */
        public Element createLabel() {
            // 表示文字列を引き出す
            Element ret = UIUtil.createLabel("trust_domain_list_label",
                    getDisplayText(language, "SDiP_Admin_01608"));
            return ret;
        }

        /**
         * データグリッドコントロール部分をXMLデータ作成します。
         */
        public Element createDataGrid(int offset) {
            // UIEvent要素
            Element event = new Element();
            // One shared UIEvent element is registered as the grid's delete action, the add
            // dialog's init and OK-close actions, and the edit dialog's OK-close action. These
            // registrations match the onDelete, onInit and onCloseOK branches of uiEvent.
            event.setName("UIEvent");

            // データグリッドコントロール
            Element dataGrid = UIUtil.createDataGrid(ID_TRUSTED_DOMAINS,
                true, false, true);
            // This registers the "selectedItems" parameter that uiEvent reads in its edit and
            // delete branches.
            UIUtil.addParameterID(dataGrid, ID_TRUSTED_DOMAINS,
                SELECTED_ITEMS_ID);
            // The column data names equal the values of ID_TRUSTED_KDC and ID_TRUSTED_DOMAIN_NAME.
            // That is why uiEvent can read a row's domain name with ID_TRUSTED_DOMAIN_NAME.
            UIUtil.addDataGridColumn(dataGrid, "normal", DATANAME_SERVER_ADDR,
                    getDisplayText(language, "SDiP_Admin_02269"),
                    "", "",
                    true, true, 1);
            UIUtil.addDataGridColumn(dataGrid, "normal", DATANAME_DOMAIN_NAME,
                    getDisplayText(language, "SDiP_Admin_02270"),
                    "", "",
                    true, true, 1);

            UIUtil.addOnDeleteAction(dataGrid, event);

            // 追加ボタン
            Element addButton = UIUtil.createButton("AddButton",
                    "trust_domain_list_add",
                    getDisplayText(language, "SDiP_Admin_00250"),
                    true, true);
            // The three buttons share row offset and are placed at columns 1, 6 and 11, each with
            // the same span arguments.
            UIUtil.setPosition(addButton, offset,
                    1, 1, 4);

            // 編集ボタン
            Element editButton = UIUtil.createButton("EditButton",
                    "trust_domain_list_edit",
                    getDisplayText(language, "SDiP_Admin_00251"),
                    false, true);
            UIUtil.setPosition(editButton, offset,
                    6, 1, 4);

            // 削除ボタン
            Element deleteButton = UIUtil.createButton("DeleteButton",
                    "trust_domain_list_delete",
                    getDisplayText(language, "SDiP_Admin_00252"),
                    false, true);
            UIUtil.setPosition(deleteButton, offset,
                    11, 1, 4);

            // 信頼ドメイン追加ダイアログ
            Element addKdcText = UIUtil.createLabel("dc_label_ADD",
                getDisplayText(language, "SDiP_Admin_02269"));

            // The dialog box reuses the grid column's data name, and addParameterID attaches the
            // "_ADD" id under which uiEvent finds the entered value.
            Element addKdcBox = UIUtil.createEditBox(DATANAME_SERVER_ADDR,
                true, true,
                true, null,
                false, null,
                null, null,
                String.valueOf(128), false);
            UIUtil.addParameterID(addKdcBox, ADD_MAPPING_ID_SERVER_ADDR);

            // ドメインラベル
            Element addDomainText = UIUtil.createLabel("domain_name_label_ADD",
                getDisplayText(language, "SDiP_Admin_02270"));

            Element addDomainBox = UIUtil.createEditBox(DATANAME_DOMAIN_NAME,
                true, true,
                true, null,
                false, null,
                null, null,
                String.valueOf(1000), false);
            UIUtil.addParameterID(addDomainBox, ADD_MAPPING_ID_DOMAIN_NAME);

            Element addDialog = UIUtil.createSection("addDialog_General",
                getDisplayText(language, "SDiP_Admin_01609"),
                new Element[]{
                    UIUtil.createSet(
                            new Element[]{
                                    addKdcText,
                                    addKdcBox}),
                    UIUtil.createSet(
                            new Element[]{
                                    addDomainText,
                                    addDomainBox})});

            // The mapping array is read in pairs: each grid column name is followed by the dialog
            // parameter id that carries its value.
            Element addElement = UIUtil.createUI_Add("", addButton, UIUtil
                        .createDataMapping(new String[]{DATANAME_SERVER_ADDR,
                                                      ADD_MAPPING_ID_SERVER_ADDR,
                                                      DATANAME_DOMAIN_NAME,
                                                      ADD_MAPPING_ID_DOMAIN_NAME
                                                        }),
                        addDialog);
            // Registering onInit here is what lets uiEvent run the trusted-domain limit check
            // before any input is made.
            UIUtil.addOnInitAction(addDialog, event);
            UIUtil.addOnCloseOKAction(addDialog, event);

            // The add, edit and delete elements are attached as children of the grid, so the
            // returned grid carries all three dialogs.
            UIUtil.addChildElement(dataGrid, addElement);

            // Inside each dialog, positions 1 to 4 alternate label, box, label, box, with the
            // boxes at column 4.
            UIUtil.setPosition(addKdcText,
                    1,
                    1, 1, 13);
            UIUtil.setPosition(addKdcBox,
                    2,
                    4, 1, 10);
            UIUtil.setPosition(addDomainText,
                    3,
                    1, 1, 13);
            UIUtil.setPosition(addDomainBox,
                    4,
                    4, 1, 10);

            // 信頼ドメイン編集ダイアログ
            Element editKdcText = UIUtil.createLabel("dc_label_EDIT",
                getDisplayText(language, "SDiP_Admin_02269"));

            // The edit box mirrors the add box but uses the "_EDIT" id. Keep the two string
            // arguments (128 and 1000) the same as in the add dialog.
            Element editKdcBox = UIUtil.createEditBox(DATANAME_SERVER_ADDR,
                true, true,
                true, null,
                false, null,
                null, null,
                String.valueOf(128), false);
            UIUtil.addParameterID(editKdcBox, EDIT_MAPPING_ID_SERVER_ADDR);

            // ドメインラベル
            Element editDomainText = UIUtil.createLabel("domain_name_label_Edit",
                getDisplayText(language, "SDiP_Admin_02270"));

            Element editDomainBox = UIUtil.createEditBox(DATANAME_DOMAIN_NAME,
                true, true,
                true, null,
                false, null,
                null, null,
                String.valueOf(1000), false);
            UIUtil.addParameterID(editDomainBox, EDIT_MAPPING_ID_DOMAIN_NAME);

            // This uses the same title key as the add dialog. Its section id "editDialog_General"
            // is the dataId that uiEvent matches for the edit checks.
            Element editDialog = UIUtil.createSection("editDialog_General",
                getDisplayText(language, "SDiP_Admin_01609"),
                new Element[]{
                    UIUtil.createSet(
                            new Element[]{
                                    editKdcText,
                                    editKdcBox}),
                    UIUtil.createSet(
                            new Element[]{
                                    editDomainText,
                                    editDomainBox})});

            Element editElement = UIUtil.createUI_Edit("", editButton, UIUtil
                            .createDataMapping(new String[]{
                                                      DATANAME_SERVER_ADDR,
                                                      EDIT_MAPPING_ID_SERVER_ADDR,
                                                      DATANAME_DOMAIN_NAME,
                                                      EDIT_MAPPING_ID_DOMAIN_NAME
                                                        }),
                        editDialog);
            UIUtil.addOnCloseOKAction(editDialog, event);

            UIUtil.addChildElement(dataGrid, editElement);

            UIUtil.setPosition(editKdcText,
                    1,
                    1, 1, 13);
            UIUtil.setPosition(editKdcBox,
                    2,
                    4, 1, 10);
            UIUtil.setPosition(editDomainText,
                    3,
                    1, 1, 13);
            UIUtil.setPosition(editDomainBox,
                    4,
                    4, 1, 10);

            // 削除ダイアログ
            Element deleteElement = UIUtil.createUI_Delete(
                    getDisplayText(language, "SDiP_Admin_01609"),
                    deleteButton,
                    getDisplayText(language, "SDiP_Plgin_00950"));
            // The delete confirmation takes a title and a message text. The grid returned below
            // now holds the columns, the action and all three dialogs.
            UIUtil.addChildElement(dataGrid,
                    deleteElement);
            return dataGrid;
        }
    }

    /**
     * Active Directory認証プロファイル設定UIで発生する検証例外です。
     */
    static class ValidationException
        extends jp.co.velralio.xgp.sdip.authentication.ValidationException {

        /**
         * このクラスのインスタンスを構築します。
         *
         * @param reason 例外の理由
         * @param detail 例外の詳細
         * @param paramName1 入力不正によりエラーとなったパラメータ名1
         * @param paramName2 入力不正によりエラーとなったパラメータ名2
         */
        ValidationException(AuthenticationException.Reason reason,
                String detail, String paramName1, String paramName2) {
            // The screen id is always SCREEN_ID, so callers supply only the reason, the detail and
            // up to two parameter names.
            super(reason, detail, SCREEN_ID, paramName1, paramName2);
        }

        /**
         * このクラスのインスタンスを構築します。
         *
         * @param reason 例外の理由
         * @param detail 例外の詳細
         * @param causedBy 原因例外
         * @param paramName1 入力不正によりエラーとなったパラメータ名1
         * @param paramName2 入力不正によりエラーとなったパラメータ名2
         */
        ValidationException(AuthenticationException.Reason reason, String detail,
                Throwable causedBy, String paramName1, String paramName2) {
            super(reason, detail, causedBy, SCREEN_ID, paramName1, paramName2);
        }
    }

}
