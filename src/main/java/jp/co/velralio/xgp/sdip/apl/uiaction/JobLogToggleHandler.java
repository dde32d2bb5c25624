/*
 * Tells the screen which job-log display mode is active by setting the component's toggle
 * attribute. It sets "check" when the profile's job-log mode is "1" and "wink" for any other
 * value, including null. A result is returned on every call, so the attribute is always set.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.ProfileProperty;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * ジョブログ表示モード判定イベントハンドラ.
 */
public class JobLogToggleHandler implements UIActionHandler{

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String actionId, String componentId,
            String eventName, Document screen, Map params)
            throws UIActionException, ACLException {
        ActionResult result = new UIActionResult();

        ProfileProperty prop = XgSDiPApplication.getAppInforMgr().getProfileProps();


        String mode = prop.getJobLogMode();
        // This is the same mode 1 test that JobLogEventHandler uses to limit the log query to the
        // current project.
        String toggle = "wink";
        if ("1".equals(mode)) {
            toggle = "check";
        }

        Map<String, String> modifyingMap = new HashMap<String, String>(2);
        modifyingMap.put(componentId + ".toggle", toggle);
        result.setModifyingAttributes(modifyingMap);

        return result;
    }
}
