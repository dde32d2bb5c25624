/*
 * Shows an install-folder chooser and checks the chosen folder before the installer moves on, then
 * records derived path variables in the install data. On validation, verifyPath checks the path's
 * form, rejects forbidden or root folders and short free space, and the canonical path is stored.
 * setInstallPathInfo then derives the variables, the parent TargetPanel runs its own check, and
 * setRemainFiles merges files already in the folder into a list variable. In update-install mode
 * the panel skips all checks and copies those variables from the earlier install's properties. A
 * static flag makes activation in that mode jump forward one time and back the next.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.FolderHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.Native2Ascii;
import com.izforge.izpack.util.RemainFilesHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The InstallPath Selection panel class.
 */
public class IMTargetPanel extends TargetPanel {

    private static final long serialVersionUID = -4602377450773135508L;

    /**
     * Alternates on each activation in update mode: while false the panel moves to the next panel
     * and sets it, while true it moves back and clears it. Being static, it is shared by every
     * instance.
     */
    private static boolean skipNext = false;

    /**
     * Variable name for the path with slashes turned forward and then passed through
     * escapeUnicode; INSTALL_PATH_UNICODE holds the same path without the slash change.
     */
    protected static final String INSTALL_PATH_FORMAT = "INSTALL_PATH_FORMAT";

    protected static final String INSTALL_PATH_UNICODE = "INSTALL_PATH_UNICODE";

    /**
     * The constructor.
     *
     * @param parent
     * @param idata
     */
    public IMTargetPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
        // Two blank labels, each ending a layout line, add vertical space before the bottom layout
        // is created and completed.
        add(new JLabel("            "), "nextLine");
        add(new JLabel("            "), "nextLine");
        createLayoutBottom();
        getLayoutHelper().completeLayout();
    }

    @Override
    public void panelActivate() {
        super.panelActivate();
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
            if (!skipNext) {
                skipNext = true;
                parent.navigateNext();
            } else {
                skipNext = false;
                parent.navigatePrevious();
            }
        }
    }

    /**
     * Returns the panel description for the summary file.
     *
     * @return The panel description.
     */
    @Override
    public String getSummaryBody() {
        // Builds an HTML fragment: the bold localized caption, a line break, then the install path
        // indented by three non-breaking spaces.
        StringBuffer retval = new StringBuffer(256);
        retval.append("<B>").append(getI18nStringForClass("info", "TargetPanel")).append("</B>");
        retval.append("<br>");
        retval.append("&nbsp;&nbsp;&nbsp;").append(idata.getInstallPath());
        retval.append("<br>");
        return (retval.toString());
    }

    @Override
    public boolean isValidated() {
        // An update install keeps the old location, so no check runs and the variables come from
        // the stored old install info.
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
            setInstallPathInfo();
            return true;
        }
        String installpath = pathSelectionPanel.getPath();

        String prefix = getI18nStringForClass("info", "TargetPanel") + " ";
        String msg = prefix + getI18nStringForClass("errorPathTip", "IMTargetPanel");
        String title = getI18nStringForClass("error.caption", "UserInputPanel");
        // verifyPath shows its own error dialog, so a failure only needs to return false here.
        if (!verifyPath(installpath, title, msg)) {
            return false;
        }

        // IzPack 4.3.5 asks whether to install into an existing folder inside super.isValidated() below.
        try {
            // Stores the canonical form; if that lookup fails, the path is kept as typed and only
            // the stack trace is printed.
            File file = new File(installpath);
            installpath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // We set the variable
        idata.setInstallPath(installpath);

        // The derived variables are set before the parent's check, so they are present even when
        // that check returns false.
        setInstallPathInfo();
        if (!super.isValidated()) {
            return false;
        }
        // Existing files are recorded only once every check has passed.
        setRemainFiles(installpath);
        return true;
    }

    /**
     * In update mode copies four values from the OLD_INSTALL_INFO properties, where missing keys
     * become null variables. Otherwise it derives them from the install path. Example: with C:\
     * present and path C:\a\b missing, EXTRA_DEL_PATH is C:\a and INSTALLER_CREATED_PATHS is C:\a,
     * the value separator, then C:\a\b.
     */
    protected void setInstallPathInfo() {
        final String DEL_PATH = "EXTRA_DEL_PATH";
        String selfCreatedPath;
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
            Properties oldInstallInfo = (Properties) idata
                    .getAttribute(GlobalConsts.OLD_INSTALL_INFO);
            idata.setVariable(INSTALL_PATH_FORMAT, oldInstallInfo
                    .getProperty(INSTALL_PATH_FORMAT));
            idata.setVariable(INSTALL_PATH_UNICODE, oldInstallInfo
                    .getProperty(INSTALL_PATH_UNICODE));
            idata.setVariable(DEL_PATH, oldInstallInfo.getProperty(DEL_PATH));
            idata.setVariable(GlobalConsts.INSTALLER_CREATED_PATHS, oldInstallInfo
                    .getProperty(GlobalConsts.INSTALLER_CREATED_PATHS));
        } else {
            idata.setVariable(INSTALL_PATH_FORMAT,
                    formatPathString(idata.getInstallPath(), true));
            idata.setVariable(INSTALL_PATH_UNICODE,
                    formatPathString(idata.getInstallPath(), false));

            selfCreatedPath = getSelfCreatedPath(idata.getInstallPath());
            idata.setVariable(DEL_PATH, selfCreatedPath);
            selfCreatedPath += GlobalConsts.VALUE_SEPERATOR
                    + idata.getInstallPath();
            idata.setVariable(GlobalConsts.INSTALLER_CREATED_PATHS, selfCreatedPath);
        }
        LogHander.getLogger().println(DEL_PATH + ": "
                + idata.getVariable(DEL_PATH));
        LogHander.getLogger().println(GlobalConsts.INSTALLER_CREATED_PATHS + " : "
                + idata.getVariable(GlobalConsts.INSTALLER_CREATED_PATHS));
        LogHander.getLogger().println("Install Path        : "
                + idata.getInstallPath());
        LogHander.getLogger().println("INSTALL_PATH_FORMAT : "
                + idata.getVariable(INSTALL_PATH_FORMAT));
        LogHander.getLogger().println("INSTALL_PATH_UNICODE: "
                + idata.getVariable(INSTALL_PATH_UNICODE));
    }

    /**
     * When seperator is true, backslashes become forward slashes, so C:\Prog turns into C:/Prog,
     * before escapeUnicode is applied. The false form only gets the escaping.
     */
    protected String formatPathString(String path, boolean seperator) {
        LogHander.getLogger().println("---path    : " + path);
        String formated = path;
        if (seperator)
            formated = formated.replace('\\', '/');
        formated = Native2Ascii.escapeUnicode(formated);
        LogHander.getLogger().println("---formated: " + formated);
        return formated;
    }

    /**
     * Runs the checks in this order: form and creatability, canonical lookup, forbidden folders,
     * free space. Each failure shows an error dialog and returns false. Only the free-space
     * failure replaces the message text.
     */
    protected boolean verifyPath(String path, String title, String msg) {
        if (!isValidFolderPath(path)) {

            JOptionPane.showMessageDialog(this, msg, title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String canonialPath;
        try {
            canonialPath = new File(path).getCanonicalPath();
            LogHander.getLogger().println("orginal  path: " + path);
            LogHander.getLogger().println("canonial path: " + canonialPath);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, msg, title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (isFobiddenPath(canonialPath)) {
            JOptionPane.showMessageDialog(this, msg, title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Free space is measured on the canonical path, so relative pieces are already resolved.
        if (!isFreeSpaceOK(canonialPath)) {
            msg = getI18nStringForClass("noFreeSpaceTip", "IMTargetPanel");
            JOptionPane.showMessageDialog(this, msg, title,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Walks up through parents until one exists and returns the highest missing folder, or the
     * path itself if it exists. Example: with only C:\ present, C:\x\y\z walks z, y, x and returns
     * C:\x.
     */
    protected String getSelfCreatedPath(String path) {
        File temp = new File(path);
        File createdPath = temp;
        while (!temp.exists()) {
            createdPath = temp;
            temp = temp.getParentFile();
        }
        return createdPath.getAbsolutePath();
    }

    /**
     * A null limit means no limit. Otherwise the byte length in the platform default charset must
     * not exceed it. Example: a 10-byte path with limit 8 gives false.
     */
    protected boolean isValidPathLength(String dataPathString,
            Integer pathMaxLenth) {
        if (pathMaxLenth == null) {
            LogHander.getLogger().println("value of PATH_MAX_LENGTH == null");
            return true;
        } else if (dataPathString.getBytes().length <= pathMaxLenth
                .intValue()) {
            return true;
        }
        return false;
    }

    protected boolean isFreeSpaceOK(String path) {
        // Kilobytes divided by 1024 with integer division, so 2047 KB counts as 1.
        long freeSpace = FolderHandler.freeSpaceKb(path) / 1024;
        LogHander.getLogger().println(path + " FreeSpace: " + freeSpace);
        String needSpaceString = (String) idata
                .getAttribute(GlobalConsts.APP_NEED_SPACE);
        LogHander.getLogger().println("AppNeedSpace: " + needSpaceString);
        // With no APP_NEED_SPACE attribute, any folder passes.
        if (needSpaceString == null) {
            return true;
        }
        // A non-numeric value throws NumberFormatException. The comparison is strict, so free
        // space equal to the need fails.
        long needSpace = Long.parseLong(needSpaceString);
        if (freeSpace > needSpace) {
            return true;
        }
        return false;
    }

    /**
     * Both sides are made absolute and lowercase and end with a separator, so a prefix match
     * covers whole folder names. Example: forbidden C:\Windows becomes c:\windows\, which matches
     * c:\windows\sys\ but not c:\windowsapp\.
     */
    protected boolean isFobiddenPath(String selectedPath) {
        String selectedPathString = new File(selectedPath).getAbsolutePath();
        if (!selectedPathString.endsWith(File.separator)) {
            selectedPathString += File.separator;
        }
        String selPath = selectedPathString.toLowerCase().trim();

        LogHander.getLogger().println("selected Path : " + selPath);

        Boolean rootPathForbidden = (Boolean) idata
                .getAttribute("ROOT_PATH_FORBIDDEN");
        // Without ROOT_PATH_FORBIDDEN the forbidden-path list is not consulted at all.
        if (rootPathForbidden == null) {
            LogHander.getLogger().println(
                    "value of ROOT_PATH_FORBIDDEN == null");
            return false;
        } else if (rootPathForbidden && selPath.length() <= 3) {
            LogHander.getLogger().println(
                    "Root path is forbidden: " + selPath);
            return true;
        }

        // FORBIDDEN_PATHS must be a LinkedList whose elements are strings of semicolon-separated
        // paths.
        ListIterator it = ((LinkedList) idata.getAttribute("FORBIDDEN_PATHS"))
                .listIterator();
        while (it.hasNext()) {
            String forbiddenPathsString = (String) it.next();
            String[] forbiddenPaths = getPaths(forbiddenPathsString);

            for (int i = 0; i < forbiddenPaths.length; i++) {
                // Skips blank entries such as those between two semicolons.
                if (forbiddenPaths[i].trim().length() == 0)
                    continue;

                String forbiddenPath = new File(forbiddenPaths[i].trim())
                        .getAbsolutePath().toLowerCase();

                if (!forbiddenPath.endsWith(File.separator)) {
                    forbiddenPath += File.separator;
                }
                LogHander.getLogger().println(
                        "  forbidden Path: " + forbiddenPath);
                if (selPath.startsWith(forbiddenPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * String.split with ";" drops trailing empty strings, so "a;b;" yields two entries.
     */
    protected String[] getPaths(String paths) {
        String regex = ";";
        return paths.split(regex);
    }

    /**
     * Together with isDangerousPath, caches a result: once a folder was found empty, later calls
     * return false without listing again.
     */
    private boolean dangerousPathChecked = false;

    private boolean isDangerousPath = true;

    /**
     * Reports whether the folder has any entries. A non-empty result is recomputed on every call.
     * A null listing, for a non-directory or a failed read, gives false.
     */
    protected boolean isDangerousPath(String path) {
        if (dangerousPathChecked && !isDangerousPath) {
            return false;
        } else {
            dangerousPathChecked = true;
        }

        File[] files = new File(path).listFiles();
        if (files == null) {
            return false;
        } else {
            isDangerousPath = (files.length > 0);
            return isDangerousPath;
        }
    }

    /**
     * Accepts only drive-letter paths of the form x:\ or x:/ without the characters " * ? | < >.
     * An existing directory passes and an existing file fails. For a missing path it proves
     * creatability by creating the whole path, then deleting from the first missing folder down.
     * Example: with c:\apps present, c:\apps\new\sub is created, then c:\apps\new is removed.
     */
    protected boolean isValidFolderPath(String apath) {
        String s = apath;

        if (s == null)
            return false;

        if (s.contains("\""))
            return false;
        if (s.contains("*"))
            return false;
        if (s.contains("?"))
            return false;
        if (s.contains("|"))
            return false;
        if (s.contains("<"))
            return false;
        if (s.contains(">"))
            return false;
        // Lowercasing lets an upper-case drive letter pass the a-z check. The File built below
        // uses the lowercased string.
        s = s.toLowerCase();
        if (s.length() < 3)
            return false;
        if (s.charAt(0) < 'a' || s.charAt(0) > 'z')
            return false;
        if (s.charAt(1) != ':')
            return false;
        if (!(s.charAt(2) == '/' || s.charAt(2) == '\\'))
            return false;

        File path = new File(s);

        if (path.isDirectory()) {
            return true;
        } else if (path.exists()) {
            return false; // path exists, but is not a directory
        }
        try {
            s = path.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        int beginIndex = 0;
        int endIndex = 0;
        LogHander.getLogger()
                .println("check path validity: " + s);
        // find the first missing folder, try to create the path, then remove what was created
        while (beginIndex < s.length()) {
            // Each pass extends the prefix to the next separator, or to the end of the string for
            // the last component.
            endIndex = s.indexOf(File.separator, beginIndex);
            if (endIndex == -1) {
                endIndex = s.length();
            }
            String parentPathString = s.substring(0, endIndex);
            File parentPath = new File(parentPathString);
            if (parentPath.isDirectory()) {
                beginIndex = endIndex + 1;
            } else {
                // mkdirs may have created some folders before failing, so the removal runs in both
                // outcomes.
                if (!path.mkdirs()) {
                    removeFolder(parentPathString);
                    return false;
                }
                removeFolder(parentPathString);
                return true;
            }
        }
        throw new RuntimeException("something wrong!");
    }

    /**
     * remove the empty target folder created while try to check if target path is OK.
     *
     * @param folderPath
     */
    protected boolean removeFolder(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return false;
        }
        File[] files = folder.listFiles();
        int length = files.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                } else {
                    removeFolder(files[i].getAbsolutePath());
                }
            }
        }
        folder.delete();
        return true;
    }

    /**
     * Runs only when the folder exists; otherwise REMAIN_FILES is left as it was and only logged.
     */
    protected void setRemainFiles(String installpath) {
        File install = new File(installpath);
        if (install.exists()) {
            String paths = RemainFilesHandler
                    .getAlreayExistFiles(installpath);
            setRemainFilesValue(paths);
        }
        LogHander.getLogger().println(
                "##remainFiles: [" + idata.getVariable(GlobalConsts.REMAIN_FILES) + "]");
    }

    /**
     * A null or empty old value is replaced outright. Otherwise new paths not already listed are
     * appended after the old ones in order, so duplicates are never added.
     */
    protected void setRemainFilesValue(String pathList) {
        System.out.println("##setRemainFilesValue : [" + pathList + "]");
        String oldValue = idata.getVariable(GlobalConsts.REMAIN_FILES);
        if (oldValue == null || "".equals(oldValue)) {
            idata.setVariable(GlobalConsts.REMAIN_FILES, pathList);
        } else {
            ArrayList oldPaths = RemainFilesHandler
                    .parseRemainPaths(oldValue);
            ArrayList newPaths = RemainFilesHandler
                    .parseRemainPaths(pathList);
            for (int i = 0; i < newPaths.size(); i++) {
                if (!oldPaths.contains(newPaths.get(i))) {
                    oldPaths.add(newPaths.get(i));
                    System.out.println("##new remainFile: "
                            + newPaths.get(i));
                }
            }
            LogHander.getLogger().println(
                    "##remainFiles size: " + oldPaths.size());
            String paths = RemainFilesHandler.getPathsString(oldPaths);
            idata.setVariable(GlobalConsts.REMAIN_FILES, paths);
        }
    }

    /**
     * Super's isValidated().
     *
     * @return The info of validated.
     * @see com.izforge.izpack.panels.TargetPanel#isValidated()
     */
    public boolean superIsValidated() {
        // Gives callers the parent's check alone, without this class's path checks or variable
        // updates.
        return super.isValidated();
    }

}
