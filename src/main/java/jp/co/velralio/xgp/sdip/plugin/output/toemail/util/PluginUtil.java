package jp.co.velralio.xgp.sdip.plugin.output.toemail.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.ToEmailExceptionHandler;

/**
 * Static helpers for lists, strings and run mode used by the email plugin.
 */
public class PluginUtil
{
  /**
   * delete the empty or null elements in list
   * 
   * @param list List
   * @return List
   */
  public static List trimBlank(List list)
  {
    // A null list is returned as it is, so the caller still has to handle null.
    if (list == null)
    {
      return list;
    }

    // A new list is built, so the input list is never changed.
    List list2 = new ArrayList();
    String element;

    Iterator it = list.iterator();
    while (it.hasNext())
    {
      // Every element has to be a String, or the cast throws ClassCastException.
      element = (String) it.next();
      if (element != null && !"".equals(element))
      {
        list2.add(element);
      }
    }

    return list2;
  }

  /**
   * check if list is null or there is no element
   * 
   * @param list List
   * @return boolean
   */
  public static boolean isEmptyList(List list)
  {
    if (list == null)
    {
      return true;
    }

    return list.size() == 0;
  }

  /**
   * replace the substr in Str with the repStr
   * 
   * @param source String
   * @param substr String
   * @param repStr String
   * @return String
   */
  public static String replaceAll(String source, String substr, String repStr)
  {
    // Plain text replacement, not a regex; source and substr must not be null, and an empty substr
    // never ends the loop.
    String target = "";
    String subHead = "";

    int first = source.indexOf(substr);
    // When substr does not occur, the same source object is returned.
    if (-1 == first)
    {
      return source;
    }

    while (first > -1)
    {
      // Takes the text before a match, adds repStr, then searches only the rest, so repStr is
      // never searched again; for example "a.b.c" with "." and "-" gives "a-b-c".
      subHead = source.substring(0, first);
      target = target + subHead;
      target = target + repStr;
      source = source.substring(first + substr.length());
      first = source.indexOf(substr);
      if (-1 == first)
      {
        // Adds the tail that follows the last match.
        target = target + source;
        break;
      }
    }
    return target;
  }

  /**
   * add the eMailAddress into addList if addList doesn't contain eMailAddress
   * 
   * @param taskID String
   * @param taskName String
   * @param addList List
   * @param eMailAddress String the mail address with error
   * @param addrType String such as :To,Cc,Bcc...
   * @param errorMessage String
   */
  public static void updateNoCertAddressList(String taskID, String taskName, List addList,
      String eMailAddress, String addrType, String errorMessage)
  {
    // Each address is added only once, so the warning is logged only once for it.
    if (!addList.contains(eMailAddress))
    {
      addList.add(eMailAddress);
      // An empty message logs no warning; a null message does log one.
      if (!"".equals(errorMessage))
      {
        ToEmailExceptionHandler.writeWarningLog(taskID, taskName, "[ToSMTP]"
            + "Faile to get a certificate. Target mail address:" + eMailAddress
            + ", Error Message:" + errorMessage, addrType,
            54020101);
      }
    }
  }
  
  /**
   * True only when the edition property equals "ris" and the requester info has the project mode
   * "embedded", in any letter case. On that edition the REQUESTOR_INFO entry must be present, or a
   * NullPointerException is thrown.
   */
  public static boolean isServerlessMode(Map info)
  {
    String edition = System.getProperty(PluginConstants.EDITION_SCHIME);
    
    if(PluginConstants.EDITION_RIS.equals(edition))
    {
      Map requestorInfoMap = (Map) info.get(PluginConstants.REQUESTOR_INFO);
      String mode = (String) requestorInfoMap.get(PluginConstants.PROJECT_MODE);
      if (mode == null || mode.length() == 0)
      {
        return false;
      }
      else if (mode.equalsIgnoreCase(PluginConstants.PROJECT_MODE_EMBEDDED))
      {
        return true;
      }
    }
    else
    {
      return false;
    }
    return false;
  }
}
