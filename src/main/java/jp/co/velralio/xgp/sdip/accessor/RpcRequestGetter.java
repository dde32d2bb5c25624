/*
 * Parses an RPC request XML document through the AbstractXmlAccessor base class and answers
 * queries about it by delegating to an RpcGetter helper. An init overload must run first: it loads
 * the document in the base class, then stores a new RpcGetter in requestGetter. Each query method
 * except getCryptKeyInfo checks that field and passes the current getRoot() element to the helper,
 * returning null (false for isEncrypted) when no helper exists yet.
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

public class RpcRequestGetter extends AbstractXmlAccessor {
	
	/**
	 * Stays null until an init overload completes; when an init throws, the assignment is skipped
	 * and any helper from an earlier init remains.
	 */
	private RpcGetter requestGetter = null;
	
	public void init() {
		// The no-source base init declares no IOException, so this overload has no logging path;
		// the helper is built from whatever root the base class now holds.
		super.init();
		requestGetter = new RpcGetter(getRoot());
	}
	
	public void init(String filePath) throws IOException {
		try {
			// The base load must finish before getRoot() is read, so the helper wraps the newly
			// loaded root rather than the previous one.
			super.init(filePath);
			requestGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			// Every overload logs under the same "init()" label and initialize error code; only
			// the message text names which overload failed. The exception is then rethrown
			// unchanged.
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID,StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(filePath).");
			throw ex;
		}
	}
	
	public void init(String folderPath, String fileName) throws IOException {
		try {
			super.init(folderPath, fileName);
			requestGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID,StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(folderPath, fileName).");
			throw ex;
		}
	}
	
	public void init(InputStream is) throws IOException {
		try {
			super.init(is);
			requestGetter = new RpcGetter(getRoot());
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID,StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is).");
			throw ex;
		}
	}
	
	/**
	 * 暗号化情報を指定して初期化を行います.
	 * @param is RPC要求のXML文字列を持つストリーム
	 * @param cryptUtil 暗号化用のユーティリティ
	 */
	public void init(InputStream is, CryptUtil cryptUtil) throws IOException {
		// As in the other overloads, a read failure is logged and rethrown, with requestGetter
		// unchanged.
		try {
			super.init(is);
			// Here the helper is built from the crypt utility, not from the root; the query
			// methods still hand it the root on each call, and getCryptKeyInfo reads from it.
			requestGetter = new RpcGetter(cryptUtil);
		} catch (IOException e) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID,StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestGetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is, cryptUtil).");
			// Also prints the stack trace to standard error, which the other overloads do not,
			// before rethrowing.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 復号化に必要な情報を保持したインスタンスを返します.
	 * @return 復号に必要な情報
	 */
	public CryptKeyInfo getCryptKeyInfo() {
		// No null check here: calling this before a successful init throws NullPointerException
		// instead of returning null like the query methods.
		return requestGetter.getCryptKeyInfo();
	}
	
	/**
	 * RPC要求でのメソッド名を取得
	 * 
	 * @return メソッド名の文字列
	 */
	public String getMethodName() {
		// The null guard covers use before a successful init.
		if (requestGetter != null) {
			return requestGetter.getMethodName(getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求の各要素に設定された属性値を取得
	 * 
	 * @param tableName 要素の名前
	 * @return 属性値
	 */
	public String getAttribute(String tableName) {
		if (requestGetter != null) {
			// getRoot() is fetched on every call rather than cached, so answers follow the
			// accessor's current document.
			return requestGetter.getAttribute(tableName, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求の引数リストを取得
	 * 
	 * @return 引数名リスト
	 */
	public List getArgumentNameList() {
		if (requestGetter != null) {
			return requestGetter.getArgumentNameList(getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求の引数が暗号化されているかどうかを取得
	 * 
	 * @param name 引数名
	 * @return 暗号化されていればtrue
	 */
	public boolean isEncrypted(String name) {
		if (requestGetter != null) {
			return requestGetter.isEncrypted(name, getRoot());
		}
		// The primitive return forces false when uninitialised, which callers cannot tell apart
		// from an argument that is present but not encrypted.
		return false;
	}
	
	/**
	 * RPC要求の文字列型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をStringとして返す
	 */
	public String getArgumentValueByString(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueByString(name, getRoot());
		}
		return null;
	}

	/**
	 * RPC要求のリスト型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をListとして返す
	 */
	public List getArgumentValueByList(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueByList(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求のマップ型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をMapとして返す
	 */
	public Map getArgumentValueByMap(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueByMap(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求のCDATA型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をXMLのDocumentとして返す
	 */
	public Document getArgumentValueByCdata(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueByCdata(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求のサブジェクト型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をJava Subject クラスとして返す
	 */
	public Subject getArgumentValueBySubject(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueBySubject(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求のint型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をintとして返す
	 */
	public Integer getArgumentValueByInteger(String name) {
		if (requestGetter != null) {
			// The boxed return lets null mark the uninitialised case; auto-unboxing the result
			// into an int without a null test would throw.
			return requestGetter.getArgumentValueByInteger(name, getRoot());
		}
		return null;
	}
	
	/**
	 * RPC要求のlong型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をlongとして返す
	 */
	public Long getArgumentValueByLong(String name) {
		if (requestGetter != null) {
			return requestGetter.getArgumentValueByLong(name, getRoot());
		}
		return null;
	}

	/**
	 * RPC要求のboolean型引数を取得
	 * 
	 * @param name 引数名
	 * @return 引数をbooleanとして返す
	 */
	public Boolean getArgumentValueByBoolean(String name) {
		if (requestGetter != null) {
			// Likewise null, not Boolean.FALSE, when no helper exists, so test for null before
			// using the result in a condition.
			return requestGetter.getArgumentValueByBoolean(name, getRoot());
		}
		return null;
	}
}
