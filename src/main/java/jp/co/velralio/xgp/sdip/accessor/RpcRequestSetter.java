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
 * RPC要求XMLの作成を行います.
 *
 */
public class RpcRequestSetter extends AbstractXmlAccessor {

	/**
	 * Builds the request document. Every setter call is ignored, with no error, until one of the
	 * init overloads has run.
	 */
	private RpcSetter requestSetter = null;
	
	/**
	 * Starts a fresh document whose structure comes from createDocumentStructure, meaning a
	 * methodRequest root with the default encoding.
	 */
	public void init() {
		super.init();
		// A plain RpcSetter holds no key info. Whether the encrypted add methods can work with it
		// depends on RpcSetter.
		requestSetter = new RpcSetter();
	}
	
	/**
	 * Loads an existing request for editing. On an IOException the error is logged and rethrown,
	 * and requestSetter keeps its previous value.
	 */
	public void init(String filePath) throws IOException {
		try {
			super.init(filePath);
			requestSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(filePath).");
			throw ex;
		}
	}
	
	/**
	 * Same failure handling as init(filePath).
	 */
	public void init(String folderPath, String fileName) throws IOException {
		try {
			super.init(folderPath, fileName);
			requestSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(folderPath, fileName).");
			throw ex;
		}
	}
	
	/**
	 * Same failure handling as init(filePath); nothing is assigned if the base parse throws.
	 */
	public void init(InputStream is) throws IOException {
		try {
			super.init(is);
			requestSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcRequestSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is).");
			throw ex;
		}
	}
	
	/**
	 * 暗号化情報を指定して初期化します.
	 * 
	 * @param keyInfo 暗号化および復号化のための情報を持つインスタンス
	 */
	public void init(CryptKeyInfo keyInfo) {
		// The base init must run first, so the root exists before setters write into it.
		super.init();
		requestSetter = new RpcSetter(keyInfo);
	}
	
	/**
	 * 暗号化ユーティリティを指定して初期化します.
	 * 
	 * @param cryptUtil 暗号化情報に対する処理を提供するユーティリティ
	 */
	public void init(CryptUtil cryptUtil) {
		// Same as init(CryptKeyInfo), but the setter is given the utility rather than fixed key
		// info.
		super.init();
		requestSetter = new RpcSetter(cryptUtil);
	}
	
	/**
	 * RPC要求の要素にメソッド名を追加
	 * 
	 * @param methodName メソッド名の文字列
	 */
	public void setMethodName(String methodName) {
		if (requestSetter != null) {
			requestSetter.setMethodName(methodName, getRoot());
		}
	}
	
	/**
	 * RPC要求の要素に属性値を追加
	 * 
	 * @param tableName 要素の名前
	 * @param value 属性値
	 */
	public void setAttribute(String tableName, String value) {
		if (requestSetter != null) {
			requestSetter.setAttribute(tableName, value, getRoot());
		}
	}
	
	/**
	 * RPC要求に文字列型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をStringで指定
	 */
	public void addValueByString(String name, String value) {
		if (requestSetter != null) {
			// The false flag means this argument is always written unencrypted.
			requestSetter.addValueByString(name, value, getRoot(), false);
		}
	}
	
	/**
	 * 暗号化されたRPC要求文字列型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をStringで指定
	 */
	public void addEncryptedValueByString(String name, String value) {
		if (requestSetter != null) {
			// The true flag is forwarded, so encryption relies on the key info or cryptUtil given
			// at init.
			requestSetter.addValueByString(name, value, getRoot(), true);
		}
	}

	/**
	 * 暗号化または暗号化されていないRPC要求文字列型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をStringで指定
	 * @param encrypted 暗号化するかどうか
	 */
	public void addValueByString(String name, String value, boolean encrypted) {
		if (requestSetter != null) {
			requestSetter.addValueByString(name, value, getRoot(), encrypted);
		}
	}
	
	/**
	 * RPC要求にマップ型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をMapにセットして指定
	 */
	public void addValueByMap(String name, Map value) {
		if (requestSetter != null) {
			requestSetter.addValueByMap(name, value, getRoot(), false);
		}
	}
	
	/**
	 * 暗号化されたRPC要求マップ型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をMapにセットして指定
	 */
	public void addEncryptedValueByMap(String name, Map value) {
		if (requestSetter != null) {
			requestSetter.addValueByMap(name, value, getRoot(), true);
		}
	}
	
	/**
	 * 暗号化または暗号化されていないRPC要求マップ型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をMapにセットして指定
	 * @param encrypted 暗号化するかどうか
	 */
	public void addValueByMap(String name, Map value, boolean encrypted) {
		if (requestSetter != null) {
			requestSetter.addValueByMap(name, value, getRoot(), encrypted);
		}
	}
	
	/**
	 * RPC要求にリスト型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をListにセットして指定
	 */
	public void addValueByList(String name, List value) {
		if (requestSetter != null) {
			requestSetter.addValueByList(name, value, getRoot(), false);
		}
	}
	
	/**
	 * 暗号化されたRPC要求リスト型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をListにセットして指定
	 */
	public void addEncryptedValueByList(String name, List value) {
		if (requestSetter != null) {
			requestSetter.addValueByList(name, value, getRoot(), true);
		}
	}
	
	/**
	 * 暗号化または暗号化されていないRPC要求リスト型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 引数をListにセットして指定
	 * @param encrypted 暗号化するかどうか
	 */
	public void addValueByList(String name, List value, boolean encrypted) {
		if (requestSetter != null) {
			requestSetter.addValueByList(name, value, getRoot(), encrypted);
		}
	}

	/**
	 * RPC要求にCDATA型引数を追加
	 * 
	 * @param name 引数名
	 * @param value Documentオブジェクトで指定
	 */
	public void addValueByCData(String name, Document value) {
		if (requestSetter != null) {
			// CDATA, Subject, Integer, Long and Boolean values take no encrypt flag, so those
			// types cannot be marked encrypted through this class.
			requestSetter.addValueByCData(name, value, getRoot());
		}
	}
	
	/**
	 * RPC要求にサブジェクト型引数を追加
	 * 
	 * @param name 引数名
	 * @param value Java Subject クラスで指定
	 */
	public void addValueBySubject(String name, Subject value) {
		if (requestSetter != null) {
			requestSetter.addValueBySubject(name, value, getRoot());
		}
	}
	
	/**
	 * RPC要求に整数型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をIntegerオブジェクトで指定
	 */
	public void addValueByInteger(String name, Integer value) {
		if (requestSetter != null) {
			requestSetter.addValueByInteger(name, value, getRoot());
		}
	}
	
	/**
	 * RPC要求にLong整数型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をLongオブジェクトで指定
	 */
	public void addValueByLong(String name, Long value) {
		if (requestSetter != null) {
			requestSetter.addValueByLong(name, value, getRoot());
		}
	}
	
	/**
	 * RPC要求にBoolean型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 引数をBooleanオブジェクトで指定
	 */
	public void addValueByBoolean(String name, Boolean value) {
		if (requestSetter != null) {
			requestSetter.addValueByBoolean(name, value, getRoot());
		}
	}
	

	/**
	 * Called by the base class when it builds a new document. The root name "methodRequest" is
	 * what separates a request from a response.
	 */
	@Override
	protected void createDocumentStructure() {
		setDocumentEncoding(AbstractXmlAccessor.DEFAULT_ENCODING);
		setRootElement("methodRequest");
	}

}
