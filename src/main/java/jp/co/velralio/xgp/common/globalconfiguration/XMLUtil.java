/*
 * Escapes and unescapes the five predefined XML entities by plain substring replacement, without
 * regular expressions.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * XMLのエンコードとデコードのユーティリティクラス
 */
class XMLUtil {
    public static String xmlEncode(String str, boolean dq){
        // The ampersand is escaped first, so the & in entities added by later steps is not escaped
        // again; dq wraps the result in double quotes.
        str = replaceString(str, "&", "&amp;");
        str = replaceString(str, "\"", "&quot;");
        str = replaceString(str, "<", "&lt;");
        str = replaceString(str, ">", "&gt;");
        str = replaceString(str, "\'", "&apos;");
        if(dq){
            str = "\""+str+"\"";
        }
        return str;
    }
        
    /**
     * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    public static String xmlDecode(String str){
        str = replaceString(str, "&quot;", "\"");
        str = replaceString(str, "&lt;", "<");
        str = replaceString(str, "&gt;", ">");
        str = replaceString(str, "&apos;", "\'");
        str = replaceString(str, "&amp;", "&");
        return str;
    }
    
    /**
     * Copies str into a new buffer, replacing each non-overlapping match of reg found left to
     * right. reg must not be empty, because an empty match would never move pos forward.
     */
    private static String replaceString(String str, String reg, String rep){
        StringBuffer buf = new StringBuffer();
        int pos = 0;
        int len = reg.length();
        for(;;){
            int wk = str.indexOf(reg, pos);
            if(-1 == wk){
                buf.append(str.substring(pos));
                break;
            }
            buf.append(str.substring(pos, wk)).append(rep);
            pos = wk + len;
        }
        return buf.toString();
    }
    
}
