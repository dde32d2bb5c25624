/*
 * Carries one tool run's outcome: untagged output lines in list, a code starting at CODE_SUCCESS,
 * and the reported error text.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

/**
 * <p>コマンド実行結果を表すクラスです．<br/>
 * コマンド部品による情報をAPIで使用しやすい形式に加工して保持し<br/>
 * 呼び出し元に返します．<br/>
 *
 */
public class CmdResult {
    /** リスト部分の戻り */
    public java.util.ArrayList list = new java.util.ArrayList();
    /** エラーコード */
    public int    ecode = Consts.CODE_SUCCESS;
    /** エラーの種類 */
    public String errorNote;

    CmdResult() {}
}
