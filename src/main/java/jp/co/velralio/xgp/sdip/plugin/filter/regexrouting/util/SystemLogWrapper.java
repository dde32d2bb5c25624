/*
 * Static helpers forward error, info and debug messages to SystemLog, reordering arguments to its
 * parameter order; failed also raises a PluginException, the others only log and return.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.util;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

public class SystemLogWrapper
{
    public static void failed(
        String category,
        String logTxt,
        int logCode,
        ExceptionType exType,
        String subCategory,
        String sign,
        String err) throws PluginException
    {
        SystemLog.writeError(
            category,
            logTxt,
            subCategory,
            sign,
            logCode,
            err);
        // Raised only after the error is written, so the entry is logged even if the caller
        // rethrows; the fourth argument is fixed at 0.
        throw new PluginException(exType, logTxt, logCode, 0, err);
    }

    public static void failedOnlyWriteLog(
        String category,
        String logTxt,
        int logCode,
        String subCategory,
        String sign,
        String err)
    {
        SystemLog.writeError(
            category,
            logTxt,
            subCategory,
            sign,
            logCode,
            err);
        
    }
    public static void writeInfoLog(
        String category,
        String logTxt,
        String subCategory,
        String sign,
        String info)
    {
        // Info entries always log code 0.
        SystemLog.writeInfo(
            category,
            logTxt,
            subCategory,
            sign,
            0,
            info);
    }
    
    public static void writeDebugLog(String regexName, String dmsName,
            String dstDmsName, String msg)
    {
        // Joins the names and message with colons: dmsName A, dstDmsName B, msg m gives A:B:m.
        SystemLog.writeDebug(regexName,dmsName+":"+dstDmsName+":"+msg);
    }
    
}
