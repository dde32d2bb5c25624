/*
 * Rewrites 1.1-style authentication profiles in the backup's gc-runtime.bup into the 1.2 form, but
 * only for selected routes going from 1.1 to 1.2 within the UTIL grade or within the SMB grade.
 * convert sets the source file path and, for each matching route, the pattern folder in two
 * fields; the private handlers read both, so they must be set before
 * convertGCRuntimeForOldAuthProfile runs. That method loads the file and picks the unconverted
 * profiles. It passes each one to an AD, NT or LDAP handler according to its type text, then saves
 * the document back to the same source path.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.velralio.xgp.sdip.xgconverter.converter.Converter;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * <GC-Runtime.bupコンバーター>
 */
public class GCRuntimeConverter implements Converter {

	private final String _id;
	private String _BackupDataFolderPath = null;
	private String _patternFileFolderPath = null;
	

	/**
	 * Compared with the whole text of a profile's type element, so the text must match exactly,
	 * braces and quotes included, e.g. {"NT"}; any other type text leaves the profile unchanged.
	 */
	private String AUTH_TYPE_NT = "{\"NT\"}";
	private String AUTH_TYPE_AD = "{\"ActiveDirectory\"}";
	private String AUTH_TYPE_LDAP = "{\"LDAP\"}";
	
	private String _gcRunTimeFilePath = null;
	/**
	 * Suffix matched against element names under authentication; property names in the file use
	 * the same -hhhh character escape that encodePropertyName produces, such as -003a.
	 */
	private String AD_DEFAULT_REALM = "_ActiveDirectory-003akrb-003alibdefaults-003adefault_realm";

	public GCRuntimeConverter(String id, String backupDataFolderPath) {
		_id = id;
		_BackupDataFolderPath = backupDataFolderPath;
	}

	/**
	 * Ignores product; a conversion runs only for routes whose versions and grades match one of
	 * the two checks below, and every other route is skipped.
	 */
	public void convert(String product, RouteSelector rs, String srcBackupDataPath,
			String destBackupDataPath) throws XGConverterException {
		
		String destBackupDataFullPath = destBackupDataPath + _BackupDataFolderPath;
		
		List<RouteInfo> routes = rs.getSelectedRoute();

		// The gc-runtime file is both read from and saved back to this source-side path.
		_gcRunTimeFilePath = srcBackupDataPath + "MaintenanceProcessingAgent/gc/gc-runtime.bup";

		for (int index = 0; index < routes.size(); index++) {			
			RouteInfo info = routes.get(index);

			// Set per route before dispatch, because all three handlers build their pattern file
			// paths from this field.
			_patternFileFolderPath = XGConverterUtil.getConvertRulePathById(info,_id) + "Pattern/";

			// SMB to SMB runs the same conversion as UTIL to UTIL; a route matching neither pair
			// does nothing.
			if (info.srcVersion.equals("1.1") && info.destVersion.equals("1.2") && info.srcGrade.equals("UTIL") && info.destGrade.equals("UTIL")) {
				convertGCRuntimeForOldAuthProfile();
			} else if (info.srcVersion.equals("1.1") && info.destVersion.equals("1.2") && info.srcGrade.equals("SMB") && info.destGrade.equals("SMB")) {
				// UTILに対して古い認証プロファイルの変換を継承し行う
                convertGCRuntimeForOldAuthProfile();
            }
		}
	}

	/**
	 * Empty: this converter needs no preparatory step before convert.
	 */
	public void optimize(RouteSelector rs) throws XGConverterException {

	}

	/**
	 * 1.1世代の我社独自認証プロファイルを1.2世代の認証プロファイルに変換する
	 *
	 * @throws XGConverterException
	 */
	private void convertGCRuntimeForOldAuthProfile() throws XGConverterException {
		// Returns without saving when the root has no Authentication element or that element has
		// no profiles element. Otherwise the whole document, including elements outside the
		// profiles, is saved after every selected profile is handled, passing the file's
		// modification time read just before the write.
		Document document = XmlUtil.getDocument(_gcRunTimeFilePath);
		//config,authentication,profilesタグの下の要素外の要素(AuthRuleやrid_listなど)はコンバートしない
		// 認証プロファイルを制御する
		Element authProfile = XmlUtil.findTag(document.getRootElement(), "Authentication");
		if (authProfile == null) {
			return;
		}
		Element profiles = XmlUtil.findTag(authProfile, "profiles");
		if (profiles == null) {
			return;
		}
		
		// Only profiles named prof_ plus a UUID that lack an attributes child are returned, so
		// other profiles are left as they are.
		ArrayList<Element> profilesOf1_1 = getGCRuntimeProfilesOf1_1(profiles);
		
		for (int i = 0; i < profilesOf1_1.size(); i++) {
			Element authProfileOfXG1_1 = profilesOf1_1.get(i);

			Element type = XmlUtil.findTag(authProfileOfXG1_1, "type");
			//認証タイプ：AD
			String profileType = XmlUtil.getElementText(type);
			if (profileType.equals(AUTH_TYPE_AD)) {
				convertOldADAuthProfile(authProfileOfXG1_1);

				//認証タイプ：NT
			} else if (profileType.equals(AUTH_TYPE_NT)) {
				convertOldNTAuthProfile(authProfileOfXG1_1);

				//認証タイプ：LDAP
			} else if (profileType.equals(AUTH_TYPE_LDAP)) {
				convertOldLDAPAuthProfile(authProfileOfXG1_1);

			}
		}
		//保存
		XmlUtil.saveDocument(new File(_gcRunTimeFilePath).lastModified(), document, _gcRunTimeFilePath);
	}

	/**
	 *1.1世代の我社独自認証プロファイル（AD_TYPE）を1.2世代の我社独自認証プロファイルに変換する
	 */
	private void convertOldADAuthProfile(Element authProfileOfXG1_1) {
		
		// profileタグの下に属性追加：属性用パターンファイルの取り込み
		Document patternDoc1 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileAttributes.xml");
		// Index 2 counts every child node, text nodes included; inserting the sequence at the same
		// index next pushes these attributes to index 3, so the sequence ends up before them.
		authProfileOfXG1_1.addChild(2, patternDoc1.getRootElement());
		// profileタグの下にsequence追加：シーケンス用パターンファイルの取り込み
		Document patternDoc2 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileSequenceOfAD.xml");
		authProfileOfXG1_1.addChild(2, patternDoc2.getRootElement());

		Element authProfileConfig = XmlUtil.findTag(authProfileOfXG1_1, "config");
		
		// The realm loop below dereferences authentication directly, so config and authentication
		// must both exist.
		Element authentication = XmlUtil.findTag(authProfileConfig, "authentication");
			
		String realmName = null;
		// If several children end with the realm suffix, the last one's text wins; if none does,
		// realmName stays null and encodePropertyName throws NullPointerException.
		for(int childIndex = 0 ; childIndex < authentication.getChildCount() ; childIndex++) {
			if (authentication.getType(childIndex) != Node.ELEMENT) {
				continue;
			}
			Element child = authentication.getElement(childIndex);
			if (child.getName().endsWith(AD_DEFAULT_REALM)) {
				realmName = XmlUtil.getElementText(child);
			} 
		}
		// The realm is escaped the way it appears inside property names, e.g. a character rejected
		// by KeyChar with code 0x3A becomes -003a.
		realmName = encodePropertyName(realmName);
		
		// Builds the exact property name for the realm's master KDC, "-003a" + escaped realm +
		// "-005cmaster_kdc" after the prefix; unlike the realm lookup, the search below needs an
		// exact name match.
		String realmMasterKdcProp = "_ActiveDirectory-003akrb-003arealms-003a" 
			+ realmName + "-005cmaster_kdc";
  		String masterKdc = null;
		
		for(int childIndex = 0 ; childIndex < authentication.getChildCount() ; childIndex++) {
			if (authentication.getType(childIndex) != Node.ELEMENT) {
				continue;
			}
			Element child = authentication.getElement(childIndex);
			if (child.getName().equals(realmMasterKdcProp)) {
				masterKdc = XmlUtil.getElementText(child);
			} 
		}
		Element disServerName = new Element();
		disServerName.setName("display_server_name");
		disServerName.addChild(Node.TEXT, masterKdc);
		disServerName.setAttribute(null, "type", "String");
		
		// The new display_server_name element is inserted at child index 2 of authentication,
		// moving whatever was at that index and after it one place down.
		authentication.addChild(2, disServerName);
	}
	
	/**
	 *1.1世代の我社独自認証プロファイル（NT_TYPE）を1.2世代の我社独自認証プロファイルに変換する
	 */
	private void convertOldNTAuthProfile(Element authProfileOfXG1_1) {
		
		//profileタグの下に属性追加：属性用パターンファイルの取り込み
		Document patternDoc1 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileAttributes.xml");
		authProfileOfXG1_1.addChild(2, patternDoc1.getRootElement());
		// profileタグの下にsequence追加：シーケンス用パターンファイルの取り込み
		Document patternDoc2 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileSequenceOfNT.xml");
		authProfileOfXG1_1.addChild(2, patternDoc2.getRootElement());

		Element authProfileConfig = XmlUtil.findTag(authProfileOfXG1_1, "config");
		Element authentication = XmlUtil.findTag(authProfileConfig, "authentication");
			
		// The displayed server name is the text of the _NT-003antauth-003adc property, copied
		// unchanged.
		String serverName = XmlUtil.getElementText(XmlUtil.findTag(authentication , "_NT-003antauth-003adc"));
		
		Element disServerName = new Element();
		disServerName.setName("display_server_name");
		disServerName.setAttribute(null, "type", "String");
		disServerName.addChild(Node.TEXT, serverName);
		
		authentication.addChild(2, disServerName);
	}

	/**
	 * 1.1世代の我社独自認証プロファイル（LDAP_TYPE）を1.2世代の我社独自認証プロファイルに変換する
	 */
	private void convertOldLDAPAuthProfile(Element authProfileOfXG1_1) {
		
		//profileタグの下に属性追加：属性用パターンファイルの取り込み
		Document patternDoc1 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileAttributes.xml");
		authProfileOfXG1_1.addChild(2, patternDoc1.getRootElement());
		// profileタグの下にsequence追加：シーケンス用パターンファイルの取り込み
		Document patternDoc2 = XmlUtil.getDocument(_patternFileFolderPath + "authProfileSequenceOfLDAP.xml");
		authProfileOfXG1_1.addChild(2, patternDoc2.getRootElement());

		Element authProfileConfig = XmlUtil.findTag(authProfileOfXG1_1, "config");
		Element authentication = XmlUtil.findTag(authProfileConfig, "authentication");
			
		String provUrl = XmlUtil.getElementText(XmlUtil.findTag(authentication , "_LDAP-003aproviderUrl"));
		
		provUrl = provUrl.replace("ldap://", "");
		
		// ポート指定がない場合はURL全体をサーバ名とする
		int portIndex = provUrl.indexOf(":");
		String serverName = portIndex < 0 ? provUrl : provUrl.substring(0, portIndex);
		
		Element disServerName = new Element();
		disServerName.setName("display_server_name");
		disServerName.setAttribute(null, "type", "String");
		disServerName.addChild(Node.TEXT, serverName);
		
		authentication.addChild(2, disServerName);
	}


	/**
	 * gc-runtime.bupの1.1世代の認証プロファイルを取得する
	 *
	 * @param profiles profilesタグ
	 * @return 1.1世代の認証プロファイル要素のリスト
	 */
	private ArrayList getGCRuntimeProfilesOf1_1(Element profiles) {
		
		// Raw list that only ever receives Element entries; the caller reads it as
		// ArrayList<Element>.
		ArrayList result = new ArrayList();
		
		if (profiles == null) {
			return result;
		}
		
		//1.1世代認証プロファイルID命名ルール
        String profileNamePrefix = "prof_";

        // Walks direct children only, skipping text and other non-element nodes.
        for (int index = 0; index < profiles.getChildCount(); index++) {
            if (profiles.getType(index) != Node.ELEMENT) {
                continue;
            }
            Element authProfileOfXG1_1 = (Element) profiles.getChild(index);
            String profileName = authProfileOfXG1_1.getName();

            //xg1.1世代認証プロファイルID命名ルールに準拠しているか否かチェック
            //１．認証プロファイルＩＤ命名ルールをチェックする
            if (!profileName.startsWith(profileNamePrefix)) {
                continue;
            }
            // replace removes every prof_ occurrence, not just the leading one, so prof_ plus a
            // UUID leaves the bare UUID string for the check below.
            String uuid = profileName.replace(profileNamePrefix, "");
            
            try {
            	// Used only as a format check: a name such as prof_abc fails parsing and is
            	// skipped, while prof_ followed by five hyphen-separated hex groups passes.
            	UUID.fromString(uuid);
			} catch (IllegalArgumentException ex) {
				continue;
			}
            //２．attributesタグを持たない(未変換の)認証プロファイルか否かをチェック
            Element attributes = XmlUtil.findTag(authProfileOfXG1_1, "attributes");
            // A profile that already has an attributes child is treated as converted and left out.
            if (attributes == null) {
                result.add(authProfileOfXG1_1);
            }
        }
        return result;
	}
	
	
	/** propertyName文字使用可能flag */
    private static class KeyChar {
        /**
         * Bitmap of 0x4000 bytes holding four characters per byte with two flag bits each, which
         * covers codes below 0x10000; a zero byte means neither flag is set for its four
         * characters.
         */
        private final static byte[] CHARS = new byte[0x4000];
        static {
            Arrays.fill(CHARS,  0x0C,  0x0E, (byte) 0xAA);
            CHARS[0x0E] = (byte) 0xA0;
            CHARS[0x10] = (byte) 0x3F;
            Arrays.fill(CHARS,  0x11,  0x16, (byte) 0xFF);
            CHARS[0x16] = (byte) 0xFC;
            CHARS[0x17] = (byte) 0x03;
            CHARS[0x18] = (byte) 0x3F;
            Arrays.fill(CHARS,  0x19,  0x1E, (byte) 0xFF);
            CHARS[0x1E] = (byte) 0xFC;
            CHARS[0x2D] = (byte) 0x02;
            Arrays.fill(CHARS,  0x30,  0x35, (byte) 0xFF);
            CHARS[0x35] = (byte) 0xFC;
            Arrays.fill(CHARS,  0x36,  0x3D, (byte) 0xFF);
            CHARS[0x3D] = (byte) 0xFC;
            Arrays.fill(CHARS,  0x3E,  0x4C, (byte) 0xFF);
            CHARS[0x4C] = (byte) 0xF0;
            Arrays.fill(CHARS,  0x4D,  0x4F, (byte) 0xFF);
            CHARS[0x4F] = (byte) 0xFC;
            CHARS[0x50] = (byte) 0x3F;
            CHARS[0x51] = (byte) 0xFF;
            CHARS[0x52] = (byte) 0xCF;
            Arrays.fill(CHARS,  0x53,  0x5F, (byte) 0xFF);
            CHARS[0x5F] = (byte) 0xFC;
            Arrays.fill(CHARS,  0x60,  0x70, (byte) 0xFF);
            CHARS[0x70] = (byte) 0xFC;
            CHARS[0x73] = (byte) 0x3F;
            Arrays.fill(CHARS,  0x74,  0x7C, (byte) 0xFF);
            CHARS[0x7C] = (byte) 0xC0;
            CHARS[0x7D] = (byte) 0xF0;
            CHARS[0x7E] = (byte) 0x0F;
            Arrays.fill(CHARS,  0x7F,  0x86, (byte) 0xFF);
            Arrays.fill(CHARS,  0x94,  0xAA, (byte) 0xFF);
            CHARS[0xAA] = (byte) 0xC0;
            CHARS[0xAE] = (byte) 0x03;
            Arrays.fill(CHARS,  0xAF,  0xB0, (byte) 0xFF);
            CHARS[0xB0] = (byte) 0xF0;
            CHARS[0xB4] = (byte) 0xA0;
        }
        
        /**
         * The flag for key is read from byte key / 4, using the mask chosen by key % 4, e.g. key 6
         * tests CHARS[1] against FIRST[2].
         */
        public static boolean isNCNameStart(int key) {
            // bit map
            final byte[] FIRST = new byte[] { 0x40, 0x10, 0x04, 0x01 };
            
            // The 0x10000 bound keeps key / 4 inside the 0x4000-byte table; larger codes return
            // false.
            if (0x10000 > key && 0 != (CHARS[key / 0x04] & FIRST[key % 0x04])) {
            	return true;
            } else {
            	return false;
            }
        }
        
        /**
         * Same lookup as isNCNameStart but using the other bit of each pair, so a character can be
         * allowed after the first position without being allowed first.
         */
        public static boolean isNCName(int key) {
            // bit map
            final byte[] REST = new byte[] { (byte) 0x80, 0x20, 0x08, 0x02 };
            
            if (0x10000 > key && 0 != (CHARS[key / 0x04] & REST[key % 0x04])) {
            	return true;
            } else {
            	return false;
            }
        }
        
        /**
         * False for null, for an empty name, when the first character fails isNCNameStart, or when
         * any later character fails isNCName.
         */
        public static boolean isValidName(String name) {
            if(null == name) {
                return false;
            }
            final int LEN;
            if(0 == (LEN = name.length())) {
                return false;
            }
            if(!isNCNameStart(name.charAt(0x00))) {
                return false;
            }
            
            for(int i = 0x01; i < LEN; i++) {
                if(!isNCName(name.charAt(i))) {
                    return false;
                }
            }
            
            return true;
        }
    }
	
	/**
	 * Escapes a name one character at a time. Characters accepted by KeyChar.isNCName are kept;
	 * rejected hyphens and dots get the two short escapes, and any other character becomes a
	 * hyphen plus four lowercase hex digits. Throws for null or empty input.
	 */
	static String encodePropertyName(final String name) {
        if(null == name) {
            throw new NullPointerException("name is null.");
        }
        
        final int LEN;
        // validate
        if(0 == (LEN = name.length())) {
            throw new IllegalArgumentException("name is empty.");
        }
        
        StringBuffer buffer = new StringBuffer(LEN + 0x01);

        for(int i = 0; i < LEN; i++)
        {
            final char CHAR;
            
            // 全ての文字に対して有効な文字か判定しつつ、
            if(KeyChar.isNCName(CHAR = name.charAt(i)))
            {
                // 有効な文字の場合、それをキーとする
                buffer.append(CHAR);
            }
            // '-'は"--"とescapeする
            else if('-' == CHAR)
            {
                // Doubling the hyphen keeps an escaped hyphen distinct from the -_ and -hhhh
                // escapes.
                buffer.append("--");
            }
            // '.'は"-_"とescapeする
            else if('.' == CHAR)
            {
                buffer.append("-_");
            }
            else
            {
                // The hyphen starts a four-digit hex escape of the UTF-16 code unit.
                buffer.append('-');
                
                // For codes below 0x1000, OR-ing in 0x10000 forces five hex digits and dropping
                // the first leaves four, e.g. 0x3A gives 1003a and then 003a; codes from 0x1000 up
                // already have four.
                if(0x1000 > CHAR)
                {
                    // 4桁に満たない場合、上位を0で埋めて4桁の16進表現を加える
                    buffer.append(Integer.toHexString(0x0001 << 0x10 | CHAR).substring(0x01));
                }
                else
                {
                    // 4桁の場合、そのまま16進表現を加える
                    buffer.append(Integer.toHexString(CHAR));
                }
            }
        }
        
        return buffer.toString();
    }
	
}
