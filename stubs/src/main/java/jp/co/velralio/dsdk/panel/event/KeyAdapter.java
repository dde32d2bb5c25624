/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.event.KeyAdapter): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel.event;

public abstract class KeyAdapter implements KeyListener {

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }
}
