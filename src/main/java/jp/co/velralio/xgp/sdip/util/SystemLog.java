package jp.co.velralio.xgp.sdip.util;

import java.util.Calendar;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;

/**
 * This is SystemLog writer class.
 */
public class SystemLog {
	private int			actionCode		= 0;
	private String	componentID		= "";
	private int			errorCode		= 0;
	private String	level			= "";
	private String	note			= "";
	private String	methodName		= "";
	/**
	 * A null value here is passed on unchanged to SystemLogInfo.
	 */
	private Calendar	registrationDate	= null;
	private String	source			= "";
	private String	jobId			= "";
	
	/**
	 * Not read or changed in this class.
	 */
	private static int		instanceCount = 0;
	
	/**
	 * This is the constructor of SystemLog.
	 * 
	 */
	public SystemLog() {
		super();
		this.reset();
	}

	/**
	 * This is method for setting actionCode.
	 * @param actionCode actionCode
	 */
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * This is method for setting componentID.
	 * @param componentID componentID
	 */
	public void setComponentID(String componentID) {
		this.componentID = componentID;
	}

	/**
	 * This is method for setting errorCode.
	 * @param errorCode errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * This is method for setting note.
	 * @param note note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * This is method for setting methodName.
	 * @param methodName methodName
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * This is method for setting registrationDate.
	 * @param registrationDate registrationDate
	 */
	public void setRegistrationDate(Calendar registrationDate) {
		this.registrationDate = registrationDate;
	}

	/**
	 * This is method for setting source.
	 * @param source source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * This is method for setting jobId.
	 * @param jobId jobId
	 */
	public void setJobID(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * This is the method for writting debug SystemLog.
	 * 
	 */
	public void writeDebug(){
		logDebug(this.jobId, this.componentID, this.source, this.methodName,
			this.errorCode, this.actionCode, this.note, this.registrationDate,
			this.level, null );

		// The fields are cleared after each write, so fields set for one entry do not carry over
		// into the next.
		this.reset();
	}

	/**
	 * This is the method for writting info SystemLog.
	 * 
	 */
	public void writeInfo(){
		logInfo(this.jobId, this.componentID, this.source, this.methodName,
			this.errorCode, this.actionCode, this.note, this.registrationDate,
			this.level, null );

		this.reset();
	}

	/**
	 * This is the method for writting warning SystemLog.
	 * 
	 */
	public void writeWarning(){
		logWarning(this.jobId, this.componentID, this.source, this.methodName,
			this.errorCode, this.actionCode, this.note, this.registrationDate,
			this.level, null );

		this.reset();
	}

	/**
	 * This is the method for writting error SystemLog.
	 * 
	 */
	public void writeError(){
		logError(this.jobId, this.componentID, this.source, this.methodName,
			this.errorCode, this.actionCode, this.note, this.registrationDate,
			this.level, null );

		this.reset();
	}

	/**
	 * This is the method for writting fatal SystemLog.
	 * 
	 */
	public void writeFatal(){
		logFatal(this.jobId, this.componentID, this.source, this.methodName,
			this.errorCode, this.actionCode, this.note, this.registrationDate,
			this.level, null );

		this.reset();
	}

	/**
	 * This is reset method which reset parameters of logging method to default.
	 * 
	 */
	private void reset(){
		this.actionCode		= 0;
		this.componentID	= "";
		this.errorCode		= 0;
		this.level			= "";
		this.note			= "";
		this.methodName		= "";
		this.registrationDate	= null;
		this.source			= "";
		this.jobId			= "";
	}

	/**
	 * This method returns true if debug level logging is enabled. 
	 * @return boolean true if debug level logging is enabled
	 */
	public static boolean isDebugEnabled(){
		org.apache.log4j.Logger logger = null;
		logger = getLogger();

		// The cast is allowed because log4j Logger extends Category.
		return ( (Category)logger ).isDebugEnabled();
	}

	/**
	 * This method returns true if info level logging is enabled. 
	 * @return boolean true if info level logging is enabled
	 */
	public static boolean isInfoEnabled(){
		org.apache.log4j.Logger logger = null;
		logger = getLogger();

		return ( (Category)logger ).isInfoEnabled();
	}

	/**
	 * Writes the log file if the logging level is debug level,
	 * with only the job ID and the note set.
	 * 
	 * @param jobId Job ID.
	 * @param note Contents.
	 */
	public static void writeDebug(String jobId, String note){
		logDebug(jobId, null, null, null,
			0, 0, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is debug level.
	 * 
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param note Contents.
	 */
	public static void writeDebug(String jobId, String componentID, String source, String methodName, int errorCode, String note){
		logDebug(jobId, componentID, source, methodName,
			errorCode, 0, note, null,
			null, null );
	}

	public static void writeDebug(String jobId, String componentID, String source, String methodName, int errorCode, int actionCode, String note){
		logDebug(jobId, componentID, source, methodName,
			errorCode, actionCode, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is info level.
	 * This method should be used to log the information related to 
	 * the end of process normally or user operation.
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param note Contents.
	 */
	public static void writeInfo(String jobId, String componentID, String source, String methodName, int errorCode, String note){
		logInfo(jobId, componentID, source, methodName,
			errorCode, 0, note, null,
			null, null );
	}

	public static void writeInfo(String jobId, String componentID, String source, String methodName, int errorCode, int actionCode, String note){
		logInfo(jobId, componentID, source, methodName,
			errorCode, actionCode, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is warning level.
	 * 
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param note Contents.
	 */
	public static void writeWarning(String jobId, String componentID, String source, String methodName, int errorCode, String note){
		logWarning(jobId, componentID, source, methodName,
			errorCode, 0, note, null,
			null, null );
	}

	public static void writeWarning(String jobId, String componentID, String source, String methodName, int errorCode, int actionCode, String note){
		logWarning(jobId, componentID, source, methodName,
			errorCode, actionCode, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is error level.
	 * The application could continue working properly for this error. 
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param note Contents.
	 */
	public static void writeError(String jobId, String componentID, String source, String methodName, int errorCode, String note){
		logError(jobId, componentID, source, methodName,
			errorCode, 0, note, null,
			null, null );
	}

	public static void writeError(String jobId, String componentID, String source, String methodName, int errorCode, int actionCode, String note){
		logError(jobId, componentID, source, methodName,
			errorCode, actionCode, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is fatal level.
	 *
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param note Contents.
	 */
	public static void writeFatal(String jobId, String componentID, String source, String methodName, int errorCode, String note){
		logFatal(jobId, componentID, source, methodName,
			errorCode, 0, note, null,
			null, null );
	}

	public static void writeFatal(String jobId, String componentID, String source, String methodName, int errorCode, int actionCode, String note){
		logFatal(jobId, componentID, source, methodName,
			errorCode, actionCode, note, null,
			null, null );
	}

	/**
	 * Writes the log file if the logging level is debug level.
	 * 
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param actionCode Action code.
	 * @param note Contents.
	 * @param registrationDate Error occurred or the date and time when the log
	 * is output.
	 * @param level Log level indicating the seriousness.
	 * @param logger not used
	 */
	private static void logDebug(String jobId, String componentID, String source, String methodName,
								int errorCode, int actionCode, String note, Calendar registrationDate,
								String level, org.apache.log4j.Logger logger ){

		org.apache.log4j.Logger l4jLogger = getLogger();
		
		// Debug and info check the level before building the log object. Warning, error and fatal
		// build it every time and let log4j do the filtering.
		if ( l4jLogger.isDebugEnabled() ) {
			SystemLogInfo logInfo = new SystemLogInfo();
			logInfo.setSource(source);
			logInfo.setComponentID(componentID);
			logInfo.setErrorCode(errorCode);
			logInfo.setActionCode(actionCode);
			logInfo.setNote(note);
			logInfo.setPosition(methodName);
			logInfo.setRegistrationDate(registrationDate);
			logInfo.setLevel(level);
			logInfo.setJobId(jobId);
			l4jLogger.debug( logInfo );
		}
	}

	/**
	 * Writes the log file if the logging level is info level.
	 * This method should be used to log the information related to 
	 * the end of process normally or user operation.
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param actionCode Action code.
	 * @param note Contents.
	 * @param registrationDate Error occurred or the date and time when the log
	 * is output.
	 * @param level Log level indicating the seriousness.
	 * @param logger not used
	 */
	private static void logInfo(String jobId, String componentID, String source, String methodName,
								int errorCode, int actionCode, String note, Calendar registrationDate,
								String level, org.apache.log4j.Logger logger ){
		org.apache.log4j.Logger l4jLogger = getLogger();

		if ( l4jLogger.isInfoEnabled() ) {
			SystemLogInfo logInfo = new SystemLogInfo();
			logInfo.setSource(source);
			logInfo.setComponentID(componentID);
			logInfo.setErrorCode(errorCode);
			logInfo.setActionCode(actionCode);
			logInfo.setNote(note);
			logInfo.setPosition(methodName);
			logInfo.setRegistrationDate(registrationDate);
			logInfo.setLevel(level);
			logInfo.setJobId(jobId);
			l4jLogger.info( logInfo );
		}
	}

	/**
	 * Writes the log file if the logging level is warning level.
	 * 
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param actionCode Action code.
	 * @param note Contents.
	 * @param registrationDate Error occurred or the date and time when the log
	 * is output.
	 * @param level Log level indicating the seriousness.
	 * @param logger not used
	 */
	private static void logWarning(String jobId, String componentID, String source, String methodName,
								int errorCode, int actionCode, String note, Calendar registrationDate,
								String level, org.apache.log4j.Logger logger ){
		org.apache.log4j.Logger l4jLogger = getLogger();

		SystemLogInfo logInfo = new SystemLogInfo();
		logInfo.setSource(source);
		logInfo.setComponentID(componentID);
		logInfo.setErrorCode(errorCode);
		logInfo.setActionCode(actionCode);
		logInfo.setNote(note);
		logInfo.setPosition(methodName);
		logInfo.setRegistrationDate(registrationDate);
		logInfo.setLevel(level);
		logInfo.setJobId(jobId);
		l4jLogger.warn( logInfo );
	}

	/**
	 * Writes the log file if the logging level is error level.
	 * The application could continue working properly for this error. 
	 *  
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param actionCode Action code.
	 * @param note Contents.
	 * @param registrationDate Error occurred or the date and time when the log
	 * is output.
	 * @param level Log level indicating the seriousness.
	 * @param logger not used
	 */
	private static void logError(String jobId, String componentID, String source, String methodName,
								int errorCode, int actionCode, String note, Calendar registrationDate,
								String level, org.apache.log4j.Logger logger ){
		org.apache.log4j.Logger l4jLogger = getLogger();

		SystemLogInfo logInfo = new SystemLogInfo();
		logInfo.setSource(source);
		logInfo.setComponentID(componentID);
		logInfo.setErrorCode(errorCode);
		logInfo.setActionCode(actionCode);
		logInfo.setNote(note);
		logInfo.setPosition(methodName);
		logInfo.setRegistrationDate(registrationDate);
		logInfo.setLevel(level);
		logInfo.setJobId(jobId);
		l4jLogger.error( logInfo );
	}

	/**
	 * Writes the log file if the logging level is fatal level.
	 *
	 * @param jobId Job ID.
	 * @param componentID Identifies component.
	 * @param source to indentify the server
	 * @param methodName Indicates the class name and method name in which
	 * the log is output. Method name is optional.
	 * @param errorCode Error code. Use when an error occurs or for warning
	 * information.
	 * @param actionCode Action code.
	 * @param note Contents.
	 * @param registrationDate Error occurred or the date and time when the log
	 * is output.
	 * @param level Log level indicating the seriousness.
	 * @param logger not used
	 */
	private static void logFatal(String jobId, String componentID, String source, String methodName,
								int errorCode, int actionCode, String note, Calendar registrationDate,
								String level, org.apache.log4j.Logger logger ){
		org.apache.log4j.Logger l4jLogger = getLogger();

		SystemLogInfo logInfo = new SystemLogInfo();
		logInfo.setSource(source);
		logInfo.setComponentID(componentID);
		logInfo.setErrorCode(errorCode);
		logInfo.setActionCode(actionCode);
		logInfo.setNote(note);
		logInfo.setPosition(methodName);
		logInfo.setRegistrationDate(registrationDate);
		logInfo.setLevel(level);
		logInfo.setJobId(jobId);
		l4jLogger.fatal( logInfo );
	}

	/**
	 * This method returns the instance of Logger
	 * @return the logger for the SystemLog class
	 */
	private static org.apache.log4j.Logger getLogger(){
		org.apache.log4j.Logger logger = null;
		// log4j keeps one logger per name, so calling this each time returns the same logger.
		logger = org.apache.log4j.Logger.getLogger( SystemLog.class );
		
		return logger;
	}
}
