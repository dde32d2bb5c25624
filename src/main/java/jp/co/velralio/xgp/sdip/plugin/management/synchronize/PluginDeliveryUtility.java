/*
 * Builds the files a plugin-sync responder hands out and serves them to requesters. create() fills
 * the work directory under the xgp.dataPath property. It writes plugin-status.xml from each
 * plugin's info.ini under the builtin and installer folders, and activation-status.xml from the
 * RLicAct.inf features that pass the license check. It then merges configuration, compresses
 * Conf.zip and builds Plugins.zip from the embedded_plugin files. create() writes into the Conf
 * and Plugins folders that cleanWorkDir() recreates, and it skips rebuilding while Conf.zip
 * exists, so cleanWorkDir() is what forces a fresh build. getPluginSyncPlugins() returns
 * Plugins.zip only when the requester's status XML lacks one of this side's valid Option units at
 * the same Id and version.
 */
package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.velralio.xgp.common.activation.LicensedClass;
import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.plugin.sdk.installer.util.MergeConf;
import jp.co.velralio.xgp.common.plugin.sdk.installer.util.MergeConfConsts;
import jp.co.velralio.xgp.common.util.InfParser;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static and the class has no fields, so all state shared between calls lives in
 * files under the work directory; create() and the two getters lock on the class, so they never
 * run at the same time.
 */
public class PluginDeliveryUtility {
    /**
     * インスタンス化を禁止する.
     */
    private PluginDeliveryUtility() {
    }

    /**
     * 作業ディレクトリを空にする.
     */
    public static void cleanWorkDir() {

        // The property is joined to the path without a separator, so it must end with one:
        // "/data/xgp/" gives "/data/xgp/tmp/PluginSync". A missing property makes the StringBuffer
        // constructor throw NullPointerException.
        String homePath = System.getProperty("xgp.dataPath");

        StringBuffer workPath = new StringBuffer(homePath);
        workPath.append("tmp/PluginSync");

        File workDir = new File(workPath.toString());

        if (workDir.exists()) {
            try {
                // Removes the contents but keeps the directory itself, which also deletes any
                // earlier Conf.zip and Plugins.zip so the next create() rebuilds both.
                FileUtils.cleanDirectory(workDir);
            } catch (IOException e) {
                // 削除に失敗しても処理を続ける.
            }
        } else {
            // mkdir creates only the last path level, so the tmp folder must already exist; its
            // result is not checked.
            workDir.mkdir();
        }

        StringBuffer getfileconfPath = new StringBuffer(homePath);
        getfileconfPath.append("tmp/PluginSync/Conf");

        File getfileconfDir = new File(getfileconfPath.toString());
        // Conf and Plugins are recreated after the clean because writeXmlFile and createPluginsZip
        // write into them and fail when the folder is absent.
        getfileconfDir.mkdir();

        StringBuffer getfilePluginsPath = new StringBuffer(homePath);
        getfilePluginsPath.append("tmp/PluginSync/Plugins");

        File getfilePluginsDir = new File(getfilePluginsPath.toString());
        getfilePluginsDir.mkdir();
    }

    /**
     * プラグイン同期要求に応答するためのファイルを作成する.
     */
    public static synchronized void create() {
        String homePath = System.getProperty("xgp.dataPath");

        StringBuffer confZipPath = new StringBuffer(homePath);
        confZipPath.append("tmp/PluginSync");
        confZipPath.append("/");
        confZipPath.append("Conf.zip");

        File file = new File(confZipPath.toString());
        // An existing Conf.zip marks an earlier finished build, so only Plugins.zip is checked
        // again, and createPluginsZip itself returns early if that zip is present too.
        if (file.exists()) {
            createPluginsZip();
            return;
        }

        String installPath = System.getProperty("xgp.installPath");
        String builtinPluginsPath = new StringBuffer().append(installPath)
                .append("etc/builtin_plugins").toString();
        String pluginInstallerPath = new StringBuffer().append(installPath)
                .append("plugin_installer").toString();

        // If no DOM builder can be made, plugin-status.xml is not written, but the activation
        // file, the merge and both archives are still produced.
        Document document = createPluginStatusDocument();
        if (document != null) {
            // The builtin folder is added first; addPluginEntries picks the XML section from the
            // path suffix, so this path must end with "etc/builtin_plugins" to land under Builtin.
            document = addPluginEntries(document, builtinPluginsPath);
            document = addPluginEntries(document, pluginInstallerPath);

            StringBuffer statusXmlPath = new StringBuffer(homePath);
            statusXmlPath.append("tmp/PluginSync/Conf");
            statusXmlPath.append("/");
            statusXmlPath.append("plugin-status.xml");

            writeXmlFile(document, statusXmlPath.toString());
        }

        // The flag is not read by writeActivationStatusFile.
        writeActivationStatusFile(false);

        // Runs after both XML files are written and before Conf.zip is compressed.
        MergeConf.mergeConf(MergeConfConsts.GSNX_TYPE_EMBEDDED);

        // Zipper is given a key and a target path rather than a source folder; the conf key
        // produces Conf.zip at the work-directory path built above.
        Zipper.compress(PluginSyncConstants.ZIPPER_KEY_CONF, confZipPath.toString());

        createPluginsZip();
    }

    /**
     * 引数{@code path}配下の各プラグインのinfo.iniを読み、{@code document}にインストールユニットを追加する.
     * 
     * @param document createPluginStatusDocument()が生成する{@link Document}
     * @param path プラグインの格納ディレクトリ
     * @return 引数{@code document}
     */
    private static Document addPluginEntries(Document document, String path) {

        // A null path leaves the document unchanged.
        if (path == null) {
            return document;
        }

        String type;

        // "/opt/xgp/etc/builtin_plugins" gives Builtin; any other path, such as
        // "/opt/xgp/plugin_installer", gives Option.
        if (path.endsWith("etc/builtin_plugins")) {
            type = "Builtin";
        } else {
            type = "Option";
        }

        File pluginHome = new File(path);

        // list() returns null when the path is not a readable directory, and then no unit is
        // added.
        String[] pluginNames = pluginHome.list();
        if (pluginNames == null) {
            return document;
        }

        for (int i = 0; i < pluginNames.length; i++) {

            StringBuffer pluginHomePath = new StringBuffer(path);
            pluginHomePath.append("/");
            pluginHomePath.append(pluginNames[i]);

            StringBuffer infPath = new StringBuffer(pluginHomePath);
            infPath.append("/info.ini");

            File infFile = new File(infPath.toString());
            // Entries without an info.ini, including plain files in the folder, are skipped.
            if (!infFile.exists()) {
                continue;
            }

            InfParser infParser = null;
            try {
                infParser = new InfParser(infPath.toString());
            } catch (IOException e) {
                SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                        "makePluginStatusControlFile", 0, 0,
                        new StringBuffer().append("InfParser has thrown IOException. [")
                                .append(infPath).append("]").toString());
                continue;
            }

            // A plugin whose Information section lacks installid or version is left out of the
            // status file.
            Map<String, String> info = infParser.getProperties("Information");
            String unitId = info.get("installid");
            String version = info.get("version");

            if (unitId == null || version == null) {
                continue;
            }

            StringBuffer invalidPath = new StringBuffer(pluginHomePath);
            invalidPath.append("/invalid");

            File invalidFlagFile = new File(invalidPath.toString());

            String status;

            // An "invalid" marker file in the plugin folder flags the unit invalid, and
            // collectValidUnits later ignores units with that status.
            if (invalidFlagFile.exists()) {
                status = "invalid";
            } else {
                status = "valid";
            }

            List<Map<String, String>> fileContents = new ArrayList<Map<String, String>>();

            // Keys jar1, jar2, … are read until the first missing number, so a gap ends the list:
            // with jar1 and jar3 only jar1 is recorded.
            for (int j = 1; true; j++) {
                String key = new StringBuffer().append("jar").append(j).toString();

                String jarPath = info.get(key);
                if (jarPath == null) {
                    break;
                }

                Map<String, String> fileContent = new HashMap<String, String>();

                // "lib/a.jar" becomes Path "./lib/a.jar" with Basepath "current"; "lib/a.jar :
                // install" becomes Path "lib/a.jar" and Basepath "install". Only the first two
                // colon-separated pieces are used.
                int delimiterPos = jarPath.indexOf(":");

                if (delimiterPos < 0) {
                    fileContent.put("Path", new StringBuffer().append("./").append(jarPath.trim())
                            .toString());
                    fileContent.put("Basepath", "current");
                } else {
                    String[] separated = jarPath.split(":");

                    fileContent.put("Path", separated[0].trim());
                    fileContent.put("Basepath", separated[1].trim());
                }

                fileContents.add(fileContent);
            }

            // addInstallUnit changes this same document; it is reassigned only because the method
            // returns it.
            document = addInstallUnit(document, type, unitId, version, status, fileContents);
        }
        return document;
    }

    /**
     * 初期化時のXMLファイル用Document作成する.
     * 
     * @return 作成したDocument
     *         　エラーが発生する場合はnullを返す。
     */
    private static Document createPluginStatusDocument() {

        DocumentBuilder builder = null;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                    "makeActivationStatusControlFile", 0, 0,
                    "newDocument has thrown ParserConfigurationException.");
            return null;
        }

        // Plugin状態管理ファイルのテンプレート構造を作成する.
        // <Configuration>
        // <Version>1.0</Version>
        // <Builtin />
        // <Option />
        // </Configuration>
        org.w3c.dom.Document document = builder.newDocument();

        // Configuration must be the document's first child, because addInstallUnit and
        // collectValidUnits reach it through getFirstChild.
        Node configuration = document.createElement("Configuration");
        document.appendChild(configuration);

        Node version = document.createElement("Version");
        configuration.appendChild(version);
        version.appendChild(document.createTextNode("1.0"));

        // Both section elements must exist before any unit is added, since addInstallUnit looks
        // its section up by name.
        configuration.appendChild(document.createElement("Builtin"));
        configuration.appendChild(document.createElement("Option"));

        return document;
    }

    /**
     * DOMにインストールユニット分のノードを追加する.
     * 
     * @param document Document
     * @param type 追加先種別("Builtin"または"Option")
     * @param unitId ユニットID
     * @param version バージョン
     * @param status インストールユニットの状態("valid"または"invalid")
     * @param fileContents jarファイルコンテンツ
     * @return Document (追加後)
     */
    private static Document addInstallUnit(Document document, String type, String unitId,
            String version, String status, List<Map<String, String>> fileContents) {

        // findChildNode returns null for a type without a section; the caller passes only
        // "Builtin" or "Option", which the template always creates.
        Node configuration = document.getFirstChild();
        Node typeNode = findChildNode(configuration, type);

        // <InstallUnit>要素を追加
        Node installUnit = document.createElement("InstallUnit");

        // <Id>
        Node id = document.createElement("Id");
        // <InstallUnit>にappendChildメソッドを実行して<Id>を追加する
        installUnit.appendChild(id);
        // Child elements are appended in the order Id, Version, Status, DalpFileContents, which is
        // the order written to the file.
        id.appendChild(document.createTextNode(unitId));

        // <Version>
        Node ver = document.createElement("Version");
        installUnit.appendChild(ver);
        ver.appendChild(document.createTextNode(version));

        // <Status>
        Node installUnitStatus = document.createElement("Status");
        installUnit.appendChild(installUnitStatus);
        installUnitStatus.appendChild(document.createTextNode(status));

        // <DalpFileContents>要素を追加
        Node dalpFileContents = document.createElement("DalpFileContents");
        installUnit.appendChild(dalpFileContents);

        // Each map becomes one File element holding Path and Basepath, in the same jar1, jar2, …
        // order.
        for (int j = 0; j < fileContents.size(); j++) {
            Map<String, String> fileContent = fileContents.get(j);

            // <File>要素を追加
            Node file = document.createElement("File");
            dalpFileContents.appendChild(file);

            // <Path>
            Node path = document.createElement("Path");
            file.appendChild(path);
            path.appendChild(document.createTextNode(fileContent.get("Path")));

            // <Basepath>
            Node basepath = document.createElement("Basepath");
            file.appendChild(basepath);
            basepath.appendChild(document.createTextNode(fileContent.get("Basepath")));
        }

        // 準備したInstallUnitを、指定のtype配下に追加する.
        typeNode.appendChild(installUnit);

        return document;
    }

    /**
     * 引数{@code node}が持つ{@code name}子ノードを検索し、ノードを返す.
     * 
     * @param node 検索対象ノード
     * @param name 検索条件(タグ名)
     * @return {@code node}の{@code name}子ノード(見つからなければnull)
     */
    private static Node findChildNode(Node node, String name) {
        // 子ノードを取得
        Node childNode = node.getFirstChild();
        // Scans only direct children and returns the first whose node name matches exactly. Text
        // nodes are named "#text", so they never match an element name, and an absent name gives
        // null.
        while (childNode != null) {

            // 子ノードのタグ名を取得
            String nodeName = childNode.getNodeName();
            if (nodeName.equals(name)) {
                return childNode;
            }
            // 次の子ノードを取得
            childNode = childNode.getNextSibling();
        }

        return null;
    }

    /**
     * アクティベーション情報ファイルを作成する.
     * 
     * @param force 使用しない
     */
    private static void writeActivationStatusFile(boolean force) {

        String installHomePath = System.getProperty("xgp.installPath");

        StringBuffer rootDirName = new StringBuffer(installHomePath);
        rootDirName.append("plugin_installer");

        File rootDir = new File(rootDirName.toString());

        // list() is null when plugin_installer is missing; the file is then still written with an
        // empty Activation root.
        String[] installerList = rootDir.list();

        Document document = createActivationDocument();
        if (document == null) {
            return;
        }

        if (installerList != null) {
            for (int i = 0; i < installerList.length; i++) {
                StringBuffer dirName = new StringBuffer(rootDirName);
                dirName.append("/");
                dirName.append(installerList[i]);
                dirName.append("/RLicAct.inf");

                File dir = new File(dirName.toString());
                // Only installer folders holding an RLicAct.inf contribute features.
                if (!dir.exists()) {
                    continue;
                }

                InfParser infParser = null;
                try {
                    infParser = new InfParser(dirName.toString());
                } catch (IOException e) {
                    SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                            "makeActivationStatusControlFile", 0, 0, "InfParser has thrown IOException.");
                    continue;
                }

                // Feature lists the feature names, and each name is also the key for its version
                // in the Version section.
                Map<String, String> featureNameValue = (Map<String, String>) infParser.get("Feature");
                Map<String, String> versionValue = (Map<String, String>) infParser.get("Version");

                for (Map.Entry<String, String> entry : featureNameValue.entrySet()) {
                    String featureName = entry.getKey();
                    String version = versionValue.get(featureName);

                    // LicensedClassの照合を行う.
                    boolean licenseOK = isLicenseValid(featureName, version);
                    if (!licenseOK) {
                        // 照合に失敗した場合は情報の書き込みを行わない.
                        continue;
                    }

                    // Each accepted feature adds one Component under the Activation root.
                    document = addActComponent(document, featureName, version);
                }
            }
        }

        String dataPath = System.getProperty("xgp.dataPath");

        StringBuffer activationXmlPath = new StringBuffer(dataPath);
        activationXmlPath.append("tmp/PluginSync/Conf");
        activationXmlPath.append("/");
        activationXmlPath.append("activation-status.xml");

        writeXmlFile(document, activationXmlPath.toString());
    }

    /**
     * アクティベーション情報XMLのひな形ドキュメントを作成して、返す.
     * 
     * @return 作成したひな型ドキュメント
     *         　エラーが発生する場合はnullを返す。
     */
    private static Document createActivationDocument() {
        DocumentBuilder builder = null;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "getBaseActDocument",
                    0, 0, "newDocument has thrown ParserConfigurationException.");
            return null;
        }

        Document document = builder.newDocument();
        // Activation must be the only root, because addActComponent reaches it with getFirstChild.
        Element rootElement = document.createElement("Activation");
        document.appendChild(rootElement);

        return document;
    }

    /**
     * 引数{@code document}に、{@code featureName}と{@code version}の情報を追加する.
     * 
     * @param document XMLドキュメント
     * @param featureName フィーチャー名
     * @param version バージョン
     * @return 引数{@code document}
     */
    private static Document addActComponent(Document document, String featureName, String version) {

        Node rootElement = document.getFirstChild();

        // アクティベーション情報を表す<Component>要素をルート要素に追加する.
        // 追加後（rootElementが<Activation>の場合）
        // └<Activation>
        // └<Component>
        // ├<FeatureName>[FeatureName]</FeatureName>
        // └<Version>[Version]</Version>
        // 作成対象のcomponentをdocumentに追加する.
        Node component = document.createElement("Component");
        // Components are appended in the order the features are read, one per accepted feature.
        rootElement.appendChild(component);

        // 各DOMを作成して、componentにアペンドする.
        Node nameElement = document.createElement("FeatureName");
        component.appendChild(nameElement);
        nameElement.appendChild(document.createTextNode(featureName));

        Node versionElement = document.createElement("Version");
        component.appendChild(versionElement);
        versionElement.appendChild(document.createTextNode(version));

        return document;
    }

    /**
     * 引数{@code featureName}と{@code version}でチェック対象のライセンス有効性について返す.
     * 
     * @param featureName チェック対象となるフィーチャー名
     * @param version チェック対象となるバージョン
     * @return (true: 有効, false: 無効)
     */
    private static boolean isLicenseValid(String featureName, String version) {
        try {
            // A ClassNotFoundException from the check is the only failure signal handled here; a
            // normal return counts as a valid license.
            LicensedClass.check(featureName, version);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 引数{@code path}に{@code document}をXMLとして出力する.
     * 
     * @param document {@link Document}
     * @param path 出力先
     */
    private static void writeXmlFile(Document document, String path) {

        Transformer transformer = null;
        try {
            // No output properties are set, so the transformer's defaults apply to the written
            // XML.
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "outputXml", 0, 0,
                    "newTransformer has thrown TransformerConfigurationException.");
            return;
        } catch (TransformerFactoryConfigurationError e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "outputXml", 0, 0,
                    "newTransformer has thrown TransformerFactoryConfigurationError.");
            return;
        }

        FileOutputStream out = null;
        try {
            // An existing file is overwritten. This fails when the parent folder is absent, for
            // example when cleanWorkDir has not created Conf.
            out = new FileOutputStream(new File(path));
        } catch (FileNotFoundException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "outputXml", 0, 0,
                    "StreamResult has thrown FileNotFoundException.");
            return;
        }
        StreamResult result = new StreamResult(out);
        DOMSource source = new DOMSource(document);

        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "outputXml", 0, 0,
                    "transform has thrown TransformerExcept.");
            // The finally block still closes the stream after this return, so the stream is closed
            // on both the success and the failure path.
            return;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // クローズの失敗は無視する.
            }
        }
    }

    /**
     * embedded_plugin配下のプラグインを作業ディレクトリにコピーし、Plugins.zipに圧縮する.
     */
    private static void createPluginsZip() {

        String homePath = System.getProperty("xgp.dataPath");

        StringBuffer zipPath = new StringBuffer(homePath);
        zipPath.append("tmp/PluginSync");
        zipPath.append("/");
        zipPath.append("Plugins.zip");

        File file = new File(zipPath.toString());
        // An existing Plugins.zip is never rebuilt here; only cleanWorkDir clears it.
        if (file.exists()) {
            return;
        }

        String installPath = System.getProperty("xgp.installPath");
        StringBuffer pluginPath = new StringBuffer(installPath);
        pluginPath.append("embedded_plugin");

        File pluginFile = new File(pluginPath.toString());
        // Without an embedded_plugin folder no Plugins.zip is made, and getPluginSyncPlugins then
        // always returns null.
        if (!pluginFile.exists()) {
            return;
        }
        String[] files = pluginFile.list();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            StringBuffer fullPath = new StringBuffer(pluginPath);
            fullPath.append("/");
            fullPath.append(fileName);

            File srcfile = new File(fullPath.toString());
            // Only regular files are copied; subfolders of embedded_plugin are not included.
            if (srcfile.isFile()) {
                StringBuffer destfullPath = new StringBuffer(homePath);
                destfullPath.append("tmp/PluginSync/Plugins");
                destfullPath.append("/");
                destfullPath.append(fileName);
                File destfile = new File(destfullPath.toString());
                try {
                    FileUtils.copyFile(srcfile, destfile);
                } catch (IOException e) {
                    // A failed copy is logged and the loop goes on, so the archive may lack that
                    // file.
                    SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                            "makePluginsZip", 0, 0, "copyFile has thrown IOException.");
                }
            }
        }

        // The plugins key produces the archive from the work directory's Plugins folder contents
        // copied above.
        Zipper.compress(PluginSyncConstants.ZIPPER_KEY_PLUGINS, zipPath.toString());
    }

    /**
     * 作成済みのConf.zipを返す.
     * 
     * @return Conf.zip (存在しない場合はnull)
     */
    public static synchronized File getPluginSyncConf() {

        String homePath = System.getProperty("xgp.dataPath");

        StringBuffer confZipPath = new StringBuffer(homePath);
        confZipPath.append("tmp/PluginSync");
        confZipPath.append("/");
        confZipPath.append("Conf.zip");
        File fileConfZip = new File(confZipPath.toString());
        // Null until create() has compressed Conf.zip.
        if (!fileConfZip.exists()) {
            return null;
        }
        return fileConfZip;
    }

    /**
     * 要求元のプラグイン状態と比べてインストールが必要な場合に、Plugins.zipを返す.
     * 
     * @param content 要求元のプラグイン状態XML
     * @return Plugins.zip (存在しない場合、またはインストール不要の場合はnull)
     */
    public static synchronized File getPluginSyncPlugins(String content) {

        String homePath = System.getProperty("xgp.dataPath");

        // すべてのプラグインが入っているZipファイルがある場合
        StringBuffer pluginsZipPath = new StringBuffer(homePath);
        pluginsZipPath.append("tmp/PluginSync");
        pluginsZipPath.append("/");
        pluginsZipPath.append("Plugins.zip");
        File filePluginsZip = new File(pluginsZipPath.toString());
        // The zip's existence is checked first, so no XML is parsed when there is nothing to send.
        if (!filePluginsZip.exists()) {
            return null;
        }

        // Returns the archive only when the requester lacks one of this side's valid Option units
        // or holds it at another version.
        if (!isInstallRequired(content)) {
            return null;
        }

        return filePluginsZip;
    }

    /**
     * 要求元のプラグイン状態と自身のplugin-status.xmlを比べて、インストールが必要か判定する.
     * 解析に失敗した場合は必要と判定する.
     *
     * @param content 要求元のプラグイン状態XML
     * @return true: 要求あり, false: 要求なし
     */
    private static boolean isInstallRequired(String content) {
        DocumentBuilder builder = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 外部から受け取るXMLのDOCTYPE宣言を禁止する.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 未対応のパーサではそのまま使用する.
            }
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "outputXml", 0, 0,
                    "newDocumentBuilder has thrown ParserConfigurationException.");
            // Every failure in this method answers true, so when in doubt the requester receives
            // Plugins.zip.
            return true;
        }

        Document targetPluginStatus = null;
        if (content != null) {
            try {
                targetPluginStatus = builder.parse(new InputSource(new StringReader(content)));
            } catch (SAXException e) {
                SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                        "isInstallRequired", 0, 0, "parse has thrown SAXException.");
                return true;
            } catch (IOException e) {
                SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java",
                        "isInstallRequired", 0, 0, "parse has thrown IOException.");
                return true;
            }
        } else {
            // A null request body also counts as needing installation.
            return true;
        }

        Document ownPluginStatus = null;
        String dataPath = System.getProperty("xgp.dataPath");

        StringBuffer statusXmlPath = new StringBuffer(dataPath);
        statusXmlPath.append("tmp/PluginSync/Conf");
        statusXmlPath.append("/");
        statusXmlPath.append("plugin-status.xml");
        try {
            // The same builder reads this side's status file written by create(); a missing file
            // raises IOException and yields true.
            ownPluginStatus = builder.parse(new File(statusXmlPath.toString()));
        } catch (SAXException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "isInstallRequired",
                    0, 0, "parse has thrown SAXException.");
            return true;
        } catch (IOException e) {
            SystemLog.writeError("", "sdipprsc", "PluginDeliveryUtility.java", "isInstallRequired",
                    0, 0, "parse has thrown IOException.");
            return true;
        }

        return hasUnitChanges(ownPluginStatus, targetPluginStatus);
    }

    /**
     * 自身の有効なインストールユニットのうち、転送されてきた側に同じIdとバージョンで存在しないものがあるか判定する.
     *
     * @param plugin 自身の保持するプラグイン状態DOM
     * @param merge 転送されてきたプラグイン状態DOM
     * @return true: 差分のあるインストールユニットがある / false: なし
     */
    private static boolean hasUnitChanges(Document plugin, Document merge) {

        Map<String, String> translated;
        Map<String, String> targeted;

        translated = collectValidUnits(plugin);
        targeted = collectValidUnits(merge);

        // The check runs one way only. With own {A:1.0, B:2.0} and requester {A:1.0, B:1.9,
        // C:3.0}, B differs and the result is true. With own {A:1.0} and requester {A:1.0, C:3.0},
        // the result is false, because extra units on the requester side are ignored.
        for (Map.Entry<String, String> source : translated.entrySet()) {
            String id = source.getKey();
            String ver = source.getValue();

            String _ver = targeted.get(id);
            if (_ver == null || !_ver.equals(ver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "Option"要素配下の有効なインストールユニットから、"{@code Id}:{@code Version}"のハッシュサマリを収集する
     *
     * @param document Document
     * @return ハッシュサマリ
     */
    private static Map<String, String> collectValidUnits(Document document) {
        Node configuration = document.getFirstChild();
        // Only the Option section is compared; Builtin units never trigger a transfer.
        Node option = findChildNode(configuration, "Option");
        // The loop starts at the first InstallUnit and then walks every following sibling.
        // Siblings without Id, Version and Status children, such as whitespace text nodes, are
        // skipped.
        Node install = findChildNode(option, "InstallUnit");

        Map<String, String> summary = new HashMap<>();
        while (install != null) {
            Node id = findChildNode(install, "Id");
            Node ver = findChildNode(install, "Version");
            Node status = findChildNode(install, "Status");

            if (id == null || ver == null || status == null) {
                install = install.getNextSibling();
                continue;
            }

            String _id = id.getTextContent();
            String _ver = ver.getTextContent();
            String _stat = status.getTextContent();

            // getTextContent returns all descendant text, so the status must be exactly "valid"; "
            // valid " with spaces is not counted.
            if (_id == null || _ver == null || !"valid".equals(_stat)) {
                install = install.getNextSibling();
                continue;
            }

            // If two units share an Id, the later one's version replaces the earlier.
            summary.put(_id, _ver);
            install = install.getNextSibling();
        }
        return summary;
    }
}
