package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Arrays;
import java.util.Locale;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * 画像の回転角度を設定から取得するクラスです。
 * <p>
 * カラー種別、片面・両面の指定などの組み合わせに則した回転角度を取得します。
 */
public class ImageRotation {
    /**
     * Only these color types are accepted; the match is case-sensitive, unlike the AUTO_SELECT
     * check below.
     */
    private static final String[] typeNames = { "GRAYSCALE_TYPE", "FULL_COLOR_MIXED_TYPE", "FULL_COLOR_PHOTO_TYPE",
            "AUTO_SELECT" };

    /**
     * Shared by all callers; the seven-argument overload puts its own configuration here for its
     * call only.
     */
    private static GlobalConfiguration configuration = null;

    /**
     * 回転角度を取得します。
     *
     * @param type String カラー種別
     * @param side String 片面・両面の指定文字列
     * @param group String 設定キーの構成要素
     * @param variant String 設定キーの構成要素（両面の場合のみ使用）
     * @param option String 設定キーの構成要素
     * @param scope String 設定の区分（該当するキーがない場合は DEFAULT を使用）
     * @return String[] 要素数2の回転角度。未対応のカラー種別などの場合はnull
     * @exception IllegalArgumentException 回転角度が取得できない場合
     */
    public static synchronized String[] getArmadaRotationAngle(final String type, final String side, final String group,
            final String variant, final String option, String scope) {
        if (configuration == null) {
            configuration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        }
        String[] list = null;

        // コンフィグタイプ名リストにないtypeはnullを返す
        if (!Arrays.asList(typeNames).contains(type)) { return null; }

        // If nothing is configured under the given scope, the lookup falls back to DEFAULT, except
        // for AUTO_SELECT with two sides, which returns null. For example scope "abc" checks keys
        // under "common.image-rotation.ABC.".
        if (configuration.getKeys(
                "common.image-rotation." + (scope + ".").toUpperCase(Locale.ENGLISH)).length == 0) {
            if ("AUTO_SELECT".equalsIgnoreCase(type)
                    && side.equalsIgnoreCase("_TWO_SIDED_")) { return null; }
            scope = "DEFAULT";
        }
        if (configuration != null) {
            // side must be "_ONE_SIDED" or "_TWO_SIDED_" in any case; other values leave list null
            // and end in IllegalArgumentException.
            if (side.equalsIgnoreCase("_ONE_SIDED")) {
                // 片面
                list = configuration.getStringArray("common.image-rotation."
                        + (scope + "." + group + side + "_" + option).toUpperCase(Locale.ENGLISH), null);
            } else if (side.equalsIgnoreCase("_TWO_SIDED_")) {
                // For scope "x", group "g", variant "v", option "o" the key is
                // "common.image-rotation.X.G_TWO_SIDED_V_O".
                list = configuration.getStringArray("common.image-rotation."
                        + (scope + "." + group + side + variant + "_" + option).toUpperCase(Locale.ENGLISH), null);
            }
        }
        // Exactly two angles are required; a missing or differently sized entry is an error, not a
        // null return.
        if (list == null || list.length != 2) {
            // 設定に回転情報なし
            throw new IllegalArgumentException();
        }

        return list;
    }

    /**
     * 指定された設定を使用して回転角度を取得します。
     *
     * @param type String カラー種別
     * @param side String 片面・両面の指定文字列
     * @param group String 設定キーの構成要素
     * @param variant String 設定キーの構成要素（両面の場合のみ使用）
     * @param option String 設定キーの構成要素
     * @param scope String 設定の区分（該当するキーがない場合は DEFAULT を使用）
     * @param configuration GlobalConfiguration object
     * @return String[] 要素数2の回転角度。未対応のカラー種別などの場合はnull
     * @exception IllegalArgumentException 回転角度が取得できない場合
     */
    public static synchronized String[] getArmadaRotationAngle(final String type, final String side, final String group,
            final String variant, final String option, final String scope, final GlobalConfiguration configuration) {
        // Stored in the static field for this call only, then the shared one is put back; both
        // overloads are synchronized, so no other call reads this configuration.
        GlobalConfiguration shared = ImageRotation.configuration;
        ImageRotation.configuration = configuration;
        try {
            return getArmadaRotationAngle(type, side, group, variant, option, scope);
        } finally {
            ImageRotation.configuration = shared;
        }
    }
}
