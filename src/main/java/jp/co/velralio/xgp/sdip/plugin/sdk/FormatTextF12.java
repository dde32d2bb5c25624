/*
 * Fixed-width layout where full-width characters are 12 pixels wide and half-width ones 6.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

public class FormatTextF12 extends FormatTextFixedBase {
	int getFontPixcel(){
		return 12;
	}

	public FormatTextF12(int max_pixel_per_line, int max_line_count) throws PluginException {
		super(max_pixel_per_line,max_line_count);
	}
}
