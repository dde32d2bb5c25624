/*
 * Wraps one start-point configuration map and reads typed values from it: URL, display name,
 * flags, credentials, encoding, and the file and subfolder names to produce. Name values pass
 * through getEncodedContent, which round-trips them through the configured encoding and replaces \
 * / : * ? " < > | with "_". The callers then reject reserved device names and turn a leading or
 * trailing dot into "_". The map is held by reference, so setAuthMode writes into the caller's
 * configuration.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.sdk.SDHHelper;

public class StartPoint {

    private Map startPoint = null;

    public StartPoint(Map startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Only the string "1", in any case, enables the flag; a missing key or any other value gives
     * false. A non-String value makes the cast throw ClassCastException.
     */
    public boolean isCreateSubFolder() {
        if ("1".equalsIgnoreCase((String) startPoint.get("createSubFolder"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAddSuffixForSubFolder() {
        if ("1".equalsIgnoreCase((String) startPoint.get(
                "addSuffixForSubFolder"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads cr_fileName, with "" when it is missing. A name with no dot that equals a reserved
     * device name, such as "CON", throws FtpException; "CON.txt" passes because it contains a dot.
     * After cleaning, ".report." is returned as "_report_".
     */
    public String getConvertName(String jobID) throws FtpException {
        String result = getEncodedContent(ToFtpUtil.getStringOptionalParam(
                startPoint, "cr_fileName", ""), getEncoding(), jobID);

        if (-1 == result.lastIndexOf(".") && ToFtpUtil.isReserveName(result)) {
            throw ExceptionHandler.ftpExceptionAndError(
                    "StartPoint",
                    "getConvertName",
                    54030023,
                    new StringBuffer().append("File name ").append(result).append(
                            " is illegal.").toString(), jobID);
        }

        if (result.startsWith(".")) {
            result = new StringBuffer("_").append(result.substring(1)).toString();
        }

        if (result.endsWith(".")) {
            result = new StringBuffer(result.substring(0, result.length() - 1)).append(
                    "_").toString();
        }

        return result;
    }

    /**
     * Splits subFolderName on "/" with SDHHelper.convertName, using the same forbidden characters,
     * cleans each section and joins the sections with "/". It returns null when subfolders are
     * disabled or no sections result.
     */
    public String getSubFolderName(String targetFolder, String jobID)
            throws FtpException {

        StringBuffer buffer = new StringBuffer("");
        String[] sectionNames = null;

        if (this.isCreateSubFolder()) {
            sectionNames = SDHHelper.convertName(ToFtpUtil.getStringOptionalParam(
                    this.startPoint, "subFolderName", ""),

            "/", "\\/:*?\"<>|", "_");

            if (null == sectionNames || sectionNames.length == 0) {
                return null;
            }

            int size = sectionNames.length;

            String encoding = getEncoding();

            for (int i = 0; i < size; i++) {
                String sectionName = getEncodedContent(sectionNames[i],
                        encoding, jobID);

                if (ToFtpUtil.isReserveName(sectionName)) {
                    throw ExceptionHandler.ftpExceptionAndError(
                            "StartPoint",
                            "getSubFolderName",
                            54030022,
                            new StringBuffer().append("Subfolder name ").append(
                                    sectionName).append(" is illegal!").toString(),
                            jobID);
                }

                // Unlike file names, sections also have one leading or trailing space replaced,
                // e.g. " a." becomes "_a." and then "_a_".
                if (sectionName.startsWith(".") || sectionName.startsWith(" ")) {
                    sectionName = new StringBuffer("_").append(
                            sectionName.substring(1)).toString();
                }

                if (sectionName.endsWith(".") || sectionName.endsWith(" ")) {
                    sectionName = new StringBuffer(sectionName.substring(
                            0,
                            sectionName.length() - 1)).append("_").toString();
                }

                buffer.append(sectionName).append("/");
            }

            // Drops the "/" appended after the last section, e.g. sections "x" and "y" give "x/y".
            return buffer.substring(0, buffer.length() - 1).toString();
        } else {
            return null;
        }
    }

    /**
     * URL-decodes the configured url, keeping "+" literal, then collapses repeated slashes after
     * the scheme and strips trailing ones. A missing url gives "".
     */
    public String getUrl(String jobID) {
        return ToFtpUtil.removeInvalidSplit(ToFtpUtil.urlDecoder(
                ToFtpUtil.getStringOptionalParam(this.startPoint, "url", ""),
                jobID));
    }

    public String getDisplayName() {
        return ToFtpUtil.getStringOptionalParam(this.startPoint, "displayName",
                "");
    }

    /**
     * Resolves the fileName template against the document through SDHHelper.getSectionNames. Each
     * entry is cleaned in place with the same rules as getConvertName, and the same list object is
     * returned.
     */
    public List getFileName(DocumentHandler docHandler, String jobID)
            throws FtpException {
        List sections = SDHHelper.getSectionNames(ToFtpUtil.getStringOptionalParam(
                this.startPoint,
                "fileName",
                null),
                docHandler,
                "\\/:*?\"<>|",
                "_");

        String encoding = getEncoding();

        for (int i = 0; i < sections.size(); i++) {
            String result = getEncodedContent((String) sections.get(i),
                    encoding, jobID);

            if (-1 == result.lastIndexOf(".")
                    && ToFtpUtil.isReserveName(result)) {
                throw ExceptionHandler.ftpExceptionAndError(
                        "StartPoint",
                        "getFileName",
                        54030023,
                        new StringBuffer().append("File name ").append(result).append(
                                " is illegal.").toString(), jobID);
            }

            if (result.startsWith(".")) {
                result = new StringBuffer("_").append(result.substring(1)).toString();
            }

            if (result.endsWith(".")) {
                result = new StringBuffer(result.substring(
                        0,
                        result.length() - 1)).append("_").toString();
            }

            sections.set(i, result);
        }

        return sections;
    }

    /**
     * Throws FtpException when authMode is missing or blank.
     */
    public String getAuthMode(String jobID) throws FtpException {
        return ToFtpUtil.getStringMandatoryParam(startPoint, "authMode", jobID);
    }

    public void setAuthMode(String authMode) {
        startPoint.put("authMode", authMode);
    }

    public String getUserName(String jobID) {
        return ToFtpUtil.getStringOptionalParam(startPoint, "userName", "");
    }

    public String getPassword() {

        return ToFtpUtil.getStringOptionalParam(startPoint, "password", "");
    }

    /**
     * privateKeyPath is mandatory: missing or blank throws FtpException.
     */
    public String getPrivateKeyPath(String jobID) throws FtpException {
        return ToFtpUtil.getStringMandatoryParam(startPoint, "privateKeyPath",
                jobID);
    }

    /**
     * Defaults to true; only an explicit "0" turns moving into the subfolder off.
     */
    public boolean isMoveIntoSubFolder() {
        if ("0".equalsIgnoreCase((String) this.startPoint.get(
                "moveIntoSubFolder"))) {
            return false;
        } else {
            return true;
        }
    }

    public String getUUID() {
        return ToFtpUtil.getStringOptionalParam(startPoint, "uuid", null);
    }

    /**
     * Returns the part of subFolderName that is not already at the end of targetFolder's path,
     * compared case-insensitively. It trims trailing segments from a "/"-prefixed copy until the
     * target path ends with what remains. Example with target path "/a/b": subfolder "b/c" tries
     * "/b/c", then matches "/b", and returns "c"; subfolder "b" gives ""; subfolder "x" gives "x".
     */
    private String getSubFolderNameNoInTargetFolder(String targetFolder,
            String subFolderName) {
        if (!subFolderName.startsWith("/")) {
            subFolderName = new StringBuffer("/").append(subFolderName).toString();
        }

        String tempSubFolderName = subFolderName.toLowerCase();
        String tempTargetFolder = ToFtpUtil.getPath(targetFolder).toLowerCase();

        while (!tempTargetFolder.endsWith(tempSubFolderName)) {
            int index = tempSubFolderName.lastIndexOf("/");

            if (-1 != index && 0 != index) {
                tempSubFolderName = tempSubFolderName.substring(0, index);
            } else {
                tempSubFolderName = null;
                break;
            }
        }

        if (null == tempSubFolderName) {
            return subFolderName.substring(1);
        } else if (tempSubFolderName.equalsIgnoreCase(subFolderName)) {
            return "";
        } else {
            return subFolderName.substring(tempSubFolderName.length()).substring(
                    1);
        }

    }

    /**
     * Encodes the text to bytes and decodes them again, so characters the charset cannot represent
     * become its replacement bytes. The result then has forbidden filename characters replaced
     * with "_". If either input is null, it returns null.
     */
    private String getEncodedContent(String orignal, String encoding,
            String jobID) {
        String result = null;

        if (null != orignal && null != encoding) {
            try {
                result = new String(orignal.getBytes(encoding), encoding);
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.writeError(
                        "StartPoint",
                        "getFileName",
                        54030009,
                        new StringBuffer().append("Encoding ").append(
                                encoding).append(" is illegal.").toString(),
                        jobID);
            }

            if (null == result) {
                return orignal;
            }

            return SDHHelper.replaceUnavailableChars(result, "\\/:*?\"<>|", "_");
        } else {
            return result;
        }
    }

    /**
     * Falls back to "UTF-8" when encoding is missing or blank.
     */
    public String getEncoding() {
        String encoding = null;
        encoding = ToFtpUtil.getStringOptionalParam(startPoint, "encoding",
                "UTF-8");

        return encoding;
    }
}
