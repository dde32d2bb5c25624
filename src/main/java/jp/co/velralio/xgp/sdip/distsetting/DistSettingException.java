/*
 * A checked exception that carries a DistSettingExceptionType naming the cause, an optional
 * message and a list of error details.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.ArrayList;
import java.util.List;

public class DistSettingException extends Exception {

    private static final long serialVersionUID = 2377528954067536799L;

    public DistSettingException(final DistSettingExceptionType pType) {
        super();
        _type = pType;
    }

    public DistSettingException(final DistSettingExceptionType pType,
            final String pMessage) {
        super(pMessage);
        _type = pType;
    }

    public DistSettingException(final DistSettingExceptionType pType,
            final String pMessage, final List pErrorInfo) {
        super(pMessage);
        _type = pType;
        // A null list keeps the empty default, so getErrorItemInfo never returns null. A non-null
        // list is kept as passed, not copied.
        if (pErrorInfo != null) {
            _errorInfo = pErrorInfo;
        }
    }

    public DistSettingExceptionType getType() {
        return _type;
    }

    /**
     * Throws NullPointerException when the exception was built with a null type.
     */
    public String getName() {
        return this._type.getName();
    }

    // 異常要因の情報リスト
    public List getErrorItemInfo() {
        return this._errorInfo;
    }

    private DistSettingExceptionType _type;
    private List _errorInfo = new ArrayList();
}
