package com.izforge.izpack.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Key listener of a path field of XGSDiPTargetPanel: after each key the Next button is unlocked
 * when both paths hold text, and locked when one is blank.
 */
public class TextFieldKeyListener extends KeyAdapter {

    private final JTextField field;

    public TextFieldKeyListener(JTextField field) {
        this.field = field;
    }

    /**
     * keyReleased fires after the key has changed the field, so the check sees the new text.
     */
    public void keyReleased(KeyEvent e) {
        updateNextButton(field);
    }

    /** Locks or unlocks Next of the target panel that holds the component. */
    static void updateNextButton(java.awt.Component c) {
        // This walks up the component tree. A field outside any XGSDiPTargetPanel leaves Next
        // unchanged.
        XGSDiPTargetPanel panel = (XGSDiPTargetPanel) SwingUtilities.getAncestorOfClass(XGSDiPTargetPanel.class, c);
        if (panel == null) {
            return;
        }
        if (panel.checkInput()) {
            panel.getInstallerFrame().unlockNextButton(false);
        } else {
            panel.getInstallerFrame().lockNextButton();
        }
    }
}
