package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 为 configMap 中的多个 配置 管理者 StartPoint的部分 .
 * 
 */
public class StartPointManager {

    /** Start points */
    private List   startPoints;

    /** Is Krb auth? */
    private boolean   isKrbAuth  = false;

    /** KrbAuth mode (KrbFirst/KrbOnly) */
    private String    krbAuthMode  = "KrbFirst";

    /**
     * 构造函数.
     * 
     * @param startPoints
     *            startPoints 要管理的起点
     * @param isKrbAuth 
     *            krb auth true/false
     * @param krbAuthMode
     *            krb auth mode      
     * 
     */
    public StartPointManager(List startPoints, boolean isKrbAuth, String krbAuthMode) {

        this.startPoints = startPoints;
        this.isKrbAuth = isKrbAuth; 
        this.krbAuthMode = krbAuthMode;
    }

    /**
     * @param targetFolder
     *            the folder to match.
     * @param jobId for log
     *            job id for log
     * @return The matched StartPoint. Null if no matched startPoint exists.
     */
    public StartPoint getStartPoint(String targetFolder, String jobId) {

        // targetFolderにUUIDがない場合
        // targetFolderとstart pointのURL属性で比較する
        int index = targetFolder.indexOf(Constant.UUIDSPLIT);
        // Without a UUID separator the first start point whose decoded URL is a prefix of the
        // target wins, so the list order decides overlapping URLs.
        if (-1 == index) {
            for (int i = 0; i < startPoints.size(); i++) {
                StartPoint point = new StartPoint((Map) startPoints.get(i), 
                												   this.isKrbAuth, 
                												   this.krbAuthMode,
                												   jobId);
                String url = point.getUrl(jobId);
                // Start points with an empty URL are skipped, since every target would start with
                // "".
                if (!url.equals("") && targetFolder.startsWith(url)) {
                    return point;
                }
            }
        } else {
        // UUIDがあればUUIDで比較する
            String temp = targetFolder.substring(0, index);
            for (int i = 0; i < startPoints.size(); i++) {
                Map startPoint = (Map) startPoints.get(i);
                if (temp.equalsIgnoreCase(ToWebdavUtil.getStringOptionalParam(startPoint, "uuid", null))) {
                    return new StartPoint(startPoint, this.isKrbAuth, this.krbAuthMode, jobId);
                }
            }
        }

        return null;
    }

    /**
     * Match proper StartPoint to targetFolder.
     * 
     * @param targetFolder
     *            the folder to match
     * @param jobId
     *            job id for log
     * @return The matched StartPoint
     * @throws WebdavException
     *           For StartPoint having been not found.              
     */
    public StartPoint getStartPoint4Execute(String targetFolder, String jobId) throws WebdavException {

        StartPoint sp = getStartPoint(targetFolder, jobId);
        // Has matched StartPoint?
        if (null == sp) {
            // Note that the log names the method as getStartPoint.
            throw ExceptionHandler.webdavExceptionAndError(
                                                           "StartPointManager",
                                                           "getStartPoint",
                                                           54040015,
                                                           "No startPoint matched targetFolder!", 
                                                           jobId);
        }
        return sp;
    }

    /**
     * Return all target folders which has been set to startPoints.
     * 
     * @return base folders
     */
    public List getBaseFolders() {

        if (null == startPoints) {
            return null;
        }
        List baseList = new ArrayList();

        for (int i = 0; i < startPoints.size(); i++) {
            Map config = (Map) startPoints.get(i);
            String uuid = (String) config.get("uuid");
            // A null uuid is treated as no UUID. "".endsWith(uuid) is true only when
            // uuid is empty, so this branch means no UUID.
            if (null == uuid || "".endsWith(uuid)) {
                // UUIDなし
                baseList.add(config.get("url"));
            } else {
                // UUID付きで返す
                baseList.add(new StringBuffer(uuid).append(Constant.UUIDSPLIT).append(config.get("url")).toString());
            }
        }

        return baseList;
    }

    /**
     * @param targetFolder
     *            the target folder to match
     * @param jobId
     *            job id for log
     * @return True if there any startPoint matches target folder
     * @throws WebdavException
     *          If errors occur        
     */
    public boolean hasMatchedStartPoint(String targetFolder, String jobId) throws WebdavException {

        StartPoint sp = getStartPoint(targetFolder, jobId);

        if (null == sp) {
            return false;
        }
        return true;
    }
}
