/*
 * An installer panel that adds a data-directory selector under the install-path selector it
 * inherits. When the user moves on, it checks both paths and stores them with derived values in
 * the install data. isValidated does the checks in order: length and path checks, then a check
 * that the two paths differ, then extraCheck. extraCheck inspects the existing folders and treats
 * a folder as old product data when every file in a configured list is present. When old data is
 * reused, its version.inf is parsed and compared with the current release version, region and
 * type. Downgrades and mismatches are blocked. Once the paths are accepted, canonical paths, the
 * files already on disk and the created-folder list are recorded for later panels.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.FolderHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.RemainFilesHandler;
import com.izforge.izpack.util.VersionHandler;
import com.izforge.izpack.util.XGSDiPConsts;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class XGSDiPTargetPanel extends IMTargetPanel {
	/**
	 * 数据路径选择
	 */
	protected PathSelectionPanel dataPathSelectionPanel;

	/**
	 * Install variable for the chosen data directory. panelActivate reads it into the field and
	 * isValidated writes the canonical path back.
	 */
	public static final String DATA_PATH = GlobalConsts.DATA_PATH;

	private static final String DATA_PATH_FORMAT = "DATA_PATH_FORMAT";

	private static final String DATA_PATH_UNICODE = "DATA_PATH_UNICODE";

	/**
	 * Appended to the install path for the default data path, so an install path of C:\App seeds
	 * C:\App\data.
	 */
	private static final String DATA_PATH_SUBVALUE = "data";

	/**
	 * FIRST_TIME_INSTALL and INHERIT_INSTALL are install-type keys. They choose which error text
	 * showInstallPathErrorMessage shows.
	 */
	private static final String FIRST_TIME_INSTALL = "firstTimeInstall";

	private static final String INHERIT_INSTALL = "inheritInstall";

	/**
	 * Set TRUE when an earlier pass recorded an old release version. Set FALSE on an update
	 * install and when old data is reused.
	 */
	private static final String INSTALL_TEMPLATE = "INSTALL_TEMPLATE";

	private static final long serialVersionUID = 6662788489265576136L;

	private static final String VERSION_FILE = "version.inf";

	/**
	 * VERSION, REGION and TYPE are the substrings searched for in version.inf lines. They are also
	 * the keys of the map that getOldVersionInfo returns.
	 */
	private static final String VERSION = "version";

	private static final String REGION = "region";

	private static final String TYPE = "type";

	private static final String TYPE_SERVER = "server";

	/**
	 * An old product of this type is accepted under a current server product; see
	 * isProductDiffType.
	 */
	private static final String TYPE_UTILIYT = "utility";
	
	/**
	 * Joined to the install path with backslashes, so the resulting path uses Windows separators.
	 */
	private static final String activateionFolder="\\bin\\LicFiles";

	/**
	 * The constructor.
	 * 
	 * @param parent
	 *            The parent.
	 * @param idata
	 *            The installation data.
	 */
	public XGSDiPTargetPanel(InstallerFrame parent, InstallData idata) {
		// The parent constructor builds the install-path selector; pathSelectionPanel is used
		// below.
		super(parent, idata);
		// The path input panel
		// First title line
		add(new JLabel("            "), "nextLine");
		add(new JLabel("            "), "nextLine");

		add(createLabel("dataPathInfo", "XGSDiPTargetPanel", "open", 2, true), "nextLine");

		// The path selection panel
		dataPathSelectionPanel = new PathSelectionPanel(this, idata);
		add(dataPathSelectionPanel, "nextLine");

		createLayoutBottom();
		// At the end, add some space for better layout.
		getLayoutHelper().completeLayout();
		// The default data path is seeded only when an install path is already known.
		// panelActivate copies it into the field.
		if (idata.getInstallPath() != null) {
			idata.setVariable(DATA_PATH, idata.getInstallPath() + File.separator
					+ DATA_PATH_SUBVALUE);
		}

		LogHander.getLogger().println("add hot key I(Install) and D(Data)");
		// Each browse button gets a keyboard mnemonic and shows its letter in its caption, so the
		// two buttons can be told apart.
		JButton b = pathSelectionPanel.getBrowseButton();
		b.setMnemonic(KeyEvent.VK_I);
		b.setText(b.getText() + " (I) ");

		b = dataPathSelectionPanel.getBrowseButton();
		b.setMnemonic(KeyEvent.VK_D);
		b.setText(b.getText() + " (D)");

		// The key listener is attached to the data field, which the parent panel did not create.
		dataPathSelectionPanel.getPathInputField().addKeyListener(
				new TextFieldKeyListener(dataPathSelectionPanel.getPathInputField()));
		// IzPack 4.3.5's PathSelectionPanel takes no listeners of its own: the listener goes on the
		// browse button, registered before the panel's chooser so that it is called after it.
		b.removeActionListener(dataPathSelectionPanel);
		b.addActionListener(new BrowseActionListener());
		b.addActionListener(dataPathSelectionPanel);
	}

	/**
	 * 处理同时有两个浏览时的路径改变
	 * 
	 * @see com.izforge.izpack.installer.IzPanel#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The parent handles its own sources first. An action event from the data field, such as
		// pressing Enter in it, then advances to the next panel.
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source == dataPathSelectionPanel.getPathInputField()) {
			parent.navigateNext();
		}
	}

	/**
	 * Called when the panel becomes active.
	 * 
	 * <p>
	 * 更新选择路径为配置中的路径
	 * </p>
	 * 
	 * @see com.izforge.izpack.installer.IzPanel#panelActivate()
	 */
	public void panelActivate() {
		// The data field is refreshed from DATA_PATH on every activation, so a value set by an
		// earlier validation pass reappears. If either field is blank, Next stays locked.
		dataPathSelectionPanel.setPath(idata.getVariable(DATA_PATH));
		super.panelActivate();
		if (!checkInput()) {
			parent.lockNextButton();
		}
	}

	/**
	 * Returns a short one line description of the panel.
	 * 
	 * <p>
	 * 汇总显示安装路径和数据路径
	 * </p>
	 * 
	 * @return A short one line description of the panel.
	 * @see com.izforge.izpack.installer.IzPanel#getSummaryBody()
	 */
	public String getSummaryBody() {
		// Adds the data path below the parent summary: a bold label, a line break, then the path
		// indented by three non-breaking spaces.
		StringBuffer retval = new StringBuffer(1024);
		retval.append(super.getSummaryBody());
		retval.append("<B>").append(
				getI18nStringForClass("dataPathInfo", "XGSDiPTargetPanel"))
				.append("</B>");
		retval.append("<br>");
		retval.append("&nbsp;&nbsp;&nbsp;").append(idata.getVariable(DATA_PATH));
		return (retval.toString());
	}

	/**
	 * Indicates wether the panel has been validated or not. Takes the OS dependent defaults into
	 * account.
	 * 
	 * @return Whether the panel has been validated or not.
	 */
	public boolean isValidated() {
		// 升级安装时不需要执行
		if (GlobalConsts.TRUE.equals(this.idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
			// On an update install every check is skipped. Only the derived path variables are
			// set, and both template flags are turned off.
			setInstallPathInfo();
			setDataPathInfo();
			this.idata.setVariable(GlobalConsts.TEMPLATE_INSTALL_SHOW, GlobalConsts.FALSE);
			this.idata.setVariable(INSTALL_TEMPLATE, GlobalConsts.FALSE);
			return true;
		}

		LogHander.getLogger().println(
				"XGSDiPTargetPanel- OLD_RELEASE_VERSION: "
						+ idata.getVariable(GlobalConsts.OLD_RELEASE_VERSION));
		// OLD_RELEASE_VERSION is set by isProductDowngrade during an earlier pass. If it is still
		// present, INSTALL_TEMPLATE is turned on before the flag is cleared.
		if (idata.getVariable(GlobalConsts.OLD_RELEASE_VERSION) != null) {
			idata.setVariable(INSTALL_TEMPLATE, GlobalConsts.TRUE);
		}

		// remove the old release version flag
		idata.getVariables().remove(GlobalConsts.OLD_RELEASE_VERSION);
		idata.getVariables().remove(GlobalConsts.OLD_PRODUCT_TYPE);
		idata.setVariable(GlobalConsts.TEMPLATE_INSTALL_SHOW, GlobalConsts.TRUE);
		// 安装路径验证
		String installpath = pathSelectionPanel.getPath();
		String title = getI18nStringForClass("error.caption", "UserInputPanel");
		String _prefix = getI18nStringForClass("info", "TargetPanel") + " ";
		String _msg = _prefix + getI18nStringForClass("overMaxPathLengthTip", "IMTargetPanel");
		// The length limits come from install attributes: PATH_MAX_LENGTH for the install path and
		// DATAPATH_MAX_LENGTH for the data path.
		Integer pathMaxLenth = (Integer) idata.getAttribute(GlobalConsts.PATH_MAX_LENGTH);
		if (!isValidPathLength(installpath, pathMaxLenth)) {
			JOptionPane.showMessageDialog(this, _msg, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		_msg = _prefix + getI18nStringForClass("errorPathTip", "IMTargetPanel");
		if (!verifyPath(installpath, title, _msg)) {
			return false;
		}

		// 数据路径验证
		String prefix = getI18nStringForClass("dataPathInfo", "XGSDiPTargetPanel") + " ";
		String msg = prefix + getI18nStringForClass("overMaxPathLengthTip", "IMTargetPanel");
		// Only the data path is trimmed before checking; the install path is checked as typed.
		String datapath = dataPathSelectionPanel.getPath().trim();
		System.out.println("chosenDataPath: [" + datapath + "]");
		pathMaxLenth = (Integer) idata.getAttribute(GlobalConsts.DATAPATH_MAX_LENGTH);
		if (!isValidPathLength(datapath, pathMaxLenth)) {
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		msg = prefix + getI18nStringForClass("errorPathTip", "IMTargetPanel");
		// The comparison is on abstract pathnames, not canonical paths. It rejects a data path
		// that names the install directory itself.
		if (new File(installpath).equals(new File(datapath))) {
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!verifyPath(datapath, title, msg)) {
			return false;
		}

		// extraCheck may show questions or errors. A false result means the user declined or a
		// conflict was reported.
		if (!extraCheck(installpath, datapath, title)) {
			return false;
		}

		// 父类中补充验证路径
		if (!super.superIsValidated()) {
			return false;
		}

		// 规范化路径，去除路径尾部\\
		try {
			// Canonical paths drop trailing separators and resolve relative parts. If this throws,
			// the paths are kept as entered.
			installpath = new File(installpath).getCanonicalPath();
			datapath = new File(datapath).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// set the paths
		idata.setInstallPath(installpath);
		idata.setVariable(DATA_PATH, datapath);

		// setDataPathInfo reads DATA_PATH, so it must run after the variable is set above.
		setInstallPathInfo();
		setDataPathInfo();
		setRemainFiles(installpath, datapath);
		return true;
	}

	/**
	 * Returns true to accept the paths. If the data path does not exist, only the install path is
	 * checked. If both exist and the data folder is inside the install folder, the install
	 * folder's entry count decides. With two entries (data plus one other), the install path is
	 * confirmed as an inherit install or a first-time install. With more than two, an error is
	 * shown. With zero or one, the install path is not checked. The data path is then confirmed.
	 * Any exception is logged and the paths are accepted.
	 */
	private boolean extraCheck(String installpath, String datapath, String title) {
		try {
			if (!new File(datapath).exists()) { // if dataPath is not exist
				if (confirmWarningInstallPath(new File(installpath), FIRST_TIME_INSTALL))
					return true;
				else
					return false;
			}

			if (new File(installpath).exists()) {
				if ((FolderHandler.isParentFolder(installpath, datapath))) {
					// if install and dataPath is parent,then only data folder
					// is in there
					int leng = new File(installpath).listFiles().length;
					// Example: C:\App holding data and bin gives 2, so the install path is
					// confirmed. Holding data, bin and lib gives 3, which is an error.
					if (leng > 1) {
						if (leng != 2) {
							if (isProductOldData(datapath)) {
								showInstallPathErrorMessage(title, INHERIT_INSTALL);
								return false;
							}
							showInstallPathErrorMessage(title, FIRST_TIME_INSTALL);
							return false;
						} else {
							// 安装路径下除 data 外只有一项时，按是否为旧数据确认安装路径
							if (isProductOldData(datapath)) {
								if (!confirmWarningInstallPath(new File(installpath),
										INHERIT_INSTALL))
									return false;
							} else {
								if (!confirmWarningInstallPath(new File(installpath),
										FIRST_TIME_INSTALL))
									return false;
							}
						}
					}
					if (!confirmWarningDataPath(new File(datapath)))
						return false;
					else
						return true;
				}

				// if install is not parent of dataPath
				if (isProductOldData(datapath)) {
					if (!confirmWarningInstallPath(new File(installpath), INHERIT_INSTALL))
						return false;
				} else {
					if (!confirmWarningInstallPath(new File(installpath), FIRST_TIME_INSTALL))
						return false;
				}

				// if every thing is ok
				if (!confirmWarningDataPath(new File(datapath)))
					return false;
				else
					return true;
			}

			// if exist datapath,but not installpath
			if (!confirmWarningDataPath(new File(datapath)))
				return false;
			else
				return true;
		} catch (Exception e) {
			LogHander.getLogger().println(e);
			return true;
		}
	}

	/**
	 * @param title
	 */
	private void showInstallPathErrorMessage(String title, String installType) {
		// The first-time message is prefixed with the install-path label; the inherit message is
		// shown alone. Any other type leaves msg null.
		String msg = null;
		if (installType.equals(FIRST_TIME_INSTALL)) {
			msg = getI18nStringForClass("info", "TargetPanel")
					+ getI18nStringForClass("firstTimeInstallErrorPathTip", "XGSDiPTargetPanel");
		}
		if (installType.equals(INHERIT_INSTALL)) {
			msg = getI18nStringForClass("inheritInstallErrorPathTip", "XGSDiPTargetPanel");
		}

		JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Passes to setRemainFilesValue the files already present, data directory first. If the data
	 * folder is not inside the install folder, the whole install folder is scanned. Otherwise each
	 * sibling of the data folder is scanned separately, and its own path is appended after "::".
	 * PRODUCT_OLD_DATA_REUSE is then set from the final data path.
	 */
	private void setRemainFiles(String installpath, String datapath) {
		File install = new File(installpath);
		File data = new File(datapath);
		String paths = null;

		if (data.exists()) {
			paths = RemainFilesHandler.getAlreayExistFiles(datapath);
			setRemainFilesValue(paths);
		}

		if (install.exists()) {
			try {
				// The File overload of isParentFolder can throw IOException. The exception is
				// printed, and the rest of the install-folder scan is skipped.
				if ((!FolderHandler.isParentFolder(install, data))) {
					paths = RemainFilesHandler.getAlreayExistFiles(installpath);
					setRemainFilesValue(paths);
				} else { // when install and dataPath is parent
					File[] sub = install.listFiles();
					if (sub != null) {
						for (int i = 0; i < sub.length; i++) {
							if (!sub[i].equals(data)) { // get the other folder
								// if there are
								// normal but differ
								// from data folder
								paths = RemainFilesHandler.getAlreayExistFiles(sub[i]
										.getAbsolutePath());
								paths = paths + "::" + sub[i].getAbsolutePath();
								setRemainFilesValue(paths);
							}
						}
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (isProductOldData(datapath)) {
			idata.setVariable(GlobalConsts.PRODUCT_OLD_DATA_REUSE, GlobalConsts.TRUE);
		} else {
			idata.setVariable(GlobalConsts.PRODUCT_OLD_DATA_REUSE, GlobalConsts.FALSE);
		}

		LogHander.getLogger().println(
				"##remainFiles: [" + idata.getVariable(GlobalConsts.REMAIN_FILES) + "]");
	}

	/**
	 * A data path that does not exist is accepted. Old data needs a yes answer and a readable
	 * version.inf. The version, region and type are then checked in that order, and any mismatch
	 * shows an error and rejects the path. An existing folder without old data is accepted only
	 * when it is empty.
	 */
	private boolean confirmWarningDataPath(File path) {
		boolean ok = true;
		String title = parent.langpack.getString("installer.warning");

		if (path.exists()) {
			// if productOldData exist,user want to install
			// may be reinstall or update
			if (isProductOldData(path.getAbsolutePath())) {
				int res = askQuestion(
						title,
						getI18nStringForClass("warn_oldData", "XGSDiPTargetPanel"),
						CHOICES_YES_NO, ANSWER_YES);

				// Only ANSWER_YES counts as agreement; any other
				// answer, including closing the dialog, rejects the data path.
				ok = (res == ANSWER_YES);
				if (ok) {
					Map oldVerInfo;
					try {
						// Any failure to read version.inf, such as a missing file, rejects the
						// data path.
						oldVerInfo = this.getOldVersionInfo(path.getAbsolutePath());
					} catch (Throwable e) {
						e.printStackTrace();
						return false;
					}

					// 全新安装路径，覆盖安装不显示选择安装模板
					// 当选择旧产品数据安装目录同时存在安装前版本信息的情况时，表明是覆盖安装
					// 若不选择目录的时候，版本信息需删除，否则isVerified无法判断
					this.idata.setVariable(GlobalConsts.TEMPLATE_INSTALL_SHOW, GlobalConsts.FALSE);
					this.idata.setVariable(INSTALL_TEMPLATE, GlobalConsts.FALSE);

					// isProductDowngrade records OLD_RELEASE_VERSION and isProductDiffType records
					// OLD_PRODUCT_TYPE as side effects. isValidated reads and clears these on its
					// next pass.
					if (this.isProductDowngrade(oldVerInfo)) {
						String msg = this.getI18nStringForClass("productDowngrade",
								"InstallConditionCheckHTMLInfoPanel");
						String errorTitle = this.parent.langpack.getString("installer.error");
						JOptionPane.showMessageDialog(this, msg, errorTitle,
								JOptionPane.ERROR_MESSAGE);

						return false;
					}

					if (this.isProductDiffRegion(oldVerInfo)) {
						String msg = this.getI18nStringForClass("productDiffRegion",
								"InstallConditionCheckHTMLInfoPanel");
						String errorTitle = this.parent.langpack.getString("installer.error");
						JOptionPane.showMessageDialog(this, msg, errorTitle,
								JOptionPane.ERROR_MESSAGE);

						return false;
					}

					if (this.isProductDiffType(oldVerInfo)) {
						String msg = this.getI18nStringForClass("productDiffType",
								"InstallConditionCheckHTMLInfoPanel");
						String errorTitle = this.parent.langpack.getString("installer.error");
						JOptionPane.showMessageDialog(this, msg, errorTitle,
								JOptionPane.ERROR_MESSAGE);

						return false;
					}
				}
			}

			else if (path.list().length != 0) {
				title = parent.langpack.getString("installer.error");
				String msg = getI18nStringForClass("dataPathInfo", "XGSDiPTargetPanel")
						+ getI18nStringForClass("firstTimeInstallErrorPathTip",
								"XGSDiPTargetPanel");
				JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return ok;
	}

	/**
	 * An install path that does not exist is accepted. The error shown for an occupied folder
	 * depends on installType.
	 */
	private boolean confirmWarningInstallPath(File path, String installType) {
		boolean ok = true;
		String title = parent.langpack.getString("installer.error");
		if (path.exists()) {
			// an existing install path is accepted if it holds old activation files or is empty
			if (isProductOldActivationInfo(path.getAbsolutePath())) {
				return ok;
			}

			if (path.list().length != 0) {
				showInstallPathErrorMessage(title, installType);
				ok = false;
			}

		}

		return ok;
	}

	/**
	 * Each entry of FILES_IN_DATAPATH is appended to path with no separator added, so entries
	 * carry their own leading separator. For example, D:\data plus "\a.txt" gives D:\data\a.txt.
	 * The path counts as old data only if every file exists; an empty list counts as old data.
	 */
	private boolean isProductOldData(String path) {
		List filesInDataPath = (List) idata.getAttribute(XGSDiPConsts.FILES_IN_DATAPATH);
		Iterator it = filesInDataPath.iterator();
		while (it.hasNext()) {
			String filePath = path + ((String) it.next());
			System.out.println("###DataPathFile :" + filePath);
			if (!new File(filePath).exists()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The check is skipped when version.inf gave no version. Otherwise the current release is
	 * compared with the old one using VersionHandler.compare with a limit of 3. A negative result
	 * means the old data is newer, which is a downgrade. If the comparison throws, the change is
	 * treated as a downgrade.
	 */
	private boolean isProductDowngrade(Map oldVerInfo) {
		String oldVersion = (String) oldVerInfo.get(VERSION);
		if (oldVersion == null)
			return false;

		idata.setVariable(GlobalConsts.OLD_RELEASE_VERSION, oldVersion);
		String nowVersion = idata.getVariable(GlobalConsts.RELEASE_VERSION);
		LogHander.getLogger().println("DataPath nowPRODUCT Version: " + nowVersion);
		LogHander.getLogger().println("DataPath oldPRODUCT Version: " + oldVersion);

		try {
			int diff = VersionHandler.compare(nowVersion, oldVersion, 3);
			// diff > 0 : up grade
			// diff == 0 : same version
			// diff < 0 : down grade
			if (diff >= 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			LogHander.getLogger().println(e);
			return true;
		}

	}

	/**
	 * PRODUCT_TYPE is read as a three-character region, a separator, then the type. For example,
	 * "ABC_server" gives "server" here and "ABC" in isProductDiffRegion. Types match ignoring
	 * case, and an old utility type is also accepted under a current server product.
	 */
	private boolean isProductDiffType(Map oldVerInfo) {
		String oldVal = (String) oldVerInfo.get(TYPE);
		if (oldVal == null)
			return false;

		String oldProductType = ((String) oldVerInfo.get(REGION)) + "_" + oldVal;
		oldProductType = oldProductType.toUpperCase();

		idata.setVariable(GlobalConsts.OLD_PRODUCT_TYPE, oldProductType);
		String nowVal = idata.getVariable(GlobalConsts.PRODUCT_TYPE).substring(4);
		LogHander.getLogger().println("DataPath nowPRODUCT Type: " + nowVal);
		LogHander.getLogger().println("DataPath oldPRODUCT Type: " + oldVal);

		if (TYPE_SERVER.equalsIgnoreCase(nowVal) && TYPE_UTILIYT.equalsIgnoreCase(oldVal)) {
			return false;
		}

		if (oldVal.equalsIgnoreCase(nowVal)) // same
			return false;
		else
			return true;
	}

	private boolean isProductDiffRegion(Map oldVerInfo) {
		String oldVal = (String) oldVerInfo.get(REGION);
		if (oldVal == null)
			return false;

		// The first three characters of PRODUCT_TYPE must equal the old region, ignoring case. A
		// missing old region passes.
		String nowVal = idata.getVariable(GlobalConsts.PRODUCT_TYPE).substring(0, 3);
		LogHander.getLogger().println("DataPath nowPRODUCT Region: " + nowVal);
		LogHander.getLogger().println("DataPath oldPRODUCT Region: " + oldVal);

		if (nowVal.equalsIgnoreCase(oldVal))
			return false;
		else
			return true;
	}

	/**
	 * Lines are matched with contains rather than by exact key, so one line can set several
	 * fields, and later lines overwrite earlier ones. The value is the text after the first '='. A
	 * line without '=' yields the whole line. For example, "version=2.1.0" gives "2.1.0". A
	 * missing file throws to the caller.
	 */
	private Map getOldVersionInfo(String dataPath) throws IOException {
		Map verInfo = new HashMap();
		String version = null;
		String region = null;
		String type = null;

		BufferedReader reader = null;
		try {
			File f = new File(dataPath + File.separator + VERSION_FILE);
			reader = new BufferedReader(new FileReader(f));
			String line = null;
			String oldLine = null;
			while ((line = reader.readLine()) != null) {
				oldLine = line;
				if (line.contains(VERSION)) {
					version = line.substring(line.indexOf("=") + 1);
				}

				if (line.contains(TYPE)) {
					type = line.substring(line.indexOf("=") + 1);
					verInfo.put(TYPE, type);
				}

				if (line.contains(REGION)) {
					region = line.substring(line.indexOf("=") + 1);
					verInfo.put(REGION, region);
				}
			}

			// without a version key, fall back to the last line of the file
			if (version == null) {
				// Without a version line, the last line of the file is used as the version. An
				// empty file leaves it null.
				version = oldLine;
			}

			verInfo.put(VERSION, version);

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		LogHander.getLogger().println("DataPath OldVerInfo: " + verInfo);

		return verInfo;
	}
	
	/**
	 * Uses the same file list as isProductOldData, resolved under install path plus \bin\LicFiles.
	 * Every listed file must exist.
	 */
	private boolean isProductOldActivationInfo(String installPath){
		// for the activation files under bin\LicFiles
		List filesInDataPath = (List) idata.getAttribute(XGSDiPConsts.FILES_IN_DATAPATH);
		Iterator it = filesInDataPath.iterator();
		while (it.hasNext()) {
			String filePath = installPath + XGSDiPTargetPanel.activateionFolder + ((String) it.next());
			System.out.println("###ActivationInfo :" + filePath);
			if (!new File(filePath).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Derives the two formatted forms of DATA_PATH. The data path, joined with
	 * getSelfCreatedPath's result by VALUE_SEPERATOR, is prepended with ";" to
	 * INSTALLER_CREATED_PATHS. The prepend is skipped only when it equals the whole current value.
	 */
	private void setDataPathInfo() {
		this.idata.setVariable(DATA_PATH_FORMAT, formatPathString(this.idata
				.getVariable(DATA_PATH), true));
		this.idata.setVariable(DATA_PATH_UNICODE, formatPathString(this.idata
				.getVariable(DATA_PATH), false));
		String oldPaths = this.idata.getVariable(GlobalConsts.INSTALLER_CREATED_PATHS);
		if (oldPaths == null) {
			LogHander.getLogger().printlnError(
					"this.idata.getVariable(" + GlobalConsts.INSTALLER_CREATED_PATHS
							+ ") is null");
		} else {
			String selfCreatedPath = getSelfCreatedPath(this.idata.getVariable(DATA_PATH));
			selfCreatedPath = selfCreatedPath + GlobalConsts.VALUE_SEPERATOR
					+ this.idata.getVariable(DATA_PATH);

			LogHander.getLogger().println("createdFolder oldPaths :" + oldPaths);
			LogHander.getLogger().println("createdFolder Datapath :" + selfCreatedPath);
			if (!selfCreatedPath.equals(oldPaths)) {
				oldPaths = selfCreatedPath + ";" + oldPaths;
				this.idata.setVariable(GlobalConsts.INSTALLER_CREATED_PATHS, oldPaths);
			}
		}

		LogHander.getLogger().println(
				GlobalConsts.INSTALLER_CREATED_PATHS + " : "
						+ this.idata.getVariable(GlobalConsts.INSTALLER_CREATED_PATHS));
		LogHander.getLogger().println(
				"Data Path          : " + this.idata.getVariable(DATA_PATH));
		LogHander.getLogger().println(
				"DATA_PATH_FORMAT   : " + this.idata.getVariable(DATA_PATH_FORMAT));
		LogHander.getLogger().println(
				"DATA_PATH_UNICODE   : " + this.idata.getVariable(DATA_PATH_UNICODE));
	}

	/**
	 * Overwirde check Input to confirm the DataPath input status
	 * 
	 * @see com.izforge.izpack.panels.PathInputPanel#checkInput()
	 */
	protected boolean checkInput() {
		// Both fields must be non-blank after trimming. panelActivate uses this to lock Next.
		if (pathSelectionPanel.getPathInputField().getText().trim().length() > 0
				&& dataPathSelectionPanel.getPathInputField().getText().trim().length() > 0) {
			return true;
		} else { // empty path is not accepted.
			return false;
		}
	}

}
