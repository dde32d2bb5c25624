package com.izforge.izpack.installer;

import javax.swing.JButton;

/**
 * The navigation buttons of IzPack 4.3.5's InstallerFrame, which keeps them in protected fields
 * without getters; the panels (another package) reach them here.
 */
public final class FrameButtons {

    /**
     * No instances; the class only has static accessors.
     */
    private FrameButtons() {
    }

    /**
     * Works only from this package, because the fields are protected in InstallerFrame.
     */
    public static JButton getPrevButton(InstallerFrame frame) {
        return frame.prevButton;
    }

    public static JButton getNextButton(InstallerFrame frame) {
        return frame.nextButton;
    }

    public static JButton getQuitButton(InstallerFrame frame) {
        return frame.quitButton;
    }
}
