/*
 * Lays text out into a limited number of lines whose width is capped in pixels for a named font.
 * getInstance picks the layout class from the font name, and the one-argument append and addLine
 * reject control characters before delegating with SPAN_TO_MULTIPLE_LINE, so overlong text wraps
 * onto later lines. toString returns getText.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import org.apache.commons.lang.StringUtils;

public abstract class FormatText {
	/**
	 * Any of these characters makes isValidCharacters false; line breaks are only added through
	 * appendBreakLine.
	 */
	static final char[] PROHIBITED_CHARACTERS = {'\n','\t','\b','\f','\r'};
	static final String BREAK_LINE = "\n";
	public static final int FAIL = 0;
	public static final int SPAN_TO_MULTIPLE_LINE = 1;
	public static final int TRUNCATE = 2;
	
	/**
	 * An unknown font name returns null rather than throwing, so callers must check the result.
	 */
	public static FormatText getInstance(int max_pixel_per_line, int max_line_count,String fontName) throws PluginException{
		FormatText ret;
		if(max_line_count<0){
			// negative line count means practically unlimited
			max_line_count=9999;
		}
		
		if(fontName.equals("F16")){
			ret=new FormatTextF16(max_pixel_per_line,max_line_count);
		}else if(fontName.equals("F12")){
			ret=new FormatTextF12(max_pixel_per_line,max_line_count);
		}else if(fontName.equals("RMF17W")){
			ret=new FormatTextRMF17W(max_pixel_per_line,max_line_count);
		}else if(fontName.equals("RMF13")){
			ret=new FormatTextRMF13(max_pixel_per_line,max_line_count);
		}else{
			ret=null;
		}
		
		
		
		return ret;
	}
	public abstract boolean append(String string,int mode);
	public abstract boolean appendBreakLine();
	public abstract boolean addLine(String string, int mode);

	public abstract int availableLines();

	public abstract String appendableString(String string);

	public boolean append(String string){
		boolean ret;
		
		if(isValidCharacters(string)){
			ret = append(string,SPAN_TO_MULTIPLE_LINE);
		}else{
			ret = false;
		}
		
		return ret;
	}
	public abstract boolean fitsInOneLine(String string);
	public abstract String getText();
	public String toString() {
		return getText();
	}
	public boolean addLine(String string){
		boolean ret;
		
		if(isValidCharacters(string)){
			ret = addLine(string,SPAN_TO_MULTIPLE_LINE);
		}else{
			ret = false;
		}
		
		return ret;
	}
	boolean isValidCharacters(String string) {
		boolean ret=false;
		int index;
				
		// StringUtils.indexOfAny returns -1 when none of the characters occur, and also for a null
		// or empty string, so those inputs count as valid here.
		index = StringUtils.indexOfAny(string,PROHIBITED_CHARACTERS);
		
		if(index == -1){
			ret=true;
		}
		
		return ret;
	}
}
