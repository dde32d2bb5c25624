/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.event.KeyListener): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel.event;

public interface KeyListener extends java.util.EventListener {

    void keyPressed(KeyEvent event);

    void keyReleased(KeyEvent event);

    void keyTyped(KeyEvent event);
}
