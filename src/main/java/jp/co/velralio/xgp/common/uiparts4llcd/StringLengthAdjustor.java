/*
 * Measures how many pixels a string takes in a panel font, and shortens or wraps strings to fit a
 * pixel width. Callers use the shared instance from getInstance. Each cutting and wrapping method
 * first calls getStringWidth and returns without cutting when the string already fits. Character
 * widths come from findEntry, which maps a font to a FontMetrics entry; its getCharWidth gives
 * half the cell width for narrow characters and the full width otherwise. The other branches read
 * per-character pixel tables, loaded from resource bundles into static Properties, into the shared
 * widths field before each scan.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.dsdk.simplepanel.Font;

/**
 * 文字列幅調整クラス
 * <p>
 * 書体によってピクセル幅の異なる文字を含む文字列を、UIPartsで決められた領域長に応じて 調整することができる。
 * <p>
 * また、調整された文字列を画面に表示した場合の幅を求めることもできる。
 */
public class StringLengthAdjustor {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static StringLengthAdjustor instance;

    /**
     * Maps each font's toString() to the Font object of the F12 family; built once on the first
     * getFont call and shared by all instances.
     */
    private static Properties fontsByName = null;

    /**
     * Per-character pixel tables read from the font_rmf13, font_rmf17w and font_rmf26 bundles by
     * loadFontTable; each stays null until a string is measured in that font.
     */
    private static Properties rmf13Widths = null;

    private static Properties rmf17wWidths = null;

    private static Properties rmf26Widths = null;

    /** 通常(拡大しない)の場合を示す値。 */
    public static final int VIEW_NORMAL = 1;

    /** 拡大する場合を示す値。 */
    public static final int VIEW_EXTEND = 2;

    /** 前方保持を行う場合を示す値。 */
    public static final int FORWARD = 16;

    /** 後方カットを行う場合を示す値。 */
    public static final int BACKWARD = 32;

    /**
     * Appended by getString when it cuts from the front; its own width is reserved first, e.g. 18
     * pixels in F12 (three 6-pixel characters).
     */
    private static String ellipsis = "...";

    /**
     * Table picked by the most recent fixed-width scan; because the instance is shared, this field
     * holds whichever table the last call selected.
     */
    private Properties widths;

    /**
     * インスタンスを取得する。
     * @return インスタンス
     */
    public static synchronized StringLengthAdjustor getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) {
            instance = new StringLengthAdjustor();
        }
        return instance;
    }

    /**
     * Return the shared font object corresponding to a given font symbol.
     * @param name シンボル名。
     * @return フォント。
     */
    public Font getFont(String name) {
        // Built on first use from every font in F12's family, keyed by toString(), so names passed
        // here must match that form exactly.
        if (fontsByName == null) {
            Iterator iter;
            List family = Font.F12.family();
            StringLengthAdjustor.fontsByName = new Properties();
            iter = family.iterator();
            while (iter.hasNext()) {
                Object font = iter.next();
                StringLengthAdjustor.fontsByName.put(font.toString(), font);
            }

        }

        // Lookup is exact and case-sensitive; a null name makes Properties.get throw
        // NullPointerException.
        if (fontsByName.get(name) == null){
            /* "PLS"等の不正な引数(対応しないフォント名)を
            渡された場合はデフォルトフォントを返す */
            return Font.F12;
        }else{
            return (Font) fontsByName.get(name);
        }
    }

    /**
     * 文字列の画面上のピクセル数を取得する。
     * @param stringToCheck 文字列。
     * @param font 使用する書体。
     * @return 画面上のピクセル数。
     */
    public int getStringWidth(String stringToCheck, Font font) {
        char[] chars;
        int result;
        int i;
        // findEntry has entries only for F12 and F16; any other font is measured as F12.
        if (findEntry(font).isProportional() == true) {
            // Sums getWidth for each character, e.g. "AB" in F12 is 6 + 6 = 12, while a full-width
            // character such as あ counts the whole 12.
            for (result = 0, i = 0; i < stringToCheck.length(); i++) {
                result += this.getWidth(stringToCheck.charAt(i), font);
            }
            return result;
        } else {
            // Fixed-width tables are loaded only here, and the cutting methods reach their
            // matching branches only after calling this method, which has loaded the table by
            // then.
            chars = stringToCheck.toCharArray();
            this.loadFontTable(font);
            
            if (getFont("RMF13").equals(font)) {
                this.widths = StringLengthAdjustor.rmf13Widths;
            } else if (getFont("RMF17W").equals(font)) {
                this.widths = StringLengthAdjustor.rmf17wWidths;
            } else if (getFont("RMF26").equals(font)) {
                this.widths = StringLengthAdjustor.rmf26Widths;
            }
            
            // The first character counts its end minus start, the last its mainwidth plus start,
            // and each middle character its end value, with the table's maxwidth as fallback.
            for (result = 0, i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i == 0) {
                    result += this.rangeWidth(this.widths, c);
                } else if (i == chars.length - 1) {
                    result += this.offsetWidth(this.widths, c);
                } else {
                    result += this.endOffset(this.widths, c);
                }
            }
            return result;
        }
    }

    /**
     * 文字列を調整し、調整後の文字列を取得する。
     * <p>
     * 文字列が使用可能領域に収まる場合は、そのまま返す。
     * <p>
     * 【後方カット】 <code>BACKWARD</code>を指定した場合、後方から溢れない部分までの文字列を返す。
     * <p>
     * 【省略】 それ以外の場合、前方から溢れない部分までの文字列に<code>"..."</code> を付加して返す。
     * @param str
     *            調整する文字列。
     * @param width
     *            使用可能領域の外寸の幅。
     * @param type
     *            調整の種類。
     * @param font
     *            使用する書体。
     * @return 調整後の文字列。
     */
    public String getString(String str, int width, int type, Font font) {
        int stringLen;
        char[] chars;
        int i;
        int maxWidth;
        // A string that already fits is returned unchanged, with no ellipsis.
        if (this.getStringWidth(str, font) <= width) {
            return str;
        }
        if (findEntry(font).isProportional() == true) {
            int index;
            int l;
            int linewidth = 0;
            int charWidth;
            // Only BACKWARD keeps the tail; FORWARD and any other value take the ellipsis path
            // below.
            if (type == BACKWARD) {
                l = str.length();
                // Walks from the end towards the front, moving the start l one place left for each
                // character that still fits; e.g. "ABCDEFG" in F12 with width 20 keeps G, F, E (18
                // pixels) and stops at D (24).
                for (index = str.length() - 1; index > 0; index--) {
                    charWidth = getWidth(str.charAt(index), font);
                    if (linewidth + charWidth > width) {
                        break;
                    }
                    linewidth += charWidth;
                    l--;
                }
                // l is the index of the first kept character, so the result is "EFG" in that
                // example.
                return str.substring(l, str.length());
            }
            stringLen = 0;
            // Room left for text once the ellipsis is reserved; if it is zero or less, no
            // character fits and the result is the ellipsis alone.
            int len = width - this.getStringWidth(ellipsis, font);
            // Takes characters from the front while they fit; e.g. "ABCDEFG" in F12 with width 30
            // leaves 12 pixels, keeps "AB" and returns "AB...", exactly 30 pixels wide.
            for (index = 0; index < str.length(); index++) {
                charWidth = getWidth(str.charAt(index), font);
                if (linewidth + charWidth > len) {
                    break;
                }
                linewidth += charWidth;
                stringLen++;
            }
            return str.substring(0, stringLen) + ellipsis;
        } else {
            int linewidth = 0;
            // Fixed-width tail cut: sums table widths from the end until the total exceeds width,
            // with stringLen marking where the kept tail starts.
            if (type == BACKWARD) {
                stringLen = str.length();
                chars = str.toCharArray();
                
                if (getFont("RMF13").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf13Widths;
                } else if (getFont("RMF17W").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf17wWidths;
                } else if (getFont("RMF26").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf26Widths;
                }
                
                for (i = chars.length - 1; i > 0; i--) {
                    char c = chars[i];
                    if (i == 0) {
                        linewidth += this.rangeWidth(this.widths, c);
                    } else if (i == chars.length - 1) {
                        linewidth += this.offsetWidth(this.widths, c);
                    } else {
                        linewidth += this.endOffset(this.widths, c);
                    }
                    if (linewidth > width) {
                        break;
                    }
                    stringLen--;
                }
                return str.substring(stringLen, str.length());
            } else {
                chars = str.toCharArray();
                // The ellipsis is measured in the same font and reserved as in the proportional
                // path.
                maxWidth = width - this.getStringWidth(ellipsis, font);

                if (getFont("RMF13").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf13Widths;
                } else if (getFont("RMF17W").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf17wWidths;
                } else if (getFont("RMF26").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf26Widths;
                }
                
                stringLen = 0;
                i = 0;

                for (; i < chars.length; i++) {
                    char c = chars[i];
                    if (i == 0) {
                        linewidth += this.rangeWidth(this.widths, c);
                    } else if (i == chars.length) {
                        linewidth += this.offsetWidth(this.widths, c);
                    } else {
                        linewidth += this.endOffset(this.widths, c);
                    }
                    if (linewidth > maxWidth) {
                        break;
                    }
                    stringLen++;
                }
                return str.substring(0, stringLen) + ellipsis;
            }
        }
    }

    /**
     * 文字列を可変長調整した場合に、調整によって削られた部分の文字列を取得する。
     * <p>
     * 1つ以上の文字が削られた場合は、削られた部分の文字列を返す。
     * <p>
     * 文字列の長さが使用可能領域より長くない場合は、<code>""</code> を返す。
     * @param str
     *            調整する文字列。
     * @param width
     *            使用可能領域の外寸の幅。
     * @param font
     *            使用する書体。
     * @return 調整後の文字列。
     */
    public String getStringRemainder(String str, int width, Font font) {
        char[] chars;
        int linewidth;
        int len;
        int i;
        // Nothing is cut off when the whole string fits, so the remainder is empty.
        if (this.getStringWidth(str, font) <= width) {
            return "";
        }
        int stringLen = 0;
        int charWidth;
        int index;
        if (findEntry(font).isProportional() == true) {
            linewidth = 0;
            int maxWidth = width;
            // Counts the leading characters that fit and returns everything after them; e.g.
            // "ABCDE" in F12 with width 20 fits A, B, C (18 pixels) and returns "DE", the part
            // getCutString drops for the same input.
            for (index = 0; index < str.length(); index++) {
                charWidth = this.getWidth(str.charAt(index), font);
                if (linewidth + charWidth > maxWidth) {
                    break;
                }
                linewidth += charWidth;
                stringLen++;
            }
            return str.substring(stringLen);
        } else {
            linewidth = 0;
            chars = str.toCharArray();
            index = 0;
            len = width;
            
            if (getFont("RMF13").equals(font)) {
                this.widths = StringLengthAdjustor.rmf13Widths;
            } else if (getFont("RMF17W").equals(font)) {
                this.widths = StringLengthAdjustor.rmf17wWidths;
            } else if (getFont("RMF26").equals(font)) {
                this.widths = StringLengthAdjustor.rmf26Widths;
            }

            for (i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i == 0) {
                    linewidth += this.rangeWidth(this.widths, c);
                } else if (i == chars.length - 1) {
                    linewidth += this.offsetWidth(this.widths, c);
                } else {
                    linewidth += this.endOffset(this.widths, c);
                }
                if (linewidth > len) {
                    break;
                }
                index++;
            }
            return str.substring(index);
        }
    }

    /**
     * 文字列を先頭から可変長調整した場合の文字列を取得する。
     * <p>
     * 
     * @param str
     *            調整する文字列。
     * @param width
     *            使用可能領域の外寸の幅。
     * @param font
     *            使用する書体。
     * @return 調整後の文字列。
     */
    public String getForwardCutString(String str, int width, Font font) {
        int charWidth;
        char[] chars;
        int maxWidth;
        int length;
        int i;
        // A fitting string comes back whole; otherwise the front is dropped and the tail that fits
        // is kept, with no ellipsis.
        if (this.getStringWidth(str, font) <= width) {
            return str;
        }
        if (findEntry(font).isProportional() == true) {
            int linewidth = 0;
            length = str.length();
            int availableWidth = width;
            // Scans from the last character down to index 0; e.g. "ABCDE" in F12 with width 20
            // takes E, D, C (18 pixels), so length falls from 5 to 2.
            for (i = str.length() - 1; i >= 0; i--) {
                charWidth = this.getWidth(str.charAt(i), font);
                if (linewidth + charWidth > availableWidth) {
                    break;
                }
                linewidth += charWidth;
                length--;
            }
            // length is now the index of the first kept character, giving "CDE" in that example.
            return str.substring(length);
        } else {
            charWidth = 0;
            chars = str.toCharArray();
            maxWidth = width;
            
            if (getFont("RMF13").equals(font)) {
                this.widths = StringLengthAdjustor.rmf13Widths;
            } else if (getFont("RMF17W").equals(font)) {
                this.widths = StringLengthAdjustor.rmf17wWidths;
            } else if (getFont("RMF26").equals(font)) {
                this.widths = StringLengthAdjustor.rmf26Widths;
            }
            
            length = 0;
            for (i = chars.length - 1; i >= 0; i--) {
                char c = chars[i];
                if (i == 0) {
                    charWidth += this.rangeWidth(this.widths, c);
                } else if (i == chars.length - 1) {
                    charWidth += this.offsetWidth(this.widths, c);
                } else {
                    charWidth += this.endOffset(this.widths, c);
                }
                if (charWidth > maxWidth) {
                    break;
                }
                length++;
            }

            return str.substring(length);
        }
    }

    /**
     * 文字列を可変長調整した場合の文字列を取得する。
     * <p>
     * 文字列が<code>null</code>の場合は<code>""</code>を返す。
     * <p>
     * @param str
     *            調整する文字列。
     * @param width
     *            使用可能領域の外寸の幅。
     * @param font
     *            使用する書体。
     * @return 調整後の文字列。
     */
    public String getCutString(String str, int width, Font font) {
        int linewidth;
        int len;
        int i;
        // Only this method accepts null; the other cutting methods pass the string straight to
        // getStringWidth, which calls its length().
        if (str == null) {
            return "";
        }
        if (this.getStringWidth(str, font) <= width) {
            return str;
        }
        int stringLen = 0;
        int addWidth;
        if (findEntry(font).isProportional() == true) {
            linewidth = 0;
            // Keeps the longest prefix that fits, with no ellipsis; e.g. "ABCDE" in F12 with width
            // 20 returns "ABC".
            for (len = 0; len < str.length(); len++) {
                addWidth = this.getWidth(str.charAt(len), font);
                if (linewidth + addWidth > width) {
                    break;
                }
                linewidth += addWidth;
                stringLen++;
            }
            return str.substring(0, stringLen);
        } else {
            char[] chars = str.toCharArray();
            linewidth = 0;
            stringLen = 0;
            len = width;
            
            if (getFont("RMF13").equals(font)) {
                this.widths = StringLengthAdjustor.rmf13Widths;
            } else if (getFont("RMF17W").equals(font)) {
                this.widths = StringLengthAdjustor.rmf17wWidths;
            } else if (getFont("RMF26").equals(font)) {
                this.widths = StringLengthAdjustor.rmf26Widths;
            }

            for (i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i == 0) {
                    linewidth += this.rangeWidth(this.widths, c);
                } else if (i == chars.length - 1) {
                    linewidth += this.offsetWidth(this.widths, c);
                } else {
                    linewidth += this.endOffset(this.widths, c);
                }
                if (linewidth > len) {
                    break;
                }
                stringLen++;
            }

            return str.substring(0, stringLen);
        }
    }

    /*
     * 指定フォントに対応するエントリーを検索する。見つからない場合はデフォルト(F12)のエントリーを返す。
     */
    private static FontMetrics findEntry(Font font) {
        FontMetrics.getDefault();
        FontMetrics[] entries = FontMetrics.getEntries();
        int i = 0;
        // Fonts are compared by reference with ==, not equals.
        while (i < entries.length) {
            if (entries[i].getFont() == font) {
                return entries[i];
            } else {
                i++;
            }
        }
        return FontMetrics.getDefault();
    }

    /**
     * 指定フォントの1文字の幅を取得する。
     * @param font
     *            フォント。
     * @return 文字幅。
     */
    public int getWidth(Font font) {
        // Full cell width of the font's entry, e.g. 12 for F12 and 16 for F16, whatever the
        // character.
        return findEntry(font).getSize().getWidth();
    }

    /**
     * 指定フォントの1文字の幅を取得する。
     * <p>
     * このメソッドは、プロポーショナルフォントに対してのみ意味を持つ。
     * 非プロポーショナルフォントに対して2倍角以外の文字を与えた場合は、
     * 1倍角の文字幅が返される。
     * @param c
     *            文字。
     * @param font
     *            フォント。
     * @return 文字幅。
     */
    public int getWidth(char c, Font font) {
        // Delegates to FontMetrics.getCharWidth, so a font without its own entry is measured with
        // the F12 entry.
        return findEntry(font).getCharWidth(c);
    }

    /**
     * 指定フォントの1文字の高さを取得する。
     * @param font
     *            フォント。
     * @return 文字高さ。
     */
    public int getHeight(Font font) {
        return findEntry(font).getSize().getHeight();
    }

    /**
     * Builds keys from the character code in lower-case hex, e.g. 'A' gives "0x41.start" and
     * "0x41.end", and returns end minus start; if either key is missing it falls back to the
     * table's maxwidth.
     */
    private int rangeWidth(Properties props, int value) {
        String endStr;
        String startStr;
        endStr = props.getProperty((new StringBuffer()).append("0x")
                .append(Integer.toHexString(value).toString()).append(".end")
                .toString());
        startStr = props.getProperty((new StringBuffer()).append("0x")
                .append(Integer.toHexString(value).toString()).append(".start")
                .toString());
        if (endStr != null && startStr != null) {
            return Integer.valueOf(endStr).intValue()
                    - Integer.valueOf(startStr).intValue();
        } else {
            return this.defaultWidth(props);
        }
    }

    /**
     * Returns the character's ".mainwidth" value plus its ".start" value, or maxwidth when either
     * key is missing.
     */
    private int offsetWidth(Properties props, int value) {
        String widthStr;
        String startStr;
        widthStr = props.getProperty((new StringBuffer()).append("0x")
                .append(Integer.toHexString(value).toString())
                .append(".mainwidth").toString());
        startStr = props.getProperty((new StringBuffer()).append("0x")
                .append(Integer.toHexString(value).toString()).append(".start")
                .toString());
        if (widthStr != null && startStr != null) {
            return Integer.valueOf(widthStr).intValue()
                    + Integer.valueOf(startStr).intValue();
        } else {
            return this.defaultWidth(props);
        }
    }

    /**
     * Returns the character's ".end" value alone, or maxwidth when that key is missing.
     */
    private int endOffset(Properties props, int value) {
        String endStr = props.getProperty((new StringBuffer()).append("0x")
                .append(Integer.toHexString(value).toString()).append(".end")
                .toString());
        if (endStr != null) {
            return Integer.valueOf(endStr).intValue();
        } else {
            return this.defaultWidth(props);
        }
    }

    /**
     * Every table needs a maxwidth entry, because Integer.valueOf throws NumberFormatException on
     * a missing value.
     */
    private static int defaultWidth(Properties props) {
        String defaultWidth = props.getProperty("maxwidth");
        return Integer.valueOf(defaultWidth).intValue();
    }

    /**
     * Loads at most one table per call: only the one matching f, and only while it is still null.
     * Synchronized so two threads do not both create the same table; bundles are read for the
     * default locale.
     */
    private synchronized void loadFontTable(Font f) {
        try {
            if (StringLengthAdjustor.rmf13Widths == null
                    && getFont("RMF13").equals(f) == true) {
                StringLengthAdjustor.rmf13Widths = new Properties();
                ResourceBundle rb = ResourceBundle.getBundle("font_rmf13",
                        Locale.getDefault());
                StringLengthAdjustor.copyBundle(StringLengthAdjustor.rmf13Widths,
                        rb);
                return;
            }
            if (StringLengthAdjustor.rmf17wWidths == null
                    && getFont("RMF17W").equals(f) == true) {
                StringLengthAdjustor.rmf17wWidths = new Properties();
                ResourceBundle rb = ResourceBundle.getBundle("font_rmf17w",
                        Locale.getDefault());
                StringLengthAdjustor.copyBundle(
                        StringLengthAdjustor.rmf17wWidths, rb);
                return;
            }
            if (StringLengthAdjustor.rmf26Widths == null
                    && getFont("RMF26").equals(f) == true) {
                StringLengthAdjustor.rmf26Widths = new Properties();
                ResourceBundle rb = ResourceBundle.getBundle("font_rmf26",
                        Locale.getDefault());
                StringLengthAdjustor.copyBundle(
                        StringLengthAdjustor.rmf26Widths, rb);
                return;
            }
        } catch (Exception e) {
            // A load failure is reported on standard output and not rethrown to the caller.
            System.out.println("[SDK_F_UIPAT]Cannot load Font Property File");
            return;
        }
    }

    /**
     * Copies each bundle key with its string value; a failing put is reported and the remaining
     * keys are still copied.
     */
    private static void copyBundle(Properties properties, ResourceBundle bundle) {
        String key;
        String value;
        Enumeration keys = bundle.getKeys();
        for (; keys.hasMoreElements();) {
            key = (String) keys.nextElement();
            value = bundle.getString(key);
            try {
                properties.put(key, value);
            } catch (Exception e) {
                System.out.println("[SDK_F_UIPAT]Cannot get properties:");
            }
        }
    }

    /**
     * 文字列幅を調整し、調整後の文字列を取得する。
     * <p>
     * このメソッドでは強制的に改行出力を行うだけであり、実際に文字列を表示させた場合に 枠からはみ出ることがある。
     * @param str
     *            調整する文字列。
     * @param width
     *            1行の幅。
     * @param aFontSymbol
     *            使用するフォント。
     * @param separator
     *            改行文字。<code>"\n"</code>でもかまわない。
     * @param wrap
     *            スペースで改行するか。true=スペースで改行する。 false=スペースを無視して枠線いっぱいまで文字を出す。
     * @return 調整後の文字列。
     */
    public String appendSeparatorStr(String str, int width, String aFontSymbol,
            String separator, boolean wrap) {
        int stringLen;
        boolean flag;
        int linewidth;
        int maxWidth;
        // The font is named by symbol and resolved through getFont, so an unknown symbol falls
        // back to F12.
        Font font = this.getFont(aFontSymbol);
        // A string that fits on one line is returned as is, with no separator added.
        if (this.getStringWidth(str, font) <= width) {
            return str;
        }
        flag = true;
        linewidth = 0;
        String result = "";
        String tempString = str;
        boolean proportional = findEntry(font)
                .isProportional();
        // Each pass cuts one line off the front of tempString and appends it to result, until
        // nothing is left.
        while (flag) {
            if (proportional == true) {
                linewidth = 0;
                stringLen = 0;
                int addWidth;
                int spaceIndex = -1;
                // Fits characters to width and, when wrap is set, remembers the last space among
                // the fitted ones.
                for (int i = 0; i < tempString.length(); i++) {
                    addWidth = this.getWidth(tempString.charAt(i), font);
                    if (linewidth + addWidth > width) {
                        break;
                    }
                    if (wrap && (tempString.charAt(i) == ' ')) {
                        spaceIndex = i;
                    }
                    linewidth += addWidth;
                    stringLen++;
                }
                // At least one character is taken per pass, so a character wider than width still
                // makes progress and the loop can end.
                if (stringLen == 0) {
                    stringLen = 1;
                }
                // When the line would end mid-word, more text follows and a space was seen, the
                // line is cut right after that space; e.g. "AB CD EF" in F12 with width 30 fits
                // "AB CD" and breaks to "AB ", the next pass takes all of "CD EF", and with "\n"
                // the result is "AB \nCD EF".
                if (wrap) {
                    String sub = tempString.substring(0, stringLen);
                    if ((sub.charAt(sub.length() - 1) != ' ')
                            && (!tempString.equals(sub)) && (spaceIndex >= 0)) {
                        stringLen = spaceIndex + 1;
                    }
                }
                result = result + tempString.substring(0, stringLen);
                tempString = tempString.substring(stringLen);
                tempString.trim();
            } else {
                // Same line-cutting, minimum-one-character and space-break rules as the
                // proportional pass, with widths taken from the selected table.
                linewidth = 0;
                stringLen = 0;
                maxWidth = width;
                int spaceIndex = -1;
                char[] chars = tempString.toCharArray();
                
                if (getFont("RMF13").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf13Widths;
                } else if (getFont("RMF17W").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf17wWidths;
                } else if (getFont("RMF26").equals(font)) {
                    this.widths = StringLengthAdjustor.rmf26Widths;
                } else {
                    this.widths = null;
                }
                
                for (int i = 0; i < chars.length; i++) {
                    char c = chars[i];
                    if (i == 0) {
                        linewidth += this.rangeWidth(this.widths, c);
                    } else if (i == chars.length - 1) {
                        linewidth += this.offsetWidth(this.widths, c);
                    } else {
                        linewidth += this.endOffset(this.widths, c);
                    }
                    if (linewidth > maxWidth) {
                        break;
                    }
                    if (wrap && (tempString.charAt(i) == ' ')) {
                        spaceIndex = i;
                    }
                    stringLen++;
                }
                if (stringLen == 0) {
                    stringLen = 1;
                }
                if (wrap) {
                    String sub = tempString.substring(0, stringLen);
                    if ((sub.charAt(sub.length() - 1) != ' ')
                            && (!tempString.equals(sub)) && (spaceIndex >= 0)) {
                        stringLen = spaceIndex + 1;
                    }
                }
                result = result + tempString.substring(0, stringLen);
                tempString = tempString.substring(stringLen);
                tempString.trim();
            }
            // The separator goes only between lines, never after the last one.
            if (tempString.equals("")) {
                flag = false;
            } else {
                result = result + separator;
            }
        }
        return result;
    }

    /**
     * Holds a font's cell size and its narrow-character rules; entries is the table findEntry
     * scans, and its first element is the default.
     */
    private static final class FontMetrics {
        private static FontMetrics cachedDefault = null;

        /**
         * Only F12 (12x12) and F16 (16x16) are listed; the order matters because getDefault
         * returns the first entry.
         */
        private static FontMetrics[] entries = {
                new FontMetrics(Font.F12, new Size(12, 12), true),
                new FontMetrics(Font.F16, new Size(16, 16), true) };

        /**
         * Fonts in which Latin and half-width kana characters take half a cell in getCharWidth.
         */
        private Font latinFonts[] = { Font.F12, Font.F16 };

        /**
         * Fonts in which every character takes half a cell.
         */
        private Font numericFonts[] = { Font.NUM9, Font.NUM20 };

        private Font font;

        private Size size;

        private boolean proportional;

        private FontMetrics(Font font, Size size, boolean proportional) {
            this.font = font;
            this.size = size;
            this.proportional = true;
        }

        /**
         * Caches entries[0], the F12 entry, on the first call.
         */
        public synchronized static FontMetrics getDefault() {
            if (FontMetrics.cachedDefault == null) {
                FontMetrics.cachedDefault = FontMetrics.entries[0];
            }
            return FontMetrics.cachedDefault;
        }

        public static FontMetrics[] getEntries() {
            return FontMetrics.entries;
        }

        final Font getFont() {
            return this.font;
        }

        final Size getSize() {
            return this.size;
        }

        final boolean isProportional() {
            return this.proportional;
        }

        /**
         * Starts from the full cell width and halves it with integer division for narrow
         * characters.
         */
        final int getCharWidth(char locChar) {
            int width = this.size.getWidth();
            int i;
            for (i = 0; i < this.latinFonts.length; i++) {
                if (this.latinFonts[i] == this.font) {
                    // Characters U+0000 to U+00FF have a zero high byte and are half width, e.g.
                    // 'A' is 6 in F12 and 8 in F16.
                    if ((locChar & 0xFF00) == 0) {
                        width /= 2;
                    } else {
                        // The half-width katakana block U+FF61 to U+FF9F is also half width; other
                        // characters, such as kanji, keep the full cell.
                        if ((locChar >= '\uff61') && (locChar <= '\uff9f')) {
                            width /= 2;
                        }
                    }
                    return width;
                }
            }
            // Numeric fonts halve every character.
            for (i = 0; i < this.numericFonts.length; i++) {
                if (this.numericFonts[i] == this.font) {
                    return width / 2;
                }
            }
            return width;
        }

    }

}
