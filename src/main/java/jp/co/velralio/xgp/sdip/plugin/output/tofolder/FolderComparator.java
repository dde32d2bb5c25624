/*
 * Orders folder entries so that digit runs in their names compare by numeric value, putting
 * "file2" before "file10". compare first pulls a name from each argument, either the first element
 * of a List or the "label" value of a HashMap. It then walks both names together, comparing other
 * characters one at a time and whole digit runs through returnCmpResult, which zero-pads them to
 * equal length. Names that match this way fall back to plain string order, and every result
 * returned is -1, 0 or 1.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for comparing folder name.
 * this class compare string included numeric character,in consideration
 * of the number.
 */
public class FolderComparator implements Comparator {

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object obj1, Object obj2) {
        int objCmpResult = 0;
        // Names default to "", so a HashMap without a "label" key compares as an empty name.
        String objStr1 = "";
        String objStr2 = "";

        // set the object keyname "label "
        String objkey = "label";

        // get the folder name String before compare
        if (obj1 instanceof List) {
            objStr1 = ((List) obj1).get(0).toString();
        } else if (obj1 instanceof HashMap) {
            Set mappingSet = ((Map) obj1).entrySet();
            Iterator mappingIterator = mappingSet.iterator();
            while (mappingIterator.hasNext()) {
                Map.Entry ent = (Map.Entry) mappingIterator.next();
                // get label name
                if (objkey.equals((String) ent.getKey())) {
                    objStr1 = (String) ent.getValue();
                    break;
                }
            }
        } else {
            // An argument that is neither a List nor a HashMap makes the pair compare as equal,
            // whatever the other argument is.
            return objCmpResult;
        }

        // get the folder name String before compare
        if (obj2 instanceof List) {
            objStr2 = ((List) obj2).get(0).toString();
        } else if (obj2 instanceof HashMap) {
            Set mappingSet = ((Map) obj2).entrySet();
            Iterator mappingIterator = mappingSet.iterator();
            while (mappingIterator.hasNext()) {
                Map.Entry ent = (Map.Entry) mappingIterator.next();
                // get label name
                if (objkey.equals((String) ent.getKey())) {
                    objStr2 = (String) ent.getValue();
                    break;
                }
            }
        } else {
            return objCmpResult;
        }
        int length1 = objStr1.length();
        int length2 = objStr2.length();
        int point1 = 0;
        int point2 = 0;
        String char1 = "";
        String char2 = "";
        String cmpStr1 = "";
        String cmpStr2 = "";
        boolean flg1 = false;
        boolean flg2 = false;

        try {
            // point1 and point2 advance separately because digit runs of different lengths can
            // match, as "01" and "1" do.
            while (objCmpResult == 0
                    && point1 < length1
                    && point2 < length2) {

                // get 1 char
                char1 = String.valueOf(objStr1.charAt(point1));
                char2 = String.valueOf(objStr2.charAt(point2));

                // When both current characters are digits, each name's whole digit run is gathered
                // into cmpStr1 or cmpStr2, leaving each pointer just past its run.
                if (isInteger(char1)
                        && isInteger(char2)) {
                    flg1 = false;
                    while (!flg1 && point1 < length1) {
                        cmpStr1 = cmpStr1 + char1;
                        point1++;
                        if (point1 < length1) {
                            char1 = String.valueOf(objStr1.charAt(point1));
                            if (isInteger(char1)) {
                                flg1 = false;
                            } else {
                                flg1 = true;
                            }
                        }
                    }
                    flg2 = false;
                    while (!flg2 && point2 < length2) {
                        cmpStr2 = cmpStr2 + char2;
                        point2++;
                        if (point2 < length2) {
                            char2 = objStr2.substring(point2, point2 + 1);
                            if (isInteger(char2)) {
                                flg2 = false;
                            } else {
                                flg2 = true;
                            }
                        }
                    }
                    // E.g. runs "2" and "10" become "02" against "10", a negative result, so the
                    // first name sorts first; equal values such as "7" and "007" let the walk go
                    // on.
                    int chkNumber = returnCmpResult(cmpStr1, cmpStr2);
                    if (chkNumber == 0) {
                        continue;
                    } else if (chkNumber > 0) {
                        objCmpResult = 1;
                    } else {
                        objCmpResult = -1;
                    }
                } else {
                    // Any other pair, a digit against a non-digit included, is decided by
                    // character code and reduced to its sign.
                    objCmpResult = char1.compareTo(char2);
                    if (objCmpResult == 0) {
                        point1++;
                        point2++;
                        // Clearing the run buffers here makes the next digit runs start empty.
                        cmpStr1 = "";
                        cmpStr2 = "";
                        continue;
                    } else if (objCmpResult > 0) {
                        objCmpResult = 1;
                    } else {
                        objCmpResult = -1;
                    }
                }
            }

            // Here one name ran out or the names differ only in zero padding: a name with
            // characters left sorts after, so "ab" precedes "abc", and otherwise plain string
            // order decides, so "a1" against "a01" gives 1.
            if (objCmpResult == 0) {
                objCmpResult = objStr1.compareTo(objStr2);
                if (objCmpResult != 0) {
                    if (point1 < length1) {
                        objCmpResult = 1;
                    } else if (point2 < length2) {
                        objCmpResult = -1;
                    } else {
                        if (objCmpResult > 0) {
                            objCmpResult = 1;
                        } else {
                            objCmpResult = -1;
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An index error during the walk places the first argument first.
            return -1;
        }
        return objCmpResult;
    }

    /**
     * Judge whether it is numeric string.
     *
     * @param str input string
     * @return whether character is numeric
     */
    private boolean isInteger(String str) {
        // A one-character string counts as a digit when Integer.parseInt accepts it, so "+" or "-"
        // alone does not.
        try {
            Integer.parseInt(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Compare between strings. if the length is different,align the length.
     *
     * @param str1 compare string 1
     * @param str2 compare string 2
     * @return compare result
     */
    private int returnCmpResult(String str1, String str2) {
        // Padding the shorter run with leading zeros lets ordinary string order match numeric
        // order, e.g. "7" against "123" compares "007" with "123"; the raw difference is returned
        // and the caller keeps only its sign.
        StringBuffer bufStr = new StringBuffer();
        int cmpResult = 0;
        if (str1.length() > str2.length()) {
            for (int i = 0; i < str1.length() - str2.length(); i++) {
                bufStr.append("0");
            }
            bufStr.append(str2);
            cmpResult = str1.compareTo(bufStr.toString());
        } else {
            for (int i = 0; i < str2.length() - str1.length(); i++) {
                bufStr.append("0");
            }
            bufStr.append(str1);
            cmpResult = bufStr.toString().compareTo(str2);
        }
        return cmpResult;
    }
}
