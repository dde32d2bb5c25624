/*
 * Runs a modal keypad dialog that collects a secondary PIN and hands it to
 * IcelandAuthScreenHandler for login to a target screen. create reads the PIN field's maximum
 * length and adds the TenKeyListener, which appends digits to _secondaryPin and repaints the field
 * masked; the "secondayPinLogin" action closes the dialog and passes the collected PIN and
 * targetScreenId on. create must run before showGUI, since both the field part and the listener
 * come from it.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.util.HashMap;
import java.util.Map;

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
import jp.co.velralio.xgp.common.uipartsforxg.util.BuzzerManager;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

public class SecondaryPinLoginDialog extends Screen implements ScreenActionDetector {

    private volatile boolean destroyed = false;
    private Window window;
    
    /**
     * Static, so it is shared by all instances: only the four-argument constructor sets it, and a
     * dialog built with the three-argument one logs in to whatever target was set last.
     */
    private static String targetScreenId;
    
    protected StringBuffer _secondaryPin = new StringBuffer();
    
    private KeyAdapter tenKeyListener;
    private UIParts pinParts;
    
    private SecondaryPinLoginDialog openDialog;
    
    /**
     * Default cap of 15 digits, replaced in create by the field's maximum-length attribute when
     * that parses as an integer.
     */
    private int maxPinLength = 15;

    public SecondaryPinLoginDialog(Window win, String id, String name) throws UIFrameworkException {
        super(id, name);
        this.window = win;
        openDialog = this;
    }
    
    public SecondaryPinLoginDialog(Window win, String id, String name, String targetId) throws UIFrameworkException {
        super(id, name);
        this.window = win;
        openDialog = this;
        targetScreenId = targetId;
    }

    public ActionResult doAction(String id, String event, @SuppressWarnings("rawtypes") Map map) {

        String action = (String) map.get("action");

        if (action != null) {
            if (action.equals("secondayPinLogin")) {

                // The PIN is read after closing; closeDialog leaves _secondaryPin as typed, and
                // only showGUI, the clear action and the clear keys empty it.
                closeDialog();
                IcelandAuthScreenHandler pinHandler = new IcelandAuthScreenHandler();
                pinHandler.secondaryPinLogin(_secondaryPin.toString(), targetScreenId);
                
            } else if (action.equals("secondaryPin-clear")) {
                _secondaryPin.delete(0, _secondaryPin.length());
                maskPinDisplay();
            } else if(action.equals("cancel")){
                closeDialog();
            }
        }

        return null;
    }
    
    public void create() throws UIFrameworkException {
        super.construct(window, SCREEN_MODAL);
        super.create(window, SCREEN_MODAL);
        
        pinParts =  findUIParts("secondaryPin");
        String maxLength = pinParts.getAttribute(AttributesConstant.ATTR_SKB_MAXLENGTH);
        // Example: an attribute of "8" caps the PIN at 8 digits; a missing attribute or one like
        // "abc" keeps 15.
        if(maxLength != null){
            try{
                maxPinLength = Integer.valueOf(maxLength);
            } catch(Exception ex){
                // keep the default length
            }
        }
        
        // The stored listener is the one added to the window, so destroyGUI's removal
        // detaches the registered listener.
        tenKeyListener = new TenKeyListener();
        UIPartsWindowContainerImpl topWindow = (UIPartsWindowContainerImpl) super.getTopWindow();
        topWindow.addKeyListener(tenKeyListener);
    }

    public synchronized void showGUI() {
        
        // Each showing starts with an empty PIN and a blank field; a destroyed dialog is not shown
        // again.
        if (!destroyed) {
            _secondaryPin.delete(0, _secondaryPin.length());

            if (pinParts != null) {
                Map<String, String> inputMap = new HashMap<String, String>();
                inputMap.put(AttributesConstant.ATTR_TEXT, _secondaryPin.toString());
                try {
                    pinParts.setAttributes(inputMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.showGUI();
        }
    }
    
    /**
     * Detaches the key listener before the framework teardown and sets destroyed even if that
     * teardown throws; nulling the listener makes a repeated call skip the removal.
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
    
    public class TenKeyListener extends KeyAdapter {
        public TenKeyListener() {
            super();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            
            Log.log(getClass(), "======== [KeyPressed]");
            
            // 13 and 33 clear the entered pin
            if (e.getKeyCode() == 13
                    || e.getKeyCode() == 33) {

                // This BuzzerManager is the dsdk framework class, named in full because the
                // imported BuzzerManager is the uipartsforxg class used for digits.
                jp.co.velralio.dsdk.framework.util.common.BuzzerManager.play(window, 0);
                _secondaryPin.delete(0, _secondaryPin.length());

            } else {
                // At the cap no buzzer sounds and nothing is appended: with 15 digits entered, 15
                // < 15 is false, and maskPinDisplay repaints the same 15 asterisks.
                if (_secondaryPin.length() < maxPinLength) {
                    BuzzerManager.play(window, 0);
                    if (e.getKeyCode() == 0) {
                        _secondaryPin.append("0");
                    } else if (e.getKeyCode() == 1) {
                        _secondaryPin.append("1");
                    } else if (e.getKeyCode() == 2) {
                        _secondaryPin.append("2");
                    } else if (e.getKeyCode() == 3) {
                        _secondaryPin.append("3");
                    } else if (e.getKeyCode() == 4) {
                        _secondaryPin.append("4");
                    } else if (e.getKeyCode() == 5) {
                        _secondaryPin.append("5");
                    } else if (e.getKeyCode() == 6) {
                        _secondaryPin.append("6");
                    } else if (e.getKeyCode() == 7) {
                        _secondaryPin.append("7");
                    } else if (e.getKeyCode() == 8) {
                        _secondaryPin.append("8");
                    } else if (e.getKeyCode() == 9) {
                        _secondaryPin.append("9");
                    }
                }
            }

            // Runs after every key, so a clear repaints the field empty and a refused key repaints
            // it unchanged.
            maskPinDisplay();
        }

    }
    
    /**
     * openDialog is this dialog until the first call, after which it is null and later calls do
     * nothing.
     */
    public void closeDialog() {
        if (openDialog != null) {
            DialogUtils.closeDialog();
            openDialog.disposeGUI();
            openDialog.destroyGUI();
            openDialog = null;
        }
    }
    
    /**
     * Writes one asterisk per entered digit to the PIN field, e.g. "4821" is shown as "****", and
     * repaints it; pinParts must have been found in create.
     */
    private void maskPinDisplay() {
        final Map<String, String> input = new HashMap<String, String>(2);
        final StringBuffer ret = new StringBuffer();
        
        for (int i = 0; i < _secondaryPin.length(); i++) {
            ret.append("*");
        }
        
        input.put(AttributesConstant.ATTR_TEXT, ret.toString());

        try {
            pinParts.setAttributes(input);
            pinParts.repaint();
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }
}
