package com.izforge.izpack.util;

/**
 * Names of the install variables of the server product (web server, NT service, shortcuts,
 * languages) and the language codes it derives from the installer's ISO3 locale.
 */
public final class XGSDiPConsts {

    private XGSDiPConsts() {
    }

    /** WEB_SERVER_TYPE is IIS or "jetty". */
    public static final String WEB_SERVER_TYPE = "WEB_SERVER_TYPE";
    /**
     * The value that WEB_SERVER_TYPE is compared against.
     */
    public static final String IIS = "IIS";
    public static final String VIRTUAL_DIR_NAME = "VIRTUAL_DIR_NAME";
    public static final String REAL_DIR_PATH = "REAL_DIR_PATH";
    public static final String ACCESS_MODE = "ACCESS_MODE";
    public static final String HTTP_PORT_NO = "HTTP_PORT_NO";
    public static final String HTTPS_PORT_NO = "HTTPS_PORT_NO";
    public static final String IIS_EXIST = "IIS_EXIST";
    public static final String IIS_SETTING_SUCCESS = "IIS_SETTING_SUCCESS";

    public static final String IISWITHJETTY_VIRTUAL_DIR_NAME = "IISWITHJETTY_VIRTUAL_DIR_NAME";
    public static final String IISWITHJETTY_FILTER_NAME = "IISWITHJETTY_FILTER_NAME";
    public static final String IISWITHJETTY_DLL_PATH = "IISWITHJETTY_DLL_PATH";
    public static final String IISWITHJETTY_REAL_DIR_PATH = "IISWITHJETTY_REAL_DIR_PATH";
    public static final String IISWITHJETTY_ACCESS_MODE = "IISWITHJETTY_ACCESS_MODE";

    public static final String NET_SERVICE_NAME = "NET_SERVICE_NAME";
    public static final String NET_SERVICE_DISPLAYNAME = "NET_SERVICE_DISPLAYNAME";

    public static final String SHORTCUTNAME_ACTIVATION = "SHORTCUTNAME_ACTIVATION";
    public static final String SHORTCUTNAME_ADMINTOOL = "SHORTCUTNAME_ADMINTOOL";
    public static final String SHORTCUTNAME_APP_ADMINTOOL = "SHORTCUTNAME_APP_ADMINTOOL";
    public static final String SHORTCUTNAME_MANUAL = "SHORTCUTNAME_MANUAL";
    public static final String SHORTCUTNAME_README = "SHORTCUTNAME_README";
    public static final String SHORTCUTNAME_SSLSETTING = "SHORTCUTNAME_SSLSETTING";

    public static final String SSL_LANG_TYPE = "SSL_LANG_TYPE";
    public static final String GC_LANG_TYPE = "GC_LANG_TYPE";
    public static final String ISO2_LANG_TYPE = "ISO2_LANG_TYPE";

    /** Variable: path of the .rcd file copied into the install folder. */
    public static final String RCD_PATH = "RCD_PATH";
    /** Attribute: List of the files (each starting with a separator) that mark a data folder of the product. */
    public static final String FILES_IN_DATAPATH = "FILES_IN_DATAPATH";

    /** ISO3 installer locales and their two-letter language and GlobalConfiguration locale. */
    private static final String[][] LANGS = {
        {"eng", "en", "en_US"}, {"jpn", "ja", "ja_JP"}, {"fra", "fr", "fr_FR"}, {"deu", "de", "de_DE"},
        {"ita", "it", "it_IT"}, {"spa", "es", "es_ES"}, {"chn", "zh", "zh_CN"}, {"kor", "ko", "ko_KR"},
    };

    /**
     * The group "Everyone" for icacls, as its well-known SID, which every Windows language accepts.
     */
    public static String getTerm4Everyone() {
        return "*S-1-1-0";
    }

    public static String getSSLLangType(String iso3) {
        // Reads the same column as getISO2LangType, so both give the same two-letter code.
        return lang(iso3)[1];
    }

    public static String getGCLangType(String iso3) {
        // "jpn" gives "ja_JP", and an unknown locale gives "en_US".
        return lang(iso3)[2];
    }

    public static String getISO2LangType(String iso3) {
        return lang(iso3)[1];
    }

    /** Unknown locales take English. */
    private static String[] lang(String iso3) {
        for (int i = 0; i < LANGS.length; i++) {
            // Case-insensitive. A null locale matches nothing and gets English.
            if (LANGS[i][0].equalsIgnoreCase(iso3)) {
                return LANGS[i];
            }
        }
        // The first row is the fallback, so English must stay first in LANGS.
        return LANGS[0];
    }
}
