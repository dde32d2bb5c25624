/*
 * Wraps a single shared ScreenProvider behind one instance that the whole application reaches
 * through getInstance. initialize creates the default ScreenProviderUpLoader if no provider was
 * injected through setScreenProvider. Either call must come before the methods that use the
 * provider without a null check. Most methods pass their arguments to the provider and write the
 * elapsed time through SystemLogUtils.writePerformanceLog. Most turn a caught SSAException into an
 * SsaAdapterException whose source is this class name. isSuccess logs its failures and returns
 * false, and logout prints them and carries on.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.spul.ScreenProviderUpLoader;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.kxml2.kdom.Document;

/**
 * JSDK共通関数
 */
public class SsaAdapter {

    /** インスタンス */
    private static SsaAdapter instance = null;

    /** JSDK */
    private ScreenProvider screenProvider = null;

    /**
     * コンストラクター
     */
    private SsaAdapter() {
    }

    /**
     * @return instance
     */
    public static synchronized SsaAdapter getInstance() {
        // The static method is synchronized, so concurrent first calls still create one instance.
        // The provider it holds is therefore shared by every caller.
        if (instance == null) {
            instance = new SsaAdapter();
        }
        return instance;
    }


    /**
     * 送信ジョブが完了しているか問い合わせる
     * @param jobId ジョブID
     * @return true:完了 false:未完了
     * @throws XGAplException 
     * @throws NullPointerException
     */
    public boolean isComplete(String jobId) throws XGAplException, NullPointerException {

        // The null check comes before the provider check, so a null id throws even when no
        // provider has been set.
        if (jobId == null) {
            throw new NullPointerException();
        }
        
        boolean bIsComplate = false;

        // Without a provider the provider is never asked, and the job is reported as not complete
        // (false).
        if (screenProvider != null) {
            long timeForPerLog = System.currentTimeMillis();
            try {
                bIsComplate = this.screenProvider.isComplete(jobId);
            } catch (SSAException e) {
                // The wrapper's constructor resolves the error code and dialog message from the
                // SSAException's type. setSource records this class name, which
                // SystemLogUtils.writeExceptionLog later logs as the source.
                SsaAdapterException ex = new SsaAdapterException(e);
                ex.setSource(this.getClass().getName());
                throw ex;
            }
            // The timing is logged only when the call returns normally. A thrown exception leaves
            // this method before this line.
            SystemLogUtils.writePerformanceLog("ssaProvider.isComplete()", System.currentTimeMillis() - timeForPerLog);
        }

        return bIsComplate;
    }

    /**
     * 送信ジョブの成否判定を行う
     * @param jobId　ジョブID
     * @return true:正常終了 false:異常終了
     */
    public boolean isSuccess(String jobId) {

        boolean bRet = false;

        SimpleResult sRes = null;
        try {
        	long startTime = System.currentTimeMillis();
            // Only a normal return is timed. On SSAException, sRes stays null and the method ends
            // with false.
            sRes = this.screenProvider.getResult(jobId);
            SystemLogUtils.writePerformanceLog("ssaProvider.getResult()", System.currentTimeMillis() - startTime);
        } catch (SSAException e) {

            StringBuffer detail = new StringBuffer();

            detail.append("Job upload failed. SSAException occurred. ");
            detail.append("Exception message: ");
            detail.append(e.getMessage());
            // The failure is written to the system error log instead of being thrown, so callers
            // cannot tell a provider error from a failed job.
            SystemLog.writeError(
                    "", "sdipesac", "SsaAdapter.java", "isSuccess()",
                             0, detail.toString());
        }

        if (sRes != null) {
            // 1: 結果が文字列
            if (sRes.getResultType() == 1) {

                // The cast relies on result type 1 meaning a String result.
                String status = (String) sRes.getResult();

                // アップロード成功
                if (status.compareTo(SSAConstants.UPLOAD_STATUS_SUCCESS) == 0) {
                    // Only the success status constant yields true. The failure branches below and
                    // any unlisted status all leave bRet false.
                    bRet = true;
                }
                // アップロード失敗
                else if (status.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_REUPLOAD_FAILED) == 0) {
                    // アップロード失敗（再アップロードエラー）
                    bRet = false;
                } else if (status.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR) == 0) {
                    // アップロード失敗（Upcプラグインエラー）
                    bRet = false;
                } else if (status.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_UNKNOWN_ERROR) == 0) {
                    // アップロード失敗（不明なエラー）
                    bRet = false;
                }

            } else {
                // A non-string result is treated as failure and only noted in the debug log.
                SystemLogUtils.writeDebugLog("sRes is not string : " + sRes.getResultType());
            }
        } else {
            SystemLogUtils.writeDebugLog("sRes is null");
        }

        return bRet;
    }

    /**
     * JSDKを初期化する
     * @return ScreenProvider#initialize()の戻り値
     * @throws XGAplException
     */
    public synchronized String initialize() throws XGAplException {
        // 初期化時だけで可
        if (this.screenProvider == null) {
            // A provider injected earlier with setScreenProvider is kept. Repeated calls reuse the
            // same provider and call its initialize again.
            this.screenProvider = new ScreenProviderUpLoader();
        }
        try {
            // The provider's return value is passed back unchanged.
            return this.screenProvider.initialize();
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
    }

    /**
     * ScreenProviderを差し替えるためのメソッド
     * @param screenProvider
     */
    public void setScreenProvider(ScreenProvider screenProvider) {
        // This is not synchronized and replaces the provider for every user of the singleton. A
        // null here makes the null-checking methods return their defaults.
        this.screenProvider = screenProvider;
    }

    /**
     * 指定したSubjectと保存先に対し、書き込み可能かを判断する
     * @param subject
     * @param folder
     * @return
     * @throws SsaAdapterException
     */
    public boolean isAccessibleWithACL(Subject subject, String folder) throws SsaAdapterException {
        boolean flag = false;

        try {
            // With no provider the folder is reported as not writable (false).
            if (null != this.screenProvider) {
                long startTime = System.currentTimeMillis();
                flag = this.screenProvider.isAccessibleWithACL(subject, folder);
                SystemLogUtils.writePerformanceLog("ssaProvider.isAccessibleWithACL()", System.currentTimeMillis() - startTime);
            }
        } catch (SSAException e) {

            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }

        return flag;
    }

    /**
     * 指定したユーザー名とユーザー属性を元に、Subjectを生成し、ユーザ認証処理を行う<br>
     * @param userName ユーザー名
     * @param userAttrs ユーザー属性
     * @param backendAddress 認証対象サーバーのアドレス
     * @return Subject
     * @throws SsaAdapterException
     */
    public Subject login(String userName, Map userAttrs, String backendAddress) throws SsaAdapterException {
        Subject subject = null;
        try {
            // Unlike the four-argument login, this call has no provider null check and no timing
            // log.
            subject = this.screenProvider.login(userName, userAttrs, backendAddress);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
        return subject;
    }
    
    /**
     * 認証済みのSubjectを元に、CoordinatorName、Subject、userAttrs、backendAddressを指定して、Subjectを生成し直す。<br>
     * 
     * @param coordinatorName
     * @param sourceSubject
     * @param userAttrs
     * @param backendAddress
     * @return
     * @throws XGAplException
     */
    public Subject login(String coordinatorName, Subject sourceSubject, Map userAttrs, String backendAddress) throws XGAplException {
        Subject sub = null;
        long startTime = System.currentTimeMillis();
        try {
            // The subject is rebuilt from an already authenticated sourceSubject rather than from
            // credentials.
            sub = this.screenProvider.login(coordinatorName, sourceSubject, userAttrs, backendAddress);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
        SystemLogUtils.writePerformanceLog("ssaProvider.login()", System.currentTimeMillis() - startTime);
        return sub;
    }

    /**
     * 指定したユーザーをログアウトする。<br>
     * @param subject
     * @param userName ユーザー名
     * @param backendAddress 認証対象サーバのアドレス
     */
    public void logout(Subject subject, String userName, String backendAddress) {
        try {
		    long startTime = System.currentTimeMillis();
            // The provider takes the arguments in a different order from this method: userName,
            // backendAddress, subject.
            this.screenProvider.logout(userName, backendAddress, subject);
            SystemLogUtils.writePerformanceLog("ssaProvider.logout()", System.currentTimeMillis() - startTime);
        } catch (SSAException e) {

            // Logout failures are only printed to standard error. This method never passes an
            // exception on to its caller.
            e.printStackTrace();

            // ログアウトでは エラー処理 はしない。
            // 何もしない。

        }
    }

    /**
     * スキャニングされたデータを転送する<br>
     * 転送系スクリーンで使用される。<br>
     * 
     * @param processedFiles
     * @param target
     * @param backendAddress
     * @throws XGAplException
     */
    public void transmit(List processedFiles, List target, String backendAddress) throws XGAplException {

        // A null backendAddress returns silently: nothing is transmitted and nothing is logged.
        if (backendAddress == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            // The provider expects backendAddress first, ahead of the file and target lists.
            this.screenProvider.transmit(backendAddress, processedFiles, target);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
        SystemLogUtils.writePerformanceLog("ssaProvider.transmit()", System.currentTimeMillis() - startTime);

    }

    /**
     * 蓄積転送で使用される。<br>
     * ドキュメントをUIフレームワークへ渡す。<br>
     * 
     * @param processOptions
     * @param targetDoc ドキュメント
     * @param sourceSubject
     * @param backendAddress
     * @throws XGAplException
     */
    public void distribute(Map processOptions, Document targetDoc, Subject sourceSubject, String backendAddress)
            throws XGAplException {

        // As in transmit, a null backendAddress returns without distributing or logging.
        if (backendAddress == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            // The backendAddress argument moves to the front, and the other arguments keep their
            // order.
            this.screenProvider.distribute(backendAddress, processOptions, targetDoc,
                    sourceSubject);
        } catch (SSAException e) {
        	SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
        SystemLogUtils.writePerformanceLog("ssaProvider.distribute()", System.currentTimeMillis() - startTime);

    }

    /**
     * UIフレームワークとの接続を切る<br>
     * 
     * @param backendAddress セッションID
     * @throws XGAplException
     */
    public void terminate(String backendAddress) throws XGAplException {

        // Both checks must pass: with no provider or no address, the connection is left alone and
        // nothing is logged.
        if (this.screenProvider != null) {
            if (backendAddress != null) {
                long startTime = System.currentTimeMillis();
                try {
                    this.screenProvider.terminate(backendAddress);
                } catch (SSAException e) {
                    SsaAdapterException ex = new SsaAdapterException(e);
                    ex.setSource(this.getClass().getName());
                    throw ex;
                }
                SystemLogUtils.writePerformanceLog("ssaProvider.terminate()", System.currentTimeMillis() - startTime);
            }
        }
    }

    /**
     * UIフレームワークのデフォルト言語を取得する。<br>
     * 
     * @return デフォルト言語
     * @throws XGAplException
     */
    public String getSystemDefLang() throws XGAplException {
        String defLang = null;
        // Without a provider the method returns null instead of a language.
        if (null != this.screenProvider) {
            long startTime = System.currentTimeMillis();
            try {
                defLang = this.screenProvider.getDefaultLanguage();
            } catch (SSAException e) {
                SsaAdapterException ex = new SsaAdapterException(e);
                ex.setSource(this.getClass().getName());
                throw ex;
            }
            SystemLogUtils.writePerformanceLog("ssaProvider.getDefaultLanguage()", System.currentTimeMillis() - startTime);
        }
        return defLang;
    }

    /**
     * 指定したスクリーンIDに対応するスクリーンを取得する。<br>
     * 
     * @param screenId スクリーンID
     * @param subject ユーザーに対する実行権限
     * @param assetInfo スクリーンデータの取得条件情報
     * @param languageName 言語名
     * @throws XGAplException
     */
    public void loadScreen(String screenId, Subject subject, Map assetInfo, String languageName)
            throws XGAplException {

        try {
            // Unlike loadAuthScreenXml, this call writes no timing log.
            this.screenProvider.loadScreen(screenId, subject, assetInfo, languageName);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
    }

    /**
     * プロファイル/プロジェクトの設定値を取得する
     * @param id
     * @param type
     * @param userDefinedFlg
     * @return
     * @throws XGAplException
     */
    public Map getDistSettingItemProp(String id, String type, boolean userDefinedFlg) throws XGAplException {

        Map item = null;

        try {
            item = this.screenProvider.getDistSettingItemProp(id, type, userDefinedFlg);

        } catch (SSAException e) {
            // The item type is worked out only on failure. It picks which row of the error-code
            // table applies.
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());

            // setItemType resolves the error codes again, so TARGET_NOT_FOUND and
            // INVALID_RETURN_VALUE get the message for a profile or a project. An unrecognized
            // type string falls to ITEM_TYPE_UNKNOWN, and only rows that ignore the item type can
            // then match.
            if (SSAConstants.DIST_ITEM_TYPE_PROFILE.equals(type)) {
                // プロファイル
                ex.setItemType(XgSDiPConstants.ITEM_TYPE_PROFILE);
            } else if (SSAConstants.DIST_ITEM_TYPE_PROJECT.equals(type)) {
                // プロジェクト
                ex.setItemType(XgSDiPConstants.ITEM_TYPE_PROJECT);
            } else {
                // 不正
                ex.setItemType(XgSDiPConstants.ITEM_TYPE_UNKNOWN);
            }

            // The exception is thrown only after setItemType, so its codes already reflect the
            // item type.
            throw ex;
        }

        return item;
    }

    /**
     * スクリーンIDによるスクリーンデータを取得する。<br>
     * 
     * @param screenId スクリーンID
     * @param subject ユーザーに対する実行権限
     * @param assetInfo スクリーン属性
     * @param languageName 言語
     * @throws XGAplException
     */
    public void loadScreenById(String screenId, Subject subject, Map assetInfo, String languageName)
            throws XGAplException {

        try {
            this.screenProvider.loadScreenById(screenId, subject, assetInfo, languageName);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
    }

    /**
     * 認証スクリーンを読み込む。<br>
     * 
     * @param aAuthModuleId 認証モジュールID
     * @param aXmlPath ローカルスクリーンファイル(使用しない)
     * @param aScreenId スクリーンID
     * @param aLanguage 言語種類
     * @throws XGAplException
     */
    public void loadAuthScreenXml(String aAuthModuleId, String aXmlPath, String aScreenId,
            String aLanguage) throws XGAplException {

        long startTime = System.currentTimeMillis();
        try {
            // aXmlPath is not passed to the provider. Only the module id, screen id and language
            // are used.
            this.screenProvider.loadAuthScreen(aAuthModuleId, aScreenId, aLanguage);
        } catch (SSAException e) {
            SsaAdapterException ex = new SsaAdapterException(e);
            ex.setSource(this.getClass().getName());
            throw ex;
        }
        SystemLogUtils.writePerformanceLog("loadScreenXml - ssaProvider.loadScreenById()", System.currentTimeMillis()
                - startTime);
    }
}
