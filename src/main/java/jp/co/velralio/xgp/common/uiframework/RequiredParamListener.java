package jp.co.velralio.xgp.common.uiframework;

/**
 * <p>Description: 必須入力/非表示項目の変更を、UIParts 側に通知するインターフェースです。</p>
 * 
 */
public interface RequiredParamListener {

	
	/**
	 * 必須入力状態の変更を通知する
	 */	
	public void requiredParamChanged(boolean isRequiredParam);

	/**
	 * 指定フィールドの必須入力可否の変更を通知する
	 */	
	public void requiredAttributeChanged(String targetFieldI18nKey, boolean isRequiredAttribute);

}
