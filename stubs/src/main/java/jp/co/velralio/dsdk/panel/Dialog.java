/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Dialog): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** A window over its owner; a modal one holds the panel until it is closed. */
public class Dialog extends Window {

    private boolean modal;

    public Dialog(Window owner) {
        this(owner, false);
    }

    public Dialog(Window owner, boolean modal) {
        super(owner);
        this.modal = modal;
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }
}
