/*
 * Handles a password confirmation on the authentication screen for the user already in the panel
 * session. It looks that user up with the entered password through the service held by
 * IcelandManager, notifies the application sign-on, then switches to the project top screen. A
 * failure closes the processing dialog and shows an error dialog built from the exception. The
 * machine's power lock is held throughout, and requestLogout does nothing but return null.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.AuthExtFaildException;
import com.velralio.iceland.embedded.api.AuthInfo;
import com.velralio.iceland.embedded.api.AutheName;
import com.velralio.iceland.embedded.api.AuthePassword;
import com.velralio.iceland.embedded.api.Iceland;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

public class IcelandPwdConfirmHandler extends AuthScreenHandler
{

    public IcelandPwdConfirmHandler()
    {
    }

    protected ActionResult requestLogin(Map map)
        throws UIActionException
    {
        Log.log(IcelandPwdConfirmHandler.class, (new StringBuffer()).append("requestLogin enter at ").append(System.currentTimeMillis()).toString());
        // Keep the password out of the log
        Map loggedParameters = new HashMap(map);
        loggedParameters.remove("password");
        Log.log(IcelandPwdConfirmHandler.class, (new StringBuffer()).append("login parameters : \n").append(loggedParameters.toString()).toString());
        // Locking IcelandManager.class keeps this login from running while a logout state ends the
        // sign-on; without panel user info nothing is done.
        synchronized (IcelandManager.class)
        {
            UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
            if (userInfo != null)
            {
                String appLang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
                // Taken before any dialog and released in finally on every path.
                XGPLockMachineState.lockPower();
                // The processing dialog appears only when the parameter is the string "true".
                if ("true".equals(map.get("processDialog")))
                {
                    DialogUtils.showAuthProcessingDialog(XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_5", appLang));
                }
                try
                {
                    String password = (String)map.get("password");
                    Iceland iceland = IcelandManager.getIceland();
                    String userName = IcelandAutheUtil.getLoginUserName(userInfo);
                    List list = new ArrayList();
                    // Name and password are each added only when present, so the lookup gets zero,
                    // one or two credentials.
                    if (userName != null)
                        list.add(new AutheName(userName));
                    if (password != null)
                        list.add(new AuthePassword(password.toCharArray()));
                    // If the lookup or the notification throws, the screen change is skipped and
                    // the error dialog is shown instead.
                    IcelandManager.notifyAuthLogin(iceland.getUserInfo((AuthInfo[])list.toArray(new AuthInfo[list.size()])));
                    try
                    {
                        Log.log(IcelandPwdConfirmHandler.class, "changeToProjectTop");
                        UIEventDispatcher dispatcher = new UIEventDispatcher();
                        String screenID = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
                        String componentID = "";
                        String actionType = "onClick";
                        Document document = (Document)map.get("screenData");
                        List parameters = new ArrayList();
                        parameters.add("changeScreen");
                        parameters.add("ProjectScreen");
                        parameters.add("ProjectTop");
                        // Sent as an onClick on the current screen with an empty component id; a
                        // failed screen change is ignored and never reported as an authentication
                        // error.
                        dispatcher.doAction(screenID, componentID, actionType, document, parameters);
                    }
                    catch (XgSdipApplicationException e)
                    {
                    }
                }
                catch (Throwable throwable)
                {
                    Log.log(this, (new StringBuffer()).append("login throws ").append(throwable.getClass().getName()).toString());
                    // Only runtime exceptions and Errors get a stack trace; checked ones are
                    // logged by class name only.
                    if ((throwable instanceof RuntimeException) || (throwable instanceof Error))
                        throwable.printStackTrace();
                    String errMsgAndErrCode[] = IcelandExceptionHandler.getErrMsgAndErrCode(throwable);
                    // The error dialog is told separately whether the throwable was an
                    // AuthExtFaildException.
                    boolean extAuthFailed = throwable instanceof AuthExtFaildException;
                    DialogUtils.closeProcessingDialog();
                    DialogUtils.showAuthErrorDialog(XgAppUtil.getStringFromResourceIDStr("40200018", appLang), errMsgAndErrCode[0], errMsgAndErrCode[1], true, extAuthFailed);
                }
                finally
                {
                    XGPLockMachineState.unlockPower();
                }
            }
        }
        // Returns null whether the login succeeded, failed or was skipped.
        return null;
    }

    protected ActionResult requestLogout()
        throws UIActionException
    {
        return null;
    }
}
