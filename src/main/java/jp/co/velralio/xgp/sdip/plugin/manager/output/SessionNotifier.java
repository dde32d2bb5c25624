package jp.co.velralio.xgp.sdip.plugin.manager.output;

import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

/**
 *コンポーネントのライフサイクル通知を受け取るインターフェイス（デバイス用）<br>
 * 
 */
public interface SessionNotifier
{

	/**
	 * セッション開始。<br>
	 * 
	 * @param sessionId
	 *            セッションID。<br>
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/>
	 *                <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。</dd>
	 *                <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *                <dd>state – maintenance中であることを示す。</dd>
	 *                <dt>PluginManagerException.INSUFFICIENT_SPACE</dt>
	 *                <dd>state – ディスク容量が不足することを示す。</dd>
	 *                <dt>PluginManagerException.RAM_SHORT</dt>
	 *                <dd>state – RAM不足が発生することを示す。</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – ファイルアクセス時に入出力エラーが発生したことを示す。</dd>
	 *                </dl>
	 * 
	 *                プラグインが例外をスローした場合は以下が通知される。 <br/> <dl> <dt></dt>
	 *                <dd>pluginId, state, comment - プラグインに指定された内容を返す。</dd>
	 *                </dl> <br/> 1つのプラグインから例外がスローされた場合、残りのプラグインの処理は継続しない。
	 */
	public void startSession(String sessionId) throws PluginManagerException;

	/**
	 * セッション終了。<br>
	 * 
	 * @param sessionId
	 *            セッションID。<br>
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/>
	 *                <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。</dd>
	 *                <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *                <dd>state – maintenance中であることを示す。</dd>
	 *                <dt>PluginManagerException.INSUFFICIENT_SPACE</dt>
	 *                <dd>state – ディスク容量が不足することを示す。</dd>
	 *                <dt>PluginManagerException.RAM_SHORT</dt>
	 *                <dd>state – RAM不足が発生することを示す。</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – ファイルアクセス時に入出力エラーが発生したことを示す。</dd>
	 *                </dl>
	 * 
	 *                プラグインが例外をスローした場合は以下が通知される。 <br/> <dl> <dt></dt>
	 *                <dd>pluginId, state, comment - プラグインに指定された内容を返す。</dd>
	 *                </dl> <br/> 1つのプラグインから例外がスローされた場合、残りのプラグインの処理は継続しない。
	 */
	public void terminateSession(String sessionId)
			throws PluginManagerException;

}
