/*
 * Finds the start-point configuration that matches a target folder and wraps it in a StartPoint.
 * If the folder contains Constant.UUIDSPLIT, the text before it is matched against each start
 * point's uuid. Otherwise the first start point whose decoded url is a non-empty prefix of the
 * folder wins. getBaseFolders builds folder strings in that same uuid-prefixed form.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartPointManager {

    private List startPoints;

    public StartPointManager(List startPoints) {
        this.startPoints = startPoints;
    }

    /**
     * Same lookup as getStartPoint, but throws FtpException instead of returning null.
     */
    public StartPoint getStartPoint4Execute(String targetFolder, String jobID)
            throws FtpException {
        StartPoint startPoint = getStartPoint(targetFolder, jobID);

        if (startPoint == null) {
            throw ExceptionHandler.ftpExceptionAndError(
                    "StartPointManager",
                    "getStartPoint",
                    54030009,
                    "No startPoint matched targetFolder!", jobID);
        }

        return startPoint;
    }

    public boolean hasMatchedStartPoint(String targetFolder, String jobID)
            throws FtpException {
        StartPoint startPoint = getStartPoint(targetFolder, jobID);

        if (null == startPoint) {
            return false;
        } else {
            return true;
        }

    }

    public StartPoint getStartPoint(String targetFolder, String jobID) {
        int index = targetFolder.indexOf(Constant.UUIDSPLIT);

        if (index == -1) {
            for (int i = 0; i < startPoints.size(); i++) {
                Map startPoint = (Map) startPoints.get(i);
                StartPoint startpoint = new StartPoint(startPoint);

                String temp = startpoint.getUrl(jobID);

                // An empty url is skipped because every folder starts with "".
                if (targetFolder.startsWith(temp) && !temp.equals("")) {
                    return startpoint;
                } else {
                    continue;
                }
            }
        } else {
            String uuid = targetFolder.substring(0, index);

            for (int i = 0; i < startPoints.size(); i++) {
                Map startPoint = (Map) startPoints.get(i);

                // The uuid is compared case-insensitively; start points without a uuid give null
                // and never match here.
                if (uuid.equalsIgnoreCase(ToFtpUtil.getStringOptionalParam(startPoint,
                        "uuid", null))) {
                    return new StartPoint(startPoint);
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no list was given. Otherwise there is one entry per start point: the url
     * alone, or uuid + Constant.UUIDSPLIT + url.
     */
    public List getBaseFolders() {
        List baseFolders = null;

        if (null == startPoints) {
            return baseFolders;
        }

        baseFolders = new ArrayList();

        for (int i = 0; i < startPoints.size(); i++) {
            Map temp = (Map) startPoints.get(i);

            String uuid = (String) temp.get("uuid");

            // True when uuid is absent or the empty string.
            if (uuid == null || "".endsWith(uuid)) {
                baseFolders.add(temp.get("url"));
            } else {
                StringBuffer buffer = new StringBuffer();

                baseFolders.add(buffer.append(uuid).append(Constant.UUIDSPLIT).append(
                        temp.get("url")).toString());
            }
        }
        return baseFolders;
    }

}
