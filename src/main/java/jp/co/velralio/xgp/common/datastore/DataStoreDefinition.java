/*
 * Holds the ID and the two class names needed to build one DataStore. The constructor checks that
 * each is non-blank and that both classes load. The setters also load the class before assigning,
 * so only names that Class.forName resolved are stored.
 */
package jp.co.velralio.xgp.common.datastore;

import jp.co.velralio.xgp.common.util.ExceptionHelper;

/*
 * This class encapsulates information needed to create a DataStore object.
 */
public class DataStoreDefinition {
	private String dataStoreId;
    private String dataStoreClassName;
    private String dataFactoryClassName;

    public DataStoreDefinition(String dataStoreId,
			String dataStoreClassName,
			String dataFactoryClassName) {
        // An ID such as "  " is rejected too, since trim() leaves it empty.
        if ((dataStoreId == null) || (dataStoreId.trim().length() == 0)) {
        	throw new NullPointerException("ERROR: datastoreID cannot be null or empty string!");
        }
        if ((dataStoreClassName == null) || (dataStoreClassName.trim().length() == 0)) {
        	throw new NullPointerException("ERROR: datastoreClassName cannot be null or empty string!");
        }
        if ((dataFactoryClassName == null) || (dataFactoryClassName.trim().length() == 0)) {
        	throw new NullPointerException("ERROR: datastoreClassName cannot be null or empty string!");
        }
        
        this.dataStoreId = dataStoreId;
        try {
        	// Class.forName also initializes the class, so any static initializer of the named
        	// class runs here.
        	Class.forName(dataStoreClassName);
        	this.dataStoreClassName = dataStoreClassName;
        	
			Class.forName(dataFactoryClassName);
			this.dataFactoryClassName = dataFactoryClassName;
        } catch(java.lang.ClassNotFoundException e) {
        	// The checked exception becomes the cause of an unchecked one, so this constructor,
        	// and createDataStore which calls it, declare no checked exceptions.
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        }
	}

	public String getDataStoreId() {
		return dataStoreId;
	}

    /**
     * Loading happens before assignment, so the field keeps its old value when the class is not
     * found.
     */
    public void setDataStoreClassName(String dataStoreClassName)
    throws ClassNotFoundException{
        Class.forName(dataStoreClassName);
        this.dataStoreClassName = dataStoreClassName;
    }

    public String getDataStoreClassName() {
        return dataStoreClassName;
    }

    public void setDataFactoryClassName(String dataFactoryClassName)
    throws ClassNotFoundException{
        Class.forName(dataFactoryClassName);
        this.dataFactoryClassName = dataFactoryClassName;
    }

    public String getDataFactoryClassName() {
        return dataFactoryClassName;
    }
}
