package jp.co.velralio.xgp.sdip.authentication.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;

import org.kxml2.kdom.Element;

/**
 * A Combination Provider implementation class.
 */
public abstract class Combination extends SdkProviderBase {
    
    /**
     * Construct instance.
     * 
     * @param authType authentication type
     */
    protected Combination(String authType) {
        super(authType);
    }


    /**
     * Nothing to do in clean up method except checking the profile.
     * 
     * @throws IOException
     *                 in method signature.
     */
    public final void cleanUpProfile(Profile profile) throws IOException {
        // Nothing is stored for this provider type, so the only work is the null check.
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
    }


    /**
     * Always throws because a directory tool is not supported.
     * 
     * @throws NamingException
     *                 always.
     */
    public final DirectoryTool getDirectoryTool(Subject subject, String name,
            String baseDN, String anonymousDN, Map properties) throws NamingException {
        // Always fails with a NamingException that wraps OperationNotSupportedException, which
        // matches hasDirectoryTool returning false.
        throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for "
                        + getAuthType()
                        + " authentication is not supported.");
    }


    /**
     * Returns false because a Combination Provider has no Directory.
     * 
     * @return false
     */
    public final boolean hasDirectoryTool() {
        return false;
    }

    
    /**
     * Returns JAAS option map for the combination login module. The ProjectID
     * property is included as a map entry.
     * 
     * @param profile
     *            Authentication profile.
     * @return JAAS option map for the combination login module.
     */
    public final Map setUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        
        Map params = new HashMap();
        
        // The cast assumes project_id is stored as a String.
        final String projectID = (String) profile.getAuthenticationProperty("project_id");
        AuthenticationLog.debug("setup JAAS config of " + getAuthType() + " authentication:"
                + "projectID=" + projectID);
        
        // A missing project ID means the option map has no project_id entry at all.
        if (null != projectID) {
            params.put("project_id", projectID);
        }
        
        return params;
    }


    /**
     * Returns login UI definition elements. This method reads the ProjectID
     * (project_id) property of the passed authentication profile and returns
     * the login UI definition elements for it.
     * 
     * @param profile
     *            Authentication profile.
     * @param locale
     *            Locale for target UI.
     * @return Array of UI Definition Elements.
     */
    public final Element[] getLoginUI(Profile profile, String locale) {
        if (null == profile || null == locale) {
            throw new NullPointerException("Some parameters are null.");
        }
        
        // projectID may be null here, and it is passed on to the subclass as it is.
        final String projectID = (String) profile.getAuthenticationProperty("project_id");
        AuthenticationLog.debug("get login UI of " + getAuthType() + " authentication:"
                + "projectID=" + projectID);

        return getLoginUI(projectID, locale);
    }


    /**
     * Returns false because a Combination Provider has no setting UI.
     * 
     * @return false
     */
    public final boolean isCreatable() {
        return false;
    }

    
    /**
     * Returns a manipulator that has no properties.
     */
    public final ProfileManipulator getManipulator(Profile profile,
            String uiType, String locale) {
        // The arguments are not checked or used, and each call returns a new manipulator.
        return new CombinationManipulator();
    }


    /**
     * Returns login UI definition elements.
     * 
     * @param projectID
     *            Project id.
     * @param locale
     *            Locale for target UI.
     * @return Array of UI Definition Elements.
     */
    protected abstract Element[] getLoginUI(String projectID, String locale);

    
    /**
     * Manipulator with no properties. getProperties returns a new mutable empty map each time, and
     * setProperties ignores its input.
     */
    private static final class CombinationManipulator implements ProfileManipulator {
        
        public final Map getProperties() {
            return new HashMap();
        }

        public final void setProperties(Map properties) throws AuthenticationException {
            // nothing to do.
        }
    }
}
