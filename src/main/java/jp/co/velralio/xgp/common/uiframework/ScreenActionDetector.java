package jp.co.velralio.xgp.common.uiframework;

import java.util.Map;

/**
 * <p> Description: それぞれの画面で固有なActionを実行するクラスです。 </p>
 */
public interface ScreenActionDetector {

	/**
	 * <p> それぞれの画面で固有なActionを実行するメソッドです。 </p>
	 *
	 * @param screenActionDefineName 固有なActionの一意なKEY
	 * @param sourceElementKey Actionを発生したUIPartsのID
	 * @param paramMap Actionのパラメタ
	 * @return Actionの実行結果
	 */
	public ActionResult doAction(String screenActionDefineName,String sourceElementKey, Map paramMap);

}
