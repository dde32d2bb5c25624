/*
 * Singleton that keeps the current profile id, the group id and the selected ProjectSetting, plus
 * a static cache of ProjectSetting objects keyed by project id. changeProjectSetting loads through
 * the cache and makes the result current. changeProfile empties the cache and drops the current
 * setting, while setGroupId drops only the current setting.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;

public class ProjectDataContainer {
    private String profileId;

    private String groupId;

    private ProjectSetting currentProjectSetting;

    /**
     * Static and keyed only by project id; emptied by changeProfile.
     */
    private static Map settingCache = new HashMap();
    
    private static ProjectDataContainer instance;

    public String getProfileId() {
        return profileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getProjectId() {
        String id = "";
        if (currentProjectSetting != null) {
            id = currentProjectSetting.getId();
        }
        return id;
    }

    public void changeProfile(String newProfileId) {
        currentProjectSetting = null;
        settingCache.clear();
        profileId = newProfileId;
    }

    public void setGroupId(String newGroupId) {
        this.groupId = newGroupId;
        // The cache is kept, so reselecting a project after a group change reuses its loaded
        // setting.
        this.currentProjectSetting = null;
    }

    public ProjectSetting getCurrentProjectSetting() {
        return currentProjectSetting;
    }

    public static synchronized ProjectDataContainer getInstance() {
        if (instance == null) {
            instance = new ProjectDataContainer();
        }
        return instance;
    }

    private ProjectDataContainer() {
        super();
    }

    public ProjectSetting changeProjectSetting(String id, String name, String type)
            throws XGAplException {
        ProjectSetting ps = loadProjectSetting(id, name, type);
        currentProjectSetting = ps;
        return ps;
    }

    public ProjectSetting loadProjectSetting(String id, String name, String type)
            throws XGAplException {
        ProjectSetting ps = null;
        // A cached id wins, and the name and type of later calls are ignored. If initialize
        // throws, nothing is cached and the next call retries.
        ps = (ProjectSetting) settingCache.get(id);
        if (ps == null) {
            ps = new ProjectSetting(id, name, type);
            ps.initialize();
            settingCache.put(id, ps);
        }
        return ps;
    }
}
