/*
 * Checked exception for custom UI part errors; the four-argument constructor also writes a debug
 * log entry.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;

/**
 * カスタムUIパーツ固有例外クラスです。<br>
 */
public class CustomUIPartsException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * メッセージを指定してカスタムUIパーツ固有例外を生成します。<br>
     */
    public CustomUIPartsException(String msg) {
        super(msg);
    }

    /**
     * メッセージ、例外番号を指定してカスタムUIパーツ固有例外を生成します。<br>
     */
    public CustomUIPartsException(int errNum, String clazz, String method, String errMsg) {
        super(errMsg);
        // The class name, method name and message are logged at debug level while the exception is
        // built; errNum is not stored.
        SystemLogWriter.writeDebugLog(clazz, method, errMsg);
    }
}
