package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * 
 * Need Not Embedded Interface.
 *
 */
public interface ToSMTPNotEmbeddedIF {

    /**
     * 
     * Get File Name List.
     *
     * @param settings settings map
     * 
     * @return file name list
     */
    List getFileNameList(final Map settings);

    /**
     * 
     * The method to check the connection.
     *
     * @param ldapPassword ldap password
     * @param settings settings
     * 
     * @throws PluginException PluginExcpetion
     */
    void checkConnection(final String ldapPassword, final Map settings) throws PluginException;

    /**
     * 
     * Set the items of LDAP authentication mode.
     * 
     * @param jobInfo jobInfo
     * @param destination smime or mdn
     * @return LDAP authentication list
     * @throws PluginException PluginException
     */
    List setLdapAuthModeComboBox(final Map jobInfo, final String destination) throws PluginException;

    /**
     * 
     * Handles a click on the LDAP setting for S/MIME.
     * 
     * @param jobInfo jobInfo
     * @param result UIEventResult
     */
    void onClickLdapSettingForSmime(final Map jobInfo, final UIEventResult result);

    /**
     * 
     * Handles a click on the LDAP setting for address search.
     * 
     * @param jobInfo jobInfo
     * @param result UIEventResult
     */
    void onClickLdapSettingForAddressSearch(final Map jobInfo, final UIEventResult result);

    /**
     * 
     * Recovers the LDAP authentication setting.
     *
     * @param jobInfo jobInfo
     * @param result UIEventResult
     */
    void onInitLdapSettingForAddressSearch(final Map jobInfo, final UIEventResult result);

    /**
     * 
     * Set LDAP authentication information.
     * 
     * @param jobInfo jobInfo
     * @param result Map
     */
    void setLdapAuthSetting(final Map jobInfo, final Map result);

}
