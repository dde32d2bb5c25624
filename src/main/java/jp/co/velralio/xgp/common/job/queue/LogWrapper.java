/*
 * Writes job-queue errors to log4j as SystemLogInfo records and, when a class-wide debug flag is
 * on, also prints timestamped debug lines to standard output. setDebugMode reads the flag from
 * GlobalConfiguration; until it is called the flag stays false and debug output is dropped.
 * writeSystemInternalErrLog always logs the error and, in debug mode, echoes it through debug. The
 * debug overloads build a bracketed key and timestamp before printing.
 */
package jp.co.velralio.xgp.common.job.queue;

import java.util.Calendar;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * ジョブキューのエラーログを SystemLogInfo でラップして出力するクラスです。<br>
 * 
 */
public class LogWrapper {
    
    //========================<static>=========================

    public static final String GCKEY_DEBUG_JOBQUEUE = "JobQueue.debug";

    /**
     * Static, so one setting applies to every caller of this class.
     */
    private static boolean debug_ = false;

    //========================<public>=========================

    public static void writeSystemInternalErrLog( String clssNm,
            String prcssNm, String msg ){

        // Each error record carries this fixed code, component ID and action code; only the class,
        // the process name and the message change per call.
        int errId = 11700100;
        String componentId = "platform";
        int ActionCode = 0;
        SystemLogInfo sysInfo = new SystemLogInfo();
        sysInfo.setComponentID( componentId );
        sysInfo.setSource( clssNm );
        sysInfo.setPosition( prcssNm );
        sysInfo.setErrorCode( errId );
        sysInfo.setNote( msg );
        sysInfo.setActionCode( ActionCode );

        Category category = Logger.getLogger( LogWrapper.class );
        // Any Throwable from logging is caught and printed, so a logging failure never reaches the
        // caller.
        try {
            category.error( sysInfo );
            if ( debug_ ) {
                debug( clssNm + "#" + prcssNm, msg );
            }
        }
        catch ( Throwable e ) {
            e.printStackTrace();
        }
    }
    
    public static void debug(Object obj, String msg)
    {
        StringBuffer key = new StringBuffer();

        try {
            // The key takes the form className@hexHash; if obj is null, the exception is
            // swallowed, the key stays empty, and the message is still printed.
            key   .append( obj.getClass().getName() )
                  .append( "@" )
                  .append( Integer.toHexString( obj.hashCode() ) );
        }
        catch ( Throwable e ) {
        }

        debug( key.toString(), msg );
    }

    public static void debug(String key, String msg)
    {
        // Returns before any formatting when debug mode is off.
        if ( !debug_ )
        {
            return;
        }
        StringBuffer msgBuf = new StringBuffer();

        try {
            msgBuf.append( "[" )
                  .append( key )
                  .append( "]" );

            StringBuffer deposite = new StringBuffer();
            // Builds year, then two-digit month, day, "-", two-digit hour, minute and second, and
            // three-digit milliseconds. MONTH gets +1 because Calendar counts months from zero.
            // Each field calls Calendar.getInstance() again, so fields can come from slightly
            // different moments.
            deposite.append("[")
                    .append(Calendar.getInstance().get(Calendar.YEAR))
                    .append(padNumber(Calendar.getInstance().get(Calendar.MONTH) + 1, 2 ))
                    .append(padNumber(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 2))
                    .append("-")
                    .append(padNumber(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 2))
                    .append(padNumber(Calendar.getInstance().get(Calendar.MINUTE), 2))
                    .append(padNumber(Calendar.getInstance().get(Calendar.SECOND), 2))
                    .append(padNumber(Calendar.getInstance().get(Calendar.MILLISECOND), 3))
                    .append("]");
            msgBuf.append(deposite.toString());
        }
        catch ( Throwable e ) {
        }

        // Appended outside the try, so the message is printed even if building the key or
        // timestamp failed.
        msgBuf.append( msg );

        System.out.println( msgBuf.toString() );
    }

    /**
     * 指定した桁幅に足りない桁を補う.<br>
     * @param number 補完する数値
     * @param length 対象幅
     * @return 補完後
     */
    private static String padNumber( int number, int length )
    {
        // Left-pads with zeros: padNumber(7, 2) gives "07" and padNumber(42, 3) gives "042"; a
        // number whose text already reaches length is returned unchanged.
        String strNumber = "" + number;
        for( int idx = strNumber.length(); idx < length ; idx++ )
        {
            strNumber = "0" + strNumber;
        }
        return strNumber;
    }

    public static void setDebugMode( GlobalConfiguration gc ){
        try {
            // Defaults to false when the key is absent; if the read throws, debug_ keeps its
            // previous value.
            debug_ = gc.getBoolean(
                    GCKEY_DEBUG_JOBQUEUE,
                    false );
        }
        catch ( Throwable e ) {
            e.printStackTrace();
        }
    }


    //========================<private>=========================
    
}
