package jp.co.velralio.xgp.sdip.ssa;

/**
 * 空カラムであることを表現するクラス．
 */
final class EmptyMarker {

}
