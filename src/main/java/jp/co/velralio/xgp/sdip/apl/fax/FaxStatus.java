/*
 * Decides whether a stored fax document should be taken in. It caches the fax-enable flag and six
 * per-line flags from the application properties, plus a list of six per-line reference times read
 * from the Global Configuration. isAccept accepts a document only when fax and its line are
 * enabled, entry is not locked, and the document was received after its line's reference time.
 * updateStatus re-reads the flags and stamps or clears the stored reference times before reloading
 * the list. All of this is static state shared by every caller without synchronization.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;

/**
 * アプリケーション設定の保持と、Faxファイルの受信可否(タイミング)判定を行うクラスです。
 */
public class FaxStatus {

    // Fax有効/無効設定
    private static boolean enabledFax = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX.getKeyName()));
    /**
     * Boolean.valueOf gives true only for "true" in any case, so a missing (null) property reads
     * as false. These flags stay cached until updateStatus runs.
     */
    private static boolean enabledG3Line1 = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_G3_1.getKeyName()));
    private static boolean enabledG3Line2 = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_G3_2.getKeyName()));
    private static boolean enabledG3Line3 = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_G3_3.getKeyName()));
    private static boolean enabledG4 = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_G4.getKeyName()));
    private static boolean enabledInternet = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_INTERNET.getKeyName()));
    private static boolean enabledIp= Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX_IP.getKeyName()));

    // 基準時刻
    private static List receptFromTimes = new ArrayList();

    static {
        // The index order is fixed: 0 is G3-1, 1 is G3-2, 2 is G3-3, 3 is G4, 4 is Internet and 5
        // is IP. isAccept relies on this order, and an entry is null when no time is stored for
        // that line.
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-1"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-2"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-3"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG4"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeInternet"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeIP"));
    }

    /**
     * Maps each line's enable-property key to the Global Configuration key of its reference time,
     * for use by syncLineStatus.
     */
    private static Map keyToTimeKey = new HashMap();
    static {
        keyToTimeKey.put(Property.ENABLED_FAX_G3_1.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-1");
        keyToTimeKey.put(Property.ENABLED_FAX_G3_2.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-2");
        keyToTimeKey.put(Property.ENABLED_FAX_G3_3.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-3");
        keyToTimeKey.put(Property.ENABLED_FAX_G4.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeG4");
        keyToTimeKey.put(Property.ENABLED_FAX_INTERNET.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeInternet");
        keyToTimeKey.put(Property.ENABLED_FAX_IP.getKeyName(), "XG-SDiP_Application.Environment.Fax.UpdatedTimeIP");
    }

    /**
     * 基準時刻リストを返します。
     * @return 基準時刻のリスト
     */
    public static List getReceptFromTimeList() {
        // Returns the live list, not a copy: updateStatus clears and refills it, and its entries
        // may be null.
        return receptFromTimes;
    }

    /**
     * Faxの受信可否設定を更新します。基準時刻リストも更新されます。
     */
    public static void updateStatus() {
        // enabledFax is refreshed first because syncLineStatus reads it to decide whether each
        // line's time is kept.
        enabledFax = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX.getKeyName()));
        enabledG3Line1 = syncLineStatus(enabledG3Line1, Property.ENABLED_FAX_G3_1.getKeyName());
        enabledG3Line2 = syncLineStatus(enabledG3Line2, Property.ENABLED_FAX_G3_2.getKeyName());
        enabledG3Line3 = syncLineStatus(enabledG3Line3, Property.ENABLED_FAX_G3_3.getKeyName());
        enabledG4 = syncLineStatus(enabledG4, Property.ENABLED_FAX_G4.getKeyName());
        enabledInternet = syncLineStatus(enabledInternet, Property.ENABLED_FAX_INTERNET.getKeyName());
        enabledIp = syncLineStatus(enabledIp, Property.ENABLED_FAX_IP.getKeyName());

        // The list is rebuilt from the configuration after syncLineStatus has written or cleared
        // the times, so it reflects those changes.
        receptFromTimes.clear();
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-1"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-2"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG3-3"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeG4"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeInternet"));
        receptFromTimes.add(getUpdatedTime("XG-SDiP_Application.Environment.Fax.UpdatedTimeIP"));
    }

    /**
     * Fax受信が可能かどうかを判定します。
     * @return 設定が有効の場合はtrue、無効の場合はfalse
     */
    public static boolean isEnableFax() {
        return enabledFax;
    }

    /**
     * 当該FAX文書が受信された文書であるか否かを判定します。
     * ロック中の場合にFAX受信を受け付けない。
     * @param infoFax FAXメッセージ受信時に通知される、Faxエンティティ内の通知時のファクス文章
     * @return 受信すべきならTrue.
     */
    public static boolean isAccept(FaxStorage infoFax) {

        boolean vaildDoc = false;
        // Uses the cached flags, so property changes take effect only after updateStatus. Line
        // codes 1 to 6 map to list indexes 0 to 5; any other code, or a locked entry, rejects the
        // document.
        if (enabledFax && !XgSDiPApplication.getAppInforMgr().isLockedEntry()) {

            final int destCode = infoFax.getLine();

            switch (destCode) {
            case 1:
                if (enabledG3Line1) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 0);
                }
                break;
            case 2:
                if (enabledG3Line2) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 1);
                }
                break;
            case 3:
                if (enabledG3Line3) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 2);
                }
                break;
            case 4:
                if (enabledG4) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 3);
                }
                break;
            case 5:
                if (enabledInternet) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 4);
                }
                    break;
            case 6:
                if (enabledIp) {
                    vaildDoc = isReceivedAfterUpdate(infoFax, 5);
                }
                    break;
            default:
                break;
            }
        }
        return vaildDoc;
    }


    /**
     * 当該FAX文書が処理対象としての候補であることを判定します。
     * すでに処理済みのものを対象とするか否かを判定します。
     * @param infoFax FAXメッセージ受信時に通知される、FaxEntityクラスによる当該ファクス文章
     * @return 処理対象とすべきならtrue、対象としないならfalse
     */
    public static boolean isProcessingCandidate(FaxStorage infoFax) {

        final boolean targetFlag = true;

        // 処理済みのものは処理対象としない
        if (FaxDocSupervisor.getInstance().isAlreadyProcessed(infoFax)) {
            // A document that FaxDocSupervisor reports as already processed is not a candidate;
            // every other document is.
            return false;
        }

        return targetFlag;
    }

    /**
     * 当該FAX文書が他スレッドですでに処理中でないかを確認します。
     * @param infoFax FAXメッセージ受信時に通知される、FaxEntityクラスによる当該ファクス文章
     * @return 処理中ならtrue
     */
    public static boolean isCurrentlyProcessing(FaxStorage infoFax) {
        return FaxDocSupervisor.getInstance().isCurrentlyProcessing(infoFax);
    }

    // 受信日時が基準時刻より後か否かを取得する。
    private static boolean isReceivedAfterUpdate(FaxStorage infoFax, int line) {
        boolean vaildDoc = false;
        // When no time is stored (null), every document on the line is rejected. The comparison is
        // strictly after, so a document received exactly at the reference time is also rejected.
        final Calendar updatedTime = (Calendar)receptFromTimes.get(line);
        if (updatedTime != null) {
            // Changing the time zone of the shared Calendar does not change the instant that
            // getTime returns, so the comparison uses absolute time.
            updatedTime.setTimeZone(TimeZone.getDefault());
            if (infoFax.getDate().after(updatedTime.getTime())) {
                vaildDoc = true;
            }

        }
        return vaildDoc;
    }

    // 設定から回線ごとの基準時刻を取得する。
    private static Calendar getUpdatedTime(String prefName) {
        Calendar calendar = null;
        // The time is stored as epoch milliseconds; when the key is absent, the method returns
        // null.
        if (getGlobalConfiguration().containsKey(prefName)) {
            final long updatedTime = getGlobalConfiguration().getLong(prefName);
            calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(new Date(updatedTime));
        }

        return calendar;
    }

    private static boolean syncLineStatus(boolean orgValue, String keyName) {
        boolean enabledLine = false;

        try {
            enabledLine = Boolean.valueOf(ApplicationProperty.getPropertyValue(keyName));
            // For example, switching line G3-1 from off to on while fax is on stamps the current
            // time, say 10:00 UTC. A fax received at 09:59 is then rejected, and one received at
            // 10:01 is accepted.
            if (enabledLine && enabledFax) { // 回線有効設定FAX
                if (orgValue != enabledLine && enabledLine) {
                    final Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    getGlobalConfiguration().setLong((String)keyToTimeKey.get(keyName), currentTime.getTime().getTime());
                } else if (enabledLine || enabledFax) {
                    if (!getGlobalConfiguration().containsKey((String)keyToTimeKey.get(keyName))) {
                        final Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        getGlobalConfiguration().setLong((String)keyToTimeKey.get(keyName), currentTime.getTime().getTime());
                    }
                }
            } else { // 回線無効設定FAX
                // Turning off either the line or fax as a whole removes the line's time, so
                // documents on that line are rejected until a new time is stamped.
                getGlobalConfiguration().clearProperty((String)keyToTimeKey.get(keyName));
            }
        } catch (Exception e) {
            // Failures are only printed. The flag read before the failure is still returned, or
            // false if reading the property itself failed.
            e.printStackTrace();
        }
        return enabledLine;
    }

    private static GlobalConfiguration getGlobalConfiguration() {
        GlobalConfiguration gConf = null;
        try {
            // Returns null, after printing the stack trace, when the factory throws.
            gConf = GlobalConfigurationFactory.getInstance();
        } catch (GlobalConfigurationException e) {
            e.printStackTrace();
        }
        return gConf;
    }

}
