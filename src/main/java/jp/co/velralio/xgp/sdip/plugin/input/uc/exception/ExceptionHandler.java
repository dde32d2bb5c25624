/*
 * Translates a DistSettingException into a DistsettingWrapException. The plugin error type and
 * codes are chosen from the source exception's type and, for missing items, from the kind of item
 * being looked up. Callers invoke it inside their own catch blocks, so the thrown wrapper replaces
 * the original exception. The original message is appended to the new one.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc.exception;

import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;

/**
 * ExceptionHandler<br>
 * Distsettingから発生する例外を変換する.<br>
 *
 *
 */
public class ExceptionHandler {

   
    /**
     * DistsettingExceptionをDistsettingWrapExceptionに変換する
     *
     * @param e DistSettingException e
     * @param targetObjectType type
     * @throws DistsettingWrapException new
     */
    public static void convertToDistsettingWrapException(DistSettingException e,
                                                        String targetObjectType)
    throws DistsettingWrapException {
        // A missing item maps to a separate error type and error code for each item kind: device,
        // profile or project. The action code stays at its default of 0 because the three-argument
        // constructor is used.
        if (e.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
            if (targetObjectType.equals(DistSettingConsts.ItemType.DEVICE)) {
                throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_NO_DEVICE_ITEM,
                                                   52020010,
                                                   "couldnt get device from  Dissteting,detail:"
                                                   + e.getMessage());
            } else if (targetObjectType.equals(DistSettingConsts.ItemType.PROFILE)) {
                throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_NO_PROFILE_ITEM,
                                                   52020045, "couldnt get profile"
                                                   + ".detail:" + e.getMessage());
            } else if (targetObjectType.equals(DistSettingConsts.ItemType.PROJECT)) {
                throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_NO_PROJECT_ITEM,
                                                   52020046, "couldnt get projec"
                                                   + ".detail:" + e.getMessage());
            }
        } else if (e.getType() == DistSettingExceptionType.OPERATE_ITEM_INFO_FAILED) {
            // A failure to operate on item info carries both an error code and an action code. Its
            // message is prefixed with DataStore Exception=.
            throw new DistsettingWrapException(UcPluginExceptionType.OPREATE_ITEM_INFO_FAILED,
                                               30200008,
                                               52020005,
                                               "DataStore Exception="
                                               + e.getMessage());
        } else {
            // Every other DistSettingException type lands here as DISTSETTING_ERROR. A new source
            // type needs its own branch above to get a more specific mapping.
            throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_ERROR,
                                               52020010,
                                               52020005,
                                               "sth wrong with Disseting="
                                               + e.getMessage());
        }


    }
}
