/*
 * Edits an IPv4-style dotted address shown as one-character labels, fifteen for four groups, using
 * key codes 0-9 and on-screen buttons. Attributes set before create() decide the title, guidance
 * and start value, because create() reads them once to build the title, guidance, feedback area,
 * digit labels, cursor arrows, clear, # and OK/Cancel buttons. Typed digits gather in digitStack
 * and are drawn right-aligned into the group whose last digit cursorIndex points at. A third digit
 * or an arrow press moves the cursor four labels and empties the stack. OK, Cancel, #, key 11 and
 * forceCloseDialog reach callbacks stored by setActionListener, and getIPAddress reads the text
 * back from the labels.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.CodeTable;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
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
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsArrowButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelArea;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelAreaImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.BuzzerManager;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

public class UIPartsIPAddressEditDialog extends UIPartsDialogImpl implements
		EditDialogConsts {

	/**
	 * Attribute keys reported by getKeyList; the four AttributesConstant keys are handled by this
	 * class in setAttributes and getAttribute, and the rest go to the superclass.
	 */
	private static final String[] attributeKeys = new String[] {
		UIPartsWindowContainerImpl.ATTR_ID,
		UIPartsWindowContainerImpl.ATTR_APPEARANCE_TYPE,
		UIPartsWindowContainerImpl.ATTR_VISIBLE,
		UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_FG,
		UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_BG,
		UIPartsWindowContainerImpl.ATTR_RECT_X,
		UIPartsWindowContainerImpl.ATTR_RECT_Y,
		UIPartsWindowContainerImpl.ATTR_RECT_W,
		UIPartsWindowContainerImpl.ATTR_RECT_H,
		UIPartsWindowContainerImpl.ATTR_ENABLE,
		UIPartsWindowContainerImpl.ATTR_FONT,
		UIPartsDialogImpl.ATTR_MODAL,
		AttributesConstant.ATTR_DLG_GUIDANCE1,
		AttributesConstant.ATTR_DLG_GUIDANCE2,
		AttributesConstant.ATTR_TITLE,
		AttributesConstant.ATTR_INPUTFULLTEXT,
	};
	
	public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;
	public static final String ACTION_OK = AttributesConstant.ACTION_OK;
	public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;

	public static final String ATTR_INPUTFULLTEXT = AttributesConstant.ATTR_INPUTFULLTEXT;
	public static final String ATTR_DLG_GUIDANCE1 = AttributesConstant.ATTR_DLG_GUIDANCE1;
	public static final String ATTR_DLG_GUIDANCE2 = AttributesConstant.ATTR_DLG_GUIDANCE2;
	public static final String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;

    /**
     * Digits typed into the current group, oldest at the bottom. inputDigit reads it to redraw the
     * group, and moveCursor and clearDigitGroup empty it so the next digit starts a fresh group.
     */
    private Stack digitStack;

    private UIPartsArrowButton prevButton;
    
    private UIPartsArrowButton nextButton;
    
    /**
     * Digit and dot labels in screen order, built by initDigitLabels; with four groups, indexes
     * 0-14 read d d d . d d d . d d d . d d d, so the last digit of group g sits at 4g + 2, that
     * is 2, 6, 10 or 14.
     */
    private Vector digitLabels;
    
    /**
     * Pattern "#" prints an integer with no leading zeros, so a stored part "007" is shown as 7.
     */
    private DecimalFormat numberFormat;
    
    private UIPartsButtonImpl feedbackButton = null;
    
    private String clearButtonTitle;
    
    private UIPartsButtonImpl clearButton= null;

    private UIPartsButtonImpl sharpButton = null;

    private String titleString = "IP address input dialog";

    private String guidance1;
    
    private String guidance2;
	
    /**
     * Number of guidance lines; sizes the array from getGuidance and the Text lines built in
     * create().
     */
    public static final int MAX_GD_LENGTH = 2;
	
	//Action Listener

	protected UIPartsActionListener callBackOkActionListener = null;
	
	/**
	 * Cancel callback, with the OK callback declared just above; both are set through
	 * setActionListener and called by SubmitButtonActionListener. The OK callback is also called
	 * by key 11 and the # button, and the Cancel callback by forceCloseDialog.
	 */
	protected UIPartsActionListener callBackCancelActionListener = null;

	protected SubmitButtonActionListener submitButtonActListener = null;

    /**
     * Notified after each OK, Cancel, arrow, clear and # action, and after keys other than 11 and
     * 13; null means nobody is notified.
     */
    private UIPartsActionListener  changeListener;

	/**
	 * Index into digitLabels of the last digit of the group being edited; it moves in steps of
	 * four, and inputDigit writes leftwards from it.
	 */
	private int cursorIndex;

	private String ipAddressText;
	/**
	 * Dot-separated pieces of the start value, set by sepIPAddress and read only by
	 * initDigitLabels, so a value set after create() does not change the labels.
	 */
	private Vector parts;

	/**
	 * Filled in create() with ten entries pairing key codes 0-9 with the digit strings that the
	 * key handler passes to inputDigit.
	 */
	private Vector codeTable;
	
	/**
	 * The dialog itself, used as the source of every ActionEvent sent to the stored callbacks,
	 * including from the inner listener classes.
	 */
	UIPartsIPAddressEditDialog self;
	
	//The title label.
	protected UIPartsLabelImpl titleLabel = null;
	
	//The label for the guidance.
	protected UIPartsLabelAreaImpl guidanceDLabelArea = null;
	
	//The ok button.
	protected UIPartsButtonImpl okDButton = null;
	
	//The cancel button.
	protected UIPartsButtonImpl cancelDButton = null;
	
	/*フォントの設定*/
	private Font font2;	
	
	/**
	 * Layout rectangles computed by create() from the dialog width and kept for the parts built
	 * there.
	 */
	protected Rect titleRect = null;
	protected Rect guidanceRect = null;
	protected Rect okDButtonRect = null;
	protected Rect cancelDButtonRect = null;

	//ボタンに表示する文字
	protected String okDButtonName;
	protected String cancelDButtonName;	
	
	/**
	 * Shape keys for the feedback button; create() gives it the standalone shape.
	 */
	public static final String SHAPE_FB_STANDALONE = "uiparts.ipaddresseditdialog.shape.STANDALONE";
	public static final String SHAPE_FB_TOP_SIDE   = "uiparts.ipaddresseditdialog.shape.TOP_SIDE";
	public static final String SHAPE_FB_RIGHT_SIDE = "uiparts.ipaddresseditdialog.shape.RIGHT_SIDE";
	public static final String SHAPE_FB_LEFT_SIDE  = "uiparts.ipaddresseditdialog.shape.LEFT_SIDE";
	
	/**
	 * Returns a fixed-size list view over attributeKeys, so callers cannot add or remove keys
	 * through it.
	 */
	public List getKeyList() {
		return Arrays.asList(attributeKeys);
	}
	
	/**
	 * Takes the keys this dialog handles out of the trimmed map, then passes the rest to the
	 * superclass. The values are only stored here, so they reach the screen only if set before
	 * create().
	 */
	public void setAttributes(Map attrMap) throws UIPartsException {

		Map trimmedMap = PartsUtil.trimAttributeMap(attrMap);

		if(trimmedMap.containsKey(ATTR_TITLE)) {
			setTitleString((String)trimmedMap.get(ATTR_TITLE));
			trimmedMap.remove(ATTR_TITLE);
		}
		if(trimmedMap.containsKey(ATTR_DLG_GUIDANCE1)
                && trimmedMap.containsKey(ATTR_DLG_GUIDANCE2)) {
			setGuidancesString((String)trimmedMap.get(ATTR_DLG_GUIDANCE1), (String)trimmedMap.get(ATTR_DLG_GUIDANCE2));
			trimmedMap.remove(ATTR_DLG_GUIDANCE1);
			trimmedMap.remove(ATTR_DLG_GUIDANCE2);
		} else if(trimmedMap.containsKey(ATTR_DLG_GUIDANCE1)) {
			setGuidanceString((String)trimmedMap.get(ATTR_DLG_GUIDANCE1));
			trimmedMap.remove(ATTR_DLG_GUIDANCE1);
		}
		if(trimmedMap.containsKey(ATTR_INPUTFULLTEXT)) {
			sepIPAddress((String)trimmedMap.get(ATTR_INPUTFULLTEXT));
			trimmedMap.remove(ATTR_INPUTFULLTEXT);
		}
		super.setAttributes(trimmedMap);
		super.setAttributes(trimmedMap);
	}

	/**
	 * Answers the dialog's own keys from its fields; ATTR_INPUTFULLTEXT is read back from the
	 * labels, so it reflects typed digits rather than the value that was set.
	 */
	public String getAttribute(String key) {
		if(key.equals(ATTR_TITLE)) {
			return getTitleString();
		}
		if(key.equals(ATTR_DLG_GUIDANCE1)) {
			return getGuidance1();
		}
		if(key.equals(ATTR_DLG_GUIDANCE2)) {
			return getGuidance2();
		}
		if(key.equals(ATTR_INPUTFULLTEXT)) {
			return getIPAddress();
		}
		return super.getAttribute(key);
	}
	
	public UIPartsIPAddressEditDialog(Window parent) {
		super(parent,true,new Size("uiparts.editdialogconsts.dialogsize"),4);
		
		self = this;

		//Attributeの設定
		
		super.setAppearance(WindowAppearanceTable.getInstance().getAppearance("uiparts.ipaddresseditdialog.appearance.BASE"));

		numberFormat = new DecimalFormat("#");

		cursorIndex = 2; //1 byte upper digit
		ipAddressText = "000.000.000.000";
		parts = new Vector();
		digitLabels = new Vector();

		// Each of the four default parts "000" is drawn as a single 0, so the dialog first reads
		// 0.0.0.0.
		sepIPAddress(ipAddressText);

		digitStack = new Stack();
		
		submitButtonActListener = new SubmitButtonActionListener();	

		//フォントの設定
		if((AppConfig.getLocalelanguage()).equals("en")) {
			// In either language branch, UWVGA models use F12 and other models use F16.
			if(AppConfig.isUWVGAModel()) {
				font2 = Font.F12;
			} else {
				font2 = Font.F16;
			}
		} else {
			if(AppConfig.isUWVGAModel()) {
				font2 = Font.F12;
			} else {
				font2 = Font.F16;
			}
		}

		// Label strings are looked up once here; eventChangeLocale does not look them up again.
		okDButtonName = UIPartsSystem.getInstance().getLabelString("OK");
    	cancelDButtonName = UIPartsSystem.getInstance().getLabelString("Cancel");
    	clearButtonTitle = UIPartsSystem.getInstance().getLabelString("uiparts.ipaddresseditdialog.clear");
    	guidance1 = UIPartsSystem.getInstance().getLabelString("uiparts.ipaddresseditdialog.guidance1");
    	guidance2 = UIPartsSystem.getInstance().getLabelString("uiparts.ipaddresseditdialog.guidance2");
	}
	
	public Font getFont() {
    	return font2;
    }

	public UIPartsActionListener getChangListener() {
		return changeListener;
	}
	
	public void setChangListener(UIPartsActionListener changeListener) {
		this.changeListener = changeListener;
	}

	public UIPartsButtonImpl getOkDButton() {
    	return okDButton;
    }

	public UIPartsButtonImpl getCancelDButton() {
    	return cancelDButton;
    }
	
	/**
	 * Joins the first text line of every digit label in screen order, dot labels included, so a
	 * full group 192 contributes "192."; it needs the labels built by create().
	 */
	public String getIPAddress() {
    	
    	String ipAddress = "";

    	UIPartsLabelAreaImpl buf;

    	for(int ii=0;ii< digitLabels.size(); ii++) {
    		buf = (UIPartsLabelAreaImpl) digitLabels.get(ii);
    		ipAddress = ipAddress + buf.getText(0);
    	}
    	return ipAddress;
    }

	/**
	 * Null is ignored; create() reads titleString once, so a later change does not relabel the
	 * title.
	 */
	public void setTitleString(String title)	{
		if(title != null)	{
			titleString = title;
		}
	}

	public final String getTitleString()	{
		return titleString;
	}

	public void setGuidanceString(String guidance) {
		if(guidance != null) {
			guidance1 = guidance;
		}
		guidance2 = null;
	}
	
	public String getGuidance1() {
		return guidance1;
	}
	
	public String getGuidance2() {
		return guidance2;
	}
	
	/**
	 * Returns a new two-element array on each call; the second element may be null.
	 */
	public String[] getGuidance() {
        String[] guidances = new String[MAX_GD_LENGTH];
        guidances[0] = guidance1;
		guidances[1] = guidance2;
		return guidances;
	}
	/**
	 * Each line is replaced only when its argument is not null, so a null argument keeps the
	 * current text.
	 */
	public void setGuidancesString(String guidance1, String guidance2) {
		if(guidance1 != null) {
			this.guidance1 = guidance1;
		}
		if(guidance2 != null) {
			this.guidance2 = guidance2;
		}
	}

	/**
	 * Null keeps the current name; create() reads both button names once when it makes the
	 * buttons.
	 */
	public void setOkButtonName(String OkButton)	{
		if(OkButton != null)	{
			okDButtonName = OkButton;
		}
	}

	public void setCancelButtonName(String CancelButton)	{
		if(CancelButton != null)	{
			cancelDButtonName = CancelButton;
		}
	}

	public String getCancelDButtonName() {
    	return cancelDButtonName;
    }

	public String getOkDButtonName() {
    	return okDButtonName;
    }

	public void setOKButtonActionListener(UIPartsActionListener actionListener)	{
		callBackOkActionListener = actionListener;
	}

	public void setCancelButtonActionListener(UIPartsActionListener actionListener)	{
		callBackCancelActionListener = actionListener;
	}
	
	/**
	 * Only stores the font. Parts already made by create() keep the font they got, except the
	 * digit labels, which eventChangeLocale resets to font2.
	 */
	public void setFont(Font font) {
		font2 = font;
	}
	

    /**
     * Builds the digit labels from parts and right-aligns each group in its slot. Every group
     * starts 4 * VALUE_ADD_W further right, so the dots of groups 0-2 fill the fourth slot. A
     * non-decimal part is shown as it is.
     */
    private void initDigitLabels()
    {
    	UIPartsAttributeColor defaultLabelColor = new UIPartsAttributeColor();
        //foreground color
    	defaultLabelColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
        //background color
    	defaultLabelColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, ColorConsts.COL_XF_N_05B_COLOR_NONE_BG);

        UIPartsLabelAreaImpl label = null;
        
        Point labelStart = new Point("uiparts.editdialogconsts.valuearea.start");
        
        // One iteration per part; the x position adds four label widths per group, so group 2
        // starts eight widths after group 0.
        for(int byteIndex = 0; byteIndex < parts.size(); byteIndex++)
        {
            String digitString = (String) parts.get(byteIndex);
            
            try {
                // Parsing and then formatting drops leading zeros: "000" gives "0" and "010" gives
                // "10".
                digitString = numberFormat.format(new Integer(digitString));
            } catch (final NumberFormatException e) {
                // a non-decimal part is shown as it is
            }
            
            // Every group but the last gets its dot and a fourth slot to hold it; the last group
            // has three slots.
            int maxDigits = 3;
            if(byteIndex < parts.size() - 1)
            {
                digitString = digitString + ".";
                maxDigits++;
            }
            // Blank slots come first. "10." needs 4 slots and has length 3, so offset 1 leaves
            // slot 0 blank and slots 1-3 show 1, 0 and the dot. A part longer than its slots gives
            // a negative offset, and only its rightmost characters are shown.
            int offset = maxDigits - digitString.length();
            for(int digitIndex = 0; digitIndex < maxDigits; digitIndex++)
            {
            	label = new UIPartsLabelAreaImpl();
                if(digitIndex >= offset) {
                    label.setTitle(String.valueOf(digitString.charAt(digitIndex - offset)));
                }
                else
                {
                    label.setTitle("");
                }
                label.setFont(font2);
                label.setUIPartsAttributeColor(defaultLabelColor);
                label.setRect(new Rect(labelStart.getX() 
                		+ digitIndex * EditDialogConsts.VALUE_ADD_W 
                		+ byteIndex * (EditDialogConsts.VALUE_ADD_W << 2), 
                		labelStart.getY(),
                		EditDialogConsts.VALUE_ADD_W,
                		EditDialogConsts.VALUE_ADD_H));
                label.setHorizontalAlignment(HorizontalAlignment.CENTER);
                label.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);
                label.setDisplayedLines(1);
                
                digitLabels.add(label);
                this.add((UIPartsComponentList) label);
            }

        }

        ((UIPartsLabelAreaImpl)digitLabels.get(cursorIndex)).setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.UNDERLINED);
    }

	/**
	 * Splits on dots with StringTokenizer, which skips empty tokens, so "1..2" gives two parts.
	 * The result replaces parts but not any labels already built.
	 */
	public void sepIPAddress(String inputString) {
    	
    	Vector store = new Vector();
        
    	String str = inputString; 
    	String sep = ".";
    	StringTokenizer tokens = new StringTokenizer (str, sep); 
    	while (tokens.hasMoreTokens()) { 
    	   store.add(tokens.nextToken());
    	}
        parts = store;
    }
    
		/**
		 * Lets the superclass handle the locale change, then gives each digit label the current
		 * font2.
		 */
		public void eventChangeLocale(UIPartsSystemEvent e) {
		super.eventChangeLocale(e);
		for(int ii = 0; ii < digitLabels.size(); ii++) {
			((UIPartsLabelAreaImpl)digitLabels.get(ii)).setFont(font2);
		}
	}
    
    /**
     * Blanks the three digit labels of the current group, from cursorIndex down to cursorIndex -
     * 2; the dot after the group is left alone.
     */
    private void clearDigits()
    {
    	int endIndex = cursorIndex - 2;
    	UIPartsLabelAreaImpl label = null;

    	for(int digitIndex = cursorIndex; digitIndex >= endIndex; digitIndex--)
    	{
    		label = (UIPartsLabelAreaImpl) digitLabels.get(digitIndex);
    		label.setTitle("");
            label.repaint();
    	}
    }

    /**
     * Drops every reference the dialog holds, including child parts, texts and listeners. After
     * this call, methods that use these fields, such as moveCursor or getIPAddress, find them
     * null.
     */
    protected void clear() {
    	digitStack = null;
        nextButton = null;
        prevButton = null;
        ipAddressText = null;
        parts = null;
        codeTable = null;
        digitLabels = null;
        numberFormat = null;
        font2 = null;
        feedbackButton = null;
        clearButton = null;
        clearButtonTitle = null;
        sharpButton = null;
         titleString = null;
         guidance1 = null;
         guidance2 = null;
         okDButtonName = null;
         cancelDButtonName = null;	
        	 titleLabel = null;
        	 guidanceDLabelArea = null;
        	 okDButton = null;
        	 cancelDButton = null;
        	 titleRect = null;
         guidanceRect = null;
        	 okDButtonRect = null;
        	 cancelDButtonRect = null;
        	 callBackOkActionListener = null;
        	 callBackCancelActionListener = null;
        	 submitButtonActListener = null;
        	 changeListener = null;
    }
    
    /**
     * A move of 1 steps right by one group, and any other value steps left. Both shift cursorIndex
     * by four labels, move the underline and set which arrows are enabled. It needs the arrow
     * buttons from create(). The arrows disabled at 2 and 14, and inputDigit's check for 14, keep
     * the cursor in range.
     */
    private void moveCursor(int move)
    {
        UIPartsLabelAreaImpl label;

        if(move == 1)
        {
            label = (UIPartsLabelAreaImpl) digitLabels.get(cursorIndex);
            label.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);
            label.repaint();
            cursorIndex += 4;
            label = (UIPartsLabelAreaImpl) digitLabels.get(cursorIndex );
            label.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.UNDERLINED);
            label.repaint();

            if(cursorIndex == 14)
            {
                nextButton.setEnabled(false);
            }

            prevButton.setEnabled(true);

        } else {

            label = (UIPartsLabelAreaImpl) digitLabels.get(cursorIndex);
            label.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);
            label.repaint();
            cursorIndex -= 4;
            label = (UIPartsLabelAreaImpl) digitLabels.get(cursorIndex);
            label.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.UNDERLINED);
            label.repaint();

            if(cursorIndex == 2)
            {
                prevButton.setEnabled(false);
            }

            nextButton.setEnabled(true);
        }

        // Emptying the stack makes the next typed digit start the new group instead of continuing
        // the old one.
        digitStack.clear();
        prevButton.repaint();
        nextButton.repaint();
    }


/**
 * Serves both OK and Cancel: the source button decides which callback runs, and then the change
 * listener follows. An exception from a callback propagates and skips the change listener.
 */
protected class SubmitButtonActionListener
implements UIPartsActionListener {
	
	protected SubmitButtonActionListener()	{
		super();
	}

		@Override
		public void actionPerformed(ActionEvent e) throws UIPartsException{
		UIPartsButtonImpl source = (UIPartsButtonImpl)e.getSource();
		// Any source other than okDButton counts as Cancel.
		if(source == okDButton)	{
			if(callBackOkActionListener != null) {
				callBackOkActionListener.actionPerformed(new ActionEvent(self));
			}
		} else {
			if(callBackCancelActionListener != null)	{			
				callBackCancelActionListener.actionPerformed(new ActionEvent(self));
			}
		}
		
		if(changeListener != null) {
    		changeListener.actionPerformed(new ActionEvent(self));
    	}
	}
	
	public void postCleaning() {}
}

/**
 * Builds all child parts from the fields set so far, registers their listeners, then calls the
 * superclass create. The digit labels come from parts and cursorIndex, and the prev arrow starts
 * disabled to match cursorIndex 2.
 */
public void create() {
	
	//The title label.

  titleRect = new Rect(TITLE_LABEL_X,
          TITLE_LABEL_Y,
          this.getRect().getWidth()-TITLE_LABEL_X
              - TITLELABEL_BUTTON_MARGIN_W
              - DIALOG_OKBUTTON_MARGIN_W
              - SUBMIT_BUTTON_MARGIN_W
              - SUBMIT_BUTTON_W*2,
      TITLE_LABEL_H);
  
  // titleRect, computed just above, ends TITLELABEL_BUTTON_MARGIN_W to the left of the Cancel
  // button. Cancel's x is width - DIALOG_OKBUTTON_MARGIN_W - SUBMIT_BUTTON_MARGIN_W - 2 *
  // SUBMIT_BUTTON_W, and the title width subtracts that same amount plus the gap.
  titleLabel = new UIPartsLabelImpl();
  titleLabel.setRect(titleRect);
	titleLabel.setTitle(titleString);
	  titleLabel.setFont(font2);
	this.add((UIPartsComponentList) titleLabel);
	
	//guidance
	guidanceRect = new Rect(GUIDANCE_LABEL_X,
	        GUIDANCE_LABEL_Y,
	        this.getRect().getWidth()-(GUIDANCE_LABEL_X<<1),
	             GUIDANCE_LABEL_H);

    // The guidance rect leaves GUIDANCE_LABEL_X on both sides; both lines are turned into Text
    // even when guidance2 is null.
    String[] lines = new String[MAX_GD_LENGTH];
    lines[0] = guidance1;
    lines[1] = guidance2;
	Text[] text = new Text[lines.length];
	for(int jj = 0; jj < lines.length; jj++) {
		text[jj] = new Text(lines[jj]);

	}
	guidanceDLabelArea = new UIPartsLabelAreaImpl();
	guidanceDLabelArea.addText(text);
	guidanceDLabelArea.setRect(guidanceRect);
	guidanceDLabelArea.setFont(font2);

	guidanceDLabelArea.setDisplayedLines(2);
	guidanceDLabelArea.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);
	this.add((UIPartsComponentList) guidanceDLabelArea);

	// The feedback button gets no action listener from this dialog, so pressing it runs none of
	// the dialog's callbacks.
	feedbackButton = new UIPartsButtonImpl();
	feedbackButton.setRect(new Rect("uiparts.editdialogconsts.feedbackaera"));
	feedbackButton.setShapeString(SHAPE_FB_STANDALONE);

	feedbackButton.setEnabled(true);
	this.add((UIPartsComponentList) feedbackButton);

	// Labels are drawn from parts as they stand now, so ATTR_INPUTFULLTEXT must be set before
	// create() for it to show.
	initDigitLabels();

    //Initialize the prev cursor button
    prevButton = new UIPartsArrowButton();
    prevButton.setRect(new Rect("uiparts.editdialogconsts.cursor.prev"));
    prevButton.setIconType(UIPartsArrowButton.IconType.LEFT_ARROW);

    //Initialize the next cursor button
    nextButton = new UIPartsArrowButton();
    nextButton.setRect(new Rect("uiparts.editdialogconsts.cursor.next"));
    nextButton.setIconType(UIPartsArrowButton.IconType.RIGHT_ARROW);

    	prevButton.setShapeString("uiparts.ipaddresseditdialog.shape.PREV");
        nextButton.setShapeString("uiparts.ipaddresseditdialog.shape.NEXT");

    // The cursor starts on group 0, so at first only the next arrow can be used.
    prevButton.setEnabled(false);

    prevButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PrevButtonActionListener());
    nextButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new NextButtonActionListener());
    this.add((UIPartsComponentList) prevButton);
    this.add((UIPartsComponentList) nextButton);

	//Create a KeyListener.
	codeTable = new Vector();
	// Entry n pairs key code n with the digit n, so key code 7 types "7".
	codeTable.add(new CodeTable(0, "0"));
	codeTable.add(new CodeTable(1, "1"));
	codeTable.add(new CodeTable(2, "2"));
	codeTable.add(new CodeTable(3, "3"));
	codeTable.add(new CodeTable(4, "4"));
	codeTable.add(new CodeTable(5, "5"));
	codeTable.add(new CodeTable(6, "6"));
	codeTable.add(new CodeTable(7, "7"));
	codeTable.add(new CodeTable(8, "8"));
	codeTable.add(new CodeTable(9, "9"));
    
	// Handles keys in this order: 11 confirms, 13 clears the group, and a key code found in
	// codeTable types its digit. Keys 11 and 13 return early and skip the change listener. Any
	// other key notifies it, even one that matches no digit.
	this.addKeyListener(new KeyAdapter() {
		public final void keyPressed(KeyEvent e) {
			// key 11 confirms like the OK button, key 13 clears the current group
			if(e.getKeyCode() == 11) {
				playBuzzer();
				try {
					// As with the OK button, the OK callback is called only when it is set.
					if(callBackOkActionListener != null) {
						callBackOkActionListener.actionPerformed(new ActionEvent(self));
					}
				} catch (UIPartsException e1) {
					e1.printStackTrace();
				}
				return;
			}
			if(e.getKeyCode() == 13) {
				playBuzzer();
				clearDigitGroup();
				return;
			}
			// Only the first matching entry is used, and the buzzer sounds only for a digit key.
			for(int i = 0; i < codeTable.size(); i++) {
				if(((CodeTable) codeTable.get(i)).equals(e.getKeyCode())) {
					playBuzzer();
					inputDigit(((CodeTable) codeTable.get(i)).getValue());
					break;
				}
			}
			if(changeListener != null) {
				try {
					changeListener.actionPerformed(new ActionEvent(self));
				} catch (UIPartsException e1) {
					e1.printStackTrace();
				}
			}
		}
	});

	clearButton = new UIPartsButtonImpl();

	clearButton.setFont(font2);
	// clear button name create by app
	clearButton.setTitle(clearButtonTitle);

	clearButton.setRect(new Rect("uiparts.editdialogconsts.clearbutton"));
	
	sharpButton = new UIPartsButtonImpl();

	sharpButton.setRect(new Rect("uiparts.editdialogconsts.sharp"));

	clearButton.setShapeString("uiparts.ipaddresseditdialog.shape.CLEAR");
	// The shape set here decides below whether the button also gets a "#" title: it does unless
	// getShapeString returns COL_XB_E_01B.
	sharpButton.setShapeString("uiparts.ipaddresseditdialog.shape.SHARP");

	// set toriv
	if (!sharpButton.getShapeString().equals("COL_XB_E_01B")) {
		// toriv shape don't have sharp title.
		sharpButton.setTitle("#");
	}

	clearButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ClearButtonActionListener());
	sharpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SharpButtonActionListener());

    this.add((UIPartsComponentList) clearButton);
    this.add((UIPartsComponentList) sharpButton);
	
	// The cancel button.
	cancelDButtonRect=new Rect(this.getRect().getWidth()-DIALOG_OKBUTTON_MARGIN_W -SUBMIT_BUTTON_MARGIN_W-SUBMIT_BUTTON_W*2,
	                       SUBMIT_BUTTON_MARGIN_H,
	                       SUBMIT_BUTTON_W,
	                       SUBMIT_BUTTON_H);
	
  	// OK ends DIALOG_OKBUTTON_MARGIN_W from the right edge, at x = width -
  	// DIALOG_OKBUTTON_MARGIN_W - SUBMIT_BUTTON_W. Cancel ends SUBMIT_BUTTON_MARGIN_W to the left
  	// of OK's x.
  	cancelDButton = new UIPartsButtonImpl();
  	cancelDButton.setShapeString("uiparts.button.shape.COL_XB_C_03B");
  	cancelDButton.setFont(font2);
	cancelDButton.setTitle(cancelDButtonName);
	cancelDButton.setRect(cancelDButtonRect);
  	cancelDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,new SubmitButtonActionListener());
	this.add((UIPartsComponentList) cancelDButton);
			
    // The OK button.
	okDButtonRect=new Rect(this.getRect().getWidth()-SUBMIT_BUTTON_W-DIALOG_OKBUTTON_MARGIN_W,
	                       SUBMIT_BUTTON_MARGIN_H,
	                       SUBMIT_BUTTON_W,
	                       SUBMIT_BUTTON_H);
		
	okDButton = new UIPartsButtonImpl();
	okDButton.setShapeString("uiparts.button.shape.COL_XB_C_04B");
	okDButton.setFont(font2);
	okDButton.setTitle(okDButtonName);
	okDButton.setRect(okDButtonRect);
	okDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,new SubmitButtonActionListener());
	this.add((UIPartsComponentList) okDButton);
	
	//最後にcreateの呼び出し
	super.create();
	
	}

	/**
	 * Stores the callback instead of attaching it to a button, so it can be set before or after
	 * create(); unknown action names are ignored.
	 */
	public void setActionListener(String actionEvent, UIPartsActionListener listener) {
		if(actionEvent.equals(ACTION_OK)) {
			setOKButtonActionListener(listener);
		}
		else if(actionEvent.equals(ACTION_CANCEL)) {
			setCancelButtonActionListener(listener);
		}
		else if(actionEvent.equals(ACTION_DLG_CHANGE)) {
			setChangListener(listener);
		}
	}
	
	//削除
	public void removeActionListener(String actionEvent) {
		// For OK or Cancel, this removes the button's own submit listener, not the stored
		// callback, so key 11, # and forceCloseDialog still reach the callbacks. These two names
		// need create() to have run.
		if(actionEvent.equals(ACTION_OK)) {
			okDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		else if(actionEvent.equals(ACTION_CANCEL)) {
			cancelDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		else if(actionEvent.equals(ACTION_DLG_CHANGE)) {
			changeListener = null;
		}
	}

	//Listener取得
	public UIPartsActionListener getActionListener(String actionEvent) {
		// For OK and Cancel, this returns the SubmitButtonActionListener that create() put on the
		// button, not the callback given to setActionListener; unknown names give null.
		if(actionEvent.equals(ACTION_OK)) {
			return okDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		else if(actionEvent.equals(ACTION_CANCEL)) {
			return cancelDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		}
		else if(actionEvent.equals(ACTION_DLG_CHANGE)) {
			return getChangListener();
		}		
		return null;
	}

	/**
	 * Runs the Cancel callback and then the change listener, each skipped if unset; an exception
	 * from either is printed and does not stop the other.
	 */
	public void forceCloseDialog() {
		if(callBackCancelActionListener != null) {
			try {
				callBackCancelActionListener.actionPerformed(new ActionEvent(self));
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		if(changeListener != null) {
			try {
				changeListener.actionPerformed(new ActionEvent(self));
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
	}
	
	private final class PrevButtonActionListener implements UIPartsActionListener {

		@Override
		public final void actionPerformed(ActionEvent e) throws UIPartsException {
			// Any value other than 1 moves left; the prev arrow is disabled at cursorIndex 2, so
			// this never goes below the first group.
			moveCursor(2);
			if (changeListener != null) {
	    		changeListener.actionPerformed(new ActionEvent(self));
	    	}
		}

		@Override
		public final void postCleaning() {
		}
	}

		/**
		 * Moves one group right; this arrow is disabled once cursorIndex reaches 14.
		 */
		private final class NextButtonActionListener implements UIPartsActionListener {

			@Override
			public final void actionPerformed(ActionEvent e) throws UIPartsException {
				moveCursor(1);
				if (changeListener != null) {
		    		changeListener.actionPerformed(new ActionEvent(self));
		    	}
			}

			@Override
			public final void postCleaning() {
			}
	}
		
		/**
		 * Clears the group under the cursor to a single 0, then notifies the change listener; no
		 * buzzer sounds on this path.
		 */
		private final class ClearButtonActionListener implements UIPartsActionListener {

			@Override
			public final void actionPerformed(ActionEvent e) throws UIPartsException {
				clearDigitGroup();
				if (changeListener != null) {
		    		changeListener.actionPerformed(new ActionEvent(self));
		    	}
			}

			@Override
			public final void postCleaning() {
			}
	}
		
		/**
		 * Unlike key 11, this confirm path also notifies the change listener afterwards.
		 */
		private final class SharpButtonActionListener implements UIPartsActionListener {

			@Override
			public final void actionPerformed(ActionEvent e) throws UIPartsException {
				// The "#" button confirms like OK, calling the OK callback when it is set.
				if(callBackOkActionListener != null) {
					callBackOkActionListener.actionPerformed(new ActionEvent(self));
				}
				if (changeListener != null) {
		    		changeListener.actionPerformed(new ActionEvent(self));
		    	}
			}

			@Override
			public final void postCleaning() {
			}
	}

    /**
     * Called only from the key handler; the button listeners here do not sound it.
     */
    private void playBuzzer()
    {
        BuzzerManager.play(getDlg(), 0);
    }

    /**
     * Resets the current group to blank, blank, 0: for cursorIndex 6, labels 4 and 5 go blank and
     * label 6 shows 0. It then empties the stack so the next digit starts the group anew.
     */
    private void clearDigitGroup()
    {
        int k = cursorIndex - 2;
        for(int i = 0; i < 3; i++)
        {
            UIPartsLabelAreaImpl text = (UIPartsLabelAreaImpl) digitLabels.get(k);

            if(i == 2) {
                text.setTitle("0");
            }
            else
            {
                text.setTitle("");
            }
            text.repaint();
            k++;
        }
        digitStack.clear();
    }

    /**
     * Pushes the digit and redraws the group right-aligned from the stack, hiding leading zeros. A
     * third digit above 255 becomes 255, and outside the last group a third digit moves the cursor
     * on. Typing 3, 0, 0 shows 3, then 30, then 255, and moves to the next group.
     */
    private void inputDigit(String digit)
    {
        	digitStack.push(digit);
            int digitStackSize = digitStack.size();

            // A fourth digit can stay on the stack only in the last group, since elsewhere the
            // third digit moves the cursor and empties the stack. There it changes nothing on
            // screen until the group is cleared or the cursor moves.
            if(digitStackSize < 4)
            {
            	 if(digitStackSize == 3) {
            		  StringBuffer digitStackStr = new StringBuffer();

            		    for (Enumeration digitEnum = digitStack.elements(); digitEnum.hasMoreElements() ;) {
            		    	digitStackStr.append((String)digitEnum.nextElement());
            		    }
            		    int ipPart = 0;

                	    try {
      						ipPart = Integer.parseInt(digitStackStr.toString());
      					} catch (NumberFormatException e) {
      						e.printStackTrace();
      					}
                	    // Clamps the group value: 256-999 is replaced by the digits 2, 5, 5, and
                	    // the size stays 3.
                	    if(ipPart>= 256) {
                	    	digitStack.clear();
                	    	digitStack.push("2");
                	    	digitStack.push("5");
                	    	digitStack.push("5");
                	    }
            	  }

            	// Popping drains digitStack, so each popped digit is kept here and pushed back
            	// afterwards in its original order.
            	Stack ditStackBuffer = new Stack();
            	UIPartsLabelAreaImpl tempIP = null;

                int indx = cursorIndex;

                // The first digit of a group blanks all three slots, wiping the old value before
                // the new digit is drawn.
                if(digitStackSize == 1)
                {
                    clearDigits();
                }

                for(int i = 0; i < digitStackSize; i++)
                {
                	tempIP = (UIPartsLabelAreaImpl) digitLabels.get(indx);
                    String str = (String)digitStack.pop();
                    ditStackBuffer.push(str);
                    
                    	// Drawing runs right to left from the newest digit. A 0 other than the
                    	// rightmost is skipped, without moving indx, when the digit to its left is
                    	// 0 or there is none. Stack 0, 0, 5 draws only 5, and stack 1, 0, 5 draws
                    	// 105.
                    	if("0".equals(str) && i != 0 && (digitStack.size() == 0 || "0".equals((String)digitStack.peek())))
                        {
                            continue;
                        }
                        tempIP.setTitle(str);
                        tempIP.repaint();
                        indx--;
                }

                digitStackSize = ditStackBuffer.size();

                for(int i = 0; i < digitStackSize; i++)
                {
                    digitStack.push((String) ditStackBuffer.pop());
                }

                // A full group moves the cursor right, and moveCursor empties the stack; in the
                // last group the three digits stay on the stack.
                if((digitStackSize == 3) && (cursorIndex != 14))
                {
                    moveCursor(1);
                }

            }
    }

}
