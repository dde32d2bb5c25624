package jp.co.velralio.xgp.sdip.plugin.authentication.ldapconfirm;

/**
 * The LDAPConfirm profile setting UI: the LDAP one (same screen ID, fields and validation
 * errors), which LDAPProvider's Manipulator reads and writes.
 */
class LDAPProfileSettingUI extends jp.co.velralio.xgp.sdip.plugin.authentication.ldap.LDAPProfileSettingUI {
}
