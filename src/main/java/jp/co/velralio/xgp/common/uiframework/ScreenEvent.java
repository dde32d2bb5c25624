/*
 * Fixed set of screen lifecycle events used as typed constants. There are eight public static
 * instances with ids 0 to 7, paired as before/after for init, page scroll, tab switch and
 * list-in-tab page scroll. The private constructor means these eight are the only instances, so
 * events can be compared by reference or by getEventId().
 */
package jp.co.velralio.xgp.common.uiframework;

public class ScreenEvent 
{
    /**
     * Screenを初期化される前に発生します。 
     */
    public static ScreenEvent INIT_BEFORE = new ScreenEvent (0);
    
    /**
     * Screenを初期化された後に発生します。 
     */
    public static ScreenEvent INIT_AFTER = new ScreenEvent (1);
    
    /**
     * ページを移動する前に発生します。
     */
    public static ScreenEvent SCROLL_PAGE_BEFORE = new ScreenEvent(2);
    
    /**
     * ページが移動された後に発生します。
     */
    public static ScreenEvent SCROLL_PAGE_AFTER = new ScreenEvent(3);
    
    /**
     * Tabを移動する前に発生します。
     */
    public static ScreenEvent SWITCH_TAB_BEFORE = new ScreenEvent(4);
    
    /**
     * Tabが移動された後に発生します。
     */
    public static ScreenEvent SWITCH_TAB_AFTER = new ScreenEvent(5);
    
    /**
     * TabにあるListのページを移動する前に発生します。
     */
    public static ScreenEvent SCROLL_TAB_PAGE_BEFORE = new ScreenEvent(6);
    
    /**
     * TabにあるListのページが移動された後に発生します。
     */
    public static ScreenEvent SCROLL_TAB_PAGE_AFTER = new ScreenEvent(7);
    
    
    //イベントID
    private int eventId = -1;
    
    /**
     * Private, so no instances exist beyond the eight constants, each with a distinct id.
     */
    private ScreenEvent(int eventId) {
        this.eventId = eventId;
    }
    
    /**
     * イベントIDを取得する。 
     * @return イベントID
     */
    public int getEventId() {
        // The -1 default is always replaced in the constructor, so every instance returns a value
        // from 0 to 7.
        return eventId;
    }
}
