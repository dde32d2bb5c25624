package jp.co.velralio.xgp.common.uc;

import java.util.List;
import java.util.Map;

/**
 * Unified Client 的なIF。
 */
public interface UnifiedClient
{

	/**
	 * @return @throws
	 *         UnifiedClientException
	 */
	List getApplicationIdList() throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @return @throws
	 *         UnifiedClientException
	 */
	List getPropertyNameList(String applicationId)
			throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @param name
	 * @return @throws
	 *         UnifiedClientException
	 */
	String getPropertyValue(String applicationId, String name)
			throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @return @throws
	 *         UnifiedClientException
	 */
	Map getProperties(String applicationId) throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @param name
	 * @param value
	 * @throws UnifiedClientException
	 */
	void setProperty(String applicationId, String name, String value)
			throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @param properties
	 * @throws UnifiedClientException
	 */
	void setProperties(String applicationId, Map properties)
			throws UnifiedClientException;

	/**
	 * @param applicationId
	 * @throws UnifiedClientException
	 */
	void clearProperties(String applicationId) throws UnifiedClientException;

	/**
	 * プロパティ名のリストを指定することで、機器のプロパティを取得します。
	 * 結果一覧のプロパティ名として UnifiedClientConstants.DEVICE_PROPS_* を使用可能 また、機器のプロパティの値は実際に表現可能な値が定義可能とします。
	 * 
	 * @param names
	 *            プロパティ名リスト
	 * @return プロパティ名とその値のマップ。値はjava.lang.Objectにて適切な型を使用すること。
	 * @throws UnifiedClientException
	 */
	Map getDeviceProperties(List names) throws UnifiedClientException;

	/**
	 * 機能のカテゴリのリストを指定することで、機器の機能を取得します。
	 * 結果マップ内のカテゴリ名として UnifiedClientConstants.CAPABILITY_CATAGORY_* を使用可能
	 * プロパティの値は実際に表現可能な値が定義可能とします。
	 * 
	 * @param categories
	 *            機能のカテゴリリスト
	 * @return 機能のカテゴリ名とその値のマップ。値はjava.lang.Objectにて適切な型を使用すること。
	 * @throws UnifiedClientException
	 */
	Map getCapabilities(String applicationId, List categories)
			throws UnifiedClientException;


	/**
	 * メッセージを送信する
	 * 
	 * @param address
	 *            送信先に限定したい場合アドレスを指定すること、指定しない場合はnullを指定すること。
	 * @param message
	 *            メッセージ
	 * @throws UnifiedClientException
	 */
	void sendMessage(String address, String message)
			throws UnifiedClientException;

}
