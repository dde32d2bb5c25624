/*
 * Builds the last installer page, which shows a check icon with success and CD notice text or a
 * failure notice, based on the install result. It locks Next and Previous and turns Quit into a
 * "done" button. It adds a listener so that pressing Quit writes a product summary to the
 * installer log and copies the log into a logs/installer folder under the data path. The
 * substitutor built in the constructor serves the path helper, while the success text gets its own
 * substitutor made from the same variables.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.gui.LabelFactory;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.FrameButtons;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.VariableSubstitutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * The Finish panel class.
 */
public class SimpleFinishPanel extends IzPanel {

    private static final long serialVersionUID = 3689911781942572085L;

    /** The variables substitutor. */
    private VariableSubstitutor vs;

    /**
     * The constructor.
     * 
     * @param parent
     *            The parent window.
     * @param idata
     *            The installation data.
     */
    public SimpleFinishPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata, new IzPanelLayout());
        // translatePath uses this substitutor to resolve variables in paths before it converts
        // separators.
        vs = new VariableSubstitutor(idata.getVariables());

    }

    /**
     * Indicates wether the panel has been validated or not.
     * 
     * @return Always true.
     */
    public boolean isValidated() {
        // The page collects no input, so there is nothing to check before leaving it.
        return true;
    }

    /**
     * The panel activation method. This method displays a message if the installation's been
     * successfully done or not.
     * 
     */
    public void panelActivate() {
        // With both navigation buttons locked, Quit is the only way off this page.
        parent.lockNextButton();
        parent.lockPrevButton();
        parent.setQuitButtonText(parent.langpack.getString("FinishPanel.done"));
        parent.setQuitButtonIcon("done");
        FrameButtons.getQuitButton(parent).requestFocus();
        // The summary lines are printed before copyLogToFolder runs, so they are already in the
        // log when it is copied.
        FrameButtons.getQuitButton(parent).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LogHander.getLogger().println("#########Installed Product Info##########");
                LogHander.getLogger().println("### AppName: " + idata.getVariable("APP_NAME"));
                LogHander.getLogger().println("### Version: " + idata.getVariable(GlobalConsts.RELEASE_VERSION));
                LogHander.getLogger().println("### Type   : " + idata.getVariable(GlobalConsts.PRODUCT_TYPE));

                // The install path and TRIAL_FILE are joined with no separator added, so for
                // example "C:\App" plus "\trial.dat" gives "C:\App\trial.dat"; the trial line is
                // logged only if that file exists.
                if (idata.getVariable("TRIAL_FILE") != null) {
                    String trialFile = idata.getInstallPath() + idata.getVariable("TRIAL_FILE");
                    System.out.println("Trial file: " + trialFile);
                    if (new File(trialFile).exists()) {
                        LogHander.getLogger().println("### This is a trial version");
                    }
                }
                LogHander.getLogger().println("#########################################");
                // Copy/Backup log files
                File targetPath = new File(idata.getVariable(GlobalConsts.DATA_PATH) + "/logs/installer");
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                LogHander.copyLogToFolder(targetPath.getAbsolutePath());
            }
        });

        // installSuccess alone decides which set of labels is laid out.
        if (idata.installSuccess) {
            add(LabelFactory.create(parent.icons.getImageIcon("check")));
            add(IzPanelLayout.createParagraphGap());

            // Placeholders in the localized success text are filled from the current install
            // variables before the text is shown.
            VariableSubstitutor vs = new VariableSubstitutor(idata.getVariables());
            String message = vs.substitute(parent.langpack.getString("FinishPanel.success"), null);
            // The "nextLine" constraint puts each message label on its own row.
            add(LabelFactory.create(message, parent.icons.getImageIcon("information"), javax.swing.SwingConstants.LEADING), "nextLine");
            add(LabelFactory.create(parent.langpack.getString("FinishPanel.info.cdNeed"), parent.icons.getImageIcon("information"), javax.swing.SwingConstants.LEADING),
                            "nextLine");
            add(IzPanelLayout.createParagraphGap());
        } else {
            add(LabelFactory.create(parent.langpack.getString("FinishPanel.fail"), parent.icons.getImageIcon("information"), javax.swing.SwingConstants.LEADING));
        }
        // The layout helper is completed only after every component has been added for the chosen
        // branch.
        getLayoutHelper().completeLayout();
    }

    /**
     * Translates a relative path to a local system absolute one.
     * 
     * @param destination
     *            The path to translate.
     * @return The translated path.
     */
    private String translatePath(String destination) {
        // Parse for variables
        destination = vs.substitute(destination, null);

        // Convert the file separator characters
        return destination.replace('/', File.separatorChar);

    }

}
