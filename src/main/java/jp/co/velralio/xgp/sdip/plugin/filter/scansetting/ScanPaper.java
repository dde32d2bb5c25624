/*
 * Builds the display-state maps for a scan paper-size selector and gives the length and width
 * limits for custom sizes, each chosen by a storage expander string and a unit. For each expander
 * and screen mode a paper value list is picked, and index i of that list is paired with index i of
 * SCANPAPER_PARTSID, so a value's position gives its part ID. getScanMediaMap and getUWVGAMediaMap
 * write keys of the form "<partsID>.label", ".value", ".visible", ".enabled" and ".selected"
 * through putPaperEntry. initializeWVGAScanPaper must run before any path that reads basic_WVGA,
 * or those loops throw NullPointerException.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.ResourceMapper;

public class ScanPaper {

    /**
     * Shared by all callers and replaced as a whole by initializeWVGAScanPaper; volatile makes the
     * new array reference visible to other threads.
     */
    public static volatile String[] basic_WVGA = null;

    /**
     * Passed with the basic list to ScanSettingUtility.getScanPaperList when basic_WVGA is built.
     */
    private static final String[] extraScanPapers = { "MEXICO_OFICIO_SEF" };

    /**
     * Custom-size limits: LEN values serve getMaxLength and WID values serve getMaxWidth. The A4
     * set is the default, the A2 set is for WIDE_FORMAT_A2, and the A0 set is for WIDE_RAC and
     * WIDE_FORMAT_A0. These fields are public and not final, so a change anywhere alters what the
     * getters return.
     */
    public static double A4MAX_MM_LEN = 420F;
    public static double A4MAX_INCH_LEN = 16.0F;
    public static double A4MAX_MM_WID = 297F;
    public static double A4MAX_INCH_WID = 11.0F;
    public static double A2MAX_MM_LEN = 594F;
    public static double A2MAX_INCH_LEN = 23.0F;
    public static double A2MAX_MM_WID = 420F;
    public static double A2MAX_INCH_WID = 16.0F;
    /**
     * Minimums for both the default and WIDE_FORMAT_A2, since getMinLength has no A2 branch.
     */
    public static double MIN_MM = 35F;
    public static double MIN_INCH = 1.4;
    public static double A0MAX_MM_LEN = 1189F;
    public static double A0MAX_INCH_LEN = 46F;
    public static double A0MAX_MM_WID = 914F;
    public static double A0MAX_INCH_WID = 35F;
    public static double A0MIN_MM = 210F;
    public static double A0MIN_INCH = 8F;

    /**
     * Must run before getPartsIDFromValue in non-WSVGA basic mode, getScanMediaMap in basic mode
     * and getUWVGAMediaMap, all of which read basic_WVGA.
     */
    public static final void initializeWVGAScanPaper() {
        basic_WVGA = ScanSettingUtility.getScanPaperList(ScanSettingConstants.BASIC_SCANPAPER_LIST,
                extraScanPapers);
    }

    /**
     * Three special values map to themselves before any list is consulted. Otherwise the first
     * list entry equal to value gives its index, and the part ID at that index is returned. If
     * value sits at index 3 of the chosen list, the result is SCANPAPER_PARTSID[3]. A null or
     * unmatched value returns null. SCANPAPER_PARTSID must be at least as long as the chosen list.
     */
    public static final String getPartsIDFromValue(String value, boolean isWSVGA,
            String storageExpander) {
        if ("SIZE_MIX".equals(value))
            return "SIZE_MIX";
        if ("SCANSIZE_CUSTOMSIZE1".equals(value))
            return "SCANSIZE_CUSTOMSIZE1";
        if ("SCANSIZE_CUSTOMSIZE2".equals(value)) {
            return "SCANSIZE_CUSTOMSIZE2";
        }
        String[] scanPaper_list;
        // The WSVGA branch has no A2 list, so WIDE_FORMAT_A2 falls to BASIC_SCANPAPER_LIST, which
        // is used directly rather than basic_WVGA with its extra papers.
        if (isWSVGA) {
            if ("WIDE_FORMAT_A0".equals(storageExpander))
                scanPaper_list = WSVGAScanSetting.scanPaper_list_A0;
            else if ("WIDE_RAC".equals(storageExpander)) {
                scanPaper_list = WSVGAScanSetting.scanPaper_list_rac;
            }
            else
                scanPaper_list = ScanSettingConstants.BASIC_SCANPAPER_LIST;
        }
        else if ("WIDE_FORMAT_A2".equals(storageExpander))
            scanPaper_list = ScanSettingConstants.A2;
        else if ("WIDE_FORMAT_A0".equals(storageExpander))
            scanPaper_list = ScanSettingConstants.VALUE_A0;
        else if ("WIDE_RAC".equals(storageExpander))
            scanPaper_list = ScanSettingConstants.VALUE_RAC;
        else {
            scanPaper_list = basic_WVGA;
        }
        // equals is called on the list entries, so they must be non-null; value itself may be
        // null.
        for (int i = 0; i < scanPaper_list.length; i++) {
            if (scanPaper_list[i].equals(value)) {
                return ScanSettingConstants.SCANPAPER_PARTSID[i];
            }
        }
        return null;
    }

    /**
     * The list is picked the same way as in getPartsIDFromValue, except that WSVGA delegates to
     * WSVGAScanSetting.getScanPaperList. Each list entry except AUTO and SIZE_MIX gets a label and
     * value. Part slots past the list end become inactive, and the AUTO, SIZE_MIX and custom-size
     * keys are then set by name. ss_Map must be non-null.
     */
    public static final Map getScanMediaMap(String lang, String storageExpander, boolean filtered,
            Map ss_Map, boolean isWSVGA, boolean removeCustomSize) {
        Map scanMediaMap = new HashMap();

        // Only the non-WSVGA A0 and RAC lists set this, and it makes putPaperEntry look up labels
        // through reverseValue.
        boolean wide = false;
        String[] scanPaper_list = null;
        if (isWSVGA) {
            scanPaper_list = WSVGAScanSetting.getScanPaperList(storageExpander);
        } else if ("WIDE_FORMAT_A2".equals(storageExpander)) {
            scanPaper_list = ScanSettingConstants.A2;
        } else if ("WIDE_FORMAT_A0".equals(storageExpander)) {
            scanPaper_list = ScanSettingConstants.VALUE_A0;
            wide = true;
        } else if ("WIDE_RAC".equals(storageExpander)) {
            scanPaper_list = ScanSettingConstants.VALUE_RAC;
            wide = true;
        } else {
            scanPaper_list = basic_WVGA;
        }

        ResourceMapper rm = new ResourceMapper();
        for (int i = 0; i < scanPaper_list.length; i++)
        {
            // Missing keys give null, which putPaperEntry treats as having no candidates.
            List ss_SizeRadioButtonGroup_FilteringCandidates = (List) ss_Map
                    .get("SizeRadioButtonGroupFilteringCandidates");
            List ss_SizeRadioButtonGroup_HiddenCandidates = (List) ss_Map
                    .get("SizeRadioButtonGroupHiddenCandidates");

            // AUTO and SIZE_MIX get no label or value entries here. Their visibility is written
            // below, by literal name and only when not filtered.
            if ("AUTO".equals(scanPaper_list[i]))
                continue;
            if ("SIZE_MIX".equals(scanPaper_list[i])) {
                continue;
            }
            putPaperEntry(rm, lang, scanPaper_list, ScanSettingConstants.SCANPAPER_PARTSID,
                    scanMediaMap, i, ss_SizeRadioButtonGroup_FilteringCandidates,
                    ss_SizeRadioButtonGroup_HiddenCandidates, wide, filtered, false);
        }

        // With a 10-entry list and 12 part IDs, indices 10 and 11 become hidden, disabled,
        // labelled with the localized INACTIVE text and valued INACTIVE.
        if ((scanPaper_list.length < ScanSettingConstants.SCANPAPER_PARTSID.length)) {
            for (int i = scanPaper_list.length; i < ScanSettingConstants.SCANPAPER_PARTSID.length; i++)
            {
                String nonLabel = rm.getString("plgflscf", lang, "INACTIVE");
                scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "visible",
                        "false");
                scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "enabled",
                        "false");
                scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "label",
                        nonLabel);
                scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "value",
                        "INACTIVE");
            }

        }

        // When unfiltered, WIDE_FORMAT_A2 always hides and disables both custom sizes. Otherwise
        // they are shown and enabled unless removeCustomSize is true, in which case no custom-size
        // keys are written at all.
        if (!filtered) {
            scanMediaMap.put("AUTO.visible", "true");
            scanMediaMap.put("SIZE_MIX.visible", "true");

            if ("WIDE_FORMAT_A2".equals(storageExpander)) {
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.visible", "false");

                scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.visible", "false");
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.enabled", "false");
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.enabled", "false");
            } else if (!removeCustomSize) {
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.visible", "true");
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.visible", "true");
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.enabled", "true");
                scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.enabled", "true");
            }
        } else if ("WIDE_FORMAT_A2".equals(storageExpander)) {
            scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.visible", "false");
            scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.visible", "false");
            scanMediaMap.put("SCANSIZE_CUSTOMSIZE1.enabled", "false");
            scanMediaMap.put("SCANSIZE_CUSTOMSIZE2.enabled", "false");
        }

        return scanMediaMap;
    }

    /**
     * Always uses basic_WVGA in filtering mode. A paper stays enabled only if its value appears in
     * filteredPartsValue, and the entry equal to topLevelFilterPartsValue is also marked selected.
     * If no entry matched, the custom-size IDs from ss_Map are compared next. If that also fails,
     * the part found by treating storageExpander as a paper value is enabled, shown and selected.
     */
    public static final Map getUWVGAMediaMap(String lang, String topLevelFilterPartsValue,
            List filteredPartsValue, String storageExpander, Map ss_Map) {
        Map scanMediaMap = new HashMap();

        // Becomes true once topLevelFilterPartsValue matches an allowed list entry or a
        // custom-size ID; it gates the fallback blocks below.
        boolean customSetting = false;

        ResourceMapper rm = new ResourceMapper();
        for (int i = 0; i < basic_WVGA.length; i++) {
            // Starts true and is cleared at the first match in filteredPartsValue; the break stops
            // the inner search there.
            boolean disable = true;

            for (int j = 0; j < filteredPartsValue.size(); j++) {
                if (basic_WVGA[i].equals(filteredPartsValue.get(j))) {
                    disable = false;

                    if (basic_WVGA[i].equals(topLevelFilterPartsValue)) {
                        customSetting = true;

                        scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "."
                                + "selected", "true");
                    }

                    break;
                }
            }
            List ss_SizeRadioButtonGroup_FilteringCandidates = (List) ss_Map
                    .get("SizeRadioButtonGroupFilteringCandidates");
            List ss_SizeRadioButtonGroup_HiddenCandidates = (List) ss_Map
                    .get("SizeRadioButtonGroupHiddenCandidates");

            // wide is false and filtering is true, so visibility comes from the candidate lists,
            // and disable then forces enabled to false.
            putPaperEntry(rm, lang, basic_WVGA, ScanSettingConstants.SCANPAPER_PARTSID,
                    scanMediaMap, i, ss_SizeRadioButtonGroup_FilteringCandidates,
                    ss_SizeRadioButtonGroup_HiddenCandidates, false, true, disable);
        }

        // Slots past the list end are only hidden here; unlike getScanMediaMap, they get no label,
        // value or enabled key.
        for (int i = basic_WVGA.length; i < ScanSettingConstants.SCANPAPER_PARTSID.length; i++) {
            scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "visible", "false");
        }

        if (!customSetting) {
            // Each ID is built from the stored length, width and measure strings.
            String customSize1 = ScanSettingUtility.buildCustomSizeId(
                    (String) ss_Map.get("CustomSizeLength1"), (String) ss_Map.get("CustomSizeWidth1"),
                    (String) ss_Map.get("CustomSizeMeasure1"));
            String customSize2 = ScanSettingUtility.buildCustomSizeId(
                    (String) ss_Map.get("CustomSizeLength2"), (String) ss_Map.get("CustomSizeWidth2"),
                    (String) ss_Map.get("CustomSizeMeasure2"));

            // topLevelFilterPartsValue must be non-null here, because equals is called on it.
            if ((topLevelFilterPartsValue.equals(customSize1))
                    || (topLevelFilterPartsValue.equals(customSize2)))
                customSetting = true;
        }

        if (!customSetting) {
            // This only matches a value that was absent from filteredPartsValue, since a matching
            // allowed value would already have set customSetting.
            for (int i = 0; i < basic_WVGA.length; i++) {
                if (topLevelFilterPartsValue.equals(basic_WVGA[i])) {
                    scanMediaMap.put(ScanSettingConstants.SCANPAPER_PARTSID[i] + "." + "selected",
                            "false");
                    break;
                }

            }

            // "BASIC" matches no expander branch, so with isWSVGA false the lookup searches
            // basic_WVGA. A storageExpander equal to SIZE_MIX or a custom-size value returns
            // itself.
            String partValue = getPartsIDFromValue(storageExpander, false, "BASIC");

            if (partValue != null) {
                scanMediaMap.put(partValue + "." + "enabled", "true");
                scanMediaMap.put(partValue + "." + "visible", "true");
                scanMediaMap.put(partValue + "." + "selected", "true");
            }
        }

        return scanMediaMap;
    }

    /**
     * Label and value are always written. Without filtering the entry is shown and enabled. With
     * filtering, membership in the filtering candidates wins and shows it, and membership in only
     * the hidden candidates hides it but keeps it enabled. An entry in neither list is shown.
     */
    private static void putPaperEntry(ResourceMapper rm, String lang, String[] values,
            String[] partsIDs, Map map, int index,
            List ss_SizeRadioButtonGroup_FilteringCandidates,
            List ss_SizeRadioButtonGroup_HiddenCandidates,
            boolean wide, boolean filtering, boolean disable) {
        String bundleValue = values[index];
        // Only the label lookup key is reversed; the stored value keeps the original list entry.
        if (wide) {
            bundleValue = ScanSettingUtility.reverseValue(values[index]);
        }

        String label = rm.getString("plgflscf", lang, bundleValue);
        map.put(partsIDs[index] + "." + "label", label);
        map.put(partsIDs[index] + "." + "value", values[index]);

        if (!filtering) {
            map.put(partsIDs[index] + "." + "visible", "true");
            map.put(partsIDs[index] + "." + "enabled", "true");
        }
        else if ((ss_SizeRadioButtonGroup_FilteringCandidates != null) &&
                (ss_SizeRadioButtonGroup_FilteringCandidates.contains(values[index]))) {
            map.put(partsIDs[index] + "." + "visible", "true");
            map.put(partsIDs[index] + "." + "enabled", "true");

        } else if ((ss_SizeRadioButtonGroup_HiddenCandidates != null) &&
                (ss_SizeRadioButtonGroup_HiddenCandidates.contains(values[index]))) {
            map.put(partsIDs[index] + "." + "visible", "false");
            map.put(partsIDs[index] + "." + "enabled", "true");
        } else {
            map.put(partsIDs[index] + "." + "visible", "true");
            map.put(partsIDs[index] + "." + "enabled", "true");
        }

        // Applied last so it overrides any enabled value set above.
        if (disable)
            map.put(partsIDs[index] + "." + "enabled", "false");
    }

    /**
     * Any unit other than exactly "MM", null included, is treated as inches, and a null or unknown
     * expander gives the A4 limits. For example, WIDE_FORMAT_A2 with "MM" returns 594.
     */
    static double getMaxLength(String storageExpander, String unit)
    {
        double max = 0.0D;

        if (("WIDE_RAC".equals(storageExpander)) || ("WIDE_FORMAT_A0".equals(storageExpander)))
        {
            if ("MM".equals(unit))
                max = A0MAX_MM_LEN;
            else {
                max = A0MAX_INCH_LEN;
            }
        }
        else if ("WIDE_FORMAT_A2".equals(storageExpander))
        {
            if ("MM".equals(unit))
                max = A2MAX_MM_LEN;
            else
                max = A2MAX_INCH_LEN;

        }
        else if ("MM".equals(unit))
            max = A4MAX_MM_LEN;
        else {
            max = A4MAX_INCH_LEN;
        }

        return max;
    }

    /**
     * Only WIDE_RAC and WIDE_FORMAT_A0 have their own minimums; every other expander, A2 included,
     * uses MIN_MM or MIN_INCH. For example, WIDE_RAC with "INCH" returns 8.
     */
    static double getMinLength(String storageExpander, String unit)
    {
        double min = 0.0D;

        if (("WIDE_RAC".equals(storageExpander)) || ("WIDE_FORMAT_A0".equals(storageExpander)))
        {
            if ("MM".equals(unit))
                min = A0MIN_MM;
            else {
                min = A0MIN_INCH;
            }
        }
        else
        {
            if ("MM".equals(unit))
                min = MIN_MM;
            else {
                min = MIN_INCH;
            }

        }

        return min;
    }

    /**
     * Mirrors getMaxLength with the WID limits; a null expander with "MM" returns 297.
     */
    static double getMaxWidth(String storageExpander, String unit)
    {
        double max = 0.0D;

        if (("WIDE_RAC".equals(storageExpander)) || ("WIDE_FORMAT_A0".equals(storageExpander)))
        {
            if ("MM".equals(unit))
                max = A0MAX_MM_WID;
            else {
                max = A0MAX_INCH_WID;
            }
        }
        else if ("WIDE_FORMAT_A2".equals(storageExpander))
        {
            if ("MM".equals(unit))
                max = A2MAX_MM_WID;
            else {
                max = A2MAX_INCH_WID;
            }
        }
        else if ("MM".equals(unit))
            max = A4MAX_MM_WID;
        else {
            max = A4MAX_INCH_WID;
        }

        return max;
    }

}
