/*
 * Parses an RPC response XML document via the AbstractXmlAccessor base and exposes its method
 * name, attributes and typed arguments through an RpcGetter stored in responseGetter. An init
 * overload must succeed before querying; the query methods pass the current getRoot() element to
 * the helper on each call and return null, or false for isEncrypted, while the field is still
 * null. The overload taking a CryptUtil logs a read failure without rethrowing, so its normal
 * return does not prove a document was loaded.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptKeyInfo;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.kxml2.kdom.Document;

/**
 * XML文字列をメモリ上に保持・編集します.
 * RPC応答XMLの解析を行います.
 *
 */
public class RpcResponseGetter extends AbstractXmlAccessor {
	
	/**
	 * Null until an init overload assigns it; a failing init leaves the earlier value in place.
	 */
	private RpcGetter responseGetter = null;
	
	public void init() {
		super.init();
		responseGetter = new RpcGetter(getRoot());
	}
	
	public void init(String filePath) throws IOException {
		try {
			super.init(filePath);
			// Built only after the base load succeeds, so the helper wraps the freshly parsed
			// root.
			responseGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			// Logged with the shared initialize error code and the generic "init()" label, then
			// rethrown so the caller sees the same IOException.
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(filePath).");
			throw ex;
		}
	}
	
	public void init(String folderPath, String fileName) throws IOException {
		try {
			super.init(folderPath, fileName);
			responseGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(folderPath, fileName).");
			throw ex;
		}
	}
	
	public void init(InputStream is) throws IOException {
		try {
			super.init(is);
			responseGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is).");
			throw ex;
		}
	}
	
	/**
	 * RPC応答を読み込み、指定された暗号化ユーティリティで初期化します.
	 * @param is RPC応答 (InputStream)
	 * @param cryptUtil 暗号化ユーティリティ
	 */
	public void init(InputStream is, CryptUtil cryptUtil) {
		// Unlike the other stream overload, this one declares no checked exception: an IOException
		// is caught here and does not propagate.
		try {
			super.init(is);
			// The helper is built from the crypt utility rather than the root; queries still pass
			// getRoot() per call.
			responseGetter = new RpcGetter(cryptUtil);
		} catch (IOException e) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is, cryptUtil).");
			// After logging and printing the trace, the method returns normally; on a fresh
			// instance responseGetter stays null, so later queries return null or false and
			// getCryptKeyInfo throws NullPointerException.
			e.printStackTrace();
		}
	}
	
	/**
	 * 復号化に必要な情報を保持したインスタンスを返します.
	 * @return 復号に必要な情報
	 */
	public CryptKeyInfo getCryptKeyInfo() {
		// Dereferences the field with no null guard, so it requires a successful init first.
		return responseGetter.getCryptKeyInfo();
	}

	/**
	 * RPC応答でのメソッド名を取得
	 * 
	 * @return メソッド名の文字列
	 */
	public String getMethodName() {
		if (responseGetter != null) {
			return responseGetter.getMethodName(getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答の各要素に設定された属性値を取得
	 * 
	 * @param tableName 要素の名前
	 * @return 属性値
	 */
	public String getAttribute(String tableName) {
		if (responseGetter != null) {
			// The root is fetched on every call, not cached, so results follow the accessor's
			// current document.
			return responseGetter.getAttribute(tableName, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答の引数リストを取得
	 * 
	 * @return 引数名リスト
	 */
	public List getArgumentNameList() {
		if (responseGetter != null) {
			return responseGetter.getArgumentNameList(getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答の引数が暗号化されているかどうかを取得
	 * 
	 * @param name 引数名
	 * @return 暗号化されていればtrue
	 */
	public boolean isEncrypted(String name) {
		if (responseGetter != null) {
			return responseGetter.isEncrypted(name, getRoot());
		}
		// With a primitive return, the uninitialised fallback is false, indistinguishable from an
		// argument that is present but unencrypted.
		return false;
	}
	
	/**
	 * RPC応答の文字列型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をStringとして返す
	 */
	public String getArgumentValueByString(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueByString(name, getRoot());
		}
		return null;
	}

	/**
	 * RPC応答のリスト型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をListとして返す
	 */
	public List getArgumentValueByList(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueByList(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答のマップ型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をMapとして返す
	 */
	public Map getArgumentValueByMap(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueByMap(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答のCDATA型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をXMLのDocumentとして返す
	 */
	public Document getArgumentValueByCdata(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueByCdata(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答のサブジェクト型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をJava Subject クラスとして返す
	 */
	public Subject getArgumentValueBySubject(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueBySubject(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答のint型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をintとして返す
	 */
	public Integer getArgumentValueByInteger(String name) {
		if (responseGetter != null) {
			// Boxed Integer lets null mark the no-helper case; unboxing without a null test would
			// throw NullPointerException.
			return responseGetter.getArgumentValueByInteger(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC応答のlong型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をlongとして返す 
	 */
	public Long getArgumentValueByLong(String name) {
		if (responseGetter != null) {
			return responseGetter.getArgumentValueByLong(name, getRoot());
		}
		return null;
	}

	/**
	 * RPC応答のboolean型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をbooleanとして返す
	 */
	public Boolean getArgumentValueByBoolean(String name) {
		if (responseGetter != null) {
			// Null rather than Boolean.FALSE when no helper exists, so check for null before
			// unboxing.
			return responseGetter.getArgumentValueByBoolean(name, getRoot());
		}
		return null;
	}
	
}
