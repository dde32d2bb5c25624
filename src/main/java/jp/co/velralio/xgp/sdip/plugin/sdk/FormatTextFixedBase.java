/*
 * Lays out text where each character is half or full font width, holding one StringBuffer per line
 * and a cursor on the line being written. append fills the current line and handles overflow by
 * mode, appendBreakLine ends the line with a newline and opens the next one, and addLine puts a
 * string on its own lines. The cursor always indexes the last buffer in the list. Subclasses
 * supply only getFontPixcel.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class FormatTextFixedBase extends FormatText {
	private int max_pixel_per_line=0;
	private int max_line_count=0;
	private List lines=null;
	private int currentWorkingLineIndex=0;
	
	/**
	 * Starts with one empty line and the cursor at 0, which keeps the cursor equal to
	 * lines.size()-1.
	 */
	protected FormatTextFixedBase(int max_pixel_per_line, int max_line_count) throws PluginException {
		this();
		this.max_line_count=max_line_count;
		this.max_pixel_per_line=max_pixel_per_line;
		lines = new ArrayList();
		lines.add(new StringBuffer());
		currentWorkingLineIndex=0;
	}
	private FormatTextFixedBase(){
	}

	public boolean addLine(String string, int mode){
		boolean ret;
		StringBuffer strbuf;
		boolean breakLine;

		if (availableLines() == 0 || string == null || !isValidCharacters(string)) {
			ret = false;
		} else {
			strbuf = (StringBuffer) lines.get(currentWorkingLineIndex);
			breakLine = false;
			// A break is added only when the current line already has text, so the string starts
			// on a fresh line.
			if(strbuf.length()!=0){
				appendBreakLine();
				breakLine=true;
			}
			ret=append(string,mode);
			if(ret){
				// After a success the line is closed, so the next call starts below it; this stops
				// once the cursor reaches max_line_count.
				if(currentWorkingLineIndex<max_line_count){
					appendBreakLine();
				}
			}else{
				// On failure, the break inserted above is undone and the cursor is moved back one
				// line. The empty buffer added by appendBreakLine is removed from the list.
				if(breakLine){
					lines.remove(currentWorkingLineIndex);
					currentWorkingLineIndex--;
					strbuf=(StringBuffer)lines.get(currentWorkingLineIndex);
					strbuf.deleteCharAt(strbuf.lastIndexOf(BREAK_LINE));
				}
			}
		}
		
		return ret;
	}
	public boolean append(String string,int mode){
		boolean ret;
		StringBuffer line;
		String appending;

		if(string==null || !isValidCharacters(string)){
			ret=false;
		}else{
			// An empty string succeeds without changing anything.
			if(string.length()==0){
				ret=true;
			}else{
				ret=false;
				// Once the cursor reaches max_line_count, no line takes more text and the call
				// returns false.
				if(currentWorkingLineIndex<max_line_count){
					line=(StringBuffer)lines.get(currentWorkingLineIndex);
					// A string that exactly fills the remaining width is appended whole; only a
					// wider string falls through to the mode handling.
					if((max_pixel_per_line-getStringWidth(line.toString()))>=getStringWidth(string)){
						line.append(string);
						ret=true;
					}else{
						switch (mode){
							case TRUNCATE:
								// TRUNCATE keeps only the prefix that fits and drops the rest; it
								// fails only when not even one character fits.
								appending=appendableString(string);
								if(appending.length()>0){
									line.append(appending);
									ret=true;
								}else{
									ret=false;
								}
								break;
								
							case SPAN_TO_MULTIPLE_LINE:
								// For example, with F12 and a 60-pixel empty line, "ABCDEFGHIJK"
								// is 66 pixels wide: "ABCDEFGHIJ" (60) stays and "K" moves on to
								// the next line. The result is true whatever the recursive call
								// returns.
								appending=appendableString(string);
								line.append(appending);
								appending=string.substring(appending.length());
								if(appending.length()>0){
									appendBreakLine();
									append(appending,SPAN_TO_MULTIPLE_LINE);
								}
								ret=true;
								break;
								
							case FAIL:
								// FAIL leaves the line unchanged.
								ret=false;
								break;
						}
					}
				}
			}
		}
		
		return ret;
	}
	public boolean appendBreakLine(){
		boolean ret;
		
		if(currentWorkingLineIndex>=max_line_count){
			ret=false;
		}else{
			((StringBuffer)lines.get(currentWorkingLineIndex)).append(BREAK_LINE);
			lines.add(new StringBuffer());
			currentWorkingLineIndex++;
			ret=true;
		}
		
		return ret;
	}
	
	/**
	 * Returns the longest prefix that fits the width left on the current line. It returns null for
	 * invalid input, and an empty string when no line or no width is left.
	 */
	public String appendableString(String string){
		String ret;
		StringBuffer line;
		int pixelLeft;
		int i,l;
		char c;
		
		if(string==null || !isValidCharacters(string)){
			ret =null;
		}else if(currentWorkingLineIndex>=max_line_count || string.length() == 0){
			ret="";
		}else{
			line=(StringBuffer)lines.get(currentWorkingLineIndex);
			pixelLeft=max_pixel_per_line-getStringWidth(line.toString());
			if(pixelLeft<=0){
				ret="";
			}else{
				if(getStringWidth(string)>pixelLeft){
					// i becomes the index of the first character that does not fit
					for(i=0,l=0;true;i++){
						// The loop always ends, because the whole string is known to be wider than
						// pixelLeft.
						l+=getWidth(string.toCharArray()[i]);
						if(l>pixelLeft){
							break;
						}
					}
					if(i>0){
						ret=string.substring(0,i);
					}else{
						ret="";
					}
				}else{
					ret=string;
				}
			}
		}
		
		return ret;
	}
	/**
	 * Counts the lines not yet used up to max_line_count, and counts the current line as free
	 * while it is empty. For example, with a maximum of 3 and two buffers where the second is
	 * empty, the result is 3-2+1=2.
	 */
	public int availableLines(){
		int ret;
		ret=max_line_count-lines.size();
		if(((StringBuffer)lines.get(currentWorkingLineIndex)).length()==0){
			ret++;
		}
		return ret;
	}
	/**
	 * Compares the whole string with the full line width and ignores what the current line already
	 * holds.
	 */
	public boolean fitsInOneLine(String string){
		boolean ret;
		
		if(getStringWidth(string)<=max_pixel_per_line){
			ret=true;
		}else{
			ret=false;
		}
		return ret;
	}
	public String getText() {
		StringBuffer ret;
		int i;
		int lastIndex;
		ret=new StringBuffer();
		
		for(i=0;i<lines.size();i++){
			ret.append(((StringBuffer)lines.get(i)).toString());
		}
		// For example, with a maximum of 2, two addLine calls give "a\nb\n" with the cursor at 2;
		// the trailing newline is dropped here, giving "a\nb".
		if(currentWorkingLineIndex==max_line_count){
			lastIndex=ret.lastIndexOf(BREAK_LINE);
			if(lastIndex==(ret.length()-1)){
				ret.deleteCharAt(lastIndex);
			}
		}
		return ret.toString();
	}
	/**
	 * Returns the total pixel width of the string.
	 */
	private int getStringWidth(String string) {
		int ret;
		char[] chars;
		int i;
		
		chars = string.toCharArray();
		ret = 0;
		for(i=0;i<chars.length;i++){
			ret+=this.getWidth(chars[i]);
		}
		
		return ret;
	}
	/**
	 * Returns the pixel width of a character: half width for single-byte
	 * and half-width katakana characters, full font width otherwise.
	 */
	private int getWidth(char c){
		int ret;
		
		// Characters 0x00-0xFF and 0xFF61-0xFF9F count as half width; for example F16 gives 8
		// pixels for them and 16 for all others.
		if( (c & 0xff00) == 0 || (c >= 0xff61 && c <= 0xff9f)){
			ret = getFontPixcel()/2;
		}else{
			ret = getFontPixcel();
		}
		
		return ret;
		
	}
	/**
	 * @return font size in pixels
	 */
	abstract int getFontPixcel();
}
