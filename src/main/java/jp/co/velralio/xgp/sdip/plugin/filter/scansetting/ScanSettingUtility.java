/*
 * Static helpers for the scan-setting screen, with no fields of their own. They decide from
 * ScanSettingPlugin's mode fields, AppConfig and PluginConfiguration whether searchable PDF and HC
 * PDF output are offered, and match file-format ids against configured lists. They also build the
 * maps and strings the screen uses: unit options, custom-size labels and ids, and selection flags.
 * Ids made by buildCustomSizeId are split again by getCustomSizeLength and getCustomSizeWidth, so
 * all three must agree on the prefix_XxY_SIDE layout. Some methods change the caller's
 * collections: treeMap2SortedList empties its map and addAutoSelect appends to its list.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

public class ScanSettingUtility {

	/**
	 * Decides whether searchable PDF is offered. The SYSTEM_MODE checks come first, so they
	 * override the configured environment mode and the OCR option.
	 */
	public static boolean isSearchablePdfAvailableMode(){

		boolean ret = false;

		// In this mode Server gives false, Utility gives true, a configured environment mode of
		// Server gives false, and any other case falls back to the OCR option.
		if( ScanSettingPlugin.is_gsnx_mode ){

			if( "Server".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE)){
				// システムモードがServerの場合
				ret = false;

			} else if( "Utility".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE) ) {

				ret = true;

			} else if( "Server".equalsIgnoreCase
						(PluginConfiguration.getString( "XG-SDiP_Application.Environment.Mode"))) {

				// 環境設定のモードがServerの場合
				ret = false;

			} else {

				ret = AppConfig.getInstance().isSupportedOcr();

			}

		} else {

			// Server モードの場合
			if( "Server".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE) ){
		        // Outside that mode, Server always allows searchable PDF whatever the OCR option
		        // says.
		        ret = true;
			// Server モード以外の場合はOCRオプションのサポート有無で判定する
			} else {
				ret = AppConfig.getInstance().isSupportedOcr();
			}
		}

		// サポートモードかつオプションあり
		return ret;
	}

	/**
	 * Same decision table as isSearchablePdfAvailableMode, but the HC PDF option is the fallback
	 * and the environment-mode setting is not consulted.
	 */
	public static boolean isHCPdfAvailableMode(){

		boolean ret = false;

		if( ScanSettingPlugin.is_gsnx_mode ){
			// システムモードがServerの場合
			if( "Server".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE) ){
				ret = false;

			} else if( "Utility".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE) ) {
				ret = true;

			} else {
				ret = AppConfig.getInstance().isSupportedHCPdf();
			}
		} else {
			// Server モードの場合
			if( "Server".equalsIgnoreCase(ScanSettingPlugin.SYSTEM_MODE) ){
		        ret = true;
			} else {
				ret = AppConfig.getInstance().isSupportedHCPdf();
			}
		}

		// サポートモードかつオプションあり
		return ret;
	}

	/**
	 * True when the id appears in either the searchable HC PDF list or the searchable PDF list, so
	 * every HC id also counts as searchable.
	 */
	public static boolean isSearchablePdf(String fileFormatId) {
		boolean isSearchableHCPdf = containsFormatValue(fileFormatId,
				"ScanSettingPlugin.searchableHCPdf.file-format.");
		boolean isSearchablePdf = containsFormatValue(fileFormatId,
				"ScanSettingPlugin.searchablePdf.file-format.");
		return (isSearchableHCPdf || isSearchablePdf);
	}

	public static boolean isSearchableHCPdf(String fileFormatId) {
		boolean result = false;
		result = containsFormatValue(fileFormatId,
				"ScanSettingPlugin.searchableHCPdf.file-format.");
		return result;
	}

	// formatIdValueに対象のVALUEが含まれているかチェック
	private static boolean containsFormatValue(String fileFormatId,
			String formatIdValue) {
		if (fileFormatId == null) {
			return false;
		}
		// 各データ変換のXMLデータを取得
		String[] keyList;
		if ((keyList = PluginConfiguration.getKeyList(formatIdValue + "formatID")) != null) {
			for (int i = 0; i < keyList.length; i++) {
				// 各データ変換のformatIDを取得
				String formatID = PluginConfiguration.getString(keyList[i]);
				if (fileFormatId.equals(formatID)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 注意:ユーザ・インターフェース言語に言語を追加する場合は、
	 * ユーザ・インターフェース言語に見合った認識OCR言語をこのメソッドに追加して下さい。
	 */
	public static String getOcrLanguage(String uiLanguage) {
		// The map is rebuilt on every call. A locale not listed here, such as "en_GB", gives null,
		// and so does a null argument.
		HashMap map = new HashMap();
		map.put("en_US", "EN");
		map.put("ja_JP", "JP");
		map.put("de_DE", "DE");
		map.put("fr_FR", "FR");
		map.put("it_IT", "IT");
		map.put("es_ES", "ES");
		map.put("nl_NL", "NL");
		map.put("da_DK", "DA");
		map.put("pt_PT", "PT");
		map.put("no_NO", "NO");
		return (String) map.get(uiLanguage);
	}

	/**
	 * TreeMapのKeyを昇順にソートした、"値"のListオブジェクトを返す。
	 *
	 *
	 * @param src
	 * @return
	 */
	public static List treeMap2SortedList(TreeMap src) {
		// The size is read once up front because each pass removes the smallest key. The caller's
		// TreeMap is therefore empty afterwards, and an empty map gives an empty list. For {2:"b",
		// 1:"a"} the result is ["a","b"].
		List list = new ArrayList();
		int myLength = src.size();
		for (int i = 0; i < myLength; i++) {
			list.add(src.remove(src.firstKey()));
		}
		return list;
	}

	/**
	 * 渡されたキーを元にカラー指定を解析して有無を返す。 カラー選択可能ならtrueを返す。
	 *
	 * @param colorModeId
	 */
	public static boolean isColor(String colorModeId) {
		// Any id not in this table, or a null id, maps to null, and Boolean.valueOf(null) is
		// false. So only the four ids marked "true" return true.
		Map<String, String> COLOR_MODE_ID_STRINGS = new HashMap<String, String>();
		COLOR_MODE_ID_STRINGS.put("OCR_TYPE", "false");
		COLOR_MODE_ID_STRINGS.put("TEXT_TYPE", "false");
		COLOR_MODE_ID_STRINGS.put("MIXED_TYPE", "false");
		COLOR_MODE_ID_STRINGS.put("PHOTO_TYPE", "false");
		COLOR_MODE_ID_STRINGS.put("GRAYSCALE_TYPE",
				"true"); // グレースケール用
		COLOR_MODE_ID_STRINGS.put(
				"FULL_COLOR_MIXED_TYPE", "true");
		COLOR_MODE_ID_STRINGS.put(
				"FULL_COLOR_PHOTO_TYPE", "true");
		COLOR_MODE_ID_STRINGS.put("AUTO_SELECT", "true");
		return Boolean.valueOf(COLOR_MODE_ID_STRINGS.get(colorModeId))
				.booleanValue();
	}

	/**
	 * List中のMapを走査して、キーと値が一致するものがVisibleの場合
	 * @param key
	 * @param value
	 * @param list
	 * @return
	 */
	public static Map searchVisibleItemFromList(String key, String value, List list) {
		Map item = searchItemFromList(key, value, list);
		if (item == null) {
			return null;
		}
		// Visibility needs the exact string "true" under "visible". A Boolean value or a missing
		// entry gives null here.
		if ("true".equals(item.get("visible"))) {
			return item;
		}
		return null;
	}

	/**
	 * List中のMapを走査して、キーと値が一致するものを返す
	 * @param key
	 * @param value
	 * @param list
	 * @return
	 */
	public static Map searchItemFromList(String key, String value, List list) {
		if (list == null) {
			return null;
		}
		if (value == null) {
			return null;
		}
		if (key == null) {
			return null;
		}
		// Returns the first Map in list order whose value under key equals value. Elements that
		// are not Maps are skipped, and no match gives null.
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (!(obj instanceof Map)) {
				continue;
			}
			Map map = (Map) obj;
			if (value.equals(map.get(key))) {
				return map;
			}
		}
		return null;
	}


    /**
     * AUTO_SELECTを自動チェック追加用ヘルパーメソッドです。AUTO_SELECTが未選択の場合、リスト最後に追加します。
     * ただし、disableKeyListにAUTO_SELECTが含まれる場合は追加しません。
     *
     * @param list
     * @param disableKeyList
     */
    static List addAutoSelect(List list, List disableKeyList) {

        // 作成されたListのチェック処理
        if( list.isEmpty() ){
            // An empty list is returned unchanged, so AUTO_SELECT is only added next to at least
            // one real entry.
            return list;
        }

        // nullの場合は空のリストとして扱う
        if( disableKeyList == null ){
            disableKeyList = new ArrayList();
        }

        if( !list.contains("AUTO_SELECT") && !disableKeyList.contains("AUTO_SELECT") ) {

            // The caller's list is changed in place and also returned.
            list.add("AUTO_SELECT"); // AUTO_SELECT自動追加
        }

        return list;
    }

	static List createUnitOptions(String unit, String bundleKey) {
		List options = new ArrayList();
		// A null or empty unit becomes MM by default, or INCH when the system property
		// gsnx.region.detail is "na".
		if( unit == null || "".equals(unit) ){
			unit = "MM";
			if( "na".equals( System.getProperty("gsnx.region.detail")) ){
				unit = "INCH";
			}
		}
		ResourceMapper rm = new ResourceMapper();
		String mmName = rm.getString( "plgflscf", bundleKey, "MM");
		String inchName = rm.getString( "plgflscf", bundleKey, "INCH");

		// Two options are always built, MM first and then INCH. The compare in createOption is
		// case-sensitive, so a unit like "mm" leaves neither option selected.
		options.add( createOption( unit, mmName, "MM") );
		options.add( createOption( unit, inchName, "INCH" ) );
		return options;
	}

	private static Map createOption( String unit, String name, String value ){
		Map option = new HashMap();
		option.put("value", value);
		option.put("label", name );
		option.put("id", value);
		// "selected" is always set to the string "true" or "false", never left out.
		if( value.equals(unit) ) {
			option.put("selected", "true");
		} else{
			option.put("selected", "false");
		}
		return option;
	}
	/**
	 * サイズ入力領域での入力値から、カスタムサイズのラベルを生成するヘルパーメソッドです。
	 * 「210.0 x 297.0 mm」
	 * 「8.5 x 11.0 inch」
	 * といった形式で生成されます。
	 */
	static String formatCustomSizeLabel(String x, String y, String unit, String bundleKey){
		String range = "";
		// Any empty or null input gives an empty label instead of a partial one.
		if( x == null || x.length() <= 0 ){
			return range;
		}
		if( y == null || y.length() <= 0 ){
			return range;
		}
		if( unit == null || unit.length() <= 0 ){
			return range;
		}

        ResourceMapper rm = new ResourceMapper();
        String un;
		// Only "MM", in any case, gets the MM label; every other unit gets the INCH label. For
		// example "8.5", "11.0", "INCH" gives "8.5 x 11.0 " followed by the INCH text.
		if("MM".equalsIgnoreCase(unit)) {
            un = rm.getString( "plgflscf", bundleKey, "MM");
        } else{
            un = rm.getString( "plgflscf", bundleKey, "INCH");
        }
		range = new StringBuffer(x).append(" x ").append(y).append(" ").append(un).toString();

		return range;
	}
	/**
	 * サイズ入力領域での入力値から、カスタムサイズのIDを生成するヘルパーメソッドです。
	 * 「(prefix)_210.5X297.0_LEF」
	 * 「(prefix)_297.0X210.0_SEF」
	 * といった形式で生成されます。
	 */
	/**
	 * Same id as {@link #buildCustomSizeId(String, String, String)}; the platform does not change
	 * it.
	 */
	static String buildCustomSizeId(String x, String y, String prefix, String platformId){
		// platformId is not used; the result is the same as the three-argument form.
		return buildCustomSizeId(x, y, prefix);
	}

	static String buildCustomSizeId(String x, String y, String prefix){
		String customSize = "";
		if( x == null || x.length() <= 0 ){
			return customSize;
		}
		if( y == null || y.length() <= 0 ){
			return customSize;
		}
		if( prefix == null || prefix.length() <= 0 ){
			return customSize;
		}
		double short_length;
		double long_length;
		try{
			short_length = Double.parseDouble(x);
			long_length  = Double.parseDouble(y);
			String side = "SEF";
			// Equal sides count as LEF. For x "210.5", y "297.0" and prefix P the id is
			// "P_210.5X297.0_LEF"; swapping the two values gives "P_297.0X210.5_SEF".
			if( short_length <= long_length ){
				side = "LEF";
			}
			customSize = new StringBuffer(prefix).append("_").append(x).append("X").append(y).append("_").append(side).toString();
		} catch(NumberFormatException e){
			// If either value is not a number, the id has no orientation suffix, as in
			// "P_abcX297.0".
			StringBuffer sb = new StringBuffer(prefix);
			sb.append("_");
			sb.append(x);
			sb.append("X");
			sb.append(y);
			customSize = sb.toString();
		}
		return customSize;
	}

    static boolean isValidCustomSize(String value ) {

        String validate_format = PluginConfiguration.getString("ScanSettingPlugin.customsize.validation");
        if( validate_format == null ){
            // The default accepts one to four digits with an optional single decimal digit.
            // "210.5" and "1189" match; "210.55" and "12345" do not.
            validate_format = "^\\d{1,4}(\\.\\d)?$";
        }

        Pattern p = Pattern.compile( validate_format );
        Matcher m = p.matcher(value);
        if( m.matches() ){
            return true;
        }
        return false;
    }

    static String getDefaultWideFormat( ){
    	String ret = "WIDE_FORMAT_A0";
    	if("na".equals( System.getProperty("gsnx.region.detail") ) ){
    		ret = "WIDE_RAC";
    	}
    	return ret;
    }


	protected static Map checkSelectedValueForScanSize(String prevSelectedValue, boolean flgSelected,  String storageExpander)	{

    	Map result = new HashMap();

    	// The result is either empty or holds a single "<partsId>.selected" -> "true" entry.
    	String partsId = ScanPaper.getPartsIDFromValue( prevSelectedValue, flgSelected, storageExpander);
    	if( partsId != null ){
    		result.put( partsId + ".selected", "true");
    	}
		return result;
	}

	protected static String	getCustomSizeLength( String	customSize	)	{

        // Takes the text between the first "_" and the first "X". For "P_210.5X297.0_LEF" that is
        // "210.5". Without both marks the input comes back unchanged.
        int ib = customSize.indexOf( "_" );
    	int im = customSize.indexOf( "X" );

    	if( ib != -1 && im != -1 ){
    		customSize = customSize.substring( ib+1 ,  im );
    	}
		return	customSize;
	}

	protected static String	getCustomSizeWidth( String	customSize	)	{

    	int ix = customSize.indexOf( "X" );

    	// Drops the last four characters, the "_LEF" or "_SEF" suffix. For "P_210.5X297.0_LEF" the
    	// result is "297.0".
    	if( ix != -1 && ix + 1	<= customSize.length()	- 4	){
    		customSize = customSize.substring( ix+1, customSize.length() - 4 );
    	}
		return customSize;
	}

	/**
	 * サーバレスOCRフォーマットがあるかチェックします。
	 *
	 *
	 * @param list リスト
	 * @return 存在する場合true
	 */
	public static boolean findServerlessOCRFormat(List list){
		if( list == null ){
			return false;
		}
		for(int i=0; i< list.size(); i++){
			// Returns true on the first element equal to one of the three multi-page searchable
			// format names, and false for a null list.
			if( list.get(i).equals("searchable_pdf_multi") ||
			    list.get(i).equals("searchable_pdfa_multi") ||
			    list.get(i).equals("searchable_pdf_multi_high") ){
				return true;
			}
		}
		return false;
	}
	public static String reverseValue( String value ) {

		// All three positions are taken from the original value. Text after the matched marker is
		// dropped: "ISO_A4_SEF_X" becomes "ISO_A4_LEF".
		int lioPos_a = value.lastIndexOf( "SEF" );
		int lioPos_b = value.lastIndexOf( "LEF" );
		int lioPos_c = value.lastIndexOf( "FEED" );

		if( -1 != lioPos_a ){
			StringBuffer tmp1 = new StringBuffer( value.substring( 0, lioPos_a ) );
			tmp1.append( "LEF" );
    		value = tmp1.toString();
		}
		if( -1 != lioPos_b  ){
			StringBuffer tmp1 = new StringBuffer( value.substring( 0, lioPos_b ) );
			tmp1.append( "SEF" );
    		value = tmp1.toString();
		}
		// Any value containing FEED ends as "LEFT_FEED", "TOP_FEED" included.
		if( -1 != lioPos_c  ){
    		value = "LEFT_FEED";
		}
		return value;
	}
	public static final String[]	getScanPaperList( String[] all , String[] hiddenList	)	{

		// The copy keeps the caller's array unchanged and keeps the original order.
		List workList = new ArrayList( Arrays.asList( all ) );

    	// hiddenList で無いリストを生成する
    	for( int i = 0; i < hiddenList.length; i++ ){
    		if( workList.contains( hiddenList[i] ) ){
    			// List.remove(Object) drops only the first equal entry, so a size listed twice in
    			// all would keep its second copy.
    			workList.remove( hiddenList[i] );
    		}
    	}

        return (String[]) workList.toArray(new String[workList.size()]);
	}
}
