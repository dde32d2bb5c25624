/*
 * Provides NT domain authentication settings for the admin side by wrapping the common NT
 * provider: it builds the settings UI and a login UI with a domain combo box, and routes UI
 * events. Its nested Manipulator converts a profile's domain controller settings to and from a
 * flat property map. On save, setProperties checks the map's types, rejects a primary domain
 * repeated among the trusted domains and enforces the server count limit. It can then check each
 * controller by NetBIOS lookup before it rewrites the profile's authentication and directory
 * properties and refreshes the timeout.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.nt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jcifs.UniAddress;
import jcifs.netbios.NbtAddress;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.plugin.authentication.nt.NTConfiguration.KeyProperty;
import jp.co.velralio.xgp.sdip.authentication.LoginDialog;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.ServerAddress;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingInternalProvider;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class NTProvider extends WrappingInternalProvider {

    /**
     * Key that a props map may carry to control validation in setProperties; when it is absent,
     * the controllers are validated.
     */
    static final String PROP_KEY_VALIDATE =
        NTProvider.class.getName() + ".validate";

    /** Primary domain property */
    public static final String DOMAIN_ID = "domain";

    /** Updating primary domain name label property */
    public static final String DOMAIN_LABEL_ID = "nt_domain_label";

    public NTProvider() {
	// Fully qualified because the wrapped common provider has the same simple name as this class.
	super(new jp.co.velralio.xgp.common.plugin.authentication.nt.NTProvider());
    }

    public String getDisplayName(String locale) {
	return UIUtil.getDisplayText(locale, "SDiP_Admin_00258");
    }

    public boolean isCreatable() {
	return true;
    }

    /**
     * Any authMode other than null yields the same document, built in "XG2030+" mode; a null
     * locale is rejected before that.
     */
    public Document getUI(String authMode, String locale) {
	    if (locale == null) {
	    	throw new NullPointerException("language is null");
	    }

	    if ("XG2030+".equals(authMode)) {
                return AuthSettingUIHelper.createUI(
                                        "NT",
                                        "XG2030+", NTProfileSettingUI.getUI(locale));
	    }

            return AuthSettingUIHelper.createUI(
                                    "NT",
                                    "XG2030+", NTProfileSettingUI.getUI(locale));
    }

    /**
     * Returns, in order, the username and password IDs, a domain label and a domain combo box.
     * Domains are sorted and the primary one is moved to the front: domains {B, A, C} with primary
     * C become items A=domain_item1, B=domain_item2, C=domain_item3, listed as C, A, B.
     */
    public Element[] getLoginUI(Profile profile, String locale) {
	if (profile == null || locale == null) {
	    throw new NullPointerException("Some parameters are null.");
	}

	String[] domain = profile.getDomainNames(this.getAuthType());
	if (domain == null) {
	    throw new NullPointerException("Domain is not set.");
	}
	// Sorts the array returned by the profile in place, so the item IDs follow alphabetical order.
	Arrays.sort(domain);
	List domainList = new ArrayList();
	Element headItem = null;

	// Get primary domain.
	String defaultDomain = this.getDomainInfo().getPrimaryDomain(profile);

	for (int i = 0; i < domain.length; i++) {
	    Element comboItem =
        UIUtil.createComboBoxItem("domain_item" + (i + 1),
				      domain[i], domain[i]);
	    // If the primary domain is null or not among the profile's domains, headItem stays null
	    // and the list keeps plain sorted order.
	    if (defaultDomain != null && defaultDomain.equals(domain[i])) {
		headItem = comboItem;
	    } else {
		domainList.add(comboItem);
	    }
	}

	if (headItem != null) {
	    domainList.add(0, headItem);
	}

	// Result label in the depending on language setting
	String domainLabel = getDisplayText(locale, "SDiP_Admin_00003");

	// Type
	boolean rtl = true;
	// Editable
	boolean edit = true;
	// Resizable
	boolean resize = true;
	// Text direction
	String dir = "left";
	// Number of displayed items
	int visible_count = domainList.size();

	// Create doman list.
	Element e =
        UIUtil.createComboBox(DOMAIN_ID, rtl, edit, resize, dir, visible_count, false);
	UIUtil.addParameterID(e, DOMAIN_ID);

	Element[] domainItem =
	    (Element[]) domainList.toArray(new Element[domainList.size()]);
	UIUtil.addData(e, "0", domainItem);

        return new Element[] {
        LoginDialog.USERNAME_ID,
        LoginDialog.PASSWORD_ID,
        UIUtil.createLabel(DOMAIN_LABEL_ID, domainLabel),
        e };
    }

    /**
     * Events in "XG2030+" mode go to the NT settings screen; every other mode is handled by the
     * wrapping superclass.
     */
    public EventResult uiEvent(String authMode, String screenID,
			       String eventID, Map completedItems,
			       Subject userInfo, String locale) throws
	PluginException {

	    if("XG2030+".equals(authMode)) {
		return NTProfileSettingUI.uiEvent(authMode, screenID, eventID,
						  completedItems, userInfo, locale);
	    } else {
		return super.uiEvent(authMode, screenID, eventID,
							 completedItems, userInfo, locale);
	    }
	}

    protected ProfileManipulator doGetManipulator(Profile origin,
						  String authMode, String locale) {
	return new Manipulator(origin, locale);
    }

    /**
     * Reads and writes the profile's NT settings as a map with keys "dc", "domain_name" and
     * "trusted_domains".
     */
    private static class Manipulator extends WrappingProvider.Manipulator {
        private Manipulator(Profile profile, String locale) {
            super(profile, locale);
        }

	/**
	 * The domain whose directory controller equals the authentication controller supplies "dc" and
	 * "domain_name"; every other domain becomes a trusted entry. For example, authentication
	 * controller dc1 with domain X holding dc1 and secondaries "dc2,dc3" gives dc="dc1,dc2,dc3"
	 * and domain_name="X". With no authentication controller an empty map is returned.
	 */
	public Map getProperties() {
	    Map properties = new HashMap();

	    // Get DC for <- authentication
	    String dc =
        (String) super.getAuthenticationProperty(KeyProperty.DOMAIN_CONTROLLER);
	    if (null == dc) {
		return properties;
	    }

	    String[] domain = super.getProfile().getDomainNames();
	    // The capacity assumes that exactly one of the domains is the primary one.
	    List trustedDomainList = new ArrayList(domain.length - 1);
	    for (int i = 0; i < domain.length; i++) {
            String strDC =(String) super.getDirectoryProperty(domain[i], KeyProperty.DOMAIN_CONTROLLER_DIRECTORY);
            if (dc.equals(strDC)) {
                String strSecondaryDCs = (String) super.getDirectoryProperty(domain[i], KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY);
                // A null or empty secondary string leaves just the primary controller, with no
                // trailing comma.
                strSecondaryDCs = (strSecondaryDCs != null && strSecondaryDCs.length() >= 1) ? strDC + ',' + strSecondaryDCs : strDC;
                properties.put("dc", strSecondaryDCs);
                properties.put("domain_name", domain[i]);
            } else {
                 String strSecondaryDCs = (String) super.getDirectoryProperty(domain[i],KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY);
                 strSecondaryDCs = (strSecondaryDCs != null && strSecondaryDCs.length() >= 1) ? strDC + ',' + strSecondaryDCs : strDC;
                 Map temp = new HashMap();
                 temp.put("trusted_domain_name", domain[i]);
                 temp.put("trusted_dc", strSecondaryDCs);
                 trustedDomainList.add(temp);
                    }

	    }
	    properties.put("trusted_domains", trustedDomainList);
	    return properties;
	}

	/**
	 * Every check and validation below runs before anything is written, so a rejected map leaves
	 * the profile's stored settings untouched.
	 */
	public void setProperties(Map props) throws AuthenticationException {
	    Object dobj = props.get("dc");
	    Object pobj = props.get("domain_name");
	    Object tobj = props.get("trusted_domains");
	    if (!(dobj instanceof String && pobj instanceof String
		  && (null == tobj || tobj instanceof List))) {
		throw new AuthenticationException(
		    AuthenticationException.Reason.CONFIGURATION_ERROR);
	    }
	    List trusted = (List) tobj;

            // pobj is known to be a String here; a trusted entry with the same name as the primary
            // domain is reported against the "domain_name" field.
            if (pobj != null && trusted != null) {
                for (Iterator itr = trusted.iterator(); itr.hasNext();) {
                    Map map = (Map) itr.next();
                    if (pobj.equals((String)map.get("trusted_domain_name"))) {
                        throw new NTProfileSettingUI.ValidationException(
				AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
				pobj + " overlaps.",
				"domain_name",
				UIUtil.getDisplayText(getLanguage(), "10900016")
			      );
		}
            }
            }

	    // The comma-separated controller list is parsed once and reused for the limit check,
	    // validation and storage.
	    ServerAddress server = new ServerAddress((String) dobj);
	    if (server.deserialized().length
		    > super.getConnectServerLimit()) {
		throw new AuthenticationException(
		    AuthenticationException.Reason.CONFIGURATION_ERROR);
	    }

	    // A present key must map to a Boolean; its value switches off the network checks when
	    // false.
	    boolean validate = props.containsKey(PROP_KEY_VALIDATE)
		? ((Boolean) props.get(PROP_KEY_VALIDATE)).booleanValue()
		: true;
	    if (validate) {
		validateDC(server, (String) pobj, false);
		if (null != trusted) {
		    for (Iterator i = trusted.iterator(); i.hasNext(); ) {
			Map entry = (Map) i.next();
			String trustedDC = (String) entry.get("trusted_dc");
			String tname = (String) entry.get("trusted_domain_name");
			validateDC(new ServerAddress(trustedDC), tname, true);
		    }
		}
	    }

	    // Old authentication properties are cleared before the new values are written, so that
	    // settings left out of this map are not kept.
	    super.clearProperties();
	    super.setAuthenticationProperty(
		    KeyProperty.DOMAIN_CONTROLLER.getName(),
		    server.getPrimary());
	    super.getProfile().setDirectoryProperty((String) pobj,
	        KeyProperty.DOMAIN_CONTROLLER_DIRECTORY.getName(),
                    server.getPrimary());
	    super.getProfile().setDirectoryProperty((String) pobj,
			KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY.getName(),
                    server.getSecondaries());
	    super.getProfile().setDirectoryProperty((String) pobj,
			KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName(),
                    server.deserialized());
	    // Each trusted domain gets the same three directory properties as the primary domain,
	    // taken from its own "trusted_dc" string.
	    if (null != trusted) {
		for (Iterator i = trusted.iterator(); i.hasNext(); ) {
		    Map entry = (Map) i.next();
		    String trustedDC = (String) entry.get("trusted_dc");
		    String tname = (String) entry.get("trusted_domain_name");
		    ServerAddress trusteds = new ServerAddress(trustedDC);
		    super.getProfile().setDirectoryProperty(tname,
			    KeyProperty.DOMAIN_CONTROLLER_DIRECTORY.getName(),
                            trusteds.getPrimary());
		    super.getProfile().setDirectoryProperty(tname,
				KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY.getName(),
                            trusteds.getSecondaries());
		    super.getProfile().setDirectoryProperty(tname,
				KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName(),
                            trusteds.deserialized());
		}
	    }
	    // Stores the serialized list of all primary controllers for display.
	    super.setAuthenticationProperty(
					    "display_server_name", server.serialized());

	    // update timeout period
	    ProfileUtil.updateTimeout(super.getConfig(), super.getProfile());
	}

	/**
	 * Collects the NetBIOS names registered at an address. A NetBIOS address is queried directly;
	 * otherwise the first label of the host name is used, so "srv.corp" becomes "srv". If that
	 * fails and an IP address is known, the lookup is retried with the numeric address; otherwise
	 * the failure is rethrown.
	 */
	private static NbtAddress[] getAllByAddress(UniAddress laddr)
	    throws UnknownHostException {
	    Object addrObj = laddr.getAddress();
	    if (addrObj instanceof NbtAddress) {
		return NbtAddress.getAllByAddress((NbtAddress) addrObj);
	    }
	    String hostname = laddr.getHostName();
	    int i = hostname.indexOf('.');
	    // The 0 < i test keeps the whole name when it has no dot or starts with one.
	    String server = 0 < i
		? hostname.substring(0, i)
		: hostname;
	    AuthenticationLog.debugParam("Server name: ", server);
	    try {
		return NbtAddress.getAllByAddress(server);
	    } catch (UnknownHostException uhe) {
		if (addrObj instanceof InetAddress) {
		    if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug(
			  new StringBuffer("Failed: getAllByAddress(")
			    .append(server).append(")").toString(), uhe);
		    }
		    return NbtAddress.getAllByAddress(
			((InetAddress) addrObj).getHostAddress());
		} else {
		    throw uhe;
		}
	    }
	}

	// Failures on secondary controllers are only logged.
	private void validateDC(ServerAddress server,
				    String pname, boolean isSub)
		throws AuthenticationException {
	    // A failure on the primary controller propagates and ends validation, unlike failures on
	    // the secondaries.
	    validateDC(server.getPrimary(), pname, isSub);
	    String[] sub = server.getTrimmedSecondaryList();
	    for (int i = 0; i < sub.length; i++) {
		try {
		    validateDC(sub[i], pname, isSub);
		} catch (AuthenticationException ae) {
		    SystemLog.writeError("","platform","Authentication",
					 "",10901000,ae.getMessage());
		}
	    }
	}

        /**
         * Checks that the controller is reachable and belongs to the named domain. The check uses
         * the first NetBIOS name of type 0 that is a group name, which NetBIOS uses for the domain
         * or workgroup name. The comparison ignores case, so "CORP" matches "corp".
         */
        private void validateDC(String server,
                                    String pname, boolean isSub) throws AuthenticationException {
            // Errors are attached to the UI field that holds the value: the trusted fields for
            // trusted domains, the primary fields otherwise.
            String dckey = (isSub) ? "trusted_dc" : "dc";
            String pkey = (isSub) ? "trusted_domain_name" : "domain_name";
	    try {
           	UniAddress laddr = UniAddress.getByName(server);
		AuthenticationLog.debugParam("dc address: ", laddr);
		NbtAddress[] names = getAllByAddress(laddr);
            	boolean match = false;
            	for (int i = 0; i < names.length; i++) {
            	    // Skips unique names and names of other types.
            	    if (0 != names[i].getNameType() || !names[i].isGroupAddress()) {
            		continue;
            	    }
            	    // Only the first matching group name is compared; a mismatch there fails at
            	    // once and later names are not checked.
            	    if (!names[i].getHostName().equalsIgnoreCase(pname)) {
            		throw new NTProfileSettingUI.ValidationException(
    				AuthenticationException.Reason.SERVER_MISMATCH,
                            	new StringBuffer().append(pname).append(" does not match expected domain name: ")
                                	.append(names[i].getHostName()).append('.').toString(),
				pkey,
				UIUtil.getDisplayText(getLanguage(), "10901001")
                            );
                    }
            	    match = true;
            	    AuthenticationLog.debugParam("Matched name: ", names[i]);
            	    break;
            	}
            	// When the controller reports no domain name at all, the check passes and is only
            	// logged.
            	if (!match) {
            	    AuthenticationLog.debug(
                            server, " and ", pname, " cannot be examined.");
                }
            } catch (UnknownHostException uhe) {
                // A controller that cannot be resolved is reported against the controller field
                // rather than the domain name field.
                throw new NTProfileSettingUI.ValidationException(
			AuthenticationException.Reason.SERVER_NOT_FOUND,
                    	new StringBuffer().append(server).append('&').append(pname)
                            .append(" is not found.").toString(),
			uhe,
			dckey,
			UIUtil.getDisplayText(getLanguage(), "10901000")
                );
            }
        }
    }
}
