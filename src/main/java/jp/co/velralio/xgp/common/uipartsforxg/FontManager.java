/*
 * Measures and trims text for device fonts. Fonts marked monospaced in the nested FontInfo table
 * add a cell width per character, while RMF13, RMF17W and RMF26 read per-character start, end and
 * mainwidth entries from width bundles, taking the Russian set when the UIPartsSystem language is
 * ru_RU. getStringWidth loads those bundles on demand, and each trimming method calls it before
 * its own loop, so the table it then picks into the shared currentWidths field is already loaded.
 * appendSeparatorStr reuses the same loops to break a string into lines joined by a separator.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.dsdk.panel.Font;

/**
 * <p>Title: フォント管理クラス</p>
 * <p>Description: 文字列の幅の算出や幅に合わせた文字列の切り出しを行う。<br>
 * 等幅フォントに関しては特別な処理を行う。</p>
 */

public class FontManager {

  /**
   * Created on the first synchronized getInstance call and shared afterwards.
   */
  private static FontManager instance;
  /**
   * Used as a plain map from each Font's toString form to the Font; built on the first getFont
   * call.
   */
  private static Properties fontsByName;

  /**
   * Width tables, each null until loadFontData fills it for one font and language; entries are
   * keyed like 0x41.start, 0x41.end and 0x41.mainwidth for the character 'A', plus a maxwidth
   * fallback.
   */
  private static Properties rmf13Widths;
  private static Properties rmf17wWidths;
  private static Properties rmf26Widths;

  private static Properties rmf13RuWidths;
  private static Properties rmf17wRuWidths;
  private static Properties rmf26RuWidths;


  public static final int VIEW_NORMAL = 1;
  public static final int VIEW_EXTEND = 2;

  /**
   * getString only tests position against BACKWARD (32); FORWARD (16) and any other value trim
   * from the end and add the ellipsis.
   */
  public static final int FORWARD = 1 << 4;
  public static final int BACKWARD = 1 << 5;

  private static String ellipsis = "...";

  /**
   * Table chosen by the most recent measuring call; each measuring method reassigns it before its
   * own loop, so no value carries over between calls.
   */
  private Properties currentWidths;

  public static synchronized FontManager getInstance(){
    if(instance == null) {
      instance = new FontManager();
    }
    return instance;
  }

  public Font getFont(String name) {
    if(fontsByName == null) {
      List fonts = Font.F12.family();
      fontsByName = new Properties();
      for(Iterator iter = fonts.iterator(); iter.hasNext();) {
        Object element = iter.next();
        fontsByName.put(element.toString(), element);
      }
    }
    // An unknown name falls back to F12.
    if(fontsByName.get(name) == null) {
      return Font.F12;
    } else {
      return (Font) fontsByName.get(name);
    }
  }

  /**
   * 文字列の幅を算出する
   * @param text 文字列
   * @param font フォント
   * @return int 幅
   */
  public int getStringWidth(String text, Font font) {
    // Fonts with a width table sum per-character table widths; the others sum fixed cell widths
    // from FontInfo.
    FontInfo fi = findFontInfo(font);
    // A font missing from the FontInfo table yields null here and the call fails with
    // NullPointerException.
    if(!fi.isMonospaced()) {
      // 文字毎の文字幅を算出する
      loadFontData(font);

      //ロシア語ダイアログ用
      if(UIPartsSystem.getInstance().getLanguage().equals("ru_RU")){
        // Picks the table for the font and language; these three are the only fonts the FontInfo
        // table marks as not monospaced.
        if(getFont("RMF13").equals(font)) {
          currentWidths = rmf13RuWidths;
        } else if(getFont("RMF17W").equals(font)) {
          currentWidths = rmf17wRuWidths;
        } else if(getFont("RMF26").equals(font)) {
          currentWidths = rmf26RuWidths;
        }
      }else{
        if(getFont("RMF13").equals(font)) {
          currentWidths = rmf13Widths;
        } else if(getFont("RMF17W").equals(font)) {
          currentWidths = rmf17wWidths;
        } else if(getFont("RMF26").equals(font)) {
          currentWidths = rmf26Widths;
        }
      }


      // The first character counts end minus start, the last counts start plus mainwidth, and each
      // middle one counts its end; missing entries count maxwidth. For "abc" the width is (end_a −
      // start_a) + end_b + (start_c + mainwidth_c), and a single character takes only the first
      // rule.
      int width = 0;
      char[] chars = text.toCharArray();
      for(int i = 0; i < chars.length; ++i) {
        char cur = chars[i];
        if(i == 0) {
          width += getRangeWidth(currentWidths, cur);
        } else if(i == chars.length - 1) {
          width += getMainWidth(currentWidths, cur);
        } else {
          width += getEndPosition(currentWidths, cur);
        }
      }
      return width;
    } else {
      // 固定の文字幅を取得する
      int width = 0;
      for(int i = 0; i < text.length(); i++) {
        char cur = text.charAt(i);
        width = width + getWidth(cur, font);
      }
      return width;
    }
  }

  /**
   * Returns text unchanged when it fits; otherwise BACKWARD keeps the longest fitting tail with no
   * ellipsis, and any other position keeps a head that fits in width minus the ellipsis width and
   * appends "...".
   */
  public String getString(String text, int width, int position, Font font) {
    // 表示できるかチェック
    if(getStringWidth(text, font) <= width) {
      return text;
    }

    FontInfo fi = findFontInfo(font);
    if(!fi.isMonospaced()) {
      char[] chars = text.toCharArray();
      int linewidth = 0;
      int maxWidth = width;
      // 文字毎の文字幅を算出する
      if(getFont("RMF13").equals(font)) {
        // Selects the same table getStringWidth has just loaded for this font and language.
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf13RuWidths : rmf13Widths;
      } else if(getFont("RMF17W").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf17wRuWidths : rmf17wWidths;
      } else if(getFont("RMF26").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf26RuWidths : rmf26Widths;
      }

      int stringLen = 0;
      // Starting from the last character and moving toward index 1, stringLen drops by one for
      // each character whose running width still fits, so substring(stringLen) is the kept tail;
      // the last character is measured by start plus mainwidth and the rest by their end.
      if(position == BACKWARD) {
        stringLen = text.length();
        for(int i = chars.length - 1; i > 0; i--) {
          char cur = chars[i];
          if(i == 0) {
            linewidth += getRangeWidth(currentWidths, cur);
          } else if(i == chars.length - 1) {
            linewidth += getMainWidth(currentWidths, cur);
          } else {
            linewidth += getEndPosition(currentWidths, cur);
          }
          if(linewidth > maxWidth) {
            break;
          }
          stringLen--;
        }
        return text.substring(stringLen, text.length());
      } else {
        // The ellipsis is measured in the same font and its width is reserved before any
        // characters are counted.
        maxWidth = width - getStringWidth(ellipsis, font);
        stringLen = 0;
        for(int i = 0; i < chars.length; i++) {
          char cur = chars[i];
          if(i == 0) {
            linewidth += getRangeWidth(currentWidths, cur);
          } else if(i == chars.length) {
            linewidth += getMainWidth(currentWidths, cur);
          } else {
            linewidth += getEndPosition(currentWidths, cur);
          }
          if(linewidth > maxWidth) {
            break;
          }
          stringLen++;
        }
        return text.substring(0, stringLen) + ellipsis;
      }
    } else {
      // 文字数を計算する
      int stringLen = 0;
      int linewidth = 0;
      // Counts characters from the end while the running width stays within width, then returns
      // that many trailing characters; in ALNUM12 (12 per character) "abcdef" at width 40 keeps 12
      // + 12 + 12 = 36 and returns "def".
      if(position == BACKWARD) {
        stringLen = 0;
        for(int i = text.length() - 1; i > 0; i--) {
          int addWidth = getWidth(text.charAt(i), font);
          if((linewidth + addWidth) > width) {
            break;
          }
          linewidth += addWidth;
          stringLen++;
        }
        return text.substring(text.length() - stringLen, text.length());
      } else {
        // In ALNUM12 the ellipsis takes 36, so width 60 leaves 24 and "abcdef" becomes "ab...";
        // any width below 36 leaves no room and gives just "...".
        int ellipsisWidth = getStringWidth(ellipsis, font);
        width = width - ellipsisWidth;
        for(int i = 0; i < text.length(); i++) {
          int addWidth = getWidth(text.charAt(i), font);
          if((linewidth + addWidth) > width) {
            break;
          }
          linewidth += addWidth;
          stringLen++;
        }
        return text.substring(0, stringLen) + ellipsis;
      }
    }
  }

  /**
   * Returns the part of text that does not fit: empty when all of it fits, otherwise everything
   * from the first character that pushes the running width past width. Its loops match
   * getCutString's, so for the same text, width and font, getCutString(...) +
   * getStringRemainder(...) rebuilds text.
   */
  public String getStringRemainder(String text, int width, Font font) {
    if(getStringWidth(text, font) <= width) {
      return "";
    }

    FontInfo fi = findFontInfo(font);
    if(!fi.isMonospaced()) {
      char[] chars = text.toCharArray();
      int linewidth = 0;
      int maxWidth = width;
      int stringLen = 0;
      // 文字毎の文字幅を算出する
      if(getFont("RMF13").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf13RuWidths : rmf13Widths;
      } else if(getFont("RMF17W").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf17wRuWidths : rmf17wWidths;
      } else if(getFont("RMF26").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf26RuWidths : rmf26Widths;
      }

      // Each character before the last is counted by its end entry, so a prefix here can total
      // differently from getStringWidth of that prefix on its own.
      for(int i = 0; i < chars.length; i++) {
        char cur = chars[i];
        if(i == 0) {
          linewidth += getRangeWidth(currentWidths, cur);
        } else if(i == chars.length - 1) {
          linewidth += getMainWidth(currentWidths, cur);
        } else {
          linewidth += getEndPosition(currentWidths, cur);
        }
        if(linewidth > maxWidth) {
          break;
        }
        stringLen++;
      }
      return text.substring(stringLen);
    } else {
      // 文字数を計算する
      int stringLen = 0;
      int linewidth = 0;
      int maxWidth = width;
      for(int i = 0; i < text.length(); i++) {
        int addWidth = getWidth(text.charAt(i), font);
        if((linewidth + addWidth) > maxWidth) {
          break;
        }
        linewidth += addWidth;
        stringLen++;
      }
      return text.substring(stringLen);
    }
  }

  /**
   * Returns the longest head of text whose running width stays within width, with no ellipsis;
   * text that fits comes back whole.
   */
  public String getCutString(String text, int width, Font font) {
    // 表示できるかチェック
    if(getStringWidth(text, font) <= width) {
      return text;
    }

    FontInfo fi = findFontInfo(font);
    if(!fi.isMonospaced()) {
      char[] chars = text.toCharArray();
      int linewidth = 0;
      int maxWidth = width;
      int stringLen = 0;
      // 文字毎の文字幅を算出する
      if(getFont("RMF13").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf13RuWidths : rmf13Widths;
      } else if(getFont("RMF17W").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf17wRuWidths : rmf17wWidths;
      } else if(getFont("RMF26").equals(font)) {
        currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf26RuWidths : rmf26Widths;
      }

      for(int i = 0; i < chars.length; i++) {
        char cur = chars[i];
        if(i == 0) {
          linewidth += getRangeWidth(currentWidths, cur);
        } else if(i == chars.length - 1) {
          linewidth += getMainWidth(currentWidths, cur);
        } else {
          linewidth += getEndPosition(currentWidths, cur);
        }
        if(linewidth > maxWidth) {
          break;
        }
        stringLen++;
      }
      return text.substring(0, stringLen);
    } else {
      // 文字数を計算する
      int stringLen = 0;
      int linewidth = 0;
      int maxWidth = width;
      // In ALNUM12 at width 30, "abcd" keeps 12 + 12 = 24 and returns "ab"; the next character
      // would reach 36.
      for(int i = 0; i < text.length(); i++) {
        int addWidth = getWidth(text.charAt(i), font);
        if((linewidth + addWidth) > maxWidth) {
          break;
        }
        linewidth += addWidth;
        stringLen++;
      }
      return text.substring(0, stringLen);
    }
  }

  /**
   * フォントに対応するフォント情報を取得する
   * @param font フォント
   */
  private static FontInfo findFontInfo(Font font) {
    // Matches by identity against the FontInfo table and returns null for a font not listed there;
    // each caller uses the result directly.
    FontInfo current = FontInfo.getCurrent();
    FontInfo[] allFonts = FontInfo.getAll();

    for(int i = 0; i < allFonts.length; i++) {
      if(allFonts[i].getFont() == font) { return allFonts[i]; }
    }

    return null;
  }

  /**
   * Cell width from the table, e.g. 10 for NUM20; getHeight gives 20 for the same font.
   */
  public int getWidth(Font font) {
    FontInfo fi = findFontInfo(font);
    return fi.getSize().getWidth();
  }

  public int getWidth(char ch, Font font) {
    FontInfo fi = findFontInfo(font);
    return fi.getCharWidth(ch);
  }

  public int getHeight(Font font) {
    FontInfo fi = findFontInfo(font);
    return fi.getSize().getHeight();
  }

  /**
   * Keys use lowercase hex, so 'A' (65) reads 0x41.start and 0x41.end; with start 1 and end 7 the
   * width is 6. If either key is missing, the table's maxwidth is used.
   */
  private int getRangeWidth(Properties currentProperties, int chartCode) {
    int start = 0;
    int end = 0;
    String widthStr = null;
    String endStr = null;
    String startStr = null;
    endStr = currentProperties.getProperty("0x"+Integer.toHexString(chartCode).toString()+".end");
    startStr = currentProperties.getProperty("0x"+Integer.toHexString(chartCode).toString()+".start");
    if(endStr != null && startStr != null) {
      end = new Integer(endStr).intValue();
      start = new Integer(startStr).intValue();
      widthStr = Integer.toString(end - start);
    } else {
      return getDefaultWidth(currentProperties);
    }
    return new Integer(widthStr).intValue();
  }

  /**
   * Returns start plus mainwidth, e.g. start 1 and mainwidth 5 give 6; maxwidth if either entry is
   * missing.
   */
  private int getMainWidth(Properties currentProperties, int chartCode) {
    int start = 0;
    int width = 0;
    String widthStr = null;
    String startStr = null;
    widthStr = currentProperties.getProperty("0x"+Integer.toHexString(chartCode).toString()+".mainwidth");
    startStr = currentProperties.getProperty("0x"+Integer.toHexString(chartCode).toString()+".start");
    if(widthStr != null && startStr != null) {
      width = new Integer(widthStr).intValue();
      start = new Integer(startStr).intValue();
      return width + start;
    } else {
      return getDefaultWidth(currentProperties);
    }
  }

  /**
   * Returns the end entry as is, or maxwidth when the character has none.
   */
  private int getEndPosition(Properties currentProperties, int chartCode) {
    int end = 0;
    String widthStr = null;
    String endStr = null;
    endStr = currentProperties.getProperty("0x"+Integer.toHexString(chartCode).toString()+".end");
    if(endStr != null) {
      end = new Integer(endStr).intValue();
    } else {
      return getDefaultWidth(currentProperties);
    }
    return end;
  }

  /**
   * The maxwidth entry is required: if it is missing, new Integer(null) throws
   * NumberFormatException.
   */
  private static int getDefaultWidth(Properties currentProperties) {
    String str = currentProperties.getProperty("maxwidth");
    return new Integer(str).intValue();
  }

  /**
   * Loads at most the one table matching the font and the current language, and only while that
   * table is null; the table is created before the bundle is read, so a failed read leaves an
   * empty table that is not reloaded.
   */
  private synchronized void loadFontData(Font font) {
    try {
      String name = "";

      //ロシア語ダイアログ用
      if(UIPartsSystem.getInstance().getLanguage().equals("ru_RU")){
        if((rmf13RuWidths == null) && (getFont("RMF13").equals(font))) {
          rmf13RuWidths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf13_ru";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf13RuWidths, bundle);
        } else if((rmf17wRuWidths == null) && (getFont("RMF17W").equals(font))) {
          rmf17wRuWidths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf17w_ru";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf17wRuWidths, bundle);
        } else if((rmf26RuWidths == null) && (getFont("RMF26").equals(font))) {
          rmf26RuWidths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf26_ru";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf26RuWidths, bundle);
        }
      }
      else{
        if((rmf13Widths == null) && (getFont("RMF13").equals(font))) {
          rmf13Widths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf13";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf13Widths, bundle);
        } else if((rmf17wWidths == null) && (getFont("RMF17W").equals(font))) {
          rmf17wWidths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf17w";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf17wWidths, bundle);
        } else if((rmf26Widths == null) && (getFont("RMF26").equals(font))) {
          rmf26Widths = new Properties();
          name = "jp.co.velralio.xgp.common.uipartsforxg.font_rmf26";
          ResourceBundle bundle = ResourceBundle.getBundle(name,
             Locale.getDefault());
          loadBundle(rmf26Widths, bundle);
        }
      }
    } catch(Exception ex) {
      // A missing bundle ends up here, and the table created above stays empty.
      System.out.println("[SDK_F_UIPAT]Cannot load Font Property File");
    }
  }

  /**
   * Copies every key the bundle reports, including those inherited from parent bundles, with its
   * string value; an entry that fails is reported and the rest are still copied.
   */
  private static void loadBundle(Properties properties, ResourceBundle bundle) {
    Enumeration keysEnum = bundle.getKeys();
    while (keysEnum.hasMoreElements()) {
      String name = (String)keysEnum.nextElement();
      String  code = bundle.getString(name);
      try {
        properties.put(name, code);
      } catch (Exception ex) {
        System.out.println("[SDK_F_UIPAT]Cannot get properties:");
      }
    }
  }

  /**
   * Holds each font's cell size as width and height and whether it is measured by fixed cells; the
   * static table is what findFontInfo searches.
   */
  private static final class FontInfo {
    /**
     * Set to the table's first entry, ALNUM12, on the first getCurrent call.
     */
    private static FontInfo current;
    /**
     * Size is given as (width, height); the last flag tells whether widths come from the fixed
     * cell size. Only RMF13, RMF17W and RMF26 have width tables and are measured per character;
     * RMF17S and HCSL12 have none and take their cell size.
     */
    private static FontInfo[] allInfos = new FontInfo[] {
      new FontInfo(Font.ALNUM12, new Size(12, 12), true),
      new FontInfo(Font.ALNUM16, new Size(16, 16), true),
      new FontInfo(Font.F12, new Size(12, 12), true),
      new FontInfo(Font.F16, new Size(16, 16), true),
      new FontInfo(Font.HB18, new Size(18, 18), true),
      new FontInfo(Font.HC12, new Size(12, 12), true),
      new FontInfo(Font.HCL12, new Size(12, 12), true),
      new FontInfo(Font.HCSL12, new Size(12, 12), true),
      new FontInfo(Font.NUM20, new Size(10, 20), true),
      new FontInfo(Font.NUM9, new Size(5, 9), true),
      new FontInfo(Font.F24, new Size(24, 24), true),
      new FontInfo(Font.ALNUM24, new Size(24, 24), true),
      new FontInfo(Font.GAINUM12, new Size(12, 12), true),
      new FontInfo(Font.GAINUM16, new Size(16, 16), true),
      new FontInfo(Font.GAINUM24, new Size(24, 24), true),
      new FontInfo(Font.HGAINUM12, new Size(12, 12), true),
      new FontInfo(Font.HGAINUM16, new Size(16, 16), true),
      new FontInfo(Font.HGAINUM24, new Size(24, 24), true),
      new FontInfo(Font.RMF13, new Size(6, 13), false),
      new FontInfo(Font.RMF17W, new Size(9, 17), false),
      new FontInfo(Font.RMF17S, new Size(6, 17), true),
      new FontInfo(Font.RMF26, new Size(13, 26), false)
    };

    /**
     * The third kanji font is F24 only when DSDKVERSION is 2 or more, otherwise F16 again, so
     * below that level F24 characters all take the full cell width of 24; evaluated for each entry
     * as the table is built.
     */
    private Font[] kanjiFonts = new Font[] { Font.F12, Font.F16, (UIPartsSystem.getInstance().DSDKVERSION >= 2) ? Font.F24 : Font.F16 };
    private Font[] numericFonts = new Font[] { Font.NUM9, Font.NUM20 };
    private Font font;
    private Size size;
    private boolean monospaced;

    private FontInfo(Font font, Size size, boolean monospaced) {
      this.font = font;
      this.size = size;
      this.monospaced = monospaced;
    }

    public static synchronized FontInfo getCurrent() {
      if(current == null) {
        current = allInfos[0];
      }
      return current;
    }

    public static FontInfo[] getAll() {
      return allInfos;
    }

    final Font getFont() {
      return font;
    }

    final Size getSize() {
      return size;
    }

    final boolean isMonospaced() {
      return monospaced;
    }

    /**
     * Kanji fonts halve the cell width for characters UIPartsSystem.checkHalfFont accepts (F16: 16
     * to 8), numeric fonts always halve by integer division (NUM9: 5 to 2, NUM20: 10 to 5), and
     * any other font returns its full cell width.
     */
    final int getCharWidth(char c) {
      int f = size.getWidth();
      for(int i = 0; i < kanjiFonts.length; i++) {
        if(kanjiFonts[i] == font) {
          if(UIPartsSystem.getInstance().checkHalfFont(c)) {
            f /= 2;
          }
          return f;
        }
      }

      for(int i = 0; i < numericFonts.length; i++) {
        if(numericFonts[i] == font) { return f / 2; }
      }

      return f;
    }
  }

  /**
   * <p>
   * 文字列が幅を超える場合に文字列を適当な位置で切り、
   * 指定の文字列を追加する。
   * @param str 文字列
   * @param maxwidth 幅
   * @param fontname フォント名
   * @param nextLine 改行時に付加する文字列
   * @param isDelimiter 空白の位置で切る場合true
   * @return 改行時の文字列を付加した文字列
   */
  public String appendSeparatorStr(String str, int maxwidth, String fontname, String nextLine, boolean isDelimiter){
    // Each pass measures how many leading characters fit maxwidth, cuts back to just after the
    // last space in that span when isDelimiter is set and the span ends inside a word, takes at
    // least one character, appends the piece, and adds nextLine before the next pass while text
    // remains.
    Font font = this.getFont(fontname);
    // 幅に収まる場合はそのまま返す
    if(this.getStringWidth(str, font) <= maxwidth){
      return str;
    }else{
      int drawing = 0;
      int max = 0;
      String ns = "";
      String ret = "";
      boolean isDrawing = true;
      while(isDrawing){
        FontInfo fi = findFontInfo(font);
        if(fi.isMonospaced()) {
          int length = 0;
          int linewidth = 0;
          int endPos = -1;
          for(int i = 0; i < str.length(); i++) {
            int addWidth = this.getWidth(str.charAt(i), font);
            if((linewidth + addWidth) > maxwidth) {
               break;
            }
            linewidth += addWidth;
            length++;
            if(isDelimiter && str.charAt(i)==' '){
              endPos = i;
            }
          }
          drawing = 0;
          max = length;
          // Example: ALNUM12 (12 per character), maxwidth 60, "ab cdefg": five characters "ab cd"
          // fit, the space is at index 2 and the span ends on 'd', so the piece becomes "ab "; the
          // remaining "cdefg" fits whole, giving "ab " + nextLine + "cdefg".
          if(isDelimiter){
            String checkStr = str.substring(0, max);
            if(checkStr.charAt(checkStr.length()-1)!=' '){
              if(!str.equals(checkStr) && endPos >=0){
                max = endPos+1;
              }
            }
          }
          // With isDelimiter false, a first character wider than maxwidth still yields a
          // one-character piece, so each pass consumes at least one character.
          if(max == 0){
            max = 1;
          }
          ns = str.substring(drawing, max);
          ret = ret + ns;
          drawing = max;
          str = str.substring(drawing);
          str.trim();

        }else{
          // Same steps as the monospaced branch, measured with the width table for the font and
          // language that getStringWidth above has already loaded.
          Font f = font;
          if(this.getFont("RMF13").equals(f)) {
            currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf13RuWidths : rmf13Widths;
          } else if(this.getFont("RMF17W").equals(f)) {
            currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf17wRuWidths : rmf17wWidths;
          } else if(this.getFont("RMF26").equals(f)) {
            currentWidths = UIPartsSystem.getInstance().getLanguage().equals("ru_RU") ? rmf26RuWidths : rmf26Widths;
          }else{
            currentWidths = null;
          }
          int length = 0;
          int linewidth = 0;
          int endPos = -1;
          char[] chars = str.toCharArray();
          for(int i=0; i<chars.length; ++i){
            char cur = chars[i];
            if(i==0){
              linewidth += this.getRangeWidth(currentWidths, cur);
            }else if(i==chars.length-1){
              linewidth += this.getMainWidth(currentWidths, cur);
            }else{
              linewidth += this.getEndPosition(currentWidths, cur);
            }

            if (linewidth > maxwidth){
              break;
            }
            length++;
            if(isDelimiter && str.charAt(i)==' '){
              endPos = i;
            }
          }

          drawing = 0;
          max = length;
          if(isDelimiter){
            String checkStr = str.substring(0, max);
            if(checkStr.charAt(checkStr.length()-1)!=' '){
              if(!str.equals(checkStr) && endPos >=0){
                max = endPos+1;
              }
            }
          }
          if(max == 0){
            max = 1;
          }
          ns = str.substring(drawing, max);
          ret = ret + ns;
          drawing = max;
          str = str.substring(drawing);
          str.trim();
        }

        // 残りがある場合は改行時の文字列を付加して続ける
        if(str.equals("")){
          isDrawing = false;
        } else {
          ret = ret + nextLine;
        }
      }
      return ret;
    }
  }
}
