package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;

import org.apache.commons.lang.StringUtils;

/**
 * This class converts between internal and external representations
 * of resources. It also handles resource localization.
 */
public class ResourceConverter {
	/** A resource type constant. */
    public static int RESOURCE_ID_TYPE_USING_LOCATION = 0;
    /** A resource type constant. */
    public static int RESOURCE_ID_TYPE_AUTO_ENTRY = 1;
    /** A resource type constant. */
    public static int RESOURCE_ID_TYPE_REGEX_TYPE = 2;
    /** A resource type constant. */
    public static int RESOURCE_ID_TYPE_USING_STATUS = 3;
    /** A resource type constant. */
    public static int RESOURCE_ID_TYPE_PROFILEID = 4;
    /** A resource type constant. */
    public static int RESOURCE_ID_TYPE_PROJECTID = 5;

    private static String globalConfigClassName = "GlobalConfiguration";

    /**
     * Gets the inner value of form1 from the display value of table.
     * @param resourceIDType A resource ID type.
     * @param dispVal A value of key and value set getting of main table from PAL.
     * @param locale The locale.
     * @return String The inner value corresponding to the display value,
     * or an empty string if the arguments are invalid.
     */
    public static String getInnerValFromDisplayVal(int resourceIDType, String dispVal,
    		String locale) {
    	
        String innerVal = "";
        String resourceKey = "";
        // Out-of-range types, a null display value or a blank locale all yield "" rather than
        // null.
        if ((0 > resourceIDType) ||
        	(5 < resourceIDType) ||
        	(null == dispVal) ||
        	StringUtils.isBlank(locale)) {
            return innerVal;
        }

        switch (resourceIDType) {
        case 0: // RESOURCE_ID_TYPE_USING_LOCATION
            resourceKey = "USING_LOCATION_REGEX";
            
            // Any display value other than the localized regex label, including an unknown or
            // mistyped one, maps to flow redirect; this is not a strict parse.
            if (dispVal.equals(getStringFromResourceIDStr(resourceKey, locale))) {
            	innerVal = RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING;
            } else {
            	innerVal = RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT;
            }

            break;
        case 1: // RESOURCE_ID_TYPE_AUTO_ENTRY
        case 2: // RESOURCE_ID_TYPE_REGEX_TYPE
        case 3: // RESOURCE_ID_TYPE_USING_STATUS
            resourceKey = "ON";
            // Likewise any text other than the localized "ON" label maps to off.
            if (dispVal.equals(getStringFromResourceIDStr(resourceKey, locale))) {
            	innerVal = RegexTableConstants.SELECTED_STATUS_ON;
            } else {
            	innerVal = RegexTableConstants.SELECTED_STATUS_OFF;
            }

            break;
        case 4: // RESOURCE_ID_TYPE_PROFILEID
        	innerVal = getTextInParentheses(dispVal);
        	break;
        case 5: //RESOURCE_ID_TYPE_PROJECTID
        	innerVal = getTextInParentheses(dispVal);
        	break;
        default:
            return innerVal;
        }

        return innerVal;
    }

    private static String getTextInParentheses(String displayName) {
    	String imvVal = "";
    	
    	if (null == displayName) {
    		return imvVal;
		}
		// lastIndexOf makes names that themselves contain parentheses work: "A(b)(P01)" yields
		// "P01". Input without a trailing ")" or with an empty/blank ID yields "".
		int sIndex = displayName.lastIndexOf("(");
		if (0 <= sIndex && displayName.endsWith(")")) {
			String objName = null;
			String objId = null;
			objName = displayName.substring(0, sIndex);
			objId = displayName.substring(sIndex+1,
					displayName.length()-1);
			// objName is never null after substring; only a non-blank ID decides the result, so
			// "(P01)" with an empty name still yields "P01".
			if (null != objName && !StringUtils.isBlank(objId)) {
				imvVal = objId;
			}
		}
		return imvVal;
    }
    
    
    private static String getDisplayNameWithId(String projectId,
    		String locale, String dataType) {
    	String displayName = "";
    	if (StringUtils.isBlank(projectId)) {
    		return displayName;
    	}

    	String projName = null;
    	String projId = null;

    	DistSettingWrp distSettingWrp = new DistSettingWrp();

    	Map<String,String> searchCondition = new HashMap<String,String>();
    	searchCondition.put(DistSettingConsts.Common_Schema.SHORTID, projectId);
    	List showInfoList = distSettingWrp.searchItemInfoList(dataType,
    			searchCondition, locale);

    	// Only an exact single match is converted; zero or several hits for the short ID yield "".
    	if (null != showInfoList && 1 == showInfoList.size()) {
    		List languagesOrder = null;
    		languagesOrder = ResourceConverter.getLanguagesOrder();

    		Map showInfo = (Map)showInfoList.get(0);
    		projId = (String)showInfo.get(DistSettingConsts.Common_Schema.SHORTID);
    		projName = null;
    		Map nameByLocale = (Map)showInfo.get(
    				DistSettingConsts.Common_Schema.NAME);
    		if (null != nameByLocale) {
    			projName = ResourceConverter.getItemDisplayName(locale,
    				nameByLocale, languagesOrder);
    		}

    		// Display format is name followed by the ID in parentheses, e.g. name "Scan" and ID
    		// "P01" give "Scan(P01)"; getTextInParentheses reverses this.
    		if (null != projName && StringUtils.isNotBlank(projId)) {
    			StringBuffer displayNameBuff = new StringBuffer(projName);
            	displayNameBuff.append("(");
            	displayNameBuff.append(projId);
            	displayNameBuff.append(")");

            	displayName = displayNameBuff.toString();
    		}
    	}

    	return displayName;
    }


    /**
     * Gets the display value of form1 from the inner value of table.
     * @param resourceIDType A resource ID type.
     * @param InnerVal A value of main table from the database.
     * @param locale The locale.
     * @return String The localized display value of the locale for text output. 
     */
    public static String getDisplayValFromInnerVal(int resourceIDType, String InnerVal,
    		String locale) {
        String displayVal2 = "";
        String displayVal = "";
        String resourceKey = null;
        // Unlike the reverse conversion, a blank inner value is rejected here and yields "".
        if ((0 > resourceIDType) ||
            (5 < resourceIDType) ||
            StringUtils.isBlank(InnerVal) ||
            StringUtils.isBlank(locale)) {
            return displayVal;
        }
        switch (resourceIDType) {
        case 0:
            if (RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING.equals(InnerVal)) {
            	resourceKey = "USING_LOCATION_REGEX";
            } else {
            	resourceKey = "USING_LOCATION_FLOW";
            }
            break;
        case 1:
        case 2:
        case 3:
            if (RegexTableConstants.SELECTED_STATUS_ON.equals(InnerVal)) {
            	resourceKey = "ON";
            } else {
            	resourceKey = "OFF";
            }
            break;
        case 4: // RESOURCE_ID_TYPE_PROFILEID
        	displayVal = getDisplayNameWithId(InnerVal, locale,
        			DistSettingConsts.ItemType.PROFILE);
        	break;
        case 5: //RESOURCE_ID_TYPE_PROJECTID
        	displayVal = getDisplayNameWithId(InnerVal, locale,
        			DistSettingConsts.ItemType.PROJECT);
        	break;
        default:
            return displayVal;
        }
        // Only the resource-key cases (0 to 3) reach this lookup; for 4 and 5 resourceKey stays
        // null and the Distribute Setting result is returned as is.
        if (null != resourceKey) {
            displayVal = getStringFromResourceIDStr(resourceKey, locale);
            // A missing resource string becomes "" so callers never receive null from this method.
            if (null == displayVal) {
            	displayVal = displayVal2;
            }
        }

        return displayVal;
    }
    
    /** 
     * Get a value of key and value sets of plgssreg from the properties file.
     * @param resourceStr A key.
     * @param locale The locale.
     * @return String The localized string for the key. 
     */
    public static String getStringFromResourceIDStr(String resourceStr, String locale) {
 		ResourceMapper resourceMapper = null;
 		String resoureStr = null;
 		resourceMapper = new ResourceMapper();
 		resoureStr = resourceMapper.getString("plgssreg", locale, resourceStr);

    	return resoureStr;
    }

    /**
     * Gets the display value from a table.
     * @param inputTable A table.
     * @param tableType A table type.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @return Map A table that contains the localized display value of the locale. 
     */
    public static Map getDisplayNameForTable(Map inputTable, int tableType,
    		String locale, String usingLocation) {
    	Map tableForDisplay = null;
    	if (null == inputTable ||
    			0 == inputTable.size()) {
            return tableForDisplay;
        }
    	
    	if (StringUtils.isBlank(locale)) {
        	return tableForDisplay;
        }
    	
    	// Type 0 is the regex (AspTable) table; every other value is treated as a user output
    	// table.
    	if (0 == tableType) {
    		// ASPTABLE_TYPE
    		tableForDisplay = convertRegexTableForDisplay(inputTable, locale);
    		
    	} else {
    		// user output table
    		tableForDisplay = convertOutputTableForDisplay(inputTable, 
    				locale, usingLocation);
    	}
    	
    	return tableForDisplay;
    }

    /**
     * Gets the display value from the AspTable.
     * @param aspTable A AspTable table.
     * @param locale The locale for text output.
     * @return Map A table whose fields include the localized display value of the
     * locale and are based on the AspTable. 
     */
    private static Map convertRegexTableForDisplay(Map aspTable, String locale) {
    	Map table = null;
    	// index
    	String index = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_INDEX);
    	// A missing index becomes "" while a missing table name aborts the whole conversion with
    	// null.
    	if (null == index) {
    		index = "";
    	}
		String tablename = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_TABLENAME);
		if (null == tablename || tablename.length() == 0) {
    		return table;
    	}

		// autoentry
		String autoentry = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_AUTOENTRY);
		if (StringUtils.isBlank(autoentry)) {
			return table;
		}

		String autoentryDisp = getDisplayValFromInnerVal(
        		ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY, autoentry, locale);

    	String defaultOut = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT);
    	// An empty default output is kept; only an absent key aborts.
    	if (null == defaultOut) {
            return table;
        }

    	String usingType = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_USING_TYPE);
    	if (StringUtils.isBlank(usingType)) {
        	return table;
        }
    	String usingTypeDisp = getDisplayValFromInnerVal(
        		ResourceConverter.RESOURCE_ID_TYPE_REGEX_TYPE, usingType, locale);

    	String location = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_LOCATION);
    	if (StringUtils.isBlank(location)) {
    		return table;
    	}
    	String locationDisp = getDisplayValFromInnerVal(
        		ResourceConverter.RESOURCE_ID_TYPE_USING_LOCATION, location, locale);
    	
    	String encode = (String)aspTable.get(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE);
    	// A blank export encoding falls back to "UTF-8" so the encoding combo box always has a
    	// selection.
    	if (StringUtils.isBlank(encode)) {
			encode = "UTF-8";
		}
    	
    	List autoentryList = 
    		ResourceConverter.getComboBoxValuesForColumn(autoentryDisp,
    			RegexTableConstants.REGEX_TABLE_AUTOENTRY,
    			locale, null, null);
    	
    	List usingTypeList =  ResourceConverter.getComboBoxValuesForColumn(usingTypeDisp,
    			RegexTableConstants.REGEX_TABLE_USING_TYPE,
    			locale, null, null);

    	List encodeList = ResourceConverter.getComboBoxValuesForColumn(encode,
    			RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE,
    			locale, null,  null);

    	table = new HashMap();
    	table.put(RegexTableConstants.REGEX_TABLE_TABLENAME, tablename);
    	table.put(RegexTableConstants.REGEX_TABLE_LOCATION, locationDisp);
    	table.put(RegexTableConstants.REGEX_TABLE_AUTOENTRY, autoentryList);
    	table.put(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT, defaultOut);
    	table.put(RegexTableConstants.REGEX_TABLE_USING_TYPE, usingTypeList);
    	table.put(RegexTableConstants.REGEX_TABLE_INDEX, index);
    	table.put(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE, encodeList);

    	return table;
    }

    /**
     * Gets the display value from a user output table.
     * @param outputTable A user output table.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @return Map A table whose fields include the localized display value of the
     * locale and are based on the user output table.
     */
    private static Map convertOutputTableForDisplay(Map outputTable, 
    		String locale, String usingLocation) {
    	Map table = null;
    	
    	String outColDataIn = (String)outputTable.get(RegexTableConstants.TABLE_CONTENT_IN);
		if (null == outColDataIn || 0 == outColDataIn.length()) {
			return table;
		}
		String outColDataOut =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_OUT);
		if (null == outColDataOut) {
			outColDataOut = "";
		}
		// Outside flow redirect the output column is free text and is shown unchanged.
		String outColDataOutDisp = outColDataOut;  
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
			outColDataOutDisp = getDisplayValFromInnerVal(
	        		ResourceConverter.RESOURCE_ID_TYPE_PROJECTID, outColDataOut, locale);
		}
		
		String outColUseStatus =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
		// A missing use status is displayed as off instead of rejecting the row.
		if (StringUtils.isBlank(outColUseStatus)) {
			outColUseStatus = RegexTableConstants.SELECTED_STATUS_OFF;
		}
		
		String outColUseStatusDisp = getDisplayValFromInnerVal(
        		ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS, outColUseStatus, locale);

		String outColProfileID =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
		if (StringUtils.isBlank(outColProfileID)) {
			outColProfileID = "";
		}
		String outColProfileIDDisp = ""; 
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
			
			outColProfileIDDisp = ResourceConverter.getDisplayValFromInnerVal(
					ResourceConverter.RESOURCE_ID_TYPE_PROFILEID, outColProfileID, locale);
		}

		// The raw profile ID, not its display form, is passed so the project list can be looked up
		// under that profile.
		List outColDataOutList =
    		ResourceConverter.getComboBoxValuesForColumn(outColDataOutDisp,
    				RegexTableConstants.TABLE_CONTENT_OUT, locale, outColProfileID, usingLocation);

		List useStatusList = 
			ResourceConverter.getComboBoxValuesForColumn(outColUseStatusDisp,
				RegexTableConstants.TABLE_CONTENT_USESTATUS, locale, null, null);
		
		List profileIDList = 
			ResourceConverter.getComboBoxValuesForColumn(outColProfileIDDisp,
				RegexTableConstants.TABLE_CONTENT_PROFILEID, locale, null, usingLocation);

		table = new HashMap();
		table.put(RegexTableConstants.TABLE_CONTENT_IN, outColDataIn);
		table.put(RegexTableConstants.TABLE_CONTENT_OUT, outColDataOutList);
		table.put(RegexTableConstants.TABLE_CONTENT_USESTATUS, useStatusList);
		table.put(RegexTableConstants.TABLE_CONTENT_PROFILEID, profileIDList);
		
    	return table;
    }
    
    /**
     * Converts values in table from the display format to the internal format.
     * @param inputTable A table whose Regex expressions specify a search pattern.
     * @param tableType The table format type.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @return Map A map whose fields include the internal value.
     */
    public static Map getInnerValueForTable(Map inputTable, int tableType,
    		String locale, String usingLocation) {
    	Map table = null;
    	if (null == inputTable ||
    			0 == inputTable.size()) {
            return table;
        }

    	if (StringUtils.isBlank(locale)) {
        	return table;
        }

    	if (0 == tableType) {
    		// ASPTABLE_TYPE

    		// index
        	String index = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_INDEX);
        	if (StringUtils.isBlank(index)) {
        		index = "";
        	}

    		String tablename = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_TABLENAME);
    		if (null == tablename || tablename.length() == 0) {
    			return table;
    		}

    		// autoentry
    		String autoentryDisp = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_AUTOENTRY);
    		if (StringUtils.isBlank(autoentryDisp)) {
    			return table;
    		}
    		String autoentry = getInnerValFromDisplayVal(
        			ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY, autoentryDisp, locale);

        	String defaultOut = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT);
        	if (null == defaultOut) {
                return table;
            }

        	String usingTypeDisp = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_USING_TYPE);
        	if (StringUtils.isBlank(usingTypeDisp)) {
            	return table;
            }

        	String usingType = getInnerValFromDisplayVal(
        			ResourceConverter.RESOURCE_ID_TYPE_REGEX_TYPE, usingTypeDisp, locale);

        	String locationDisp = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_LOCATION);
        	if (StringUtils.isBlank(locationDisp)) {
        		return table;
        	}
        	String location = getInnerValFromDisplayVal(ResourceConverter.RESOURCE_ID_TYPE_USING_LOCATION, locationDisp,
        			locale);

        	String encode = (String)inputTable.get(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE);
        	if (StringUtils.isBlank(encode)) {
        		encode = "UTF-8";
			}

    		table = new HashMap();
    		table.put(RegexTableConstants.REGEX_TABLE_TABLENAME, tablename);
    		table.put(RegexTableConstants.REGEX_TABLE_LOCATION, location);
    		table.put(RegexTableConstants.REGEX_TABLE_AUTOENTRY, autoentry);
    		table.put(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT, defaultOut);
    		table.put(RegexTableConstants.REGEX_TABLE_USING_TYPE, usingType);
    		table.put(RegexTableConstants.REGEX_TABLE_INDEX, index);
    		table.put(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE, encode);
    	} else {
    		// user output table
    		String outColDataIn =
    			(String)inputTable.get(RegexTableConstants.TABLE_CONTENT_IN);
    		if (null == outColDataIn || 0 == outColDataIn.length()) {
    			return table;
    		}

    		String outColDataOutDisp =
    			(String)inputTable.get(RegexTableConstants.TABLE_CONTENT_OUT);
    		// Unlike the display direction, a missing output value rejects the row here.
    		if (null == outColDataOutDisp) {
    			return table;
    		}

    		String outColDataOut = outColDataOutDisp;
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			outColDataOut = getInnerValFromDisplayVal(
            			ResourceConverter.RESOURCE_ID_TYPE_PROJECTID, outColDataOutDisp, locale);
    		}

    		String outColUseStatusDisp =
    			(String)inputTable.get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
    		// A blank use status also rejects the row, whereas the display direction defaults it
    		// to off.
    		if (StringUtils.isBlank(outColUseStatusDisp)) {
    			return table;
    		}
    		String outColUseStatus = getInnerValFromDisplayVal(
        			ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS, outColUseStatusDisp, locale);

    		String outColProfileIDDisp =
    			(String)inputTable.get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
    		if (StringUtils.isBlank(outColProfileIDDisp)) {
    			outColProfileIDDisp = "";
    		}
    		String outColProfileID = outColProfileIDDisp; 
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			outColProfileID =
    				ResourceConverter.getInnerValFromDisplayVal(
    						ResourceConverter.RESOURCE_ID_TYPE_PROFILEID, outColProfileIDDisp, locale);
    		}

    		table = new HashMap();
    		table.put(RegexTableConstants.TABLE_CONTENT_IN, outColDataIn);
    		table.put(RegexTableConstants.TABLE_CONTENT_OUT, outColDataOut);
    		table.put(RegexTableConstants.TABLE_CONTENT_USESTATUS, outColUseStatus);
    		table.put(RegexTableConstants.TABLE_CONTENT_PROFILEID, outColProfileID);
    	}

    	return table;
    }
    
    /**
     * Gets the internal value of a field in a table based on the display value.
     * Converts between the display value and internal value based on the field type.
     * @param reqParam A map whose fields include the localized display value of
     * the locale based on a table and useful for application.
     * @param field A field type.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @return String The internal value. 
     */
    public static String getInnerValFromDispVal(Map reqParam, String field, 
    		String locale, String usingLocation) {

    	if (null == reqParam ||
    			0 == reqParam.size()) {
            return null;
        }

    	if (StringUtils.isBlank(field) ||
    			StringUtils.isBlank(locale)) {
        	return null;
        }

    	String dispVal = (String)reqParam.get(field);
    	if (null == dispVal) {
    		return null;
    	}

    	// An unrecognised field keeps -1, which getInnerValFromDisplayVal rejects, so the result
    	// is "" rather than null.
    	int outputDataDisplayId = -1;
    	if (RegexTableConstants.TABLE_LOCATION_USING_LOCATION.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_USING_LOCATION;
    	} else if (RegexTableConstants.REGEX_TABLE_LOCATION.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_USING_LOCATION;
    	} else if (RegexTableConstants.REGEX_TABLE_AUTOENTRY.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY;
    	} else if (RegexTableConstants.REGEX_TABLE_USING_TYPE.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_REGEX_TYPE;
    	} else if (RegexTableConstants.TABLE_CONTENT_OUT.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_PROJECTID;
    	} else if (RegexTableConstants.TABLE_CONTENT_PROFILEID.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_PROFILEID;
    	} else if (RegexTableConstants.TABLE_CONTENT_USESTATUS.equals(field)) {
    		outputDataDisplayId = ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS;
    	} else {
    		outputDataDisplayId = -1;
    	}

    	String outputData = "";
    	outputData =
    		ResourceConverter.getInnerValFromDisplayVal(outputDataDisplayId,
    			dispVal, locale);

    	return outputData;
    }

    /**
     * Builds a one-entry, preselected list for columns that are free text rather than a choice.
     */
    private static List createSingleValueList(String selectedVal, String value) {
    	List valueList = new ArrayList();
    	Map valueMap = new HashMap();
    	valueMap.put("Value", value);
    	valueMap.put("label", selectedVal);
    	valueMap.put("selected", "true");
    	valueList.add(valueMap);
    	return valueList;
    }

    private static List getComboBoxValuesForColumn(String selectedValue, String field, 
    		String locale, String oldProId, String usingLocation) {
    	
    	List valuesList = null;
    	if (StringUtils.isBlank(field)) {
    		valuesList = new ArrayList();
    	} else if (RegexTableConstants.REGEX_TABLE_AUTOENTRY.equals(field) ||
    			RegexTableConstants.REGEX_TABLE_USING_TYPE.equals(field) ||
    			RegexTableConstants.TABLE_CONTENT_USESTATUS.equals(field)) {
    		// on/off selection fields
    		String onDisp = ResourceConverter.
    			getDisplayValFromInnerVal(ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY,
    					RegexTableConstants.SELECTED_STATUS_ON, locale);
    		String offDisp = ResourceConverter.
    			getDisplayValFromInnerVal(ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY,
    					RegexTableConstants.SELECTED_STATUS_OFF, locale);

    		valuesList = new ArrayList();
    		valuesList.add(onDisp);
    		valuesList.add(offDisp);
    		valuesList = ResourceConverter.setComboxBoxValue(valuesList, selectedValue);

    	} else if (RegexTableConstants.TABLE_CONTENT_OUT.equals(field)) {
    		// check Project id
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			List projectList = null;
    			// Without a profile ID no projects can be listed and the combo box ends up empty.
    			if (StringUtils.isNotBlank(oldProId)) {
    				projectList = 
    					ResourceConverter.getDisplayItemListOfDistSetting(oldProId,
    						locale, DistSettingConsts.ItemType.PROJECT);
    			}
    			valuesList = ResourceConverter.setComboxBoxValue(projectList, selectedValue);
    		} else {
    			valuesList = ResourceConverter.createSingleValueList(selectedValue, selectedValue);
    		}
        } else if (RegexTableConstants.TABLE_CONTENT_PROFILEID.equals(field)) {
        	// check Profile id
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			List profileList = ResourceConverter.getDisplayItemListOfDistSetting( 
    					null, locale, DistSettingConsts.ItemType.PROFILE);
    			valuesList = ResourceConverter.setComboxBoxValue(profileList, selectedValue);
    		} else {
    			valuesList = ResourceConverter.createSingleValueList(selectedValue, selectedValue);
    		}
    	} else if (RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE.equals(field)) {
    		// encode
    		valuesList = getSupportedEncodingSet();
    		valuesList = setComboxBoxValue(valuesList, selectedValue);
    	}

		return valuesList;
    }

    /**
     * Sets the values of a combo box based on the specified array list.
     * For each combo box option, sets the option text that will be displayed,
       option value, and various other attributes necessary for the option.
     * @param curValuesList A list containing the option texts.
     * @param selValue The default option text.
     * @return List A list that maps the option text after transformation
     * that will be displayed to the corresponding option value.
     * A similar transformation is applied to the default option text.
     */
    public static List setComboxBoxValue(List curValuesList, String selValue) {

    	List retList = new ArrayList();
    	if (null == curValuesList ||
    			0 == curValuesList.size()) {
            return retList;
        }

    	// Option ids are list positions as strings, "0", "1", …; an entry is marked selected only
    	// on an exact match, so several equal entries would all be selected and an unmatched
    	// selValue selects none.
    	for (int i = 0; i < curValuesList.size(); i++) {
    		Map boxValMap = new HashMap();

    		String dispVal = (String)curValuesList.get(i);
    		boxValMap.put("Value", dispVal);
    		boxValMap.put("label", dispVal);
    		boxValMap.put("id", String.valueOf(i));
    		// A null element in the list throws here.
    		if (dispVal.equals(selValue)) {
    			boxValMap.put("selected", "true");
    		} else {
    			boxValMap.put("selected", "false");
    		}

    		retList.add(boxValMap);
    	}

        return retList;
    }

    /**
     * Sets the values of a combo box based on the specified array list.
     * For each combo box option, sets the option text that will be displayed,
       option value, and various other attributes necessary for the option.
     * @param curValuesList A list containing the option texts.
     * @return List A list that maps the option text after transformation
     * that will be displayed to the corresponding option value.
     */
    public static List setComboxBoxValue(List curValuesList) {

    	List retList = new ArrayList();
    	if (null == curValuesList ||
    			0 == curValuesList.size()) {
            return retList;
        }

    	for (int i = 0; i < curValuesList.size(); i++) {
    		Map boxValMap = new HashMap();

    		String dispVal = (String)curValuesList.get(i);
    		boxValMap.put("Value", dispVal);
    		boxValMap.put("label", dispVal);
    		boxValMap.put("id", String.valueOf(i));
    		// This overload always preselects the first option.
    		if (0 == i) {
    			boxValMap.put("selected", "true");
    		}  else {
    			boxValMap.put("selected", "false");
    		}

    		retList.add(boxValMap);
    	}

        return retList;
    }
    
    /**
     * Gets the project list or profile list of Distribute Setting
     * from the Distribute Setting component.
     * @param projectId The project ID, or blank to search all items of the type.
     * @param locale A Locale.
     * @param dataType Distribute Setting type
     * @return List A list of the project list or profile list of the locale.
     */
    public static List getDisplayItemListOfDistSetting(String projectId,
    		String locale, String dataType) {
    	
    	List retList = new ArrayList();
    	
    	String projName = null;
    	String projId = null;

    	DistSettingWrp distSettingWrp = new DistSettingWrp();

    	Map<String,String> searchCondition = new HashMap<String,String>();
    	List showInfoList = null;
    	// A blank ID searches every item of dataType with no conditions; otherwise only the
    	// projects returned for that ID are listed.
    	if (StringUtils.isBlank(projectId)) {
    		showInfoList = distSettingWrp.searchItemInfoList(
        			dataType, searchCondition, locale);
    	} else {
    		showInfoList = distSettingWrp.getOneActionProjectList(projectId, locale);
    	}

    	List languagesOrder = null;
    	languagesOrder = ResourceConverter.getLanguagesOrder();

    	if (null != showInfoList) {
    		for (int i = 0;  i < showInfoList.size(); i++) {
    			Map showInfo = (Map)showInfoList.get(i);
    			projId = (String)showInfo.get(DistSettingConsts.Common_Schema.SHORTID);
    			Map nameByLocale = (Map)showInfo.get(
    					DistSettingConsts.Common_Schema.NAME);
    			// projName is not reset per item, so an item without a name map reuses the name of
    			// the previous item.
    			if (null != nameByLocale) {
    				projName = ResourceConverter.getItemDisplayName(locale,
    					nameByLocale, languagesOrder);
    			}
    			
    			if (null != projName && StringUtils.isNotBlank(projId)) {
    				StringBuffer displayNameBuff = new StringBuffer(projName);
                	displayNameBuff.append("(");
                	displayNameBuff.append(projId);
                	displayNameBuff.append(")");
                	
                	retList.add(displayNameBuff.toString());
    			}
    		}
    	}
    	
    	return retList;
    }

    /**
     * Gets the languages list.
     * @return List A list whose elements are language character strings.
     */
    public static List getLanguagesOrder() {

    	GlobalConfiguration gconfig = getGlobalConfigInstance();

    	List languageList = new ArrayList();
    	String[] supportedLanguageList = null;
    	supportedLanguageList = gconfig
    	.getStringArray("common.supportedLanguage.internalValue");

    	Map processTargetList = null;
    	if (supportedLanguageList != null) {
    		processTargetList = new HashMap();
    		String processTarget = null;
    		for (int i = 0; i < supportedLanguageList.length ; i++) {
    			processTarget = supportedLanguageList[i];
    			// A language without a configured priority gets 999; languages sharing a
    			// priority are kept together in configuration order.
    			Long priority = Long.valueOf(gconfig.getLong(
    					"common.supportedLanguage.priority."
    					+ processTarget, 999L));
    			List samePriority = (List) processTargetList.get(priority);
    			if (null == samePriority) {
    				samePriority = new ArrayList();
    				processTargetList.put(priority, samePriority);
    			}
    			samePriority.add(processTarget);
    		}
    	}

    	if (null == processTargetList ||
    			0 == processTargetList.size()) {
    		return languageList;
    	}

    	// Keys are numeric priorities, so the sort below is numeric: 9 before 10.
    	Map.Entry[] mapArray = (Map.Entry[]) processTargetList.entrySet()
    	.toArray(new Map.Entry[processTargetList.size()]);

    	Arrays.sort(mapArray, 
    			new Comparator() {
    		/**
    		 * @param o1  the first object to compare.
    		 * @param o2  the second object to compare.
    		 * @return negative integer if o1 < o2; 0 if o1 == o2; 
    		 * positive integer if o1 > o2
    		 */
    		public final int compare(Object o1, Object o2) {
    			Object key1 = ((Map.Entry)o1).getKey();
    			Object key2 = ((Map.Entry)o2).getKey();

    			return ((Comparable)key1).compareTo(key2);
    		}
    	}
    	);

    	for (int i = 0; i < mapArray.length ; i++) {
    		languageList.addAll((List) mapArray[i].getValue());
    	}

    	return languageList;
    }

    /**
     * Gets the global configuration instance.
     * @return GlobalConfiguration The GlobalConfiguration instance.
     */
    public static GlobalConfiguration getGlobalConfigInstance() {

    	return (GlobalConfiguration)InstanceProvider.
        getInstance(globalConfigClassName);
    }

    /**
     * Gets the item property name of a language list with languages
     * specified by languagesOrder.
     * @param locale A language.
     * @param nameByLocale A language list.
     * @param languagesOrder A languages list.
     * @return String The item's name.
     */
    public static String getItemDisplayName(String locale, Map nameByLocale, List languagesOrder) {

    	String itemDisplayName = null;
    	if (null == nameByLocale ||
    			0 ==  nameByLocale.size()) {
    		return itemDisplayName;
    	}

    	if (StringUtils.isBlank(locale)) {
    		return itemDisplayName;
    	}

    	// An exact locale key wins over the priority order.
    	itemDisplayName = (String)nameByLocale.get(locale);
    	if (null == itemDisplayName) {
    		if (null == languagesOrder) {
    			return itemDisplayName;
    		}

    		String key = "";
    		// The requested locale was already tried above, so it is skipped; the first other
    		// language in priority order that has a name is used.
    		for (int i = 0; i < languagesOrder.size(); i++) {
    			key = (String)languagesOrder.get(i);
    			if (locale.equals(key)) {
					continue;
				}

    			if (nameByLocale.containsKey(key)) {
    				itemDisplayName = (String)nameByLocale.get(key);
    				break;
    			}
    		}

    		return itemDisplayName;
    	} else {
    		return itemDisplayName;
    	}
    }

    /**
     * Gets the display value from a table.
     * @param inputTable A table.
     * @param tableType A table type.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @param profileList The list of profile IDs.
     * @param projectListMap The map of project ID lists.
     * @return Map A table that contains the localized display value of the locale.
     */
    public static Map getDisplayNameForTable(Map inputTable, int tableType,
    		String locale, String usingLocation,
    		List profileList, Map projectListMap) {
    	Map tableForDisplay = null;
    	if (null == inputTable ||
    			0 == inputTable.size()) {
            return tableForDisplay;
        }
    	
    	if (StringUtils.isBlank(locale)) {
        	return tableForDisplay;
        }
    	
    	if (0 == tableType) {
    		// ASPTABLE_TYPE
    		tableForDisplay = convertRegexTableForDisplay(inputTable, locale);

    	} else {
    		// user output table
    		tableForDisplay = convertOutputTableForDisplay(inputTable, 
    				locale, usingLocation, profileList, projectListMap);
    	}

    	return tableForDisplay;
    }
    
    private static String lookupDisplayValue(String dataType, String parentId,
    		String itemId, List profileList, Map projectListMap) {
    	
    	String displayValue = "";
    	if (StringUtils.isBlank(itemId)) {
			return displayValue;
		}
    	
    	if (DistSettingConsts.ItemType.PROFILE.equals(dataType)) {
    		if (null == profileList ||
    				0 == profileList.size()) {
    			return displayValue;
    		}
    		
    		String getDataId = null;
    		String getDisplayValue = null;
    		// Each profileList entry must be a List of at least two Strings, [short ID, display
    		// name], as built by getAllDisplayNameListOfDistSetting; the first ID match wins, so
    		// duplicate IDs resolve to the earlier entry.
    		for (int i = 0; i < profileList.size(); i++) {
    			List displayData = (List)profileList.get(i);
    			getDataId = (String)displayData.get(0);
    			if (itemId.equals(getDataId)) {
    				getDisplayValue = (String)displayData.get(1);
    				break;
    			}
    		}
    		
    		if (null != getDisplayValue) {
    			displayValue = getDisplayValue;
    		}
    		
    	} else {
    		if (null == projectListMap ||
        			0 == projectListMap.size()) {
        		return displayValue;
        	}
    		
    		// Projects are keyed by their parent profile ID, so a blank parentId yields "" even
    		// when projectListMap holds entries.
    		if (StringUtils.isNotBlank(parentId)) {
    			List prjList = (List)projectListMap.get(parentId);
    			if (null == prjList) {
    				return displayValue;
    			}
    			
    			String getDataId = null;
        		String getDisplayValue = null;
        		for (int j = 0; j < prjList.size(); j++) {
        			List displayData = (List)prjList.get(j);
        			getDataId = (String)displayData.get(0);
        			if (itemId.equals(getDataId)) {
        				getDisplayValue = (String)displayData.get(1);
        				break;
        			}
        		}

        		if (null != getDisplayValue) {
        			displayValue = getDisplayValue;
        		}
    		}
    	}
    	
    	return displayValue;
    }
 
    /**
     * Gets the display value from a user output table.
     * @param outputTable A user output table.
     * @param locale The locale for text output.
     * @param usingLocation A location where the feature is used.
     * @param profileList The list of profile IDs.
     * @param projectListMap The map of project ID lists.
     * @return Map A table whose fields include the localized display value of the
     * locale and are based on the user output table.
     */
    private static Map convertOutputTableForDisplay(Map outputTable, 
    		String locale, String usingLocation,
    		List profileList, Map projectListMap) {
    	Map table = null;
    	
    	String outColDataIn = (String)outputTable.get(RegexTableConstants.TABLE_CONTENT_IN);
		if (null == outColDataIn || 0 == outColDataIn.length()) {
			return table;
		}
		
		String outColUseStatus =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
		if (StringUtils.isBlank(outColUseStatus)) {
			outColUseStatus = RegexTableConstants.SELECTED_STATUS_OFF;
		}
		
		String outColUseStatusDisp = getDisplayValFromInnerVal(
        		ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS, outColUseStatus, locale);

		String outColProfileID =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
		if (StringUtils.isBlank(outColProfileID)) {
			outColProfileID = "";
		}
		String outColProfileIDDisp = ""; 
		// Profile and project display names are resolved only for flow redirect; other locations
		// show no profile.
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
			outColProfileIDDisp = lookupDisplayValue(
					DistSettingConsts.ItemType.PROFILE, null, outColProfileID, profileList, null);
		}
		
		String outColDataOut =
			(String)outputTable.get(RegexTableConstants.TABLE_CONTENT_OUT);
		if (null == outColDataOut) {
			outColDataOut = "";
		}
		String outColDataOutDisp = outColDataOut;   
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
			// Without a resolvable profile no project list can be looked up, so the output cell is
			// blanked rather than shown with a stale project ID.
			if (StringUtils.isBlank(outColProfileIDDisp)) {
				outColDataOutDisp = "";
			} else {
		        outColDataOutDisp = lookupDisplayValue(
		        		DistSettingConsts.ItemType.PROJECT, outColProfileID,
		        		outColDataOut, null, projectListMap);
			}
		}
    	
		List outColDataOutList =
    		ResourceConverter.getComboBoxValuesForItem(outColDataOutDisp,
    				RegexTableConstants.TABLE_CONTENT_OUT, locale,
    				outColProfileID, usingLocation, profileList, projectListMap);

		List useStatusList = 
			ResourceConverter.getComboBoxValuesForItem(outColUseStatusDisp,
				RegexTableConstants.TABLE_CONTENT_USESTATUS, locale,null,
				null, profileList, projectListMap);

		List profileIDList = 
			ResourceConverter.getComboBoxValuesForItem(outColProfileIDDisp,
				RegexTableConstants.TABLE_CONTENT_PROFILEID, locale, null,
				usingLocation, profileList, projectListMap);

		table = new HashMap();
		table.put(RegexTableConstants.TABLE_CONTENT_IN, outColDataIn);
		table.put(RegexTableConstants.TABLE_CONTENT_OUT, outColDataOutList);
		table.put(RegexTableConstants.TABLE_CONTENT_USESTATUS, useStatusList);
		table.put(RegexTableConstants.TABLE_CONTENT_PROFILEID, profileIDList);

    	return table;
    }
    
    private static List getComboBoxValuesForItem(String selectedValue, String field, 
    		String locale, String oldProId, String usingLocation,
    		List profileList, Map projectListMap) {
    	
    	List valuesList = null;
    	if (StringUtils.isBlank(field)) {
    		valuesList = new ArrayList();
    	} else if (RegexTableConstants.REGEX_TABLE_AUTOENTRY.equals(field) ||
    			RegexTableConstants.REGEX_TABLE_USING_TYPE.equals(field) ||
    			RegexTableConstants.TABLE_CONTENT_USESTATUS.equals(field)) {
    		// on/off selection fields
    		String onDisp = ResourceConverter.
    			getDisplayValFromInnerVal(ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY,
    					RegexTableConstants.SELECTED_STATUS_ON, locale);
    		String offDisp = ResourceConverter.
    			getDisplayValFromInnerVal(ResourceConverter.RESOURCE_ID_TYPE_AUTO_ENTRY,
    					RegexTableConstants.SELECTED_STATUS_OFF, locale);

    		valuesList = new ArrayList();
    		valuesList.add(onDisp);
    		valuesList.add(offDisp);
    		valuesList = ResourceConverter.setComboxBoxValue(valuesList, selectedValue);

    	} else if (RegexTableConstants.TABLE_CONTENT_OUT.equals(field)) {
    		// check Project id
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			List projectList = null;
    			if (StringUtils.isNotBlank(oldProId)) {
    				projectList = 
    					ResourceConverter.getDisplayItemListOfDistSetting(
    							DistSettingConsts.ItemType.PROJECT, oldProId, null, projectListMap);
    			}
    			valuesList = ResourceConverter.setComboxBoxValue(projectList, selectedValue);
    		} else {
    			valuesList = ResourceConverter.createSingleValueList(selectedValue, selectedValue);
    		}
        } else if (RegexTableConstants.TABLE_CONTENT_PROFILEID.equals(field)) {
        	// check Profile id
    		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(usingLocation)) {
    			List profileIdList = ResourceConverter.getDisplayItemListOfDistSetting(
    					DistSettingConsts.ItemType.PROFILE, null, profileList, null);
    			valuesList = ResourceConverter.setComboxBoxValue(profileIdList, selectedValue);
    		} else {
    			valuesList = ResourceConverter.createSingleValueList(selectedValue, selectedValue);
    		}
    	} 

		return valuesList;
    }
    
    /**
     * Gets the project list or profile list of Distribute Setting.
     * @param dataType Distribute Setting type
     * @param oldProjectId The project ID.
     * @param profileList The list of profile IDs.
     * @param projectListMap The map of project ID lists.
     * @return List A list of the project list or profile list of the locale.
     */
    public static List getDisplayItemListOfDistSetting(String dataType,
    		String oldProjectId, List profileList, Map projectListMap) {
    	
    	List retList = new ArrayList();
    	if (DistSettingConsts.ItemType.PROFILE.equals(dataType)) {
    		if (null == profileList ||
    				0 == profileList.size()) {
    			return retList;
    		}
    		
    		for (int i = 0; i < profileList.size(); i++) {
    			List displayData = (List)profileList.get(i);
    			retList.add((String)displayData.get(1));
    		}
    		
    	} else {
    		if (null == projectListMap ||
        			0 == projectListMap.size()) {
        		return retList;
        	}
    		
    		if (StringUtils.isNotBlank(oldProjectId)) {
    			List prjList = (List)projectListMap.get(oldProjectId);
    			if (null != prjList) {
    				for (int j = 0; j < prjList.size(); j++) {
            			List displayData = (List)prjList.get(j);
            			retList.add((String)displayData.get(1));
            		}
    			}
    		}
    	}

    	return retList;
    }

    /**
     * Gets all display items of the profile list or project list of
     * Distribute Setting as pairs of short ID and display name.
     * @param dataType A Distribution setting (DS) data type.
     * @param oldProjectId A current project ID.
     * @param locale A current <code>Locale</code>.
     * @param searchKeys Additional search conditions for the profile search.
     * @return List A List of [ID, display name] lists.
     */
    public static List getAllDisplayNameListOfDistSetting(String dataType,
    		String oldProjectId, String locale, Map searchKeys) {
    	List retList = new ArrayList();
    	DistSettingWrp distSettingWrp = new DistSettingWrp();
    	Map searchCondition = new HashMap();
    	if (null != searchKeys) {
			searchCondition.putAll(searchKeys);
		}
    	List showInfoList = null;
    	// Only profiles use the search conditions; any other type lists the projects for
    	// oldProjectId and ignores searchKeys.
    	if (DistSettingConsts.ItemType.PROFILE.equals(dataType)) {
    		showInfoList = distSettingWrp.searchItemInfoList(
        			dataType, searchCondition, locale);
    	} else {
    		showInfoList = distSettingWrp.getOneActionProjectList(oldProjectId, locale);
    	}

    	List languagesOrder = null;
    	languagesOrder = ResourceConverter.getLanguagesOrder();

    	String projName = null;
    	String projId = null;
    	if (null != showInfoList) {
    		for (int i = 0;  i < showInfoList.size(); i++) {
    			Map showInfo = (Map)showInfoList.get(i);
    			projId = (String)showInfo.get(DistSettingConsts.Common_Schema.SHORTID);
    			Map nameByLocale = (Map)showInfo.get(
    					DistSettingConsts.Common_Schema.NAME);
    			// As above, projName carries over from the previous item when the name map is
    			// absent.
    			if (null != nameByLocale) {
    				projName = ResourceConverter.getItemDisplayName(locale,
    					nameByLocale, languagesOrder);
    			}
    			
    			if (null != projName && StringUtils.isNotBlank(projId)) {
    				StringBuffer displayNameBuff = new StringBuffer(projName);
                	displayNameBuff.append("(");
                	displayNameBuff.append(projId);
                	displayNameBuff.append(")");
                	
                	String displayName = displayNameBuff.toString();
                	// Each entry is [short ID, display name]; lookupDisplayValue and
                	// getDisplayItemListOfDistSetting read positions 0 and 1.
                	List displayData = new ArrayList(2);
                	displayData.add(projId);
                	displayData.add(displayName);
                	retList.add(displayData);
    			}
    		}
    	}

    	return retList;
    }
    
    /**
     * Gets the supported encodings.
     * @return List The display names of the supported encodings.
     */
    public static List getSupportedEncodingSet() {
    	List retEncodeList = new ArrayList();
    	List encodeInfo = null;
    	encodeInfo = XGPEncoding.getEncodings();
    	if (null == encodeInfo) {
    		return retEncodeList;
    	}

    	String[] encodeSet = null;
    	for (int i = 0; i < encodeInfo.size(); i++) {
    		encodeSet = (String[])encodeInfo.get(i);
    		// Each encoding entry is a String array indexed by XGPEncoding constants; only the
    		// display name is kept.
    		retEncodeList.add(encodeSet[XGPEncoding.DISPLAY_NAME]);
    	}

    	return retEncodeList;
    }
}
