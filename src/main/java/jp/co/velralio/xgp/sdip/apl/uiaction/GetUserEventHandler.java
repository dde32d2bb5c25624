/*
 * Reads the logged-in user's name from the current panel session and returns it as the new text of
 * the prof_getuser.label attribute. When the session holds no user info, doAction returns null
 * instead of a result, so the screen gets no attribute change.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * User情報の取得イベントハンドラ.<br>
 *
 */
public class GetUserEventHandler implements UIActionHandler {

    /**
     * コンストラクタ.<br>
     */
    GetUserEventHandler() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String actionId, String componentId,
            String eventName, Document screen, Map params)
            throws UIActionException {
        ActionResult result = null;

        

        // The session is read on every call, so the label always reflects whoever is logged in
        // when the event fires.
        UserInfo userinfo = IcelandManager.getPanelSession().getUserInfo();
        
        if (userinfo != null) {
            result = new UIActionResult();

            String user = userinfo.getAttribute("user");
            // A missing user attribute becomes an empty string, so the label is cleared rather
            // than set to null.
            if (user == null) {
                user = "";
            }

            Map<String, String> modifyingMap = new HashMap<String, String>();
            modifyingMap.put("prof_getuser.label", user);
            result.setModifyingAttributes(modifyingMap);
        }

        return result;
    }

}
