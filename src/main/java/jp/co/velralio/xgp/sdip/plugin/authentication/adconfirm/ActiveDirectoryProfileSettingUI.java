/*
 * Builds the setting screen for an Active Directory confirmation plug-in as a list of kXML
 * elements, and checks the events that screen raises. getUI puts together labels and edit boxes
 * for the authentication server, a trusted-domain data grid built by TrustedDomain, and the
 * proxy-user fields, and places them through AuthSettingUIHelper and UIUtil. The grid's add, edit
 * and delete dialogs are wired to one shared UIEvent element, so their onInit, onCloseOK and
 * onDelete events come back to uiEvent. uiEvent throws PluginException for duplicate domain names,
 * a full list, or deletion of a domain an admin-role member belongs to. All visible text goes
 * through getDisplayText with the caller's locale.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.adconfirm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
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
 * This class provides the web UI for plug-in setting of ActiveDirectoryConfirm.
 */
class ActiveDirectoryProfileSettingUI {

    /** Screen ID */
    public static final String SCREEN_ID           = "XG2010_1";

    /** GUI element IDs */
    public static final String ID_KDC              = "kdc";
    public static final String ID_DOMAIN_NAME      = "domain_name";
    /**
     * Names the data grid and is also the parameterMap key under which uiEvent reads the grid
     * rows, a List of Maps, one per trusted domain.
     */
    public static final String ID_TRUSTED_DOMAINS  = "trusted_domains";
    public static final String ID_TRUSTED_KDC      = "trusted_kdc";
    public static final String ID_TRUSTED_DOMAIN_NAME = "trusted_domain_name";
    public static final String ID_PROXY_SEARCH_FILTER = "proxy_search_filter";
    private static final String ID_PROXY_SEARCH_FILTER_LABEL = "proxy_search_filter_label";
    public static final String ID_PROXY_USER_NAME   = "proxy_user_name";
    public static final String ID_PROXY_PASSWORD    = "proxy_password";
    public static final String ID_PROXY_DOMAIN_NAME = "proxy_domain_name";

    /**
     * These aliases make the dialog data mapping and the row-map lookups in uiEvent use exactly
     * the grid column IDs, so a row written by a dialog is read back under the same key.
     */
    private static final String DATANAME_SERVER_ADDR        = ID_TRUSTED_KDC;
    private static final String DATANAME_DOMAIN_NAME        = ID_TRUSTED_DOMAIN_NAME;

    /**
     * Parameter IDs of the dialog edit boxes, paired with column names in createDataMapping;
     * uiEvent reads the entered values under them, e.g. the add dialog's domain name arrives under
     * "trusted_domain_name_ADD".
     */
    private static final String ADD_MAPPING_ID_SERVER_ADDR  = ID_TRUSTED_KDC + "_ADD";
    private static final String ADD_MAPPING_ID_DOMAIN_NAME  = DATANAME_DOMAIN_NAME + "_ADD";
    private static final String EDIT_MAPPING_ID_SERVER_ADDR = ID_TRUSTED_KDC + "_EDIT";
    private static final String EDIT_MAPPING_ID_DOMAIN_NAME = DATANAME_DOMAIN_NAME + "_EDIT";
    /**
     * Key for the grid's selected rows; uiEvent expects a List of row indexes as Strings and
     * parses each with Integer.parseInt.
     */
    private static final String SELECTED_ITEMS_ID           = "selectedItems";

    /**
     * Configuration key whose value pre-fills the proxy search filter box in getUI.
     */
    private static final String GC_KEY_SEARCH_FILTER        = "Authentication.plugins.ActiveDirectoryConfirm.proxy_search_filter.ActiveDirectory";

    /**
     * ActiveDirectoryConfirm plug-in setting screen definition getter method.
     * 
     * @param locale
     *            according to the set locale screen definition generation.
     * @return list of the screen definition.
     */
    @SuppressWarnings("unchecked")
    public static List getUI(String locale) {

        // Order in this list is the order of the screen definition; the heading is later inserted
        // at index 0 and the proxy elements appended last.
        List uiXMLElements = new ArrayList();

        Element label;
        Element editBox;

        // The four leading spaces indent each field label beneath its section heading; the same
        // prefix is used for the proxy labels.
        label = UIUtil.createLabel("kdc_label", "    " + getDisplayText(locale, "SDiP_Admin_00803"));
        uiXMLElements.add(label);
        editBox = UIUtil.createEditBox(ID_KDC, true, true, true,
                null, false, null,
                null, null, "128", true);
        uiXMLElements.add(editBox);

        label = UIUtil.createLabel("domain_name_label", "    " + getDisplayText(locale, "SDiP_Admin_00003"));
        uiXMLElements.add(label);
        editBox = UIUtil.createEditBox(ID_DOMAIN_NAME, true, true, true,
                null, false, null,
                null, null, "1000", true);
        uiXMLElements.add(editBox);

        // Called before the heading is inserted, so the helper lays out only the KDC and
        // domain-name label/box pairs; the heading is placed by its own setPosition call.
        AuthSettingUIHelper.setPartsPosition(
                uiXMLElements,
                1,
                0,
                1,
                6,
                6);

        label = UIUtil.createLabel("authentication_server_label", getDisplayText(locale, "SDiP_Admin_00255"));
        UIUtil.setPosition(label, 0, 0, 1, 10);
        // Inserted at index 0 after the helper has run, so it leads the list but keeps the
        // explicit position set just above.
        uiXMLElements.add(0, label);

        {
            // Carries the locale so the grid label, column titles, buttons and dialog texts all
            // resolve in the same language as the rest of the screen.
            TrustedDomain td = new TrustedDomain(locale);

            Element trustedDomainLabel = td.createLabel();
            uiXMLElements.add(trustedDomainLabel);
            UIUtil.setPosition(trustedDomainLabel, 5, 0, 1, 14);

            Element trustedDomains = td.createDataGrid();

            uiXMLElements.add(trustedDomains);
            UIUtil.setPosition(trustedDomains, 7, 1, 5, 26);
        }

        // proxy user settings
        label = UIUtil.createLabel("proxy_label", getDisplayText(locale, "SDiP_Admin_02268"));
        uiXMLElements.add(label);
        UIUtil.setPosition(label, 0, 13, 1, 5);

        // Held in a separate list so setPartsPosition lays out only the proxy fields; they are
        // appended to the main list afterwards.
        List proxyElements = new ArrayList();

        label = UIUtil.createLabel(ID_PROXY_SEARCH_FILTER_LABEL, "    "
                + getDisplayText(locale, "SDiP_Admin_01963"));
        proxyElements.add(label);
        editBox = UIUtil.createEditBox(ID_PROXY_SEARCH_FILTER, true, true,
                true,
                null, false, null, null, null, "128", true);
        // Takes the initial value from the shared configuration; if the key is absent the box
        // starts with an empty string.
        UIUtil.addValue(editBox,
                ConfigurationHolder.getConfig()
                        .getString(
                                GC_KEY_SEARCH_FILTER,
                                ""));
        proxyElements.add(editBox);

        label = UIUtil.createLabel("proxy_user_name_label", "    " + getDisplayText(locale, "SDiP_Admin_00001"));
        proxyElements.add(label);
        editBox = UIUtil.createEditBox(ID_PROXY_USER_NAME, true, true, true,
                null, false, null,
                null, null, "128", true);
        proxyElements.add(editBox);

        label = UIUtil.createLabel("proxy_password_label", "    " + getDisplayText(locale, "SDiP_Admin_00002"));
        proxyElements.add(label);
        editBox = UIUtil.createEditBox(ID_PROXY_PASSWORD, true, false, true,
                null, true, null, null, null,
                "128", true);
        proxyElements.add(editBox);

        label = UIUtil.createLabel("proxy_domain_name_label", "    " + getDisplayText(locale, "SDiP_Admin_00003"));
        proxyElements.add(label);
        editBox = UIUtil.createEditBox(ID_PROXY_DOMAIN_NAME, true, false, true,
                null, false, null,
                null, null, "1000", true);
        proxyElements.add(editBox);

        AuthSettingUIHelper.setPartsPosition(
                proxyElements,
                1,
                13,
                1,
                7,
                7);

        // Appends the proxy fields after the trusted-domain grid, keeping the positions the helper
        // just gave them.
        uiXMLElements.addAll(proxyElements);

        return uiXMLElements;
    }

    /**
     * ActiveDirectoryConfirm plug-in setting screen event function.
     * 
     * @param locale
     *            according to the set locale screen definition generation.
     * @param uiID
     *            specified screen ID.
     * @param eventType
     *            specified event type.
     * @param parameterMap
     *            list of the screen parameter.
     * @param subject
     *            Subject.
     * @param operationID
     *            specified operation ID.
     * @return screen event execution result.
     * @throws PluginException
     *             when exception occurred in the plug-in.
     */
    @SuppressWarnings("unchecked")
    public static EventResult uiEvent(String locale,
            String uiID,
            String eventType,
            Map parameterMap,
            Subject subject,
            String operationID)
            throws PluginException {

        // Only four uiID/eventType pairs are checked; any other combination falls through and
        // returns a default result. A failed check throws PluginException with the "platform"
        // bundle and a numeric code instead of returning.
        if ("addDialog_General".equals(uiID) && "onCloseOK".equals(eventType))
        {
            // Domain name typed into the add dialog, read under its mapping ID rather than the
            // column name.
            String newDomainName = (String) parameterMap
                    .get(ADD_MAPPING_ID_DOMAIN_NAME);

            // Rejects a trusted domain equal to the main domain name, e.g. domain_name
            // "corp.local" and new name "corp.local" throws code 10900014. A null new name skips
            // this check.
            if (newDomainName != null && newDomainName.equals(parameterMap.get(ID_DOMAIN_NAME)))
            {
                throw new PluginException(
                        ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900014);
            }

            // The current rows are read without a null check here, unlike the onInit branch. Each
            // row's domain name is collected and the new name must not be among them, e.g. rows
            // named "a" and "b" with new name "b" throws 10900013.
            List trustedDomains = (List) parameterMap.get(ID_TRUSTED_DOMAINS);
            // The capacity of size plus one only sizes the list; one name per row is added.
            List domainNames = new ArrayList(trustedDomains.size() + 1);
            {
                for (Iterator iter = trustedDomains.iterator(); iter.hasNext();)
                {
                    Map trustedDomain = (Map) iter.next();
                    domainNames.add(trustedDomain
                            .get(DATANAME_DOMAIN_NAME));
                }
            }
            if (domainNames.contains(newDomainName))
            {
                throw new PluginException(
                        ExceptionType.INVALID_PARAMETER,
                        "platform",
                        10900013);
            }
        } else
            if ("editDialog_General".equals(uiID)
                    && "onCloseOK".equals(eventType))
            {
                String newDomainName = (String) parameterMap
                        .get(EDIT_MAPPING_ID_DOMAIN_NAME);

                if (newDomainName != null && newDomainName.equals(parameterMap.get(ID_DOMAIN_NAME)))
                {
                    throw new PluginException(
                            ExceptionType.INVALID_PARAMETER,
                            "platform",
                            10900014);
                }

                // Only the first selected index is used; it identifies the row being edited so it
                // can be left out of the duplicate check below.
                List selectedItems = (List) parameterMap.get(SELECTED_ITEMS_ID);
                int selectedIndex = Integer.parseInt((String) selectedItems
                        .get(0));

                // the entry being edited is excluded from the duplicate check
                List trustedDomains = (List) parameterMap.get(ID_TRUSTED_DOMAINS);
                List domainNames = new ArrayList(trustedDomains.size() + 1);
                // Skipping the edited row lets an unchanged name pass. Example: rows "a", "b", "c"
                // with index 1 selected; keeping "b" compares against "a" and "c" and passes,
                // while changing it to "a" throws 10900013.
                for (int i = 0; i < trustedDomains.size(); i++)
                {
                    if (i != selectedIndex)
                    {
                        Map trustedDomain = (Map) trustedDomains.get(i);
                        domainNames.add(trustedDomain
                                .get(DATANAME_DOMAIN_NAME));
                    }
                }
                if (domainNames.contains(newDomainName))
                {
                    throw new PluginException(
                            ExceptionType.INVALID_PARAMETER,
                            "platform",
                            10900013);
                }
            } else
                if ("addDialog_General".equals(uiID)
                        && "onInit".equals(eventType))
                {
                    // Runs when the add dialog opens, so a full list is refused before anything is
                    // typed.
                    List trustedDomains = (List) parameterMap.get(ID_TRUSTED_DOMAINS);

                    // Ten or more existing rows throws 10900012, which caps the list at ten
                    // trusted domains; a missing list passes.
                    if (trustedDomains != null
                            && trustedDomains.size() >= 10)
                    {
                        throw new PluginException(
                                ExceptionType.INVALID_PARAMETER,
                                "platform",
                                10900012);
                    }
                    // trusted domain delete check
                } else if ("trusted_domains".equals(uiID)
                        && "onDelete".equals(eventType))
                {
                    // The delete check runs only when both the selection and the rows are present;
                    // otherwise the event is accepted.
                    List selectedItems = (List) parameterMap.get(SELECTED_ITEMS_ID);
                    List trustedDomains = (List) parameterMap.get(ID_TRUSTED_DOMAINS);

                    if (selectedItems != null && trustedDomains != null) {
                        for (int i = 0; i < selectedItems.size(); i++)
                        {
                            // Each selected index string is parsed and used to fetch the row,
                            // whose domain name is then compared with the domains of admin-role
                            // members.
                            Map trustedDomain = (Map) trustedDomains
                                    .get(Integer.parseInt((String) selectedItems
                                            .get(i)));
                            String trustedDomainName = (String) trustedDomain
                                    .get(DATANAME_DOMAIN_NAME);
                            // The role administrator is looked up by name for each selected row;
                            // if none is provided, the membership check is skipped and the
                            // deletion is allowed.
                            RoleAdmin roleAdmin = (RoleAdmin) InstanceProvider
                                    .getInstance("ObjectRoleAdmin");
                            if (roleAdmin != null)
                            {
                                try
                                {
                                    // Lists the members of the "admin" role and fetches each
                                    // member's user information; a member whose "domainName"
                                    // equals the row's domain name blocks the deletion with
                                    // 10900017.
                                    String[] users = roleAdmin
                                            .getRoleMembers(
                                                    subject,
                                                    "admin");
                                    Map userInformations = null;
                                    Object userDomainName = null;
                                    for (int num = 0; num < users.length; num++)
                                    {
                                        userInformations = roleAdmin
                                                .getUserInformations(
                                                        subject,
                                                        users[num]);
                                        userDomainName = userInformations
                                                .get("domainName");
                                        if (trustedDomainName
                                                .equals(userDomainName))
                                        {
                                            throw new PluginException(
                                                    ExceptionType.INVALID_PARAMETER,
                                                    "platform",
                                                    10900017);
                                        }

                                    }

                                } catch (AdministrationException e)
                                {
                                    // Administration and SQL failures are only logged at debug
                                    // level, so that row is treated as deletable. A
                                    // PluginException thrown inside the try is not caught by these
                                    // handlers and still reaches the caller.
                                    AuthenticationLog.debug(e);
                                } catch (SQLException e)
                                {
                                    AuthenticationLog.debug(e);
                                }
                            }
                        }
                    }
                }

        // Reached only when no check above has thrown.
        return new DefaultEventResult();
    }

    /**
     * For conversion of internationalization, get method of the display
     * character string.
     * 
     * @param locale
     *            set locale.
     * @param resourceKey
     *            resource key corresponding to an indication character string.
     * @return display character string corresponding to a resource key.
     */
    static String getDisplayText(String locale, String resourceKey) {
        // Single point through which every label, column title and button text on this screen
        // resolves its resource key for the locale.
        return UIUtil.getDisplayText(locale, resourceKey);
    }

    /**
     * Builds the trusted-domain section: its heading label and a data grid that carries add, edit
     * and delete dialogs as child elements.
     */
    static class TrustedDomain {

        private final String language;

        TrustedDomain(final String lang) {
            this.language = lang;
        }

        public Element createLabel() {
            return UIUtil.createLabel("trust_domain_list_label", getDisplayText(language, "SDiP_Admin_01608"));
        }

        public Element createDataGrid() {

            // One shared "UIEvent" element is registered for the grid's onDelete and the dialogs'
            // onInit and onCloseOK actions; these registrations are what send the events to
            // uiEvent.
            Element uiEventElement = new Element();
            uiEventElement.setName("UIEvent");

            // The grid ID equals ID_TRUSTED_DOMAINS, which is why uiEvent matches
            // "trusted_domains" as the uiID of the delete event.
            Element trustedDomains = UIUtil.createDataGrid(ID_TRUSTED_DOMAINS, true, false, true);

            // Registers the grid rows and the selection as parameters, matching the two keys
            // uiEvent reads from parameterMap.
            UIUtil.addParameterID(trustedDomains, ID_TRUSTED_DOMAINS,
                    SELECTED_ITEMS_ID);

            // The column IDs become the keys of each row Map, so uiEvent's lookups of
            // DATANAME_DOMAIN_NAME depend on this column ID staying in step.
            UIUtil
                    .addDataGridColumn(
                            trustedDomains,
                            "normal",
                            ID_TRUSTED_KDC,
                            getDisplayText(language, "SDiP_Admin_02269"),
                            "",
                            "",
                            true, true, 1);
            UIUtil
                    .addDataGridColumn(
                            trustedDomains,
                            "normal",
                            ID_TRUSTED_DOMAIN_NAME,
                            getDisplayText(language, "SDiP_Admin_02270"),
                            "",
                            "",
                            true, true, 1);

            UIUtil.addOnDeleteAction(trustedDomains, uiEventElement);

            // The buttons are positioned here but not added to any list; each is passed into its
            // add, edit or delete UI element below.
            Element addButton = UIUtil
                    .createButton(
                            "AddButton",
                            "trust_domain_list_add",
                            getDisplayText(language, "SDiP_Admin_00250"),
                            true, true);
            UIUtil.setPosition(addButton, 6, 1, 1, 4);

            Element editButton = UIUtil
                    .createButton(
                            "EditButton",
                            "trust_domain_list_edit",
                            getDisplayText(language, "SDiP_Admin_00251"),
                            false, true);
            UIUtil.setPosition(editButton, 6, 6, 1, 4);

            Element deleteButton = UIUtil
                    .createButton(
                            "DeleteButton",
                            "trust_domain_list_delete",
                            getDisplayText(language, "SDiP_Admin_00252"),
                            false, true);
            UIUtil.setPosition(deleteButton, 6, 11, 1, 4);

            // Add Section start
            Element dcLabelAdd = UIUtil
                    .createLabel("dc_label_ADD",
                            getDisplayText(language, "SDiP_Admin_02269"));

            // ID_TRUSTED_KDC has the same value as DATANAME_SERVER_ADDR, which the edit dialog
            // uses; both boxes therefore target the same column.
            Element kdcAdd = UIUtil.createEditBox(ID_TRUSTED_KDC, true, true, true,
                    null, false, null, null, null,
                    "128", false);
            UIUtil.addParameterID(kdcAdd, ADD_MAPPING_ID_SERVER_ADDR);

            Element domainNameLabelAdd = UIUtil
                    .createLabel("domain_name_label_ADD",
                            getDisplayText(language, "SDiP_Admin_02270"));

            Element domainNameAdd = UIUtil.createEditBox(DATANAME_DOMAIN_NAME,
                    true, true, true,
                    null, false, null, null, null, "1000", false);
            UIUtil.addParameterID(domainNameAdd, ADD_MAPPING_ID_DOMAIN_NAME);

            // The section ID "addDialog_General" is the uiID that uiEvent matches for the add
            // dialog's onInit and onCloseOK events.
            Element addSection = UIUtil.createSection("addDialog_General",
                    getDisplayText(
                            language, "SDiP_Admin_01609"),
                    new Element[] {
                            UIUtil.createSet(new Element[] { dcLabelAdd, kdcAdd }),
                            UIUtil.createSet(new Element[] { domainNameLabelAdd,
                                    domainNameAdd }) });
            // The data mapping pairs each column name with its dialog parameter ID, so values
            // typed in the dialog become the new row's fields.
            Element addUI = UIUtil.createUI_Add("", addButton,
                    UIUtil.createDataMapping(new String[] {
                            DATANAME_SERVER_ADDR, ADD_MAPPING_ID_SERVER_ADDR,
                            DATANAME_DOMAIN_NAME, ADD_MAPPING_ID_DOMAIN_NAME }),
                    addSection);
            // Only the add section gets onInit, which lets uiEvent enforce the ten-row limit; both
            // sections get onCloseOK for the duplicate checks.
            UIUtil.addOnInitAction(addSection, uiEventElement);
            UIUtil.addOnCloseOKAction(addSection, uiEventElement);

            UIUtil.addChildElement(trustedDomains, addUI);

            UIUtil.setPosition(dcLabelAdd, 1, 1, 1, 13);
            UIUtil.setPosition(kdcAdd, 2, 4, 1, 10);
            UIUtil.setPosition(domainNameLabelAdd, 3, 1, 1, 13);
            UIUtil.setPosition(domainNameAdd, 4, 4, 1, 10);
            // Add Section end

            // Edit Section start
            Element dcLabelEdit = UIUtil
                    .createLabel("dc_label_EDIT",
                            getDisplayText(language, "SDiP_Admin_02269"));

            Element kdcEdit = UIUtil.createEditBox(DATANAME_SERVER_ADDR, true,
                    true, true,
                    null, false, null, null, null,
                    "128", false);
            UIUtil.addParameterID(kdcEdit, EDIT_MAPPING_ID_SERVER_ADDR);

            Element domainNameLabelEdit = UIUtil
                    .createLabel("domain_name_label_Edit",
                            getDisplayText(language, "SDiP_Admin_02270"));

            Element domainNameEdit = UIUtil.createEditBox(DATANAME_DOMAIN_NAME,
                    true, true, true,
                    null, false, null, null, null, "1000", false);
            UIUtil.addParameterID(domainNameEdit, EDIT_MAPPING_ID_DOMAIN_NAME);

            // The section ID "editDialog_General" is the uiID uiEvent matches for the edit
            // dialog's onCloseOK check.
            Element editSection = UIUtil.createSection("editDialog_General",
                    getDisplayText(
                            language, "SDiP_Admin_01609"),
                    new Element[] {
                            UIUtil.createSet(new Element[] { dcLabelEdit, kdcEdit }),
                            UIUtil.createSet(new Element[] { domainNameLabelEdit,
                                    domainNameEdit }) });
            // Same column-to-parameter pairing as the add dialog, but with the _EDIT parameter IDs
            // that uiEvent reads in the edit branch.
            Element editUI = UIUtil.createUI_Edit("", editButton,
                    UIUtil.createDataMapping(new String[] {
                            ActiveDirectoryProfileSettingUI.DATANAME_SERVER_ADDR,
                            EDIT_MAPPING_ID_SERVER_ADDR,
                            DATANAME_DOMAIN_NAME, EDIT_MAPPING_ID_DOMAIN_NAME }),
                    editSection);
            UIUtil.addOnCloseOKAction(editSection, uiEventElement);

            UIUtil.addChildElement(trustedDomains, editUI);

            UIUtil.setPosition(dcLabelEdit, 1, 1, 1, 13);
            UIUtil.setPosition(kdcEdit, 2, 4, 1, 10);
            UIUtil.setPosition(domainNameLabelEdit, 3, 1, 1, 13);
            UIUtil.setPosition(domainNameEdit, 4, 4, 1, 10);
            // Edit Section end

            // Delete UI start
            UIUtil.addChildElement(trustedDomains, UIUtil
                    .createUI_Delete(getDisplayText(language, "SDiP_Admin_01609"),
                            deleteButton, getDisplayText(language, "SDiP_Plgin_00950")));

            // The returned grid already holds the add, edit and delete UIs as children; getUI only
            // adds it to the list and positions it.
            return trustedDomains;
        }
    }

    /**
     * Fixes the superclass's screen ID to SCREEN_ID in both constructors, so callers pass only the
     * reason, locale, optional cause, bundle name and text.
     */
    static class ValidationException extends jp.co.velralio.xgp.sdip.authentication.ValidationException {

        /** Serial version UID */
        private static final long serialVersionUID = 1L;

        ValidationException(AuthenticationException.Reason reason, String locale, String bundleName, String text)
        {
            super(reason, locale, SCREEN_ID, bundleName, text);
        }

        ValidationException(AuthenticationException.Reason reason, String locale,
                Throwable cause, String bundleName, String text)
        {
            super(reason, locale, cause, SCREEN_ID, bundleName, text);
        }
    }

}
