/*
 * Wraps a DistributionDataXmlSetter that is created and initialized in the constructor.
 * setParameters copies the profile, group and project ids, and an optional user name, from a map
 * into that setter. getDocument returns the setter's document, so setParameters must be called
 * first for the ids to appear in it.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;

import org.kxml2.kdom.Document;

/**
 * distribution_data.xml manager,locale use
 *
 */
final class DistributionXmlBuilder
{
    private DistributionDataXmlSetter xmlSetter = null;
    public DistributionXmlBuilder()
    {
        xmlSetter =  new DistributionDataXmlSetter();
        xmlSetter.init();
    }
    
    //relationMap : <profile_id, String>, <groupId, String>, <project_id, String>, optional <username, String>
    public final void setParameters(Map relationMap)
    {
        // Map.get returns null for an absent key, so a missing id reaches the setter as null, not
        // as an empty string.
        String profileId = (String)relationMap.get("profile_id");
        xmlSetter.setProfileId(profileId);
        
        String groupId = (String)relationMap.get("groupId");
        xmlSetter.setGroupId(groupId);
        
        String projectId = (String)relationMap.get("project_id");
        xmlSetter.setProjectId(projectId);
        
        //username
        String userName = (String)relationMap.get("username");
        // Login info is added only when a "username" entry exists, as a one-entry map whose key is
        // also "username".
        if(userName != null)
        {
            Map joblog = new HashMap(1);
            joblog.put("username", userName);
            xmlSetter.addLoginInfo(joblog);
        }
    }
    
    public final Document getDocument()
    {
        return xmlSetter.getDoc();
    }
}
