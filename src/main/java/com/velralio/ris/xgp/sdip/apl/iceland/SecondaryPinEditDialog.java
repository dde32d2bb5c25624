/*
 * Runs a modal keypad dialog in which the user changes their secondary PIN across three masked
 * fields: old, new and confirm. A click (doAction "onClick") selects a field, the TenKeyListener
 * added in create turns key codes into digits for the selected field, and setPin paints one
 * asterisk per digit. The "execute" action closes the dialog, checks the old PIN by logging in to
 * Iceland with it when a passcode already exists, then registers the new PIN if checkSecPin
 * accepts it, holding the power lock throughout. create must run before showGUI and before keys
 * arrive, since it looks up the field parts and adds the listener.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.AuthInfo;
import com.velralio.iceland.embedded.api.AutheName;
import com.velralio.iceland.embedded.api.AuthePasscode;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.framework.util.common.BuzzerManager;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenActionDetector;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.SecondaryPinException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class SecondaryPinEditDialog extends Screen implements ScreenActionDetector {

    /**
     * Set in destroyGUI's finally block, so it turns true even if the framework teardown throws;
     * showGUI checks it, so a destroyed dialog is not shown again.
     */
    private volatile boolean destroyed = false;
    private Window window;
    
    /**
     * Scratch buffer for a single keystroke: keyPressed appends at most one digit, copies it into
     * the selected field and empties it, so it holds nothing between keys.
     */
    protected StringBuffer _passcode = new StringBuffer();
    /**
     * The three field buffers are static, so every instance of this dialog shares them; showGUI
     * and the clear actions empty them, and the execute action reads them after the dialog has
     * closed.
     */
    protected static StringBuffer _oldSecondaryPin = new StringBuffer();
    protected static StringBuffer _newSecondaryPin = new StringBuffer();
    protected static StringBuffer _confirmSecondaryPin = new StringBuffer();
    
    /**
     * Id of the field last clicked; keyPressed routes digits and clears by this id, while
     * activePinParts holds the matching part for painting.
     */
    private String clickedPartId;
    private KeyAdapter tenKeyListener;
    
    private UIParts oldPinParts;
    private UIParts newPinParts;
    private UIParts confirmPinParts;
    private UIParts activePinParts;
    
    /**
     * Points at this dialog until closeDialog runs, then null, so a second closeDialog call does
     * nothing.
     */
    private SecondaryPinEditDialog openDialog;
    
    /**
     * Caps the new and confirm field buffers; the old PIN field is not capped, so a PIN
     * registered longer can still be entered.
     */
    private int maxPinLength = 10;

    public SecondaryPinEditDialog(Window window, String id, String name) throws UIFrameworkException {
        super(id, name);
        this.window = window;
        openDialog = this;
    }

    /**
     * map must not be null, since "action" is read from it first; a click without an action only
     * changes the selected field, and every path returns null.
     */
    public ActionResult doAction(String id, String event, @SuppressWarnings("rawtypes") Map map) {

        String action = (String) map.get("action");
        
        // Only a click selects a field; until then clickedPartId and activePinParts are null,
        // and digits are stored in no field.
        if("onClick".equals(event)){
            if("oldSecondaryPin".equals(id)){
                clickedPartId = id;
                activePinParts = oldPinParts;
            } else if("newSecondaryPin".equals(id)){
                clickedPartId = id;
                activePinParts = newPinParts;
            } else if("confirmSecondaryPin".equals(id)){
                clickedPartId = id;
                activePinParts = confirmPinParts;
            }
        }
        
        if (action != null) {
            if (action.equals("execute")) {

                // The dialog closes before the buffers are read; the buffers are emptied only by
                // showGUI and the clear actions, so they still hold what was typed.
                closeDialog();
                
                String oldSecondaryPin = _oldSecondaryPin.toString();
                String newSecondaryPin = _newSecondaryPin.toString();
                String confirmSecondaryPin = _confirmSecondaryPin.toString();
                
                try {
                    // The power lock taken here is released in the finally block, which also runs
                    // on the early return after a failed login.
                    XGPLockMachineState.lockPower();
                    
                    String waitMessage = XgAppUtil.getStringFromResourceIDStr(
                            "SDiP_LCD_B365",
                            XgSDiPApplication.getAppInforMgr().getAppLanguage());
                    DialogUtils.showProcessingDialog(waitMessage, true);
                    
                    // To check the old pin user inputted is same with the one Iceland knows,
                    // login with it and get userInfo for before or after editing icelandPasscode
                    UserInfo userInfo = null;
                    try {
                        // When "user.passcode.exist" is not "true", the old PIN is not checked and
                        // the session's userInfo is used for registration; otherwise a failed
                        // login with the old PIN lands in the catch below.
                        userInfo = IcelandManager.getPanelSession().getUserInfo();
                        if ("true"
                                .equalsIgnoreCase(userInfo
                                        .getAttribute("user.passcode.exist"))) {
                            userInfo = IcelandManager.getIceland().getUserInfo(
                                    new AuthInfo[] {
                                            new AutheName(IcelandAutheUtil.getLoginUserName(userInfo)),
                                            new AuthePasscode(oldSecondaryPin) });
                            StateLogUtil.getInstance().writeLog(
                                    "SFM-E",
                                    "Login successful with old SecPin.",
                                    "SecondaryPinEditDialog",
                                    "registerSecPin");
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        StateLogUtil.getInstance().writeLog(
                                "SFM-E",
                                "Login failure with old SecPin.",
                                "SecondaryPinEditDialog",
                                "registerSecPin");
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showSecondaryPinEditErrorDialog("SecondaryPinEditErrorDialog", e1);
                        // Returning here skips registration; the finally block still releases the
                        // power lock.
                        return null;
                    }
                    
                    // Register the new icelandPasscode
                    try {
                        // A pair that checkSecPin rejects leads to the SecondaryPinException in
                        // the else branch, which the catch below shows in the error dialog like
                        // any other registration failure.
                        if (IcelandAutheUtil.checkSecPin(newSecondaryPin, confirmSecondaryPin)) {
                            IcelandManager.getIceland().registerPasscode(
                                    IcelandAutheUtil.getLoginUserName(userInfo),
                                    newSecondaryPin);
                            StateLogUtil.getInstance().writeLog(
                                    "SFM-E",
                                    "SecondaryPin Registration was successful.",
                                    "SecondaryPinEditDialog",
                                    "registerSecPin");
                            DialogUtils.closeProcessingDialog();
                        } else {
                            DialogUtils.closeProcessingDialog();
                            throw new SecondaryPinException("40200112");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StateLogUtil.getInstance().writeLog(
                                "SFM-E",
                                "SecondaryPin Registration failure.",
                                "SecondaryPinEditDialog",
                                "registerSecPin");
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showSecondaryPinEditErrorDialog("SecondaryPinEditErrorDialog", e);
                    }
                } catch (Throwable e) {
                    // Catches failures outside the two inner handlers, such as from lockPower or
                    // showing the processing dialog; these are only printed, with no error dialog.
                    e.printStackTrace();
                } finally {
                    XGPLockMachineState.unlockPower();
                }

            } else if (action.equals("cancel")) {
                // Cancel only closes; the static buffers keep their contents until the next
                // showGUI.
                closeDialog();
            } else if (action.equals("old-secondaryPin-clear")) {
                // Clearing by button repaints that field through showPin, which leaves the clicked
                // selection unchanged.
                _oldSecondaryPin.delete(0, _oldSecondaryPin.length());
                showPin(oldPinParts, _oldSecondaryPin);
            } else if (action.equals("new-secondaryPin-clear")) {
                _newSecondaryPin.delete(0, _newSecondaryPin.length());
                showPin(newPinParts, _newSecondaryPin);
            } else if (action.equals("confirm-secondaryPin-clear")) {
                _confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());
                showPin(confirmPinParts, _confirmSecondaryPin);
            }
        }

        return null;
    }
    
    /**
     * Builds the screen as a modal window, then looks up the three field parts that setPin and
     * showPin paint, and registers the key listener on the top window.
     */
    public void create() throws UIFrameworkException {
        super.construct(window, SCREEN_MODAL);
        super.create(window, SCREEN_MODAL);
        
        oldPinParts = findUIParts("oldSecondaryPin");
        newPinParts = findUIParts("newSecondaryPin");
        confirmPinParts = findUIParts("confirmSecondaryPin");

        
        // The listener stored here is the one added to the window, so destroyGUI can remove it.
        tenKeyListener = new TenKeyListener();
        UIPartsWindowContainerImpl topWindow = (UIPartsWindowContainerImpl) super.getTopWindow();
        topWindow.addKeyListener(tenKeyListener);
    }

    public synchronized void showGUI() {
        
        if (!destroyed) {
            // Every buffer is emptied before showing, so each showing starts blank; activePinParts
            // is null until a field is clicked, so the text reset below applies only to a dialog
            // shown again after a selection.
            _passcode.delete(0, _passcode.length());
            _oldSecondaryPin.delete(0, _oldSecondaryPin.length());
            _newSecondaryPin.delete(0, _newSecondaryPin.length());
            _confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());

            if (activePinParts != null) {
                Map<String, String> inputMap = new HashMap<String, String>();
                inputMap.put(AttributesConstant.ATTR_TEXT, _passcode.toString());
                try {
                    activePinParts.setAttributes(inputMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
            // Only the value "false" disables the old PIN field and its clear button; any other
            // value leaves them enabled, and execute checks the old PIN only for "true".
            if ("false"
                    .equalsIgnoreCase(userInfo.getAttribute("user.passcode.exist"))) {
                Map<String, Map<String, String>> inputMap = new HashMap<String, Map<String, String>>();
                UIParts uiParts = null;
                try {
                    uiParts = findUIParts("old-secondaryPin-clear");
                } catch (UIFrameworkException e) {
                    e.printStackTrace();
                }
                Map<String, String> clearInputMap = new HashMap<String, String>();
                clearInputMap.put("enabled", "false");
                inputMap.put("old-secondaryPin-clear", clearInputMap);
                Map<String, String> oldPinInputMap = new HashMap<String, String>();
                oldPinInputMap.put("enabled", "false");
                inputMap.put("oldSecondaryPin", oldPinInputMap);
                try {
                    uiParts.setAttributes(clearInputMap);
                    oldPinParts.setAttributes(oldPinInputMap);
                } catch (UIPartsException e2) {
                    e2.printStackTrace();
                }
            }
            super.showGUI();
        }
    }
    
    /**
     * Removes the key listener before the framework teardown; nulling the field makes a repeated
     * call skip the removal.
     */
    public synchronized void destroyGUI() {
        try{
            UIPartsWindowContainerImpl topWindow = (UIPartsWindowContainerImpl) super.getTopWindow();
            if (topWindow != null) {
                if (tenKeyListener != null) {
                    topWindow.removeKeyListener(tenKeyListener);
                    tenKeyListener = null;
                }
            }
            super.destroyGUI();
        } finally {
            destroyed = true;
        }
    }
    
    /**
     * Key listener on the dialog's top window; key codes 0 to 9 are digits, and each key repaints
     * the selected field through setPin.
     */
    public class TenKeyListener extends KeyAdapter {
        public TenKeyListener() {
            super();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            
            Log.log(getClass(), "======== [KeyPressed]");
            
            // 13 and 33 clear the selected field
            if (e.getKeyCode() == 13
                    || e.getKeyCode() == 33) {

                // With no field clicked, the clear keys only sound the buzzer.
                BuzzerManager.play(window, 0);
                if ("oldSecondaryPin".equals(clickedPartId)) {
                    _oldSecondaryPin.delete(0, _oldSecondaryPin.length());
                    setPin(_oldSecondaryPin);
                } else if ("newSecondaryPin".equals(clickedPartId)) {
                    _newSecondaryPin.delete(0, _newSecondaryPin.length());
                    setPin(_newSecondaryPin);
                } else if ("confirmSecondaryPin".equals(clickedPartId)) {
                    _confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());
                    setPin(_confirmSecondaryPin);
                }
            } else {
                // Each key appends at most one digit to _passcode, which is then emptied; the
                // length check counts the selected new or confirm field, and non-digit codes
                // still sound the buzzer and append nothing.
                if (_passcode.length() + ("newSecondaryPin".equals(clickedPartId) ? _newSecondaryPin.length()
                        : "confirmSecondaryPin".equals(clickedPartId) ? _confirmSecondaryPin.length()
                        : 0) < maxPinLength) {
                    // Example with maxPinLength 10: the new field holds 9 digits, 0 + 9 < 10, so
                    // the buzzer sounds and the tenth digit goes in; on the next key 0 + 10 is not
                    // below 10, so nothing sounds or is appended. For the old field the sum is
                    // only _passcode's length, 0 here since keyPressed empties it at the end, so
                    // that field has no cap.
                    BuzzerManager.play(window, 0);
                    if (e.getKeyCode() == 0) {
                        _passcode.append("0");
                    } else if (e.getKeyCode() == 1) {
                        _passcode.append("1");
                    } else if (e.getKeyCode() == 2) {
                        _passcode.append("2");
                    } else if (e.getKeyCode() == 3) {
                        _passcode.append("3");
                    } else if (e.getKeyCode() == 4) {
                        _passcode.append("4");
                    } else if (e.getKeyCode() == 5) {
                        _passcode.append("5");
                    } else if (e.getKeyCode() == 6) {
                        _passcode.append("6");
                    } else if (e.getKeyCode() == 7) {
                        _passcode.append("7");
                    } else if (e.getKeyCode() == 8) {
                        _passcode.append("8");
                    } else if (e.getKeyCode() == 9) {
                        _passcode.append("9");
                    }
                }
                
                // The field buffer gets the keystroke's digit, or nothing when the key was
                // refused, and is repainted either way.
                if ("oldSecondaryPin".equals(clickedPartId)) {
                    _oldSecondaryPin.append(_passcode);
                    setPin(_oldSecondaryPin);
                } else if ("newSecondaryPin".equals(clickedPartId)) {
                    _newSecondaryPin.append(_passcode);
                    setPin(_newSecondaryPin);
                } else if ("confirmSecondaryPin".equals(clickedPartId)) {
                    _confirmSecondaryPin.append(_passcode);
                    setPin(_confirmSecondaryPin);
                }
            }

            // Emptying here keeps the next keystroke's length check and copy to a single digit.
            _passcode.delete(0, _passcode.length());
        }

    }
    
    /**
     * The order is DialogUtils.closeDialog, disposeGUI, destroyGUI; destroyGUI also detaches the
     * key listener and marks the dialog destroyed.
     */
    public void closeDialog() {
        if (openDialog != null) {
            DialogUtils.closeDialog();
            openDialog.disposeGUI();
            openDialog.destroyGUI();
            openDialog = null;
        }
    }
    
    public boolean isDestroyed() {
        return destroyed;
    }
    
    /**
     * Paints a field other than the selected one: it points activePinParts at parts for setPin,
     * then restores it. Example: with the confirm field selected, the old-PIN clear button
     * repaints the old field empty and later digits still go to confirm.
     */
    private void showPin(UIParts parts, StringBuffer sb) {
        UIParts selected = activePinParts;
        activePinParts = parts;
        setPin(sb);
        activePinParts = selected;
    }
    
    /**
     * Masks the buffer as one asterisk per character, so "4821" is shown as "****", and writes it
     * to activePinParts, which must be set; the digits themselves are not written to the part.
     */
    protected void setPin(StringBuffer sb) {
        final Map<String, String> input = new HashMap<String, String>(2);
        final StringBuffer ret = new StringBuffer();
        
        for (int i = 0; i < sb.length(); i++) {
            ret.append("*");
        }
        
        input.put(AttributesConstant.ATTR_TEXT, ret.toString());

        try {
            activePinParts.setAttributes(input);
            activePinParts.repaint();
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }
}
