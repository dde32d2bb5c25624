/*
 * Shows a year, month and day as text on a label laid over a button, with the order of the fields
 * and the text between them taken from a date pattern such as yyyy/MM/dd. The button holds the
 * shape, the listeners and the attribute type. The label holds the font, the alignment and the
 * visible title. Both share one UIPartsAttributeColor object. The year, month and day setters and
 * setValue only store numbers; normalizeDate later clamps them to a real date inside the optional
 * from/to range and finds the weekday, and it runs from repaint, create, setValueLabel and
 * applyDateFormat. setAttributes reads attribute maps key by key and getAttribute writes them
 * back, with range dates given as yyyyMMdd strings or as today plus or minus a number of days.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 簡易日付フィールドクラス。
 * ボタンの上にラベルを重ねて日付を表示する。
 */
public class UIPartsSimpleDateField extends UIPartsComponentListImpl {

	// 内部テーブル
    private int[] fieldOrder = new int[3];
    /**
     * Child label that setRect places inside the button frame; updateTitle puts the formatted date
     * on it as its title.
     */
    private UIPartsLabel label = new UIPartsLabelImpl();
    /**
     * Indexed by display position, which is the order the tokens appear in the format: fieldTexts
     * holds the current number as unpadded text, for example "3" for March, and fieldOrder above
     * holds 0, 1 or 2 for the year, month or day at that position.
     */
    private String fieldTexts[] = new String[3];
    /**
     * Pattern token (yyyy, MM or dd) at each display position, filled by applyDateFormat;
     * getValueLabel hands these out and setValueLabel matches them to pick the field to change.
     */
    private String valueLabels[] = new String[3];
    /**
     * Four slots: the text before the first field, between the first and second, between the
     * second and third, and after the third; for yyyy/MM/dd they are "", "/", "/" and "".
     */
    private String separators[] = new String[4];

    // ボタン枠の幅
    protected static int BUTTON_FRAME = 4;

    /**
     * Shape name the constructor gives to the button; setShapeString and ATTR_SHAPE can replace
     * it.
     */
    public static final String SHAPE_FB_STANDALONE = "uiparts.datefield.shape.STANDALONE";
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
    public static final String ATTR_YEAR = AttributesConstant.ATTR_YEAR;
    public static final String ATTR_MONTH = AttributesConstant.ATTR_MONTH;
    public static final String ATTR_DAY = AttributesConstant.ATTR_DAY;
    public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
    public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
    public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
    public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
    public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
    public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
    public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
    public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
    public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
    public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
    public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

    /**
     * Tokens that applyDateFormat locates in the format with indexOf and that setValueLabel
     * compares against to pick year, month or day.
     */
    public static final String YEAR = "yyyy";
    public static final String MONTH = "MM";
    public static final String DAY = "dd";

    public static final String ATTR_DATE_FORMAT = AttributesConstant.ATTR_DATE_FORMAT;

    // カーソルの表示位置
    private int cursorPos = 0;

    public static final String ATTR_FROM = AttributesConstant.ATTR_FROM;
    public static final String ATTR_TO = AttributesConstant.ATTR_TO;

    public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
    public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;

    // 拡大情報の属性名
    private static String stretchYAttrName = AttributesConstant.STRETCH_Y;
    // 拡大スケール
    private float scale = Float.valueOf("1").floatValue();

    /**
     * Attribute names this part reports through getKeyList; the stretch key read in setAttributes
     * is not among them.
     */
    private static final String[] keys = {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_FONT,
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
        ATTR_TO,
        ATTR_INVARIABLE_SHAPE,
        ATTR_ALIGNMENT,
    };

    // 属性カラー保持用変数
    private UIPartsAttributeColor attributeColor = new UIPartsAttributeColor();

    // ボタンパネル
    private UIPartsButtonImpl button = null;

    // デフォルト背景色
    private UIPartsColor defaultBgColor = new UIPartsColor(0xd7, 0xd7, 0xd7);

    // 年月日
    private int year;
    private int month;
    private int day;

    // 日付値が空かどうか
    private boolean empty = false;

    // 曜日の表記
	private String[] weekNames = {"Sunday", "Monday", "Tuesday",
                                  "Wednesday", "Thursday", "Friday", "Saturday"};

    // 表示フォーマット
    private String dateFormat = "yyyy/MM/dd";

    // 曜日のインデックス
    private int dayOfWeekIndex;

    // 指定可能な最大日・最小日
    private Calendar maxDate;
    /**
     * Bounds set only from ATTR_TO and ATTR_FROM as GMT calendars with the time fields cleared, so
     * they compare against the midnight calendar built in normalizeDate; null means no bound on
     * that side.
     */
    private Calendar minDate;

    /**
     * Arrays.asList returns a fixed-size view backed by the keys array, so callers cannot add to
     * it or remove from it.
     */
    public List getKeyList() {
        return Arrays.asList(keys);
    }

    /**
     * UIPartsSimpleDateFieldのコンストラクタ。
     * 初期値が設定される。初期値は、今日の日付となる。
     */
    public UIPartsSimpleDateField() {

        // The constructor builds the button first, then the label, and adds them in that order. It
        // loads weekday names from the system label strings, stores today's GMT date and sets the
        // default 50x50 rect if none exists. It then runs applyDateFormat so the field tables
        // exist before any refresh.
        this.button = new UIPartsButtonImpl();
        this.button.setSubObject(this);
        this.setInvariableShape(true);
        
        // 曜日の表記を取得
        weekNames[0] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.sunday");
        weekNames[1] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.monday");
        weekNames[2] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.tuesday");
        weekNames[3] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.wednesday");
        weekNames[4] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.thursday");
        weekNames[5] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.friday");
        weekNames[6] = UIPartsSystem.getInstance().getLabelString("uiparts.simpledatefield.week.saturday");
        
        // Today's date in GMT; Calendar months count from 0, so one is added to store January as
        // 1.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        this.year = date.get(Calendar.YEAR);
        this.month = date.get(Calendar.MONTH) + 1;
        this.day = date.get(Calendar.DAY_OF_MONTH);

        /* ボタン初期化 */
        this.button.setUIPartsAttributeType(UIPartsAttributeType.NONE);
        this.button.setShapeString(SHAPE_FB_STANDALONE);
        this.add((InternalComponentList) this.button);

        UIPartsSystem.getInstance().isColorPanelModel();
        // NONE and INVERSE foregrounds start black, and the background is set to the light gray
        // default without naming an attribute type.
        this.attributeColor.setColor(UIPartsAttributeType.NONE,
                                     UIPartsAttributeColor.UIPartsAttribute.FG,
                                     UIPartsColor.BLACK);
        this.attributeColor.setColor(UIPartsAttributeType.INVERSE,
                                     UIPartsAttributeColor.UIPartsAttribute.FG,
                                     UIPartsColor.BLACK);

        this.attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
                                     this.defaultBgColor);

        /* ラベル */
        this.label.setUIPartsAttributeType(UIPartsAttributeType.NONE);
        // The label receives the same attributeColor object, so later setColor calls on it reach
        // the label; the button receives it only through setUIPartsAttributeColor.
        this.label.setUIPartsAttributeColor(this.attributeColor);
        this.add(this.label);
        this.setAlignment(UIPartsLabelImpl.ALIGNMENT_LEFT);

        // The default rect goes through the overridden setRect, which sizes the button and label
        // and also runs applyDateFormat.
        if (this.getRect() == null) {
            this.setRect(new Rect(0, 0, 50, 50));
        }

        // Fills fieldOrder, valueLabels and separators for the default pattern, and then
        // normalizes and refreshes the field texts.
        this.applyDateFormat(this.dateFormat);

        // Stores today's date again without normalizing; clamping and the weekday wait for the
        // next normalizeDate call.
        this.setTimeNow();

        // カーソル位置の初期値
        this.cursorPos = 1;
    }

    /**
     * ラベルの配置(左詰め、中央寄せ、右詰め)を取得する。
     * @return 左詰め、中央寄せ、右詰めを示す文字列
     */
    public String getAlignment() {
        return label.getAlignment();
    }

    /**
     * ラベルの表示にもちいるフォントを取得する。
     * @return ラベル表示に使われるフォント
     */
    public Font getFont() {
        // The null check covers calls made before this class's field initializers have run, when
        // label is still null.
        if (this.label == null) {
            return null;
        }
        return this.label.getFont();
    }

    /**
     * ラベルの配置(左詰め、中央寄せ、右詰め)を指定する。
     * @param alignment
     *            左詰め、中央寄せ、右詰めを示す文字列
     */
    public void setAlignment(String alignment) {
        label.setAlignment(alignment);
    }

    /**
     * 属性(通常、反転、グレーアウトなど)に指定されたカラーオブジェクトを設定する。
     * @param attrColor 色の組み合わせ
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor attrColor) {
    	// One object is shared by the field, the label and the button, so a later setColor on it
    	// reaches all three without another call here.
    	this.attributeColor = attrColor;
    	label.setUIPartsAttributeColor(this.attributeColor);
    	this.button.setUIPartsAttributeColor(this.attributeColor);
    }

    public UIPartsAttributeColor getUIPartsAttributeColor() {
    	return label.getUIPartsAttributeColor();
    }

    /**
     * 色の属性を設定する。
     *
     * @param attrib 色の属性
     */
    public void setUIPartsAttributeType(UIPartsAttributeType attrib) {
    	// Label and button are kept on the same attribute type; the getter reads it back from the
    	// button.
    	label.setUIPartsAttributeType(attrib);
    	this.button.setUIPartsAttributeType(attrib);
    }

	/**
	 * 色の属性を取得する。
	 *
	 * @return 色の属性
	 */
    public UIPartsAttributeType getUIPartsAttributeType() {
    	return this.button.getUIPartsAttributeType();
    }

    /**
     * ラベルの表示にもちいるフォントを設定する。
     * @param font
     *            ラベル表示に使われるフォント
     */
    public void setFont(Font font) {
        label.setFont(font);
    }

    /**
     * shape名を指定する。
     * @param shapeString
     *            shape名
     */
    public void setShapeString(String shapeString) {
        this.button.setShapeString(shapeString);
    }

    /**
     * shape名を返す。
     * @return shape名
     */
    public String getShapeString() {
        return this.button.getShapeString();
    }

    /**
     * リスナーを設定する。
     *
     * @param eventType イベントタイプ
     * @param listener リスナー
     */
    public void setActionListener(String eventType, UIPartsActionListener listener) {
        // Listeners are registered on the button, which receives the user's actions; sendEvent in
        // this class does nothing.
        this.button.setActionListener(eventType, listener);
    }

    /**
     * リスナーの登録状態一覧を取得する。
     *
     * @return イベントタイプの一覧
     */
    public String[] getActionKeys() {
        return this.button.getActionKeys();
    }

    /**
     * リスナーを削除する。
     *
     * @param eventType イベントタイプ
     */
    public void removeActionListener(String eventType) {
        this.button.removeActionListener(eventType);
    }

    /**
     * リスナーを取得する。
     *
     * @param eventType イベントタイプ
     */
    public UIPartsActionListener getActionListener(String eventType) {
        return this.button.getActionListener(eventType);
    }

    /**
     * イベントを送信する。このクラスでは何もしない。
     * @param eventType イベントタイプ
     */
    public void sendEvent(String eventType) {
    }

    /**
     * 表示反映前に日付の補正を行う。
     */
    private void normalizeDate() {
        // The calendar is cleared and set to non-lenient so that only the clamped values are used.
        // The year is raised to at least 1, the month is held to 1..12 and the day to the real
        // length of that month. If a bound exists, the date is moved onto that bound. For example,
        // 2023, month 14, day 40 becomes 2023/12/31.
        Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cale.clear();
        // 日付の解析
        cale.setLenient(false);

		// 年は1以上
		if (this.year < 1) {
			this.year = 1;
		}

		// 月は１から１２まで
		if (this.month>12) {
			this.month=12;
		} else if (this.month < 1) {
			this.month=1;
		}

		// 月の日数を取得
		cale.set(getYear(), getMonth() - 1, 1);
		// getActualMaximum uses the month set just above; for February 2024 it gives 29, so a
		// stored day of 31 becomes 29.
		int max = cale.getActualMaximum(Calendar.DATE);

		// 日付の最大値をフィールドにセット
		if (this.day>max) {
			setDay(max);
		} else if (this.day < 1) {
			setDay(1);
		}

		// 範囲外なら最大日・最小日に合わせる
		cale.set(Calendar.DAY_OF_MONTH, getDay());
		// The min check runs after the max check, so if a date passes both tests the min date
		// wins. In either case cale is replaced by a copy of the bound, so the weekday below
		// follows the clamped date.
		if (getMaxCalendar() != null && cale.after(getMaxCalendar())) {
			cale = (Calendar)getMaxCalendar().clone();
			setYear(cale.get(Calendar.YEAR));
			setMonth(cale.get(Calendar.MONTH) + 1);
			setDay(cale.get(Calendar.DAY_OF_MONTH));
		}
		if (getMinCalendar() != null && cale.before(getMinCalendar())) {
			cale = (Calendar)getMinCalendar().clone();
			setYear(cale.get(Calendar.YEAR));
			setMonth(cale.get(Calendar.MONTH) + 1);
			setDay(cale.get(Calendar.DAY_OF_MONTH));
		}

		// 曜日を求める
        int newID = cale.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY; this maps it to 0..6, the index into
        // weekNames, where index 0 holds Sunday's name.
        switch (newID) {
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
        }
	}

    /**
     * 属性を設定する。
     * @param attribs
     *            属性Map
     */
	public void setAttributes(Map attribs) throws UIPartsException {
        // Keys are handled in a fixed order. Each recognised key is removed from the trimmed copy
        // once it is applied, and whatever is left goes to the parent at the end.
        Map newAttribs = PartsUtil.trimAttributeMap(attribs);

        // The format is applied first. Its applyDateFormat normalizes with the date and range held
        // before this call. Year, month, day, from and to below are stored as given and are
        // clamped only at the next repaint, create or setValueLabel.
        if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_DATE_FORMAT)) {
            setDateFormat((String) newAttribs
                    .get(UIPartsSimpleDateField.ATTR_DATE_FORMAT));
            newAttribs.remove(UIPartsSimpleDateField.ATTR_DATE_FORMAT);
        }
        if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_YEAR)) {
    		try {
    			// Only the number format is checked; a value such as month 13 is kept until
    			// normalizeDate lowers it to 12.
    			setYear(Integer.parseInt((String) newAttribs
    				.get(UIPartsSimpleDateField.ATTR_YEAR)));
    		} catch (NumberFormatException e) {
    			throw new UIPartsException(
    				UIPartsExceptionType.BAD_PARAMETER,
    				"ATTR_YEAR is wrong.");
    		}
    		newAttribs.remove(UIPartsSimpleDateField.ATTR_YEAR);
    	}
    	if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_MONTH)) {
    		try {
    			setMonth(Integer.parseInt((String) newAttribs
    					.get(UIPartsSimpleDateField.ATTR_MONTH)));
    		} catch (NumberFormatException e) {
    			throw new UIPartsException(
    				UIPartsExceptionType.BAD_PARAMETER,
    				"ATTR_MONTH is wrong.");
    		}
    		newAttribs.remove(UIPartsSimpleDateField.ATTR_MONTH);
    	}
    	if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_DAY)) {
    		try {
    			setDay(Integer.parseInt((String) newAttribs
    					.get(UIPartsSimpleDateField.ATTR_DAY)));
    		} catch (NumberFormatException e) {
    			throw new UIPartsException(
    				UIPartsExceptionType.BAD_PARAMETER,
    				"ATTR_DAY is wrong.");
    		}
    		newAttribs.remove(UIPartsSimpleDateField.ATTR_DAY);
    	}

        if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_TO)) {
            // The value can be a literal yyyyMMdd or a today expression, which getTodayCheck turns
            // into yyyyMMdd. Any result that is not eight characters long is rejected. The slices
            // 0-4, 4-6 and 6-8 give year, month and day. The calendar stays lenient, so 20230231
            // rolls over to 2023-03-03.
            String _date = getTodayCheck((String) newAttribs
                    .get(UIPartsSimpleDateField.ATTR_TO));
            if (_date.length() != 8) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER,
                        "ATTR_TO is wrong.");
            }
            Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cale.clear();
            cale.set(Calendar.YEAR, Integer
                    .parseInt(_date.substring(0, 4)));
            cale.set(Calendar.MONTH, Integer.parseInt(_date.substring(4, 6))-1);
            cale.set(Calendar.DATE, Integer.parseInt(_date.substring(6, 8)));
            this.maxDate = cale;
            newAttribs.remove(UIPartsSimpleDateField.ATTR_TO);
        }

        if (newAttribs.containsKey(UIPartsSimpleDateField.ATTR_FROM)) {
            // Same parsing as ATTR_TO above, but the result becomes the lower bound used by
            // normalizeDate.
            String _date = getTodayCheck((String) newAttribs
                    .get(UIPartsSimpleDateField.ATTR_FROM));
            if (_date.length() != 8) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER,
                        "ATTR_FROM is wrong.");
            }
            Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cale.clear();
            cale.set(Calendar.YEAR, Integer
                    .parseInt(_date.substring(0, 4)));
            cale.set(Calendar.MONTH, Integer.parseInt(_date.substring(4, 6))-1);
            cale.set(Calendar.DATE, Integer.parseInt(_date.substring(6, 8)));
            this.minDate = cale;
            newAttribs.remove(UIPartsSimpleDateField.ATTR_FROM);
        }

        if (newAttribs.containsKey(ATTR_SHAPE)) {
	        setShapeString((String)newAttribs.get(ATTR_SHAPE));
	        newAttribs.remove(ATTR_SHAPE);
	    }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_BG)) {
            // Each color key follows one pattern: make sure attributeColor exists, set one color
            // slot in it, then pass the object to both the label and the button through
            // setUIPartsAttributeColor.
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_BG)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_BG);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_FG)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_FG)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_FG);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            // From here on the type-specific keys set one slot, the background or the foreground,
            // for a single attribute type: NONE, INVERSE, GRAY or INV_GRAY.
            this.attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_BG_NONE)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_BG_NONE);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_FG_NONE)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_FG_NONE);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_BG_INVERSE)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_BG_INVERSE);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_FG_INVERSE)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_FG_INVERSE);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_BG_GRAY)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_BG_GRAY);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_FG_GRAY)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_FG_GRAY);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
        }

        if (newAttribs.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            if (this.attributeColor == null) {
                this.attributeColor = this.getUIPartsAttributeColor();
            }
            this.attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String)newAttribs.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
            setUIPartsAttributeColor(this.attributeColor);
            newAttribs.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
        }

        if (newAttribs.containsKey(ATTR_INVARIABLE_SHAPE)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text turns
            // the fixed-shape setting off on the button.
            setInvariableShape(Boolean.valueOf((String) newAttribs
                    .get(ATTR_INVARIABLE_SHAPE)));
            newAttribs.remove(ATTR_INVARIABLE_SHAPE);
        }
        if (newAttribs.containsKey(ATTR_ALIGNMENT)) {
            setAlignment((String) newAttribs.get(ATTR_ALIGNMENT));
            newAttribs.remove(ATTR_ALIGNMENT);
        }

        if (newAttribs.containsKey(stretchYAttrName)) {
            // The scale is stored before the remaining keys go to the parent, so any later setRect
            // call uses it for the frame width; nothing here calls setRect itself.
            this.scale = Float.valueOf((String)(newAttribs.get(stretchYAttrName))).floatValue();
            newAttribs.remove(stretchYAttrName);
        }
        super.setAttributes(newAttribs);
	}

    /**
     * 属性値を取得する。
     *
     * @param key 属性名
     * @return 属性値
     */
    public String getAttribute(String key) {

        // Keys owned by this class are answered here from the live fields or from the button and
        // label. Any other key falls through to the parent.
        if (key.equals(ATTR_DATE_FORMAT)) {
            return getDateFormat();
        }
        if (key.equals(ATTR_INVARIABLE_SHAPE)) {
            return String.valueOf(isInvariableShape());
        }
		if (key.equals(UIPartsSimpleDateField.ATTR_YEAR)) {
			return Integer.toString(getYear());
		}
		if (key.equals(UIPartsSimpleDateField.ATTR_MONTH)) {
			return Integer.toString(getMonth());
		}
		if (key.equals(UIPartsSimpleDateField.ATTR_DAY)) {
			return Integer.toString(getDay());
		}
        if (key.equals(ATTR_ATTRCOLOR_BG)) {
            // Plain ATTR_ATTRCOLOR_BG and ATTR_ATTRCOLOR_FG read back the NONE-type slot, so they
            // return the same value as the _NONE keys below.
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.NONE , UIPartsAttributeColor.UIPartsAttribute.BG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_FG)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
            UIPartsColor color = this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
            return color.getColorStr();
        }
        if (key.equals(ATTR_SHAPE)) {
            return getShapeString();
        }
        if (key.equals(ATTR_TO)) {
            // Returns null when no upper bound is set. Otherwise it builds a zero-padded yyyyMMdd
            // string in the same form setAttributes accepts; for example, year 987, March 5 gives
            // 09870305.
            if (this.maxDate == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            String val = String.valueOf(getMaxCalendar().get(Calendar.YEAR));
            for (int i = 0; i < 4 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            val = String.valueOf(getMaxCalendar().get(Calendar.MONTH) + 1);
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            val = String.valueOf(getMaxCalendar().get(Calendar.DATE));
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            return sb.toString();
        }
        if (key.equals(ATTR_FROM)) {
            // Same zero-padded yyyyMMdd building as ATTR_TO above, but from the lower bound, with
            // null when none is set.
            if (this.minDate == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            String val = String.valueOf(getMinCalendar().get(Calendar.YEAR));
            for (int i = 0; i < 4 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            val = String.valueOf(getMinCalendar().get(Calendar.MONTH) + 1);
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            val = String.valueOf(getMinCalendar().get(Calendar.DATE));
            for (int i = 0; i < 2 - val.length(); i++) {
                sb.append("0");
            }
            sb.append(val);
            return sb.toString();
        }
        if (key.equals(ATTR_ALIGNMENT)) {
            return getAlignment();
        }
        return super.getAttribute(key);
    }

    /**
     * パーツの矩形(座標と幅、高さ)を設定する。
     * @param rect
     *            矩形
     */
    public void setRect(Rect rect) {
        // ボタンにも設定　
        Rect buttonRect = new Rect(0, 0, rect.getWidth(), rect.getHeight());

		// The button gets the part's full width and height at (0,0). The label is inset by the
		// scaled frame on every side: a 100x30 rect at scale 1 gives the label (4,4,92,22), and at
		// scale 1.5 the frame is 6, giving (6,6,88,18).
		super.setRect(rect);
		this.button.setRect(buttonRect);

        // ラベルにも設定(マージン分だけ調整)
        UIParts child = this.label;
        Rect childRect = buttonRect;
        // The scaled frame is kept in a local value, so the static BUTTON_FRAME keeps its base
        // value for every call and every instance.
        int frame = Math.round(BUTTON_FRAME * this.scale);
        child.setRect(new Rect(childRect.getX() + frame,
                               childRect.getY() + frame,
                               childRect.getWidth() - (frame << 1),
                               childRect.getHeight() - (frame << 1)));

		// Re-runs the format so the field tables, date clamping and texts are refreshed after a
		// size change.
		applyDateFormat(this.dateFormat);
    }

	/**
	 * 日付フィールド部分のフィールド表記を文字列で取得する。
	 * @param pos 取得する日付パーツの位置
	 * @return 日付フィールド表示値
	 */
	public String getValueLabel(int pos) {
        // Gives the token at a display position, for example "MM" at position 1 for yyyy/MM/dd, or
        // "" for any position outside 0..2.
        if ((pos < this.valueLabels.length) && (pos >= 0)) {
    		return this.valueLabels[pos];
        } else {
            return "";
        }
    }

	/**
	 * 日付フィールド部分のフィールド値を設定する。
	 * @param str 日付フィールド表示値
	 * @param value 設定値
	 */
    public void setValueLabel(String str, int value) {
		// A token that is not yyyy, MM or dd changes no field, but the date is still normalized
		// and the texts are rebuilt.
		if (str.equals(YEAR)){
			setYear(value);
		} else if (str.equals(MONTH)) {
			setMonth(value);
		} else if (str.equals(DAY)){
			setDay(value);
		}
        // 月が切り替わったときに日のオーバーが発生した場合の対応
        normalizeDate();
        updateFieldTexts();
	}

	/**
	 * 日付に今日の日付を設定する。
	 */
    public void setTimeNow() {
        // Sets only the three numbers from the current GMT date; the empty flag and the weekday
        // stay as they were until the next normalizeDate.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		setYear(date.get(Calendar.YEAR));
		setMonth(date.get(Calendar.MONTH) + 1);
		setDay(date.get(Calendar.DAY_OF_MONTH));
    }

	/**
	 * today+xxある場合を考慮して値を返す。
	 *
	 * @param date 値
	 * @return　日付文字列「yyyyMMdd」
	 */
    public String getTodayCheck(String date) {

        // When the string contains "today", everything after its first five characters is read as
        // a day offset. A leading plus sign is dropped, a minus sign is kept by parseInt, and
        // nothing after it means 0. So "today+3" gives three days ahead, "today-2" two days back
        // and "today" the current date. Other strings are returned unchanged.
        if (date.indexOf("today") != -1) {
            String diff = date.substring("today".length());
            int diffday = 0;
            if (diff.indexOf("+") != -1) {
                diff = diff.substring(1);
            }
            if (diff.length() != 0) {
                diffday = Integer.parseInt(diff);
            }
            return formatDateFromToday(diffday);
        } else {
            return date;
        }
    }

    /**
     * 今日から指定日数後の日付文字列「yyyyMMdd」を返す。
     * @param days 今日からの日数
     * @return 文字列
     */
    private static String formatDateFromToday(int days) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The calendar is lenient by default, so an offset past the end of the month rolls over:
        // January 30 plus 5 gives February 4.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + days);
        StringBuffer sb = new StringBuffer();

        // Year padded to four digits and month and day to two, giving yyyyMMdd such as 20240305.
        String val = String.valueOf(date.get(Calendar.YEAR));
        for (int i = 0; i < 4 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);
        val = String.valueOf(date.get(Calendar.MONTH) + 1);
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);
        val = String.valueOf(date.get(Calendar.DATE));
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);

        return sb.toString();
    }

    /**
     * フォーマットにより日付の位置を設定する。
     * @param _format 日付のフォーマット
     */
    private void applyDateFormat(String _format) {
        // The format must contain each of yyyy, MM and dd. A missing token gives index -1, and the
        // first substring call throws. The three start positions are sorted into display order.
        // For dd.MM.yyyy the positions 0, 3 and 6 give fieldOrder 2, 1, 0 and separators "", ".",
        // ".", "".
        this.dateFormat = _format;
        List date = new ArrayList();
        Integer y = new Integer(_format.indexOf(YEAR));
        Integer m = new Integer(_format.indexOf(MONTH));
        Integer d = new Integer(_format.indexOf(DAY));
        date.add(y);
        date.add(m);
        date.add(d);
        Collections.sort(date);

        // 先頭の区切り文字
        this.separators[0] = _format.substring(0,
                                            ((Integer) date.get(0)).intValue());

        int len = 0;
        int i = 0;
        // For each sorted position the matching token fills the three tables, and current is moved
        // past that token so the separator starts right after it.
        for (i = 0;i < date.size(); i++) {
            int current = ((Integer) date.get(i)).intValue();
            int next = 0;
            if (date.get(i).equals(y)) {
                this.fieldOrder[i] = 0;
                len = YEAR.length();
                current = current + len;
                fieldTexts[i] = YEAR;
                this.valueLabels[i] = YEAR;
            } else if (date.get(i).equals(m)) {
                this.fieldOrder[i] = 1;
                len = MONTH.length();
                current = current + len;
                fieldTexts[i] = MONTH;
                this.valueLabels[i] = MONTH;
            } else if (date.get(i).equals(d)) {
                this.fieldOrder[i] = 2;
                len = DAY.length();
                current = current + len;
                fieldTexts[i] = DAY;
                this.valueLabels[i] = DAY;
            }
            if ((i + 1) < date.size()) {
                next = ((Integer) date.get(i + 1)).intValue();
            } else {
                next = _format.length();
            }

            // The separator runs from the end of this token to the start of the next one, or to
            // the end of the format for the last field; in yyyy/MM/dd the first field gives
            // substring(4,5), which is "/".
            this.separators[i + 1] = _format.substring(current,next);
        }
        // フォントを再設定
        setFont(getFont());

        // 表示反映前に日付の補正を行う
        setYear(this.year);
        setMonth(this.month);
        setDay(this.day);
        normalizeDate();
        updateFieldTexts();
	}

    /**
     * 日付のフォーマットを設定する。
     * @param _format 日付のフォーマット
     */
    public void setDateFormat(String _format) {
        // applyDateFormat stores the format too and rebuilds the layout tables, so the new order
        // and separators take effect at once.
        this.dateFormat = _format;
        applyDateFormat(_format);
    }

    /**
     * 日付のフォーマットを取得する。
     * @return 日付のフォーマット
     */
    public String getDateFormat() {
        return this.dateFormat;
    }

    /**
     * 再描画する。
     */
    public void repaint() {
        // Normalizing comes first because updateTitle sets the stored numbers on a non-lenient
        // calendar; the texts and title are then refreshed before the parent draws.
        normalizeDate();
        updateFieldTexts();
        updateTitle();
        super.repaint();
    }

    /**
     * 日付値の文字列表現を取得する。
     * @return 日付値
     */
    public String getValue() {
        // An empty field reports "" even though the year, month and day still hold a date, which
        // setValue sets to today.
        if (getIsEmpty()) {
            return "";
        }
        return getValueIgnoreEmpty();
    }

    /**
     * 空かどうかに関係なく、入っている日付値の文字列表現を取得する。
     * @return 日付値
     */
    protected String getValueIgnoreEmpty() {
        // Pads the year to four digits and month and day to two, so year 45, month 7, day 9 gives
        // 00450709.
        StringBuffer sb = new StringBuffer();
        String val = String.valueOf(getYear());
        for (int i = 0; i < 4 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);
        val = String.valueOf(getMonth());
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);
        val = String.valueOf(getDay());
        for (int i = 0; i < 2 - val.length(); i++) {
            sb.append("0");
        }
        sb.append(val);
        return sb.toString();
    }


    /**
     * 日付値を設定する。
     * @param value 日付値
     */
    public void setValue(final String value) {

        String _val;
        // An empty string marks the field empty but still stores today's date, so normalizeDate,
        // the weekday and the title code always have a real date to work with.
        if ("".equals(value)) {
            setIsEmpty(true);
            _val = formatDateFromToday(0);
        } else {
            setIsEmpty(false);
            _val = getTodayCheck(value);
        }
        // Only an eight-character result is split into year, month and day; anything else leaves
        // the numbers as they were, although the empty flag has already been changed above.
        if (_val.length() == 8) {
            setYear(Integer.parseInt(_val.substring(0, 4)));
            setMonth(Integer.parseInt(_val.substring(4, 6)));
            setDay(Integer.parseInt(_val.substring(6, 8)));
        }
    }

    /**
     * 日付値NULLフラグを設定する。
     * @param aFlg Nullフラグ
     */
	protected void setIsEmpty(final boolean aFlg) {
        this.empty = aFlg;
	}
    /**
     * 日付値NULLフラグを取得する。
     * @return Nullフラグ
     */
	protected boolean getIsEmpty() {
        return this.empty;
	}

    /**
     * フィールド値の表記を更新する。
     */
    private void updateFieldTexts() {
        // Rebuilds each position's text from fieldOrder, without zero padding, so day 5 becomes
        // "5".
        for (int i = 0; i < 3; i++) {
            if (fieldOrder[i] == 0) {
                fieldTexts[i] = Integer.toString(getYear());
            } else if (fieldOrder[i] == 1) {
                fieldTexts[i] = Integer.toString(getMonth());
            } else if (fieldOrder[i] == 2) {
                fieldTexts[i] = Integer.toString(getDay());
            }

        }
    }

    /**
     * 年フィールド値を取得する。
     * @return 年フィールド値
     */
    public int getYear() {
        return this.year;
    }

    /**
     * 年フィールド値を設定する。
     * @param year 年フィールド値
     */
    public void setYear(final int year) {
        this.year = year;
    }

    /**
     * 月フィールド値を取得する。
     * @return 月フィールド値
     */
    public int getMonth() {
        return this.month;
    }

    /**
     * 月フィールド値を設定する。
     * @param month 月フィールド値
     */
    public void setMonth(final int month) {
        this.month = month;
    }

    /**
     * 日フィールド値を取得する。
     * @return 日フィールド値
     */
    public int getDay() {
        return this.day;
    }

    /**
     * 日フィールド値を設定する。
     * @param day 日フィールド値
     */
    public void setDay(int day) {
        this.day = day;
    }

	/**
	 * カーソルの位置を取得する。
	 * @return カーソルの位置
	 */
    public final int getCursorViewPos() {
        return cursorPos;
    }

	/**
	 * カーソルの位置を設定する。
	 * @param _pos カーソルの位置
	 */
    public final void setCursorViewPos(int _pos) {
        // Setting the cursor triggers a full repaint, which also normalizes the date and refreshes
        // the title.
        this.cursorPos = _pos;
        repaint();
    }

	/**
	 * 曜日（文字列）を取得
	 */
    public String getStrDayOfWeek() {
		// dayOfWeekIndex is written only by normalizeDate, so after setYear, setMonth, setDay or
		// setValue it still names the old date's weekday until repaint, create or setValueLabel
		// runs.
		return weekNames[dayOfWeekIndex];
    }

	/**
	 * 曜日（文字列）をカンマ区切りのリストで設定
	 */
    public void setDayOfWeekList(String dayOfWeekList) {
		// Names are read in order into the Sunday-first slots, and at most seven are taken. A
		// shorter list replaces only the leading slots: "'Sun','Mon'" changes index 0 and 1 and
		// keeps the rest.
		QuotedListEnumeration e =
			new QuotedListEnumeration(dayOfWeekList);
		int index = 0;
		while (e.hasMoreElements() && (index<7)) {
			String name = e.nextValue();
			weekNames[index++] = name;
		}
    }

	/**
	 * 曜日リスト（文字列）を取得
	 */
    public String getDayOfWeekList() {
		// Writes every name in single quotes, separated by commas, for example
		// 'Sunday','Monday',...,'Saturday', the form setDayOfWeekList splits.
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < weekNames.length; i++) {
			buff.append("'");
			buff.append(weekNames[i]);
			buff.append("'");
			if (i == weekNames.length - 1) {
				break;
			}
			buff.append(",");
		}
        return new String(buff);
    }

	/**
	 * 指定可能な最大値を取得する。
	 * @return 検索最大値
	 */
	protected Calendar getMaxCalendar() {
		return this.maxDate;
    }

	/**
	 * 指定可能な最小値を取得する。
	 * @return 検索最小値
	 */
	protected Calendar getMinCalendar() {
		return this.minDate;
    }

    /**
     * UIPartsLabelのタイトルを更新する。
     */
    private void updateTitle() {
        // An empty field shows a blank title. Otherwise the date is formatted with the same
        // pattern in GMT, so 2024/3/5 with yyyy/MM/dd shows 2024/03/05. The calendar is
        // non-lenient, so it relies on normalizeDate having run first.
        if (this.getIsEmpty()) {
            label.setTitle("");
            return;
        }

        Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cale.clear();
        cale.setLenient(false);
        cale.set(getYear(), getMonth() - 1, getDay());
        DateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        label.setTitle( sdf.format(cale.getTime()));
     }

    /**
     * Brings the date, field texts and title up to date before the parent builds the part, in the
     * same order as repaint.
     */
    public void create() {
        normalizeDate();
        updateFieldTexts();
        updateTitle();
        super.create();
    }

    /**
     * 不変のshape名称の設定
     * 
     * @param invariableShape 不変の場合はtrue
     */
    public void setInvariableShape(boolean invariableShape) {
        // The fixed-shape flag is stored only on the button; isInvariableShape reads it back from
        // there.
        button.setInvariableShape(invariableShape);
    }
    
    /**
     * 不変のshape名称の取得
     * 
     * @return 不変の場合はtrue
     */
    public boolean isInvariableShape() {
        return button.isInvariableShape();
    }
    
    // 次の要素(文字列)を','区切りで取り出す
    // 文字列中に"'"を含める場合は"''"として出力すること
	private final class QuotedListEnumeration implements Enumeration {
		/**
		 * The text being split. start is the index the next value is read from, and max is the
		 * text length.
		 */
		private String source;
		private char delimit = ',';
		private int start;
		private int max;

	    public QuotedListEnumeration(String source) {
			this.source = source;
			this.max = source.length();
	    }

        // 次要素の区切り文字の位置を返す
        // ただし、"'"で囲まれた文字内は無視する
		private int findDelimitPosition(int pos) {
		    // Walks from pos to the first comma outside single quotes, or to max. Each quote flips
		    // the quoted state, so a doubled quote flips it twice and leaves it unchanged. For
		    // 'a,b',c starting at 0 it returns 5, the comma after the closing quote.
		    boolean isEnclosed = false;
			int i = pos;
			for (; i < max; i++) {
				char ch = source.charAt(i);
				if ((isEnclosed == false) && (ch == delimit)) {
					break;
				}
				if ('\''==ch) {
				    isEnclosed = !isEnclosed;
				}
			}
			return i;
		}

		public final String nextValue() {
			// Copies the characters between start and the next comma. A single quote is dropped,
			// and two quotes in a row give one quote, so 'It''s' yields It's. start is then moved
			// to the comma.
			int firstPosition = start;
			int rangeEnd = findDelimitPosition(start);
			start = rangeEnd;

			StringBuffer temp = new StringBuffer();
			while (firstPosition < rangeEnd) {
				char ch = source.charAt(firstPosition++);
				if (ch == '\'') {
				    if ((firstPosition < rangeEnd) && source.charAt(firstPosition) == '\'') {
				        // 囲み符号の連続を処理
				        temp.append(ch);
				        firstPosition++;
				    }
				} else {
				    temp.append(ch);
				}
			}
			// Steps over the comma. After the last value start becomes max + 1, which ends
			// hasMoreElements.
			start++;
			return new String(temp);
		}

        public final boolean hasMoreElements() {
            // With pos at most max there is still a value to read, even an empty one after a
            // trailing comma. For "a,b" (max 3): after "a", start is 2 and the call returns true.
            // After "b", start is 4 and findDelimitPosition returns 4, so the call returns false.
            int pos = findDelimitPosition(start);
            if (pos <= max) {
                return true;
             }
            return false;
        }

        public final Object nextElement() {
            // Enumeration entry point; it gives the same String that nextValue returns.
            return nextValue();
        }
    }
}
