/*
 * Answers UI events for the scan-setting screens. Each handler builds either a list of option maps
 * keyed "value", "label", "id", "selected" and "visible", or a map of "part.attribute" keys to
 * string values that tells the screen how to change its parts. Combo-box lists are ordered by a
 * TreeMap keyed on a display-order string plus the item name. The radio-button handler combines
 * media maps from ScanPaper with custom-size labels. onCloseOK validates both custom sizes and
 * throws PluginException to stop the close. The lookup tables partsIDToCapability, MaxCapability,
 * monoList and colorList are inherited fields that several handlers share.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * Every handler creates and returns its own UIEventResult. Selection and visibility flags are the
 * strings "true" and "false", not booleans.
 */
public class UIEventInPC extends AbstractUIEvent {

	/**
	 * Returns the raw "scanOrgType" entry, or null when values lacks it. The GSNX file-format path
	 * uses it to choose which attributes to modify.
	 */
	@Override
	protected String getSelectedOrgType(Map values) {
		return (String) values.get("scanOrgType");
	}

	/**
	 * Sets neither a result list nor modifying attributes, so this event leaves the blank-page
	 * radio buttons unchanged.
	 */
	@Override
	public UIEventResult removeBlankPagesRadioButtonGroupUEInProject(
			String uiPartsID, 
			String eventName, 
			Map values, 
			Map parameter1,
			boolean isColor, 
			String orgId) throws PluginException {

		return new UIEventResult();
	}

	/**
	 * Like the blank-page handler, this returns an empty result and leaves the combo box
	 * unchanged.
	 */
	@Override
	public UIEventResult blankDetectLevelComboBoxUEInProject(
			String uiPartsID, 
			String eventName, 
			Map values, 
			Map parameter1,
			boolean isColor, 
			String orgId) throws PluginException {

		return new UIEventResult();
	}

	/**
	 * The language list is built only for "onInit". Any other event name returns an empty
	 * UIEventResult.
	 */
	@Override
	public UIEventResult ocrLanguageComboBoxUEInProject(String uiPartsID, String eventName, Map values, Map parameter1,
                                                    boolean isColor, String orgId) {
    UIEventResult result = new UIEventResult();

    if ("onInit".equals(eventName)) {

        // candidate
        List filteringCandidates = (List) values
                .get("ocrLanguageComboBoxFilteringCandidates");
        // Both candidate lists go to getItemMap, which decides whether each language item is
        // visible.
        List hiddenCandidates = (List) values
                .get("ocrLanguageComboBoxHiddenCandidates");

        // sort
        Set keySet = ScanSettingPlugin.OCR_LANGUAGE_RESOURCES.keySet();
        // Each entry of OCR_LANGUAGE_RESOURCES must hold a Boolean "visibleType" and strings
        // "displey-order" and "resourceID". Unboxing a missing "visibleType" throws
        // NullPointerException.
        Iterator it = keySet.iterator();
        TreeMap sortedTreeMap = new TreeMap();
        while (it.hasNext()) {
            String language = (String) it.next();
            Map languageMap = (Map) ScanSettingPlugin.OCR_LANGUAGE_RESOURCES
                    .get(language);
            // if visibleType = true, in the menu
            boolean visibleType = ((Boolean) languageMap.get("visibleType"))
                    .booleanValue();
            String displayOrder = (String) languageMap.get("displey-order");
            String resourceID = (String) languageMap.get("resourceID");

            Map map = getItemMap(language, filteringCandidates, hiddenCandidates,
                    visibleType, resourceID);

            // The key is the order string with the language appended, so the TreeMap sorts by
            // order first and the suffix keeps equal orders apart. The comparison is on strings:
            // "02en" sorts before "10de", but "2en" sorts after "10de".
            sortedTreeMap.put(displayOrder + language, map);
        }

        // The map, now in key order, becomes the list returned as the result.
        List sortedList = ScanSettingUtility.treeMap2SortedList(sortedTreeMap);

        // selection
        String ocrLanguage = (String) values
                .get("searchablePdfLanguage");

        // check whether the selected language is visible
        Map match = null;
        // Selection falls back in three steps: the stored "searchablePdfLanguage" if its item is
        // visible, then the org's default OCR language if that is visible, then the first item
        // whose "visible" is "true".
        if ((match = ScanSettingUtility.searchVisibleItemFromList(
                "value", ocrLanguage, sortedList)) == null) {
            // if language is not visible, select default language
            ocrLanguage = ScanSettingUtility
                    .getOcrLanguage(orgId);
            match = ScanSettingUtility.searchVisibleItemFromList(
                    "value", ocrLanguage, sortedList);
        }
        // if machine does't have default language
        if (match == null) {
            // if machine does't have default language, select first element
            match = ScanSettingUtility.searchItemFromList(
                    "visible", "true", sortedList);
        }
        // This needs at least one visible item in sortedList. With none, match is still null here.
        match.put("selected", "true");

        result.setResult(sortedList);
    }

    return result;
  }

	@Override
	public UIEventResult fileFormatUEInProject(String uiPartsID, String eventName, 
			Map values, Map parameter1,
			boolean isColor, String orgId) {
		// execute fileFormat UE on GSNX mode
		if (ScanSettingPlugin.is_gsnx_mode) {
			// GSNX mode hands list building to inherited helpers. The part's own ID, with
			// "FilteringCandidates" or "HiddenCandidates" appended, names the candidate lists in
			// values.
			List fileFormatComboBoxCandidateItemList = getFileFormatComboBoxCandidateItemList(
					(List) values.get(uiPartsID + "FilteringCandidates"),
					(List) values.get(uiPartsID + "HiddenCandidates"),
					parameter1, isColor, false);
			// disp fileFormatComboBox
			updateSelectedAttr((String) values.get(uiPartsID),
					fileFormatComboBoxCandidateItemList, isColor);
			// modifying attributes for the selected org type
			Map minMaxResolution = getFileFormatComboBoxModAttr(
					getSelectedOrgType(values), isColor);

			// set value list that should be disped to FileFormatComboBox
			UIEventResult res = new UIEventResult();
			// The list carries the options. The modifying attributes come from the org type, so
			// the two parts of the result are computed independently.
			res.setResult(fileFormatComboBoxCandidateItemList);
			res.setModifyingAttributes(minMaxResolution);

			return res;
		} else {

		    // Outside GSNX mode the list is built inline from one of two resource tables, each
		    // mapping a format name to its flags and labels.
		    UIEventResult res = new UIEventResult();
            List list = new ArrayList();
            String value = (String) values.get(uiPartsID);
            Map resource = null;
            // Extracting functionalCondition's ProjectDistMode
            String projectDistMode = (String) ((Map) parameter1
                    .get("@RequesterInfo"))
                    .get("ProjectDistMode");
            // parameter1 must contain a "@RequesterInfo" map, or the lookup just above throws
            // NullPointerException.
            String formatName;

            boolean isServerless;
            // serverless mode
            if (isServerless = isServerlessMode(parameter1)) {
                // Serverless mode also switches the default format names, because the two tables
                // spell their formats differently ("MultiPageTiff" against "tiff_mmr_multi").
                resource = ScanSettingPlugin.FILE_FORMAT_RESOURCES_SERVERLESS;
            } else {
                resource = ScanSettingPlugin.FILE_FORMAT_RESOURCES;

            }
            // Each format map must hold Booleans "black-and-color", "color" and "visibleType" plus
            // the strings "displey-order" and "resourceID".
            Set keySet = resource.keySet();
            Iterator it = keySet.iterator();
            List filteringCandidates = (List) values.get(uiPartsID + "FilteringCandidates");
            TreeMap sortedTreeMap = new TreeMap();

            while (it.hasNext()) {
                formatName = (String) it.next();
                boolean blackAndColor = ((Boolean) ((Map) resource
                        .get(formatName)).get("black-and-color"))
                        .booleanValue();
                boolean color = ((Boolean) ((Map) resource.get(formatName))
                        .get("color")).booleanValue();
                boolean visibleType = ((Boolean) ((Map) resource
                        .get(formatName)).get("visibleType")).booleanValue();
                String displayOrder = (String) ((Map) resource.get(formatName))
                        .get("displey-order");

                Map map = null;

                // A mono request lists only formats flagged "black-and-color". A colour request
                // lists only formats flagged "color".
                if (!isColor) {
                    // An empty stored value becomes the mode's default so that format is
                    // preselected. For example, a mono serverless request with "" selects
                    // "MultiPageTiff". The value must not be null, and after the first pass it is
                    // no longer empty.
                    if (value.length() == 0) {
                        if (isServerless) {
                            value = "MultiPageTiff";
                        } else {
                            value = "tiff_mmr_multi";
                        }
                    }

                    if (blackAndColor) {
                        map = new HashMap();
                        map.put("value", formatName);
                        // The label is the resource ID prefixed with "#", the same form
                        // comboBoxUEInProject uses.
                        map.put("label", "#"
                                + (String) ((Map) resource.get(formatName))
                                        .get("resourceID"));
                        map.put("id", formatName);

                        if (value.equals(formatName)) {
                            map.put("selected", "true");
                        } else {
                            map.put("selected", "false");
                        }
                        // With an empty filtering list, each format's own visibleType decides.
                        // Otherwise only names found in the filtering list are visible, whatever
                        // visibleType says.
                        if (filteringCandidates.isEmpty()) {
                            if (visibleType) {
                                map.put("visible", "true");
                            } else if (!visibleType) {
                                map.put("visible", "false");
                            }
                        } else {
                            if (filteringCandidates.contains(formatName)) {
                                map.put("visible", "true");
                            } else {
                                map.put("visible", "false");
                            }
                        }
                        // This uses the same order-plus-name key as the OCR list, so mono items
                        // sort by "displey-order" and then by format name.
                        sortedTreeMap.put(displayOrder + formatName, map);
                    }

                } else if (isColor) {

                    // The colour defaults are "Jpeg" in serverless mode and "jpeg" otherwise,
                    // matching the spelling in each table.
                    if (value.length() == 0) {
                        if (isServerless) {
                            value = "Jpeg";
                        } else {
                            value = "jpeg";
                        }
                    }

                    if (color) {
                        map = new HashMap();
                        map.put("value", formatName);
                        map.put("label", "#"
                                + (String) ((Map) resource.get(formatName))
                                        .get("resourceID"));
                        map.put("id", formatName);

                        if (value.equals(formatName)) {
                            map.put("selected", "true");
                        } else {
                            map.put("selected", "false");
                        }
                        if (filteringCandidates.isEmpty()) {
                            if (visibleType) {
                                map.put("visible", "true");
                            } else if (!visibleType) {
                                map.put("visible", "false");
                            }
                        } else {
                            if (filteringCandidates.contains(formatName)) {
                                map.put("visible", "true");
                            } else {
                                map.put("visible", "false");
                            }
                        }
                        sortedTreeMap.put(displayOrder + formatName, map);

                    }
                }

            }


            // The size is read once because every remove shrinks the map. Testing size() in the
            // loop would stop early: with 4 entries, i reaches 2 while size() is already 2,
            // leaving half the formats behind.
            int sortedTreeMapSize = sortedTreeMap.size();
            for (int i = 0; i < sortedTreeMapSize; i++) {
                list.add(sortedTreeMap.remove(sortedTreeMap.firstKey()));
            }
            res.setResult(list);

            // Only one of the two format parts is enabled: the mono one for a mono org type in
            // mono mode, the colour one for a colour org type in colour mode. In any other case
            // the map stays empty.
            Map modyfingAttr = new HashMap();

            // enable only the file format list matching the current org type
            String orgType = (String) values.get("scanOrgType");
            if (monoList.contains(orgType) && !isColor) {
                modyfingAttr.put("file_format_color.enabled", "false");
                modyfingAttr.put("file_format_bw.enabled", "true");
            } else if (colorList.contains(orgType) && isColor) {
                modyfingAttr.put("file_format_bw.enabled", "false");
                modyfingAttr.put("file_format_color.enabled", "true");
            }

            res.setModifyingAttributes(modyfingAttr);

            return res;
		}
	}

	/**
	 * The last argument serves as the org ID for the scan-size list. On other parts it only passes
	 * through.
	 */
	@Override
	public UIEventResult comboBoxUEInProject(
			String scrId, 
			String partsID, 
			Map values, 
      Map parameter,
			String orgId, 
			String orgTypeOrLangCode) throws PluginException {

		UIEventResult res = new UIEventResult();

		List result = new ArrayList();
		Map map;
		// partsID of comboBox component
		String partsIDofSelectedID;
		String inputValue;

		String language = (String) values.get(partsID);

		// create items of scanSize
		if (partsID.equals("ScanSizeComboBox")) {
			// The scan-size combo box is built separately from ScanSettingConstants, with the
			// part's current value as the selection to match.
			res.setResult(createScanSizeItems(language, orgTypeOrLangCode));
			return res;
		}
		// in case of ScanSetting screen
		if (scrId.equals("ScanSettings_setting")) {
			// partID of Main UI parts
			partsIDofSelectedID = "scanOrgType";
			// selected value of Main UI parts
			inputValue = (String) values.get("ModeComboBox");
		} else {
			// partsID must be a key of partsIDToCapability. Otherwise partsIDofSelectedID is null
			// and the comparison below throws.
			partsIDofSelectedID = (String) partsIDToCapability.get(partsID);
			inputValue = (String) values.get(partsIDofSelectedID);
		}

		String[] candidates = null;
		String[] resourceId = null;
		String resourceStr;
		String candidate;

		// Only density, duplex orientation and org type give candidates. For any other capability,
		// candidates stays null and the loop below cannot run.
		if (partsIDofSelectedID.equals("scanImageDensity")) {
			candidates = ScanSettingPlugin.SCAN_DENSITY_LIST;
			resourceId = ScanSettingPlugin.SCAN_DENSITY_RESOURCEID_LIST;
		} else if (partsIDofSelectedID.equals("scanDuplexOrientation")) {
			candidates = ScanSettingPlugin.SCAN_DUPLEX_ORIENTATION_LIST;
			resourceId = ScanSettingPlugin.SCAN_DUPLEX_ORIENTATION_RESOURCE_LIST;
		} else if (partsIDofSelectedID.equals("scanOrgType")) {
			// Mode candidates are the mono list followed by the colour list, so colour item i sits
			// at index mono length + i. SCAN_MODE_RESOURCEID_LIST must follow the same index order
			// for the labels to match.
			candidates = new String[8];
			for (int i = 0; i < ScanSettingPlugin.SCAN_MODE_MONO_LIST.length; i++) {
				candidates[i] = ScanSettingPlugin.SCAN_MODE_MONO_LIST[i];
			}
			for (int i = 0; i < ScanSettingPlugin.SCAN_MODE_COLOR_LIST.length; i++) {
				candidates[i + ScanSettingPlugin.SCAN_MODE_MONO_LIST.length] = ScanSettingPlugin.SCAN_MODE_COLOR_LIST[i];
			}
			resourceId = ScanSettingPlugin.SCAN_MODE_RESOURCEID_LIST;

		}

		// This requires a "FilteringCandidates" list for the part in values. An empty list makes
		// every item visible.
		List filteringCandidates = (List) values.get(partsID
				+ "FilteringCandidates");
		// In case of Mode, add Auto to the filteringCandidates
		if ("ModeComboBox".equals(partsID)) {
			// For the mode combo box, the filtering list passes through addAutoSelect together
			// with the hidden candidates before visibility is decided.
			filteringCandidates = ScanSettingUtility.addAutoSelect(
					filteringCandidates,
					(List) values.get(partsID + "HiddenCandidates"));
		}

		// candidates and resourceId are walked with the same index, so resourceId needs at least
		// as many entries as candidates.
		for (int i = 0; i < candidates.length; i++) {
			// if resource ID is not found
			if ((resourceStr = "#" + resourceId[i]) == null) {
				continue;
			}
			candidate = candidates[i];
			map = new HashMap();

			map.put("value", candidate);
			map.put("label", resourceStr);
			map.put("id", candidate);

			// Unlike the file-format list, an empty filtering list shows every candidate here.
			// There is no per-item visibility flag.
			if (filteringCandidates.isEmpty()) {
				map.put("visible", "true");
			} else {
				if (filteringCandidates.contains(candidate)) {
					map.put("visible", "true");
				} else {
					map.put("visible", "false");
				}
			}

			// in case of initial value
			if (inputValue.length() == 0) {
				// With no main value, the part's own value picks the selection. Matching ignores
				// case in both branches, so "Auto" selects a candidate "AUTO".
				if (candidate.equalsIgnoreCase(language)) {
					map.put("selected", "true");
				} else {
					map.put("selected", "false");
				}

			} else {
				if (candidate.equalsIgnoreCase(inputValue)) {
					map.put("selected", "true");
				} else {
					map.put("selected", "false");
				}
			}

			result.add(map);
		}

		res.setResult(result);

		return res;
	}

	/*
	 * create a Map used to generate items of menu of Scan Size
	 */
	private static List createScanSizeItems(String language, String orgId) {
		// Items come out in the order of SCANSIZECOMBOBOX_LIST, and each item's value and id are
		// the same constant.
		List result = new ArrayList();
		Map items;
		boolean flag = false;

		// Labels are looked up by using each size constant as a key in the "plgflscf" resources
		// for orgId.
		ResourceMapper resourceMapper = new ResourceMapper();

		for (int i = 0; i < ScanSettingConstants.SCANSIZECOMBOBOX_LIST.length; i++) {
			items = new HashMap();
			items.put("value", ScanSettingConstants.SCANSIZECOMBOBOX_LIST[i]);
			items.put("label", resourceMapper.getString("plgflscf",
					orgId, ScanSettingConstants.SCANSIZECOMBOBOX_LIST[i]));
			items.put("id", ScanSettingConstants.SCANSIZECOMBOBOX_LIST[i]);
			// Exact, case-sensitive match against the part's current value. A null language simply
			// matches nothing.
			if (ScanSettingConstants.SCANSIZECOMBOBOX_LIST[i].equals(language)) {
				items.put("selected", "true");
				flag = true;
			} else {
				items.put("selected", "false");
			}
			result.add(items);
		}

		// In case of undefined language, top element is selected
		if (!flag) {
			((Map) result.get(0)).put("selected", "true");
		}

		// When nothing matched, the first item has been marked selected. This needs
		// SCANSIZECOMBOBOX_LIST to be non-empty, because result.get(0) throws on an empty list.
		return result;
	}

	@Override
	public UIEventResult radioButtonGroupUEInProject(String uiPartsID, Map parameter1,
			Map parameter2, String eventName, String orgId) {
		// parameter1 holds the current part and capability values. parameter2 supplies only
		// "@RequesterInfo".
		UIEventResult result = new UIEventResult();
		Map map = null;

		// WSVGA is detected once from "ScreenSize" and passed to every ScanPaper call. A missing
		// requester info counts as not WSVGA.
		boolean isWSVGA = false;
		Map requesterInfo = (Map) parameter2
				.get("@RequesterInfo");
		if (requesterInfo != null) {
			String screenSize = (String) requesterInfo
					.get("ScreenSize");
			if ("WSVGA".equals(screenSize)) {
				isWSVGA = true;
			}
		}

		// comparedValues collects attributes for the machine selector and the size group. The
		// other branches return their own maps instead.
		Map comparedValues = new HashMap();
		// Choosing a size family reloads that family's media map and resets the size selection to
		// "AUTO".
		if (uiPartsID.equals("BASIC")) {
			map = ScanPaper.getScanMediaMap(orgId, "BASIC", false,
					parameter1, isWSVGA, false);
			map.put("SizeRadioButtonGroup.selectedID", "AUTO");
			result.setModifyingAttributes(map);
			return result;
		} else if (uiPartsID.equals("WIDE_FORMAT_A2")) {
			map = ScanPaper.getScanMediaMap(orgId, "WIDE_FORMAT_A2", false,
					parameter1, isWSVGA, false);
			map.put("SizeRadioButtonGroup.selectedID", "AUTO");
			result.setModifyingAttributes(map);
			return result;
		} else if (uiPartsID.equals("WIDE_FORMAT_A0")) {
			// The A0 button loads the "WIDE_RAC" media table when that is the default wide format.
			// parameter1 must then hold a non-null "selectedMachinID".
			String wideFormat = ScanSettingUtility.getDefaultWideFormat();
			if (wideFormat.equals("WIDE_RAC")) {
				map = ScanPaper.getScanMediaMap(orgId, "WIDE_RAC", false,
						parameter1, isWSVGA, false);
			} else {
				map = ScanPaper.getScanMediaMap(orgId, "WIDE_FORMAT_A0", false,
						parameter1, isWSVGA, false);
			}
			String machinID = (String) parameter1.get("selectedMachinID");
			// The size is reset to "AUTO" except when the machine already selected is "WIDE_RAC",
			// which keeps its current size.
			if (!machinID.equals("WIDE_RAC")) {
				map.put("SizeRadioButtonGroup.selectedID", "AUTO");
			}
			result.setModifyingAttributes(map);
			return result;
		} else if (uiPartsID.equals("WIDE_RAC")) {
			map = ScanPaper.getScanMediaMap(orgId, "WIDE_RAC", false,
					parameter1, isWSVGA, false);
			map.put("SizeRadioButtonGroup.selectedID", "AUTO");
			result.setModifyingAttributes(map);
			return result;
		} else if ("MachinSelectRadioButtonGroup".equals(uiPartsID)) {
			// An empty machine ID counts as the first display. The A0 button then takes "WIDE_RAC"
			// as its value and becomes the selected button.
			String selectedMachineID = (String) parameter1
					.get("selectedMachinID");
			if ("".equals(selectedMachineID)) {
				// In case of initial value
				selectedMachineID = "WIDE_RAC";
				comparedValues.put("WIDE_FORMAT_A0.value", "WIDE_RAC");
				comparedValues.put("MachinSelectRadioButtonGroup.selectedID",
						"WIDE_FORMAT_A0");
			} else {
				String wideFormat = ScanSettingUtility.getDefaultWideFormat();
				comparedValues.put("WIDE_FORMAT_A0.value", wideFormat);
			}
			// Only WSVGA screens change the machine buttons further. Other screens get just the
			// value and selection set above.
			if (requesterInfo != null) {
				String screenSize = (String) requesterInfo.get("ScreenSize");
				// On WSVGA the A2 button is hidden and disabled, and the A0 button takes the
				// generic wide label, so the A0 button stands for the wide-format choice.
				if ("WSVGA".equals(screenSize)) {
					comparedValues.put("WIDE_FORMAT_A2.enabled", "false");
					comparedValues.put("WIDE_FORMAT_A2.visible", "false");
					comparedValues.put("WIDE_FORMAT_A0.enabled", "true");
  					
					ResourceMapper res = new ResourceMapper();
					comparedValues.put("WIDE_FORMAT_A0.label",
							res.getString("plgflscf",
									orgId,
									"scanMediaSize_WIDE_LABEL"));
					// An A2 selection is moved to the A0 button, because the A2 button was just
					// hidden.
					if ("WIDE_FORMAT_A2".equals(selectedMachineID)) {
						comparedValues.put(
								"MachinSelectRadioButtonGroup.selectedID",
								"WIDE_FORMAT_A0");
					}
				}
			}

			result.setModifyingAttributes(comparedValues);
			return result;

		} else {
			String selectedOrgValue;
			// The resolution group takes its fallback value from the combo box, since its own key
			// does not hold it.
			if (uiPartsID.equals("resolutionRadioButtonGroup")) {
				selectedOrgValue = (String) parameter1.get("resolutionComboBox");

			} else if (uiPartsID.equals("SizeRadioButtonGroup")) {
				// An A0 selection resolves to the default wide-format machine. An empty ID becomes
				// "WIDE_RAC" and sets the same first-display attributes as the machine selector
				// does.
				String selectedMachineID = (String) parameter1
						.get("selectedMachinID");
        
        if ("WIDE_FORMAT_A0".equals(selectedMachineID)) {
          // set default wide format machine name 
          selectedMachineID = ScanSettingUtility.getDefaultWideFormat();

        } else if ("".equals(selectedMachineID)) {
					// In case of initial value
					selectedMachineID = "WIDE_RAC";
					comparedValues.put("WIDE_FORMAT_A0.value", "WIDE_RAC");
					comparedValues.put("MachinSelectRadioButtonGroup.selectedID",
							"WIDE_FORMAT_A0");
				}

        // The stored capability value mapped from this part decides which size is selected.
        String inputValue = (String) parameter1.get(partsIDToCapability.get(uiPartsID));
				// On WSVGA, when isConvertedFromA0WideWVGA holds, the media map is built with the
				// third argument false and the stored value goes through reverseValue before the
				// selection check.
				if (isWSVGA 
						&& WSVGAScanSetting.isConvertedFromA0WideWVGA(parameter1, selectedMachineID)) {
					// putAll runs after the media map is loaded, so the selection keys from
					// checkSelectedValueForScanSize replace any of the same name that came from
					// the media map.
					comparedValues.putAll(ScanPaper.getScanMediaMap(orgId,
							selectedMachineID, false, parameter1, isWSVGA, false));
					comparedValues.putAll(ScanSettingUtility.checkSelectedValueForScanSize(
							ScanSettingUtility.reverseValue(inputValue),
							isWSVGA, selectedMachineID));

				} else {
					// In every other case the media map is built with the third argument true.
					comparedValues.putAll(ScanPaper.getScanMediaMap(orgId,
							selectedMachineID, true, parameter1, isWSVGA, false));
					  
            String scanSizeComboBoxAppValue = (String)parameter1.get("ScanSizeComboBox");
            // With no stored size, a non-empty "ScanSizeComboBox" value sets the selection,
            // checked with an empty machine ID. With neither present, "AUTO" is selected.
            if("".equals(inputValue)) {
              if ((scanSizeComboBoxAppValue != null) && (! "".equals(scanSizeComboBoxAppValue))) {
                comparedValues.putAll(ScanSettingUtility.checkSelectedValueForScanSize(
							    String.valueOf(scanSizeComboBoxAppValue),
							    isWSVGA, ""));
              } else {
                comparedValues.put("SizeRadioButtonGroup.selectedID", "AUTO");
              }
              
            } else {
				      comparedValues.putAll(ScanSettingUtility.checkSelectedValueForScanSize(
							inputValue,
							isWSVGA, selectedMachineID));
            }
				}
				
				// set label and value of custom sizes 1 and 2
	            putCustomSizeLabelValue((String)parameter1.get("CustomSizeLength1"), (String)parameter1.get("CustomSizeWidth1"), (String)parameter1.get("CustomSizeMeasure1"),orgId,comparedValues,
	                    "SCANSIZE_CUSTOMSIZE1","customSize1","SCANSIZE_CUSTOMSIZE1");
	            // Both custom-size entries are written last, so their label and value keys
	            // override any same-named keys from the media map.
	            putCustomSizeLabelValue((String)parameter1.get("CustomSizeLength2"), (String)parameter1.get("CustomSizeWidth2"), (String)parameter1.get("CustomSizeMeasure2"),orgId,comparedValues,
                      "SCANSIZE_CUSTOMSIZE2","customSize2","SCANSIZE_CUSTOMSIZE2");
				result.setModifyingAttributes(comparedValues);
				return result;
			} else {
				// Any other group falls back to its own entry in parameter1.
				selectedOrgValue = (String) parameter1.get(uiPartsID);
			}
			// The stored capability value takes priority, and the group's own value is used only
			// when the stored one is empty.
			map = buildSelectedAttributes(uiPartsID, 
                    (String) parameter1.get(partsIDToCapability.get(uiPartsID)),
                      selectedOrgValue);
			// If the machine is WIDE_FORMAT_A0 or WIDE_RAC, set left_feed selected.
			if (uiPartsID.equals("orientationRadioButtonGroup")) {
				// Off WSVGA, the wide machines A0 and WIDE_RAC always get left feed selected,
				// whatever was stored.
				if (!isWSVGA) {
					String machineId = (String) parameter1
							.get("selectedMachinID");
					if ("WIDE_FORMAT_A0".equals(machineId)
							|| "WIDE_RAC".equals(machineId)) {
						map.put("LEFT_FEED.selected", "true");
						map.put("TOP_FEED.selected", "false");
					}

				} else {
					// On WSVGA, if "LEFT_FEED" is not the first candidate, the top-feed selection
					// flag is dropped, both buttons get explicit values and left feed is selected.
					List candidates = (List) parameter1.get("orientationRadioButtonGroupAllCandidates");
					// If the first candidate is not Left Feed, convert radio button.
					if (candidates != null && !"LEFT_FEED".equals((String)candidates.get(0))) {					    
						map.remove("TOP_FEED.selected"); 
						map.put("TOP_FEED.value", "TOP_FEED");
						map.put("LEFT_FEED.value", "LEFT_FEED");
						map.put("LEFT_FEED.selected", "true");
					}
					// The WSVGA orientation attributes are merged last, so on WSVGA screens they
					// override any key set above.
					map.putAll(WSVGAScanSetting.getOrientationAttribute());
				}

			}
			result.setModifyingAttributes(map);
			return result;
		}
	}

  /**
   * Check the value of selection represented by partsID argument, and return a map corresponding to UI option appropriate to the value.
   * @param partsID String - Parts Id of target menu parts.
   * @param initialValue String - Initial value of the menu.
   * @param value String - value of the parameter (used when there is no initial value).
   * @return Map - a map holding "true" or "false" as the selected state of each option in the menu. 
   */
  private Map buildSelectedAttributes(String partsID, String initialValue, String value) {
    // initialValue must be non-null because its length is read. A value of null simply matches no
    // candidate.
    Map resultMap = new HashMap();
    String key = null;
    List list = null;
    String candidate = null;
    int candidateListSize = -1;

    // option candidates of the capability of the given parts
    key = (String) partsIDToCapability.get(partsID);
    // Options come from MaxCapability under the part's capability key. An unknown part gives a
    // null list and an empty result map.
    list = (List) MaxCapability.get(key);

    if (list != null) {
      candidateListSize = list.size();
      // The loop runs from 1 with index i-1, which visits each option once in list order. For
      // example, options ["A","B"] with initialValue "" and value "B" give A.selected "false" and
      // B.selected "true".
      for (int i = 1; i <= candidateListSize; i++) {
        candidate = (String) list.get(i-1);
        
        // without an initial value the given value decides the selection
        if (initialValue.length() == 0) {
          if (candidate.equals(value)) {
            resultMap.put(candidate + ".selected", "true");
          } else {
            resultMap.put(candidate + ".selected", "false");
          }
          
        } else {
          if (candidate.equals(initialValue)) {
            resultMap.put(candidate + ".selected", "true");
          } else {
            resultMap.put(candidate + ".selected", "false");
          }
        }
      }
    }
    
    return resultMap;
  }

	@Override
	public UIEventResult checkBoxUEInProject(String uiPartsID, Map parameter1, String eventName) {

		// The result value is "ADS_SET" or "ADS_RESET" when a rule below matches, and null
		// otherwise. The modifying map then holds nothing for this part.
		UIEventResult result = new UIEventResult();

		String orgValue = (String) parameter1.get(uiPartsID);
		// The part must map to a capability present in MaxCapability, because list.contains is
		// called on the lookup without a null check.
		Object compareValue = parameter1.get(partsIDToCapability
				.get(uiPartsID));

		Map comparedValues = new HashMap();
		String key = (String) partsIDToCapability.get(uiPartsID);
		List list = (List) MaxCapability.get(key);
		String retValue = null;
		// When the stored capability value is not a known option, the checkbox's own "1" or "0"
		// decides. Any other value leaves both the selection and the result unset.
		if (!list.contains((String) compareValue)) {
			if ("1".equals(orgValue)) {
				comparedValues.put(uiPartsID + "." + "selected", "true");
				retValue = "ADS_SET";

			} else if ("0".equals(orgValue)) {
				comparedValues.put(uiPartsID + "." + "selected", "false");
				retValue = "ADS_RESET";
			}

		} else {
			// When the stored value is a known option, only "ADS_SET" and "ADS_RESET" are
			// honoured, and they set the tick to match.
			if ("ADS_SET".equals((String) compareValue)) {
				comparedValues.put(uiPartsID + "." + "selected", "true");
				retValue = "ADS_SET";
			} else if ("ADS_RESET".equals((String) compareValue)) {
				comparedValues.put(uiPartsID + "." + "selected", "false");
				retValue = "ADS_RESET";
				
			}
		}

		result.setResult(retValue);
		result.setModifyingAttributes(comparedValues);

		return result;

	}
	

	
	@Override
    public UIEventResult changeToProjectSettingUI(String UIPartsID, Map values, Map parameter, String orgID)
            throws PluginException {

		// Only the two measure parts and the empty part ID on a project with a non-empty
		// "@ProjectID" produce output. Any other call returns an empty result.
		UIEventResult result = new UIEventResult();
		String projectID = (String) values.get("@ProjectID");		
		Map m = new HashMap();

		// acquire the measure
		if (UIPartsID.equals("CustomSizeMeasure1") || UIPartsID.equals("CustomSizeMeasure2")) {
			String sizeMeasure = (String) parameter.get(UIPartsID);
			// The measure combo boxes are rebuilt from the measure currently stored in parameter,
			// localised for orgID.
			List list = ScanSettingUtility.createUnitOptions(sizeMeasure, orgID);
			result.setResult(list);
			
		// In case of project scan, custom size area is forcibly visible=false
		} else if (projectID !=null && projectID.length() > 0 && UIPartsID.equals("")) {

			// Every part in SCANSETTINGSSETTING_UIPARTS_LIST is hidden first. Only the custom-size
			// controls are then laid out.
			for (int i = 0; i < ScanSettingConstants.SCANSETTINGSSETTING_UIPARTS_LIST.length; i++) {
				m.put(ScanSettingConstants.SCANSETTINGSSETTING_UIPARTS_LIST[i] + "." + "visible",
						"false");
			}
			
			 //custom size 1
			 putCustomSizePosition("CustomSize1","1","1",m);

			 // Each custom size occupies one row. Its title, length label, length field, width
			 // label, width field and measure are placed at columns 1, 8, 14, 17, 23 and 25.
			 putCustomSizePosition("CustomSizeLengthLa1","1","8",m);

			 putCustomSizePosition("CustomSizeLength1","1","14",m);

			 putCustomSizePosition("CustomSizeWidthLa1","1","17",m);

			 putCustomSizePosition("CustomSizeWidth1","1","23",m);

			 putCustomSizePosition("CustomSizeMeasure1","1","25",m);

			 //custom size 2
			 putCustomSizePosition("CustomSize2","2","1",m);

			 putCustomSizePosition("CustomSizeLengthLa2","2","8",m);

			 putCustomSizePosition("CustomSizeLength2","2","14",m); 

			 putCustomSizePosition("CustomSizeWidthLa2","2","17",m);

			 putCustomSizePosition("CustomSizeWidth2","2","23",m);

			 putCustomSizePosition("CustomSizeMeasure2","2","25",m);

			// The title is shown after the hiding loop, so this "true" wins even if the title is
			// also in the hidden list.
			m.put("ProjectCustomSizeSettintTitle.visible", "true");
			result.setModifyingAttributes(m);

		}
		return result;
	}
	
	/**
	 * Writes two keys per part, "name.row" and "name.column", into the shared attribute map m.
	 */
	private static void putCustomSizePosition(String scanSizeName,String rowName,String columnName,Map m){
		m.put(scanSizeName + "." + "row",rowName);
		m.put(scanSizeName + "." + "column",columnName);		
	}

	@Override
	public UIEventResult onCloseOK(
			String scrName, 
			Map values, 
			Map parameter, 
			String orgId) throws PluginException {
		UIEventResult result = new UIEventResult();
		// The machine ID is read from values here, not from parameter as in the other handlers.
		String selectedMachineID = (String) values.get("selectedMachinID");		
		// for ScanSetting Screen
		if("ScanSettings".equals(scrName)){
			Map	map = new HashMap();
			Map requesterInfo = (Map) parameter.get("@RequesterInfo");
			// Orientation is corrected only when requester info exists and the screen is not
			// WSVGA. Other screens skip straight to validation.
			if (requesterInfo != null && !"WSVGA".equals((String) requesterInfo.get("ScreenSize"))) {
					// On A0 or WIDE_RAC the left-feed button is selected but takes the value
					// "TOP_FEED", so the left-feed choice is stored as "TOP_FEED".
					if ("WIDE_FORMAT_A0".equals(selectedMachineID) || "WIDE_RAC".equals(selectedMachineID)) {
						map.put("TOP_FEED.selected", "false");
						map.put("LEFT_FEED.selected", "true");
						map.put("LEFT_FEED.value", "TOP_FEED");
					} else if ("WIDE_FORMAT_A2".equals(selectedMachineID)) {
						map.put("TOP_FEED.selected", "false");
						map.put("LEFT_FEED.selected", "true");
						// On A2, left feed is selected. Its value is set to "LEFT_FEED" only when
						// that is the stored orientation.
						if ("LEFT_FEED".equals((String)values.get("orientationRadioButtonGroup"))) {
							map.put("LEFT_FEED.value", "LEFT_FEED");
						}
					} else {
						if ("LEFT_FEED".equals((String)values.get("orientationRadioButtonGroup"))) {
							map.put("LEFT_FEED.value", "LEFT_FEED");
						}												
					}
			}
			//Check custom size
            List list = (List)values.get("SizeRadioButtonGroupFilteringCandidates");
            // Both custom sizes are validated before the selection check, so format and range
            // errors are thrown before the custom-size error below.
            validateCustomSize((String)values.get("CustomSizeLength1"), (String)values.get("CustomSizeWidth1"), (String)values.get("CustomSizeMeasure1"),selectedMachineID,list);
            validateCustomSize((String)values.get("CustomSizeLength2"), (String)values.get("CustomSizeWidth2"), (String)values.get("CustomSizeMeasure2"),selectedMachineID,list);
            // throw if a custom size is selected
            List l = Arrays.asList(new String[]{"SCANSIZE_CUSTOMSIZE1", "SCANSIZE_CUSTOMSIZE2"});
            String selectedSize = (String)values.get("scanMediaSize");
            // A thrown exception stops the close before the orientation map is set on the result.
            if (l.contains(selectedSize)) {
                throw new PluginException(
                        ExceptionType.INVALID_PARAMETER,
                        "plgflscf", 53220005);
            }
            result.setModifyingAttributes(map);
		}
		
		return result;
	}

	private void validateCustomSize(String length, String width, String unit, String selectedMachineID, List filteringCandidates) throws PluginException {
		
    // A custom size is checked only when buildCustomSizeId gives a non-empty ID that the size
    // group's filtering list contains. The list must be non-null once an ID is built.
    String customSize = ScanSettingUtility.buildCustomSizeId(length, width, unit);
    if(customSize.length() > 0 && filteringCandidates.contains(customSize)){
      
			// format validity is checked at this time
			if (length != null && length.length() > 0) {
				// The format check comes before parseDouble, so only text that isValidCustomSize
				// accepts is parsed.
				if (!ScanSettingUtility.isValidCustomSize(length)) {
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgflscf", 53220004);
				}
				// Length must lie between getMinLength and getMaxLength for the machine and unit.
				// For example, with a minimum of 100 and a maximum of 300, "350" throws the range
				// error.
				if (ScanPaper.getMinLength(selectedMachineID, unit) > Double
                    .parseDouble(length)
            || ScanPaper.getMaxLength(selectedMachineID, unit) < Double
						.parseDouble(length)) {
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgflscf", 53220003);
				}
			}
			if (width != null && width.length() > 0) {
				if (!ScanSettingUtility.isValidCustomSize(width)) {
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgflscf", 53220004);
				}
				// Width uses getMinLength as its lower bound and getMaxWidth as its upper bound.
				if (ScanPaper.getMinLength(selectedMachineID, unit) > Double
						.parseDouble(width)
						|| ScanPaper.getMaxWidth(selectedMachineID, unit) < Double
						.parseDouble(width)) {
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgflscf", 53220003);
					
				}
			}
		}	
	}
	
	/**
	 * Put a label of custom size.
	 * 
	 * @param value a value which will be set if customsize is not specified.
	 */
	private static void putCustomSizeLabelValue(String length,
			String width,
			String unit,
			String orgId,
			Map m,
			String key,
			String label,
			String value) {
		
		// The label and ID are both built from the same length, width and unit.
		String customSizeLabel = ScanSettingUtility.formatCustomSizeLabel(length, width, unit, orgId);
		String customSizeId = ScanSettingUtility.buildCustomSizeId(length, width, unit);
		// An empty ID means no custom size is set. The label then comes from the "plgflscf"
		// resource named by label, and the ID falls back to value, which every caller in this
		// class sets equal to key.
		if ("".equals(customSizeId)) {
			ResourceMapper res = new ResourceMapper();
			customSizeLabel = res.getString(
					"plgflscf",
					orgId, label);
			
		  customSizeId = value;
		}
		
		// Writes "key.label" and "key.value" into m, replacing any values that the media map put
		// there earlier.
		m.put(key + "." + "label",customSizeLabel);
		m.put(key + "." + "value",customSizeId);
		
	}
}
