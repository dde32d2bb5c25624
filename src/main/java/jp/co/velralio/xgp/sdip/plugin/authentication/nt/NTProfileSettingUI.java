/*
 * Builds the NT profile settings screen as a list of UI XML elements and checks the events that
 * screen sends back. getUI lays out the domain controller and domain name fields, a divider line,
 * and a trusted-domain label and data grid built by TrustedDomain. The grid's add dialog, edit
 * dialog and delete action use the ids "addDialog_General", "editDialog_General" and
 * "trusted_domains", and uiEvent matches on those same control ids. uiEvent reads submitted values
 * from the event map under the parameter ids the grid assigns, and rejects bad input by throwing
 * PluginException. ValidationException binds validation errors to SCREEN_ID.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.nt;

import java.sql.SQLException;
import java.util.ArrayList;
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
 * Create NT_Profile setting UI.
 */
class NTProfileSettingUI {

    /**
     * Passed as the screen id by both constructors of the nested ValidationException.
     */
    public static final String SCREEN_ID = "XG2030+";

    /** ID of controller for "Domain Controller" field. */
    public static final String ID_DC = "dc";

    /** ID of controller for "Domain Name" field. */
    public static final String ID_DOMAIN_NAME = "domain_name";

    /** ID of controller for "Trust Domains" field. */
    public static final String ID_TRUSTED_DOMAINS = "trusted_domains";

    /** ID of controller for "Domain Controller" field. */
    public static final String ID_TRUSTED_DC = "trusted_dc";

    /** ID of controller for "Domain Name" field. */
    public static final String ID_TRUSTED_DOMAIN_NAME = "trusted_domain_name";

    /**
     * Equal to ID_TRUSTED_DC and ID_TRUSTED_DOMAIN_NAME, so the dialog edit boxes use the same
     * data names as the grid columns; change these together.
     */
    private static final String DATANAME_SERVER_ADDR = "trusted_dc";

    private static final String DATANAME_DOMAIN_NAME = "trusted_domain_name";

    /**
     * Evaluates to "trusted_dc_ADD", the parameter id for the add dialog's server address; the add
     * data mapping pairs it with "trusted_dc".
     */
    private static final String ADD_MAPPING_ID_SERVER_ADDR = DATANAME_SERVER_ADDR + "_ADD";

    /**
     * Evaluates to "trusted_domain_name_ADD", the key uiEvent reads for the new domain name when
     * the add dialog closes with OK.
     */
    private static final String ADD_MAPPING_ID_DOMAIN_NAME = DATANAME_DOMAIN_NAME + "_ADD";

    /**
     * Evaluates to "trusted_dc_EDIT", the edit dialog's counterpart of the add key.
     */
    private static final String EDIT_MAPPING_ID_SERVER_ADDR = DATANAME_SERVER_ADDR + "_EDIT";

    /**
     * Evaluates to "trusted_domain_name_EDIT", the key uiEvent reads for the edited domain name.
     */
    private static final String EDIT_MAPPING_ID_DOMAIN_NAME = DATANAME_DOMAIN_NAME + "_EDIT";

    /**
     * Parameter id for the grid's selected rows; uiEvent parses each entry as a decimal row index
     * into the trusted-domain list.
     */
    private static final String SELECTED_ITEMS_ID = "selectedItems";

    /**
     * Get UI XML.
     *
     * @param language
     *            Locale setupped in the browser.
     * @return UI XML elements.
     */
    public static List<Element> getUI(final String language) {
        List<Element> uiElement = new ArrayList<Element>();

        Element dcLabel = UIUtil
                .createLabel("dc_label", getDisplayText(language, "SDiP_Admin_00803"));
        uiElement.add(dcLabel);

        // The domain controller box is given "128" and the domain name box "1000", the same values
        // the dialog edit boxes use below.
        Element dcText = UIUtil.createEditBox(ID_DC, true, true, true, null, false, null, null,
                null, "128", true);
        uiElement.add(dcText);

        Element domainLabel = UIUtil.createLabel(ID_DOMAIN_NAME + "_label",
                getDisplayText(language, "SDiP_Admin_00003"));
        uiElement.add(domainLabel);

        Element domainText = UIUtil.createEditBox(ID_DOMAIN_NAME, true, true, true, null, false,
                null, null, null, "1000", true);
        uiElement.add(domainText);

        // Runs before the divider and grid are added, so the helper receives only the four header
        // elements added so far.
        AuthSettingUIHelper.setPartsPosition(uiElement, 0, 0, 1, 5, 12);

        Element hLine1 = UIUtil.createHLine("hLine", true, 2, 0, 27);
        uiElement.add(hLine1);

        // The 4 passed to createDataGrid is used only to position the Add, Edit and Delete
        // buttons. The grid element itself is placed separately just below.
        TrustedDomain trustDomain = new TrustedDomain(language);
        Element trustedDomainLabel = trustDomain.createLabel();
        uiElement.add(trustedDomainLabel);
        UIUtil.setPosition(trustedDomainLabel, 3, 0, 1, 14);

        Element trustedDomainDataGrid = trustDomain.createDataGrid(4);
        uiElement.add(trustedDomainDataGrid);
        UIUtil.setPosition(trustedDomainDataGrid, 5, 1, 5, 26);

        return uiElement;
    }

    /**
     * Get event result.
     *
     * @param language
     *            Locale setupped in the browser.
     * @param controlID
     *            Control id.
     * @param eventType
     *            Type of event
     * @param eventSource
     *            Data set entered by user.
     * @param subject
     *            Subject of the login user.
     * @param localeName
     *            Name of locale information.
     * @return Default event result.
     * @throws PluginException
     *             If the entered trusted domain data is invalid.
     */
    public static EventResult uiEvent(final String language, final String controlID,
            final String eventType, final Map eventSource, final Subject subject,
            final String localeName) throws PluginException {
        // Returned unchanged on every path that does not throw, so uiEvent reports a rejection
        // only by throwing.
        EventResult eventResult = new DefaultEventResult();

        // Check information from dialog.
        PluginException ex = null;
        // The branches are exclusive and keyed on control id plus event type. Any other
        // combination falls through and returns the default result.
        if ("addDialog_General".equals(controlID) && "onCloseOK".equals(eventType)) {
            // Despite its name, this holds the new domain name from the add dialog, and it may be
            // null.
            String addServer = (String) eventSource.get(ADD_MAPPING_ID_DOMAIN_NAME);

            // Check whether the domain name is same as target domain.
            if (addServer != null && addServer.equals(eventSource.get(ID_DOMAIN_NAME))) {
                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform", 10900014);
                throw ex;
            }

            // Check whether domain name registered.
            List<Map<String, String>> domains = (List<Map<String, String>>) eventSource
                    .get(ID_TRUSTED_DOMAINS);
            List<String> domainList = new ArrayList<String>(domains.size() + 1);
            for (Map<String, String> map : domains) {
                domainList.add(map.get(ID_TRUSTED_DOMAIN_NAME));
            }
            // Example: with existing rows "a" and "b", adding "b" throws error 10900013.
            if (domainList.contains(addServer)) {
                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                                "platform",
                                10900013);
                throw ex;
            }
        } else if ("editDialog_General".equals(controlID) && "onCloseOK".equals(eventType)) {
            // This is the edited domain name read under the edit key; the checks mirror the add
            // branch.
            String editServer = (String) eventSource.get(EDIT_MAPPING_ID_DOMAIN_NAME);

            // Check whether the domain name is same as target domain.
            if (editServer != null && editServer.equals(eventSource.get(ID_DOMAIN_NAME))) {
                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform", 10900014);
                throw ex;
            }

            // Check whether domain name registered.
            int index = Integer.parseInt((String) ((List<Object>) eventSource.get(SELECTED_ITEMS_ID)).get(0));
            List<Map<String, String>> domains = (List<Map<String, String>>) eventSource
                    .get(ID_TRUSTED_DOMAINS);
            List<String> domainList = new ArrayList<String>(domains.size() + 1);
            // Example: with rows "a", "b", "c" and index 1, the list becomes "a", "c". Keeping "b"
            // passes, while changing it to "c" throws 10900013.
            for (int i = 0; i < domains.size(); i++) {
                if (i == index) {
                    continue;
                } else {
                    domainList.add(domains.get(i).get(ID_TRUSTED_DOMAIN_NAME));
                }
            }
            if (domainList.contains(editServer)) {
                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform", 10900013);
                throw ex;
            }
        } else if ("addDialog_General".equals(controlID) && "onInit".equals(eventType)) {
            List<Map<String, String>> domainList = (List<Map<String, String>>) eventSource
                    .get(ID_TRUSTED_DOMAINS);

            // Runs when the add dialog initializes, which caps trusted domains at ten. With ten or
            // more rows, opening Add throws 10900012, and a missing list counts as empty.
            if (domainList != null && domainList.size() >= 10) {
                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900012);
                throw ex;
            }
        } else if (ID_TRUSTED_DOMAINS.equals(controlID) && "onDelete".equals(eventType)) {
            // check if delete the trusted domain of administrator.
            List<String> selectedData = (List<String>) eventSource.get("selectedItems");
            List<Map<String, String>> trustedDomainList = (List<Map<String, String>>) eventSource
                    .get(ID_TRUSTED_DOMAINS);

            if (selectedData != null && trustedDomainList != null) {
                // Each selected entry is a row index string. The first row whose domain matches an
                // administrator throws, so later selected rows are not checked.
                for (int i = 0; i < selectedData.size(); i++) {
                    Map<String, String> trustedDomain = trustedDomainList.get(Integer
                            .parseInt(selectedData.get(i)));
                    // get the domain need to delete.
                    String domainName = trustedDomain.get(ID_TRUSTED_DOMAIN_NAME);
                    // get RoleAdmin instance.
                    RoleAdmin admin = (RoleAdmin) InstanceProvider
                            .getInstance("ObjectRoleAdmin");

                    String adminRoleID = "admin";
                    try {
                        /*
                         * get all administrators related to this root
                         * administrator by administratorId [roleID] and
                         * subject.
                         */
                        String[] administratorIds = admin.getRoleMembers(subject, adminRoleID);

                        // Traversal to check each administrator's domain
                        // name.
                        for (int j = 0; j < administratorIds.length; j++) {
                            // get user's information.
                            Map<?, ?> userInfo = admin.getUserInformations(subject,
                                    administratorIds[j]);
                            Object administratorDomainName = userInfo
                                    .get("domainName");
                            // Compares the row's name with the "domainName" entry of each member's
                            // user information. The match is exact.
                            if (domainName.equals(administratorDomainName)) {
                                ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                                        "platform",
                                        10900017);
                                throw ex;
                            }
                        }
                    } catch (AdministrationException e) {
                        AuthenticationLog.debug(e);
                    } catch (SQLException e) {
                        AuthenticationLog.debug(e);
                    }
                }
            }
        }

        return eventResult;
    }

    /**
     * Shared by getUI and TrustedDomain so every message-id lookup goes through UIUtil.
     */
    static String getDisplayText(String language, String messageID) {
        return UIUtil.getDisplayText(language, messageID);
    }

    /**
     * Builds the trusted-domain label and grid, including the add, edit and delete dialogs, with
     * text for one language.
     */
    static class TrustedDomain {

        private final String language;

        TrustedDomain(String language) {
            // Rejects null here so every later display-text lookup has a language.
            if (language == null) {
                throw new NullPointerException("language is null");
            }
            this.language = language;
        }

        /**
         * Create label element.
         *
         * @return Label element.
         */
        public Element createLabel() {
            Element label = UIUtil.createLabel("trust_domain_list_label",
                    getDisplayText(this.language, "SDiP_Admin_01608"));
            return label;
        }

        /**
         * Create trusted domain data grid.
         *
         * @param row Specify index of row.
         * @return Data grid element.
         */
        public Element createDataGrid(int row) {
            // One "UIEvent" element is registered as the grid's delete action, the add dialog's
            // init and OK actions, and the edit dialog's OK action. These event kinds match the
            // branches in uiEvent.
            Element eventResult = new Element();
            eventResult.setName("UIEvent");

            // The grid id doubles as the onDelete control id and as the event-map key for the row
            // list.
            Element trustDomainList = UIUtil.createDataGrid(ID_TRUSTED_DOMAINS, true, false, true);
            // Makes the selected row indexes arrive under "selectedItems" next to the rows.
            UIUtil.addParameterID(trustDomainList, ID_TRUSTED_DOMAINS, SELECTED_ITEMS_ID);

            // The column ids are the keys uiEvent reads from each row map.
            UIUtil.addDataGridColumn(trustDomainList, "normal", ID_TRUSTED_DC,
                    getDisplayText(this.language, "SDiP_Admin_02269"), "", "", true, true, 1);

            UIUtil.addDataGridColumn(trustDomainList, "normal", ID_TRUSTED_DOMAIN_NAME,
                    getDisplayText(this.language, "SDiP_Admin_02270"), "", "", true, true, 1);

            UIUtil.addOnDeleteAction(trustDomainList, eventResult);

            // The three buttons share the row given by the caller and sit at columns 1, 6 and 11.
            Element addButton = UIUtil.createButton("AddButton", "trust_domain_list_add",
                    getDisplayText(this.language, "SDiP_Admin_00250"), true, true);
            UIUtil.setPosition(addButton, row, 1, 1, 4);
            Element editButton = UIUtil.createButton("EditButton", "trust_domain_list_edit",
                    getDisplayText(this.language, "SDiP_Admin_00251"), false, true);
            UIUtil.setPosition(editButton, row, 6, 1, 4);
            Element deleteButton = UIUtil.createButton("DeleteButton", "trust_domain_list_delete",
                    getDisplayText(this.language, "SDiP_Admin_00252"), false, true);
            UIUtil.setPosition(deleteButton, row, 11, 1, 4);

            Element dcLabelADD = UIUtil.createLabel("dc_label_ADD",
                    getDisplayText(this.language, "SDiP_Admin_02269"));

            // The add dialog boxes use the grid column data names, and addParameterID sets the
            // suffixed key each value is submitted under.
            Element serverAddr = UIUtil.createEditBox(DATANAME_SERVER_ADDR, true, true,
                    true, null, false, null, null, null, "128", false);
            UIUtil.addParameterID(serverAddr, ADD_MAPPING_ID_SERVER_ADDR);

            Element domainNameLabelADD = UIUtil.createLabel("domain_name_label_ADD",
                    getDisplayText(this.language, "SDiP_Admin_02270"));

            Element domainName = UIUtil.createEditBox(DATANAME_DOMAIN_NAME, true, true,
                    true, null, false, null, null, null, "1000", false);
            UIUtil.addParameterID(domainName, ADD_MAPPING_ID_DOMAIN_NAME);

            // This section id is the control id uiEvent matches for the add checks.
            Element addDialog = UIUtil
                    .createSection("addDialog_General",
                            getDisplayText(this.language, "SDiP_Admin_01609"),
                            new Element[] { UIUtil.createSet(new Element[] { dcLabelADD, serverAddr }),
                                    UIUtil.createSet(new Element[] { domainNameLabelADD, domainName }) });

            // Pairs each column data name with its add key: "trusted_dc" with "trusted_dc_ADD",
            // and "trusted_domain_name" with "trusted_domain_name_ADD".
            Element ui_ADD = UIUtil.createUI_Add("", addButton, UIUtil.createDataMapping(new String[] {
                    DATANAME_SERVER_ADDR, ADD_MAPPING_ID_SERVER_ADDR, DATANAME_DOMAIN_NAME,
                    ADD_MAPPING_ID_DOMAIN_NAME }), addDialog);

            UIUtil.addOnInitAction(addDialog, eventResult);
            UIUtil.addOnCloseOKAction(addDialog, eventResult);

            UIUtil.addChildElement(trustDomainList, ui_ADD);
            // These positions apply inside the add dialog, not the main screen.
            UIUtil.setPosition(dcLabelADD, 1, 1, 1, 13);
            UIUtil.setPosition(serverAddr, 2, 4, 1, 10);
            UIUtil.setPosition(domainNameLabelADD, 3, 1, 1, 13);
            UIUtil.setPosition(domainName, 4, 4, 1, 10);

            // The edit dialog repeats the add dialog with separate element instances and _EDIT
            // keys.
            Element dcLabelEdit = UIUtil.createLabel("dc_label_EDIT",
                    getDisplayText(this.language, "SDiP_Admin_02269"));
            Element dcText = UIUtil.createEditBox(DATANAME_SERVER_ADDR, true, true, true,
                    null, false, null, null, null, "128", false);
            UIUtil.addParameterID(dcText, EDIT_MAPPING_ID_SERVER_ADDR);
            Element domainNameLabelEdit = UIUtil.createLabel("domain_name_label_Edit",
                    getDisplayText(this.language, "SDiP_Admin_02270"));
            Element domainNameText = UIUtil.createEditBox(DATANAME_DOMAIN_NAME, true,
                    true, true, null, false, null, null, null, "1000", false);
            UIUtil.addParameterID(domainNameText, EDIT_MAPPING_ID_DOMAIN_NAME);
            Element editDialog = UIUtil
                    .createSection("editDialog_General",
                            getDisplayText(this.language, "SDiP_Admin_01609"),
                            new Element[] { UIUtil.createSet(new Element[] { dcLabelEdit, dcText }),
                                    UIUtil.createSet(new Element[] { domainNameLabelEdit,
                                            domainNameText }) });
            Element ui_Edit = UIUtil.createUI_Edit("", editButton, UIUtil.createDataMapping(
                    new String[] { DATANAME_SERVER_ADDR, EDIT_MAPPING_ID_SERVER_ADDR,
                            DATANAME_DOMAIN_NAME, EDIT_MAPPING_ID_DOMAIN_NAME }), editDialog);

            // Only the OK action is registered for the edit dialog, so the ten-row cap in uiEvent
            // applies only to adding.
            UIUtil.addOnCloseOKAction(editDialog, eventResult);

            UIUtil.addChildElement(trustDomainList, ui_Edit);
            UIUtil.setPosition(dcLabelEdit, 1, 1, 1, 13);
            UIUtil.setPosition(dcText, 2, 4, 1, 10);
            UIUtil.setPosition(domainNameLabelEdit, 3, 1, 1, 13);
            UIUtil.setPosition(domainNameText, 4, 4, 1, 10);

            // The delete action is built with the dialog title text and a second display text
            // alongside the Delete button.
            UIUtil.addChildElement(
                    trustDomainList,
                    UIUtil.createUI_Delete(getDisplayText(this.language, "SDiP_Admin_01609"),
                            deleteButton, getDisplayText(this.language, "SDiP_Plgin_00950")));

            // Only the grid is returned. The buttons and dialogs reach the caller inside the add,
            // edit and delete elements attached to it as children.
            return trustDomainList;

        }

    }

    /**
     * Fixes the screen id to SCREEN_ID; the two constructors differ only in whether a cause is
     * passed.
     */
    static class ValidationException extends
            jp.co.velralio.xgp.sdip.authentication.ValidationException {

        ValidationException(AuthenticationException.Reason reason, String detailedMessage,
                String referencedName, String referencedValue) {
            super(reason, detailedMessage, SCREEN_ID, referencedName, referencedValue);
        }

        ValidationException(AuthenticationException.Reason reason, String detailedMessage,
                Throwable cause, String referencedName, String referencedValue) {
            super(reason, detailedMessage, cause, SCREEN_ID, referencedName, referencedValue);
        }
    }

}
