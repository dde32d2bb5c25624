package jp.co.velralio.xgp.sdip.distsetting;

/**
 * @brief Factoryリソース定義インタフェース
 * 
 */
public interface DistSettingManager {

	/**
	 * DistSettingのインタンスを生成する
	 * 
	 */
	public DistSetting createDistSetting();

}
