/*
 * Holds one data-store setting: an ID plus the names of a datastore class and a datafactory class.
 * The constructor and both setters load each class name with Class.forName before storing it, so
 * each stored class name is one the class loader found when it was set.
 */
package jp.co.velralio.xgp.common.datastore;

import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * 
 * <p>
 * 
 * data-store.xml에서의각각data-store 설정단위를 나타내는 클래스
 * 
 * </p>
 *
 */
public class DataStoreDefinition {

    /**
     * 
     * 데이터 초기화
     * 
     * @param dataStoreID datastore
     * @param datastoreClassName datastore클래스이름
     * @param datafactoryClassName datafactory클래스이름
     */

    public DataStoreDefinition(String dataStoreID,
            String datastoreClassName, String datafactoryClassName){

        // Blank input is rejected as well as null: a name made only of spaces fails
        // trim().length() == 0 and also raises NullPointerException.
        if (dataStoreID == null || dataStoreID.trim().length() == 0) {
            throw new NullPointerException("ERROR: datastoreID cannot be null or empty string!");
        }
        if (datastoreClassName == null || datastoreClassName.trim().length() == 0) {
            throw new NullPointerException("ERROR: datastoreClassName cannot be null or empty string!");
        }
        if (datafactoryClassName == null || datafactoryClassName.trim().length() == 0) {
            throw new NullPointerException("ERROR: datafactoryClassName cannot be null or empty string!");
        }
        this._dataStoreId = dataStoreID;
        // Class.forName loads and initializes each class, so its static initializers run here. A
        // missing class becomes a RuntimeException, which is handed to ExceptionHelper.initCause
        // together with the ClassNotFoundException and then thrown.
        try {
            Class.forName(datastoreClassName);
            this._datastoreClassName = datastoreClassName;
            Class.forName(datafactoryClassName);
            this._datafactoryClassName = datafactoryClassName;
        } catch (ClassNotFoundException e) {
            RuntimeException re = new RuntimeException();
            ExceptionHelper.initCause(re, e);
            throw re;
        }
    }

    /**
     * 
     * datastore ID
     * @return datastore ID
     * 
     */
    public String getDataStoreId() {
        return this._dataStoreId;
    }

    /**
     * 
     * datastore__clazz이름 설정
     * 
     * @param datastoreClassName  datastore클래스이름
     * @throws ClassNotFoundException
     * 
     */
    public void setDataStoreClassName(String datastoreClassName)throws ClassNotFoundException{
        // If the class cannot be found, ClassNotFoundException is thrown before the assignment, so
        // the old name stays. Unlike the constructor, this setter makes no blank check.
        Class.forName(datastoreClassName);
        this._datastoreClassName = datastoreClassName;
    }

    /**
     * 
     * datastore clazz 이름
     * 
     * @return datastore clazz 이름
     * 
     */
    public String getDataStoreClassName(){
            return this._datastoreClassName;
    }

    /**
     * 
     * datafactory class이름 설정
     * 
     * @param datafactoryClassName
     * @throws ClassNotFoundException
     * 
     */
    public void setDataFactoryClassName(String datafactoryClassName)throws ClassNotFoundException{
        // As with the datastore setter, a failed lookup leaves the previous factory name
        // unchanged.
        Class.forName(datafactoryClassName);
        this._datafactoryClassName = datafactoryClassName;
    }

    /**
     * 
     * datafactory class 이름
     * 
     * @return datafactory class 이름
     */
    public String getDataFactoryClassName(){
            return this._datafactoryClassName;
    }

    /**
     * Set only in the constructor; no setter exists for the ID.
     */
    private String _dataStoreId;
    private String _datastoreClassName;
    private String _datafactoryClassName;
}
