package jp.co.velralio.dsdk.framework.util.common;

/**
 * イベントハンドラインタフェース
 */
public interface EventHandler {}
