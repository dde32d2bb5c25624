package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each top-level key is a section name and its value is a Map of that section's key/value strings;
 * section and key lookups ignore case.
 */
class InfParser extends HashMap {

    /** Serial version ID. */
    private static final long serialVersionUID = 1L;

    /** The header of section. */
    private static final char SECTION_HEADER_START = '[';

    /** The end of section header. */
    private static final char SECTION_HEADER_END = ']';

    /** The header of comment. */
    private static final char COMMENT_HEADER = '#';

    /** The separater between key and value. */
    private static final String SEPARATER = "=";

    /** Section header line read by loadProperties and not yet handled by loadFile. */
    private transient String pendingLine;

    /**
     * Constructor.<br>
     * @param fileName filename of INI file for reading
     * @throws IOException
     *             if an error occurs while reading from the specified INI file.
     */
    InfParser(final String fileName) throws IOException {
        super();
        this.loadFile(fileName);
    }

    /**
     * Constructor.<br>
     * In constructor, it reads and parses the specified INI file.
     * 
     * @param fileName
     *            filename of INI file for reading
     * @param encode
     *            encoding format of INI file
     * @throws IOException
     *             if an error occurs while reading from the specified INI file.
     */
    InfParser(final String fileName, final String encode) throws IOException {
        super();
        this.loadFile(fileName, encode);
    }

    /**
     * Constructor.<br>
     * In constructor, it constructs an empty object.
     */
    InfParser() {
        super();
    }

    /**
     * Gets all the key and value data of the specified section. When the
     * specified section was not found, it returns a empty map {@code Map}.
     * 
     * @param section
     *            the section name
     * @return all the key and value data of  the specified section
     */
    Map getProperties(final String section) {

        // This is a linear scan rather than get(), because stored section names may differ in case
        // from the requested name.
        Iterator iter = this.keySet().iterator();
        while (iter.hasNext()) {
            Object e = iter.next();
            String key = (e == null) ? null : e.toString();

            if ((key != null) && key.equalsIgnoreCase(section)) {
                // The map for the stored key is returned as is, not a copy, so changes made by the
                // caller change this parser's data.
                return (Map) this.get(key);
            }
        }
        // When the section is missing, a new empty map is returned; values added to it are not
        // stored in the parser.
        return new HashMap();
    }

    /**
     * Gets all the data.
     * 
     * @return all the data
     */
    Map getAllProperties() {
        // This returns the parser itself, so changes through the returned map affect its sections.
        return this;
    }

    /**
     * Reads properties set from the specified INI file. Thus, each data set
     * corresponding to each set is read.
     * 
     * @param fileName
     *            filename of INI file for reading
     * @throws IOException
     *             if an error occurs while reading from the specified INI file.
     */
    @SuppressWarnings("unchecked")
    private void loadFile(final String fileName) throws IOException {

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            String section = null;
            Map properties = null;
            // The loop uses ready() rather than a null check on readLine(), so it stops once the
            // reader reports no buffered or available input.
            while (pendingLine != null || reader.ready()) {
                // Lines before the first section header, and lines the header loop sees between
                // sections, are ignored.
                String line = (pendingLine != null ? pendingLine : reader.readLine().trim());
                pendingLine = null;
                if (line.length() > 0 && line.charAt(0) == SECTION_HEADER_START) {
                    int secEndIndex = line.indexOf(SECTION_HEADER_END);
                    // A header such as "[]" or one with no ']' keeps the previous section name, so
                    // its properties replace that section.
                    if (secEndIndex >= 1) {
                        section = line.substring(1, secEndIndex);
                    }
                    if (section != null) {
                        // loadProperties consumes lines up to the next '[' line and keeps it for
                        // this loop, so this loop sees every header.
                        properties = this.loadProperties(reader);
                        this.addSection(section, properties);
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Reads properties set from the specified INI file which is encoded
     * specified encode method. Thus, each data set corresponding to each set is
     * read.
     * 
     * @param fileName
     *            path to INI file for reading
     * @param encode
     *            encoding format of INI file
     * @throws IOException
     *             if an error occurs while reading from the specified INI file.
     */
    @SuppressWarnings("unchecked")
    private void loadFile(final String fileName, final String encode) throws IOException {

        BufferedReader reader = null;

        try {
            // Unlike the one-argument form, which reads UTF-8 as writeFile writes, this decodes
            // with the given charset name. An unknown name raises an IOException here.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encode));
            String section = null;
            Map properties = null;
            while (pendingLine != null || reader.ready()) {
                String line = (pendingLine != null ? pendingLine : reader.readLine().trim());
                pendingLine = null;
                if (line.length() > 0 && line.charAt(0) == SECTION_HEADER_START) {
                    int secEndIndex = line.indexOf(SECTION_HEADER_END);
                    if (secEndIndex >= 1) {
                        section = line.substring(1, secEndIndex);
                    }
                    if (section != null) {
                        properties = this.loadProperties(reader);
                        this.addSection(section, properties);
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Write the data to INI file. <br>
     * When the file already exists, it will be overwritten by new content.
     * 
     * @param filename
     *            file name of INI file for storing the data.
     * @exception IOException
     *                if an error occurs while the data saved in the specified
     *                INI file.
     */
    void writeFile(final String filename) throws IOException {

        // A null name is reported as an IOException so callers handle it like any other write
        // failure.
        if (filename == null) {
            throw new IOException("null is specified for the required parameter.");
        }

        Iterator sectionKey = this.keySet().iterator();

        List lines = new ArrayList();

        while (sectionKey.hasNext()) {
            String key = (String) sectionKey.next();
            // Sections are written in HashMap iteration order, so the order in the saved file is
            // not the order read in.
            lines.add(new StringBuffer().append(SECTION_HEADER_START).append(key).append(SECTION_HEADER_END).toString());
            // This cast assumes every section value is a Map of strings; a section added with any
            // other value fails here with ClassCastException.
            Map<String, String> properties = (Map<String, String>) this.get(key);
            for (Object e : properties.keySet()) {
                String p_key = e.toString();
                StringBuffer str = new StringBuffer();
                str.append(p_key);
                str.append(SEPARATER);
                str.append(properties.get(p_key));
                lines.add(str.toString());
            }
        }

        File file = new File(filename);
        LibraryWrapper lib = LibraryWrapper.getInstance();

        // The library wrapper is initialised on first use; any failure is rethrown as an
        // IOException holding the cause's text.
        if (!lib.isInitialize()) {
            try {
                lib.initialize();
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }
        try {
        // The file is always written as UTF-8, whatever encoding was used to read it.
        lib.writeLines(file, "UTF-8", lines);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Add new section. When the specified properties had already been existing,
     * it will be replaced.
     * 
     * @param sectionName
     *            section name
     * @param properties
     *            property set to add
     */
    void addSection(final String sectionName, final Map properties) {
        Iterator iter = this.keySet().iterator();
        while (iter.hasNext()) {
            String section = (String) iter.next();
            // Every entry whose name matches ignoring case is removed first, so "Plugin" and
            // "PLUGIN" cannot coexist after the put.
            if ((section != null) && section.equalsIgnoreCase(sectionName)) {
                iter.remove();
            }
        }

        // The new entry keeps the spelling the caller passes, not the one it replaces.
        this.put(sectionName, properties);
    }

    /**
     * Delete section.
     * 
     * @param sectionName
     *            section name to delete
     */
    void deleteSection(final String sectionName) {
        Iterator iter = this.keySet().iterator();
        while (iter.hasNext()) {
            String section = (String) iter.next();
            if ((section != null) && section.equalsIgnoreCase(sectionName)) {
                iter.remove();
            }
        }
    }

    /**
     * Read properties.<br>
     * 
     * @param reader
     *            reader of INI file
     * @return properties 
     * @throws IOException
     *             if an error occurs while reading from the specified INI file.
     * @throws IndexOutOfBoundsException
     *             when the index is out of bounds
     */
    private Map loadProperties(final BufferedReader reader) throws IOException, IndexOutOfBoundsException {
        Map properties = new HashMap();
        try {
            Object setComment = null;
            while (reader.ready()) {
                String line = reader.readLine().trim();
                if (line.length() > 0) {
                    switch (line.charAt(0)) {
                    case SECTION_HEADER_START:
                        // The header line is kept so that the caller sees it again.
                        pendingLine = line;
                        return properties;
                    case COMMENT_HEADER:
                        // This continue applies to the while loop, so comment lines are skipped. A
                        // '#' later in a line is kept as part of the value.
                        continue;
                    }
                    int index = line.indexOf(SEPARATER);
                    String key = null;
                    String value = null;
                    // A line with no '=' becomes a key with an empty value, for example "flag"
                    // becomes "flag" -> "".
                    if (index < 0) {
                        key = line.substring(0, line.length());
                        value = "";
                    } else {
                        key = line.substring(0, index);
                        // The text is split only at the first '=', so "a=b=c" gives key "a" and
                        // value "b=c".
                        value = line.substring(index + 1);
                    }

                    // A repeated key in a section overwrites the earlier value only when its
                    // spelling is the same; keys spelled with different case are all kept.
                    properties.put(key.trim(), value.trim());
                }
            }

            return properties;

        } catch (IOException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Gets value corresponding to the specified key in the map. When the
     * specified key was not found, it returns <code>null</code>.
     * 
     * @param properties
     *            property set for getting value
     * @param key
     *            key for getting value
     * @return the value for the given key
     */
    static String getValue(final Map properties, final String key) {
        if (properties == null) {
            return null;
        }

        for (Object e : properties.keySet()) {
            String k = (e == null) ? null : e.toString();
            if ((k != null) && k.equalsIgnoreCase(key)) {
                // A null value for a matching key throws NullPointerException here rather than
                // returning null.
                return properties.get(k).toString();
            }
        }
        return null;
    }

    /**
     * Adds new the specified key and value data. When the specified key had
     * already been existing, it will be replaced.
     * 
     * @param properties
     *            property set for adding value
     * @param key
     *            key for the value to add
     * @param value
     *            the specified value
     */
    static void addValue(final Map properties, final String key,
            final String value) {
        if (properties == null) {
            return;
        }
        // As in addSection, every entry matching ignoring case is removed before the put, so at
        // most one spelling of the key remains.
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            Object e = iter.next();
            String k = (e == null) ? null : e.toString();
            if ((k != null) && k.equalsIgnoreCase(key)) {
                iter.remove();
            }
        }

        properties.put(key, value);
    }

    /**
     * Deletes property set.
     * 
     * @param properties
     *            property set
     * @param key
     *            property name to delete
     */
    static void deleteValue(final Map properties, final String key) {
        if (properties == null) {
            return;
        }

        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            Object e = iter.next();
            String k = (e == null) ? null : e.toString();
            if ((k != null) && k.equalsIgnoreCase(key)) {
                iter.remove();
            }
        }
    }

    /**
     * Returns <code>true</code> if the map contains values for the specified
     * key.
     * 
     * @param properties
     *            property set
     * @param key
     *            property name
     * @return <code>true</code> if the map contains values for the specified key
     */
    static boolean containsKeyName(final Map properties, final String key) {
        if (properties == null) {
            // Unlike the other static helpers, this method throws for a null map instead of
            // quietly returning.
            throw new NullPointerException();
        }

        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            Object e = iter.next();
            String k = (e == null) ? null : e.toString();
            if ((k != null) && k.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }
}
