package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.List;
import java.util.Map;

/**
 * DynamicUIData内のパラメータを格納するクラス
 */
public class ParameterData {
	
	//UIパラメータ格納領域
    Map ui_parameters = null;
    //必須パラメータ格納領域
    List required_list = null;
    //暗号化対象パラメータ格納領域
    List encryption_target = null;
	
	/**
	 * Getter for a set of UI's parameters.
	 * @return parameters to use for getUIXML or processEvent.
	 */
	public Map getParameters(){
		// Null until setParameters is called; the map is returned as stored, not copied.
		return ui_parameters;
	}
	
	/**
	 * Getter of values to be inevitably needed for job execution.
	 * @return キーのみを格納したListオブジェクト
	 * <span lang="ja">キーのみを格納したListオブジェクト</span>
	 * <span lang="en">List object that stores only keys</span>
	 */
	public List getRequiredParameters(){
		// Per the getter's own description, the list holds only keys, which are expected to match
		// keys in the UI parameter map. Returns null if the list was never set.
		return required_list;
	}
	
	/**
	 * prameters as targets of encryption.
	 * 暗号化対象パラメータリストを渡す
	 * 
	 * @return parameters as targets of encryption.
	 * 暗号化対象パラメータリスト
	 */
	public List getEncryptionTarget(){
		// Null if never set. A caller must treat null as meaning there are no encryption targets.
		return encryption_target;
	}
	
	/**
	 * Setter of UI's parameter.
	 * @param params UI parameters.
	 * UIパラメータを設定する。
	 */
	public void setParameters(Map params) {
		this.ui_parameters = params;
	}
	/**
	 * Setter of values to be inevitably needed for job execution.
	 */
	public void setRequiredParameters(List required_list) {
		// The list is kept by reference, so changes the caller makes later are visible here.
		this.required_list = required_list;
	}
	/**
	 * prameters as targets of encryption.
	 * 暗号化対象パラメータをセットする
	 * 
	 * @param target_list prameters as targets of encryption
	 * 暗号化対象パラメータリストを渡す
	 */
	public void setEncryptionTarget(List target_list) {
		this.encryption_target = target_list;
	}
}
