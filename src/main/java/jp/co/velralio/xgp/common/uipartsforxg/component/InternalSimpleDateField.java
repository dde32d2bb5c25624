/*
 * Shows a date as three value labels (year, month, day) interleaved with four literal-text labels,
 * laid over a disabled button or, in the frame variant, a disabled label area. The date is held as
 * three strings. A format such as "yyyy/MM/dd" is split at its tokens: the text between the tokens
 * fills the literal labels, and a map ties each token to the value label placed for it.
 * normalizeDate clamps the strings into a real date within the year bounds, pads them and computes
 * the weekday. refreshLabels copies them into the mapped labels, which happens on repaint,
 * setValueLabel, or a format or rect change.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor.UIPartsAttribute;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelArea.UIPartsDecoration;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * Date display field.
 */
public class InternalSimpleDateField extends UIPartsComponentListImpl {
    /**
     * Maps each token YEAR, MONTH and DAY to the value label currently showing it. applyDateFormat
     * fills it, so refreshLabels must not run before the first format has been applied.
     */
    private Map fieldLabels;
    /**
     * The three value labels in left-to-right screen order; which date part each one holds depends
     * on the token order in the format.
     */
    private UIPartsLabelArea[] valueAreas = new UIPartsLabelAreaImpl[3];
    /**
     * Literal text labels: one before the first token, one between each pair of tokens and one
     * after the last, so there is always one more than the value labels.
     */
    private UIPartsLabelArea[] titleAreas = new UIPartsLabelAreaImpl[4];

    /**
     * Inset used by setFont: labels start at BUTTON_FRAME + 1 from the top and left, and their
     * height is the field height minus 3 × BUTTON_FRAME.
     */
    protected static final int BUTTON_FRAME = 2;

    /** 
     * Value of Shape property in case of standalone 
     */
    public static final String SHAPE_FB_STANDALONE = "uiparts.datefield.shape.STANDALONE";
 
    /** 
     * Key string for attribute "Action button". 
     */ 
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN; 
     
    /**
     * Key string for attribute "year".
     */
    public static final String ATTR_YEAR = AttributesConstant.ATTR_YEAR;
    
    /**
     * Key string for attribute "month".
     */
    public static final String ATTR_MONTH = AttributesConstant.ATTR_MONTH;
    
    /**
     * Key string for attribute "date".
     */
    public static final String ATTR_DAY = AttributesConstant.ATTR_DAY;
    
    /**
     * Key string for attribute "shape".
     */
    public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
    
    /**
     * Key string for attribute "Foreground color".
     */
    public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
    
    /**
     * Key string for attribute "Background color".
     */
    public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;

    /** 
     * Key string for attribute "PartsAttribute None Background color". 
     */ 
    public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE; 
     
    /** 
     * Key string for attribute "PartsAttribute None Foreground color". 
     */ 
    public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE; 
     
    /** 
     * Key string for attribute "PartsAttribute Inverse Background color". 
     */ 
    public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE; 
     
    /** 
     * Key string for attribute "PartsAttribute Inverse Foreground color". 
     */ 
    public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE; 
     
    /** 
     * Key string for attribute "PartsAttribute Gray Background color". 
     */ 
    public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY; 
     
    /** 
     * Key string for attribute "PartsAttribute Gray Foreground color". 
     */ 
    public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY; 
     
    /** 
     * Key string for attribute "PartsAttribute Inv Gray Background color". 
     */ 
    public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY; 
     
    /** 
     * Key string for attribute "PartsAttribute Inv Gray Foreground color". 
     */ 
    public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY; 

    /**
     * Key string for year.
     */
    public static final String YEAR = "yyyy";
    
    /**
     * Key string for month.
     */
    public static final String MONTH = "MM";
    
    /**
     * Key string for day.
     */
    public static final String DAY = "dd";
    
    /**
     * Key string for attribute "date format".
     */
    public static final String ATTR_DATE_FORMAT = AttributesConstant.ATTR_DATE_FORMAT;
    
    /**
     * 0 means no value label is underlined; 1 to 3 make setCursorViewPos underline valueAreas[pos
     * - 1]. buildLayout assigns 1 directly, so no underline is drawn until setCursorViewPos is
     * called.
     */
    private int cursorViewPos = 0;
    
    /**
     * Key string for attribute "from".
     */
    public static final String ATTR_FROM = AttributesConstant.ATTR_FROM;
    
    /**
     * Key string for attribute "to".
     */
    public static final String ATTR_TO = AttributesConstant.ATTR_TO;
    
    /**
     * Keys reported through getKeyList. They cover both the keys handled by setAttributes here and
     * base keys such as id, enable, font and rect, which are passed on to the superclass.
     */
    private static final String[] keyNames = {
            ATTR_ID,
            ATTR_ENABLE,
            ATTR_FONT,
            ATTR_RECT_X,
            ATTR_RECT_Y,
            ATTR_RECT_W,
            ATTR_RECT_H,
            ATTR_YEAR,
            ATTR_MONTH,
            ATTR_DAY,
            ATTR_SHAPE,
            ATTR_ATTRCOLOR_FG,
            ATTR_ATTRCOLOR_BG,
            ATTR_ATTRCOLOR_BG_NONE, 
            ATTR_ATTRCOLOR_FG_NONE, 
            ATTR_ATTRCOLOR_BG_INVERSE, 
            ATTR_ATTRCOLOR_FG_INVERSE, 
            ATTR_ATTRCOLOR_BG_GRAY, 
            ATTR_ATTRCOLOR_FG_GRAY, 
            ATTR_ATTRCOLOR_FG_INV_GRAY, 
            ATTR_ATTRCOLOR_BG_INV_GRAY, 
            ATTR_DATE_FORMAT,
            ATTR_FROM,
            ATTR_TO
    };
    
    /**
     * One color set shared by all seven labels and the backing element. setAttributes edits it in
     * place and pushes it back out through setUIPartsAttributeColor.
     */
    private UIPartsAttributeColor attributeColor = new UIPartsAttributeColor();

    /**
     * Arrays.asList gives a fixed-size view backed by the static key array, so callers cannot add
     * or remove keys.
     */
    @Override
    public List getKeyList() {
        return Arrays.asList(keyNames);
    }

    /**
     * Exactly one of button and labelArea is created by the constructors and the other stays null;
     * the methods below branch on which one exists.
     */
    private UIPartsButtonImpl button = null;
    private UIPartsLabelAreaImpl labelArea = null;
    
    /**
     * Defaults installed by buildLayout: white as the inverse background and light gray as the
     * normal background.
     */
    private UIPartsColor inverseColor = UIPartsColor.white;
    private UIPartsColor backgroundColor = new UIPartsColor(215, 215, 215);

    /**
     * Standard constructor.
     */
    public InternalSimpleDateField() {
        // Uses the button backing, which is created disabled before the labels are built.
        initComponents();
    }

    /**
     * Constructs a special DateField.
     * 
     * @param hasFrame if true, DateField uses a label area instead of a UIPartsButton.
     */
    public InternalSimpleDateField(boolean hasFrame) {
        // The frame variant has no button, so the shape methods have no effect, and setUIPartsBox
        // applies to this label area instead.
        if (hasFrame) {
            labelArea = new UIPartsLabelAreaImpl();
            labelArea.setEnabled(false);
            buildLayout();
        } else {
            initComponents();
        }
    }

    private void initComponents() {
        button = new UIPartsButtonImpl();
        
        button.setSubObject(this);
        button.setEnabled(false);
        buildLayout();
    }

    /**
     * Get alignment.
     * @return alignment
     */
    public String getAlignment() {
        // Reads only the first value label; setAlignment keeps every label in step, so this value
        // stands for all of them.
        return valueAreas[0].getAlignment();
    }
    
    /**
     * Get font.
     * @return font
     */
    public Font getFont() {
        // Returns null until buildLayout has created the value labels.
        if (valueAreas[0] == null) {
            return null;
        }
        return valueAreas[0].getFont();
    }

    /**
     * Raw date parts as strings. They may be unpadded or out of range until normalizeDate rewrites
     * them as 4, 2 and 2 digits.
     */
    private String yearText;
    private String monthText;
    private String dayText;
    
    private String dateFormat = "yyyy/MM/dd";
    /**
     * Index into dayOfWeekNames, 0 for Sunday through 6 for Saturday. Only normalizeDate sets it.
     */
    private int dayOfWeekIndex;
    private String[] dayOfWeekNames = {"Sunday",
                                       "Monday",
                                       "Tuesday",
                                       "Wednesday",
                                       "Thursday",
                                       "Friday",
                                       "Saturday"};

    /**
     * Bounds from the to and from attributes or from the setters; normalizeDate compares only
     * their year fields.
     */
    private Calendar maxCalendar;
    private Calendar minCalendar;
    
    /**
     * Builds the children and the first state. The order matters: applyDateFormat, reached both
     * through setRect and directly, reads the date strings and fieldLabels, so both are set up
     * before it runs.
     */
    private void buildLayout() {
        // Seeds the strings with today's GMT date, unpadded (month "3", for example);
        // normalizeDate pads them later.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        yearText = String.valueOf(now.get(Calendar.YEAR));
        monthText = String.valueOf(now.get(Calendar.MONTH) + 1);
        dayText = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        
        fieldLabels = new HashMap();

        if (null != button) {
            // view setting
            button.setUIPartsAttributeType(UIPartsAttributeType.NONE);
            button.setShapeString(SHAPE_FB_STANDALONE);
    
            add((InternalComponentList) button);
        } else if (null != labelArea) {
            add((InternalComponentList) labelArea);
        }

        UIPartsSystem.getInstance().isColorPanelModel();
        attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG
                , UIPartsColor.BLACK);
        attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG
                , UIPartsColor.BLACK);
        attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG
                , backgroundColor);
        attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG
                , inverseColor);

        // One loop creates the four literal labels and, for the first three indexes only, the
        // value labels, all sharing attributeColor.
        for (int i = 0; i < titleAreas.length; i++) {
            if (i < valueAreas.length) {
                valueAreas[i] = new UIPartsLabelAreaImpl();
                valueAreas[i].setUIPartsAttributeType(UIPartsAttributeType.NONE);
                valueAreas[i].setUIPartsAttributeColor(attributeColor);
                add(valueAreas[i]);
                // setAlignment below overwrites this with left alignment for every label.
                valueAreas[i].setAlignment(UIPartsLabelAreaImpl.ALIGNMENT_CENTER);
            }
            titleAreas[i] = new UIPartsLabelAreaImpl();
            titleAreas[i].setUIPartsAttributeType(UIPartsAttributeType.NONE);
            titleAreas[i].setUIPartsAttributeColor(attributeColor);
            add(titleAreas[i]);
        }

        setAlignment(UIPartsLabelImpl.ALIGNMENT_LEFT);

        // A default 50×50 rect is assigned only when none is set. setRect itself reruns
        // applyDateFormat, so with no prior rect the format is applied twice during construction.
        if (null == getRect()) {
            setRect(new Rect(0, 0, 50, 50));
        }

        applyDateFormat(dateFormat);

        // Overwrites the normalized strings with today's date as unpadded numbers; they reach the
        // labels on the next refreshLabels.
        setTimeNow();

        // Assigned directly rather than through setCursorViewPos, so no label is underlined and no
        // repaint happens here.
        cursorViewPos = 1;
    }

    /**
     * Set alignment.
     * @param alignment String
     */
    public void setAlignment(String alignment) {
        for (int i = 0; i < titleAreas.length; i++) {
            if (i < valueAreas.length) {
                valueAreas[i].setAlignment(alignment);
            }

            titleAreas[i].setAlignment(alignment);
        }
    }

    /**
     * Set UIPartsAttributeColor.
     * @param attrColor UIPartsAttributeColor
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor attrColor) {
        // Stores the object and hands it to every label and to whichever backing element exists.
        // Color keys in setAttributes rely on this call to spread their edits.
        this.attributeColor = attrColor;

        for (int i = 0; i < titleAreas.length; i++) {
            if (i < valueAreas.length) {
                valueAreas[i].setUIPartsAttributeColor(this.attributeColor);
            }

            titleAreas[i].setUIPartsAttributeColor(this.attributeColor);
        }
        if (null != button) {
            button.setUIPartsAttributeColor(this.attributeColor);
        } else if (null != labelArea) {
            labelArea.setUIPartsAttributeColor(this.attributeColor);
    }
    }

    /**
     * Get UIPartsAttributeColor.
     * @return UIPartsAttributeColor
     */
    public UIPartsAttributeColor getUIPartsAttributeColor() {
        return valueAreas[0].getUIPartsAttributeColor();
    }

    /**
     * Set UIPartsAttributeType.
     * @param attrType UIPartsAttributeType
     */
    public void setUIPartsAttributeType(UIPartsAttributeType attrType) {
        // Applies one attribute type to every label and to the backing element.
        for (int i = 0; i < titleAreas.length; i++) {
            if (i < valueAreas.length) {
                valueAreas[i].setUIPartsAttributeType(attrType);
            }

            titleAreas[i].setUIPartsAttributeType(attrType);
        }
        if (null != button){
            button.setUIPartsAttributeType(attrType);
        } else if (null != labelArea) {
            labelArea.setUIPartsAttributeType(attrType);
        }
    }
    
    /** 
     * The method to get UIPartsAttributeType. 
     * 
     * @return UIPartsAttributeType 
     */ 
    public UIPartsAttributeType getUIPartsAttributeType() {
        // Null only when neither backing element exists, which neither constructor allows.
        UIPartsAttributeType result = null;
        if (null != button) {
            result = button.getUIPartsAttributeType();
        } else if (null != labelArea){
            result = labelArea.getUIPartsAttributeType();
        }
        return result;
    }

    /**
     * Set font.
     * @param font Font
     */
    public void setFont(Font font) {
        // Sets the font on every label, then lays the labels out left to right using widths
        // measured in that font.
        for (int i = 0; i < titleAreas.length; i++) {
            if (i < valueAreas.length) {
                valueAreas[i].setFont(font);
            }

            titleAreas[i].setFont(font);
        }

        // Example: a field 50 high gives labels 50 − 6 = 44 high, each placed at y = 3.
        int textAreaHeight = this.getRect().getHeight();
        textAreaHeight = textAreaHeight - (BUTTON_FRAME * 3);

        int areaX = 0;
        int areaY = 0;
        int areaWidth = 0;
        FontManager fontMg = FontManager.getInstance();
        Font textFont = this.getFont();
        // The first label starts at x = 3, and each later label starts 1 pixel after the previous
        // label's right edge.
        areaX = areaX + BUTTON_FRAME + 1;
        areaWidth = fontMg.getStringWidth(titleAreas[0].getTitle(), textFont);
        titleAreas[0].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        // Value label widths come from their user data, which applyDateFormat sets to the token
        // itself ("yyyy", for example). The width is therefore that of the token text, not of the
        // digits shown.
        areaWidth = fontMg.getStringWidth((String) valueAreas[0].getUserData(), textFont);
        valueAreas[0].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        areaWidth = fontMg.getStringWidth(titleAreas[1].getTitle(), textFont);
        titleAreas[1].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        areaWidth = fontMg.getStringWidth((String) valueAreas[1].getUserData(), textFont);
        valueAreas[1].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        areaWidth = fontMg.getStringWidth(titleAreas[2].getTitle(), textFont);
        titleAreas[2].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        areaWidth = fontMg.getStringWidth((String) valueAreas[2].getUserData(), textFont);
        valueAreas[2].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));

        areaX = areaX + areaWidth + 1;
        areaWidth = fontMg.getStringWidth(titleAreas[3].getTitle(), textFont);
        titleAreas[3].setRect(new Rect(areaX, BUTTON_FRAME + 1, areaWidth, textAreaHeight));
    }

    /**
     * Set shape string.
     * @param shapeString String
     */
    public void setShapeString(String shapeString) {
        // Shape applies only to the button backing; the frame variant ignores it, and
        // getShapeString then returns "".
        if (null != button) {
            button.setShapeString(shapeString);
        }
    }

    /**
     * Get shape string.
     * @return shape string
     */
    public String getShapeString() {
        if (null != button) {
            return button.getShapeString();
        }
        return "";
    }

    /** 
     * This method does no processing. 
     * 
     * @param btnId Id of the button. 
     * @param l Listener for the button action. 
     */ 
    public void setActionListener(String btnId, UIPartsActionListener l) {
    }

    /** 
     * This method does no processing. 
     * 
     * @param btnId Id of the button. 
     */ 
    public void removeActionListener(String btnId) {
    }

    /** 
     * This method does no processing. 
     * 
     * @param btnId Id of the button. 
     * @return UIPartsActionListener
     */ 
    public UIPartsActionListener getActionListener(String btnId) {
        return null;
    }

    /** 
     * This method does no processing. 
     * 
     * @param btnId Id of the button. 
     */ 
    public void sendEvent(String btnId) {
    }

    /**
     * Check calendar object.
     */
    public void checkCalendar() {
        // Normalizes the stored strings but does not refresh the labels; repaint or setValueLabel
        // does that.
        normalizeDate();
    }

    /**
     * Works on a cleared, non-lenient GMT calendar, so parts are clamped before they are set
     * rather than rolled into another month. Strings that are not numeric make parseInt throw
     * NumberFormatException to the caller.
     */
    private void normalizeDate() {
        // Normalize year/month/day
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.setLenient(false);
        int intYear = Integer.parseInt(yearText);
        int intMonth = Integer.parseInt(monthText);
        int intDay = Integer.parseInt(dayText);
        // A year below 1 becomes the minimum bound's year, or 1 when there is no minimum bound.
        if (intYear < 1) {
            int currentYear = 1;
            if (minCalendar != null) {
                currentYear = minCalendar.get(Calendar.YEAR);
            }
            setStrYear(String.valueOf(currentYear));
        }

        // Example: month "13" becomes "12" and "0" becomes "1". The clamped values are read back
        // through getStrYear and getStrMonth below, not taken from the parsed ints.
        if (intMonth > 12) {
            setStrMonth("12");
        } else if (intMonth < 1) {
            setStrMonth("1");
        }

        calendar.set(Integer.parseInt(getStrYear()),
                     Integer.parseInt(getStrMonth()) - 1,
                     1);

        // Days in the chosen month, found with the day set to 1 so the strict calendar always
        // accepts the date.
        int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Example: month 2 in a non-leap year with day "31" has a maximum of 28, so the day
        // becomes "28"; day "0" becomes "1".
        if (intDay > maximum) {
            setStrDay(String.valueOf(maximum));
        } else if (intDay < 1) {
            setStrDay(String.valueOf(1));
        }
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getStrDay()));

        // Set maximum calendar value to fix large year.
        if (getMaxCalendar() != null) {
            int maxYear = getMaxCalendar().get(Calendar.YEAR);
            int calYear = calendar.get(Calendar.YEAR);
            if (calYear > maxYear) {
                setYearClampingDay(calendar, maxYear);
            }
        }
        
        // Set minimum calendar value to fix small year.
        if (getMinCalendar() != null) {
            int minYear = getMinCalendar().get(Calendar.YEAR);
            int calYear = calendar.get(Calendar.YEAR);
            if (calYear < minYear) {
                setYearClampingDay(calendar, minYear);
            }
        }
        
        // Writes the result back padded: year to four digits, month and day to two. For example,
        // year 5, month 3 and day 7 become "0005", "03" and "07".
        setStrYear(new DecimalFormat("0000").format(calendar.get(Calendar.YEAR)));
        NumberFormat nf = new DecimalFormat("00");
        setStrMonth(nf.format(calendar.get(Calendar.MONTH) + 1));
        setStrDay(nf.format(calendar.get(Calendar.DAY_OF_MONTH)));

        // Maps Calendar's SUNDAY through SATURDAY constants to 0 through 6 for dayOfWeekNames; the
        // default branch keeps the previous index.
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayWeek) {
            case Calendar.SUNDAY:
                dayOfWeekIndex = 0;
                break;
            case Calendar.MONDAY:
                dayOfWeekIndex = 1;
                break;
            case Calendar.TUESDAY:
                dayOfWeekIndex = 2;
                break;
            case Calendar.WEDNESDAY:
                dayOfWeekIndex = 3;
                break;
            case Calendar.THURSDAY:
                dayOfWeekIndex = 4;
                break;
            case Calendar.FRIDAY:
                dayOfWeekIndex = 5;
                break;
            case Calendar.SATURDAY:
                dayOfWeekIndex = 6;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the year on a strict calendar, limiting the day to the length of the month in that year.
     */
    private void setYearClampingDay(Calendar calendar, int year) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Moving the day to 1 first keeps the strict calendar valid while the year changes. For
        // example, day 29 of month 2 moved to a non-leap year ends as day 28 instead of failing.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH,
                Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Set attributes
     * @param attribs Map
     * @throws UIPartsException if bad parameter found
     */
    public void setAttributes(Map attribs) throws UIPartsException {
        // Handled keys are processed in a fixed order and removed from params, so only the
        // remaining keys reach super.setAttributes. The date format comes first, which normalizes
        // and refreshes the date held before this call. Year, month and day given here are stored
        // raw and are not normalized until a later checkCalendar or a format or rect change.
        Map params = PartsUtil.trimAttributeMap(attribs);

        if (params.containsKey(ATTR_DATE_FORMAT)) {
            this.setDateFormat((String) params.get(ATTR_DATE_FORMAT));
            params.remove(ATTR_DATE_FORMAT);
        }
        if (params.containsKey(ATTR_YEAR)) {
            try {
                setStrYear((String) params.get(ATTR_YEAR));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER
                        , "ATTR_YEAR is wrong.");
            }
            params.remove(ATTR_YEAR);
        }
        if (params.containsKey(ATTR_MONTH)) {
            try {
                setStrMonth((String) params.get(ATTR_MONTH));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER
                        , "ATTR_MONTH is wrong.");
            }
            params.remove(ATTR_MONTH);
        }
        if (params.containsKey(ATTR_DAY)) {
            try {
                setStrDay((String) params.get(ATTR_DAY));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER
                        , "ATTR_DAY is wrong.");
            }
            params.remove(ATTR_DAY);
        }
        // The to and from keys accept yyyyMMdd or the today forms resolved by getTodayCheck. Any
        // result that is not 8 characters long is rejected with BAD_PARAMETER.
        if (params.containsKey(ATTR_TO)) {
            String date = (String) params.get(ATTR_TO);
            String checkDate = getTodayCheck(date);
            if (checkDate.length() != 8) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER
                        , "ATTR_TO is wrong.");
            }
            // Builds a cleared GMT calendar from the 8 characters: 0–3 are the year, 4–5 the month
            // (stored zero-based) and 6–7 the day.
            Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dateCalendar.clear();
            dateCalendar.set(Calendar.YEAR, Integer.parseInt(checkDate.substring(0, 4)));
            dateCalendar.set(Calendar.MONTH, Integer.parseInt(checkDate.substring(4, 6)) - 1);
            dateCalendar.set(Calendar.DATE, Integer.parseInt(checkDate.substring(6, 8)));
            maxCalendar = dateCalendar;
            
            params.remove(ATTR_TO);
        }
        // Parsed the same way as ATTR_TO but stored as the lower bound.
        if (params.containsKey(ATTR_FROM)) {
            String date = (String) params.get(ATTR_FROM);
            String checkDate = getTodayCheck(date);
            if (checkDate.length() != 8) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER
                        , "ATTR_FROM is wrong.");
            }
            Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dateCalendar.clear();
            dateCalendar.set(Calendar.YEAR, Integer.parseInt(checkDate.substring(0, 4)));
            dateCalendar.set(Calendar.MONTH, Integer.parseInt(checkDate.substring(4, 6)) - 1);
            dateCalendar.set(Calendar.DATE, Integer.parseInt(checkDate.substring(6, 8)));
            minCalendar = dateCalendar;
            
            params.remove(ATTR_FROM);
        }
        // Ignored by the frame variant; see setShapeString.
        if (params.containsKey(ATTR_SHAPE)) {
            this.setShapeString((String) params.get(ATTR_SHAPE));
            params.remove(ATTR_SHAPE);
        }
        // Each color key below updates one slot of the shared attributeColor and reapplies it to
        // every label. If attributeColor has been set to null, it is first taken back from the
        // first value label.
        if (params.containsKey(ATTR_ATTRCOLOR_BG)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttribute.BG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_BG)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_BG);
        }
        if (params.containsKey(ATTR_ATTRCOLOR_FG)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttribute.FG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_FG)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_FG);
        }
        // Non-Selection:Background
        if (params.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_BG_NONE)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_BG_NONE);
        }
        // Non-Selection:Foreground
        if (params.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_FG_NONE)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_FG_NONE);
        }
        // Selection:Background
        if (params.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_BG_INVERSE)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_BG_INVERSE);
        }
        // Selection:Foreground
        if (params.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_FG_INVERSE)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_FG_INVERSE);
        }
        // Partly Selection:Background
        if (params.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_BG_GRAY)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_BG_GRAY);
        }
        // Partly Selection:Foreground
        if (params.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_FG_GRAY)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_FG_GRAY);
        }
        // Inverse gray:Background
        if (params.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG,
                    new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
        }
        // Inverse gray:Foreground
        if (params.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            if (null == attributeColor) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG
                    , new UIPartsColor((String) params.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));

            setUIPartsAttributeColor(attributeColor);

            params.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
        }
        super.setAttributes(params);
    }

    /**
     * Get attribute value by the attribute key
     * @param attributeKey String
     * @return String which holds the attribute value
     */
    public String getAttribute(String attributeKey) {
        if (attributeKey.equals(ATTR_DATE_FORMAT)) {
            return getDateFormat();
        }
        if (attributeKey.equals(ATTR_YEAR)) {
            return getStrYear();
        }
        if (attributeKey.equals(ATTR_MONTH)) {
            return getStrMonth();
        }
        if (attributeKey.equals(ATTR_DAY)) {
            return getStrDay();
        }
        // Background color
        if (attributeKey.equals(ATTR_ATTRCOLOR_BG)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG);
            return color.getColorStr();
        }

        // Partly Selection:Background color
        if (attributeKey.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG);
            return color.getColorStr();
        }

        // Inverse gray:Background
        if (attributeKey.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG);
            return color.getColorStr();
        }

        // Selection:Background
        if (attributeKey.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG);
            return color.getColorStr();
        }

        // Non-Selection:Background
        if (attributeKey.equals(ATTR_ATTRCOLOR_BG_NONE)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG);
            return color.getColorStr();
        }

        // Foreground color
        if (attributeKey.equals(ATTR_ATTRCOLOR_FG)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG);
            return color.getColorStr();
        }

        // Partly Selection:Text color
        if (attributeKey.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG);
            return color.getColorStr();
        }

        // Inverse gray:Text color
        if (attributeKey.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG);
            return color.getColorStr();
        }

        // Selection:Text color
        if (attributeKey.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG);
            return color.getColorStr();
        }

        // Non-Selection:Text color
        if (attributeKey.equals(ATTR_ATTRCOLOR_FG_NONE)) {
            UIPartsColor color = attributeColor
                    .getColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (attributeKey.equals(ATTR_SHAPE)) {
            return this.getShapeString();
        }

        // Keys not matched above, such as id, font or rect, are answered by the superclass.
        return super.getAttribute(attributeKey);
    }

    /** 
     * Set rectangle for the date field area. 
     * @param rect Rectangle 
     */ 
    public void setRect(Rect rect) {
        // The backing element gets the field's size anchored at 0,0, which matches the 0-based
        // offsets setFont gives the labels.
        Rect buttonRect = new Rect(0, 0, rect.getWidth(), rect.getHeight());
        super.setRect(rect);
        if (null != button) {
            button.setRect(buttonRect);
        } else if (null != labelArea) {
            labelArea.setRect(buttonRect);
        }
        // Reapplies the format so the labels are laid out again for the new height and the date is
        // renormalized.
        applyDateFormat(dateFormat);
    }

    /**
     * Get value label by index.
     * @param index int
     * @return value label
     */
    public String getValueLabel(int index) {
        // An out-of-range index returns "" instead of failing. Otherwise the result is the token
        // ("yyyy", "MM" or "dd") shown by the label at that screen position.
        if (index >= valueAreas.length || index < 0) {
            return "";
        }

        return (String) valueAreas[index].getUserData();
    }

    /**
     * Set value label.
     * @param label String
     * @param value String
     */
    public void setValueLabel(String label, String value) {
        // label must be YEAR, MONTH or DAY; any other value stores nothing but still refreshes the
        // labels. The value is shown as given, without normalizing.
        if (label.equals(YEAR)) {
            setStrYear(value);
        } else if (label.equals(MONTH)) {
            setStrMonth(value);
        } else if (label.equals(DAY)) {
            setStrDay(value);
        } // end of if label.equal(..)

        refreshLabels();
    }

    /**
     * Set current year/month/Day.
     */
    public void setTimeNow() {
        // Stores unpadded GMT date parts (month "3", for example) and neither normalizes nor
        // refreshes the labels.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        setStrYear(String.valueOf(now.get(Calendar.YEAR)));
        setStrMonth(String.valueOf(now.get(Calendar.MONTH) + 1));
        setStrDay(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Get today check.
     * @param calDate String
     * @return today check string.
     */
    public String getTodayCheck(String calDate) {
        String date;

        // Resolves "today", "today+N" and "today-N" to an 8-digit yyyyMMdd string for the current
        // GMT date shifted by N days. Any other input is returned unchanged for the caller to
        // check. Example: "today+3" becomes "+3", then "3", so sub = 3.
        if (calDate.indexOf("today") != -1) {
            // Drops the first five characters, so the word is expected at the very start.
            date = calDate.substring(5);

            int sub = 0;
            // Only a leading plus is stripped; a "-N" suffix stays and parses as a negative
            // offset.
            if (date.indexOf("+") != -1) {
                date = date.substring(1);
            }
            if (date.length() != 0) {
                sub = Integer.parseInt(date);
            }

            Calendar dateTmp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Calendar.getInstance is lenient by default, so a day past the month end rolls over.
            // For example, day 30 of a 31-day month plus 5 becomes day 4 of the next month.
            dateTmp.set(Calendar.DATE, dateTmp.get(Calendar.DATE) + sub);

            // Each part is left-padded with zeros to 4, 2 and 2 digits, giving exactly 8
            // characters.
            StringBuffer sb = new StringBuffer();
            String val = String.valueOf(dateTmp.get(Calendar.YEAR));
            for (int i = 0; i < 4 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);

            val = String.valueOf(dateTmp.get(Calendar.MONTH) + 1);
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);

            val = String.valueOf(dateTmp.get(Calendar.DATE));
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            return sb.toString();
        }
        return calDate;
    }

    /**
     * Splits dateFrm at its three tokens. Example "yyyy/MM/dd": the indexes 0, 5 and 8 sort to 0,
     * 5, 8, and the titles become "", "/" (4 to 5), "/" (7 to 8) and "" (10 to 10). For
     * "dd.MM.yyyy", the sorted indexes 0, 3 and 6 put the day in valueAreas[0] and the year in
     * valueAreas[2].
     */
    private void applyDateFormat(String dateFrm) {
        dateFormat = dateFrm;

        List dateIndex = new ArrayList(3);
        Integer yIndex = new Integer(dateFrm.indexOf(YEAR));
        Integer mIndex = new Integer(dateFrm.indexOf(MONTH));
        Integer dIndex = new Integer(dateFrm.indexOf(DAY));

        dateIndex.add(yIndex);
        dateIndex.add(mIndex);
        dateIndex.add(dIndex);

        // Sorting gives the screen order; each sorted index is then matched back to the token it
        // came from.
        Collections.sort(dateIndex);
        int curIndex = ((Integer) dateIndex.get(0)).intValue();
        titleAreas[0].setTitle(dateFrm.substring(0, curIndex));
        int nextIndex = 0;
        for (int i = 0; i < 3; i++) {
            nextIndex = ((Integer) dateIndex.get(i)).intValue();
            if (dateIndex.get(i).equals(yIndex)) {
                // put replaces the entry from any earlier format, so each token maps to exactly
                // one label.
                fieldLabels.put(YEAR, valueAreas[i]);
                // Steps past the token (4 characters for the year, 2 for month and day) to find
                // where the following literal text starts.
                nextIndex = nextIndex + 4;
                valueAreas[i].setTitle(YEAR);
                valueAreas[i].setUserData(YEAR);
            } else if (dateIndex.get(i).equals(mIndex)) {
                fieldLabels.put(MONTH, valueAreas[i]);
                nextIndex = nextIndex + 2;
                valueAreas[i].setTitle(MONTH);
                valueAreas[i].setUserData(MONTH);
            } else if (dateIndex.get(i).equals(dIndex)) {
                fieldLabels.put(DAY, valueAreas[i]);
                nextIndex = nextIndex + 2;
                valueAreas[i].setTitle(DAY);
                valueAreas[i].setUserData(DAY);
            }
            int endIndex = 0;
            // A literal runs up to the next token's start, or to the end of the string after the
            // last token.
            if (i + 1 < 3) {
                endIndex = ((Integer) dateIndex.get(i + 1)).intValue();
            } else { // The last num.
                endIndex = dateFrm.length();
            }
            titleAreas[i + 1].setTitle(dateFrm.substring(nextIndex, endIndex));
        }

        // Lays the labels out again because titles and user data changed their widths. It then
        // re-stores the strings, normalizes them and refreshes the labels.
        setFont(getFont());
        setStrYear(yearText);
        setStrMonth(monthText);
        setStrDay(dayText);

        normalizeDate();
        refreshLabels();
    }

    /**
     * Set date format.
     * @param dateFormat dataFormat
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;

        applyDateFormat(dateFormat);
    }

    /**
     * Get date format.
     * @return date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Repaint.
     */
    public void repaint() {
        // Labels are refreshed before the superclass repaint so the drawing shows the current
        // strings.
        refreshLabels();

        super.repaint();
    }

    /**
     * Get Value.
     * @return value
     */
    public String getValue() {
        // Left-pads each stored part to 4, 2 and 2 digits; for example, "5", "3" and "7" give
        // "00050307". Longer parts are kept whole, so the result has 8 characters only when every
        // part fits.
        StringBuffer sb = new StringBuffer();

        String val = String.valueOf(getStrYear());
        for (int i = 0; i < 4 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);

        val = String.valueOf(getStrMonth());
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);

        val = String.valueOf(getStrDay());
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);

        return sb.toString();
    }

    /**
     * Set value.
     * @param value String
     */
    public void setValue(String value) {
        // Accepts yyyyMMdd or the today forms; a result that is not 8 characters long is ignored
        // silently. The parts are stored without normalizing or refreshing.
        String checkDate = getTodayCheck(value);
        if (checkDate.length() != 8) {
            return;
        }
        setStrYear(checkDate.substring(0, 4));
        setStrMonth(checkDate.substring(4, 6));
        setStrDay(checkDate.substring(6, 8));
    }

    /**
     * Copies the stored strings into whichever value label fieldLabels maps to each token. The map
     * must already have been filled by applyDateFormat.
     */
    private void refreshLabels() {
        UIPartsLabelArea label = (UIPartsLabelArea) fieldLabels.get(YEAR);
        label.setTitle(getStrYear());

        label = (UIPartsLabelArea) fieldLabels.get(MONTH);
        label.setTitle(getStrMonth());

        label = (UIPartsLabelArea) fieldLabels.get(DAY);
        label.setTitle(getStrDay());
    }

    /**
     * Get year.
     * @return year
     */
    public String getStrYear() {
        return yearText;
    }

    /**
     * Set year.
     * @param year String
     */
    public void setStrYear(String year) {
        this.yearText = year;
    }

    /**
     * Get month.
     * @return month
     */
    public String getStrMonth() {
        return monthText;
    }

    /**
     * Set month.
     * @param month String
     */
    public void setStrMonth(String month) {
        this.monthText = month;
    }

    /**
     * Get day.
     * @return day
     */
    public String getStrDay() {
        return dayText;
    }

    /**
     * Set day.
     * @param day String
     */
    public void setStrDay(String day) {
        this.dayText = day;
    }

    /**
     * Get cursor view position.
     * @return cursor view position
     */
    public final int getCursorViewPos() {
        return cursorViewPos;
    }

    /**
     * Set cursor view position.
     * @param cursorViewPos int
     */
    public final void setCursorViewPos(int cursorViewPos) {
        // 0 clears all underlines, and 1, 2 or 3 underlines only valueAreas[pos - 1], the label at
        // that screen position from the left. Other values are stored but leave the decorations
        // unchanged; repaint runs in every case.
        this.cursorViewPos = cursorViewPos;
        if (cursorViewPos == 0) {
            valueAreas[0].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[1].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[2].setUIPartsBox(UIPartsDecoration.NONE);
        } else if (cursorViewPos == 1) {
            valueAreas[0].setUIPartsBox(UIPartsDecoration.UNDERLINED);
            valueAreas[1].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[2].setUIPartsBox(UIPartsDecoration.NONE);
        } else if (cursorViewPos == 2) {
            valueAreas[0].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[1].setUIPartsBox(UIPartsDecoration.UNDERLINED);
            valueAreas[2].setUIPartsBox(UIPartsDecoration.NONE);
        } else if (cursorViewPos == 3) {
            valueAreas[0].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[1].setUIPartsBox(UIPartsDecoration.NONE);
            valueAreas[2].setUIPartsBox(UIPartsDecoration.UNDERLINED);
        }

        repaint();
    }

    /**
     * Get day of week.
     * @return day of week
     */
    public String getStrDayOfWeek() {
        // Name of the weekday computed by the last normalizeDate.
        return dayOfWeekNames[dayOfWeekIndex];
    }

    /**
     * Set day of week list.
     * @param days String
     */
    public void setDayOfWeekList(String days) {
        // Reads a comma-separated, quote-aware list into at most seven names, starting at Sunday.
        // Names beyond seven are ignored, and a shorter list leaves the remaining names unchanged.
        // An empty string yields one empty token, which replaces Sunday's name.
        ListTokenizer st = new ListTokenizer(days);

        int i = 0;
        while (st.hasMoreElements() && i < 7) {
            dayOfWeekNames[i++] = st.nextToken();
        }
    }

    /**
     * Get day of week list.
     * @return day of week list
     */
    public String getDayOfWeekList() {
        // Builds the form setDayOfWeekList reads: each name wrapped in single quotes and joined by
        // commas, as in 'Sunday','Monday',…,'Saturday'.
        StringBuffer buf = new StringBuffer();

        // separate each string by comma
        for (int i = 0; i < dayOfWeekNames.length; i++) {
            buf.append("'");
            buf.append(dayOfWeekNames[i]);
            buf.append("'");
            if (i == dayOfWeekNames.length - 1) {
                break;
            }
            buf.append(",");
        }
        return new String(buf);
    }

    /**
     * Set maximum calender.
     * @param maxCalendar Calendar
     */
    public void setMaxCalendar(Calendar maxCalendar) {
        // normalizeDate uses only the year of this bound.
        this.maxCalendar = maxCalendar;
    }

    /**
     * Set minimum calender.
     * @param minCalendar Calendar
     */
    public void setMinCalendar(Calendar minCalendar) {
        this.minCalendar = minCalendar;
    }

    /**
     * Get maximum value of calender.
     * @return maxCalendar
     */
    public Calendar getMaxCalendar() {
        return maxCalendar;
    }

    /**
     * Get minimum value of calender.
     * @return minCalendar
     */
    public Calendar getMinCalendar() {
        return minCalendar;
    }

    /**
     * Splits a string on commas that lie outside single quotes, removing the quote marks and
     * reading a doubled quote as one literal quote. After each token, position points just past
     * the delimiter that was consumed.
     */
    private final class ListTokenizer implements Enumeration {
        private String input;
        private char delimiter = ',';
        private int position;
        private int length;

        public ListTokenizer(String input) {
            this.input = input;
            length = input.length();
        }

        /**
         * Find delimiter position
         * 
         * @param position starting index
         * @return delimiter position
         */
        private int findDelimiter(int position) {
            // Returns the index of the first comma at or after position that is not inside single
            // quotes, or length if there is none; each quote flips the inside-quotes state.
            // Example: for "'Sun','Mon'" from 0, quotes at 0 and 4 open and close, so the comma at
            // 5 is returned.
            boolean singleQuote = false;

            // look for a comma separator that is not inside a pair of single
            // quotes
            int i;
            for (i = position; i < length; i++) {
                char c = input.charAt(i);
                if (!singleQuote && c == delimiter) {
                    break;
                } else if ('\'' == c) {
                    singleQuote = !singleQuote;
                }
            }

            return i;
        }

        /**
         * Get next token
         * 
         * @return a String of next token
         */
        public final String nextToken() {
            // Copies the characters up to the delimiter, dropping single quotes; a quote followed
            // by another quote within the token adds one quote. For example, "'it''s'" gives it's.
            int index = position;
            position = findDelimiter(position);

            StringBuffer buf = new StringBuffer();
            while (index < position) {
                char c = input.charAt(index++);
                if (c == '\'') {
                    if (index < position && input.charAt(index) == '\'') {
                        buf.append(c);
                        index++; // also skip the second single quote
                    }
                } else {
                    buf.append(c);
                }
            }

            // skip past the delimiter
            position++;

            return new String(buf);
        }

        /**
         * Check to see if there is more token
         * 
         * @return true if there is more token
         */
        public final boolean hasMoreElements() {
            // Continuing the example, after "Mon" the position is 12, past length 11, so
            // findDelimiter returns 12 and this is false. When position equals length, as after a
            // trailing comma, the result is true and one empty token follows.
            int pos = findDelimiter(position);
            return pos <= length;
        }

        /**
         * Get next element in Object
         * 
         * @return next element in Object
         */
        public final Object nextElement() {
            return nextToken();
        }
    }
    
    /** 
     * Set display area rectangle in shapes. 
     * @param decoration UIPartsDecoration
     */ 
    public void setUIPartsBox(UIPartsDecoration decoration) {
        // Applies only to the frame variant; with the button backing it does nothing, and
        // getUIPartsBox returns null.
        if (null != labelArea) {
            labelArea.setUIPartsBox(decoration);
        }
    }

    /** 
     * Get display area rectangle in shapes. 
     * @return UIPartsDecoration
     */ 
    public UIPartsDecoration getUIPartsBox() {
        if (null != labelArea) {
            return labelArea.getUIPartsBox();
        }
        return null;
    }
}
