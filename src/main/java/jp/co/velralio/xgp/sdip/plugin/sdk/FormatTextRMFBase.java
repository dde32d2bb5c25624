package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * <br>------------------------------------------------------------
 * <br>Format text base class.
 * <br>This class lays out TEXT printing in lines measured in pixels,
 * <br>using per-character width data of an RMF font.
 * <br>
 * <br>This class is inherited by a specific font subclass, which
 * <br>supplies the font name used to load the width data.
 * <br>------------------------------------------------------------
 */
public abstract class FormatTextRMFBase extends FormatText {

	// =========================
	//      Local variables
	// =========================

	/**
	 * <br>Property list containing font data.
	 */
	private Properties fontData = null;
	
	/**
	 * <br>Pixels in one horizontal line.
	 */
	private int max_pixel_per_line = 0;

	/**
	 * <br>Number of lines that can be printed.
	 */
	private int max_line_count = 0;

	/**
	 * <br>List for configuring a hard character string buffer line.
	 */
	private List lines = null;

	/**
	 * <br>The line number of the hard character string buffer currently being worked.
	 */
	private int currentWorkingLineIndex = 0;
	
	// ===============================================
	//      Class and Initialization and Termination
	// ===============================================
	/**
	 * <br>Private default constructor.
	 * <br>Do not use as constructor.
	 */
	@SuppressWarnings("unused")
	private FormatTextRMFBase() {
		// <br>Do Nothing.
	}
	
	/**
	 * <br>Constructor.
	 * @param MaxLinePerPixel The number of pixels that can be printed in one line
	 * @param MaxLine         The number of lines that can be printed.
	 * @throws PluginException Something unexpected error occured.
	 */
	protected FormatTextRMFBase(int MaxLinePerPixel, int MaxLine) throws PluginException {
		// The private constructor is invoked only for chaining; it sets nothing, so all state
		// comes from the lines below.
		this();
		this.max_line_count = MaxLine;
		this.max_pixel_per_line = MaxLinePerPixel;
		// <br>Set up hard character string buffer.
		this.lines = new ArrayList();
		// <br>Add line.
		this.lines.add(new StringBuffer());
		// <br>Set line number currently working on.
		this.currentWorkingLineIndex = 0;
	}

	
	// ====================================================
	//      FormatTextBase Interface Maintenance Operation
	// ====================================================

	/**
	 * <br>Add one line of hard character string.
	 * @param srString Hard character string to add
	 * @param srMode   The mode for adding a hard character string.
	 * @return Judgment When successful, true; when failed, false
	 */
	public boolean addLine(String srString, int srMode) {
		boolean result = false;
		boolean addBreak = false;
		
		// <check free line>
		// A line can only be added while lines remain available.
		if ((availableLines() == 0) // When no remaining lines are available
		 || (srString == null) // Or No hard character string has been passed
		 || (isValidCharacters(srString) == false)){
			// <br>Can not add. (Failure)
			return false;
		}
		
		// <get line object>
		// Line object currently working on
		StringBuffer line = (StringBuffer) this.lines.get(this.currentWorkingLineIndex);
		
		// <add break line>
		// If something is already listed on the current line,
		// move to the next line buffer. (Configure one line only)
		if (line.length() != 0) {
			// <br>Line break (The line number of the hard character string line of
			//      currentWorkingLineIndex is incremented by 1.)
			appendBreakLine();
			// Remembered so that a failed append can undo exactly this one break and leave the
			// buffer as it was before the call.
			addBreak = true;
		}
		
		// <add string>
		// Configure a one-line hard character string.
		result = append(srString, srMode);
		// After a successful add the next call starts on a fresh line, but no break is added once
		// the index has reached max_line_count, so the last line stays open.
		if (result == true) {
			// <br>When successful in configuring
			if (this.currentWorkingLineIndex < this.max_line_count) {
				// <br>Will automatically incremented to the next line.
				appendBreakLine();
			}
		} else  if (addBreak == true) {
			// <br>When configuring has failed
			// <br>Case where a line was literally jumped
			//     Cancel literal jump processing.
			this.currentWorkingLineIndex--;
			// Rollback order matters: the index steps back first, then the empty line created by
			// the break is removed, then the break code is stripped from the line that received
			// it.
			this.lines.remove(this.currentWorkingLineIndex + 1);
			line = (StringBuffer) this.lines.get(this.currentWorkingLineIndex);
			int len = line.lastIndexOf(BREAK_LINE);
			// Removes only the last break code, which is the one appendBreakLine just added;
			// earlier breaks in the same line buffer are kept.
			line.deleteCharAt(len);
		}
		return result;
	}
	
	/**
	 * <br>Add a string.
	 * @param srString Hard character string to add
	 * @param srMode   The mode for adding a hard character string.
	 * @return <br>Judgment whether line output succeeded.
	 *         <br>   When successful, true; when failed, false
	 */
	public boolean append(String srString, int srMode) {
		boolean result = false;
		
		if ((srString == null) || (isValidCharacters(srString) == false)){
			return false;
		}
		
		// <get insert position>
		// Set the number of characters
		int len = srString.length();
		// <check empty>
		if (len == 0) {
			// An empty string counts as success without touching the buffer, so addLine still
			// moves to a new line after it.
			return true;
		}
		
		// <get line object>
		// Line object currently working on
		StringBuffer line = (StringBuffer) this.lines.get(this.currentWorkingLineIndex);

		// Once the index equals max_line_count no text is accepted and the result stays false.
		if (this.currentWorkingLineIndex < this.max_line_count) {
			
			// <judge character string>
			// Combine without needing to pay attention to the remaining pixels in the current line.
			if (getRemainingLineWidth() >= getStringWidth(srString)) {
				// <br>Print hard character string and TEXT.
				//     (set the string in the hard character string buffer.)
				line.append(srString);
				result = true;
			} else {
				
				// Mode 0 drops the whole string, mode 1 wraps the rest onto later lines, mode 2
				// keeps only the part that fits; any other value fails without changes.
				switch (srMode) {
				
				// <case no span>
				// In Case, If an excess pixel length occurs, all items are simply not printed.
				case 0:
					result = false;
					break;
					
				// <case span to multiple lines>
				// In Case, Allow overflow to the next line.
				// The part that fits is joined to the current line and
				// the rest overflows to the following lines.
				case 1:
					// <br>Up to what point can be added?
					int appendableIndex = appendableStringIndex(srString);
					
					// <br>Print the part that can be added.
					// <br>Add a top string included in the remaining width to
					//     a remaining line currently working on.
					line.append(srString.substring(0,appendableIndex + 1));
					
					// <br>Line feed processing.
					String remainChars = srString.substring(appendableIndex + 1, len);
					// If appendableIndex is -1, substring(0, 0) appends nothing and the whole
					// string is carried over to the next line.
					if (remainChars.length() > 0) {
						
						// <br>Line break (The line number of the hard character string line of
						//      currentWorkingLineIndex is incremented by 1.)
						appendBreakLine();
						
						// <br>Recursive processing of the latter of hard character string after
						//     a hard character string line has been added.
						append(remainChars, SPAN_TO_MULTIPLE_LINE);
					}
					// Reports success even when the recursive call fails because the lines ran
					// out, so the overflow text can be lost silently.
					result = true;
					break;
					
				// <case fill current line>
				// Add only the part of the string that fits in the current line.
				case 2:
					// <print string>
					// A hard character string that can be added.
					String appendableString = appendableString(srString);

					// Nothing is added and false is returned when not even the first character
					// fits.
					if (appendableString.length() > 0) {
						// <br>Add included part of remaining width to a remaining line that is currently working on.
						line.append(appendableString);
						result = true;
						break;
					}
					// <br>If nothing is addable. (If there is not a single character that will fit)
					result = false;
					break;

				default:
					// Do Nothing
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * <br>Returns the part of a hard character string that can still be printed in the current line.
	 * @param srString Hard character string to process
	 * @return <br>The part of the hard character string that fits.
	 *         <br>When the argument is null or invalid, null. When nothing fits, an empty string.
	 */
	public String appendableString(String srString) {

		// <br>Content of return value.
		//      When successful, a hard character string to add
		//      When failed, a string of length 0
		//     value
		String retString = null;
		
		// <br>Up to what point can be added?
		int appendableIndex;
		
		// <check argument>
		if ((srString == null) || (isValidCharacters(srString) == false)) {
			return null;
		}
		
		// At or past the line limit, an empty string is returned rather than null, so null here
		// only means a null or invalid argument.
		if (this.currentWorkingLineIndex < this.max_line_count) {
			// <br>Set number of characters
			int len = srString.length();
			
			// <check empty>
			if (len > 0) {
				// <get insert position>       
				// <br>Up to what point can be added?       
				appendableIndex = appendableStringIndex(srString);      
				if (appendableIndex >= 0) {
					// <br>Set the substring included in the remaining width from srString as the return value.
					retString = srString.substring(0, appendableIndex + 1);
				} else {
					// <br>If nothing is addable. (If there is not a single character that will fit)
					retString = "";
				}
			} else {
				// <br>If srString length is 0
				retString = "";
			}
		} else {
			// <br>Number of lines exceeds line capacity.
			// <br>If nothing is addable.
			retString = "";
		}
		return retString;
	}
	
	/**
	 * <br>Execute line break.
	 * @return <br>Judgement for whether line output was successful,
	 *         <br>When successful, true; when failed, false
	 */
	public boolean appendBreakLine() {
		// The last permitted line never gets a break code or a following buffer, which keeps
		// lines.size() at most max_line_count + 1.
		if (this.currentWorkingLineIndex >= this.max_line_count) {
			return false;
		}
		
		// Line object currently working on
		StringBuffer line = (StringBuffer) this.lines.get(this.currentWorkingLineIndex);
		
		// Add break code
		line.append(FormatText.BREAK_LINE);
		
		// <br>Add line.
		this.lines.add(new StringBuffer());
		// <br>Increment line number currently working on.
		this.currentWorkingLineIndex++;
		return true;		
	}

	/**
	 * <br>Determine whether fits in one line.
	 * <br>Determine whether a hard character string fits in one line.
	 * @param srString Hard character string to process
	 * @return <br>Judgment for whether hard character string fits in one line.
	 *         <br>When it fits in the line, true;
	 *         <br>When break-line is required, false
	 */
	public boolean fitsInOneLine(String srString) {
		boolean result = false;
		
		if (this.getStringWidth(srString) <= this.max_pixel_per_line) {
			result = true;
		}
		return result;
	}
	
	/**
	 * <br>Acquire number of available lines.
	 * @return Available number of lines.
	 */
	public int availableLines() {
		// Lines in use are counted from the buffers that exist; an empty current buffer is not yet
		// used, so it is added back. For example, 5 lines with 3 buffers and an empty current one
		// gives 5 - 3 + 1 = 3.
		int len = this.max_line_count - this.lines.size();
		
		if (((StringBuffer) this.lines.get(this.currentWorkingLineIndex)).length() == 0) {
			len++;
		}
		
		return len;
	}
	
	// ============================================
	//      FormatTextBase Interface Reference Operation
	// ============================================

	/**
	 * <br>Acquire a text string.
	 * @return Text string
	 */
	public String getText() {
		StringBuffer buff = new StringBuffer();
		StringBuffer line = null;
		
		// <br>All hard character string data structure expanded in line buffers then collected in one buffer
		for (int i = 0 ; i < this.lines.size(); i++) {
			line = (StringBuffer) this.lines.get(i);
			buff.append(line.toString());
		}
		
		// <br>When all lines are used, drop the trailing line break.
		if (this.currentWorkingLineIndex == this.max_line_count) {
			// Removes the final character only when it is a line feed at the very end, so a full
			// page does not end with a blank line.
			int len = buff.lastIndexOf("\n");
			if (len == (buff.length() - 1)) {
				buff.deleteCharAt(len);
			}
		}
		return buff.toString();
	}
	
	// =========================
	//      Private method
	// =========================
	
	/**
	 * <br>To what point may be printed.
	 * @param srString Hard character string to process
	 * @return <br>Where a hard character string ends; the value of the element within the hard character string.
	 *         <br>Do not add a hard character string when -1.
	 */
	private int appendableStringIndex (String srString) {
		int retIndex = -1;
		boolean octetOver = false;
		
		// Character buffer for width calculation.
		StringBuffer buff
			= new StringBuffer(this.lines.get(this.currentWorkingLineIndex).toString());
		// Each candidate is measured together with the current line's text, so the result is the
		// room left on this line, not on an empty one.
		for (int i = 0; ((i < srString.length()) && (octetOver == false)); i++)
		{
			// <get one character>
			char oneChar = srString.charAt(i);

			// <calculate width>
			// The width is calculated by appending character (oneChar) to
			// the character buffer (buff).
			buff.append(oneChar);
			
			// <judge width>
			if (this.fitsInOneLine(buff.toString())) {
				 // <br>Character addition processing continues when remaining width is unexceeded.
				octetOver = false;
			} else {
				// <br>Moves to line addition processing when remaining width is exceeded.
				octetOver = true;
				// If the first character already overflows, retIndex stays -1, meaning nothing can
				// be added.
				if (i > 0) {
					retIndex = (i - 1);
				}
			}
		}
		
		// The loop ended without overflow, so the whole string fits and the last index is
		// returned.
		if (octetOver == false){
			retIndex = (srString.length() - 1);
		}
		return retIndex;
	}

	/**
	 * <br>Remaining line width (pixel).
	 * @return Remaining line width (pixel).
	 */
	private int getRemainingLineWidth () {
		return (this.max_pixel_per_line -
				getStringWidth(this.lines.get(this.currentWorkingLineIndex).toString()));
	}

	/**
	 * <br>Acquire the pixel count of a character string.
	 *     Characters without width data are counted with the maximum width.
	 * @param srString Character string of which pixel count is to be acquired.
	 * @return The pixel count of a character string.
	 */
	private int getStringWidth (String srString) {
		// <call if not yet loaded data>
		if (fontData == null) {
			// Font data is loaded lazily on the first measurement; if the bundle cannot be found
			// fontData stays null and the load is retried on every call.
			loadFontData();
		}
		
		char [] charList = srString.toCharArray();
		int width = 0;
		
		for (int i = 0; i < charList.length; i++) {
			// <get width>
			char c = charList[i];
			// A single-character string is measured as a first character only, because this test
			// is checked before the last-character test.
			if (i == 0) {
				width += getFirstChaharacterWidth(this.fontData, c);
			} else if (i == charList.length - 1) {
				width += getLastChaharacterWidth(this.fontData, c);
			} else {
				width += getIntermediateChaharacterWidth(this.fontData, c);
			}
		}
		return width;
	}

	/**
	 * Read Font Size Data level file.
	 */
	private void loadFontData() {
		ResourceBundle res = null;
		try {
			// The bundle name is built from the subclass font name in lower case, so a font named
			// "Abc" reads bundle font_data_abc.
			res = ResourceBundle.getBundle("font_data_" + this.getFontName().toLowerCase(), Locale.getDefault());
		} catch (Exception ex) {
			
		}
		
		if (res != null) {
			// <create property list>
			this.fontData = new Properties();
			
			// <load property data>
			// Get keys.
			Enumeration keys = res.getKeys();
			
			String key = "";
			String elem = "";
			
			while (keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				elem = res.getString(key);
				try {
					// Entries that cannot be stored are skipped one at a time, so one bad entry
					// does not stop the rest from loading.
					this.fontData.put(key, elem);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * <br>Acquire pixel count when it is first character from property list.
	 * <br>
	 * @param listProp Property list containing width data of one character prop
	 * @param key      Character code of one character
	 * @return pixel count of character string.
	 */
	private int getFirstChaharacterWidth(Properties listProp, int key) {
		int width = 0;
		int maxWidth = 0;
		
		String strWidth = null;
		String strMaxWidth = null;
		String strStart = null;
		String strEnd = null;
		
		String srKey = null;
		
		// <get character width data>
		// <br>Acquire (End - Start) from start pixel width and end pixel width.
		srKey = "0x" + Integer.toHexString(key) +".end";
		strEnd = listProp.getProperty(srKey);
		srKey = "0x" + Integer.toHexString(key) +".start";
		strStart = listProp.getProperty(srKey);
		
		if (strEnd != null && strStart != null) {
			// Width is end minus start. For example, start 2 and end 9 give 7 pixels.
			width = (new Integer(strEnd)).intValue() - (new Integer(strStart)).intValue();
		} else {
			width = getMaxWidth(listProp, key);
		}
		return width;
	}
	
	/**
	 * <br>Acquire pixel count when it is last character from property list.
	 * @param listProp Property list containing width data of one character prop
	 * @param key      Character code of one character
	 * @return pixel count of character string.
	 */
	private int getLastChaharacterWidth(Properties listProp, int key) {
		int width = 0;
		int maxWidth = 0;
		
		String strWidth = null;
		String strMaxWidth = null;
		String strStart = null;
		String strEnd = null;
		
		String srKey = null;
		
		// <get character width data>
		// <br>Acquire (Start + MainWidth) from start pixel width and main width.
		srKey = "0x" + Integer.toHexString(key) +".mainwidth";
		strWidth = listProp.getProperty(srKey);
		srKey = "0x" + Integer.toHexString(key) +".start";
		strStart = listProp.getProperty(srKey);
		
		if (strWidth != null && strStart != null) {
			// Width is start plus main width. For example, start 2 and mainwidth 6 give 8 pixels.
			width = (new Integer(strWidth)).intValue() + (new Integer(strStart)).intValue();
		} else {
			width = getMaxWidth(listProp, key);
		}
		return width;
	}

	/**
	 * <br>Acquire pixel count when it is neither first character nor last character from property list.
	 * @param listProp Property list containing width data of one character prop
	 * @param key      Character code of one character
	 * @return pixel count of character string.
	 */
	private int getIntermediateChaharacterWidth(Properties listProp, int key) {
		int width = 0;
		int maxWidth = 0;
		
		String strEnd = null;
		
		String srKey = null;
		
		// <get character width data>
		// <br>Acquire End from end pixel width.
		srKey = "0x" + Integer.toHexString(key) +".end";
		strEnd = listProp.getProperty(srKey);
		if (strEnd != null) {
			width = (new Integer(strEnd)).intValue();
		} else {
			width = getMaxWidth(listProp, key);
		}
		return width;
	}
	
	/**
	 * <br>Acquire the maximum character pixel count from property list.
	 * @param listProp Property list containing width data of one character prop
	 * @param key      Character code of one character
	 * @return pixel count of character string.
	 */
	private int getMaxWidth(Properties listProp, int key) {
		int width = 0;
		int maxWidth = 0;
		
		String strMaxWidth = null;
		
		String srKey = null;
		
		// <get character width data>
		// - maxwidth
		strMaxWidth = listProp.getProperty("maxwidth");
		// Any character without its own data falls back to this value; if maxwidth is absent or
		// not numeric, new Integer throws NumberFormatException.
		width = (new Integer(strMaxWidth)).intValue();
		return width;
	}

	
	/**
	 * <br>Get Font Name.
	 * @return Font name
	 */
	abstract String getFontName();
	
}
