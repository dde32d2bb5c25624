package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.List;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * UIActionHandler2.java
 * Interface for handling various screen events triggered from the UI.
 * This interface defines the method doAction @return ActionResult
 * using which action result is sent to the UI browser.
 */
public interface UIActionHandler2
{

    /**
     * Handles one UI event and returns the result sent back to the browser. Unlike
     * UIActionHandler, extra arguments arrive as a List, and ACL failures are reported through
     * ACLException.
     */
    ActionResult doAction( final String categoryId, final String actionId,
            final String optional, final Document screenData, final List argList )
            throws UIActionException, ACLException;

}
