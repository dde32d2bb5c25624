package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

/**
 * The Active Directory domain information for the ActiveDirectoryConfirm auth type: its property
 * names and directory connector use this package's AUTHENTICATION_TYPE.
 */
class ActiveDirectoryDomainInfo
        extends jp.co.velralio.xgp.common.plugin.authentication.ad.ActiveDirectoryDomainInfo {

    public ActiveDirectoryDomainInfo() {
        super(ActiveDirectoryConfiguration.AUTHENTICATION_TYPE);
    }
}
