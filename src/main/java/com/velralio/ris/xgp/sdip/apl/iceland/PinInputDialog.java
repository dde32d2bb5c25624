/*
 * Runs a modal PIN entry dialog. Digits collect in a shared buffer, either from the ten-key
 * listener or copied from the text field on "pin-set", and the field shows one asterisk per digit.
 * "execute" closes the dialog and passes the PIN to PinAuthProvider. Depending on the "type"
 * parameter, PinAuthProvider logs in with the PIN, registers it for the logged-in user, or
 * verifies it against a connected device and then logs in with that device. Each of those runs
 * while holding the IcelandManager class lock. create must run before the dialog is shown, and
 * destroyGUI removes the key listener and marks the instance so it is never shown again.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.cap.core.device.Device;
import com.velralio.cap.core.device.PINVerification;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.minicap.DeviceHandler;
import com.velralio.ris.xgp.sdip.apl.minicap.PinDeviceVerifier;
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
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class PinInputDialog extends Screen implements ScreenActionDetector {
    /**
     * Volatile so showGUI sees the flag set by destroyGUI even when they run on different threads.
     */
    private volatile boolean destroyed = false;
    private Window window;
    /**
     * Digits typed so far, in clear text; only setPin's masked copy reaches the screen.
     */
    protected StringBuffer _pin = new StringBuffer();
    private KeyAdapter keyListener;
    private UIParts pinField;
    /**
     * Points at this instance until closeDialog runs, then null, so repeated closes do nothing.
     */
    private PinInputDialog activeDialog;

    /**
     * Upper bound on PIN length used by the key listener; replaced by the field's maximum-length
     * attribute in create when that parses as an integer.
     */
    private int maxLength = 256;

    public PinInputDialog(final Window window, final String id, final String title) throws UIFrameworkException {
        super(id, title);
        this.window = window;
        this.activeDialog = this;
    }

    public ActionResult doAction(String screenId, String actionId, Map parameters) {
        String action = (String) parameters.get("action");
        if (action != null) {
            if (action.equals("execute")) {
                // The dialog is closed before dispatch, but closing does not clear _pin, so the
                // entered PIN is still read on the next line.
                this.closeDialog();
                String purpose = (String) parameters.get("type");
                new PinAuthProvider(purpose).dispatch(_pin.toString());
            }

            else if (action.equals("pin-clear")) {
                // Erase a pin from a pin text box.
                this._pin.delete(0, this._pin.length());
                this.setPin();
            }

            else if (action.equals("pin-set")) {
                // Set a pin into PIN textbox when a text is input.
                if (pinField != null) {
                    // The buffer is replaced, not appended to, by the field's current value; a
                    // null or empty value leaves it empty. The mask is not redrawn here.
                    this._pin.delete(0, this._pin.length());
                    String pin = ((UIPartsComponentList) pinField).getValue();
                    if (pin != null && pin.length() > 0) {
                        this._pin.append(pin);
                    }
                }
            }

            else if (action.equals("cancel")) {
                this.closeDialog();
            }
        }
        return null;
    }

    public void create() throws UIFrameworkException {
        super.construct(this.window, SCREEN_MODAL);
        super.create(this.window, SCREEN_MODAL);

        // The "pin" part must exist in the layout; the code reads its attribute right away.
        this.pinField = super.findUIParts("pin");
        String maxlength = this.pinField.getAttribute(AttributesConstant.ATTR_SKB_MAXLENGTH);
        if (maxlength != null) {
            try {
                this.maxLength = Integer.valueOf(maxlength);
            } catch (Exception e) {
                // Keep the default maximum length.
            }
        }

        keyListener = new TenKeyListener();
        // The listener is attached to the top window so key presses reach it whichever part has
        // focus; destroyGUI detaches it.
        UIPartsWindowContainerImpl cont = (UIPartsWindowContainerImpl) (Object) super.getTopWindow();
        cont.addKeyListener(keyListener);
    }

    public synchronized void showGUI() {
        // A destroyed dialog is never re-shown; otherwise each show starts with an empty buffer
        // and an empty field.
        if (!this.destroyed) {
            _pin.delete(0, _pin.length());
            if (this.pinField != null) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put(AttributesConstant.ATTR_TEXT, _pin.toString());
                try {
                    this.pinField.setAttributes(attributes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.showGUI();
        }
    }

    public synchronized void destroyGUI() {
        // The listener is removed and cleared only once, so a second destroy skips it.
        try {
            UIPartsWindowContainerImpl container = (UIPartsWindowContainerImpl) (Object) super.getTopWindow();
            if (container != null && keyListener != null) {
                container.removeKeyListener(keyListener);
                keyListener = null;
            }
            super.destroyGUI();
        }

        finally {
            // Set in finally so the dialog counts as destroyed even if the framework's destroyGUI
            // throws.
            this.destroyed = true;
        }
    }

    public void closeDialog() {
        if (this.activeDialog != null) {
            DialogUtils.closeDialog();
            ((Screen) this.activeDialog).disposeGUI();
            this.activeDialog.destroyGUI();
            this.activeDialog = null;
        }
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    protected void setPin() {
        // Display the masked pin in the UI parts.
        Map<String, Object> config = new HashMap<String, Object>(2);
        StringBuffer pin = new StringBuffer();
        // One asterisk per buffered character, e.g. "4821" is shown as "****".
        for (int i = 0; i < this._pin.length(); i++) {
            pin.append("*");
        }
        config.put(AttributesConstant.ATTR_TEXT, pin.toString());
        try {
            this.pinField.setAttributes(config);
            this.pinField.repaint();
        }

        catch (UIPartsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates key presses into buffer changes and refreshes the masked field after every press.
     */
    public class TenKeyListener extends KeyAdapter {
        private final PinInputDialog dialog;

        public TenKeyListener() {
            this.dialog = PinInputDialog.this;
        }

        public void keyPressed(final KeyEvent ke) {
            Log.log(this.getClass(), "======== [KeyPressed]");
            // Key codes 13 and 33 beep and clear the whole PIN.
            if (ke.getKeyCode() == 13 || ke.getKeyCode() == 33) {
                BuzzerManager.play(window, 0);
                dialog._pin.delete(0, dialog._pin.length());
            }

            else {
                // Below the length limit every other key beeps, but only codes 0 to 9 append a
                // digit. At the limit nothing beeps or is added, e.g. with maxLength 4 and "1234"
                // buffered, pressing 5 changes nothing.
                if (dialog._pin.length() < PinInputDialog.this.maxLength) {
                    BuzzerManager.play(window, 0);
                    if (ke.getKeyCode() == 0) {
                        dialog._pin.append("0");
                    }

                    else if (ke.getKeyCode() == 1) {
                        dialog._pin.append("1");
                    }

                    else if (ke.getKeyCode() == 2) {
                        dialog._pin.append("2");
                    }

                    else if (ke.getKeyCode() == 3) {
                        dialog._pin.append("3");
                    }

                    else if (ke.getKeyCode() == 4) {
                        dialog._pin.append("4");
                    }

                    else if (ke.getKeyCode() == 5) {
                        dialog._pin.append("5");
                    }

                    else if (ke.getKeyCode() == 6) {
                        dialog._pin.append("6");
                    }

                    else if (ke.getKeyCode() == 7) {
                        dialog._pin.append("7");
                    }

                    else if (ke.getKeyCode() == 8) {
                        dialog._pin.append("8");
                    }

                    else if (ke.getKeyCode() == 9) {
                        dialog._pin.append("9");
                    }
                }
            }
            // Runs for every key, so the mask always matches the buffer length.
            dialog.setPin();
        }
    }

    /**
     * Routes an entered PIN to login, registration or device verification according to the purpose
     * string.
     */
    private static final class PinAuthProvider {
        public PinAuthProvider(final String purpose) {
            if (purpose != null) {
                // The field is static, so a null purpose keeps the value from the previous
                // instance, which starts as the empty string.
                action = purpose;
            }
        }

        public final void dispatch(final String pin) {
            // Purposes are matched ignoring case; an unrecognized one does nothing.
            if (action.equalsIgnoreCase("pinLogin")) {
                synchronized (IcelandManager.class) {
                    new IcelandAuthScreenHandler().pinLogin(pin);
                }
            }

            else if (action.equalsIgnoreCase("pinRegister")) {
                synchronized (IcelandManager.class) {
                    this.registerPin2(pin);
                }
            }

            else if (action.equalsIgnoreCase("pinDevice")) {
                synchronized (IcelandManager.class) {
                    this.verifyDevicePin(pin);
                }
            }
        }

        private void registerPin2(final String pin) {
            try {
                // Power stays locked from here until the finally block, whether registration
                // succeeds or fails.
                XGPLockMachineState.lockPower();
                try {
                    String language = XgSDiPApplication.getAppInforMgr().getAppLanguage();
                    String message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B365", language);
                    DialogUtils.showProcessingDialog(message, true);
                    UserInfo loginInfo = IcelandManager.getPanelSession().getUserInfo();
                    // Registers the PIN for the logged-in user's name, then keeps it as the
                    // current user's PIN and reinitializes the screens before hiding the
                    // processing dialog.
                    IcelandManager.getIceland().registerPin(IcelandAutheUtil.getLoginUserName(loginInfo), pin);
                    IcelandManager.setCurrentUserPin(pin);
                    ScreenUtils.forceInitializeScreen();
                    DialogUtils.closeProcessingDialog();
                }

                catch (Throwable t) {
                    // Any failure inside registration closes the processing dialog and shows
                    // PinEditErrorDialog with the cause.
                    DialogUtils.closeProcessingDialog();
                    DialogUtils.showPinErrorDialog("PinEditErrorDialog", t);
                }
            }

            catch (Throwable t) {
                // Catches anything thrown by lockPower or while showing the error dialog; the
                // finally block still unlocks power.
                t.printStackTrace();
            }

            finally {
                XGPLockMachineState.unlockPower();
            }
        }

        private void verifyDevicePin(final String pin) {
            // The device is obtained before locking so the login step after verification uses the
            // same device.
            final Device device = PinDeviceVerifier.getConnectedDevice();
            try {
                // Card detection is turned off and power locked while the PIN is checked on the
                // device.
                DeviceHandler.disableCardOn();
                XGPLockMachineState.lockPower();
                DialogUtils.showAuthProcessingDialog(XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_5",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage()));
                ((PINVerification) device).verify(pin.toCharArray());
            } catch (Throwable t) {
                // On a failed verification this path undoes everything the try block set up,
                // writes a system log entry and returns, so cardLogin is never attempted.
                DialogUtils.closeProcessingDialog();
                DialogUtils.showPinErrorDialog("PinDeviceErrorDialog", t);
                DeviceHandler.enableCardOn();
                XGPLockMachineState.unlockPower();
                SystemLogUtils.writeSystemLog("error", "PinInputDialog.PinAuthProvidor", "doAction()",
                        "Failed to verify pin code. Error message is " + t.getMessage(), 40200001, 0,
                        false, "sdipesac");
                t.printStackTrace();
                return;
            }

            // Reached only after the device accepts the PIN; the finally block closes the dialog,
            // re-enables card detection and unlocks power even if login throws.
            try {
                new IcelandAuthScreenHandler().cardLogin(device);
            }

            finally {
                DialogUtils.closeProcessingDialog();
                DeviceHandler.enableCardOn();
                XGPLockMachineState.unlockPower();
            }
        }

        /**
         * Shared by all instances and set by the constructor, then read by dispatch.
         */
        private static String action = "";
    }
}
