package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.dbcontent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.hsqlutil.HSQLDBAccess;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableContent;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingUtil;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used to maintain the table of comparison item,output value and
 * enable. This table, used dbContents, contains the comparison item, output value,
 * enable and the profile.
 * <p>
 * Constraints and notes.
 * <li>this class requires database to be accessed.</li>
 * </p>
 */
public class TableContentHSQL implements TableContent {

    /**
     * Name of the table all operations target; it stays null until initialize() succeeds, so every
     * other method assumes initialize() returned true first.
     */
    private String tableName = null;
    /**
     * DBAccess instance.
     */
    private HSQLDBAccess dbAccess = null;

    /**
     * Value posted into database, to tag as a normal comparison item (string
     * comparison).
     */
    public static final String TYPE_NORMAL = "0";
    /**
     * Value posted into database, to tag as a regex comparison item.
     */
    public static final String TYPE_REGEX = "1";
    /**
     * Value posted into database, to tag as "not enabled".
     */
    public static final String NOT_USING_STATUS = "0";
    /**
     * Value posted into database, to tag as "enabled".
     */
    public static final String USING_STATUS = "1";


    /**
     * Column names. COMPAREITEM is passed to createTable as the key column, and rows are located
     * by it in delete and update.
     */
    private static final String TABLE_CONTENT_COMPAREITEM = "COMPAREITEM";

    private static final String TABLE_CONTENT_OUT = "OUTVAL";

    private static final String TABLE_CONTENT_USESTATUS = "ISUSED";

 // profile id
    private static final String TABLE_CONTENT_PROFILEID = "PROFILEID";


    /**
     * Constructs a TableContentHSQL object.
     * <p>
     * Constraints and notes.
     * <li>initialize() should be called before use.</li>
     * </p>
     */
    public TableContentHSQL() {
        // Creating the object does not touch the database; dbAccess stays null until initialize()
        // runs.
        super();
    }

    /**
     * Initializes the table content.
     * This function initializes database and creates a table with
     * name given by argument tableName, if a table with the same name does
     * not exists.
     * <p>
     * <li>Must be called before content is to be used.</li>
     * </p>
     * @param tableName Name of the table to be initialized.
     * @param dbName Path to database file.
     * @return
     * <li><b>true</b> if table is initialized successfully.
     * <li><b>false</b> if the input table name is empty
     */
    public boolean initialize(String tableName, String dbName) {
        // A blank name is rejected before the database is opened, so a failed call leaves
        // tableName and dbAccess unchanged.
        if (StringUtils.isBlank(tableName)) {
            return false;
        }
        this.tableName = tableName;
        dbAccess = new HSQLDBAccess(dbName);
        List<String> tableColumns = new ArrayList<String>();
        tableColumns.add(TABLE_CONTENT_COMPAREITEM);
        tableColumns.add(TABLE_CONTENT_OUT);
        tableColumns.add(TABLE_CONTENT_USESTATUS);
        tableColumns.add(TABLE_CONTENT_PROFILEID);
        // Column order here fixes the order of fields used elsewhere: compare item, output value,
        // use status, profile id.
        dbAccess.createTable(this.tableName, tableColumns, 
                TABLE_CONTENT_COMPAREITEM);
        return true;
    }
    /**
     * Validates the argument of a table entry.
     *
     * @param compareItem The first column of table entry.
     * @param outItem The second column of table entry.
     * @param enable The third column of table entry.
     * @return true if compareItem is not blank, outItem is not null and
     *         enable is "0" or "1", false otherwise.
     */
    private static boolean validateEntry(String compareItem, String outItem,
            String enable) {
        boolean returnVal = true;
        // Every check runs even after one fails; the result is the AND of all three.
        if (StringUtils.isBlank(compareItem)) {
            returnVal = false;
        }
        if (null == outItem) {
            returnVal = false;
        }
        if (StringUtils.isBlank(enable)) {
            returnVal = false;
        } else {
            // Only "0" or "1" are accepted, so a value like " 1" or "true" fails validation.
            if (enable.compareTo(NOT_USING_STATUS) == 0
                    || enable.compareTo(USING_STATUS) == 0) {
                // do nothing.
            } else {
                returnVal = false;
            }
        }
        return returnVal;
    }
    /**
     * Adds a new table entry.
     *
     * @param compareItem Value of the first column. Cannot be null or empty.
     * @param outItem Value of the second column. Cannot be null.
     * @param enable Value of the third column. Cannot be null or empty.
     * @param profileId Value of the fourth column. null is stored as empty.
     * @return true if all arguments are valid and entry is added.
     * false otherwise.
     */
    public synchronized boolean addEntry(String compareItem, String outItem,
            String enable, String profileId) {
        boolean returnVal = true;
        returnVal = validateEntry(compareItem, outItem, enable);
        if (false == returnVal) {
            return returnVal;
        }
        // A null profile id is stored as "", so readers never see null in that column for rows
        // added here.
        if (null==profileId) profileId = "";
        Map<String, String> currentIndex = new HashMap<String, String>();
        currentIndex.put(TABLE_CONTENT_COMPAREITEM, compareItem);
        currentIndex.put(TABLE_CONTENT_OUT, outItem);
        currentIndex.put(TABLE_CONTENT_USESTATUS, enable);
        currentIndex.put(TABLE_CONTENT_PROFILEID, profileId);
        // The row is queued and then committed by executeUpdate(); skipping that call would leave
        // the add unapplied.
        dbAccess.add(tableName, currentIndex);
        dbAccess.executeUpdate();
        return returnVal;
    }

    /**
     * Check if table exists.
     * @return <b>true</b> if table exists. <br>
     *         <b>false</b> otherwise.
     */
    private boolean tableExists() {
        boolean returnVal = false;
        // Table names are compared case-insensitively, since the catalog may hold the name in a
        // different case than tableName.
        List<String> systemTable = dbAccess.query(
                "INFORMATION_SCHEMA.SYSTEM_TABLES", "TABLE_NAME",
                "TABLE_SCHEM", "PUBLIC", true);
        for (int i = 0; i < systemTable.size(); i++) {
            String name = systemTable.get(i);
            if (tableName.equalsIgnoreCase(name)) {
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }
    /**
     * @brief Attempts to remove all table entries.
     *
     * Removes everything from the table.
     * @return True if completed successfully, false otherwise.
     */
    public synchronized boolean removeAllEntries() {
        if (false == tableExists()) {
            return false;
        }
        // Null column and value mean no condition, so every row is deleted.
        dbAccess.delete(tableName, null, null);
        dbAccess.executeUpdate();
        return true;
    }

    /**
     * @brief Attempts to remove the table entry of the given index.
     *
     * Removes the row specified by index.
     * @param index The row to be removed.
     * @return Always false.
     */
    public boolean removeEntry(int index) {
        if (false == tableExists()) {
            return false;
        }
        
        /*
         * if index is in the range between 1 and entry count then the deletion will success.
         * or else will fail
         */
        deleteEntryAt(index);
        // This returns false even when the delete succeeded, so callers cannot use the result to
        // detect success.
        return false;
    }

    /**
     * Deletes a row from table by row number.
     * The given index should be between 1 and entry count.
     * 
     * @param index The row number to delete.
     * @return Always false.
     */
    private synchronized boolean deleteEntryAt(int index) {
        boolean returnVal = false;
        
        // Index is 1-based. For example, with 3 rows, only 1, 2 and 3 get past this check.
        // Counting rows queries the whole table first.
        if (index <= 0 || index > getEntryCount()) {
            return false;
        }
        
        List<Map<String, String>> selectResult =
                dbAccess.query(tableName, index);
        String compareItem = null;
        Iterator iterator = selectResult.iterator();
        // If the query returns several rows, the compare item of the last one is the one deleted.
        while (iterator.hasNext()) {
            Map<String, String> rowData = (Map<String, String>) iterator.next();
            compareItem = rowData.get(TABLE_CONTENT_COMPAREITEM);
        }
        
        // The delete is by compare item, not by position, so every row that shares this compare
        // item is removed.
        dbAccess.delete(tableName, TABLE_CONTENT_COMPAREITEM, compareItem);
        dbAccess.executeUpdate();
        
        return returnVal;
    }

    /**
     * @brief Removes an entry based on its first column value.
     *
     * Removes the rows from the table where the first column of table
     * is equal to given compareItem.
     * @param compareItem The value to be compared with.
     * @return true if removal is successful. false otherwise.
     */
    public boolean removeEntry(String compareItem) {
        boolean returnVal = false;
        if (false == tableExists()) {
            return false;
        }
        returnVal = deleteEntry(compareItem);
        return returnVal;
    }

    /**
     * Deletes from table where first column matches compareItem.
     * @param compareItem The value to compare with.
     * @return True on success, false otherwise.
     */
    private synchronized boolean deleteEntry(String compareItem) {
        // A blank compare item returns false without touching the table; a non-blank one reports
        // true even if no row matched.
        if (StringUtils.isBlank(compareItem)) {
            return false;
        }

        dbAccess.delete(tableName, TABLE_CONTENT_COMPAREITEM, compareItem);
        dbAccess.executeUpdate();

        return true;
    }

    /**
     * Updates an existing row, identified by its first column value.
     * The other columns of the entry are updated.
     *
     * @param compareItem Value of the first column of the row to update.
     * @param outItem New value of the second column of the row.
     * @param useStatus New value of the third column of the row.
     * @param profileID New value of the fourth column of the row.
     * @return Always false.
     */
    private synchronized boolean updateRow(String compareItem, String outItem,
            String useStatus, String profileID) {
        boolean returnVal = false;
        // As in addEntry, a null profile id becomes "" so updated rows stay consistent with added
        // ones.
        if (null==profileID) profileID = "";
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put(TABLE_CONTENT_OUT, outItem);
        dataMap.put(TABLE_CONTENT_USESTATUS, useStatus);
        dataMap.put(TABLE_CONTENT_PROFILEID, profileID);
        // Only the other three columns change; the compare item itself is the row key and cannot
        // be renamed through this call.
        dbAccess.update(tableName, dataMap, TABLE_CONTENT_COMPAREITEM,
                compareItem);
        dbAccess.executeUpdate();
        return returnVal;
    }

    /**
     * @brief Updates the entry with the given first column value.
     *
     * Updates an existing row, identified by its first column value.
     * The other columns of the entry are updated.
     *
     * @param compareItem Value of the first column of the row to update.
     * @param outItem New value of the second column of the row.
     * @param enable New value of the third column of the row.
     * @param profileID New value of the fourth column of the row.
     * @return <code>false</code> if arguments are invalid or the table does
     *         not exist; also <code>false</code> after an update.
     */
    public boolean updateEntry(String compareItem, String outItem,
            String enable, String profileID) {
        boolean returnVal = false;
        returnVal = validateEntry(compareItem, outItem, enable);
        if (false == returnVal) {
            return returnVal;
        }
        if (false == tableExists()) {
            return false;
        }
        // updateRow always returns false, so on success this also returns false, just as it does
        // for invalid input.
        returnVal = updateRow(compareItem, outItem, enable, profileID);
        return returnVal;
    }
    /**
     * Returns a copy of the entries.
     *
     * @return List of List of Strings. Each element in the returned core list
     *         consists of a List of Strings with 4 elements.
     */
    public List getEntryList() {
        // Each inner list holds 4 strings in column order; a missing table gives an empty list,
        // not null.
        List<List<String>> returnVal = new LinkedList<List<String>>();
        List<String> rowEntries = null;
        if (false == tableExists()) {
            return returnVal;
        }
        List<Map<String, String>> tableData = dbAccess.query(tableName);
        Iterator iter = tableData.iterator();
        while (iter.hasNext()) {
            Map dataMap = (Map) iter.next();
            rowEntries = new LinkedList<String>();
            rowEntries.add((String) dataMap.get(TABLE_CONTENT_COMPAREITEM));
            rowEntries.add((String) dataMap.get(TABLE_CONTENT_OUT));
            rowEntries.add((String) dataMap.get(TABLE_CONTENT_USESTATUS));
            rowEntries.add((String) dataMap.get(TABLE_CONTENT_PROFILEID));
            returnVal.add(rowEntries);
        }
        return returnVal;
    }

    /**
     * @brief Returns the number of entries.
     *
     * @return Number of entries in the table.
     */
    public int getEntryCount() {
        List<Map<String, String>> tableData = null;
        int returnCount = 0;
        if (false == tableExists()) {
            return 0;
        }
        tableData = dbAccess.query(tableName);
        returnCount = tableData.size();
        return returnCount;
    }

    /**
     * @brief Returns a matching entry.
     *
     * Returns an entry matched by the first argument.
     * String compareItem is compared to the first column of the table.
     * Only enabled entries are searched.
     * Matching is done based on two modes.
     * the first mode is Normal compare (exact match)
     * the second mode is Regex compare (Regular expression match)
     *
     * @param compareItem String that is matched with the items in the table.
     * @param compareType Methode of matching.
     * @return The first matching entry as a List of 4 Strings, or null if
     *         nothing matches.
     */
    public List findEntry(String compareItem, String compareType) {
        List<String> returnVal = null;
        boolean matchResult = false;

        // A blank item, a blank type or a missing table each give null, the same result as no
        // match.
        if (StringUtils.isBlank(compareItem)) {
            return null;
        }
        if (StringUtils.isBlank(compareType)) {
            return null;
        }
        if (false == tableExists()) {
            return null;
        }
        // Only rows whose ISUSED is "1" are searched, so disabled rows never match.
        List<Map<String, String>> tableData =
                dbAccess.query(tableName, TABLE_CONTENT_USESTATUS,
                        USING_STATUS);
        Iterator iter = tableData.iterator();
        while (iter.hasNext()) {
            Map dataMap = (Map) iter.next();
            // A compareType other than "0" or "1" never sets matchResult, so the result is null.
            if (TYPE_NORMAL.equals(compareType)) {
                String tableCompared =
                        (String) dataMap.get(TABLE_CONTENT_COMPAREITEM);
                // In normal mode the match is exact and case-sensitive.
                if (tableCompared.compareTo(compareItem) == 0) {
                    matchResult = true;
                }
            } else if (TYPE_REGEX.equals(compareType)) {
                String tableCompared =
                        (String) dataMap.get(TABLE_CONTENT_COMPAREITEM);
                // In regex mode the table value is the pattern and the argument is the subject;
                // matchResult is reassigned for every row.
                matchResult =
                        RegexRoutingUtil.matchRegularExpr(compareItem,
                                tableCompared);
            }
            if (matchResult == true) {
                returnVal = new LinkedList<String>();
                returnVal.add((String) dataMap.get(TABLE_CONTENT_COMPAREITEM));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_OUT));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_USESTATUS));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_PROFILEID));
                // The first match in query order wins.
                break;
            } else {
                returnVal = null;
            }
        }
        return returnVal;
    }
    

   


    /**
     * Returns the first enabled entry of the given profile that matches
     * the given value.<br>
     * @param compareItem Compare item value.
     * @param compareType Compare mode, TYPE_NORMAL or TYPE_REGEX.
     * @param profileID which profile.
     * @return List of the compare item, output item, use status and
     *         profile id of the matched entry, or null if nothing matches.
     */
    public List findEntry(String compareItem, String compareType, String profileID) {
        
        List<String> returnVal = null;
        boolean matchResult = false;
        
        if (StringUtils.isBlank(compareItem)) {
            return null;
        }
        if (StringUtils.isBlank(compareType)) {
            return null;
        }
        // A blank profile gives null. Rows are matched only when their stored profile equals this
        // one exactly, so rows stored with "" are never found here.
        if (StringUtils.isBlank(profileID)) {
            return null;
        }
        if (false == tableExists()) {
            return null;
        }
        List<Map<String, String>> tableData =
                dbAccess.query(tableName, TABLE_CONTENT_USESTATUS,
                        USING_STATUS);
        Iterator iter = tableData.iterator();
        while (iter.hasNext()) {
            Map dataMap = (Map) iter.next();
            if (TYPE_NORMAL.equals(compareType)) {
                String tableCompared =
                        (String) dataMap.get(TABLE_CONTENT_COMPAREITEM);
                
                String tableProfileID = 
                    (String) dataMap.get(TABLE_CONTENT_PROFILEID);
                if(profileID.equals(tableProfileID) &&
                    tableCompared.compareTo(compareItem) == 0) {
                    matchResult = true;
                } 
            } else if (TYPE_REGEX.equals(compareType)) {
                String tableCompared =
                        (String) dataMap.get(TABLE_CONTENT_COMPAREITEM);
                
                String tableProfileID = 
                    (String) dataMap.get(TABLE_CONTENT_PROFILEID);
                // The regex is evaluated only for rows of the requested profile.
                if(profileID.equals(tableProfileID)) {
                    matchResult =
                        RegexRoutingUtil.matchRegularExpr(compareItem,
                                tableCompared);
                }
                
            }
            if (matchResult == true) {
                returnVal = new LinkedList<String>();
                returnVal.add((String) dataMap.get(TABLE_CONTENT_COMPAREITEM));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_OUT));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_USESTATUS));
                returnVal.add((String) dataMap.get(TABLE_CONTENT_PROFILEID));
                break;
            } else {
                returnVal = null;
            }
        }
        return returnVal;
    }
    

    
    /**
     * Searches the table content for the row that matches argument.
     * matching is performed by comparing with the first column of tableContent.
     *
     * @param compareItem The item being searched for.
     * @return String list contains items in the matched row, or null if
     *         no row matches.
     */
    public List getEntry(String compareItem) {
        List<String> dataList = null;
        if (false == tableExists()) {
            return null;
        }
        // The lookup is by exact compare item. If no row matches, null is returned instead of an
        // empty list.
        List<Map<String, String>> tableData =
                dbAccess.query(tableName, TABLE_CONTENT_COMPAREITEM,
                        compareItem);
        int returnCount = tableData.size();
        if (returnCount > 0) {
            dataList = new LinkedList<String>();
        }
        Iterator iter = tableData.iterator();
        Map dataMap = null;
        // Several matching rows would be appended one after another in a single flat list, 4
        // strings per row.
        while (iter.hasNext()) {
            dataMap = (Map) iter.next();
            dataList.add((String) dataMap.get(TABLE_CONTENT_COMPAREITEM));
            dataList.add((String) dataMap.get(TABLE_CONTENT_OUT));
            dataList.add((String) dataMap.get(TABLE_CONTENT_USESTATUS));
            dataList.add((String) dataMap.get(TABLE_CONTENT_PROFILEID));
        }
        return dataList;
    }

    /**
     * Returns a copy of the entries.
     *
     * @return List of Map. Each element in the returned core list
     *         consists of a Map with 4 pairs.
     */
    public List getEntryListMap() {
        List<Map<String, String>> returnVal = new LinkedList<Map<String, String>>();
        Map<String, String> rowEntries = null;
        if (false == tableExists()) {
            return returnVal;
        }
        List<Map<String, String>> tableData = dbAccess.query(tableName);
        Iterator iter = tableData.iterator();
        while (iter.hasNext()) {
            Map dataMap = (Map) iter.next();
            rowEntries = new HashMap<String, String>();
            // The keys come from RegexTableConstants, not from the database column names, so
            // callers must use those constants.
            rowEntries.put(RegexTableConstants.TABLE_CONTENT_IN, (String) dataMap.get(TABLE_CONTENT_COMPAREITEM));
            rowEntries.put(RegexTableConstants.TABLE_CONTENT_OUT, (String) dataMap.get(TABLE_CONTENT_OUT));
            rowEntries.put(RegexTableConstants.TABLE_CONTENT_USESTATUS, (String) dataMap.get(TABLE_CONTENT_USESTATUS));
            rowEntries.put(RegexTableConstants.TABLE_CONTENT_PROFILEID, (String) dataMap.get(TABLE_CONTENT_PROFILEID));
            returnVal.add(rowEntries);
        }
        return returnVal;
    }
    
    /**
     * This always reports false and performs no lookup.
     */
    public boolean findEntry(String compareItem, String compareType,
            String profileID, String profileInfo) {
        return false;
    }

    
    /**
     * This always reports false and removes nothing.
     */
    public boolean removeEntry(String compareItem, String compareType,
            String profileID, String profileInfo) {
        return false;
    }

}
