package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.DataSourceException;

/**
 * 
 * Instances of <code>DataSource</code> map plugin request to address data.<br>
 * 
 */
public interface DataSource {

    /**
     * init data area<br>
     * 
     * @param params initialization parameters
     * 
     * @throws DataSourceException DataSourceException
     */
    void init(final Map params) throws DataSourceException;

    /**
     * get all address data<br>
     * [DataSource Type] LDAP: get all address<br>
     * File: get all address<br>
     * Internal DB: get all address from internal DB<br>
     * LDAPAndInternal: get all address from LDAP<br>
     * LDAPAndFile:get all addres from LDAP<br>
     * FileAndInternal:get all address from internal DB<br>
     * [DataSet Type]<br>
     * From DataSet whose source typeis LDAP, get all address.<br>
     * From DataSet whose source type is File, get all address.<br>
     * <br>
     * @return all address data list of contents in area
     * @throws DataSourceException datasource exception, process error
     */
    List getList() throws DataSourceException;

    /**
     * get matching data which name matches or index matches prefix in specific letter<br>
     * [DataSource Type] LDAP: search from LDAP<br>
     * File: search from memory<br>
     * Internal DB: search from internal DB<br>
     * LDAPAndInternal: search from LDAP<br>
     * LDAPAndFile:search from LDAP<br>
     * FileAndInternal:search from internal DB<br>
     * [DataSet Type]<br>
     * From DataSet whose source type is LDAP, search from LDAP.<br>
     * From DataSet whose source type is File,search from File.<br>
     * @param letters specific letter
     * @return matching address data list
     * @throws DataSourceException datasource exception, process error
     */
    List search(final String letters) throws DataSourceException;

    /**
     * get matching data which name matches or index matches prefix in specific letter<br>
     * [DataSource Type] LDAP: search from LDAP<br>
     * File: search from memory<br>
     * Internal DB: search from internal DB<br>
     * LDAPAndInternal: search from LDAP<br>
     * LDAPAndFile:search from LDAP<br>
     * FileAndInternal:search from internal DB<br>
     * [DataSet Type]<br>
     * From DataSet whose source type is LDAP, search from LDAP.<br>
     * From DataSet whose source type is File,search from File.<br>
     * @param letters specific letter
     * @param index where letters matches to be the beginning.
     *             if you don't need index operator can be set to null.
     * @return matching address data list
     * @throws DataSourceException datasource exception, process error
     */
    List search(final String letters, final String index) throws DataSourceException;

    /**
     * get matching data which name matches or index matches prefix in specific letter<br>
     * [DataSource Type] LDAP: search from LDAP<br>
     * File: search from memory<br>
     * Internal DB: search from internal DB<br>
     * LDAPAndInternal: search from LDAP<br>
     * LDAPAndFile:search from LDAP<br>
     * FileAndInternal:search from internal DB<br>
     * [DataSet Type]<br>
     * From DataSet whose source type is LDAP, search from LDAP.<br>
     * From DataSet whose source type is File,search from File.<br>
     * @param letters specific letter
     * @param index where letters matches to be the beginning<br>
     *             if you don't need index operator can be set to null
     * @param res page information
     * @return matching address data list
     * @throws DataSourceException datasource exception, process error
     */
    List search(final String letters, final String index, PagedResultInfo res) throws DataSourceException;

    /**
     * get matching data which name matches or index matches prefix in specific letter<br>
     * [DataSource Type] LDAP: search from LDAP<br>
     * File: search from memory<br>
     * Internal DB: search from internal DB<br>
     * LDAPAndInternal: search from LDAP<br>
     * LDAPAndFile:search from LDAP<br>
     * FileAndInternal:search from internal DB<br>
     * [DataSet Type]<br>
     * From DataSet whose source type is LDAP, search from LDAP.<br>
     * From DataSet whose source type is File,search from File.<br>
     * @param letters specific letter
     * @param index where letters matches to be the beginning<br>
     *             if you don't need index operator can be set to null
     * @param res page information
     * @param sortKey sort key
     * @return matching address data list
     * @throws DataSourceException datasource exception, process error
     */
    List sortSearch(final String letters, final String index, PagedResultInfo res, final String sortKey)
            throws DataSourceException;

    /**
     * release the area
     * 
     * @throws DataSourceException DataSourceException
     */
    void release() throws DataSourceException;

    /**
     * checkConnection
     * 
     * @param params Map
     * @throws DataSourceException DataSourceException
     */
    void checkConnection(Map params) throws DataSourceException;

    /**
     * Initialize certificate API
     * @param jobData settings information
     * @throws DataSourceException DataSourceException
     */
    void initCertificate(final Map jobData) throws DataSourceException;

    /**
     * Get Certificate list
     * @param users targeted users
     * @param scope target scope, this option is enabled only if LDAP source
     * @param entries search scope
     * @return list of certificate data
     * @throws DataSourceException Error on getting certificate
     */
    List getCertificationList(List users, String scope, List entries) throws DataSourceException;
}
