package jp.co.velralio.xgp.common.log.appender.joblog;

/**
 * ログ削除をサープレスするインターフェース.<br>
 */
public interface PurgeSelector {
    /**
     * ログ削除インターフェース.
     *
     * @param line                      削除対象レコード
     * @return                          true  削除対象
     */
    public boolean check(String line);
}
