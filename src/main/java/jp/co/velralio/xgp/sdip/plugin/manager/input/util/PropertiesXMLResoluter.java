/*
 * Builds a map of property values from a list of property schemas, replacing tokens in the values
 * flagged for resolution. Callers register lookup targets with setResoluteTarget before calling
 * getProperties. getProperties walks the schemas in order and sends string and string-list values
 * through putValue, which calls resolveValue only when the value's attribute map marks it for
 * resolution. resolveValue looks up the text before the first colon among the registered targets.
 * Only the "today" key is rewritten, through DateTokenResolver, which clamps a day stamp into the
 * range carried by the token.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlConsts;
import jp.co.velralio.xgp.sdip.accessor.PropertySchema;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * プロパティ定義からリゾルブしたプロパティ値を生成するクラスです。
 * 
 */
public class PropertiesXMLResoluter {
	
	
    /** 各プロパティ */
    private List schemas = null;

    /** 各プロパティ内の変数を解決する際に使用する */
    private Map resoluteTargets = null;
    
    
    /**
	 * デフォルトコンストラクタです。
	 */
	private PropertiesXMLResoluter() {
	}

	
    /**
     * constructor.
     *
     * @param schemas スキーマ定義情報リスト
     */
    public PropertiesXMLResoluter(List schemas) {
        // The schemas list is kept as given and read again on each getProperties call; each
        // element must be a PropertySchema or the cast there fails.
        this.schemas = schemas;
        // Targets start empty, so until setResoluteTarget is called every token comes back
        // unchanged from resolveValue.
        this.resoluteTargets = new HashMap();
    }
	
	
    /**
     * 各プロパティ内の変数を解決する際の基幹情報を設定します。
     *
     * @param key プロパティ定義内の変数に設定されている文字列
     * @param target 基幹情報
     */
    public void setResoluteTarget(String key, Object target) {
        // A null key is ignored and a repeated key replaces the earlier target. A null target may
        // still be stored under a key, and that key then counts as registered in resolveValue.
        if (key != null) {
            this.resoluteTargets.put(key, target);
        }
    }
    
    /**
     * プロパティ定義内にリゾルブ済のプロパティ値を保持したMapを返却します。
     * @return プロパティのMap
     */
    public Map getProperties() {
        Map properties = new HashMap();
        
        // The result is a fresh HashMap on each call; a later schema with the same id overwrites
        // an earlier one.
        for (int j = 0; j < this.schemas.size(); j++) {
            PropertySchema schema = (PropertySchema) this.schemas.get(j);
            
            if (schema.getType() == PropertySchema.TYPE_STRING) {
                putValue(properties, schema.getId(), schema.getValue(), schema.getValueAttributes());
            } else if (schema.getType() == PropertySchema.TYPE_STRING_LIST) {
                // For string lists the values and attributes are parallel lists: attribute element
                // i is the attribute map for value i. The loop runs over the attribute list's
                // size, so the value list must have at least that many entries.
                List values = (List) schema.getValue();
                List labels = (List) schema.getValueAttributes();
                List targets = new ArrayList();
                for (int i = 0; i < labels.size(); i++) {
                    // The empty key is passed only because putValue takes one; with a List
                    // container it is ignored, and values are appended in order.
                    putValue(targets, "", values.get(i), labels.get(i));
                }
                properties.put(schema.getId(), targets);
            } else {
                // Types other than the two string kinds are stored unchanged and never resolved.
                properties.put(schema.getId(), schema.getValue());
            }
        }
        
        return properties;
    }
    
    /**
     * コンテナ(MapまたはList)に値を格納します。
     *
     * @param container 格納するコンテナ
     * @param key コンテナがMapの場合に指定するキー
     * @param value 対象の文字列
     * @param valueAttributes 値の属性
     */
    @SuppressWarnings("unchecked")
    private void putValue(Object container, Object key, Object value, Object valueAttributes) {
        
        // The flag is read as text through Boolean.valueOf, so only a case-insensitive "true"
        // enables resolution. A missing entry or any other text stores the value as is. Resolution
        // casts the value to String.
        if (Boolean.valueOf((String) ((Map) valueAttributes).get(PropertiesXmlConsts.RESOLUTE)).booleanValue()) {
            if (container instanceof Map) {
                ((Map) container).put(key, resolveValue((String) value));
            } else if (container instanceof List) {
                ((List) container).add(resolveValue((String) value));
            }
        } else {
            if (container instanceof Map) {
                ((Map) container).put(key, value);
            } else if (container instanceof List) {
                ((List) container).add(value);
            }
        }
    }
    

    /**
     * 変数を解決します。
     * @param value 対象の文字列
     * @return 解決した後の文字列。文字列中に「:」を含む場合、「:」までの文字列を利用し、
     * どの条件にも合致しなければvalueが返る
     */
    private String resolveValue(String value) {
        
        DateTokenResolver dateTokenResolver = null;
        String resolvedValue = null;
        String targetKey = null;

        // The token name is the text before the first colon: "today:A:B" gives the key "today",
        // while "today" with no colon is its own key.
        int colonPos = value.indexOf(":");
        if (colonPos < 0) {
            targetKey = value;
        } else {
            targetKey = value.substring(0, colonPos);
        }

        // An unregistered name leaves the whole value unchanged, including the part after the
        // colon.
        if (!this.resoluteTargets.containsKey(targetKey)) {
            return value;
        }

        // "today" is the only key with a resolver; any other registered key also returns the value
        // unchanged.
        if (targetKey.equals("today")) {
            dateTokenResolver = new DateTokenResolver();
            resolvedValue = dateTokenResolver.resolveToday(this.resoluteTargets.get(targetKey), value);
        } else {
            resolvedValue = value;
        }
        
        return resolvedValue;
    }

    /**
     * 日付トークンを扱う実装です。
     * 
     *
     */
    final class DateTokenResolver {

        public DateTokenResolver() {
        }

        /**
         * サーバの日付を利用して、日付トークンを解決します。
         *
         * @param date 日付の取得値。日付自体と日付のタイムゾーンが必要
         * @param token 文字列(「today:開始日付:終了日付」の形式)
         * @return 日付を開始日付と終了日付の範囲に収めた文字列。日付の比較に失敗した場合は日付そのもの
         */
        public final String resolveToday(Object date, String token) {

            String formattedDate = null;

            // The target registered under "today" is expected to be a two-element list: epoch
            // milliseconds as a string, then a time zone ID. Anything else falls through to the
            // current system time below.
            if (date != null && date instanceof List) {
                List dateInfo = (List) date;
                if (dateInfo.size() == 2) {
                    
                    String timeValue = (String) dateInfo.get(0);

                    long time = 0L;

                    try {
                        // A value that does not parse leaves time at 0, the start of the epoch,
                        // rather than falling back to the current time.
                        time = Long.parseLong(timeValue);
                    } catch (NumberFormatException e) {
                        // 解析できない場合は0のまま
                    }
                    TimeZone timeZone = TimeZone.getTimeZone((String) dateInfo.get(1));

                    // The day is written as yyyyMMdd so the compare helpers can parse it back with
                    // the same pattern.
                    formattedDate = formatDate(time, timeZone, "yyyyMMdd");

                }
            }

            if (formattedDate == null) {
                formattedDate = formatDate(System.currentTimeMillis(), null, "yyyyMMdd");
            }

            StringTokenizer st = new StringTokenizer(token, ":");
            // The array is sized to skip the leading name: for "today:START:END" countTokens is 3,
            // giving two slots. StringTokenizer drops empty pieces, so "today::END" gives a single
            // slot holding END.
            String[] ranges = new String[st.countTokens() - 1];
            int i = 0;

            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken().toString();
                if (i != 0) { // skip first token
                    ranges[i - 1] = nextToken;
                }
                i++;
            }

            String resolved;
            try {
                // Clamping works in order. If the day is not after START (equal or earlier), START
                // is returned. Otherwise, if it is not before END, END is returned. Otherwise the
                // day itself is returned. A missing bound reached by these checks, or a bound that
                // strict parsing rejects, throws into the catch below.
                if (!isAfterDate(formattedDate, ranges[0])) {
                    resolved = ranges[0];
                } else if (!isBeforeDate(formattedDate, ranges[1])) {
                    resolved = ranges[1];
                } else {
                    resolved = formattedDate;
                }
            } catch (Exception e) {
                // Any failure, including an array index out of range, falls back to the formatted
                // day.
                resolved = formattedDate;
            }
            return resolved;
        }

        /**
         * 日付を変換します。
         *
         * @param time 変換する日付
         * @param timeZone タイムゾーン(使用せず、常にデフォルトのタイムゾーンで変換します)
         * @param pattern 日付パターン
         * @return 変換した日付文字列
         */
        private static String formatDate(long time, TimeZone timeZone, String pattern) {
            // Because the default zone is always used, the same millisecond value can give
            // different days on hosts whose default zones differ.
            FastDateFormat sdf = FastDateFormat.getInstance(pattern, TimeZone.getDefault());
            return sdf.format(new Date(time));
        }

        /**
         * 判定対象日付が基準日付より後かを判定します。
         *
         * @param targetDate 判定対象日付
         * @param baseDate 基準日付
         * @return 判定対象日付が基準日付より後の場合true
         * @throws ParseException 日付の解析に失敗した場合
         */
        private boolean isAfterDate(String targetDate, String baseDate) throws ParseException {
            DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Non-lenient parsing rejects impossible values such as month 13 instead of rolling
            // them forward, so such bounds end in the catch in resolveToday.
            sdf.setLenient(false);
            return sdf.parse(targetDate).after(sdf.parse(baseDate));
        }

        /**
         * 判定対象日付が基準日付より前かを判定します。
         *
         * @param targetDate 判定対象日付
         * @param baseDate 基準日付
         * @return 判定対象日付が基準日付より前の場合true
         * @throws ParseException 日付の解析に失敗した場合
         */
        private boolean isBeforeDate(String targetDate, String baseDate) throws ParseException {
            DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setLenient(false);
            // Both helpers compare strictly, so a day equal to a bound is neither after nor before
            // it, which is why resolveToday returns the bound in that case.
            return sdf.parse(targetDate).before(sdf.parse(baseDate));
        }
    }
}
