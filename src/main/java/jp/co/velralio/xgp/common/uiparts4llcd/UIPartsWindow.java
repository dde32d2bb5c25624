package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * This interface is used to add/remove/handle an UIParts in a window.
 */
public interface UIPartsWindow extends UIPartsComponent {

    /**
     * This flag shows if UIPartsWindow is in window mode.
     */
    public static final int MODE_WINDOW = 0;

    /**
     * This flag shows if UIPartsWindow is in dialog mode.
     */
    public static final int MODE_DIALOG = 1;

    /**
     * This method is used to create an UIPartsWindow.
     */
    abstract void create();

    /**
     * This method is used to destroy an UIPartsWindow.
     */
    abstract void destroy();

    /**
     * This method is used to show an UIParts.
     */
    public abstract void show();

    /**
     * This method hides the UIParts.
     */
    public abstract void dispose();

    /**
     * This method is to show whichever the UIParts Component is shown or hidden.
     * @return true if the window is shown, otherwise return false.
     */
    public abstract boolean isShowing();

    /**
     * Brings the window to the front.
     */
    public abstract void toFront();

    /**
     * Adds a component to this window.
     */
    public abstract void add(UIPartsComponent component);

    /**
     * Removes a component from this window.
     */
    public abstract void remove(UIPartsComponent component);

    /**
     * Removes all components from this window.
     */
    public abstract void removeAll();

    /**
     * Returns the appearance name of this window.
     */
    public abstract String getAppearance();

    /**
     * Sets the appearance name of this window.
     */
    public abstract void setAppearance(String appearance);

    /**
     * Gets the UIParts Component searched from ID, and returns an UIParts Component in the window.
     * @param uiPartsID UIParts Component ID
     * @return UIParts Component
     */
    public abstract UIPartsComponent getUIPartsComponent(String uiPartsID);

    /**
     * This method gets the display mode of an UIPartsWindow
     * @return MODE_WINDOW if 0,or MODE_DIALOG if 1
     */
    public int getWindowMode();
    
}
