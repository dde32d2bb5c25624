/*
 * Decides, when the panel is shown, whether installation may go ahead, and shows either the normal
 * HTML content or an error page that locks the Next button. On the first activation it reads the
 * installConditions.xml resource once into fields, then checks OS support, administrator rights
 * and a running service. It then loads any earlier install's properties and compares product type
 * and version to choose the install mode. setInstallConditions2InstallData copies the parsed
 * values into the installer data, both from verifyXML and again after the old install info is
 * applied. The checks stop at the first failure, and later activations return right after the
 * installer lock check because the static init flag is already set.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.FolderHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.InstallerSynchoronizer;
import com.izforge.izpack.util.OSInfo;
import com.izforge.izpack.util.ProcessCheck;
import com.izforge.izpack.util.RemainFilesHandler;
import com.izforge.izpack.util.VariableSubstitutor;
import com.izforge.izpack.util.VersionHandler;
import com.izforge.izpack.util.XGSDiPConsts;
import com.izforge.izpack.util.XGSDiPProcessCheck;
import com.izforge.izpack.util.webserver.IISUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;

/**
 * This panel checks the install conditions, e.g. supported OS, administrator rights, running processes,
 * product collision and downgrade.
 */
public class InstallConditionCheckHTMLInfoPanel extends IMHTMLInfoPanel {

    private static final long serialVersionUID = 5427449874578766366L;

    /**
     * Resource name passed to the installer frame's getResource in readSpec; the spec must be
     * packaged under exactly this name.
     */
    private static final String SPEC_FILE_NAME = "installConditions.xml";

    /**
     * Kept as an InstallerFrame because readSpec loads the spec through its getResource method.
     */
    private InstallerFrame parentFrame;

    /**
     * Shared OS helper that supplies the OS type name, the administrator check and the special
     * path lookups used for forbidden paths.
     */
    private OSInfo osInfo = OSInfo.getInstance();

    /**
     * Only stores the frame; no spec reading or checks happen until panelActivate.
     */
    public InstallConditionCheckHTMLInfoPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);

        this.parentFrame = parent;
    }

    /**
     * Static, so a single spec read serves every instance in the JVM.
     */
    private static boolean init = false;// Flag indicated if it has initiated

    /**
     * Prefix of each error line: an HTML break, non-breaking spaces and a "* " bullet, so the
     * messages appear as an indented list.
     */
    private static final String LN = "<br> &nbsp;&nbsp;&nbsp  * ";

    /**
     * Reads the spec file on the first call.
     *
     * @return true if it has already been initialized
     * @throws Exception
     */
    protected boolean init() throws Exception {
        // The flag is set before readSpec, so if reading or parsing throws, a later call still
        // returns true and the spec is not read again.
        if (!init) {
            init = true;
            // osSpecName must be set before readSpec, because the SupportOSList matching inside
            // parse compares against it.
            osSpecName = osInfo.getOSType();
            System.out.println("osName : " + osSpecName);
            this.readSpec();
            return false;
        }
        return true;
    }

    public void panelActivate() {

        // Runs on every activation, before the init flag test; when startInstall reports false,
        // only the other-installer error is shown.
        if (!InstallerSynchoronizer.startInstall()) {
            String msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.otherInstallerRunning");
            showErrorMessage(msg);
            return;
        }
        try {
            // A true result means the checks already ran in an earlier activation, so the panel
            // keeps whatever it showed then.
            if (this.init()) {
                return;
            }
        } catch (Throwable e) {
            // Any failure reading or parsing the spec ends here, including a bad number or the
            // RuntimeException that verifyXML throws for a malformed path, and is reported as an
            // unsupported OS.
            e.printStackTrace();
            String msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.unsupportos");
            showErrorMessage(msg);
            return;
        }
        // An empty string means the OS, rights and running-service checks all passed.
        String msg = checkInstallConditions();
        if (msg.length() != 0) {
            showErrorMessage(msg);
            return;
        }
        this.setLangTypeCondition();
        this.setUninstallerDisplayName();
        try {
            // For a registered product, the old install's properties are loaded and applied, then
            // setInstallConditions2InstallData runs again, so the spec values are the last ones
            // written for the keys it sets. Exceptions here are only printed, and the checks below
            // still run.
            if (this.isRegistered()) {
                System.out.println("******This is not the first time to Install******");
                this.setOldInstallInfo();
                this.update_idata(this.oldInstallInfo);
                this.setInstallConditions2InstallData();

            } else {
                System.out.println("#####This is the first time to Install#####");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.isProductCollision()) {
            msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.productCollision");
            showErrorMessage(msg);
            return;
        }
        // isProductDowngrade also sets INSTALL_MODE, which the Windows 2000 test below reads, so
        // it must run first.
        if (this.isProductDowngrade()) {
            msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.productDowngrade");
            showErrorMessage(msg);
            return;
        }
        // Windows 2000 is refused only for a fresh install; updating an existing install there
        // goes on.
        if (GlobalConsts.NEW_INSTALL.equalsIgnoreCase(idata.getVariable(GlobalConsts.INSTALL_MODE)) && isWindows2000()) {
            msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.unsupportos");
            showErrorMessage(msg);
            return;
        }
        if (oldInstallInfo != null) {
            this.checkUpdateInstall(oldInstallInfo);
        } else if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
            msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.productNotInstalled");
            showErrorMessage(msg);
            return;
        }
        // checkIIS runs only when the spec has a WebSeverSetting condition; otherwise the
        // IIS_EXIST variable is not written here.
        if (check_WEB_SERVER_SETTING) {
            this.checkIIS();
        }
        if (this.isIISRunningWhenUpdate()) {
            msg = LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.iisRunning");
            showErrorMessage(msg);
            return;
        }

        // Reached only when every check passed; shows the normal panel content.
        setContent();
    }

    private boolean isWindows2000() {
        // Case-insensitive substring test on the OS type read in init.
        return osSpecName.toLowerCase().contains("windows 2000");
    }

    /**
     * <ul>
     * <li>When IIS Cooperate with Jetty and IIS is running now</li>
     * <li>We can't modify dll</li>
     * <li>we can't finish installation</li>
     * </ul>
     * @return    boolean
     *
     */
    private boolean isIISRunningWhenUpdate() {
        // Only an update over an install whose recorded web server type is IIS is checked. IIS
        // counts as running when the W3SVC process check reports it operating, or when the
        // IIS-with-Jetty DLL under the install path cannot be deleted.
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))
            && XGSDiPConsts.IIS.equals(oldInstallInfo.getProperty(XGSDiPConsts.WEB_SERVER_TYPE))) {
            if ((new XGSDiPProcessCheck("W3SVC")).isOperating()) {
                return true;
            }
            if (dllPath_IISWithJetty == null) {
                System.out.println("no dll has been setted.");
                return false;
            }
            // The DLL path starts with "/", as verifyXML requires, so it is appended as is:
            // install path C:\App and /bin/filter.dll give C:\App/bin/filter.dll.
            String path = idata.getInstallPath() + dllPath_IISWithJetty;
            try {
                return !FolderHandler.canDeleteFile(path);
            } catch (FileNotFoundException e) {
                // A missing DLL is treated as not blocking the update.
                System.out.println("FileNotFoundException: " + path);
                return false;
            }
        }
        return false;
    }

    protected void showErrorMessage(String msg) {
        // Builds the page as a heading, a tip line and the message lines, switches the text area
        // to HTML and locks Next so the user cannot continue past a failed check.
        StringBuffer retval = new StringBuffer(1024);
        retval.append("<H1>");
        retval.append(parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.subtitle"));
        retval.append("</H1>");
        retval.append("<br>");
        retval.append(parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.tip"));
        retval.append("<br>");
        retval.append(msg);

        textArea.setContentType("text/html");

        parent.lockNextButton();
        System.out.println("show error message: " + retval.toString());
        textArea.setText(retval.toString());
    }

    /**
     * Sets the uninstaller display name: the app name, followed by the localized postfix if there is one.
     */
    private void setUninstallerDisplayName() {
        String SPACE = " ";
        String displayName = idata.info.getAppName();
        String postfix = idata.langpack.getString("uninstaller.displayNamePostfix");
        // With app name App and postfix Trial the variable becomes "App Trial"; with no postfix it
        // is just the app name.
        if (postfix != null) {
            displayName = idata.info.getAppName() + SPACE + postfix;
        }
        idata.setVariable(GlobalConsts.DISPLAY_NAME, displayName);
        System.out.println("uninstaller display Name: " + idata.getVariable(GlobalConsts.DISPLAY_NAME));
    }

    /**
     * @return the error message of the first failed condition, or an empty string
     */
    protected String checkInstallConditions() {
        // Checks run in the order OS, administrator, running service, and msg is returned at the
        // first failure, so it holds at most one line.
        String msg = "";
        // The OS check runs only when the CHECK_OS_ENABLED attribute holds true;
        // setInstallConditions2InstallData sets it.
        if ((((Boolean) idata.getAttribute(GlobalConsts.CHECK_OS_ENABLED))).booleanValue()) {
            if (!isSupportedOS()) {
                msg += LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.unsupportos");
                return msg;
            }
        }
        if (!isAdministratorUser()) {
            msg += LN + parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.noauthority");
            return msg;
        }

        if (isOldVersionRuning()) {
            // The message text may contain installer variables, which are replaced with their
            // current values before display.
            VariableSubstitutor vs = new VariableSubstitutor(idata.getVariables());
            String errorMsg = vs.substitute(parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.error.isrunning"), null);
            msg += LN + errorMsg;
            return msg;
        }
        return msg;
    }

    /**
     * Returns the result parse worked out from SupportOSList; it stays false when the spec has no
     * such condition or no entry matched.
     */
    protected boolean isSupportedOS() {
        // osSpecName is set by init() method.
        return isSupportOS;
    }

    protected boolean isOldVersionRuning() {
        // Only runs when the spec enabled ProccessCheck; the service name checked comes from the
        // NTService condition.
        if (!check_PROCESS) {
            return false;
        }
        ProcessCheck processCheck = new XGSDiPProcessCheck(netServiceName);
        return processCheck.isOperating();
    }

    protected boolean isAdministratorUser() {
        // A false result makes checkInstallConditions report missing authority.
        if (osInfo.isAdministrator()) {
            System.out.println("you are administrator!");
            return true;
        }
        return false;
    }

    /**
     * Shows the IIS selection only on a server OS where IIS exists.
     */
    protected void checkIIS() {
        String iisExists_USER = XGSDiPConsts.IIS_EXIST;
        String val = GlobalConsts.FALSE;
        IISUtil iisUtil = IISUtil.getInstance2();
        // IIS_EXIST becomes TRUE only when the OS name contains "server" in any case and IISUtil
        // finds IIS; a server OS without IIS gives FALSE.
        if (this.osSpecName.toLowerCase().contains("server") && iisUtil.isIISExist()) {
            val = GlobalConsts.TRUE;
        }
        idata.setVariable(iisExists_USER, val);
        System.out.println("IIS selection show: " + val);
    }

    /**
     * @return true if the installed product type differs from this one
     */
    protected boolean isProductCollision() {
        if (this.oldInstallInfo == null) {
            System.out.println("##no oldInstallInfo found");
            return false;
        }
        String nowType = idata.getVariable(GlobalConsts.PRODUCT_TYPE);
        System.out.println("nowPRODUCT TYPE: " + nowType);
        Properties oldInstallInfo = this.oldInstallInfo;
        String oldType = oldInstallInfo.getProperty(GlobalConsts.PRODUCT_TYPE);
        // Stored in OLD_PRODUCT_TYPE whatever the outcome of the comparison.
        idata.setVariable(GlobalConsts.OLD_PRODUCT_TYPE, oldType);
        System.out.println("oldPRODUCT TYPE: " + oldType);
        // startsWith lets the new type extend the installed one: old STD with new STD_PRO is no
        // collision, while old STD with new PRO is. A null on either side is never a collision.
        if (oldType != null && nowType != null && !nowType.startsWith(oldType)) {
            return true;
        }
        return false;
    }

    protected boolean isProductDowngrade() {
        // The mode defaults to NEW_INSTALL and stays so when there is no old install or the first
        // comparison throws.
        idata.setVariable(GlobalConsts.INSTALL_MODE, GlobalConsts.NEW_INSTALL);
        if (this.oldInstallInfo == null) {
            System.out.println("##no oldInstallInfo found");
            return false;
        }
        String nowVersion = idata.getVariable(GlobalConsts.RELEASE_VERSION);
        System.out.println("nowPRODUCT Version: " + nowVersion);
        Properties oldInstallInfo = this.oldInstallInfo;
        String oldVersion = oldInstallInfo.getProperty(GlobalConsts.RELEASE_VERSION);
        idata.setVariable(GlobalConsts.OLD_RELEASE_VERSION, oldVersion);
        System.out.println("oldPRODUCT Version: " + oldVersion);
        try {
            // A positive comparison means a newer release and gives VERSIONUP_INSTALL; zero or
            // negative gives UPDATE_INSTALL, so a lower version is still marked as an update
            // before being rejected below.
            if (VersionHandler.compare(nowVersion, oldVersion, 3) > 0) {
                idata.setVariable(GlobalConsts.INSTALL_MODE, GlobalConsts.VERSIONUP_INSTALL);
            } else {
                idata.setVariable(GlobalConsts.INSTALL_MODE, GlobalConsts.UPDATE_INSTALL);
            }
            // Only a negative result counts as a downgrade.
            if (VersionHandler.compare(nowVersion, oldVersion, 3) >= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Versions that cannot be compared are treated as a downgrade, which blocks
            // installation.
            e.printStackTrace();
        }
        return true;
    }

    private void readSpec() throws Exception {
        // The stream is closed whatever parse does; a failure to close is only printed, while
        // parse errors propagate to init.
        InputStream input = null;
        try {
            input = parentFrame.getResource(SPEC_FILE_NAME);
            this.parse(input);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parse(InputStream input) throws IOException, XMLException {
        StdXMLParser parser = new StdXMLParser();
        parser.setBuilder(new StdXMLBuilder());
        parser.setValidator(new NonValidator());
        parser.setReader(new StdXMLReader(input));
        XMLElement data = (XMLElement) parser.parse();

        // Walks the root's condition children and dispatches on their name attribute, each section
        // filling fields. Only the first child of each single-valued element is read, and numeric
        // contents go through Integer.parseInt, so a non-number throws up to panelActivate.
        // Sections missing from the spec leave the field defaults.
        if (data.hasChildren()) {
            Vector specElements = data.getChildrenNamed(N_CONDITION);
            for (int i = 0; i < specElements.size(); i++) {
                XMLElement outterCondition = (XMLElement) specElements.elementAt(i);

                String attribute = outterCondition.getAttribute(A_CONDITION_NAME);

                if (attribute.equals(V_PROCCESS_CHECK)) {
                    String attribute_check = outterCondition.getAttribute(A_CONDITION_CHECK);
                    // check="false", after trimming and lower-casing, disables the process check;
                    // any other value or no attribute enables it.
                    if (attribute_check != null && V_CONDITION_CHECK_FALSE.equals(attribute_check.trim().toLowerCase())) {
                        System.out.println("to check process conditon: " + attribute_check);
                    } else {
                        check_PROCESS = true;
                        
                        if (outterCondition.hasChildren()) {
                            Vector elements = outterCondition.getChildrenNamed(N_PORT);
                            if (elements.size() > 0) {
                                XMLElement elem = (XMLElement) elements.elementAt(0);
                                String portNoString = elem.getContent();
                                portNo = Integer.parseInt(portNoString);
                                System.out.println("PortNo : " + portNo);
                            }
                        }
                    }
                    
                } else if (attribute.equals(V_DISK_FREE_SPACE_CHECK)) {
                    String attribute_check = outterCondition.getAttribute(A_CONDITION_CHECK);
                    // When enabled, the first capacity value is kept as raw text and later
                    // exported as APP_NEED_SPACE.
                    if (attribute_check != null && V_CONDITION_CHECK_FALSE.equals(attribute_check.trim().toLowerCase())) {
                        System.out.println("to check FreeDisk conditon: " + attribute_check);
                    }else if (outterCondition.hasChildren()) {
                        Vector elements = outterCondition.getChildrenNamed(N_CAPACITY);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            AppNeedSpace = elem.getContent();
                            System.out.println("AppNeedSpace : " + AppNeedSpace);
                        }
                    }

                } else if (attribute.equals(V_WEB_SERVER_SETTING)) {
                    // The section's presence alone turns on the IIS existence check and the path
                    // validation in verifyXML; there is no check attribute here.
                    check_WEB_SERVER_SETTING = true;
                    
                    if (outterCondition.hasChildren()) {
                        Vector elements = outterCondition.getChildrenNamed(N_REAL_DIR_PATH);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            realDirPath = elem.getContent();
                            // Also stored at once as attributes keyed by the element names,
                            // besides the variables written later.
                            idata.setAttribute(N_REAL_DIR_PATH, realDirPath);
                            System.out.println("realDirPath : " + realDirPath);
                        }
                        elements = outterCondition.getChildrenNamed(N_ACCESS_MODE);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            String accessModeString = elem.getContent();
                            accessMode = Integer.parseInt(accessModeString);
                            idata.setAttribute(N_ACCESS_MODE, accessModeString);
                            System.out.println("accessMode : " + accessMode);
                        }
                    }
                } else if (attribute.equals(V_IIS_COOPERATE_WITH_JETTY)) {
                    // Sets the flag that makes setInstallConditions2InstallData export the filter,
                    // DLL, virtual directory and real directory values.
                    check_IIS_COOPERATE_WITH_JETTY = true;
                    
                    if (outterCondition.hasChildren()) {
                        Vector elements = outterCondition.getChildrenNamed(N_FILTER_NAME);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            filterName_IISWithJetty = elem.getContent();
                            System.out.println("filterName : " + filterName_IISWithJetty);
                        }
                        elements = outterCondition.getChildrenNamed(N_DLL_PATH);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            dllPath_IISWithJetty = elem.getContent();
                            System.out.println("dllPath : " + dllPath_IISWithJetty);
                        }
                        elements = outterCondition.getChildrenNamed(N_REAL_DIR_PATH);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            realDirPath_IISWithJetty = elem.getContent();
                            System.out.println("realDirPath : " + realDirPath_IISWithJetty);
                        }
                        elements = outterCondition.getChildrenNamed(N_ACCESS_MODE);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            String accessModeString = elem.getContent();
                            accessMode_IISWithJetty = Integer.parseInt(accessModeString);
                            System.out.println("accessMode : " + accessMode_IISWithJetty);
                        }
                        elements = outterCondition.getChildrenNamed(N_VIRTUAL_DIR_NAME);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            virtualDirName_IISWithJetty = elem.getContent();
                            System.out.println("virtualDirName : " + virtualDirName_IISWithJetty);
                        }
                    }                    
                } else if (attribute.equals(V_NT_SERVICE)) {
                    if (outterCondition.hasChildren()) {
                        // Supplies the service name used by isOldVersionRuning, exported with its
                        // display name.
                        Vector elements = outterCondition.getChildrenNamed(N_SERVICE_NAME);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            netServiceName = elem.getContent();
                            System.out.println("NT Service Name : " + netServiceName);
                        }
                        elements = outterCondition.getChildrenNamed(N_SERVICE_DISPLAYNAME);
                        if (elements.size() > 0) {
                            XMLElement elem = (XMLElement) elements.elementAt(0);
                            netServiceDisplayName = elem.getContent();
                            System.out.println("NT Service Display Name : " + netServiceDisplayName);
                        }
                    }
                    
                    
                } else if (attribute.equals(V_DATAPATH)) {
                    if (outterCondition.hasChildren()) {
                        // Every checkFile and reuseFile element is collected, in document order
                        // and with duplicates kept.
                        Vector elements = outterCondition.getChildrenNamed(N_CHECK_FILE);
                        if (elements.size() > 0) {
                            for (int k = 0; k < elements.size(); k++) {
                                XMLElement elem = (XMLElement) elements.elementAt(k);
                                String filePath = elem.getContent();
                                checkFilesInDataPath.add(filePath);
                                System.out.println("DataPath check File : " + filePath);
                            }
                        }
                        elements = outterCondition.getChildrenNamed(N_REUSE_FILE);
                        if (elements.size() > 0) {
                            for (int k = 0; k < elements.size(); k++) {
                                XMLElement elem = (XMLElement) elements.elementAt(k);
                                String filePath = elem.getContent();
                                reusedDataFiles.add(filePath);
                                System.out.println("DataPath reuse File : " + filePath);
                            }
                        }
                    }
                } else if (attribute.equals(V_SUPPORT_OS_LIST)) {
                    String attribute_check = outterCondition.getAttribute(A_CONDITION_CHECK);
                    // check="false" marks every OS supported and skips the supportOS entries,
                    // including their path limits, forbidden paths and reboot settings.
                    if (attribute_check != null && V_CONDITION_CHECK_FALSE.equals(attribute_check.trim().toLowerCase())) {
                        System.out.println("to check os condition: " + attribute_check);
                        isSupportOS = true;
                    }
                    else if (outterCondition.hasChildren()) {
                        Vector supportOSList = outterCondition.getChildrenNamed(N_SUPPORT_OS);

                        // Entries are tried in order until one matches this OS; the matching entry
                        // is processed to its end and later entries are skipped.
                        for (int j = 0; j < supportOSList.size() && !isSupportOS; j++) {
                            XMLElement supportOS = (XMLElement) supportOSList.elementAt(j);
                            if (supportOS.hasChildren()) {
                                Vector conditions4OS = supportOS.getChildrenNamed(N_CONDITION);
                                for (int k = 0; k < conditions4OS.size(); k++) {
                                    XMLElement innerCondition = (XMLElement) conditions4OS.elementAt(k);

                                    // An entry without an OS condition applies all its inner
                                    // conditions without marking the OS supported, and the search
                                    // goes on.
                                    String attribute2 = innerCondition.getAttribute(A_CONDITION_NAME);

                                    if (attribute2.equals(V_OS) && innerCondition.hasChildren()) {
                                        Vector elements = innerCondition.getChildrenNamed(N_OS_NAME);
                                        if (elements.size() > 0) {
                                            XMLElement elem = (XMLElement) elements.elementAt(0);

                                            String name = elem.getContent();
                                            System.out.println("osName : " + this.osSpecName);
                                            // Names are compared without spaces and case, and the
                                            // spec name only has to be a prefix: Windows Server
                                            // 2008 R2 becomes windowsserver2008r2, which starts
                                            // with windowsserver from a spec name Windows Server.
                                            String s1 = this.osSpecName.toLowerCase().replaceAll(" ", "");
                                            String s2 = name.toLowerCase().replaceAll(" ", "");
                                            if (!s1.startsWith(s2)) {
                                                System.out.println("s1:" + s1);
                                                System.out.println("s2:" + s2);
                                                System.out.println("continue to check other os...");
                                                // Leaves this entry's remaining inner conditions
                                                // unread; those that came before the OS condition in
                                                // the same entry have already been applied.
                                                break; // continue to check other os name

                                            }
                                            isSupportOS = true;
                                        }
                                    }
                                    // Both limits replace the 256 defaults; a non-numeric value
                                    // throws.
                                    if (attribute2.equals(V_PATH_MAX_LENGTH) && innerCondition.hasChildren()) {
                                        Vector elements = innerCondition.getChildrenNamed(N_INSTALL_PATH);
                                        if (elements.size() > 0) {
                                            XMLElement elem = (XMLElement) elements.elementAt(0);
                                            String pathMaxLengthString = elem.getContent();
                                            pathMaxLength = Integer.parseInt(pathMaxLengthString);
                                            System.out.println("pathMaxLength : " + pathMaxLength);
                                        }
                                        elements = innerCondition.getChildrenNamed(N_DATA_PATH);
                                        if (elements.size() > 0) {
                                            XMLElement elem = (XMLElement) elements.elementAt(0);
                                            String pathMaxLengthString = elem.getContent();
                                            dataPathMaxLength = Integer.parseInt(pathMaxLengthString);
                                            System.out.println("dataPathMaxLength : " + dataPathMaxLength);
                                        }
                                    }

                                    if (attribute2.equals(V_FORBIDDEN_PATH) && innerCondition.hasChildren()) {
                                        Vector elements = innerCondition.getChildrenNamed(N_PATH);
                                        for (int h = 0; h < elements.size(); h++) {
                                            XMLElement elem = (XMLElement) elements.elementAt(h);
                                            String fobiddenPath = elem.getContent();
                                            String type = elem.getAttribute(A_FORBIDDEN_PATH_TYPE);
                                            // A Root entry only sets rootForbidden and adds
                                            // nothing to the list.
                                            if (type.equals(V_PATH_TYPE_ROOT)) {
                                                rootForbidden = true;
                                                System.out.println("FORBIDDEN_PATH_TYPE :[" + type + "] " + fobiddenPath);
                                            } else {
                                                // An empty path element is resolved from its type
                                                // through OSInfo's special path lookup.
                                                if (fobiddenPath == null || fobiddenPath.length() == 0) {
                                                    fobiddenPath = osInfo.getSpeicialPath(type);
                                                }
                                                if (fobiddenPath.length() > 0) {
                                                    System.out.println("FORBIDDEN_PATH_TYPE :[" + type + "] " + fobiddenPath);
                                                } else {
                                                    System.out.println("FORBIDDEN_PATH_TYPE: [" + type + "] cannot be found.");
                                                }
                                                // The path is added even when the lookup yields an
                                                // empty string.
                                                forbiddenPaths.add(fobiddenPath);
                                            }

                                        }
                                    }
                                    // Unlike the other inner conditions, Reboot takes the
                                    // condition's own text content, replacing the "no" default.
                                    if (attribute2.equals(V_REBOOT)) {
                                        String content = innerCondition.getContent();
                                        System.out.println("reboot: " + content);
                                        reboot = content;
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
        // verifyXML runs after all sections are read, so it sees the paths from both web server
        // sections.
        this.verifyXML();
    }

    private void verifyXML() {
        // The path checks run only when a web server or IIS-with-Jetty section was present. When
        // they run, they check each of the three paths that was set.
        if (!check_WEB_SERVER_SETTING && !check_IIS_COOPERATE_WITH_JETTY) {
            return;
        }

        // A path must start with "/", so /jetty passes while jetty throws and aborts init.
        if (realDirPath != null && !realDirPath.startsWith("/")) {
            throw new RuntimeException("wrong format of realDirPath: " + realDirPath
                + "\nvalue of <"+ N_REAL_DIR_PATH + "> must start with [/] -installConditions.xml: condition name=\"" + V_WEB_SERVER_SETTING + "\" ");
        }
        if (dllPath_IISWithJetty != null && !dllPath_IISWithJetty.startsWith("/")) {
            throw new RuntimeException("wrong format of jettyXmlPath: " + dllPath_IISWithJetty
                + "\nvalue of <" + N_DLL_PATH + "> must start with [/] -installConditions.xml: condition name=\"" + V_IIS_COOPERATE_WITH_JETTY + "\" ");
        }
        if (realDirPath_IISWithJetty != null && !realDirPath_IISWithJetty.startsWith("/")) {
            throw new RuntimeException("wrong format of jettyXmlPath: " + realDirPath_IISWithJetty
                + "\nvalue of <" + N_REAL_DIR_PATH + "> must start with [/] -installConditions.xml: condition name=\"" + V_IIS_COOPERATE_WITH_JETTY + "\" ");
        }
        // Reached only when the flag test and the path checks pass, so a spec without either web
        // server section copies nothing into the installer data at parse time.
        this.setInstallConditions2InstallData();
    }

    private void setInstallConditions2InstallData() {
        // The OS check is on; a SupportOSList condition with check="false" makes every OS supported.
        idata.setAttribute(GlobalConsts.CHECK_OS_ENABLED, Boolean.TRUE);
        idata.setVariable(GlobalConsts.REBOOT, reboot);

        // realDirPath is written only when set, but both access modes are always written, as "0"
        // when no accessMode element was read.
        if (realDirPath != null) {
            idata.setVariable(XGSDiPConsts.REAL_DIR_PATH, realDirPath);
        }
        idata.setVariable(XGSDiPConsts.ACCESS_MODE, new Integer(accessMode).toString());

        idata.setVariable(XGSDiPConsts.NET_SERVICE_NAME, netServiceName);
        idata.setVariable(XGSDiPConsts.NET_SERVICE_DISPLAYNAME, netServiceDisplayName);

        if (check_IIS_COOPERATE_WITH_JETTY) {
            idata.setVariable(XGSDiPConsts.IISWITHJETTY_FILTER_NAME, filterName_IISWithJetty);
            idata.setVariable(XGSDiPConsts.IISWITHJETTY_DLL_PATH, dllPath_IISWithJetty);
            idata.setVariable(XGSDiPConsts.IISWITHJETTY_VIRTUAL_DIR_NAME, this.virtualDirName_IISWithJetty);
            idata.setVariable(XGSDiPConsts.IISWITHJETTY_REAL_DIR_PATH, realDirPath_IISWithJetty);
        }
        idata.setVariable(XGSDiPConsts.IISWITHJETTY_ACCESS_MODE, new Integer(accessMode_IISWithJetty).toString());

        idata.setAttribute(GlobalConsts.PATH_MAX_LENGTH, new Integer(pathMaxLength));
        idata.setAttribute(GlobalConsts.DATAPATH_MAX_LENGTH, new Integer(dataPathMaxLength));

        // The list object itself is stored, so later changes to forbiddenPaths show through the
        // attribute.
        idata.setAttribute(GlobalConsts.FORBIDDEN_PATHS, forbiddenPaths);
        idata.setAttribute(GlobalConsts.ROOT_PATH_FORBIDDEN, new Boolean(rootForbidden));
        idata.setAttribute(GlobalConsts.APP_NEED_SPACE, AppNeedSpace);

        idata.setAttribute(XGSDiPConsts.FILES_IN_DATAPATH, checkFilesInDataPath);

        // The reused file list is turned into one string by RemainFilesHandler before being stored
        // as a variable.
        String paths = RemainFilesHandler.getPathsString(this.reusedDataFiles);
        idata.setVariable(GlobalConsts.REUSED_DATA_FILES, paths);

    }

    /**
     * Static with defaults, so the values are shared by all instances and exported unchanged when
     * the spec omits them: reboot "no", both length limits 256, an empty forbidden list.
     */
    private static String reboot = "no";

    private static int pathMaxLength = 256;// default length

    private static int dataPathMaxLength = 256;// default length

    private static LinkedList forbiddenPaths = new LinkedList();

    private boolean rootForbidden = false;// default: "/" legal.

    // OS name of this station, set by init()
    private String osSpecName;

    /**
     * Stays false when the spec has no SupportOSList condition or no entry matches.
     */
    private boolean isSupportOS = false;// Is the OS can be supported

    private String realDirPath;

    /**
     * Parsed from WebSeverSetting's accessMode element; exported as a string variable.
     */
    private int accessMode = 0;

    private String netServiceName;

    private String netServiceDisplayName;

    private String filterName_IISWithJetty;

    /**
     * Relative to the install path and starting with "/"; also read by isIISRunningWhenUpdate.
     */
    private String dllPath_IISWithJetty;

    private String virtualDirName_IISWithJetty;

    private String realDirPath_IISWithJetty;

    private int accessMode_IISWithJetty = 0;

    /**
     * Set by ProccessCheck unless it is disabled; gates isOldVersionRuning.
     */
    private boolean check_PROCESS = false;

    /**
     * Raw text of the capacity element, or null when DiskFreeSpaceCheck is absent or disabled.
     */
    private String AppNeedSpace;

    /**
     * Set by a WebSeverSetting condition; turns on checkIIS in panelActivate and the checks in
     * verifyXML.
     */
    boolean check_WEB_SERVER_SETTING = false;

    /**
     * Set by IISCooperateWithJetty; also turns on verifyXML and the export of the IIS-with-Jetty
     * variables.
     */
    boolean check_IIS_COOPERATE_WITH_JETTY = false;

    /**
     * Paths from checkFile elements, exported as the FILES_IN_DATAPATH attribute.
     */
    private LinkedList checkFilesInDataPath = new LinkedList();

    /**
     * Paths from reuseFile elements, exported joined as REUSED_DATA_FILES.
     */
    private ArrayList reusedDataFiles = new ArrayList();

    /**
     * N_ constants name XML elements, A_ constants attributes, and V_ constants values of the name
     * attribute that parse dispatches on.
     */
    private static final String N_CONDITION = "condition";

    private static final String A_CONDITION_CHECK = "check";

    private static final String A_CONDITION_NAME = "name";

    /**
     * Compared after trimming and lower-casing, so "FALSE" or " False " also disables a check.
     */
    private static final String V_CONDITION_CHECK_FALSE = "false";

    /**
     * V_ values are matched with equals, so the spec must use exactly these spellings and cases.
     */
    private static final String V_PROCCESS_CHECK = "ProccessCheck";
    private static final String N_PORT="port";
    private int portNo;
    
    private static final String V_DISK_FREE_SPACE_CHECK = "DiskFreeSpaceCheck";

    private static final String N_CAPACITY = "capacity";

    private static final String V_WEB_SERVER_SETTING = "WebSeverSetting";

    private static final String N_REAL_DIR_PATH = "realDirPath";

    private static final String N_ACCESS_MODE = "accessMode";

    private static final String V_IIS_COOPERATE_WITH_JETTY = "IISCooperateWithJetty";

    private static final String N_FILTER_NAME = "filterName";

    private static final String N_DLL_PATH = "dllPath";

    private static final String N_VIRTUAL_DIR_NAME = "virtualDirName";

    private static final String V_NT_SERVICE = "NTService";

    private static final String N_SERVICE_NAME = "serviceName";

    private static final String N_SERVICE_DISPLAYNAME = "serviceDisplayName";

    private static final String V_SUPPORT_OS_LIST = "SupportOSList";

    private static final String N_SUPPORT_OS = "supportOS";

    private static final String V_OS = "OS";

    /**
     * Same text as A_CONDITION_NAME but used as an element name inside an OS condition.
     */
    private static final String N_OS_NAME = "name";

    private static final String V_PATH_MAX_LENGTH = "PathMaxLength";

    private static final String N_INSTALL_PATH = "installPath";

    private static final String N_DATA_PATH = "dataPath";

    private static final String V_FORBIDDEN_PATH = "ForbiddenPaths";

    private static final String A_FORBIDDEN_PATH_TYPE = "type";

    /**
     * Matched case-sensitively against the type attribute of each path element.
     */
    private static final String V_PATH_TYPE_ROOT = "Root";

    private static final String N_PATH = "path";

    private static final String V_REBOOT = "Reboot";

    private static final String V_DATAPATH = "DataPath";

    private static final String N_CHECK_FILE = "checkFile";

    private static final String N_REUSE_FILE = "reuseFile";
}
