/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Language): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

public class Language extends Enum {

    public static final Language ja = new Language("ja");
    public static final Language en = new Language("en");
    public static final Language de = new Language("de");
    public static final Language fr = new Language("fr");
    public static final Language it = new Language("it");
    public static final Language es = new Language("es");
    public static final Language nl = new Language("nl");
    public static final Language sv = new Language("sv");
    public static final Language no = new Language("no");
    public static final Language da = new Language("da");
    public static final Language fi = new Language("fi");
    public static final Language pt = new Language("pt");
    public static final Language pl = new Language("pl");
    public static final Language cs = new Language("cs");
    public static final Language hu = new Language("hu");
    public static final Language ru = new Language("ru");
    public static final Language tr = new Language("tr");
    public static final Language el = new Language("el");
    public static final Language ca = new Language("ca");
    public static final Language eu = new Language("eu");
    public static final Language ar = new Language("ar");
    public static final Language iw = new Language("iw");
    public static final Language th = new Language("th");
    public static final Language ko = new Language("ko");
    public static final Language zhCN = new Language("zhCN");
    public static final Language zhTW = new Language("zhTW");
    public static final Language auto = new Language("auto");
    public static final Language other = new Language("other");

    protected Language(String name) {
        super(name);
    }
}
