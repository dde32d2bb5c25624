package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

/**
 * ダイアログを表すマーカーインターフェース
 */
public interface XgAppDialog {

}
