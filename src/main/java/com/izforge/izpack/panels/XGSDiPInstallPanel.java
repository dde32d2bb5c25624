/*
 * Adds product-specific steps to the base install panel. On activation it sets three language-type
 * variables from the locale, or on an update from the old install's recorded properties, and it
 * records a non-default old virtual directory name. Around the copy job, data files are restored
 * in two steps: step 1 runs at start and step 2 after a successful finish. At start the install
 * bin folder is also dropped from the remain lists. On success, some Windows versions get folder
 * permissions and a system temp folder, and then a fresh install copies an rcd file while an
 * update rewrites two .url files. The backup override also saves the data folder and records where
 * it went in TEMP_BACKUP_DATA_FOLDER, which removeTempBackupFolder reads back to delete it.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.FrameButtons;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.CommandRunner;
import com.izforge.izpack.util.DataFilesHandler;
import com.izforge.izpack.util.FolderHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.OSInfo;
import com.izforge.izpack.util.RemainFilesHandler;
import com.izforge.izpack.util.XGSDiPConsts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Performs the installation.
 * 
 */
public class XGSDiPInstallPanel extends IMInstallPanel {
    private static final long serialVersionUID = 8889259753732944409L;

    public XGSDiPInstallPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
    }

    /**
     * Called when the panel becomes active and initializes variables.
     */
    public void panelActivate() {
        FrameButtons.getQuitButton(parent).requestFocus();
        String sslLangType = XGSDiPConsts.getSSLLangType(idata.localeISO3);
        String gcLangType = XGSDiPConsts.getGCLangType(idata.localeISO3);
        String ISO2LangType = XGSDiPConsts.getISO2LangType(idata.localeISO3);
        String oldVdir = "";
        // On an update, OLD_INSTALL_INFO must be a Properties holding VIRTUAL_DIR_NAME, since
        // equals is called on that value directly.
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
            Properties oldInstallInfo = (Properties) idata.getAttribute(GlobalConsts.OLD_INSTALL_INFO);
            String vdir = oldInstallInfo.getProperty(XGSDiPConsts.VIRTUAL_DIR_NAME);
            // The name "gsnx" leaves oldVdir empty, so only a custom directory name is passed on.
            if (!vdir.equals("gsnx")) {
                oldVdir = vdir;
            }

            // The old install's language types replace the locale-derived ones, so an update keeps
            // the language settings it had before.
            sslLangType = oldInstallInfo.getProperty(XGSDiPConsts.SSL_LANG_TYPE);
            gcLangType = oldInstallInfo.getProperty(XGSDiPConsts.GC_LANG_TYPE);
            ISO2LangType = oldInstallInfo.getProperty(XGSDiPConsts.ISO2_LANG_TYPE);

        }
        idata.setVariable(XGSDiPConsts.SSL_LANG_TYPE, sslLangType);
        idata.setVariable(XGSDiPConsts.GC_LANG_TYPE, gcLangType);
        idata.setVariable(XGSDiPConsts.ISO2_LANG_TYPE, ISO2LangType);
        LogHander.getLogger().println("sslLangType : " + sslLangType);
        LogHander.getLogger().println("gcLangType : " + gcLangType);
        LogHander.getLogger().println("ISO2_LANG_TYPE : " + ISO2LangType);

        // This is an empty string on a fresh install or when the old name was "gsnx".
        idata.setVariable("OLD_VIRTUAL_DIR_NAME", oldVdir);
        super.panelActivate();
    }

    public void startAction(String name, int noOfJobs) {
        super.startAction(name, noOfJobs);
        // Step 1 of the data restore runs after the base start handling.
        new DataFilesHandler().restoreDataFilesStep1(idata);
        setXGRemainFiles();
    }

    public void stopAction() {
        super.stopAction();
        // Restore step 2 and all the work below run only after a successful install.
        if (idata.installSuccess) {
            new DataFilesHandler().restoreDataFilesStep2(idata);

            // Windows Vista, Server 2008 and 7
            String OSName = OSInfo.getInstance().getOSType();
            // OS versions are matched by prefix of the reported name, and a null name skips this
            // block.
            if (OSName != null
                            && (OSName.startsWith("Microsoft Windows Vista") || OSName.startsWith("Microsoft Windows Server 2008") || OSName
                                            .startsWith("Microsoft Windows 7"))) {
                // 1. (Take Drive Letter)
                String drive = idata.getInstallPath().substring(0, 3);
                // The drive is the first three characters of the install path, for example
                // "D:\Apps\X" gives "D:\".
                String fileSystem = OSInfo.getInstance().getDriveFileSystem(drive);
                // On drives that are not NTFS the permission step is skipped and the file system
                // name is only logged.
                if (!"NTFS".equalsIgnoreCase(fileSystem)) {
                    // Only do when drive is NTFS
                    LogHander.getLogger().println("Drive [" + drive + "] fileSysName: [" + fileSystem + "]");
                } else {
                    // 2. icacls [InstPath] /c /grant "Everyone":(OI)(CI)(F)
                    String EVERYONE = XGSDiPConsts.getTerm4Everyone();
                    // For "C:\App" this builds icacls "C:\App" /c /grant "<name>":(OI)(CI)(F),
                    // which grants full control that files and subfolders inherit, and /c keeps
                    // icacls going past errors.
                    String command = "icacls \"" + idata.getInstallPath() + "\" /c /grant \"" + EVERYONE + "\":(OI)(CI)(F)";
                    try {
                        CommandRunner.runCommand(command);
                    } catch (Throwable e) {
                        // A failed grant shows an error dialog, but the steps that follow still
                        // run.
                        JOptionPane.showMessageDialog(this, "Failed to do: " + command + "\n" + e.getMessage(), parent.langpack.getString("installer.error"),
                                                        JOptionPane.ERROR_MESSAGE);

                    }

                    String winDirFolder = System.getenv("WINDIR");
                    File sysTmpFolder = new File(winDirFolder + "\\System32\\config\\systemprofile\\AppData\\Local\\Temp");
                    // 3. mkdir C:\Windows\System32\config\systemprofile\AppData\Local\Temp
                    if (null != winDirFolder) sysTmpFolder.mkdirs();
                    // This check reports the folder missing whether mkdirs failed or was skipped
                    // because WINDIR is unset.
                    if (!sysTmpFolder.exists()) {
                        JOptionPane.showMessageDialog(this, "Failed to create folder: " + sysTmpFolder, parent.langpack.getString("installer.error"),
                                                        JOptionPane.ERROR_MESSAGE);
                    }
                }

            }

            // Copy rcd file into the install folder
            if (!GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
                // The rcd file is copied only on a fresh install, and only if its path is set and
                // the file exists.
                String rcdPath = idata.getVariable(XGSDiPConsts.RCD_PATH);
                if (rcdPath != null && new File(rcdPath).exists()) {

                    String fileName = new File(rcdPath).getName();
                    FolderHandler.copyFileToFile(rcdPath, idata.getInstallPath() + "\\" + fileName, true, true);
                }
            } else {
                // An update rewrites both shortcut files so that their URLs point at 127.0.0.1.
                modifyUrl(idata.getInstallPath() + "\\AdminTool.url");
                modifyUrl(idata.getInstallPath() + "\\SSLSetting.url");
            }

        }
    }

    protected void copy(String installPath, String tempBackupFolder) {
        // The base copy runs only if the install folder exists, but the data folder step below
        // runs either way.
        if (new File(installPath).exists()) {
            super.copy(installPath, tempBackupFolder);
        }

        // special process, copy folder private data
        String dataPath = idata.getVariable(GlobalConsts.DATA_PATH);
        File srcFolder = new File(dataPath);
        try {
            // A data folder outside the install path is backed up on its own to "<backup>_Data",
            // for example "C:\Tmp\bak" gives "C:\Tmp\bak_Data".
            if (!FolderHandler.isParentFolder(idata.getInstallPath(), dataPath)) {

                String tempBackupDataFolder = tempBackupFolder + "_Data";
                // Get how many files need to be backup
                LogHander.getLogger().println("...backup... PreInstalled Data to: " + tempBackupDataFolder);

                int datasum = FolderHandler.getTotalFilesNum(srcFolder);
                LogHander.getLogger().println("DataSUM: " + datasum);
                // Progress counters and the interrupt flag are reset before this second copy,
                // which is sized by the file count of the data folder.
                finishedFilesNum = 0;
                idata.setVariable(GlobalConsts.TEMP_BACKUP_DATA_FOLDER, tempBackupDataFolder);
                interruptBackup = false;
                copyFolderToFolder(dataPath, tempBackupDataFolder, datasum);
            } else {
                File dataPathFile = new File(dataPath);
                // Cutting the parent path off leaves the last name with its separator, for example
                // "C:\App\data" gives "\data", so the location becomes "<backup>\data".
                int index = dataPathFile.getParentFile().getAbsolutePath().length();
                String dataFolderName = dataPathFile.getAbsolutePath().substring(index);
                idata.setVariable(GlobalConsts.TEMP_BACKUP_DATA_FOLDER, tempBackupFolder + dataFolderName);
            }
        } catch (IOException e) {
            // An IOException is only printed, so the caller carries on without a data backup
            // location set by this method.
            e.printStackTrace();
        }
    }

    protected void removeTempBackupFolder() {
        super.removeTempBackupFolder();
        String tempBackupDataFolder = idata.getVariable(GlobalConsts.TEMP_BACKUP_DATA_FOLDER);
        LogHander.getLogger().println("...remove... TempBackupDataFolder: " + tempBackupDataFolder);
        // The variable is null when copy never set it, and then only the base cleanup runs.
        if (tempBackupDataFolder != null) {
            FolderHandler.removeFolder(tempBackupDataFolder);
        }
    }

    private void setXGRemainFiles() {
        // The bin folder under the install path is taken out of both the remain-folder and
        // remain-file lists, and a list that is unset is left alone.
        String activateFolder = idata.getInstallPath() + "\\bin";
        String oldValue = idata.getVariable(GlobalConsts.REMAIN_FOLDERS);
        String newValue;
        if (oldValue != null) {
            newValue = RemainFilesHandler.removePath(oldValue, activateFolder);
            idata.setVariable(GlobalConsts.REMAIN_FOLDERS, newValue);
        }
        oldValue = idata.getVariable(GlobalConsts.REMAIN_FILES);
        if (oldValue != null) {
            newValue = RemainFilesHandler.removePath(oldValue, activateFolder);
            idata.setVariable(GlobalConsts.REMAIN_FILES, newValue);
        }
    }

    private static void modifyUrl(String filePath) {
        StringBuffer info = new StringBuffer();
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(new File(filePath)));
            String txt = null;
            while ((txt = input.readLine()) != null) {
                System.out.println("old info: " + txt);
                txt = txt.replace("localhost:", "127.0.0.1:");
                info.append(txt).append("\n");
                System.out.println("new info: " + txt);
            }
        } catch (Throwable e) {
            LogHander.getLogger().println(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                LogHander.getLogger().println(e);
            }
        }

        // Writing starts only after the reader has been closed, because the same file is read and
        // then overwritten.
        BufferedWriter outPutFile = null;
        try {
            outPutFile = new BufferedWriter(new FileWriter(new File(filePath)));
            outPutFile.write(info.toString());

        } catch (Throwable e) {
            LogHander.getLogger().println(e);
        } finally {
            try {
                if (outPutFile != null) {
                    outPutFile.close();
                }
            } catch (IOException e) {
                LogHander.getLogger().println(e);
            }
        }

    }

    /**
     * Prints the derived system temp folder path and the environment, and then runs the URL
     * rewrite on a sample file.
     */
    public static void main(String[] args) {
        String folder = System.getenv("WINDIR") + "\\System32\\config\\systemprofile\\AppData\\Local\\Temp";
        System.out.println(folder);
        System.out.println(System.getenv());
        modifyUrl("z:/jdoe/admintool.url");
    }

}
