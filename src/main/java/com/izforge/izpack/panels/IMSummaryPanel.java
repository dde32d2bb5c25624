/*
 * Panel that shows a localized heading above a read-only HTML view of the install summary. Each
 * time it is activated during an update install, it first asks for a yes/no confirmation and
 * navigates on the answer. It then builds the HTML from localized tips plus SummaryProcessor
 * output.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.SummaryProcessor;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class IMSummaryPanel extends IzPanel {

	private static final long serialVersionUID = 3832626166401282361L;

	private JEditorPane textArea;

	public IMSummaryPanel(InstallerFrame parent, InstallData idata) {
		super(parent, idata, new IzPanelLayout());

		add(createMultiLineLabelLang(getI18nStringForClass("info", "IMSummaryPanel")));

		try {
			textArea = new JEditorPane();
			textArea.setContentType("text/html");
			textArea.setEditable(false);
			// Not focusable, so the read-only summary does not take keyboard focus.
			textArea.setFocusable(false);

			JScrollPane scroller = new JScrollPane(textArea);

			add(scroller, NEXT_LINE);
		}
		catch (Exception err) {
			err.printStackTrace();
		}

		getLayoutHelper().completeLayout();
	}

	/**
	 * Static, so the flag lasts across activations. After a yes, the next activation navigates
	 * back without asking and clears the flag.
	 */
	private static boolean skipNext = false;

	public void panelActivate() {
		super.panelActivate();
		if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL)))
		{
			if (!skipNext) {
				String updateWarningInfo = parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.updateInstall");
				// Yes moves on to the next panel; no calls parent.exit and then navigates back.
				if (askQuestion(parent.langpack.getString("installer.warning"), updateWarningInfo, CHOICES_YES_NO) == ANSWER_YES) {
					parent.navigateNext();
					skipNext = true;
					LogHander.getLogger().println("continue the update Installation.");
				}
				else {
					parent.exit();
					parent.navigatePrevious();
					skipNext = false;
				}
			}
			else {
				parent.navigatePrevious();
				skipNext = false;
			}
		}

		// The HTML is rebuilt on each activation, so the summary reflects the current install
		// data.
		StringBuffer retval = new StringBuffer(1024);
		retval.append("<B>");
		retval.append(getI18nStringForClass("tip1", "IMSummaryPanel"));
		retval.append("</B><br><br>");
		retval.append(getI18nStringForClass("tip2", "IMSummaryPanel"));
		retval.append("<br>");

		retval.append(getI18nStringForClass("tip3", "IMSummaryPanel"));
		retval.append("<br>");
		retval.append(getI18nStringForClass("tip4", "IMSummaryPanel"));
		retval.append("<br><br>");

		retval.append("<B>");
		retval.append(getI18nStringForClass("tip5", "IMSummaryPanel"));
		retval.append("</B>");
		retval.append("<br>");
		retval.append(SummaryProcessor.getSummary(idata));
		textArea.setText(retval.toString());
		// Puts the caret at 0 so the view opens scrolled to the top.
		textArea.setCaretPosition(0);
	}
}
