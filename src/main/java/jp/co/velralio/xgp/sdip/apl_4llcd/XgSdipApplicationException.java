package jp.co.velralio.xgp.sdip.apl_4llcd;

/**
 * SDiPAppException.
 */
public class XgSdipApplicationException extends XGAplException {

    /**
     * Fixed serial version so serialized forms stay compatible.
     */
    private static final long serialVersionUID = -3597317936198383320L;

    /**
     * 例外種別.
     */
    private String type = ExceptionType.UNEXPECTED_EXCEPTION;

    /**
     * conException.
     */
    public XgSdipApplicationException() {
    }

    /**
     * conException.
     *
     * @param message Exception message
     */
    public XgSdipApplicationException(String message) {
        // The one-argument and no-argument constructors keep the default UNEXPECTED_EXCEPTION
        // type.
        super(message);
    }

    /**
     * conException.
     *
     * @param pType ExceptionType
     * @param message Exception message
     */
    public XgSdipApplicationException(String pType, String message) {
        super(message);
        // The type is stored as given, so null is accepted.
        this.type = pType;
    }

    /**
     * Gettype.
     *
     * @return type str
     */
    public String getExceptionType() {
        return type;
    }
}
