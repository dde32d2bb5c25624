package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;

/**
 * A work which is put into the initializer's queue.
 */
public abstract class ActionTask {
   /**
    * The id is not stored.
    */
   public ActionTask(String id) {

    }

    /**
     * perform action.
     * @param success successfully.
     * @throws UIFrameworkException .
     */
    abstract void perform(boolean success) throws UIFrameworkException;
}
