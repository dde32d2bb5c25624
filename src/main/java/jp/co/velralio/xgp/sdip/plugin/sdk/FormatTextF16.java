/*
 * Fixed-width layout where full-width characters are 16 pixels wide and half-width ones 8.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

public class FormatTextF16 extends FormatTextFixedBase {
	int getFontPixcel(){
		return 16;
	}

	public FormatTextF16(int max_pixel_per_line, int max_line_count) throws PluginException {
		super(max_pixel_per_line, max_line_count);
	}
}
