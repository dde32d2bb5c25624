/*
 * Synchronizes the jar entries of a dalp XML file with install units described in another
 * dalp-style XML. updateDalpFile parses the source with loadXml, and collectInstallUnits fills two
 * shared lists: list 0 holds the Path/Basepath pairs of valid units and list 1 those of invalid
 * units. The target file is then loaded. addJarEntries appends the missing jar elements to its
 * single resources element, removeJarEntries deletes matching ones, and the document is written
 * back over the same file. Both helpers locate entries through findJarEntryIndex, which matches on
 * href and basepath together.
 */
package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.io.FilenameUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class PluginSyncUtility {
    /**
     * Returns false when the target dalp cannot be read or written; any other outcome, including
     * nothing to change, returns true. The target path comes from the xgp.installPath system property, not
     * from aspDalp.
     */
    public static boolean updateDalpFile(String xgpDalp, String aspDalp) {
        // A null document here does not stop the method: both lists stay empty, and the target is
        // still loaded and written back with no entries changed.
        Document xgpDoc = loadXml(xgpDalp);
        Element xgpRoot = xgpDoc != null ? xgpDoc.getRootElement() : null;

        // Index 0 collects valid pairs and index 1 collects invalid pairs; each element is a
        // {path, basepath} array used as a jar's href and basepath.
        ArrayList<String[]>[] installUnits = new ArrayList[2];
        installUnits[0] = new ArrayList<String[]>();
        installUnits[1] = new ArrayList<String[]>();

        if (xgpDoc != null) {
            List<Element> xgpBuiltins = getChildElements(xgpRoot, "Builtin");
            // A section is read only when exactly one Builtin element exists; zero or several are
            // skipped without logging. Option is handled the same way.
            if (xgpBuiltins.size() == 1) {
                // Builtin and Option append into the same two lists, so Builtin pairs come first.
                collectInstallUnits(xgpBuiltins.get(0), installUnits);
            }
            List<Element> xgpOptions = getChildElements(xgpRoot, "Option");
            if (xgpOptions.size() == 1) {
                collectInstallUnits(xgpOptions.get(0), installUnits);
            }
        }

        if (installUnits[0] != null || installUnits[1] != null) {
            String aspDalpFile = FilenameUtils.concat(
                    System.getProperty("xgp.installPath"),
                    "unified-client-1.0.0.dalp");
            // Read failures return false before any write, so an unreadable target is left
            // untouched.
            Document aspDoc = loadXml(aspDalpFile);
            if (aspDoc == null) {
                return false;
            }

            List<Element> resourcesList = getChildElements(aspDoc.getRootElement(), "resources");

            // If resources is missing or appears more than once, nothing is written and the method
            // still returns true.
            if (resourcesList.size() == 1) {
                Element resourcesNode = resourcesList.get(0);
                // Adds run before removes. A pair listed as both valid and invalid is first
                // appended if absent and then removed, so it ends up missing from the output.
                if (installUnits[0] != null ) {
                    // create jar nodes for add
                    addJarEntries(resourcesNode, installUnits[0]);
                }
                if (installUnits[1] != null) {
                    // remove jar nodes of invalid install units
                    removeJarEntries(resourcesNode, installUnits[1]);
                }

                BufferedWriter bw = null;
                try {
                    try {
                        // FileOutputStream truncates the file on open, so a failure during the write
                        // below can leave the dalp partly written.
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aspDalpFile), "UTF-8"));
                    }catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }

                    KXmlSerializer ser = new KXmlSerializer();
                    ser.setOutput(bw);
                    // Sets the encoding that the kXML document declares when written, matching the
                    // UTF-8 writer opened above.
                    aspDoc.setEncoding("UTF-8");

                    try {
                        aspDoc.write(ser);
                    }catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }finally {
                        if (bw != null) {
                            // Closing flushes the BufferedWriter; without it, buffered XML would
                            // never reach the file. A failure from close also reaches the outer
                            // catch and yields false.
                            bw.close();
                        }
                    }
                }catch (IOException ioe) {
                    ioe.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    private static void addJarEntries(Element res, List<String[]> jarEntries) {
        for (int i=0; i<jarEntries.size(); i++) {
            String href = jarEntries.get(i)[0];
            String basepath = jarEntries.get(i)[1];
            int index = findJarEntryIndex(res, href, basepath);
            // Only absent entries are added, which keeps repeated runs from duplicating jar
            // elements. New elements are appended after all existing children of resources.
            if (index < 0) {
                Element newJar = res.createElement("", "jar");
                newJar.setAttribute("", "href", href);
                newJar.setAttribute("", "basepath", basepath);
                res.addChild(Node.ELEMENT, newJar);
            }
        }
    }

    private static void removeJarEntries(Element res, List<String[]> jarEntries) {
        for (int i=0; i<jarEntries.size(); i++) {
            String href = jarEntries.get(i)[0];
            String basepath = jarEntries.get(i)[1];
            int index = findJarEntryIndex(res, href, basepath);
            // Each pair removes at most the first matching jar. If the target holds the same jar
            // twice, one copy remains per pair listed.
            if (index >= 0) {
                res.removeChild(index);
            }
        }
    }

    /**
     * Returns the child index within n, counting text and other non-element nodes, because that is
     * the index removeChild expects. Returns -1 when nothing matches.
     */
    private static int findJarEntryIndex(Element n, String href, String basepath) {
        int targetIndex = -1;
        int len = n.getChildCount();
        if (len < 1) {
            // An element with no children logs at debug level and reports no match.
            SystemLog.writeDebug("", "sdipprsc", "PluginSyncUtility.java", "searchTarget()",
                    0,
                    0,
                    "No child element under specified element [" + n.getName() + "]");
            return targetIndex;
        }
        // The targetIndex < 0 condition ends the scan at the first jar whose href and basepath
        // both equal the requested values.
        for (int i=0; i<len && targetIndex < 0; i++) {
            if (n.getType(i) == Node.ELEMENT && n.getElement(i).getName().equals("jar")) {
                Element e = n.getElement(i);
                if (href.equals(e.getAttributeValue(null, "href")) &&
                        basepath.equals(e.getAttributeValue(null, "basepath"))) {
                    targetIndex = i;
                }
            }
        }
        if (targetIndex < 0) {
            SystemLog.writeDebug("", "sdipprsc", "PluginSyncUtility.java", "searchTarget()",
                    0,
                    0,
                    "No data found that matches with specified condition.");
        }
        return targetIndex;
    }

    /**
     * installUnitsList is the caller's array, so this method appends into its lists rather than
     * replacing them.
     */
    private static void collectInstallUnits(Element n, List[] installUnitsList) {
        List<String[]> validInstUnits = installUnitsList[0];
        List<String[]> invalidInstUnits = installUnitsList[1];

        List<String[]> pathAndBasepath = null;
        String status = null;
        int len = n.getChildCount();
        for (int i=0; i<len; i++) {
            // Only InstallUnit children are examined; inside each, DalpFileContents supplies the
            // files and Status decides which list receives them.
            if (n.getType(i) == Node.ELEMENT && n.getElement(i).getName().equals("InstallUnit")) {
                // A fresh list and a null status for each unit keep one unit's files and status
                // from carrying into the next.
                pathAndBasepath = new ArrayList<String[]>();
                status = null;
                Element iu = n.getElement(i);
                int iuLen = iu.getChildCount();
                String path = null;
                String basepath = null;
                for (int j=0; j<iuLen; j++) {
                    if (iu.getType(j) == Node.ELEMENT) {
                        if (iu.getElement(j).getName().equals("DalpFileContents")) {
                            Element dfc = iu.getElement(j);
                            int dfcLen = dfc.getChildCount();
                            for (int k=0; k<dfcLen; k++) {
                                if (dfc.getType(k) == Node.ELEMENT && dfc.getElement(k).getName().equals("File")) {
                                    Element f = dfc.getElement(k);
                                    // Resetting per File stops a File without a Basepath from
                                    // reusing the previous File's value.
                                    path = null;
                                    basepath = null;
                                    int fLen = f.getChildCount();
                                    for (int l = 0; l < fLen; l++) {
                                        if (f.getType(l) == Node.ELEMENT) {
                                            if (f.getElement(l).getName().equals("Path")) {
                                                path = getElementText(f.getElement(l));
                                            }else if (f.getElement(l).getName().equals("Basepath")) {
                                                basepath = getElementText(f.getElement(l));
                                            }
                                        }
                                    }
                                    // Only Files with both Path and Basepath are kept. For
                                    // example, a valid unit with File(a.jar, lib) and File(b.jar,
                                    // no Basepath) adds only {"a.jar", "lib"} to list 0.
                                    if (path != null && basepath != null) {
                                        String[] pathAndBasepathArray = new String[2];
                                        pathAndBasepathArray[0] = path;
                                        pathAndBasepathArray[1] = basepath;
                                        pathAndBasepath.add(pathAndBasepathArray);
                                    }
                                }
                            }
                        } else if (iu.getElement(j).getName().equals("Status")) {
                            // If Status appears more than once, the last one wins.
                            status = getElementText(iu.getElement(j));
                        }
                    }
                }
                // Any status other than exactly "valid" or "invalid", including a missing one,
                // drops the unit's files from both lists.
                if ("valid".equals(status)) {
                    validInstUnits.addAll(pathAndBasepath);
                }else if ("invalid".equals(status)) {
                    invalidInstUnits.addAll(pathAndBasepath);
                }
            }
        }
    }

    private static String getElementText(Element n) {
        String ret = null;
        int len = n.getChildCount();
        for (int i=0; i < len; i++) {
            // Keeps the last text child, so text split by another node yields only its final
            // piece. An element with no text gives null, which makes collectInstallUnits skip that
            // Path or Basepath.
            if (n.getType(i) == Node.TEXT) {
                ret = n.getText(i);
            }
        }
        return ret;
    }

    /**
     * Only direct children are searched, and the list is empty when none match.
     */
    private static List<Element> getChildElements(Element n, String name) {
        Element childElement = null;
        List<Element> list = new ArrayList<Element>();
        int len = n.getChildCount();
        for (int i=0; i<len; i++) {
            if (n.getType(i) == Node.ELEMENT) {
                childElement = n.getElement(i);
                if (childElement.getName().equals(name)) {
                    list.add(childElement);
                }
            }
        }
        return list;
    }

    /**
     * Returns null on a missing file, an encoding error, a parser setup failure or a parse
     * failure, each logged through SystemLog. Callers treat null as unreadable.
     */
    private static Document loadXml(String path) {
        Document ret = null;

        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
        }catch (FileNotFoundException fnfe) {
            SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()",
                    0,
                    0,
                    "File does not exists. [" + path + "]", fnfe);
            return ret;

        }
        InputStreamReader isr = null;
        try {
            // The file is always decoded as UTF-8, whatever encoding its XML declaration states.
            isr = new InputStreamReader(in, "UTF-8");
        }catch (UnsupportedEncodingException uee) {
            SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()",
                    0,
                    0,
                    "File encoding error. [" + path + "]", uee);

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;

        }

        KXmlParser xpp = new KXmlParser();
        try {
            xpp.setInput(isr);
        }catch (XmlPullParserException xppe) {
            SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()",
                    0,
                    0,
                    "XML Parser exception.", xppe);

            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;

        }

        ret = new Document();
        try {
            ret.parse(xpp);
        }catch (IOException ioe) {
            SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()",
                    0,
                    0,
                    "IOException.", ioe);
            // A partly parsed document is discarded, so callers never see incomplete content.
            ret = null;
        }catch (XmlPullParserException xppe) {
            SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()",
                    0,
                    0,
                    "XmlPullParserException.", xppe);
            ret = null;
        }finally {
            try {
                // Closing the reader also closes the underlying FileInputStream, so this one close
                // covers both streams.
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
