/*
 * Builds the kXML element list for the LDAP profile screen. Three edit-box tables and four combo
 * boxes are turned into label and field pairs in a fixed order.
 * AuthSettingUIHelper.setPartsPosition then places the whole list. uiEvent returns a default
 * result for every event, and ValidationException attaches SCREEN_ID to each error it carries.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.ldap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.DefaultEventResult;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Element;

/**
 * Create the LDAP profile setting UI. The IDs of its fields are the keys that
 * LDAPProvider's Manipulator reads and writes (server, port, security, base_dn, scope, user_dn,
 * prefix, suffix, proxy_*, server_type and the attribute names).
 */
public class LDAPProfileSettingUI {

    /**
     * Used by ValidationException, and inherited unchanged by the ldapconfirm subclass, so both
     * screens share this ID.
     */
    public static final String SCREEN_ID = "XG2020+";

    /** Edit boxes: ID, label, maximum length, password field. */
    private static final Object[][] EDIT_BOXES_CONNECTION = {
        {"server", "Server address", "1000", Boolean.FALSE},
        {"port", "Port", "5", Boolean.FALSE},
    };

    /**
     * Rows follow the column layout of EDIT_BOXES_CONNECTION, and the row order is the order on
     * screen. proxy_password is the only row in all three tables flagged as a password box, and
     * the only one capped at 128.
     */
    private static final Object[][] EDIT_BOXES_LOGIN = {
        {"base_dn", "Base DN", "1000", Boolean.FALSE},
        {"prefix", "Prefix of the user name", "1000", Boolean.FALSE},
        {"suffix", "Suffix of the user name", "1000", Boolean.FALSE},
        {"proxy_search_filter", "Search filter", "1000", Boolean.FALSE},
        {"proxy_user", "Proxy user", "1000", Boolean.FALSE},
        {"proxy_password", "Proxy password", "128", Boolean.TRUE},
    };

    /**
     * Every attribute-name box is capped at 256 characters.
     */
    private static final Object[][] EDIT_BOXES_ATTRIBUTES = {
        {"display_name", "Display name attribute", "256", Boolean.FALSE},
        {"user_objclass", "User object class", "256", Boolean.FALSE},
        {"group_objclass", "Group object class", "256", Boolean.FALSE},
        {"user_name", "User name attribute", "256", Boolean.FALSE},
        {"group_name", "Group name attribute", "256", Boolean.FALSE},
        {"group_member_objclass", "Group member attribute", "256", Boolean.FALSE},
        {"member_group_objclass", "Member of group attribute", "256", Boolean.FALSE},
    };

    /**
     * Get UI XML.
     *
     * @param language
     *            Locale setupped in the browser.
     * @return UI XML elements, in label and field pairs.
     */
    public static List<Element> getUI(final String language) {
        // The call order fixes the screen order: connection boxes, security, user_dn, scope, login
        // boxes, server_type, then attribute boxes. Each part adds a label element followed by its
        // field.
        List<Element> ui = new ArrayList<Element>();
        addEditBoxes(ui, EDIT_BOXES_CONNECTION, language);
        // The first array holds the stored values and the second the message IDs shown through
        // getDisplayText; the two arrays must be the same length.
        addComboBox(ui, "security", "Security", language,
                new String[] {"none", "ssl", "tls"},
                new String[] {"None", "SSL", "StartTLS"});
        addComboBox(ui, "user_dn", "User DN", language,
                new String[] {"user_dn_affix", "user_dn_ldap_lookup"},
                new String[] {"Prefix and suffix", "Search by the directory"});
        // The scope is stored as one of the strings "2", "1" or "0", paired by index with the
        // Subtree, One level and Base labels.
        addComboBox(ui, "scope", "Search scope", language,
                new String[] {"2", "1", "0"},
                new String[] {"Subtree", "One level", "Base"});
        addEditBoxes(ui, EDIT_BOXES_LOGIN, language);
        addComboBox(ui, "server_type", "Server type", language,
                new String[] {"custom", "ActiveDirectory", "Novell", "Domino"},
                new String[] {"Custom", "Active Directory", "Novell eDirectory", "Lotus Domino"});
        addEditBoxes(ui, EDIT_BOXES_ATTRIBUTES, language);
        // This runs after every part is added, so the positions cover the whole list.
        AuthSettingUIHelper.setPartsPosition(ui, 0, 0, 1, 5, 12);
        return ui;
    }

    /**
     * Get event result. The fields are checked when the profile is saved (LDAPProvider's
     * Manipulator), so no event of this screen needs a check of its own.
     *
     * @return Default event result.
     */
    public static EventResult uiEvent(final String language, final String controlID,
            final String eventType, final Map eventSource, final Subject subject,
            final String localeName) throws PluginException {
        // Every parameter is ignored.
        return new DefaultEventResult();
    }

    /**
     * Package-visible so other classes in the package can reuse the same locale lookup.
     */
    static String getDisplayText(String language, String messageID) {
        return UIUtil.getDisplayText(language, messageID);
    }

    private static void addEditBoxes(List<Element> ui, Object[][] boxes, String language) {
        // Each row adds a label with ID id + "_label" and then an edit box with ID id. For
        // example, the "port" row gives "port_label" and a box "port" with maximum length "5".
        for (int i = 0; i < boxes.length; i++) {
            String id = (String) boxes[i][0];
            ui.add(UIUtil.createLabel(id + "_label", getDisplayText(language, (String) boxes[i][1])));
            // Column 3 goes in as the password flag and column 2 as the maximum length string; a
            // row of the wrong types fails with ClassCastException.
            ui.add(UIUtil.createEditBox(id, true, false, true, null,
                    ((Boolean) boxes[i][3]).booleanValue(), null, null, null, (String) boxes[i][2], true));
        }
    }

    private static void addComboBox(List<Element> ui, String id, String label, String language,
            String[] values, String[] labels) {
        ui.add(UIUtil.createLabel(id + "_label", getDisplayText(language, label)));
        // The item count passed here is values.length, which matches the number of items built
        // below.
        Element combo = UIUtil.createComboBox(id, true, true, true, null, values.length, false);
        // Tags the combo with its own ID, so the stored parameter key equals the control ID.
        UIUtil.addParameterID(combo, id);
        Element[] items = new Element[values.length];
        for (int i = 0; i < values.length; i++) {
            // Item IDs are numbered from 1; for example, the security combo gets security_item1 to
            // security_item3.
            items[i] = UIUtil.createComboBoxItem(id + "_item" + (i + 1),
                    getDisplayText(language, labels[i]), values[i]);
        }
        UIUtil.addData(combo, "0", items);
        ui.add(combo);
    }

    /**
     * Validation errors raised through this class are always tagged with SCREEN_ID.
     */
    public static class ValidationException extends
            jp.co.velralio.xgp.sdip.authentication.ValidationException {

        public ValidationException(AuthenticationException.Reason reason, String detailedMessage,
                String referencedName, String referencedValue) {
            // SCREEN_ID goes between the detail message and the referenced field name, so callers
            // never supply it.
            super(reason, detailedMessage, SCREEN_ID, referencedName, referencedValue);
        }

        public ValidationException(AuthenticationException.Reason reason, String detailedMessage,
                Throwable cause, String referencedName, String referencedValue) {
            super(reason, detailedMessage, cause, SCREEN_ID, referencedName, referencedValue);
        }
    }
}
