package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptKeyInfo;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * RPC応答を表す共通XMLの作成を行います.
 *
 */
public class RpcResponseSetter extends AbstractXmlAccessor {

	/**
	 * Builds the response document under a methodResponse root. Argument setters do nothing until
	 * an init overload assigns responseSetter.
	 */
	private RpcSetter responseSetter = null;
	
	/**
	 * Fresh document with a setter that has no crypt info.
	 */
	public void init() {
		super.init();
		responseSetter = new RpcSetter();
	}
	
	/**
	 * On an IOException the error is logged and rethrown, leaving responseSetter unchanged.
	 */
	public void init(String filePath) throws IOException {
		try {
			super.init(filePath);
			responseSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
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
			responseSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(folderPath, fileName).");
			throw ex;
		}
	}
	
	/**
	 * Same failure handling as init(filePath).
	 */
	public void init(InputStream is) throws IOException {
		try {
			super.init(is);
			responseSetter = new RpcSetter();
		} catch (IOException ex) {
			SystemLog.writeError(StringConstantsForRpcAccessor.DUMMY_JOB_ID, StringConstantsForRpcAccessor.COMPONENT_ID,
			        RpcResponseSetter.class.getSimpleName(), "init()", StringConstantsForRpcAccessor.ERROR_CODE_INITIALIZE_ERROR,
			        StringConstantsForRpcAccessor.ERROR_CODE_IGNORABLE_ERROR, "[Error] Failed to init(is).");
			throw ex;
		}
	}

	/**
	 * RPC応答クラス(暗号化初期化タイプ)を初期化します.
	 * 
	 * @param keyInfo 暗号化用の情報
	 */
	public void init(CryptKeyInfo keyInfo) {
		// The base init runs before the setter is created, so the root is ready.
		super.init();
		responseSetter = new RpcSetter(keyInfo);
	}
	
	/**
	 * RPC応答クラス(暗号化初期化タイプ)を初期化します.
	 * 
	 * @param cryptUtil 暗号化・復号化処理のためのユーティリティクラスです。
	 */
	public void init(CryptUtil cryptUtil) {
		// The setter is given the crypt utility in place of fixed key info.
		super.init();
		responseSetter = new RpcSetter(cryptUtil);
	}
	
	/**
	 * RPC応答の要素にメソッド名を追加
	 * 
	 * @param methodName メソッド名の文字列
	 */
	public void setMethodName(String methodName) {
		if (responseSetter != null) {
			responseSetter.setMethodName(methodName, getRoot());
		}
	}
	
	/**
	 * RPC応答の要素に属性値を追加
	 * 
	 * @param tableName 要素の名前
	 * @param value 属性値
	 */
	public void setAttribute(String tableName, String value) {
		if (responseSetter != null) {
			responseSetter.setAttribute(tableName, value, getRoot());
		}
	}
	
	/**
	 * RPC応答に文字列型の返値を設定します.
	 * 
	 * @param value 文字列表現で指定
	 */
	public void setReturnValueByString(String value) {
		// Unlike the other writers, this does not check responseSetter, so it works even before an
		// init overload runs. Each call appends another returnValue element; it never replaces an
		// existing one.
		if (value != null) {
			Element e = KDomUtil.addElement(getRoot(), "returnValue");
			KDomUtil.setAttribute(e, StringConstantsForRpcAccessor.TYPE, StringConstantsForRpcAccessor.STRING_TYPE);
			KDomUtil.addText(e, value);
		}
	}
	
	/**
	 * RPC応答の返値に文字列型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value 文字列表現で指定
	 */
	public void addReturnValueByString(String name, String value) {
		// A null name or value is ignored without any error. The value always goes in unencrypted.
		if (responseSetter != null && value!=null && name!=null) {
			// The first returnValue element is reused, so every named return argument collects
			// under one element. For example, two calls with names a and b give one returnValue
			// holding both a and b.
			Element e = KDomUtil.findTag(getRoot(), "returnValue");
			if (e==null) {
				e = KDomUtil.addElement(getRoot(), "returnValue");
			}
			responseSetter.addValueByString(name, value, e, false);
		}
	}
	
	/**
	 * RPC応答の返値にマップ型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value マップ表現で指定
	 */
	public void addReturnValueByMap(String name, Map value) {
		if (responseSetter != null && value!=null && name!=null) {
			// Same find-or-create rule as addReturnValueByString, so maps share that one
			// returnValue element.
			Element e = KDomUtil.findTag(getRoot(), "returnValue");
			if (e==null) {
				e = KDomUtil.addElement(getRoot(), "returnValue");
			}
			responseSetter.addValueByMap(name, value, e, false);
		}
	}
	
	/**
	 * RPC応答の返値にリスト型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value List表現で指定
	 */
	public void addReturnValueByList(String name, List value) {
		if (responseSetter != null && value!=null && name!=null) {
			// Same find-or-create rule for lists.
			Element e = KDomUtil.findTag(getRoot(), "returnValue");
			if (e==null) {
				e = KDomUtil.addElement(getRoot(), "returnValue");
			}
			responseSetter.addValueByList(name, value, e, false);
		}
	}
	
	/**
	 * RPC応答に文字列型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 文字列表現で指定
	 */
	public void addValueByString(String name, String value) {
		if (responseSetter != null) {
			// Plain arguments go directly under the root, not under returnValue.
			responseSetter.addValueByString(name, value, getRoot(), false);
		}
	}
	
	/**
	 * RPC応答に暗号化される文字列型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 文字列表現で指定
	 */
	public void addEncryptedValueByString(String name, String value) {
		if (responseSetter != null) {
			responseSetter.addValueByString(name, value, getRoot(), true);
		}
	}

	/**
	 * RPC応答に文字列型引数を追加 (暗号化フラグ指定)
	 * @param name 引数名
	 * @param value 文字列表現で指定
	 * @param encrypted 暗号化指定
	 */
	public void addValueByString(String name, String value, boolean encrypted) {
		if (responseSetter != null) {
			responseSetter.addValueByString(name, value, getRoot(), encrypted);
		}
	}
		
	/**
	 * RPC応答にマップ型引数を追加
	 * 
	 * @param name 引数名
	 * @param value マップ表現で指定
	 */
	public void addValueByMap(String name, Map value) {
		if (responseSetter != null) {
			responseSetter.addValueByMap(name, value, getRoot(), false);
		}
	}
	
	/**
	 * RPC応答に暗号化されるマップ型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value マップ表現で指定
	 */
	public void addEncryptedValueByMap(String name, Map value) {
		if (responseSetter != null) {
			responseSetter.addValueByMap(name, value, getRoot(), true);
		}
	}

	/**
	 * RPC応答にマップ型引数を追加 (暗号化フラグを指定 )
	 * 
	 * @param name 引数名
	 * @param value マップ表現で指定
	 * @param encrypted 子の暗号化指定
	 */
	public void addValueByMap(String name, Map value, boolean encrypted) {
		if (responseSetter != null) {
			responseSetter.addValueByMap(name, value, getRoot(), encrypted);
		}
	}
	
	/**
	 * RPC応答にリスト型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value リスト表現で指定
	 */
	public void addValueByList(String name, List value) {
		if (responseSetter != null) {
			responseSetter.addValueByList(name, value, getRoot(), false);
		}
	}
	
	/**
	 * RPC応答に暗号化されるリスト型引数を追加
	 * 
	 * @param name 引数名
	 * @param value リスト表現で指定
	 */
	public void addEncryptedValueByList(String name, List value) {
		if (responseSetter != null) {
			responseSetter.addValueByList(name, value, getRoot(), true);
		}
	}
	
	/**
	 * RPC応答にリスト型引数を追加します.
	 * 
	 * @param name 引数名
	 * @param value リスト表現で指定
	 * @param encrypted 暗号化指定
	 */
	public void addValueByList(String name, List value, boolean encrypted) {
		if (responseSetter != null) {
			responseSetter.addValueByList(name, value, getRoot(), encrypted);
		}
	}
	
	/**
	 * RPC応答にCDATA型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 文書型表現で指定
	 */
	public void addValueByCData(String name, Document value) {
		if (responseSetter != null) {
			responseSetter.addValueByCData(name, value, getRoot());
		}
	}
	
	/**
	 * RPC応答にサブジェクト型引数を追加
	 * 
	 * @param name 引数名
	 * @param value Subject表現で指定
	 */
	public void addValueBySubject(String name, Subject value) {
		if (responseSetter != null) {
			responseSetter.addValueBySubject(name, value, getRoot());
		}
	}
	
	/**
	 * RPC応答に符号付き整数型引数を追加
	 * 
	 * @param name 引数名
	 * @param value 整数型表現で指定
	 */
	public void addValueByInteger(String name, Integer value) {
		if (responseSetter != null) {
			responseSetter.addValueByInteger(name, value, getRoot());
		}
	}
	
	/**
	 * RPC応答に符号付きLong (long)整数型引数を追加
	 * 
	 * @param name 引数名
	 * @param value Long型表現で指定
	 */
	public void addValueByLong(String name, Long value) {
		if (responseSetter != null) {
			responseSetter.addValueByLong(name, value, getRoot());
		}
	}
	
	/**
	 * RPC応答にBoolean型引数を追加
	 * 
	 * @param name 引数名
	 * @param value Boolean型表現で指定
	 */
	public void addValueByBoolean(String name, Boolean value) {
		if (responseSetter != null) {
			responseSetter.addValueByBoolean(name, value, getRoot());
		}
	}

	/**
	 * The "methodResponse" root name separates this document from a "methodRequest" request.
	 */
	@Override
	protected void createDocumentStructure() {
		setDocumentEncoding(AbstractXmlAccessor.DEFAULT_ENCODING);
		setRootElement("methodResponse");
	}
}
