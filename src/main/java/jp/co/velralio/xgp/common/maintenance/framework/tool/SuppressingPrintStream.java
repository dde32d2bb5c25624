/*
 * Wraps an output stream so that println(String) drops any line containing the given text, while
 * every other print and println overload passes output through unchanged.
 */
package jp.co.velralio.xgp.common.maintenance.framework.tool;

import java.io.OutputStream;
import java.io.PrintStream;

final class SuppressingPrintStream extends PrintStream
{
	public SuppressingPrintStream(OutputStream out, String suppressedText)
	{
		super(out);
		this.suppressedText = suppressedText;
	}
	
	/**
	 * exclude error message
	 */
	public final void println(String message)
	{
		// A null String is passed through unfiltered.
		if (message != null && message.contains(suppressedText))
		{
			// Matching lines are dropped entirely rather than partly printed.
			return;
		}
		super.println(message);
	}
	
	private String suppressedText = "";

}
