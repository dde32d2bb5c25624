package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
*
* Utility class for property file operation.
*/
public class PropertyUtility {
    /**
    * Scan whether the first properties file
    * is included in the second properties file.
    *
    * This method checks if one property file which
    * is specified in the first parameter equals
    * to the other property file which is specified
    * in the second parameter or the first property
    * file's entry is all included in the second file.
    *
    * Such property file seems to be included in the other property file.
    * <pre>
    * e.g. abc.properties is included in xyz.properties,
    * if xyz.properties has following content.
    *
    * abc.properties
    * ------------------
    * a=b
    * c=d
    * ------------------
    *
    * xyz.properties
    * ------------------
    * a=b
    * c=d
    * e=f
    * ------------------
    *
    * </pre>
    * <br />
    * @param propFile1 the path of properties file.
    * @param propFile2 the path of properties file.
    * @return true if the properties file is including the other one.
    */

    public static boolean isPropertiesIncluded(String propFile1, String propFile2) {
        // Both streams are opened before either is read, so a missing second file is detected
        // before any loading.
        InputStream input1 = null;
        InputStream input2 = null;

        //load property files as input stream object
        try {
            input1 = new FileInputStream(propFile1);
            input2 = new FileInputStream(propFile2);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

            // Only input1 can be open here, because input2 is the statement that threw.
            if (input1 != null) {
                try {
                    input1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false; //return false since property file is not available
        }

        Properties prop1 = new Properties();
        Properties prop2 = new Properties();

        try {
            prop1.load(input1);
            prop2.load(input2);
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            try {
                //close file stream for properties
                input1.close();
                input2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //if property 1 is larger than property 2, property 2 cannot contain all elements of property1
        if (prop1.size() > prop2.size()) {
            return false;
        }else {
            Set<Object> keyset = prop1.keySet();
            //Check the target property file has same key and value for
            //other property file.
            for (Object key : keyset) {
                if (prop2.containsKey(key)) {
                    // Values are compared as exact strings with no trimming. For example, "a=b"
                    // and "a= b" both load as "b", but "a=b " keeps its trailing space and does
                    // not match.
                    if (! prop1.get(key).equals(prop2.get(key))) {
                        return false;
                    }
                }else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
    * Merge both properties files.
    *
    * @param propFileA the file path for merge target property file.
    * @param propFileB the file path for merge target property file.
    * @param mergedFilePath the path of the merged file to be output.
    * @throws IOException
    */
    public static void mergePropertyFile(String propFileA, String propFileB,
    String mergedFilePath) throws IOException {
        // Keys present in both files get their comma lists merged. For example, A "x, y" and B
        // "y,z" become "x, y, z". Keys found in only one file are copied unchanged.
        Properties propA = loadProp(propFileA);
        Properties propB = loadProp(propFileB);

        Properties propMerged = new Properties();

        Properties mergeBase = propA;
        Properties mergeTarget = propB;

        Set<Object> keyset1 = mergeBase.keySet();
        for (Iterator<Object> it1=keyset1.iterator(); it1.hasNext();) {
            String key = (String) it1.next();
            String valueA = mergeBase.getProperty(key);
            if (mergeTarget.containsKey(key)) {
                String valueB = mergeTarget.getProperty(key);

                String mergedValue = mergeValues(valueA, valueB);
                propMerged.put(key, mergedValue);
            }else {
                propMerged.put(key, valueA);
            }
        }

        Set<Object> keyset2 = mergeTarget.keySet();
        for (Iterator<Object> it1=keyset2.iterator(); it1.hasNext();) {
            String key = (String) it1.next();
            String valueB = mergeTarget.getProperty(key);
            if (! mergeBase.containsKey(key)) {
                propMerged.put(key, valueB);
            }
        }

        //create directory and output property file.
        File mergedFile = new File(mergedFilePath);
        File parentDir = mergedFile.getParentFile();
        // The parent directories are created first so the FileOutputStream can open the path.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        mergedFile.createNewFile();

        OutputStream output = null;
        try {
            output = new FileOutputStream(mergedFilePath);
            // store writes no comment header beyond the timestamp line that Properties adds
            // itself.
            propMerged.store(output, null);
        }catch (FileNotFoundException fnfe) {
            throw new IOException(fnfe.getMessage());
        }finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Merges content of property A and property B and
     * writes to the merged property file of specified path.<br />
     * Keys listed in keysToBeExcluded keep the value of property A;
     * their values in property B are not merged.
     *
     * @param propFileA source property A
     * @param propFileB source property B
     * @param mergedFilePath merged property file path
     * @param keysToBeExcluded string array of key, in property file B,
     * to be excluded from merged file.
     * @throws IOException
     */
    public static void mergePropertyFile(String propFileA, String propFileB,
    String mergedFilePath, String[] keysToBeExcluded) throws IOException {
        if (keysToBeExcluded == null) {
            mergePropertyFile(propFileA, propFileB, mergedFilePath);
        }

        Properties propA = loadProp(propFileA);
        Properties propB = loadProp(propFileB);

        Properties mergeBase = propA;
        Properties mergeTarget = propB;

        Properties propMerged = new Properties();

        Set keyset1 = mergeBase.keySet();
        for (Iterator it1=keyset1.iterator(); it1.hasNext();) {
            String key = (String) it1.next();
            String valueA = mergeBase.getProperty(key);
            // An excluded key keeps A's value, and if it exists only in B it is left out entirely.
            if (mergeTarget.containsKey(key) && ! isKeyExcluded(key, keysToBeExcluded)) {
                String valueB = mergeTarget.getProperty(key);

                //Merge log category differently
                if (isLogCategory(key)) {
                    if (valueB == null) { valueB = ""; }
                    if (valueA == null) { valueA = ""; }
                    String[] valuesA = trimAll(StringUtils.split(valueA, ","));
                    String firstCommadInValueB = null;
                    String[] valuesB = null;
                    if (valueB.indexOf(",") != -1 ) {
                        // The substring starts at the comma, and split discards the empty leading
                        // token.
                        firstCommadInValueB = valueB.substring(valueB.indexOf(","));
                        valuesB = trimAll(StringUtils.split(firstCommadInValueB, ","));
                    }else {
                        valuesB = new String[1];
                        valuesB[0] = valueB;
                    }
                    List mergedValues = new ArrayList();
                    addUniqueValues(mergedValues, valuesA);
                    addUniqueValues(mergedValues, valuesB);
                    propMerged.put(key, StringUtils.join(mergedValues.toArray(), ", "));
                }else {
                    String mergedValue = mergeValues(valueA, valueB);
                    propMerged.put(key, mergedValue);
                }
            }else {
                propMerged.put(key, valueA);
            }
        }

        Set keyset2 = mergeTarget.keySet();
        for (Iterator it1=keyset2.iterator(); it1.hasNext();) {
            String key = (String) it1.next();
            String valueB = mergeTarget.getProperty(key);
            if (! mergeBase.containsKey(key) && ! isKeyExcluded(key, keysToBeExcluded)) {
                propMerged.put(key, valueB);
            }
        }

        //create directory and output property file.
        File mergedFile = new File(mergedFilePath);
        File parentDir = mergedFile.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        mergedFile.createNewFile();

        OutputStream output = null;
        try {
            output = new FileOutputStream(mergedFilePath);
            propMerged.store(output, null);
        }catch (FileNotFoundException fnfe) {
            throw new IOException(fnfe.getMessage());
        }finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * A null array or null entries in it never exclude anything. Matching is exact and
     * case-sensitive.
     */
    private static boolean isKeyExcluded(String key, String[] keysToBeExcluded) {
        if (keysToBeExcluded == null) {
            return false;
        }

        for (int i=0; i<keysToBeExcluded.length; i++) {
            if (keysToBeExcluded[i] != null) {
                if (keysToBeExcluded[i].equals(key)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
    * Compares the content of two properties.
    *
    */
    public static boolean compareProperties(Properties prop1, Properties prop2) {
        // Returns true only when both sets of properties have the same keys and equal values. A
        // null argument gives false.
        if (prop1 == null || prop2 == null) {
            return false;
        }

        Set keyset1 = prop1.keySet();
        Set keyset2 = prop2.keySet();

        if (! keyset1.equals(keyset2)) {
            return false;
        }else {
            for (Iterator it1=keyset1.iterator(); it1.hasNext();) {
                Object key1 = it1.next();
                if (! prop1.get(key1).equals(prop2.get(key1))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null value counts as empty. Items are trimmed, empty items are dropped by split, and
     * duplicates keep their first position, with A's items first.
     */
    private static String mergeValues(String valueA, String valueB) {
        if (valueA == null) { valueA = ""; }
        if (valueB == null) { valueB = ""; }
        String[] valuesA = trimAll(StringUtils.split(valueA, ","));
        String[] valuesB = trimAll(StringUtils.split(valueB, ","));

        List mergedValues = new ArrayList();
        addUniqueValues(mergedValues, valuesA);
        addUniqueValues(mergedValues, valuesB);
        return StringUtils.join(mergedValues.toArray(), ", ");
    }

    /**
     * Matching is by prefix. "log4j.rootCategory" has no trailing dot, so any key starting with it
     * matches.
     */
    private static boolean isLogCategory(String key) {
        if (key != null && (
                key.startsWith("log4j.category.") ||
    key.startsWith("log4j.logger.") ||
    key.startsWith("log4j.rootCategory") )) {
            return true;
        }
        return false;
    }

    /**
     * Keeps insertion order and skips values already present, including those earlier in the same
     * array.
     */
    private static void addUniqueValues(List targetList, String[] valuesToAdd) {
        for (int i=0; i < valuesToAdd.length; i++) {
            String v = valuesToAdd[i];
            if (! targetList.contains(v)) {
                targetList.add(v);
            }
        }
    }

    /**
     * Trims the given array in place and returns that same array.
     */
    private static String[] trimAll(String[] values) {
        for (int i=0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    /**
    * Loads property file to Properties object.
    *
    * @param propFile file path of property file.
    * @return Properties generated by property file contents.
    * @throws IOException
    */
    public static Properties loadProp(String propFile) throws IOException {
        // A missing file is rethrown as an IOException carrying only the message, without the
        // original cause.
        Properties objProp = new Properties();
        InputStream input = null;
        try {
            input = new FileInputStream(propFile);
            objProp.load(input);
        }catch (FileNotFoundException e) {
            throw new IOException(e.getMessage());
        }finally {
            if (input != null) {
                input.close();
            }
        }
        return objProp;
    }
}
