/*
 * Holds the active profile's auto-logoff time, document name type, job log modes, date format and
 * version strings. These start from fixed defaults until reloadAll replaces them with the
 * distributed profile items fetched through SsaAdapter. The profile id is read from the
 * application property named by Property.PROFILE_ID.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Map;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

public class ProfileConfig {
    /**
     * In milliseconds: 60 * 1000 = 60000, one minute.
     */
    private long autoLogoffTimeMills = 60 * 1000;

    private String docNameType = "0";

    private String jobLogMode = "0";

    private String jobLogMaskMode = "0";

    private String dateFormat = "MM/dd/yyyy";

    private String profileVersion = "";

    private String systemVersion = "";

    public ProfileConfig() {
    }

    /**
     * Synchronized so two reloads cannot interleave their field updates.
     */
    public synchronized void reloadAll() throws XGAplException {

        String profileId = getProfileId();
        Map map = SsaAdapter.getInstance().getDistSettingItemProp(profileId,
                SSAConstants.DIST_ITEM_TYPE_PROFILE, true);
        // With no map, every field keeps its previous value.
        if (map != null) {
            // The stored value is seconds as text; a non-numeric value makes parseLong throw
            // before any field changes.
            long lgofTime = Long
                    .parseLong((String) map.get(SSAConstants.DIST_PROFILE_PROP_ID_LOG_OFF_TIME));
            // Example: 5 becomes 60000 ms, while 10 becomes 10000 ms and 90 becomes 90000 ms.
            if (lgofTime < 10) {
                // errorの場合、オートログオフ機能は標準時間(1分)とする
                autoLogoffTimeMills = 1 * (60 * 1000);
            } else {
                autoLogoffTimeMills = lgofTime * 1000;
            }

            // Copied as is, so a key missing from the map sets its field to null.
            docNameType = (String) map.get(SSAConstants.DIST_PROFILE_PROP_ID_DOC_NAME_TYPE);
            jobLogMode = (String) map.get(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MODE);
            jobLogMaskMode = (String) map
                    .get(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE);
            dateFormat = (String) map.get(SSAConstants.DIST_PROFILE_PROP_ID_DATE_FORMAT);
            profileVersion = (String) map.get(SSAConstants.DIST_PROFILE_PROP_ID_VERSION);
            systemVersion = (String) map.get(SSAConstants.DIST_SYSTEM_PROP_ID_VERSION);
        }
    }


    public String getProfileId() {
        return ApplicationProperty.getPropertyValue(Property.PROFILE_ID.getKeyName());
    }

    public String getJobLogMode() {
        return jobLogMode;
    }

    public String getJobLogMaskMode() {
        return jobLogMaskMode;
    }

    public long getAutoLogoffTimeMills() {
        return autoLogoffTimeMills;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getDocNameType() {
        return docNameType;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getProfileVersion() {
        return profileVersion;
    }
}
