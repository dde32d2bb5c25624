/*
 * Installs a client version into an install directory and a data directory. install first reads
 * the "installed" marker, which holds a version=... line; if it is absent or names another
 * version, the data directory is cleared except logs, DataStore and job-shelter (and DataStore
 * except JobData and job-shelter), and the install directory is cleared except the dalp file and
 * the jar names it lists. It then reads installer.xml into a map from function number to parameter
 * maps and, for function 0, unpacks each target jar into installPath or dataPath; on an already
 * installed version only parameters marked always="true" are used. The marker is written last, and
 * any exception ends up as a UnifiedClientException.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class Installer {
    /**
     * load the function list written in a installer.xml file .
     *
     * @param xmlfile pathname of the xml file
     * @param skip    true to load only the parameters whose "always" attribute is true
     * @return installer.xml function list <br>
     *     The format of this return value:
     *     <br> Map(key,value) <br>
     *     key is [function No],
     *     value is parameter list. <br>
     *          List
     *            - Map (this element has a parameter))
     *              key: [parameter element name],
     *              value: [parameter element content]
     */
    @SuppressWarnings("unchecked")
    private static Map loadFunctions(String xmlfile, boolean skip) {

        // When parsing fails the exception is printed and installers keeps null.
        Element installers = null;
        XmlParserWrapper parser = null;

        try {
            parser = new XmlParserWrapper(xmlfile);
            installers = parser.readElement();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            parser.destroy();
        }

        Element[] function_list = null;
        function_list = XmlParserWrapper.getChildElements(installers, "f");
        // Keyed by the "no" attribute string; a repeated number replaces the earlier function's
        // parameter list.
        Map function = new HashMap(function_list.length);

        for (int i = 0; i < function_list.length; i++) {
            String function_num =
                XmlParserWrapper.getAttrValue(function_list[i], "no");
            Element[] param_list =
                XmlParserWrapper.getChildElements(function_list[i], "p");
            List param_map = new ArrayList(param_list.length);
            for (int j = 0; j < param_list.length; j++) {
                Map param =
                    XmlParserWrapper.getAllAttrubtes(param_list[j]);
                // skip is true when the version is already installed. Boolean.valueOf ignores
                // case, so always="TRUE" is kept while always="yes" or a missing attribute is
                // dropped.
                if (skip) {
                    // if "always" value is not true should be skipped.
                    if (param.containsKey("always")
                        && Boolean.valueOf((String)param.get("always"))) {
                        param_map.add(param);
                    }
                } else {
                    param_map.add(param);
                }
            }
            function.put(function_num, param_map);
        }
        return function;
    }

    public static void install(String installPath, String dataPath, String xletVersion) throws UnifiedClientException {
        try{
            //installedの有無を確認
            boolean installed = isInstalled(installPath, xletVersion);

            if (!installed) {
                File installFile = new File(dataPath);
                // A missing data directory is created; an existing one is cleaned instead.
                if (!installFile.exists()) {
                    installFile.mkdirs();
                } else {
                    // 除外リスト
                    List exclusionList = new ArrayList(); // 中に入っているものは消さない
                    exclusionList.add("logs");
                    exclusionList.add("DataStore");
                    exclusionList.add("job-shelter");
                    // Only top-level names are compared, and an excluded entry is kept with all
                    // its contents.
                    cleanDirectory(dataPath, exclusionList);
                    // DataStoreの有無をチェック、存在する場合はJobData, job-shelter以外を消す
                    File oldDataStoreDir = new File(dataPath + "DataStore/");
                    if (oldDataStoreDir.exists()) {
                        // 除外リスト
                        exclusionList.clear();
                        exclusionList.add("JobData");
                        exclusionList.add("job-shelter");
                        cleanDirectory(dataPath + "DataStore/", exclusionList);
                    }
                }

                // xlet install folder以下 clean
                cleanDirectory(installPath, getXletResources(installPath));
            }

            // we are reading the xml of installer to unpack.
            String loadInstallerXml = null;
            // Only this path accepts installPath with or without a trailing slash; the others here
            // are built by plain concatenation and need it.
            if (!installPath.endsWith("/")) {
                loadInstallerXml = installPath + "/installer.xml";
            } else {
                loadInstallerXml = installPath + "installer.xml";
            }
            // Passing installed as skip limits an already installed version to its always="true"
            // parameters.
            Map functions = loadFunctions(loadInstallerXml, installed);

            // Note:
            // installer.xml file structure
            // <installer>
            // <f no=0> // unpack
            // <p target="..." outdir="dataPath"/>
            // <p target="..." outdir="installPath"/>
            // :
            // NO0. unpack jar files

            Set key = functions.keySet();
            Iterator keys = key.iterator();
            while (keys.hasNext()) {
                String number = (String) keys.next();
                // A non-numeric "no" throws NumberFormatException, caught below; only function 0
                // acts, other numbers are ignored, and HashMap order is not defined.
                int number_int = Integer.valueOf(number).intValue();
                switch (number_int) {
                    case 0: {
                        processUnpack(installPath, dataPath, (List) functions.get(number));
                    }
                    break;
                }
            }
            // Written only after unpacking succeeds, so a failed run leaves no marker and the next
            // run installs again.
            if (!installed) {
                // file install. installPath
                createInstalledFile(installPath, xletVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure is printed and then reported as the single UNEXPECTED_EXCEPTION type.
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * checking file of "installed" is exist or not.
     * if exist, checking version is right or not.
     * if not, delete installed.
     * @param installPath
     * @param xletVersion
     * @return false: need install, true: install done.
     */
    private static boolean isInstalled(String installPath, String xletVersion) {
    	boolean isInstalled = false;
    	// check the installed file
    	File installedFile = new File(installPath + "installed");
    	if (installedFile.exists()) {
    		// read version
    		String oldVersion = getPreInstallVersion(installedFile);
    		// The match ignores case, so "1.2.0A" matches "1.2.0a". A marker without a version
    		// line yields an empty label.
    		if (oldVersion.equalsIgnoreCase(xletVersion)) {
    			isInstalled = true;
    		} else {
    			// installed ファイルを消す
    			installedFile.delete();
    		}
    	}
    	return isInstalled;
    }

    /**
     * installedに書かれているバージョンを取得する。
     * @param installedFile
     * @return preInstallVersionLabel
     */
    private static String getPreInstallVersion(File installedFile) {
    	String preInstallVersionLabel = "";
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(installedFile);
            InputStreamReader isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String readString = new String();
            int length = 0;
            while ((readString = br.readLine()) != null) {
            	// Splits at the first '=', so "version=1.0=b" gives "1.0=b"; the first version
            	// line wins.
            	int cuttingPoint = readString.indexOf('=');
            	// key=value形式でない場合は、読み飛ばす
            	if (cuttingPoint == -1) {
            		continue;
            	}
            	if ("version".equals(readString.substring(0, cuttingPoint))) {
            		preInstallVersionLabel = readString.substring(cuttingPoint + 1);
            		if (preInstallVersionLabel == null) {
            			// null対応
            			preInstallVersionLabel = "";
            		}
            		break;
            	}
            	length += readString.length();
            }
        } catch (Exception e) {
            // Read errors are printed, and the label found so far, otherwise the empty default, is
            // returned.
            e.printStackTrace();
        } finally {
            // finallyに集約
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e1) {
                // ignore
            }
        }
        return preInstallVersionLabel;
    }


    /**
     * create 'installed' file under installPath dir. and write out version
     * @param installPath
     * @param xletVersion
     */
    private static void createInstalledFile(String installPath, String xletVersion) {
        // file install. installPath
    	BufferedWriter bw = null;
        try {
        	File f = new File(installPath + "installed");
            // FileOutputStream truncates an existing file, so the marker holds exactly "version="
            // plus the version, with no line break.
            f.createNewFile();

            FileOutputStream fos = new FileOutputStream(f);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);

            String versionStr = "version=" + xletVersion;
            bw.write(versionStr, 0, versionStr.length());
        } catch (IOException e) {
            // Write errors are printed, not thrown, so install still returns normally without a
            // marker and the next run installs again.
            e.printStackTrace();
        } finally {
            // finallyに集約
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e1) {
                // ignore
            }
        }
    }

    /**
     * 除外リスト(第2引数)を除いたファイル、フォルダをすべて削除する。
     * @param clearDir
     * @param escapeFileNameList
     * @throws IOException
     */
    private static void cleanDirectory(String clearDir, List escapeFileNameList)
        throws IOException {
        File fileList = new File(clearDir);
        File[] fileLists = fileList.listFiles();
        for (int i = 0; i < fileLists.length; i++) {
            // Names match exactly and case-sensitively against the exclusion list.
            if (!escapeFileNameList.contains(fileLists[i].getName())) {
                if (fileLists[i].isDirectory()) {
                    // forceDelete removes the whole tree and throws IOException if it cannot,
                    // which ends the install; File.delete reports failure only through its return
                    // value.
                    FileUtils.forceDelete(fileLists[i]);
                } else {
                    fileLists[i].delete();
                }
            }
        }
    }

    /**
     * install dir内で残すファイル名（dalp自身とdalpに書かれたjar）の一覧を返す。
     * 
     * @param installPath
     * @return 残すファイル名のリスト
     * @throws IOException
     * @throws XmlPullParserException 
     */
    private static List getXletResources(String installPath)
        throws IOException, XmlPullParserException {
        List xletResources = new ArrayList();
        // dalp自身は残す
        xletResources.add("unified-client-1.0.0.dalp");

        // dalp読み出しで対象となるファイル
        XmlParserWrapper parser = null;
        try {
        
	        parser = new XmlParserWrapper(installPath + "unified-client-1.0.0.dalp");
	        Element dalp = parser.readElement();
	        Element resources = XmlParserWrapper.findChildElement(dalp, "resources");
	        // Without a resources element, only the dalp is kept.
	        if (resources != null) {
		        Element[] jarElements = XmlParserWrapper.getChildElements(resources, "jar");
		        for (int i = 0; i < jarElements.length; i++) {
		            String href = XmlParserWrapper.getAttrValue(jarElements[i],"href");
		            // "/" と "\" の両方の区切り文字に対応する
		            int index = href.lastIndexOf("/");
		            if (index != -1) {
		                xletResources.add(href.substring(index + 1));
		            } else {
		                index= href.lastIndexOf("\\");
		                if (index != -1) {
		                    xletResources.add(href.substring(index + 1));
		                } else {
		                    xletResources.add(href);
		                }
		            }
		        }
	        }
        } finally {
	        // The parser is released even when reading the dalp fails.
	        if (parser != null) {
	        	parser.destroy();
	        }
	    }

        return xletResources;
    }

    /**
     * 実際の展開処理<br>
     * installPath, dataPathがこの処理実装の都合上決め打ちになっているので
     * 今後変更が必要な場合は注意
     * @param installPath
     * @param dataPath
     * @param list
     * @throws IOException
     */
    private static void processUnpack(String installPath, String dataPath, List list) throws IOException {
        for (int i = 0; i < list.size(); i++) {
            Map attribute = (Map) list.get(i);
            String jarfile = (String) attribute.get("target");
            // target is relative to installPath.
            jarfile = installPath + jarfile;

            // 展開先の決定
            String unpackDir = (String) attribute.get("outdir");
            String unzipDir = "";
            // outdir must be exactly "installPath" or "dataPath"; any other value throws and stops
            // the loop, leaving earlier entries already unpacked.
            if ("installPath".equals(unpackDir)) {
                unzipDir = installPath;
            } else if ("dataPath".equals(unpackDir)) {
                unzipDir = dataPath;
            } else {
                throw new IOException("The installer.xml is invalid");
            }
            // jar展開処理
            if (!UnPack.unPackJar(jarfile, unzipDir)) {
                throw new IOException("Unpack jar is failed.");
            }
        }
    }
}
