/*
 * Builds the scan-size choices for wide-format models. initializeWSVGAScanPaper runs three steps.
 * First, it registers a translation key for each real size in PluginConfiguration. Second, it
 * stores the display order. Third, it fills the two public lists that leave out the sizes hidden
 * for A0 and for RAC wide formats. getScanPaperList(String) picks one of those lists by
 * wide-format name, so it returns null for A0 or RAC until initialization has run. The other
 * static methods check a UI model for the A0/RAC conversion and return fixed layout attributes for
 * the orientation controls.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

import org.apache.commons.lang.StringUtils;

public class WSVGAScanSetting {

	// 原稿サイズ一覧
    private static final String[] allPaperSizes = new String[] {
    		"AUTO", // 自動用ダミーパーツID
    		"SIZE_MIX", // 原稿サイズ混載用ダミーパーツID

    		// A Size
    		"ISO_A0_LEF",
			"ISO_A1_LEF",
			"ISO_A1_SEF",
			"ISO_A2_LEF",
			"ISO_A2_SEF",
			"ISO_A3_LEF",
			"ISO_A3_SEF",
			"ISO_A4_LEF",
			"ISO_A4_SEF",
			"ISO_A5_LEF",
			"ISO_A5_SEF",
			"ISO_A6_SEF",

			// B Size
			"JIS_B1_LEF",
			"JIS_B2_LEF",
			"JIS_B2_SEF",
			"JIS_B3_LEF",
			"JIS_B3_SEF",
			"JIS_B4_LEF",
			"JIS_B4_SEF",
			"JIS_B5_LEF",
			"JIS_B5_SEF",

			// Jis-ANSI
			"INCH_36X48_LEF",
			"INCH_34X44_LEF",
			"INCH_30X42_LEF",
			"INCH_24X36_LEF",
			"INCH_24X36_SEF",
			"INCH_22X34_LEF",
			"INCH_22X34_SEF",
			"INCH_18X24_LEF",
			"INCH_18X24_SEF",
			"INCH_17X22_LEF",
			"INCH_17X22_SEF",
			"INCH_12X18_LEF",
			"INCH_12X18_SEF",
			"LEDGER_LEF",
			"LEDGER_SEF",
			"INCH_9X12_LEF",
			"INCH_9X12_SEF",

			// ANSI
			"NA_LEGAL_LEF", // リーガルLEF
			"NA_LEGAL_SEF", // リーガルSEF
			"MEXICO_OFICIO_SEF", // オフィシオ
			"FOLIO_SEF", // フォリオ
			"NA_LETTER_LEF", // レター LEF
			"NA_LETTER_SEF", // レター SEF

			// Inch
			"INVOICE_LEF",
			"INVOICE_SEF",

			// mm
			"MM_880X1189_LEF", // 880mm * 1189mm LEF
			"MM_625X880_SEF", // 625mm * 880mm SEF
    };


    // ワイドサイズがA0の場合の非表示内容
    private static final String[] a0HiddenPaperSizes = new String[]
    {
   	 	"INCH_34X44_LEF",
		"INCH_30X42_LEF",
		"INCH_22X34_LEF",
		"INCH_22X34_SEF",
		"INCH_18X24_LEF",
		"INCH_18X24_SEF",
		"INCH_17X22_LEF",
		"INCH_17X22_SEF",
		"INCH_12X18_LEF",
		"INCH_12X18_SEF",
		"INCH_9X12_LEF",
		"INCH_9X12_SEF",
		"LEDGER_LEF",
		"NA_LEGAL_LEF",
    };
    // ワイドサイズがrac(A1)の場合の非表示内容
    private static final String[] racHiddenPaperSizes = new String[]
    {
    	 "ISO_A0_LEF",
         "ISO_A1_LEF",
         "ISO_A1_SEF",
         "ISO_A2_LEF",
         "ISO_A2_SEF",
         "ISO_A3_LEF",
         "JIS_B1_LEF",
         "JIS_B2_LEF",
         "JIS_B2_SEF",
         "JIS_B3_LEF",
         "JIS_B3_SEF",
         "JIS_B4_LEF",
         "MM_880X1189_LEF",
         "MM_625X880_SEF"
    };
    // ワイドサイズ毎の非表示項目を除いた原稿サイズ一覧
    public static volatile String[] scanPaper_list_A0 = null;
    /**
     * These arrays are written only by initializeWSVGAScanPaper, and they are null until it runs.
     * Each keeps AUTO and SIZE_MIX, because neither hidden list names them.
     */
    public static volatile String[] scanPaper_list_rac = null;


    //リスト初期化用メソッド
    public static void initializeWSVGAScanPaper(){

    	// 1. 短縮名の定義設定を行う
        for( int i = 0; i < allPaperSizes.length; i++){
        	// AUTO and SIZE_MIX are placeholder ids, so they get no translation key.
        	if( "AUTO".equals( allPaperSizes[i] ) || "SIZE_MIX".equals( allPaperSizes[i]) ){
         		continue;
        	}
            // 翻訳キーを設定
            String str = allPaperSizes[i];
            StringBuffer tmpKey = new StringBuffer();
            tmpKey.append( "ScanSettingPlugin.").append( "tmp.common.scan-size.").append( str );
            String translatedKey = tmpKey.toString();

            // valueを設定
            String tmpKey_value = "";
            tmpKey_value = allPaperSizes[i];
            // StringUtils.replace changes every occurrence, not just the suffix. Lowercased,
            // "ISO_A4_LEF" gives "original_size_regular[@size]iso_a4_portrait".
            if( tmpKey_value.endsWith( "LEF" ) ){
            	tmpKey_value = StringUtils.replace( tmpKey_value, "LEF" , "portrait");
            } else if( tmpKey_value.endsWith( "SEF" ) ){
            	tmpKey_value = StringUtils.replace( tmpKey_value, "SEF" , "landscape");
            }

            // 翻訳元キーを設定
            String originalKey = new StringBuffer().append("original_size_regular[@size]").append( tmpKey_value.toLowerCase() ).toString();
            // 翻訳キーに翻訳元キーを設定
            PluginConfiguration.setString( translatedKey , originalKey );
        }

    	// 2. 短縮名の定義設定に合わせた並び替えを実施
        int length = allPaperSizes.length - 2;

        // Copies every entry after the first two. This depends on AUTO and SIZE_MIX staying at the
        // head of allPaperSizes.
        String[] tmpArr = new String[length];
        for( int i = 0; i < tmpArr.length; i++){
        	tmpArr[ i ] = allPaperSizes[ i + 2 ];
        }

        PluginConfiguration.setStringArray("ScanSettingPlugin.tmp.common.scan-size.order",  tmpArr);

        //　3. ワイドサイズ別の非表示の項目を除外
        scanPaper_list_A0 = ScanSettingUtility.getScanPaperList( allPaperSizes, a0HiddenPaperSizes );
        scanPaper_list_rac = ScanSettingUtility.getScanPaperList( allPaperSizes, racHiddenPaperSizes );

    }

	/**
	 * ワイドサイズ毎の原稿サイズ一覧を返します
	 *
	 * @param wideFormat ValueWorkのwide_format
	 * @return 原稿サイズ一覧
	 */

	public static final String[]	getScanPaperList( String wideFormat	)	{

		// Every branch below replaces this starting value.
		String[] list = scanPaper_list_A0;

		if( "WIDE_FORMAT_A0".equals( wideFormat ) ){
			list = scanPaper_list_A0;
		} else if( "WIDE_RAC".equals( wideFormat )) {
			list = scanPaper_list_rac;
		} else {
			// A0/RAC以外の場合は基本の原稿サイズ一覧を返す
			list = ScanSettingConstants.BASIC_SCANPAPER_LIST;
		}

		return list;
	}


    /**
     *
     * ワイドフォーマットA0（または、RAC）のモデルが変換済みかどうかをチェックします。
     * 変換済みと判定する条件は以下です。
     * 1. wideFormatが "WIDE_FORMAT_A0" か "WIDE_RAC" の末尾と一致する
     * 2. SizeRadioButtonGroupFilteringCandidatesとSizeRadioButtonGroupHiddenCandidatesのどちらにもMEXICO_OFICIO_SEFが無い
     *
     * @param model
     * @param wideFormat
     * @return 変換済みの場合true
     */
    public static final boolean isConvertedFromA0WideWVGA(Map model, String wideFormat ){

        List filteringCandidates = (List)model.get("SizeRadioButtonGroupFilteringCandidates");
        List hiddenCandidates = (List)model.get("SizeRadioButtonGroupHiddenCandidates");

        // The test is whether wideFormat is a suffix of either constant. "WIDE_RAC" and "RAC"
        // pass, "WIDE_A1" does not.
        if( !"WIDE_FORMAT_A0".endsWith( wideFormat )
        		&& !"WIDE_RAC".endsWith( wideFormat ) ){
                return false;
            }

        boolean isConverted = false;
        boolean oficioExistsOnFiltering = false;
        boolean oficioExistsOnHidden = false;

        if( filteringCandidates != null ){
            oficioExistsOnFiltering = filteringCandidates.contains("MEXICO_OFICIO_SEF");
        }
        if( hiddenCandidates != null ){
            oficioExistsOnHidden = hiddenCandidates.contains("MEXICO_OFICIO_SEF");
        }
        // A missing candidate list counts as not holding MEXICO_OFICIO_SEF. So a model with
        // neither list and a passing wideFormat is treated as converted.
        if( !oficioExistsOnFiltering && !oficioExistsOnHidden ){
            isConverted = true;
        }

        return isConverted;
    }

    public static final Map getOrientationAttribute(){
    	// A new map is returned each call. Keys are "<itemId>.<attribute>" and all values are
    	// strings.
    	Map eventResult = new HashMap();

        eventResult.put("LEFT_FEED" + ".colspan", "7");
        eventResult.put("TOP_FEED" + ".colspan", "7");
        eventResult.put("TOP_FEED" + ".column", "7");
        eventResult.put("OrientationReverseDirection" + ".column", "20");
        eventResult.put("OrientationReverseDirection" + ".visible", "true");

        return eventResult;
    }

}
