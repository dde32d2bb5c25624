package jp.co.velralio.dsdk.framework.util.common;

import jp.co.velralio.dsdk.system.SystemInfo;

/**
 * モデルコード定義<br>
 * 	モデルコードの一覧
 */
public class ModelCodeInfo {
	/**
	 * Model codes are lower-case hexadecimal strings, matching the output of getPrefixModelCode.
	 */
	public static final String SERIAL_150000 = "150000";		// 150000～1affff
	public static final String MODEL_150001 = "150001";			// 上位8ビット 15 → 中置/診断機
	public static final String MODEL_150002 = "150002";			// 上位8ビット 15 → 中置/診断機 (N5e)
	public static final String SERIAL_160000 = "160000";		// 160000～1affff
	public static final String MODEL_160001 = "160001";			// 上位8ビット 16 → 後置
	public static final String MODEL_160002 = "160002";			// 上位8ビット 16 → 後置
	public static final String MODEL_16000B = "16000b";			// 上位8ビット 16 → 後置 (N5f)
	public static final String SERIAL_190000 = "190000";		// 190000～1a0000
	public static final String MODEL_190001 = "190001";			// 上位8ビット 19 → 後置(N5e1a,N5)
	public static final String MODEL_190002 = "190002";			// 上位8ビット 19 → 後置(N5e3a,N5)
	public static final String MODEL_190003 = "190003";			// 上位8ビット 19 → 後置(N5e5a,N5)
	public static final String SERIAL_1B0000 = "1b0000";		// 1b0000～1b0000
	public static final String MODEL_1B0001 = "1b0001";			// 上位8ビット 1b → 後置(N5e5b,N5)
	public static final String SERIAL_1C0000 = "1c0000";		// 1c0000～1affff
	public static final String MODEL_1C0001 = "1c0001";			// 上位8ビット 1c → 後置(N7f1a,N7)
	public static final String MODEL_1C0002 = "1c0002";			// 上位8ビット 1c → 後置(N7f3a,N7)
	public static final String MODEL_1C000B = "1c000b";			// 上位8ビット 1c → 後置(N71f1a,N71)
	public static final String MODEL_1C0019 = "1c0019";			// 上位8ビット 1c → 後置(N71f1b,N71)
	public static final String SERIAL_1F0000 = "1f0000";		// 1f0000～1affff
	public static final String MODEL_1F0001 = "1f0001";			// 上位8ビット 1f → 後置(N9a1)
	public static final String MODEL_1F0002 = "1f0002";			// 上位8ビット 1f → 後置(N9a2)
	public static final String MODEL_1F0003 = "1f0003";			// 上位8ビット 1f → 後置(N9a3)
	
	public static final String SERIAL_200000 = "200000";		// 200000～20ffff
	public static final String MODEL_200002 = "200002";			// 上位8ビット 20 → 後置(N5J a)(中華市場向け/PCFC,PFIM)
	public static final String MODEL_200003 = "200003";			// 上位8ビット 20 → 後置(N5J b)(中華市場向け/PFC)
	
	public static final String SERIAL_300000 = "300000";		// 300000～30ffff
	public static final String MODEL_300002 = "300002";			// 上位8ビット 30 → 後置(N61a1)
	public static final String MODEL_300003 = "300003";			// 上位8ビット 30 → 後置(N62a1)
	
	public static final String SERIAL_310000 = "310000";		// 310000～31ffff
	public static final String MODEL_310002 = "310002";			// 上位8ビット 31 → 後置(N63a1)
	public static final String MODEL_310003 = "310003";			// 上位8ビット 31 → 後置(N63f1)
	
	public static final String SERIAL_230000 = "230000";		// 230000～230001
	public static final String MODEL_230001 = "230001";			// 上位8ビット 23 → 後置(N7A1a)
	
	public static final String SERIAL_240000 = "240000";		// 240000～240003
	public static final String MODEL_240003 = "240003";			// 上位8ビット 24 → 後置(N7A3a)
	public static final String MODEL_240004 = "240004";			// 上位8ビット 24 → 後置(N7A3b)
	
	public static final String SERIAL_250000 = "250000";		// 250000～250002
	public static final String MODEL_250001 = "250001";			// 上位8ビット 25 → 後置(N7A5a)
	public static final String MODEL_250002 = "250002";			// 上位8ビット 25 → 後置(N7A5b)

	public static final String SERIAL_260000 = "260000";		// 260000～260003
	public static final String MODEL_260001 = "260001";			// 上位8ビット 26 → 後置(N7A6a)
	public static final String MODEL_260002 = "260002";			// 上位8ビット 26 → 後置(N7A6b)
	public static final String MODEL_260003 = "260003";			// 上位8ビット 26 → 後置(N7A6c)

	public static final String SERIAL_270000 = "270000";		// 270000～270003
	public static final String MODEL_270001 = "270001";			// 上位8ビット 27 → 後置(N7A7a)
	public static final String MODEL_270002 = "270002";			// 上位8ビット 27 → 後置(N7A7c)
	public static final String MODEL_270003 = "270003";			// 上位8ビット 27 → 後置(N7A7d)

	public static final String SERIAL_2E0000 = "2e0000";		// 2e0000～2e0002
	public static final String MODEL_2E0001 = "2e0001";			// 上位8ビット 2e → 後置(N14A1a)
	public static final String MODEL_2E0002 = "2e0002";			// 上位8ビット 2e → 後置(N14A1b)

	public static final String SERIAL_2F0000 = "2f0000";		// 2f0000～2f0002
	public static final String MODEL_2F0002 = "2f0002";			// 上位8ビット 2f → 後置(N15A1c)
	
	public static final String SERIAL_390000 = "390000";		// 390001～3a00FF
	public static final String MODEL_390000 = "390001";			// 中置(N8R+DAB_Type_R)
	
	public static final String SERIAL_370000 = "370000";		// 370000～370001
	public static final String MODEL_370001 = "370001";			// 上位8ビット 37 → 後置(N8A1a) 7800
	public static final String MODEL_370002 = "370002";			// 上位8ビット 37 → 後置(N8A1b) 9100
	
	public static final String SERIAL_3a0000 = "3a0000";		// 3a0000～3b00xx
	/**
	 * These values hold "3a...", matching their names.
	 */
	public static final String MODEL_3a0002 = "3a0002";			// 上位8ビット 3a → 後置 9(N9A2a)
	public static final String MODEL_3a0003 = "3a0003";			// 上位8ビット 3a → 後置 8(N8L2a)
	
	public static final String SERIAL_3b0000 = "3b0000";		// 3b0000～3c00xx
	public static final String MODEL_3b0002 = "3b0002";			// 上位8ビット 3b → 後置 9(N9A2b)
	public static final String MODEL_3b0003 = "3b0003";			// 上位8ビット 3b → 後置 8(N8L2b)
	
	/**
	 * Seven digits, unlike the six-digit codes above.
	 */
	public static final String SERIAL_41c0000 = "41c0000";		// 41c0000～41c0002
	public static final String MODEL_41c0001 = "41c0001";		// 41c0000～41c0001
	public static final String MODEL_41c0002 = "41c0002";		// 41c0002
	public static final String MODEL_3d0000 = "3d0000";			// 3d00xx ⇒ 中置? ※後置の場合あり
	
	public static final String MODEL_3f0000 = "3f0000";			// 上位8ビット 3d/3f → 後置
	public static final String MODEL_420000 = "420000";			// 上位8ビット 42 → 中置(N8LR+DAB_Type_R)

	
	
    /** モデルコード (key) */
    private static final String MODEL_CODE_KEY = "dsdk.machine.model.name";
    
    /** モデルコード */
    private static String modelCode = new SystemInfo().getProperty(MODEL_CODE_KEY);
	
    /**
     * モデル名を取得する。
     * 
     * @return モデル名
     */
    public static String getModelCode() {
        return modelCode;
    }
    
    /**
     * モデルコード (下位 16ビットを除いた値) を取得する。
     * 
     * @return モデルコード (下位 16ビットを除いた値)
     */
    public static String getPrefixModelCode() {
    	String modelCode = getModelCode();
        if((modelCode == null) || (modelCode.length() == 0)){
        	// Null or empty model codes give null, not an exception.
        	return null;
        }
        
    	// Clears the low 16 bits; "1c000b" gives "1c0000". Non-hex text throws
    	// NumberFormatException. Leading zeros are lost, and the result is lower case to match the
    	// constants.
    	int mod = Integer.parseInt(modelCode,16) & ~0xFFFF;
    	return Integer.toString(mod,16);
    }

}
