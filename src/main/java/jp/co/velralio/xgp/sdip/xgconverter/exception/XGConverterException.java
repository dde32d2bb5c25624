/*
 * Checked exception that carries an XGConverterExceptionType along with the usual message and
 * cause. Each constructor matches one of Exception's constructors and also records the type.
 */
package jp.co.velralio.xgp.sdip.xgconverter.exception;

/**
 * Exceptionのクラスです。
 */
public class XGConverterException extends Exception {
	
	private static final long serialVersionUID = 4857580921625980940L;
	private XGConverterExceptionType _type;
	
	public XGConverterException(XGConverterExceptionType type){
		super();
		_type = type;
	}
	
	public XGConverterException(XGConverterExceptionType type,String message) {
		super(message);
		_type = type;
	}
	
	public XGConverterException(XGConverterExceptionType type,Throwable cause){
		super(cause);
		_type = type;
	}
	
	public XGConverterException(XGConverterExceptionType type,String message,Throwable cause){
		super(message, cause);
		_type = type;
	}
	
	public XGConverterExceptionType getType(){
		return _type;
	}
	
	/**
	 * If a constructor was given a null type, this throws NullPointerException.
	 */
	public String getName(){
		return _type.getName();
	}
}
