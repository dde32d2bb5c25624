package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardString;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringListener;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.Size;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.WindowAppearanceTable;
import jp.co.velralio.xgp.common.uipartsforxg.component.ColorConsts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCursorLabel;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelAreaImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.BuzzerManager;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.util.StringUtility;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * UIPartsUsbKeyboardDialog.
 *
 */
public class UIPartsUsbKeyboardDialog extends UIPartsDialogImpl implements EditDialogConsts {

	/**
	 * Title.
	 */
	public static final String ATTR_DLG_TITLE = AttributesConstant.ATTR_DLG_TITLE;
	/**
	 * OK button event.
	 */
	public static final String ACTION_OK = AttributesConstant.ACTION_OK;
	/**
	 * Cancel button event.
	 */
	public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;
	/**
	 *  change contents event.
	 */
	public static final String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;
	/**
	 * Pattern character of password mode.
	 */
	public static final char PATTERN = '*';

	private static final String[] keyList = { UIPartsWindowContainerImpl.ATTR_ID, UIPartsWindowContainerImpl.ATTR_APPEARANCE_TYPE, UIPartsWindowContainerImpl.ATTR_VISIBLE,
			UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_FG, UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_BG, UIPartsWindowContainerImpl.ATTR_RECT_X, UIPartsWindowContainerImpl.ATTR_RECT_Y,
			UIPartsWindowContainerImpl.ATTR_RECT_W, UIPartsWindowContainerImpl.ATTR_RECT_H, UIPartsWindowContainerImpl.ATTR_ENABLE, UIPartsWindowContainerImpl.ATTR_FONT,
			UIPartsDialogImpl.ATTR_MODAL, ATTR_DLG_TITLE };

	/**
	 * Get key list.
	 * @return key list.
	 */
	public List getKeyList() {
		return Arrays.asList(keyList);
	}


	/** Dialog ~ Button Font. */
	private static final Font buttonFont = Font.F16;

	/** Font */
	private Font font = Font.F16;

	/** Max length. */
	private int maxLength = 256;

	/** Min length. */
	private int minLength = 0;

	/** Password view */
	private boolean passwordView = false;

	/** FeedbackButton */
	private UIPartsButtonImpl feedbackButton = null;

	/** Value */
	private UIPartsCursorLabel valueLabel = null;

	/** ClearButton */
	private UIPartsButtonImpl clearButton = null;

	/** SharpButton */
	private UIPartsButtonImpl sharpButton = null;

	/** Title */
	private String titleString = "";
	/** Guidance. */
	private String guidance1;
	private String guidance2;

	/** Maximum length of the description line. */
	public static final int MAX_GD_LENGTH = 2;

	/** OK button title. */
	protected String okButtonName;
	/** Cancel button title. */
	protected String cancelButtonName;

	/** Title label. */
	protected UIPartsLabelImpl titleLabel = null;
	/** Guidance label. */
	protected UIPartsLabelAreaImpl guidanceDLabelArea = null;
	/** OK button. */
	protected UIPartsButtonImpl okButton = null;
	/** Cancel button. */
	protected UIPartsButtonImpl cancelButton = null;

	/** Title Rect. */
	protected Rect titleRect = null;
	/** Guidance Rect. */
	protected Rect guidanceRect = null;
	/** OK button Rect. */
	protected Rect okButtonRect = null;
	/** Cancel button Rect. */
	protected Rect cancelButtonRect = null;

	/** OK button action listener. */
	protected UIPartsActionListener callBackOkActionListener = null;
	/** Cancel button action listener. */
	protected UIPartsActionListener callBackCancelActionListener = null;

	/** fb Shape(Single) */
	public static final String SHAPE_FB_STANDALONE = "uiparts.numcountupdowneditdialog.shape.STANDALONE";
	/** fb Shape(Top) */
	public static final String SHAPE_FB_TOP_SIDE = "uiparts.numcountupdowneditdialog.shape.TOP_SIDE";
	/** fb Shape(Right) */
	public static final String SHAPE_FB_RIGHT_SIDE = "uiparts.numcountupdowneditdialog.shape.RIGHT_SIDE";
	/** fb Shape(Left) */
	public static final String SHAPE_FB_LEFT_SIDE = "uiparts.numcountupdowneditdialog.shape.LEFT_SIDE";

	private Font labelFont = Font.F24;

	UIPartsUsbKeyboardDialog creator = this;

	private KeyboardString keyboardString = null;


	/** Dialog clear button title. */

	private String clearButtonName;

	private String value = "";


	private UIPartsActionListener changListener;

	/** Last input received from the USB keyboard. */
	KeyboardInput keyboardInput = null;

	/**
	 * Constructor.
	 * @param parent Parent component.
	 */
	public UIPartsUsbKeyboardDialog(Window parent) {
		super(parent, true, new Size("uiparts.editdialogconsts.dialogsize"),4);
		super.setAppearance(WindowAppearanceTable.getInstance().getAppearance("uiparts.numcountupdowneditdialog.appearance.BASE"));
		setModal(true);
		// Both branches give Font.F16, so the locale has no effect on the font.
		font = (AppConfig.getLocalelanguage().equals("en")) ? Font.F16 : Font.F16;
		okButtonName = UIPartsSystem.getInstance().getLabelString("OK");
		cancelButtonName = UIPartsSystem.getInstance().getLabelString("Cancel");
		clearButtonName = UIPartsSystem.getInstance().getLabelString("uiparts.numcountupdowneditdialog.clear");
		guidance1 = UIPartsSystem.getInstance().getLabelString("uiparts.numcountupdowneditdialog.guidance1");
		guidance2 = UIPartsSystem.getInstance().getLabelString("uiparts.numcountupdowneditdialog.guidance2");
	}

	/**
	 * Get font size of this component.
	 * @return Font System font specifier.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Get OK button .
	 * @return UIPartsButton of OK button
	 */
	public UIPartsButtonImpl getOkDButton() {
		return okButton;
	}

	/**
	 * Get Cancel button .
	 * @return UIPartsButton of Cancel button
	 */
	public UIPartsButtonImpl getCancelDButton() {
		return cancelButton;
	}

	/**
	 * Set title string.
	 * @param title Title string.
	 */
	public void setTitleString(String title) {
		if (title != null) {
			titleString = title;
		}
	}

	/**
	 * Set guidance string.
	 * @param gd Guidance string.
	 */
	public void setGuidanceString(String gd) {
		if (gd != null) {
			guidance1 = gd;
		}
		// Setting a single guidance string always drops the second line, even when gd is null.
		guidance2 = null;
	}

	/**
	 * get guidance1 string.
	 * @return gudance1
	 */
	public String getGuidance1() {
		return guidance1;
	}

	/**
	 * get guidance2 string.
	 * @return gudance2
	 */
	public String getGuidance2() {
		return guidance2;
	}

	/**
	 * get guidance string.
	 * @return String[0] gudance1 String[1] gudance2
	 */
	public String[] getGuidance(){
		return new String[] { getGuidance1(),getGuidance2()};
	}

	/**
	 * Set guidance strings.
	 * @param gd1,gd2 Guidance string.
	 */
	public void setGuidancesString(String gd1, String gd2){
		// Null arguments keep the current line, so this method cannot clear a guidance line;
		// setGuidanceString is the only way to null guidance2.
		if (gd1 != null) {
			guidance1 = gd1;
		}
		if (gd2 != null) {
			guidance2 = gd2;
		}
	}
	/**
	 * Set OK button name string.
	 * @param okName OK button name string.
	 */
	public void setOkButtonName(String okName) {
		if (okName != null) {
			okButtonName = okName;
		}
	}

	/**
	 * Set Cancel button name string.
	 * @param cancelName cancel button name string.
	 */
	public void setCancelButtonName(String cancelName) {
		if (cancelName != null) {
			cancelButtonName = cancelName;
		}
	}

	/**
	 * Set OK button's callback instance.
	 * @param listener Callback instance.
	 */
	public void setOKButtonActionListener(UIPartsActionListener listener) {
		callBackOkActionListener = listener;
	}

	/**
	 * Set Cancel button's callback instance.
	 * @param listener Callback instance.
	 */
	public void setCancelButtonActionListener(UIPartsActionListener listener) {
		callBackCancelActionListener = listener;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void eventChangeLocale(final UIPartsSystemEvent e) {
		super.eventChangeLocale(e);
	}


	/**
	 * Create component for display.
	 */
	@Override
	public void create() {
		Rect rectWk;
		// < Title label >
		// Create.
		titleRect = new Rect(
				TITLE_LABEL_X,
				TITLE_LABEL_Y,
				super.getRect().getWidth() - TITLE_LABEL_X - TITLELABEL_BUTTON_MARGIN_W - DIALOG_OKBUTTON_MARGIN_W - SUBMIT_BUTTON_MARGIN_W - SUBMIT_BUTTON_W * 2,
				TITLE_LABEL_H);
		titleLabel = new UIPartsLabelImpl();
		titleLabel.setRect(titleRect);
		titleLabel.setTitle(titleString);
		titleLabel.setFont(font);
		add((UIPartsComponentList) titleLabel);

		// < Feedback button >
		// Create.
		feedbackButton = new UIPartsButtonImpl();
		rectWk = new Rect("uiparts.editdialogconsts.feedbackaera");
		feedbackButton.setRect(rectWk);
		// Shape
		feedbackButton.setShapeString(SHAPE_FB_STANDALONE);
		// Enable
		feedbackButton.setEnabled(true);
		add((UIPartsComponentList) feedbackButton);

		UIPartsAttributeColor attr;
		attr = new UIPartsAttributeColor();
		attr.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
		attr.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, ColorConsts.COL_XF_N_05B_COLOR_NONE_BG);
		valueLabel = new UIPartsCursorLabel();
		valueLabel.setFont(labelFont);
		valueLabel.setUIPartsAttributeColor(attr);
		valueLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
		valueLabel.setRect(new Rect("uiparts.usbkeyboarddialog.label"));
		// getValue() is used without a null check here, so setValue(null) before create() throws
		// NullPointerException on the next line.
		valueLabel.setValue(getValue());
		// The cursor starts after the last character, matching the position given to
		// KeyboardString below.
		valueLabel.setCursorPosition(getValue().length());
		add((UIPartsComponentList) valueLabel);

		// < Cancel button >
		// Create.
		cancelButtonRect = new Rect(
				super.getRect().getWidth() - DIALOG_OKBUTTON_MARGIN_W - SUBMIT_BUTTON_MARGIN_W - SUBMIT_BUTTON_W * 2,
				SUBMIT_BUTTON_MARGIN_H,
				SUBMIT_BUTTON_W,
				SUBMIT_BUTTON_H);
		cancelButton = new UIPartsButtonImpl();
		// Shape side.
		cancelButton.setShapeString("uiparts.button.shape.COL_XB_C_03B");
		cancelButton.setFont(buttonFont);
		cancelButton.setTitle(cancelButtonName);
		cancelButton.setRect(cancelButtonRect);
		// Set up the callback.
		cancelButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());

		add((UIPartsComponentList) cancelButton);

		// < OK button >
		// Create.
		okButtonRect = new Rect(
				super.getRect().getWidth() - SUBMIT_BUTTON_W - DIALOG_OKBUTTON_MARGIN_W,
				SUBMIT_BUTTON_MARGIN_H,
				SUBMIT_BUTTON_W,
				SUBMIT_BUTTON_H);
		okButton = new UIPartsButtonImpl();
		// Shape side.
		okButton.setShapeString("uiparts.button.shape.COL_XB_C_04B");
		okButton.setFont(buttonFont);
		okButton.setTitle(okButtonName);
		okButton.setRect(okButtonRect);
		// Set up the callback.
		okButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());
		add((UIPartsComponentList) okButton);

		clearButton = new UIPartsButtonImpl();
		// < ClearButton >
		// Create.
		clearButton.setTitle(clearButtonName);
		clearButton.setRect(new Rect("uiparts.editdialogconsts.clearbutton"));
		clearButton.setFont(font);

		sharpButton = new UIPartsButtonImpl();
		// < sharpButton >
		// Create.
		sharpButton.setRect(new Rect("uiparts.editdialogconsts.sharp"));

		// Set up the callback.
		clearButton.setShapeString("uiparts.numcountupdowneditdialog.shape.CLEAR");
		sharpButton.setShapeString("uiparts.numcountupdowneditdialog.shape.SHARP");

		// The "#" title is added only when the shape is not "COL_XB_E_01B".
		if (!sharpButton.getShapeString().equals("COL_XB_E_01B")) {
			sharpButton.setTitle("#");
		}
		clearButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ClearActionListener());
		// The sharp button is wired to OkActionListener, so pressing it runs the OK callback, the
		// change listener, and then closes the keyboard buffer.
		sharpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new OkActionListener());
		add((UIPartsComponentList) clearButton);
		add((UIPartsComponentList) sharpButton);

		// Panel key events are handled here, alongside USB keyboard input, which arrives through
		// KeyboardInputListener.
		super.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent key) {
				try {
					// Key code 11 acts as OK: it beeps, calls the OK callback and returns, so the
					// change listener is not notified for this key.
					if (key.getKeyCode() == 11) {
						BuzzerManager.play(getDlg(), 0);
						if (callBackOkActionListener != null) {
							callBackOkActionListener.actionPerformed(new ActionEvent(creator));
						}
						return;
					}
					// Key code 13 clears the dialog: value, displayed text, the keyboard buffer
					// and the cursor are all reset together so the next typed character starts
					// from an empty string.
					if (key.getKeyCode() == 13) {
						BuzzerManager.play(getDlg(), 0);
						setValue("");
						showValue("");
						// keyboardString is created at the end of create(), so this handler needs
						// create() to have finished; it also throws if destroy() has already set
						// the buffer to null.
						keyboardString.clear();
						valueLabel.setCursorPosition(0);
						repaint();
						return;
					}
					// Every other key only notifies the change listener; the text itself is
					// updated through KeyboardInputListener, not here.
					if (changListener != null) {
						changListener.actionPerformed(new ActionEvent(creator));
					}
				} catch (UIPartsException e) {
					// Ignored.
				}
			}

		});

		// The local value shadows the field; null is replaced by "" so length() and the
		// KeyboardString constructor receive a valid string.
		String value = getValue();
		if (value == null) {
			value = "";
		}
		// The buffer starts from the current value with the cursor at its end and is capped at
		// getMaxLength(), so setMaxLength must be called before create() to take effect; later
		// calls only change the getter.
		keyboardString = new KeyboardString(new KeyboardInputListener(), value, value.length(), getMaxLength());
		keyboardString.open();
		// super.create() runs after all child parts are added and the keyboard buffer is opened.
		super.create();
	}

	/**
	 * Drops references to fields and listeners; keyboardString and valueLabel are not touched
	 * here, and it is dispose or destroy that closes the buffer.
	 */
	protected void clear() {
		font = null;
		feedbackButton = null;
		clearButton = null;
		sharpButton = null;
		titleString = null;
		guidance1 = null;
		guidance2 = null;
		okButtonName = null;
		cancelButtonName = null;
		titleLabel = null;
		guidanceDLabelArea = null;
		okButton = null;
		cancelButton = null;
		titleRect = null;
		guidanceRect = null;
		okButtonRect = null;
		cancelButtonRect = null;
		callBackOkActionListener = null;
		callBackCancelActionListener = null;
		changListener = null;
	}

	/**
	 * Get cancel button name of this component.
	 * @return String Cancel button name
	 */
	public String getCancelDButtonName() {
		return cancelButtonName;
	}

	/**
	 * Get Ok button name of this component.
	 * @return String Ok button name
	 */
	public String getOkDButtonName() {
		return okButtonName;
	}

	/**
	 * Get value of this component.
	 * @return String State
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set value of this component.
	 * @param value Value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * show value ,If setPassword mode ,Show Pattern string.
	 * @param value String Value
	 */
	private void showValue(String value) {
		if (valueLabel != null) {
			if (isPasswordView()) {
				// In password mode the label shows StringUtility.Fill(value, PATTERN) while value
				// keeps the real text.
				valueLabel.setValue(StringUtility.Fill(value, PATTERN));
			} else {
				valueLabel.setValue(value);
			}
		}
	}

	/**
	 * Set attributes.
	 * @param attribute Map of attribute.
	 * @throws UIPartsException Exception.
	 */
	@Override
	public void setAttributes(Map attribute) throws UIPartsException {
		// The map is passed through PartsUtil.trimAttributeMap before the superclass handles it.
		super.setAttributes(PartsUtil.trimAttributeMap(attribute));

	}

	/**
	 * Get attribute.
	 * @param key Key of attribute.
	 * @return Attribute of applicable key. null when there is no such key.
	 */
	@Override
	public String getAttribute(String key) {
		return super.getAttribute(key);
	}

	/**
	 * Set action listener.
	 * @param event Event for which a callback is issued.(constant definition)
	 * @param listener Callback instance.
	 */
	public void setActionListener(String event, UIPartsActionListener listener) {
		// event must not be null; any name other than the three constants is ignored.
		if (event.equals(ACTION_OK)) {
			setOKButtonActionListener(listener);
		} else if (event.equals(ACTION_CANCEL)) {
			setCancelButtonActionListener(listener);
		}
		// Change event.
		else if (event.equals(ACTION_DLG_CHANGE)) {
			setChangListener(listener);
		}
	}

	/**
	 * Clear action listener.
	 * @param event Event for which a callback is issued.(constant definition)
	 */
	public void removeActionListener(String event) {
		if (event.equals(ACTION_OK)) {
			// This removes the button's internal SubmitButtonActionListener, not
			// callBackOkActionListener, so ENTER and key code 11 still reach the registered
			// callback.
			okButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (event.equals(ACTION_CANCEL)) {
			cancelButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		// Change event.
		else if (event.equals(ACTION_DLG_CHANGE)) {
			changListener = null;
		}
	}

	/**
	 * Get action listener.
	 * @param event Event for which a callback is issued.(constant definition)
	 */
	public UIPartsActionListener getActionListener(String event) {
		if (event.equals(ACTION_OK)) {
			return okButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (event.equals(ACTION_CANCEL)) {
			return cancelButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		// Change event.
		else if (event.equals(ACTION_DLG_CHANGE)) {
			return getChangListener();
		}
		return null;
	}

	/**
	 * Get change listener.
	 * @return UIPartsActionListener ChangListener
	 */
	public UIPartsActionListener getChangListener() {
		return changListener;
	}

	/**
	 * Set change listener.
	 * @param changListener
	 */
	public void setChangListener(UIPartsActionListener changListener) {
		this.changListener = changListener;
	}

	/**
	 * Get max length.
	 * @return int Max length
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Set max length.
	 * @param maxLength Max length
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * @return the minLength
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 * @param minLength the minLength to set
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * Get password view flag.
	 * @return boolean PasswordView
	 */
	public boolean isPasswordView() {
		return passwordView;
	}

	/**
	 * Set password view flag.
	 * @param passwordView Password view
	 */
	public void setPasswordView(boolean passwordView) {
		this.passwordView = passwordView;
	}

	/**
	 * dispose closes the buffer but keeps the reference, unlike destroy, which also sets it to
	 * null.
	 */
	public void dispose() {

		if (keyboardString != null) {
			keyboardString.close();
		}

		super.dispose();
	}

	public void destroy() {
		if (keyboardString != null) {
			keyboardString.close();
			keyboardString = null;
		}
		super.destroy();
	}

	protected void finalize() throws Throwable {
		if (keyboardString != null) {
			keyboardString.close();
			keyboardString = null;
		}
		super.finalize();
	}


	/**
	 * The cancel and change callbacks are notified before the buffer is closed; their exceptions
	 * are printed and do not stop the remaining steps.
	 */
	public void forceCloseDialog() {

		if (callBackCancelActionListener != null) {
			try {
				callBackCancelActionListener.actionPerformed(new ActionEvent(creator));
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		if (changListener != null) {
			try {
				changListener.actionPerformed(new ActionEvent(creator));
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		if (keyboardString != null) {
			keyboardString.close();
		}
		return;
	}

	private final class KeyboardInputListener implements KeyboardStringListener {

		public final void event(final KeyboardStringEvent e) {

			final String value = e.getString();
			final int cursorpos = e.getCursorPosition();
			// The event is cast to KeyboardEvent unconditionally; a KeyboardStringEvent of any
			// other type would throw ClassCastException here.
			keyboardInput = ((KeyboardEvent) e).getInput();
			if (keyboardInput instanceof KeyboardChar) {
				setValue(value);
				showValue(value);
				valueLabel.setCursorPosition(cursorpos);
				valueLabel.repaint();
			} else if (keyboardInput instanceof KeyboardCommand) {
				// Commands are dropped while another UI action is running; endAction in the
				// finally block is reached only when startAction succeeded, so the two always pair
				// up.
				if (!UIPartsSystem.getInstance().startAction()) {
					return;
				}

				try {
					KeyboardCommand command;
					// Ok
					if ((command = (KeyboardCommand) keyboardInput) == KeyboardCommand.ENTER) {
						try {

							// callBackOkActionListener is called only when it is set, as in
							// SubmitButtonActionListener.
							if (callBackOkActionListener != null) {
								callBackOkActionListener.actionPerformed(new ActionEvent(creator));
							}
							return;
						} catch (UIPartsException e1) {
							e1.printStackTrace();
						}
					} else if (command == KeyboardCommand.ESCAPE) {
						try {
							if (callBackCancelActionListener != null) {
								callBackCancelActionListener.actionPerformed(new ActionEvent(creator));
							}
							return;
						} catch (UIPartsException e1) {
							e1.printStackTrace();
						}
					}

					// Commands other than ENTER and ESCAPE (such as cursor moves or deletes) reach
					// here and copy the buffer's string and cursor position into value and the
					// label.
					setValue(value);
					showValue(value);
					valueLabel.setCursorPosition(cursorpos);
					valueLabel.repaint();
				} finally {
					UIPartsSystem.getInstance().endAction();
				}
			}
		}
	}

	private final class ClearActionListener implements UIPartsActionListener {

		@Override
		public final void actionPerformed(ActionEvent e) throws UIPartsException {
			// The same reset sequence as key code 13, but this path also notifies the change
			// listener.
			setValue("");
			showValue("");
			keyboardString.clear();
			valueLabel.setCursorPosition(0);
			repaint();
			if (changListener != null) {
				changListener.actionPerformed(new ActionEvent(creator));
			}
		}

		@Override
		public final void postCleaning() {
			// Do nothing.
		}
	}

	private final class OkActionListener implements UIPartsActionListener {

		@Override
		public final void actionPerformed(ActionEvent e) throws UIPartsException {
			if (callBackOkActionListener != null) {
				callBackOkActionListener.actionPerformed(new ActionEvent(creator));
			}
			if (changListener != null) {
				changListener.actionPerformed(new ActionEvent(creator));
			}

			keyboardString.close();
		}

		@Override
		public final void postCleaning() {
			// Do nothing.
		}
	}

	protected class SubmitButtonActionListener implements UIPartsActionListener {

		@Override
		public void actionPerformed(ActionEvent action) throws UIPartsException {
			// When the OK button is pressed.
			if (((UIPartsButtonImpl) action.getSource()) == okButton) {
				if (callBackOkActionListener != null) {
					callBackOkActionListener.actionPerformed(new ActionEvent(creator));
				}
			} else {
				if (callBackCancelActionListener != null) {
					callBackCancelActionListener.actionPerformed(new ActionEvent(creator));
				}
			}
			// Raise the change event.
			if (changListener != null) {
				changListener.actionPerformed(new ActionEvent(creator));
			}

			if (keyboardString != null) {
				keyboardString.close();
			}
		}

		// Callback for after the event has ended.
		@Override
		public void postCleaning() {
			// Do nothing.

		}
	}

}
