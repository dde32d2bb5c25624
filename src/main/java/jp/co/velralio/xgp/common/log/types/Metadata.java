/*
 * Holds joblog metadata as a map from entry names to String arrays and converts it to and from one
 * flat string. In that string GS separates entries, RS separates a name from its values, and US
 * separates the values. Entries in category "basic" are keyed by bare name, and entries in other
 * categories by "category:name". Instance methods build the map; the static toString(Map) and
 * toMap(String) do the encoding, which JobLogInfo stores under its METADATA extension key.
 */
package jp.co.velralio.xgp.common.log.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * metadata for joblog 
 */
public class Metadata {
    /**
     * group separator
     */
    public static final String GS = "\u001D";
    /**
     * record separator
     */
    public static final String RS = "\u001E";
    /**
     * unit separator
     */
    public static final String US = "\u001F";
    /**
     * entries
     */
    private Map entries = new HashMap();
    /**
     * default constructor 
     */
    public Metadata() {
    }
    /**
     * constructor 
     * @param source entries to copy
     */
    public Metadata(Map source) {
        // HashMap.putAll copies the source's mappings, so later changes to the source map are not
        // seen here; a null source throws NullPointerException.
        this.entries.putAll(source);
    }
    /**
     * Adds an entry; the key is the name for category "basic",
     * otherwise "category:name". Empty lists are ignored.
     *
     * @param category
     * @param name
     * @param values
     */
    public void add(String category,
                    String name,
                    List values) {
        // Any null argument makes the call a no-op.
        if ((null == category) || (null == name)
         || (null == values)) {
            return;
        }
        // Exceptions are swallowed, so an ArrayStoreException from toArray (a list element that is
        // not a String) just leaves the entry unadded.
        try {
            if (0 >= values.size()) {
                return;
            }
            final String name_;
            // The category is matched case-insensitively: ("Basic", "operator") gives key
            // "operator", while ("device", "model") gives "device:model".
            if (category.equalsIgnoreCase("basic")) {
                name_ = name;
            } else {
                name_ = new StringBuffer().append(category).append(":").append(name).toString();
            }
            // The values go into a new array, so later edits to the list do not reach the entry;
            // an existing entry with the same key is replaced.
            final String [] entry = (String []) values.toArray(new String [values.size()]);
            this.entries.put(name_, entry);
        } catch (Exception ignore) {
        }
    }
    /** 
     * e.g.
     * category=basic, name=operator, value=guest 
     * name="operator", values={"guest"}
     *  
     * @param category
     * @param name
     * @param value
     */
    public void add(String category,
                    String name,
                    String value) {
        if (null == value) {
            return;
        }
        final ArrayList values;
        values = new ArrayList();
        values.add(value);
        add(category, name, values);
    }
    /** 
     * @param category
     * @param name
     */
    public void remove(String category,
                       String name) {
        if ((null == category) || (null == name)) {
            return;
        }
        try {
            final String name_;
            // The key is built exactly as in add, so this removes the entry that add created.
            if (category.equalsIgnoreCase("basic")) {
                name_ = name;
            } else {
                name_ = new StringBuffer().append(category).append(":").append(name).toString();
            }
            this.entries.remove(name_);
        } catch (Exception ignore) {
        }
    }
    /** 
     * @return a copy of the entries
     */
    public Map toMap() {
        // The copy shares the value arrays with this instance.
        final HashMap result = new HashMap();
        result.putAll(this.entries);
        return (result);
    }
    public String toString() {
        return (Metadata.toString(this.entries));
    }
    /** 
     * dose not save category item
     * @param source
     * @return
     */
    public static Map toMap(String source) {
        final Map result = new HashMap();
        try {
            // StringTokenizer skips empty tokens, so repeated, leading or trailing GS produce no
            // entry; a null source is caught and yields an empty map.
            final StringTokenizer base = new StringTokenizer(source, GS);
            while (base.hasMoreTokens()) {
                // Only the first two RS-separated tokens are used; any further parts of the group
                // are dropped.
                final StringTokenizer r = new StringTokenizer(base.nextToken(), RS);
                final String name;
                if (r.hasMoreTokens()) {
                    name = r.nextToken();
                } else {
                    name = null;
                }
                final String u;
                if (r.hasMoreTokens()) {
                    u = r.nextToken();
                } else {
                    u = "";
                }
                if (null == name) {
                    continue;
                }
                final List list = new ArrayList();
                final StringTokenizer s = new StringTokenizer(u, US);
                while (s.hasMoreTokens()) {
                    final String value = s.nextToken();
                    list.add(value);
                }
                // A name with no values maps to {""}, so the entry still exists after decoding.
                if (0 == list.size()) {
                    list.add("");
                }
                final String [] values = (String []) list.toArray(new String [list.size()]);
                // With no colon pos is -1 and rawName is the whole name; "device:model" keeps key
                // "device:model", while "basic:x" and ":x" both become key "x".
                final int pos = name.indexOf(':');

                final String category;
                if (0 < pos) {
                    category = name.substring(0, pos);
                } else {
                    category = "basic";
                }
                final String rawName = name.substring(pos + 1);
                final String name_;
                if (category.equalsIgnoreCase("basic")) {
                    name_ = rawName;
                } else {
                    name_ = name;
                }
                result.put(name_, values);
            }

        } catch (Exception ignore) {
        }
        return (result);
    }
    /**
     * @param entries
     * @return
     */
    public static String toString(Map entries) {
        final StringBuffer result = new StringBuffer();
        try {
            final Iterator keys = entries.keySet().iterator();
            boolean first = true;
            while (keys.hasNext()) {
                final String name = (String) keys.next();
                final Object values = entries.get(name);
                if (null == values) {
                    continue;
                }
                final String u;
                // A String value is written unchanged, and a String[] is joined with US. Any other
                // type, and empty arrays, are skipped; a null array element is written as the text
                // "null".
                if (values instanceof String) {
                    u = (String) values;
                } else {
                    if (values instanceof String []) {
                        final String [] array = (String []) values;
                        if (0 >= array.length) {
                            continue;
                        }
                        final StringBuffer s = new StringBuffer();
                        for (int j = 0; j < array.length; j++) {
                            if (0 < j) {
                                s.append(US);
                            }
                            final String value = array[j];
                            s.append(value);
                        }
                        u = s.toString();
                    } else {
                        continue;
                    }
                }
                if (null == u) {
                    continue;
                }
                // GS is written only before each entry after the first, so skipped entries leave
                // no empty groups.
                if (first) {
                    first = false;
                } else {
                    result.append(GS);
                }
                final String name_;
                // The "basic:" prefix is stripped case-insensitively, so {"basic:operator" →
                // {"guest"}} encodes as operator RS guest, matching the key toMap produces.
                if (name.toLowerCase().startsWith("basic:")) {
                    name_ = name.substring("basic:".length());
                } else {
                    name_ = name;
                }
                result.append(name_).append(RS).append(u);
            }
        } catch (Exception ignore) {
        }
        // An exception such as a non-String key ends the loop, and whatever text was built up to
        // that point is returned.
        return (result.toString());
    }
}
