/*
 * Shows a small non-modal status window: a centred message label in a dialog that sits at the
 * screen centre, stays on top and ignores close clicks. The constructor builds the whole window
 * through makeUI. Callers then show or hide it with setVisible and change its text with setMessage
 * or setTitle. The main method shows it for three seconds and then ends the program.
 */
package com.izforge.izpack.installer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DialogWithoutButton {

  private JDialog dialog;
  private JLabel  label;

  public DialogWithoutButton(String title, String msg) {
    makeUI(title, msg);
  }

  private void makeUI(String title, String msg) {
    JDialog.setDefaultLookAndFeelDecorated(true);
    dialog = new JDialog((JFrame) null, title, false);
    
    // Only components whose class is exactly JButton are removed; subclasses are left in place.
    removeComponentsByClass(dialog, JButton.class);
    
    dialog.setTitle(title);
    label = new JLabel(msg, SwingConstants.CENTER);
    dialog.add(label);
    dialog.pack();
    // The width grows one pixel per character of the message, so "Starting installer..." (21
    // chars) gives 321 px.
    int width = msg.length() + 300;
    int height = 100;
    dialog.setSize(width, height);
    Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    // Subtracting half the size puts the dialog's middle, not its corner, on the screen centre.
    dialog.setLocation(center.x - (width / 2), center.y - (height / 2));
    dialog.setAlwaysOnTop(true);
    dialog.setResizable(false);
    // A close click does nothing, so only setVisible(false) hides the dialog.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }
  
  
  // Recursively removes every component of exactly the given class from the tree
  private void removeComponentsByClass(Component component, Class clazz) {
    if (component.getClass() == clazz) {
      Container parent = component.getParent();
      parent.remove(component);
      parent.validate();
      parent.repaint();
    } else if (component instanceof Container) {
      Container con = (Container) component;
      // Loops over an array of the children taken before any removal, so removals made during
      // recursion do not disturb the loop.
      Component[] components = con.getComponents();
      for (int i = 0; i < components.length; i++) {
        Component subComponent = components[i];
        removeComponentsByClass(subComponent, clazz);
      }
    }
  }

  
  public void setMessage(String msg) {
    label.setText(msg);
  }

  public static void main(String[] args) {
    String title = "Ridoc GlobalScan";
    String msg = "Starting installer...";
    DialogWithoutButton dlg = new DialogWithoutButton(title, msg);
    dlg.setVisible(true);
    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Ends the program explicitly, because a created dialog can keep Swing's event thread running
    // after main returns.
    Runtime.getRuntime().exit(0);
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public void setVisible(boolean b) {
    dialog.setVisible(b);
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }

}
