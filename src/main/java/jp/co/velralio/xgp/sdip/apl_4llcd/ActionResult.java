/*
 * Outcome of a UI action: an event type code plus a small map of string parameters such as the
 * action, next screen or dialog name.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.HashMap;
import java.util.Map;

public class ActionResult {

    public final static int EVENT_TYPE_NONE         = 0;
    public final static int EVENT_TYPE_FORWARD      = 1;
    public final static int EVENT_TYPE_REFRESH      = 2;
    public final static int EVENT_TYPE_SHOW_DIALOG  = 3;
    public final static int EVENT_TYPE_CLOSE_DIALOG = 4;
    public final static int EVENT_TYPE_TOP_SCREEN   = 5;
    public final static int EVENT_TYPE_CANCEL_SCAN    = 101;
    public final static int EVENT_TYPE_CONTINUE_SCAN  = 102;

    public final static String PARAM_ACTION   		= "action";
    public final static String PARAM_NEXT_SCREEN	= "nextScreen";
    public final static String PARAM_DIALOG_NAME	= "dialogName";

    /**
     * Stays 0, which is EVENT_TYPE_NONE, until setType is called.
     */
    private int type;
    private Map parameters;

    public ActionResult() {
        parameters = new HashMap(2);
    }
    
    /**
     * Returns null for a key that was never set; setParameter only stores Strings, so the cast
     * holds.
     */
    public String getParameter(String key) {
        return (String) parameters.get(key);
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
}
