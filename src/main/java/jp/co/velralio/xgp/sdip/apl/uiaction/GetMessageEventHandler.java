/*
 * Builds display attributes for a service message taken from global configuration. When the third
 * list element is "gc", the fourth element names a configuration group. Its string-typed keys are
 * joined with newlines into the label, which becomes visible when the group has any keys. The
 * colours and the display interval come from fixed configuration keys. For any other type, the
 * result carries no modifying attributes.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;

import org.apache.commons.lang.ArrayUtils;
import org.kxml2.kdom.Document;

/**
 * 
 * ServiceMessage event handler
 *
 */
public class GetMessageEventHandler implements UIActionHandler2 {

    public ActionResult doAction(String category, String key, String logicalKey,
            Document paraDoc, List paramList) throws UIActionException,
            ACLException {
        ActionResult actionResult = new UIActionResult();
        boolean isVisible = false;
        StringBuffer message = new StringBuffer();
        
        // Element 2 is the message type and element 3 the group name. A shorter list gives null,
        // which skips the whole gc branch or the key lookup.
        String type = paramList.size() > 2 ? (String) paramList.get(2) : null;
        if ("gc".equals(type)) {
            String groupName = paramList.size() > 3 ? (String) paramList.get(3) : null;
            // The configuration is still used below when groupName is null. The attributes are
            // then set with an empty label and visible "false".
            GlobalConfiguration gc =  getGlobalConfiguration();
            if (groupName != null) {
                try {
                    String[] keyNames = gc.getKeys(groupName);
                    if (!ArrayUtils.isEmpty(keyNames)) {
                        // The message becomes visible as soon as the group has keys, even if none
                        // of them is string-typed, in which case the label is empty.
                        isVisible = true;
                        for (int i = 0; i < keyNames.length; i++) {
                            String fullKeyName = keyNames[i];
                            String keyType = gc.getType(fullKeyName);
                            if (GlobalConfigurationSchema.STRING.getName().equals(keyType)) {
                                message.append(gc.getString(fullKeyName));
                                // The separator depends on the index, not on the next key's type.
                                // For example, a string key "a" followed by a non-string key "b"
                                // gives "A\n".
                                if (i + 1 < keyNames.length) {
                                    message.append("\n");
                                }
                            }
                        }
                        StateLogUtil.getInstance().writeLog("SFM-E","Display ServiceMessage.","GetMessageEventHandler","doAction");
                    }
                } catch (Throwable e) {
                    // Any failure hides the message and writes a system log entry. Text appended
                    // before the failure stays in the message buffer.
                    isVisible = false;
                    SystemLogUtils.writeSystemLog("error", "GetMessageEventHandler",
                            "",
                            "Failed to get ServiceMessage from GC." + e.getMessage(),
                            40200001,
                            0,
                            false,
                            "sdipesac");
                }
            }
            
            //set attribute value.
            HashMap modifyingAttributes =
                new HashMap(3);
            // Each attribute name is logicalKey plus a suffix; for example, logicalKey "msg" gives
            // "msg.label" and "msg.visible".
            modifyingAttributes.put(logicalKey + ".label",
                    message.toString());
            modifyingAttributes.put(logicalKey + ".visible",
                    String.valueOf(isVisible));
            modifyingAttributes.put(logicalKey + ".foreColor",
                    gc.getString("message.forecolor",
                            "#FF0000"));
            modifyingAttributes.put(logicalKey + ".backColor",
                    gc.getString("message.backcolor",
                            "#FFD700"));
            modifyingAttributes.put(logicalKey + ".displayInterval",
                    gc.getString("message.displayinterval",
                            "3000"));
            actionResult.setModifyingAttributes(modifyingAttributes);
        } 
        
        return actionResult;
    }

    /**
     * Get global configuration.
     * 
     * @return gc.
     */
    private static GlobalConfiguration getGlobalConfiguration() {
        // When the factory throws GlobalConfigurationException, the stack trace is printed and
        // null is returned.
        GlobalConfigurationExtension gc = null;
        try {
            gc = GlobalConfigurationFactory.getInstance();
        } catch (GlobalConfigurationException e) {
            e.printStackTrace();
        }
        return gc;
    }

}
