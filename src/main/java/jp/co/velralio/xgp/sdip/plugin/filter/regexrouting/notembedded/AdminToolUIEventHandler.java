/*
 * Handles the server-side events of the RegexRouting setting screen, but acts only on the onInit
 * of the table-name control. Every other event returns and leaves result untouched. It initializes
 * a RegexTableAccess and then turns each table index kept for regex routing into a combo item map
 * (id, value, label, selected).
 */
package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.notembedded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.UIEventHandler;
import jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.RegexTable;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableAccess;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;

/**
 * UI events of the RegexRouting setting screen (RegexRouting_LCD_setting) when the plug-in runs on
 * the server. On the init of the table combo (table_name) it lists the regex tables kept for
 * regex routing, the stored table selected.
 */
public class AdminToolUIEventHandler implements UIEventHandler {

    private static final String COMPONENT_ID = "plgflreg";

    private static final String PLUGIN_ID = "@RegexRouting";

    public void action(final String sComponentID, final String sMethod, final List ext_list,
            final Map arg, final Subject caller, final String sLocale, final UIEventResult result)
            throws PluginException {
        // Both the method and the component must match; anything else returns without setting a
        // result.
        if (!"onInit".equals(sMethod)
                || !RegexRoutingConstants.REGEX_ROUTING_TABLENAME.equals(sComponentID)) {
            return;
        }
        RegexTableAccess access = new RegexTableAccess();
        // Initialization must succeed before the index list or the table manager is used. On
        // failure, failed logs with no job ID and throws.
        if (!access.initialize()) {
            SystemLogWrapper.failed(null, COMPONENT_ID, 53140004, ExceptionType.FAILED_TO_PROCESS_DATA,
                    PLUGIN_ID, "action", "Fail to initialize regex table manager.");
        }
        // A null arg means no stored table, so every item gets "false".
        String selected = (null == arg) ? null
                : (String) arg.get(RegexRoutingConstants.REGEX_ROUTING_TABLENAME);

        List items = new ArrayList();
        List indexes = access.getAllTableIndexsByLocation(
                RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING);
        for (int i = 0; i < indexes.size(); i++) {
            String index = (String) indexes.get(i);
            RegexTable table = access.getTableManager().getTable(index);
            // The label falls back to the index itself when no table is found or the table has no
            // name.
            String name = (null == table || null == table.getName()) ? index : table.getName();
            Map item = new HashMap();
            item.put("id", index);
            item.put("value", index);
            item.put("label", name);
            // The stored value must equal the index exactly; at most the items whose index matches
            // are "true".
            item.put("selected", String.valueOf(index.equals(selected)));
            items.add(item);
        }
        // When no table index exists, the combo gets an empty list.
        result.setResult(items);
    }
}
