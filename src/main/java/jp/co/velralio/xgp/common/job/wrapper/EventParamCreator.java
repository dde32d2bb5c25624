package jp.co.velralio.xgp.common.job.wrapper;

import java.util.Map;

/**
 * イベントのパラメータを生成するインタフェース
 */
public interface EventParamCreator {
    /**
     * パラメータを生成します。
     * 
     * @return パラメータ
     */
    Map createParam();
}
