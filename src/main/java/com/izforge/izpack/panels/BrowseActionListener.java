package com.izforge.izpack.panels;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the data path's browse button of XGSDiPTargetPanel, called after the folder chooser
 * has filled the field: Next is unlocked when both paths hold text.
 */
public class BrowseActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        // Ignores events whose source is not a Component, since updateNextButton takes one.
        if (e.getSource() instanceof Component) {
            TextFieldKeyListener.updateNextButton((Component) e.getSource());
        }
    }
}
