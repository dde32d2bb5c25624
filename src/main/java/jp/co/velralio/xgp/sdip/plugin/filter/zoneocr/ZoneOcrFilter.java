/*
 * Runs the zone OCR step of a document job. execute validates its parameters, checks licenses,
 * runs the external tool on one section's primary file and copies each key/value line the tool
 * returns into document properties; every outcome then goes through procError. procError chooses
 * stop (instruction 7) or continue (1) from the code and the error policy, resets the
 * LastResult_ZoneOCR property and attaches tracking data built by LogUtil. uiEvent fills the form
 * list from the tool's listup output. backup, restore and initializeSettings run the tool's other
 * commands and throw a PluginException on any non-success code, and the sync import and export
 * methods delegate to restore and backup.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.activation.LicensedClass;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SyncData;

/**
 * <p>Zone OCR Filter Pluginクラスです。</p>
 *
 */
public class ZoneOcrFilter
implements FilterPluginInterface, SyncData {

    /**
     * <p>実行処理</p>
     * @param p_doc ドキュメントハンドラ
     * @param p_params パラメータ
     * @param p_subject ユーザサブジェクト
     * @param p_param 呼び出し側から指定された値
     * @return 実行結果
     * @throws PluginException プラグイン処理で問題が起きた場合
     */
    public ProcessResult execute(
            DocumentHandler p_doc, Map p_params, Subject p_subject, int p_param)
    throws PluginException  {
  
        // jobId is read before validation because every error path logs with it. A null jobId is
        // rejected just below but is still passed to procError for logging.
        String jobId = p_doc.getPropertyByString(
                Consts.PREFIX_BASIC, Consts.PROP_JOBID);
        String formId = (String)p_params.get(Consts.PARAM_FORMID);
        String policy = (String)p_params.get(Consts.PARAM_POLICY);
        int sectionNo;
        try {
            // A missing or non-numeric section number ends up as 0 and so fails the sectionNo < 1
            // test. For example, "abc" gives 0 and is rejected, while "2" gives 2.
            sectionNo = Integer.parseInt(
                    null2empty((String)p_params.get(Consts.PARAM_SECTION_NO)) );
        } catch (NumberFormatException e) {
            sectionNo = 0;
        }
        // All four conditions must hold. The policy must equal "ignore" or "stop" exactly, since
        // the comparison is case-sensitive, and section numbers count from 1.
        if (jobId == null
                || formId == null
                || !(Consts.POLICY_IGNORE.equals(policy)
                || Consts.POLICY_STOP.equals(policy))
                || sectionNo < 1) {
            /** パラメータ例外 */
            final int ecode = Consts.CODE_INVALID_PARAMETER;
            // The note records all four inputs. Null values appear as "null", and an unparsable
            // section appears as 0.
            final String errNote =
                "jobId="+jobId+",formId="+formId+",errorPolicy="+policy+",sectionNo="+sectionNo;
            // An empty file name reaches only the tracking data, where a non-success code already
            // forces size and page count to 0. If the policy itself is invalid, for example null,
            // procError treats the result as a stop.
            return procError(p_doc, jobId, p_params, policy, "", ecode, errNote);
        }
        
        /** ライセンスの判定 */
        int ecode = checkLicense(jobId);
        // checkLicense returns only CODE_SUCCESS, CODE_NOT_ACTIVATED or CODE_INVALID_HFOPTION, and
        // the label below is chosen from that code.
        if (ecode != Consts.CODE_SUCCESS ) {
            /** ライセンスエラー */
            final StringBuffer errnote = new StringBuffer();
            errnote.append("ngLicense=" +
                (( ecode==Consts.CODE_NOT_ACTIVATED)?"zone ocr plugin":
                 ( (ecode==Consts.CODE_INVALID_HFOPTION)?"hot folder option":
                         "other")));
            // Both license codes stop the job in procError even when the policy is "ignore".
            return procError(p_doc, jobId, p_params, policy, "", ecode, errnote.toString());
        }

        /** セクション数が現状のドキュメントのセクション数より多い場合の異常 */
        if (p_doc.getSectionCount() < sectionNo) {
            // Together with the earlier check, this leaves 1 <= sectionNo <= getSectionCount()
            // from here on.
            final int ecodeSection = Consts.CODE_NOT_EXIST_SECTION;
            final String errNote =
                "sectionCount=" + p_doc.getSectionCount() + ",sectionNo=" + sectionNo;
            return procError(p_doc, jobId, p_params, policy, "", ecodeSection, errNote);
        }
        // The section's primary file goes to the tool and later to the tracking data, which reads
        // its size on success.
        String targetFileName = p_doc.getFilePath(sectionNo, DhConsts.PRIMARY);
        
        /** ＯＣＲ実行 */
        CmdResult result = Cmd.execute(jobId,
                new String[] {Cmd.CMD_EXEC_OCR, formId, targetFileName, policy});
        // The code is CODE_SUCCESS unless the tool printed an eno line (BASE_CODE+eno) or failed
        // to start (CODE_EXEC_OCR_ERROR). The property loop below runs even when this is a
        // failure.
        ecode = result.ecode;
        
        /** OCR結果をDHプロパティに設定 */
        for (int i=0; i<result.list.size(); i++) {
            // result.list holds only lines whose first token does not start with a space. Each is
            // re-split here: the first token becomes the key and the remaining tokens are joined
            // into the value.
            String[] keyAndValue  = Cmd.splitLine((String)result.list.get(i));
            // Each key replaces any existing values, so if the output repeats a key, the last line
            // wins.
            setDocProperty(p_doc, keyAndValue[0].toString(), keyAndValue[1].toString());
        }
        
        /** エラーハンドリング */
        return procError(p_doc, jobId, p_params, policy, targetFileName, ecode, result.errorNote);
    }
    
    /**
     * 実行結果の処理です。<br/>
     * エラーログを出力し、エラーステータスを設定します。<br/>
     * @param p_doc ドキュメントハンドラ
     * @param jobId ジョブID
     * @param p_params パラメータ
     * @param policy エラーポリシー
     * @param file ドキュメントハンドラ上のファイル名
     * @param code エラーコード
     * @param note エラーノート
     * @return 実行結果
     */
    private ExecuteResult procError(
            DocumentHandler p_doc,
            String jobId,
            Map p_params, String policy, String file,
            int code, String note) {

        ExecuteResult result = new ExecuteResult();
    
        /** ジョブ停止判定 */
        boolean isError = (code != Consts.CODE_SUCCESS
                && (!Consts.POLICY_IGNORE.equals(policy)
                        || (Consts.POLICY_IGNORE.equals(policy)
                                && ( (code == Consts.CODE_NOT_ACTIVATED)
                                    || (code == Consts.CODE_INVALID_HFOPTION) ) ) )
                );
        
        // isError is false on success. On any failure it is true when the policy is not "ignore",
        // including "stop" and null. Under "ignore" only CODE_NOT_ACTIVATED and
        // CODE_INVALID_HFOPTION stop the job; for example, "ignore" with CODE_EXEC_OCR_ERROR
        // continues.
        if (isError) {
            LogUtil.writeDebug(jobId, "execute()", code, "iserror=true");
        } else {
            LogUtil.writeDebug(jobId, "execute()", code, "iserror=false");
        }
        
        /** ZoneOCR結果プロパティを初期化する. */
        p_doc.deleteProperty(Consts.PREFIX_BASIC, Consts.PROP_ZONEERR_TAG);
        // The property is deleted first, so after a success it is absent and after any failure it
        // holds exactly "error", whatever the policy. A job that continues under "ignore" can
        // still detect the failure.
        if (code != Consts.CODE_SUCCESS) {
            /** エラーの場合は "error" を設定する*/
            p_doc.addProperty(Consts.PREFIX_BASIC, Consts.PROP_ZONEERR_TAG, "error");
            // The error is logged whether or not the job stops.
            LogUtil.writeErr(jobId, "execute()", code, note);
        }
        // On success the tracking data counts one page and the file's size. Any other code counts
        // 0 and adds error details.
        result.setTrackingData(LogUtil.makeTrackInfo(
                p_params, code, note, file));
        /** 7:ジョブ停止, 1:継続 */
        result.setInstruction(isError? 7 : 1);
        return result;
    }
    
    /**
     * DHプロパティを設定します。<br/>
     * 既存の値を削除し、値を置き換えます。<br/>
     * @param doc ドキュメントハンドラ
     * @param key キー
     * @param value 値
     */
    private void setDocProperty(DocumentHandler doc, String key, String value) {
        StringBuffer props = new StringBuffer();
        List list = doc.getPropertyByList(Consts.PREFIX_BASIC, key);
        for (int i =0; i<list.size(); i++) {
            props.append(list.get(i)+",");
        }
        // Deleting before adding leaves the key with a single value instead of appending to the
        // existing list.
        doc.deleteProperty(Consts.PREFIX_BASIC, key);
        doc.addProperty(Consts.PREFIX_BASIC, key, value);
    }

    /**
     * ライセンスを判定します。<br/>
     * @param jobId ログ出力用パラメータ<br/>
     * @return ライセンスが認証された場合はtrue,認証されず正しく動作しない場合はfalse
     */
    private boolean checkTheLicense(String jobId, String module, String file, String fname, String version,
            String altfname, String altversion) {
        // Three checks run in order, and the first that passes returns true: the auth file exists
        // in the module's plugin home; the primary feature and version pass LicensedClass.check;
        // or the alternate pair passes. Only ClassNotFoundException is treated as a failed check.
        if ( isExistFile(PluginConfiguration.getPluginHomeDirPath(module), file) ) {
            LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_SUCCESS, "option license ok:case 1");
            return true;
        }
        
        try {
            LicensedClass.check(fname,version);
            LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_SUCCESS, "option license ok:case 2");
            return true;
        } catch (ClassNotFoundException cnfe) {
            LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_NOT_ACTIVATED, fname + ":" + version);
        }
        
        // Callers checking RIS features pass null here, so those calls make only the first two
        // checks.
        if (altfname != null) {
            try {
                LicensedClass.check(altfname,altversion);
                LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_SUCCESS, "option license ok:case 3");
                return true;
            } catch (ClassNotFoundException cnfe) {
                LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_NOT_ACTIVATED, altfname + ":" + altversion);
            }
        }
        // Reached only after every check has failed, and logs the module name.
        LogUtil.writeDebug(jobId, "checkTheLicense()", Consts.CODE_NOT_ACTIVATED, module);
        return false;     
    }
    
    /**
     * ライセンスを判定します。<br/>
     * @param jobId ログ出力用パラメータ<br/>
     * @return ライセンスが認証された場合はCODE_SUCCESS,認証されず正しく動作しない場合はエラーコード
     */
    private int checkLicense(String jobId) {
        // Both OCR checks always run and each logs its own result. The OCR license counts as valid
        // if either one passes.
        boolean ocrLicenseOk = checkTheLicense(jobId, Consts.PLUGIN_ID,
                Consts.FILE_AUTH_FILE, Consts.FEATURE_NAME_BUSINESS, Consts.FEATURE_VERSION_BUSINESS,
                Consts.FEATURE_NAME_ENTERPRISE, Consts.FEATURE_VERSION_ENTERPRISE);
        boolean ocrRisLicenseOk = checkTheLicense(jobId, Consts.PLUGIN_ID,
                Consts.FILE_AUTH_FILE, Consts.FEATURE_NAME_ZONE_RIS, Consts.FEATURE_VERSION_ZONE_RIS,
                null, null);
        
        if( !ocrLicenseOk && !ocrRisLicenseOk ) {
            return Consts.CODE_NOT_ACTIVATED;
        }
        
        /** 設定プロパティーがtrueの場合は
         * ホットフォルダオプションの認証チェックを行わない */
        if ( PluginConfiguration.getBoolean(Consts.KEY_SKIP_HFOPT_CHECK, false) ) {
            // When the configuration flag is true, OCR licensing alone is enough and the hot
            // folder checks are skipped. CODE_INVALID_HFOPTION appears here only as the log code.
            LogUtil.writeDebug(jobId, "checkLicense()", Consts.CODE_INVALID_HFOPTION, "");
            return Consts.CODE_SUCCESS;
        }
        
        /** ホットフォルダプラグインのライセンス判定 */
        boolean hfLicenseOk = checkTheLicense(jobId, Consts.MODULE_NAME_HFPLUGIN,
        		Consts.FILE_AUTH_HFPLUGIN, Consts.FEATURE_NAME_HF_BUSINESS,
                Consts.FEATURE_VERSION_HF_BUSINESS, Consts.FEATURE_NAME_HF_ENTERPRISE,
                Consts.FEATURE_VERSION_HF_ENTERPRISE);
        boolean hfRisLicenseOk = checkTheLicense(jobId, Consts.MODULE_NAME_HFPLUGIN,
        		Consts.FILE_AUTH_HFPLUGIN, Consts.FEATURE_NAME_HF_RIS,
                Consts.FEATURE_VERSION_HF_RIS, null, null);
        // If the hot folder plugin is not licensed, the option is not required and success is
        // returned. The option is demanded only when the hot folder plugin is licensed.
        if( !hfLicenseOk && !hfRisLicenseOk ) {
            return Consts.CODE_SUCCESS;
        }
        boolean hfoptLicenseOk = checkTheLicense(jobId, Consts.MODULE_NAME_HFOPTION, Consts.FILE_AUTH_HFOPTION,
                Consts.FEATURE_NAME_HFOPTION, Consts.FEATURE_VERSION_HFOPTION, null, null);
        boolean hfoptRisLicenseOk = checkTheLicense(jobId, Consts.MODULE_NAME_HFOPTION, Consts.FILE_AUTH_HFOPTION,
        		Consts.FEATURE_NAME_HFOPTION_RIS, Consts.FEATURE_VERSION_HFOPTION_RIS, null, null);
        // At this point the hot folder plugin is licensed but neither option check passed.
        if( !hfoptLicenseOk && !hfoptRisLicenseOk) {
            return Consts.CODE_INVALID_HFOPTION;
        }

        return Consts.CODE_SUCCESS;
    }
    
    /**
     * <p>Zone OCR のプラグインユーザパラメータを設定するダイアログ表示を実装します．</p>
     * @param jobId ジョブID
     * @param target 呼び出し側から指定された表示対象のエレメント名
     * @param event 呼び出し側から指定された発生イベントの名称
     * @param params 呼び出し側から指定されたパラメータ
     * @param doc 呼び出し側から指定された情報
     * @param subject 呼び出し時に受け取ったサブジェクト
     * @param locale 呼び出し側から指定されたロケール
     * @return イベントへの応答及びダイアログへの表示内容
     * @throws PluginException プラグイン本体で問題が起きた場合
     */
    public EventResult uiEvent(String jobId, String target, String event, Map params, Map doc,
            Subject subject, String locale) throws PluginException {
        // Only the formList target with the onInit event is handled, compared case-insensitively.
        // Any other combination returns a result with nothing set.
        UIEventResult ui = new UIEventResult();
        
        if (target.equalsIgnoreCase("formList") && event.equalsIgnoreCase("onInit")) {
            ArrayList list = new ArrayList() ;
            // A listup run has no job, so it logs with an empty jobId.
            CmdResult   result = Cmd.execute("", new String[] {Cmd.CMD_LISTUP});
            // On a tool failure the list stays empty but is still set as the result.
            if (result.ecode == Consts.CODE_SUCCESS) {
                for (int i = 0; i < result.list.size(); i++) {
                    String line = (String)result.list.get(i);
                    // The first token of each line is the form ID used as the value, and the
                    // remaining tokens form the label.
                    String[] keyAndValue =Cmd.splitLine(line);
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("value", keyAndValue[0]);
                    m.put("label", keyAndValue[1]);
                    // A form is marked selected only when its ID equals the current formID
                    // parameter, so a missing parameter leaves every form unselected.
                    m.put("selected", keyAndValue[0].equals((String)params.get("formID"))?"true":"false");
                    list.add(m);
                }
            }
            ui.setResult(list);
        }

        return ui;
    }
    
    
    //------------------------------------------------------------------
    //                        初期化・停止
    //------------------------------------------------------------------
    
    /**
     * <p>プラグインコンポーネントの初期化処理です．</p>
     *
     * @param buildingType 呼び出し側から指定された値
     * @return 常に true
     * @throws PluginException 内部エラーなど
     */
    public boolean initialize(int buildingType) throws PluginException {
    // No setup is needed, because every tool call is made on demand.
    return true;
    }
    
    /**
     * <p>プラグインコンポーネントの停止処理を定義します．</p>
     */
    public void shutdown() {
    }
    
    /**
     * ファイル存在有無チェック
     * @param path チェック対象のフォルダ
     * @param file チェック対象のファイル<br/>
     * @return 対象ファイルが存在すればtrue, しなければfalse
     */
    private boolean isExistFile(String path, String file) {
        boolean isExits = false;
        // The file is resolved against the given directory, and only its existence is tested.
        File f = new File(path, file);
        isExits = f.exists();
        
        return isExits;
    }
    
    //--------------------------------------------------------------------------
    //                                   リカバリ(Recovery)
    //--------------------------------------------------------------------------
    public void recovery() throws PluginException {
    }
    
    //--------------------------------------------------------------------------
    //                                   バックアップ
    //--------------------------------------------------------------------------   
    /**
     * バックアップのエントリポイントです
     * @param p_tmpPath : バックアップデータ保管先のフォルダパス
     * @throws PluginException バックアップをとれなかった場合
     */
    public void backup(String p_tmpPath) 
        throws PluginException {
        /** バックアップ実行 */
        CmdResult   result = Cmd.execute("",
                new String[] {Cmd.CMD_BACKUP, p_tmpPath});
        // Any failure is reported as CODE_EXPORT_ERROR. The tool's own code and error note are not
        // carried into the exception.
        if (result.ecode != Consts.CODE_SUCCESS) {
            /** バックアップ失敗 */
            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION,
                    Consts.COMPONENT_ID,
                    Consts.CODE_EXPORT_ERROR);
        }

    }
    
    //--------------------------------------------------------------------------
    //                                   リストア
    //--------------------------------------------------------------------------   
    /**
     * <p>リストア処理．</p>
     *
     * バックアップで取得したデータを使って、デバイスのデータを復元する。<br>
     *
     * @param p_tmpPath バックアップデータが存在する端末ローカルのパス
     */
    public void restore(String p_tmpPath) throws PluginException {
        // A null path skips the tool entirely. backup has no matching check and passes its path
        // straight to the tool.
        if (p_tmpPath == null) {
            /** nullの場合はなにもせず戻る */
            LogUtil.writeDebug(Consts.JOBID_UNKNOWN, "restore()",
                    0, "no need to restore zone ocr");
            return;
        }
        /** リストア実行 */
        CmdResult   result = Cmd.execute("",
                new String[] {Cmd.CMD_RESTORE, p_tmpPath});
        // Any restore failure is reported as CODE_IMPORT_ERROR.
        if (result.ecode != Consts.CODE_SUCCESS) {
            /** リストア失敗 */
            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION,
                    Consts.COMPONENT_ID,
                    Consts.CODE_IMPORT_ERROR);
        }

    }
    //--------------------------------------------------------------------------
    //                                 設定削除
    //--------------------------------------------------------------------------   
    /**
     * <p>プラグインの状態をインストール直後の状態に戻します．</p>
     */
    public void initializeSettings() throws PluginException {
        /** クリーンアップ実行 */
        CmdResult   result = Cmd.execute("",
                new String[] {Cmd.CMD_CLEANUP});
        // Any cleanup failure is reported as CODE_UNEXPECTED_ERROR.
        if (result.ecode != Consts.CODE_SUCCESS) {
            /** クリーンアップ異常時 */
            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION,
                    Consts.COMPONENT_ID,
                    Consts.CODE_UNEXPECTED_ERROR);
        }
    }
    
    /**
     * プラグインIDを戻します。<br/>
     * @return プラグインID
     */
    public String getPluginID() {
        return Consts.PLUGIN_ID;
    }
    
    
    /**
     * <p>このメソッドは使用しません．</p>
     * nullを返します．
     *
     * @param p_params 呼び出し側から指定されたパラメータ
     * @param p_pageNo 呼び出し側から指定されたセクション
     * @param p_algoNo 呼び出し側から指定されたアルゴリズム
     * @param p_subject 呼び出し側から指定されたサブジェクト
     * @param p_locale 呼び出し側から指定されたロケール
     * @return 常に null が返されます．
     * @throws PluginException なし
     */
    public java.lang.String getConfirmationText(
            java.util.Map p_params, int p_pageNo, int p_algoNo, javax.security.auth.Subject p_subject, 
            java.lang.String p_locale) 
    throws PluginException {
        return null;
    }
    
    /**
     * Maps null to ""; on the section number this still fails to parse and ends up as 0.
     */
    private String null2empty(String p_str) {
        return p_str == null ? "" : p_str;
    }

    /**
     * Exporting sync data is the same as a backup, with the same failure code.
     */
    public void exportSyncData(String p_tmpPath) throws PluginException {
        backup(p_tmpPath);
    }

    /**
     * Importing sync data is a restore, so a null path does nothing.
     */
    public void importSyncData(String p_tmpPath) throws PluginException {
        restore(p_tmpPath);
    }

}
