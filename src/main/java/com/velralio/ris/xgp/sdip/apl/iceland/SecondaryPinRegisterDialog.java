/*
 * Provides a modal keypad screen for entering a new secondary PIN and its confirmation, then
 * registering it for the logged-in user. create builds the screen, looks up both input parts and
 * attaches TenKeyListener to the top window. A click on a field selects it as the target for key
 * presses, and each digit goes into that field's buffer and is drawn as asterisks by setPin.
 * "execute" closes the dialog, checks the two entries, registers the PIN with power locked, then
 * either shows a pop-up or switches to a prior external application. The two PIN buffers are
 * static, so every instance shares them, and showGUI clears them.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppUtil;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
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

public class SecondaryPinRegisterDialog extends Screen implements
		ScreenActionDetector {
	/**
	 * Set in the finally block of destroyGUI and never reset. showGUI does nothing once this is
	 * true.
	 */
	private volatile boolean destroyed = false;
	private Window window;
	/**
	 * Scratch buffer that holds at most one digit per key press. It is emptied at the end of every
	 * keyPressed, so it is empty whenever a press begins.
	 */
	protected StringBuffer _passcode = new StringBuffer();
	protected static StringBuffer _newSecondaryPin = new StringBuffer();
	protected static StringBuffer _confirmSecondaryPin = new StringBuffer();

	/**
	 * Screen ID of the field last clicked. It stays null until the first click, so key presses
	 * before then change neither PIN buffer.
	 */
	private String activeField;
	private KeyAdapter keyListener;
	private UIParts newPinParts;
	private UIParts confirmPinParts;
	private UIParts focusedPinParts;

	/**
	 * Points at this instance until closeDialog runs, which makes a second closeDialog call do
	 * nothing.
	 */
	private SecondaryPinRegisterDialog activeDialog;
	/**
	 * A field accepts a digit only while its length is below this value, so each PIN holds at most
	 * 10 digits.
	 */
	private int maxPinLength = 10;
	/**
	 * Default constructor
	 * 
	 * @param w
	 *            Window instance
	 * @param screenID
	 *            Screen ID
	 * @param screenName
	 *            Screen name
	 * @throws UIFrameworkException
	 *             Exception
	 */
	public SecondaryPinRegisterDialog(final Window w, final String screenID,
			final String screenName) throws UIFrameworkException {
		super(screenID, screenName);
		this.window = w;
		activeDialog = this;
	}

	@Override
	public ActionResult doAction(final String screenID,
			final String eventType, final Map map) {
		String action = (String) map.get("action");
        // The click handling runs before, and independently of, any action carried in the same
        // map.
        if ("onClick".equals(eventType)) {
            if ("newSecondaryPin".equals(screenID)) {
                // New Secondary Pin to be Focused
            	activeField = screenID;
            	focusedPinParts = newPinParts;
            } else if ("confirmSecondaryPin".equals(screenID)) {
                // Confirmation Secondary Pin to be Focused
            	activeField = screenID;
            	focusedPinParts = confirmPinParts;
            }
        }
		if (action != null) {
			if (action.equals("execute")) {
				closeDialog();

				// The PIN strings are copied only after closeDialog has already run.
				final String pin = _newSecondaryPin.toString();
				final String confirmPin = _confirmSecondaryPin.toString();

				try {
					// Power stays locked for the whole registration attempt. The outer finally
					// unlocks it even if the inner catch block itself throws.
					XGPLockMachineState.lockPower();

					try {
						String processingMessage = XgAppUtil
								.getStringFromResourceIDStr(
										"SDiP_LCD_B365",
										XgSDiPApplication.getAppInforMgr()
												.getAppLanguage());
						DialogUtils.showProcessingDialog(processingMessage, true);
						// On a mismatch, the processing dialog is closed here and again in the
						// inner catch. The exception code "40200112" is passed on to the error
						// dialog.
						if (!IcelandAutheUtil.checkSecPin(pin, confirmPin)) {
							DialogUtils.closeProcessingDialog();
							throw new SecondaryPinException("40200112");
						}
						UserInfo userInfo = IcelandManager.getPanelSession()
								.getUserInfo();
						IcelandManager.getIceland().registerPasscode(
								IcelandAutheUtil.getLoginUserName(userInfo),
								pin);

						StateLogUtil Slog = StateLogUtil.getInstance();
						Slog.writeLog("SFM-E",
								"SecPin registration was successful.",
								"SecondaryPinRegisterDialog",
								"registerSecondaryPin");

						DialogUtils.closeProcessingDialog();
						// Users with rule "0003" get the authentication pop-up in the current
						// language. Otherwise the display switches to the prior external
						// application if there is one; if there is none, nothing further happens.
						if (userInfo.hasRule("0003")) {
							IcelandAuthScreenHandler ahandler = new IcelandAuthScreenHandler();
							ahandler.doPopUp(
									userInfo,
									XgSDiPApplication.getAppInforMgr()
											.getCurrentLanguage());
						} else {
							ExternalApplication switchAppli = IcelandAutheUtil
									.getPriorExternalApplication();
							if (switchAppli != null) {
								ExternalAppUtil.switchDisplay(switchAppli, true);
								StateLogUtil
										.getInstance()
										.writeLog(
												"SFM-E",
												"Switch to GuestUserScreen : "
														+ switchAppli.getName(),
												"SecondaryPinRegisterDialog",
												"registerSecondaryPin");
							}
						}

					} catch (Throwable e) {

						// Catches the mismatch exception and any failure from registration or the
						// follow-up screens alike. It logs the failure and hands the exception to
						// the register error dialog.
						StateLogUtil Slog = StateLogUtil.getInstance();
						Slog.writeLog("SFM-E",
								"SecPin registration failure.",
								"SecondaryPinRegisterDialog",
								"registerSecondaryPin");

						DialogUtils.closeProcessingDialog();
						DialogUtils.showSecondaryPinRegisterErrorDialog(
								"SecondaryPinRegistErrorDialog", e);

					}
				} catch (Throwable e) {
					// This catch sees only failures from lockPower or from the inner catch block
					// itself.
					e.printStackTrace();
				} finally {
					XGPLockMachineState.unlockPower();
				}
			} else if (action.equals("cancel")) {
				closeDialog();
			} else if (action.equals("new-secondaryPin-clear")) {
				_newSecondaryPin.delete(0, _newSecondaryPin.length());
				// Focus is pointed at the cleared field only while it is redrawn, then restored,
				// so the field chosen for key entry does not change.
				UIParts prevParts = focusedPinParts;
				focusedPinParts = newPinParts;
        		setPin(_newSecondaryPin);
				focusedPinParts = prevParts;
			} else if (action.equals("confirm-secondaryPin-clear")) {
				_confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());
				UIParts prevParts = focusedPinParts;
				focusedPinParts = confirmPinParts;
        		setPin(_confirmSecondaryPin);
				focusedPinParts = prevParts;
			}
		}
		return null;
	}

	public void create() throws UIFrameworkException {
		// Both input parts are looked up only after construct and create have run. They stay null
		// until create is called, and the IDs they are looked up by are the same screen IDs that
		// onClick compares against.
		super.construct(window, Screen.SCREEN_MODAL);
		super.create(window, Screen.SCREEN_MODAL);
		newPinParts = this.findUIParts("newSecondaryPin");
		confirmPinParts = this.findUIParts("confirmSecondaryPin");
		keyListener = new TenKeyListener();
        final UIPartsWindowContainerImpl topWindow = (UIPartsWindowContainerImpl) super
                .getTopWindow();
        topWindow.addKeyListener(keyListener);
	}

	@Override
	public synchronized void showGUI() {
		// Note: If destroyed, no GUI object has been created
		if (!destroyed) {
			// Every showGUI call starts both PINs empty, even when the same buffers were filled on
			// an earlier display. The focused part is blanked with _passcode, which has just been
			// emptied.
			_passcode.delete(0, _passcode.length());
			_newSecondaryPin.delete(0, _newSecondaryPin.length());
			_confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());
			if (focusedPinParts != null) {
				HashMap attrMap = new HashMap();
				attrMap.put(AttributesConstant.ATTR_TEXT,
						_passcode.toString());
				try {
					focusedPinParts.setAttributes(attrMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.showGUI();
		}
	}

	@Override
	public synchronized void destroyGUI() {
		try {
			// Note: If a KeyListener is not removed, a "ForceRemoveKeyEvent"
			// will occur in the panel package

			final UIPartsWindowContainerImpl topWindow = (UIPartsWindowContainerImpl) super
					.getTopWindow();
			// keyListener is set to null after it is removed, so a repeated destroyGUI call skips
			// the removal. The destroyed flag is still set even if super.destroyGUI throws.
			if (topWindow != null) {
				if (keyListener != null) {
					topWindow.removeKeyListener(keyListener);
					keyListener = null;
				}
			}

			super.destroyGUI();
		} finally {
			destroyed = true;
		}
	}

	public void closeDialog() {
		if (activeDialog != null) {
			DialogUtils.closeDialog();
			// Disposes of and destroys the GUI of the instance recorded in activeDialog, which is
			// this instance.
			activeDialog.disposeGUI();
			activeDialog.destroyGUI();
			activeDialog = null;
		}
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public class TenKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			Log.log(this.getClass(), "======== [KeyPressed]");
			// Key codes 13 and 33 clear the active field; others enter digits
			if ((e.getKeyCode() != 13) && (e.getKeyCode() != 33)) {
				// The check uses the confirmation buffer only when that field is active; in every
				// other case, including no active field, it uses the new-PIN buffer. For example,
				// with 9 digits entered, 0 + 9 < 10 accepts a tenth digit; at 10 digits nothing is
				// appended and the buzzer does not sound.
				if (_passcode.length() + ("confirmSecondaryPin".equals(activeField)
						? _confirmSecondaryPin.length() : _newSecondaryPin.length()) < maxPinLength) {
					BuzzerManager.play(window, 0);
					// Only key codes 0 to 9 add a digit. Any other code that passes the length
					// check sounds the buzzer but appends nothing.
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
		        // Runs even when no digit was accepted, appending the empty scratch buffer and
		        // redrawing the field unchanged.
		        if ("newSecondaryPin".equals(activeField)) {
		        	_newSecondaryPin.append(_passcode);
		        	setPin(_newSecondaryPin);
		        } else if ("confirmSecondaryPin".equals(activeField)) {
		        	_confirmSecondaryPin.append(_passcode);
		        	setPin(_confirmSecondaryPin);
		        }
			} else {
				BuzzerManager.play(window, 0);
				if ("newSecondaryPin".equals(activeField)) {
					_newSecondaryPin.delete(0, _newSecondaryPin.length());
					setPin(_newSecondaryPin);
				} else if ("confirmSecondaryPin".equals(activeField)) {
					_confirmSecondaryPin.delete(0, _confirmSecondaryPin.length());
					setPin(_confirmSecondaryPin);
				}
			}
			_passcode.delete(0, _passcode.length());
		}
	}

	/**
	 * Draws one asterisk per character, so "1234" shows as "****". The text goes to
	 * focusedPinParts, so callers must point it at the part that matches the buffer. A
	 * UIPartsException is printed and ignored.
	 */
	protected void setPin(StringBuffer buffer) {
		Map attrMap = new HashMap(2);
		StringBuffer asterisk = new StringBuffer();
		for (int i = 0; i < buffer.length(); i++) {
			asterisk.append("*");
		}
		attrMap.put(AttributesConstant.ATTR_TEXT, asterisk.toString());

		try {
			focusedPinParts.setAttributes(attrMap);
			focusedPinParts.repaint();
		} catch (UIPartsException e) {
			e.printStackTrace();
		}
	}
}
