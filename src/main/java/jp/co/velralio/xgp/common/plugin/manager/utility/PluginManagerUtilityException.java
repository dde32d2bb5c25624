package jp.co.velralio.xgp.common.plugin.manager.utility;

/**
 * 
 * The exception class for PluginManagerUtility
 * 
 */

public class PluginManagerUtilityException extends Exception {
	// exception info
	private PluginManagerUtilityExceptionType 	type;
	/**
	 * Defaults are null, 0, 0 and null, and constructors that do not set a field leave these
	 * values in place.
	 */
	private String 					component_ID = null;
	private int 					error_Code = 0;
	private int 					action_Code = 0;
	private java.util.Map 				additional_info = null;

	// for Exception method
	private PluginManagerUtilityException(){
		super();
		this.type = null;
		this.component_ID = null;
		this.error_Code = 0;
		this.action_Code = 0;
	}
	
	/**
	 * PluginManagerUtilityException object initialization.
	 * This method will create PluginManagerUtilityException object's member. 
	 * type will be filled with the input parameter, 
	 * component_ID will be null, 
	 * error_Code will be zero, 
	 * action_Code will be zero, 
	 * additional_Info will be null. 
	 * If they want to fill all the members of the object, 
	 * they have to use another method that supports this via input parameters.
	 *  
	 *  
	 * @param type 
	 * 			specifies PluginManagerUtilityExceptionType type to input exception type
	 */
	public PluginManagerUtilityException(PluginManagerUtilityExceptionType type){
		// component_ID, error_Code, action_Code and additional_info keep their defaults, and the
		// message is null.
		this.type = type;
	}
	/**
	 * PluginManagerUtilityException object initialization.
	 * This method will create PluginManagerUtilityException object's member. 
	 * type will be filled with the input type parameter, 
	 * error_Code will be with the input error_Code parameter, 
	 * action_Code will be with the input action_Code parameter, 
	 * component_ID will be filled with the input component_ID parameter
	 * and additional_Info will be null.
	 *  
	 * @param type 
	 * 			specifies PluginManagerUtilityExceptionType type to input exception type
	 * @param component_ID 
	 * 			specifies String component_ID to input component ID
	 * @param error_Code 
	 * 			specifies int error_Code to input error code
	 * @param action_Code 
	 * 			specifies int action_Code to input action code
	 */
	public PluginManagerUtilityException(PluginManagerUtilityExceptionType type, String component_ID, int error_Code, int action_Code){
		this.type = type;
		this.component_ID = component_ID;
		this.error_Code = error_Code;
		this.action_Code = action_Code;
	}

	/**
	 * PluginManagerUtilityException object initialization.
	 * This method will create PluginManagerUtilityException object's member. 
	 * type will be filled with input type parameter, 
	 * description will be with the input description parameter, 
	 * component_ID will be null, 
	 * error_Code will be zero, 
	 * action_Code will be zero and additional_Info will be null. 
	 * If they want to fill all the members of the object, 
	 * they have to use another method that supports this via input parameters.
	 * 
	 * @param type 
	 * 			specifies PluginManagerUtilityExceptionType type to input exception type
	 * @param description 
	 * 			specifies String descritpion to input description information
	 */
	public PluginManagerUtilityException(PluginManagerUtilityExceptionType type, String description){
		// The description becomes the value returned by getMessage.
		super(description);
		this.type = type;
		this.component_ID = null;
		this.error_Code = 0;
		this.action_Code = 0;
	}

	/**
	 * PluginManagerUtilityException object initialization. 
	 * This method will create PluginManagerUtilityException object's member. 
	 * type will be filled with the input type parameter, 
	 * description will be with the input description parameter, 
	 * component_ID will be filled with the input component_ID parameter, 
	 * error_Code will be filled with the input error_Code parameter, 
	 * action_Code will be filled with the input action_Code parameter 
	 * and additional_Info will be null.
	 *  
	 * @param type 
	 * 			specifies PluginManagerUtilityExceptionType type to input exception type
	 * @param description 
	 * 			specifies String description to input description information
	 * @param component_ID 
	 * 			specifies String component_ID to input component ID
	 * @param error_Code 
	 * 			specifies int error_Code to input error code
	 * @param action_Code 
	 * 			specifies int action_Code to input action code
	 */
	public PluginManagerUtilityException(PluginManagerUtilityExceptionType type, 
										 String description, 
										 String component_ID,
										 int error_Code,
										 int action_Code){
		// Same as the four-argument form, but the description is kept as the exception message.
		super(description);
		this.type = type;
		this.component_ID = component_ID;
		this.error_Code = error_Code;
		this.action_Code = action_Code;
	}

	/**
	 * PluginManagerUtilityException object initialization. 
	 * This method will create PluginManagerUtilityException object's member. 
	 * type will be filled with the input type parameter, 
	 * description will filled with the input description parameter, 
	 * component_ID will filled with the input component_ID parameter, 
	 * error_Code will filled with the input error_Code parameter, 
	 * action_Code will filled with the input action_Code parameter and 
	 * additional_Info will filled with the input additional_Info parameter.
	 *  
	 * @param type 
	 * 			specifies PluginManagerUtilityExceptionType type to input exception type
	 * @param description 
	 * 			specifies String description to input description information
	 * @param component_ID
	 * 			specifies String component_ID to input component ID
	 * @param error_Code 
	 * 			specifies int error_Code to input error code
	 * @param action_Code 
	 * 			specifies int action_Code to input action code
	 * @param additional_Info 
	 * 			specifies Map additional_Info to input additional information
	 */
	public PluginManagerUtilityException(PluginManagerUtilityExceptionType type, 
			 String description, 
			 String component_ID,
			 int error_Code,
			 int action_Code,
			 java.util.Map additional_info){
		super(description);
		this.type = type;
		this.component_ID = component_ID;
		this.error_Code = error_Code;
		this.action_Code = action_Code;
		// The map is stored as the reference passed in; later changes by the caller are visible
		// through getAdditionalInfo.
		this.additional_info = additional_info;
	}

	/**
	 * Returns the value of exception type that is contained by exception object
	 * @return exception type
	 */
	public PluginManagerUtilityExceptionType getType(){
		// Returns the value of exception type that is contained by exception object
		return this.type;
	}	

	/**
	 * Returns exception name by the exception type from the exception object
	 * @return exception name
	 */
	public String getName(){
		// Returns the name of exception type that is contained by exception object
		return type.getName();
	}	

	/**
	 * Returns exception component ID from the exception object
	 * @return exception component ID
	 */
	public String getComponentID(){
		// Returns the component ID that is contained by exception object
		return this.component_ID;
	}

	/**
	 * Sets the value into the exception object component ID
	 * component_ID will be filled with the input component_ID parameter
	 * @param component_ID 
	 * 			specifies String component_ID to exception component ID
	 */
	public void setComponentID(String component_ID){
		// Set the component ID into exception object 
		this.component_ID = component_ID;
	}	

	/**
	 * Returns exception error code from the exception object
	 * @return exception error code
	 */
	public int getErrorCode(){
		// Returns the error_code that is contained by exception object
		return this.error_Code;
	}

	/**
	 * Sets the value to exception object error code.
	 * error_Code will be filled with input error_Code parameter
	 * @param error_Code 
	 * 			specifies int error_Code to set to exception error code
	 */
	public void setErrorCode(int error_Code){
		// Set the error_code that is contained by exception object
		this.error_Code = error_Code;
	}

	/**
	 * Returns exception action code from the exception object.
	 * @return exception action code
	 */
	public int getActionCode(){
		// Returns the action_code that is contained by exception object
		return this.action_Code;
	}

	/**
	 * Sets the value into exception action code
	 * @param action_code 
	 * 			specifies int action_code to set to exception action code
	 */
	public void setActionCode(int action_code){
		// Set the action_code that is contained by exception object
		this.action_Code = action_code;
	}
	
	/**
	 * Returns the value of exception additional info that is contained by exception object
	 * @return exception additional info
	 */
	public java.util.Map getAdditionalInfo(){
		// Returns the additional info that is contained by exception object
		return this.additional_info;
	}

	/**
	 * Sets the value into the exception object additional info
	 * @param additional_Info
	 */
	public void setAdditonalInfo(java.util.Map additional_Info){
		// Set the additional_info that is contained by exception object
		this.additional_info = additional_Info;
	}

}
