/*
 * Checks that each entry in a parameter map is non-empty and has the type code its key expects. A
 * non-empty String maps to "1", and a list maps to "2" or "3" when its first element is a String
 * or a Map. Only keys present in data are checked, so an empty data map passes. For example,
 * {a:"x"} passes against {a:"1"} but fails against {a:"2"}.
 */
package jp.co.velralio.xgp.sdip.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginUtil
{
    public static boolean checkRequiredParams(Map data, Map required)
    {
        Map.Entry entry;
        for(Iterator iter = data.entrySet().iterator(); iter.hasNext();)
        {
            entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            String type = null;
            if(value instanceof String)
            {
                if(((String)value).equals(""))
                    return false;
                type = "1";
            } else
            if(value instanceof List)
            {
                if(((List)value).size() == 0)
                    return false;
                // Only the first element is inspected, so a list mixing Strings and other types
                // still counts as type "2".
                if(((List)value).get(0) instanceof String)
                    type = "2";
                else
                if(((List)value).get(0) instanceof Map)
                    type = "3";
                else
                    return false;
            }
            // A value that is neither a String nor a List leaves type null and fails the check.
            if(type == null || !type.equals((String)required.get(key)))
                return false;
        }

        return true;
    }
}
