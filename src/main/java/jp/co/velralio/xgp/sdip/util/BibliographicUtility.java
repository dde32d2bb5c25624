/*
 * Keeps a registry of metadata items in the shared GlobalConfiguration, which is fetched through
 * InstanceProvider on every call. Each item is stored under the keys "tmp.metadata.id.<id>",
 * "tmp.metadata.displayName.<id>" and "tmp.metadata.defaultPriority.<id>". An optional override
 * can be stored under "bibliographic_utility.metadata.priority.<id>". storeItem writes the three
 * tmp keys, setPriority writes the override, and deleteItem clears all four. The readers walk the
 * id keys and resolve each priority: the override first, then the default, then 5000 if the value
 * is missing or outside 0..9999. Items whose priority is 0 are skipped unless forced, and the
 * readers return either id-to-name maps sorted by id or label/value lists sorted by priority.
 */
package jp.co.velralio.xgp.sdip.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class BibliographicUtility {

    /**
     * Pads every written priority to four digits, so text order matches numeric order: 42 becomes
     * "0042" and 5000 becomes "5000".
     */
    private static String priorityFormat = "0000";

    /**
     * Returns id to display name in id order, because the result is a TreeMap; items with priority
     * 0 are left out.
     */
    public static Map getList() {
        GlobalConfiguration config = getConfiguration();
    	return collectDisplayNames(config, false);
    }

    /**
     * Each element is a map with "label" (display name) and "value" (id), in ascending priority,
     * with ties broken by id.
     */
    public static List getListInDisplayOrder() {
        GlobalConfiguration config = getConfiguration();
    	return collectListItems(config);
    }
    
    /**
     * The items come from the same list as getListInDisplayOrder, with each value wrapped in
     * braces, so "title" becomes "{title}".
     */
    public static List getReplaceableList() {
        GlobalConfiguration config = getConfiguration();
    	if (config == null) throw new NullPointerException();
    	List listItems = collectListItems(config);
    	
    	int size = listItems.size();
    	for(int i=0 ; i<size; i++) {
    		Map item = (Map)listItems.get(i);
    		String value = (String)item.get("value");
    		item.put("value","{"+value+"}");
    	}
    	return listItems;
    }    

    /**
     * Same as getList, but items with priority 0 are included.
     */
    public static Map getAllList() {
        GlobalConfiguration config = getConfiguration();
    	return collectDisplayNames(config, true);
    }
    
    /**
     * Registers the item with default priority 5000, which places it in the middle of the 0..9999
     * range.
     */
    public static void addItem(String id, String displayName) {
    	storeItem(id, displayName, 5000, getConfiguration());
    }
    
    public static void addItem(String id, String displayName, int priority) {
    	storeItem(id, displayName, priority, getConfiguration());
    }
    
    /**
     * The override written here wins over the stored default in both readers; setting 0 hides the
     * item everywhere except getAllList.
     */
    public static void setPriority(String id, int priority) {
    	GlobalConfiguration config = getConfiguration();
    	if (id == null || id.length() == 0) throw new IllegalArgumentException();
    	if ((priority < 0) || (priority > 9999)) throw new IllegalArgumentException();
        if (config == null) throw new NullPointerException();
    	String key = "bibliographic_utility.metadata.priority." + id;
    	String value = formatPriority(priority);
    	config.setString(key, value);
    }

    /**
     * Looks only at the id key, so an item counts as present even if its display name is missing.
     */
    public static boolean isExists(String id) {
        GlobalConfiguration config = getConfiguration();
    	if (id == null || id.length() == 0) throw new IllegalArgumentException();

        if (config == null) throw new NullPointerException();
    	String key = "tmp.metadata.id." + id;
    	return config.containsKey(key);
    }

    /**
     * The override is also cleared, so a later addItem with the same id starts again from its
     * default priority.
     */
    public static void deleteItem(String id) {
        GlobalConfiguration config = getConfiguration();
    	if (id == null || id.length() == 0) throw new IllegalArgumentException();
    	
        if (config == null) throw new NullPointerException();
    	
    	String key1 = "tmp.metadata.id." + id;
    	String key2 = "tmp.metadata.displayName." + id;
    	String key3 = "tmp.metadata.defaultPriority." + id;
    	
    	String key4 = "bibliographic_utility.metadata.priority." + id;
    	
    	config.clearProperty(key1);
    	config.clearProperty(key2);
    	config.clearProperty(key3);
    	config.clearProperty(key4);
    }

    private static Map collectDisplayNames(GlobalConfiguration config, boolean force) {
        if (config == null)	throw new NullPointerException();
        TreeMap list = new TreeMap();
        String prefix = "tmp.metadata.id";
        // The value stored under each returned key is read as the item id.
        String[] keys = config.getKeys(prefix);
        if (keys != null) {
            for (int i=0; i<keys.length; i++) {
                String id = config.getString(keys[i]);
                if ((id != null) && (id.length() != 0)) {
                    String priority = null;
                    String priorityKey = "bibliographic_utility.metadata.priority." + id;
                    if (config.containsKey(priorityKey)) {
                    	priority = config.getString(priorityKey);
                    } else {
	                    String priority1Key = "tmp.metadata.defaultPriority." + id;
	                    if (config.containsKey(priority1Key)) {
	                    	priority = config.getString(priority1Key);
	                    }
                    }
                    // Bad stored text falls back to "5000": for example "abc" fails to parse and
                    // "12000" is out of range.
                    if ((priority == null) || !isValidPriority(priority)) {
                    	priority = formatPriority(5000);
                    }
                    // A resolved "0000" drops the item unless force is true.
                    if(!isDefaultPriority(priority)||force){
                    	String displayName = null;
                    	String displayNameKey = "tmp.metadata.displayName." + id;
                    	if (config.containsKey(displayNameKey)) {
                    		displayName = config.getString(displayNameKey);
                    	}
                        // An item without a display name is skipped even when forced.
                        if (displayName != null) {
                            list.put(id, displayName);
	                    }
                    
                    }
                }
            }
        }
        return list;
    }

    private static List collectListItems(GlobalConfiguration config) {
        if (config == null)	throw new NullPointerException();
        TreeMap list = new TreeMap();
        String prefix = "tmp.metadata.id";
        String[] keys = config.getKeys(prefix);
        if (keys != null) {
            for (int i=0; i<keys.length; i++) {
                String id = config.getString(keys[i]);
                if ((id != null) && (id.length() != 0)) {
                    String priority = null;
                    String priorityKey = "bibliographic_utility.metadata.priority." + id;
                    if (config.containsKey(priorityKey)) {
                    	priority = config.getString(priorityKey);
                    } else {
	                    String priority1Key = "tmp.metadata.defaultPriority." + id;
	                    if (config.containsKey(priority1Key)) {
	                        priority = config.getString(priority1Key);
	                    }
                    }
                    // Same fallback as in collectDisplayNames, so isDefaultPriority below always
                    // receives parseable text.
                    if ((priority == null) || !isValidPriority(priority)) {
                    	priority = formatPriority(5000);
                    }                    
                    if(!isDefaultPriority(priority)){
                    	String displayName = null;
                    	String displayKey = "tmp.metadata.displayName." + id;
                    	if (config.containsKey(displayKey)) {
                    		displayName = config.getString(displayKey);
                    	}
	                    if ((displayName != null)&&(priority != null)) {
	                        Map item = new HashMap();
	                        item.put("label", displayName);
	                        item.put("value", id);
	                        // Appending the id keeps equal priorities from overwriting each other:
	                        // "0100abc" sorts before "0100xyz", and both sort before "0200aaa".
	                        priority = priority + id;
	                        list.put(priority, item);
	                    }
                    }
                }
            }
        }
        List result = new ArrayList();
        int size = list.size();
        // The size is captured first, and removing firstKey each time drains the TreeMap in
        // ascending key order.
        for(int i=0; i<size; i++) {
        	Object item = list.remove(list.firstKey());
        	result.add(item);
        }
        return result;
    }

    /**
     * The override key is not touched here, so an override set earlier by setPriority still wins
     * after the item is re-added.
     */
    private static void storeItem(String id, String displayName, int priority, GlobalConfiguration config) {
        if ((id == null) || (id.length() == 0) || (displayName == null) || (priority < 0) || (priority > 9999))
        	throw new IllegalArgumentException();
        if (config == null) throw new NullPointerException();
        if (config != null) {
        	String key1 = "tmp.metadata.id." + id;
        	String key2 = "tmp.metadata.displayName." + id;
        	String key3 = "tmp.metadata.defaultPriority." + id;
        	config.setString(key1, id);
        	config.setString(key2, displayName);
        	String value = formatPriority(priority);
        	config.setString(key3, value);
        }
    }

    private static String formatPriority(int priority) {
    	DecimalFormat formatter = null;
    	formatter = new DecimalFormat(priorityFormat);
    	return formatter.format(priority);
    }

    /**
     * True only for integer text in 0..9999; null or non-numeric text gives false.
     */
    private static boolean isValidPriority(String value) {
    	boolean result = true;
    	if (value != null) {
    		try {
    			int priority = Integer.parseInt(value);
    			if ((priority < 0) || (priority > 9999)) {
	    			result = false;
	    		}
    		}
    		catch (NumberFormatException e) {
    			result = false;
    		}
    	} else {
			result = false;
    	}
		return result;
    }
    
    /**
     * True only when the value parses to 0; callers validate the value first, so parseInt does not
     * throw here.
     */
    private static boolean isDefaultPriority(String value){
    	boolean result = false;
    	int priorityInt = Integer.parseInt(value);
    	if(priorityInt==0){
    		result = true;
    	}
    	return result;
    }

    private static GlobalConfiguration getConfiguration() {
    	return (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
    }
}
