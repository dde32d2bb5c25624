/*
 * Sends a job's document sections by SMTP as an output plugin and serves the settings screens that
 * configure it. execute delegates to doExecute, which reads the job map through ParameterWrapper,
 * builds each message in getSender (recipients via setAddr and addListDestnation, S/MIME
 * certificates via addCertificate), attaches sections in sendHtmlMail and sends through sendmail.
 * A SendMailResults object carries each mail's outcome, such as the next section to send and the
 * pages that failed, back to doExecute, which turns the counters into tracking data with getDetail
 * or getProblemDetail. uiEvent dispatches screen events to attribute helpers, LDAP searches and a
 * reflectively loaded ToSMTPNotEmbedded; getIntValue answers DivideSize requests from other
 * plugins.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.io.File;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.DataSourceException;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.ToEmailExceptionHandler;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.PluginConstants;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.PluginUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.DistributionConfig;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.InterPluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginData;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginDataExchange;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.ResourceIDResolver;
import jp.co.velralio.xgp.sdip.plugin.sdk.SDHHelper;
import jp.co.velralio.xgp.sdip.plugin.sdk.TokenValidator;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;
import jp.co.velralio.xgp.sdip.util.smtp.Email;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.smime.SMimeEmail;
import jp.co.velralio.xgp.sdip.util.smtp.smime.SMimeEncrypter;
import jp.co.velralio.xgp.sdip.util.smtp.util.SdkUtil;
import jp.co.velralio.xgp.sdip.util.smtp.util.ValidationUtil;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URI;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.safehaus.uuid.UUIDGenerator;

/**
 * SMTP送信処理クラス。
 *
 */
public class ToSMTP implements OutputPluginInterface, PluginDataExchange, InterPluginCommunication,
        TokenValidator {
    /**
     * コンポーネントID定数。 また、SMTPプラグインのコンポーネントIDを意味します。
     */
    public static final String COMPONENT_ID = "plgoueml";

    /**
     * プラグインのタイプIDを表す定数値です。
     */
    public static final String PLUGIN_TYPE = "OutputJava";

    /**
     * ファイル名に使用できない文字
     */
    public static final String INVALID_FILENAME_CHAR = "\\/:*?\"<>|";

    /**
     * 検索時の必須パラメータ。
     */
    private static final String[] MANDATORY_PARAMETER_FOR_SEARCH = {
            "LdapServerAddress", "LdapServerPort",
            "LdapSearchCondition" };

    /**
     * Passed as the source name to every debug, info, warning and error log and to every failure
     * report raised from this class, so log lines can be traced back here.
     */
    private String className = "ToSMTP.java";

    /**
     * Resolves localized labels from the "plgoueml" resource bundle for the split-mode combo box
     * items and the To/Cc/Bcc/ReplyTo captions in the confirmation text.
     */
    private ResourceMapper resource = new ResourceMapper();

    /**
     * デフォルトコンストラクター。
     */
    public ToSMTP() {
    }

    /**
     * 初期化処理。
     *
     * @return 常にtrue
     * @throws PluginException
     *             初期化失敗場合。
     */
    public boolean initialize() throws PluginException {
        // No setup is needed because every job builds its own data sources, Email objects and
        // result holders; the instance keeps no per-job state between calls.
        return true;
    }

    /**
     * バックアップ処理。SMTPプラグインでは何もしない。
     *
     * @param realization
     *            リアライゼーション名。
     * @throws PluginException
     *             バックアップ失敗場合。
     */
    public void backup(String realization) throws PluginException {
    };

    /**
     * 復旧処理。SMTPプラグインでは何もしない。
     *
     * @param realization
     *            リアライゼーション名。
     * @throws PluginException
     *             復旧失敗場合。
     */
    public void restore(String realization) throws PluginException {
    };

    /**
     * GUIからのイベント通知に応じて、必要な処理を実行します。
     *
     * @param screenID
     *            イベントが発生した画面識別子
     * @param partID
     *            イベントが発生した部品識別子
     * @param eventID
     *            通知されたイベント識別子
     * @param parameters
     *            通知された引数
     * @param requestInformations
     *            リクエスト情報
     * @param subject
     *            ログインユーザの認証情報
     * @param locale
     *            ロケール
     *
     * @return イベント処理結果
     *
     * @throws PluginException
     *             実行時にエラーが発生した場合
     */
    public EventResult uiEvent(String screenID, String partID, String eventID, Map parameters,
            Map requestInformations, Subject subject, String locale) throws PluginException {
        // eventIDのnullチェック。
        UIEventResult result = new UIEventResult();
        // The event is identified by the triple of screenID, eventID and partID, and the if/else
        // chain below takes the first branch whose triple matches. A null eventID returns here
        // before setIsSuccess(true) is called, so the caller gets the result exactly as its
        // constructor left it.
        if (eventID == null) {
            ToEmailExceptionHandler.writeErrorLog(className, "uiEvent",
                    54020002, "eventID is null", null);
            return result;
        }
        // Marked successful before dispatch, so a triple that matches no branch still returns a
        // successful result with no attributes or values set; branches only add data or throw.
        result.setIsSuccess(true);
        try {
            // The file name rule combo on the settings screen is filled from ToSMTPNotEmbedded,
            // which is looked up by class name on each event rather than held in a field.
            if ("EmailService_setting".equals(screenID) && "onInit".equals(eventID)
                    && "fileNameRule".equals(partID)) {
                List fileNameList = null;
                try {
                    // Any failure while loading, instantiating or casting the class, or inside
                    // getFileNameList, lands in the catch below and is reported as a fatal error
                    // with code 54020024.
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    // ファイル名規則のリストを取得する。
                    fileNameList = notEmbedded.getFileNameList(parameters);
                } catch (Exception e) {
                    ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                            "uiEvent", 54020024, null, null);
                }
                // The list from getFileNameList becomes the event's result value; if the lookup
                // failed before assignment, fileNameList is still null here.
                result.setResult(fileNameList);
            } else if (("EmailService_option".equals(screenID)
                    || "EmailService_preset".equals(screenID)
                    || "EmailService".equals(screenID))
                    && "onInit".equals(eventID)
                    && "Option_01_2".equals(partID)) {
                // Both attachment option parts are switched together from attachmentType: only the
                // exact value "none" disables them, while any other value, including a missing
                // key, enables both.
                Map manipulation = new HashMap();
                if ("none".equals(parameters.get("attachmentType"))) {
                    // 添付ファイルなし
                    manipulation.put("Option_01_2.enabled", "false");
                    manipulation.put("Option_01_1.enabled", "false");
                } else {
                    manipulation.put("Option_01_2.enabled", "true");
                    manipulation.put("Option_01_1.enabled", "true");
                }

                result.setModifyingAttributes(manipulation);
            } else if (("EmailService_setting".equals(screenID) && "onCloseOK".equals(eventID)
                    && "sec01".equals(partID))
                    || ("EmailService".equals(screenID) && "onCloseOK".equals(eventID)
                            && "EmailService".equals(partID))) {
                // Send to Me、手動入力、アドレス検索がすべてオフの場合、エラーとする
                if ("0".equals(parameters.get("manualEntry"))
                        && "0".equals(parameters.get("allowSearch"))
                        && "false".equals(parameters.get("IncludeLoginUser"))) {
                    // Only the exact combination manualEntry "0", allowSearch "0" and
                    // IncludeLoginUser "false" is rejected, so a missing key on any of the three
                    // lets the dialog close without error.
                    ToEmailExceptionHandler.writeDebugLog(className, "uiEvent",
                            "Send to Me, Enable Manual Address Entry, Enable Address Search must input one",
                            null);
                    // This exception propagates out of uiEvent because only OutOfMemoryError is
                    // caught around the dispatch chain.
                    throw new PluginException(ExceptionType.INVALID_PARAMETER, "plgoueml",
                            54020014, 0, null);
                }
            } else if (("EmailService".equals(screenID)
                    || "EmailService_preset".equals(screenID)
                    || "EmailService_option".equals(screenID))
                    && "onInit".equals(eventID)
                    && "EmailSelector".equals(partID)) {
                // Fills the EmailSelector part's display flags and possibly a rewritten To list;
                // see initEmailSelector.
                this.initEmailSelector(partID, parameters, result);
                // SEARCH検索場合
            } else if (eventID.compareTo("onSearch") == 0) {
                // The onSearch check is reached for any screen and part once the earlier, more
                // specific branches have not matched. A search from the admin tool on the
                // EmailSelector part skips the login credential lookup and wraps its result list
                // differently in setPagedResult.
                if ("AdminTool".equals(requestInformations.get("@RequestedBy"))
                        && "EmailSelector".equals(partID)) {
                    this.search(parameters, "value", partID, result, true);
                } else {
                    // ログインユーザの認証情報を設定する
                    this.getAccountInfoForSearch(parameters, subject);
                    // getAccountInfoForSearch must run before search so that LDAP login-user
                    // credentials are resolved from the subject before the LDAP data source is
                    // initialized.
                    this.search(parameters, "value", partID, result, false);
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onClick".equals(eventID)
                    && ("checkSMTPConn".equals(partID)
                            || "checkPOPConn".equals(partID)
                            || "checkLDAPConn".equals(partID))) {
                // Connection tests for the SMTP, POP and LDAP buttons are delegated by part id; a
                // PluginException from the check is rethrown unchanged so its message reaches the
                // screen, while any other exception becomes fatal error 54020024.
                try {
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    notEmbedded.checkConnection(partID, parameters);
                } catch (PluginException pe) {
                    throw pe;
                } catch (Exception e) {
                    ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                            "uiEvent", 54020024, null, null);
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onInit".equals(eventID)
                    && "ldapAuth_2".equals(partID)) {
                try {
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    // The LDAP authentication mode combo items are built by ToSMTPNotEmbedded for
                    // the given locale and returned as the event result.
                    result.setResult(notEmbedded.setLdapAuthModeComboBox(parameters, locale));
                } catch (PluginException pe) {
                    throw pe;
                } catch (Exception e) {
                    ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                            "uiEvent", 54020024, null, null);
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onSelect".equals(eventID)
                    && "ldapAuth_2".equals(partID)) {
                try {
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    // setLdapAuthSetting fills this map with the attribute changes for the chosen
                    // LDAP auth mode. Unlike the other delegating branches, every exception here,
                    // PluginException included, is reported with the event id, part id and
                    // message.
                    HashMap manipulatingAttributes = new HashMap();
                    notEmbedded.setLdapAuthSetting(parameters, manipulatingAttributes);
                    result.setModifyingAttributes(manipulatingAttributes);
                } catch (Exception e) {
                    ToEmailExceptionHandler
                            .failed(
                                    ExceptionType.FATAL_ERROR,
                                    className,
                                    "uiEvent",
                                    54020002,
                                    new StringBuffer()
                                            .append("eventID:")
                                            .append(eventID)
                                            .append(", partsID:")
                                            .append(partID)
                                            .append(", ErrorMessage:")
                                            .append(e.getMessage())
                                            .toString(), null);
                }
            } else if (("EmailService_option".equals(screenID)
                    || "EmailService_preset".equals(screenID)
                    || "EmailService".equals(screenID))
                    && ("onInit".equals(eventID) || "onRepaint".equals(eventID))
                    && "Option_Smime".equals(partID)) {
                // When the toEmail.enableSmime setting is false, useSmime and enableSmime keep
                // their "0" defaults whatever the screen sent, so the split options stay available
                // and the S/MIME checkbox is hidden.
                Map manipulatingAttributes = new HashMap();
                String useSmime = "0";
                String enableSmime = "0";
                String sizeDivideComboValue = (String) parameters.get("SmtpAttachSplit");
                if (PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
                    useSmime = (String) parameters.get("UseSmime");
                    enableSmime = (String) parameters.get("enableSmime");
                }
                // The two helper maps use disjoint keys (Option_02/Option_04 parts versus
                // Option_Smime parts), so merging them in either order gives the same attributes.
                manipulatingAttributes.putAll(changeSizeDivideOptionAttributeForSmime(useSmime,
                        sizeDivideComboValue, enableSmime));
                manipulatingAttributes.putAll(changeUseSmimeAttribute(enableSmime));
                result.setModifyingAttributes(manipulatingAttributes);

                // The combo box items are rebuilt from the same three values used for the
                // attributes, so the selected item agrees with the enabled state of the size
                // fields.
                result.setResult(setDivideComboBox(locale, useSmime, sizeDivideComboValue,
                        enableSmime));
            } else if ("EmailService_setting".equals(screenID)
                    && "onInit".equals(eventID)
                    && "enableSmime_chk".equals(partID)) {
                // Initial state of the S/MIME enable checkbox on the settings screen; with the
                // feature switched off, "0" is passed and initSMimeOptionSettingｓ hides the whole
                // S/MIME block anyway.
                Map manipulatingAttributes = new HashMap();
                String enableSmime = "0";
                if (PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
                    enableSmime = (String) parameters.get("enableSmime");
                }
                // The helper checks the feature flag again itself, so this branch yields hidden
                // S/MIME controls whenever the configuration disables S/MIME.
                manipulatingAttributes.putAll(initSMimeOptionSettingｓ(enableSmime));
                result.setModifyingAttributes(manipulatingAttributes);
            } else if (("EmailService_option".equals(screenID)
                    || "EmailService_preset".equals(screenID)
                    || "EmailService".equals(screenID))
                    && "onClick".equals(eventID)
                    && "Option_Smime".equals(partID)) {
                // A click on the S/MIME option is ignored entirely when the feature flag is off,
                // leaving a successful result with no attributes.
                if (PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
                    Map manipulatingAttributes = new HashMap();
                    String useSmime = (String) parameters.get("UseSmime");
                    String enableSmime = (String) parameters.get("enableSmime");
                    String sizeDivideComboValue = (String) parameters.get("SmtpAttachSplit");
                    // The checkbox's selected state is set from UseSmime so the screen reflects
                    // the value the click produced.
                    if ("1".equals(useSmime)) {
                        manipulatingAttributes.put("Option_Smime.selected", "true");
                    } else {
                        manipulatingAttributes.put("Option_Smime.selected", "false");
                    }
                    // Re-evaluates the size-split fields so turning S/MIME on disables them
                    // immediately and turning it off restores them when BySize is chosen.
                    manipulatingAttributes.putAll(changeSizeDivideOptionAttributeForSmime(
                            useSmime, sizeDivideComboValue, enableSmime));
                    result.setModifyingAttributes(manipulatingAttributes);

                    result.setResult(setDivideComboBox(locale, useSmime, sizeDivideComboValue,
                            enableSmime));
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onClick".equals(eventID)
                    && "enableSmime_chk".equals(partID)) {
                if (PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
                    try {
                        // The LDAP settings needed for certificate lookup are adjusted by
                        // ToSMTPNotEmbedded, which writes directly into the result; any exception
                        // is reported with the event and part ids.
                        ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                                "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                                .newInstance();
                        notEmbedded.onClickLdapSettingForSmime(parameters, result);
                    } catch (Exception e) {
                        ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                                "uiEvent", 54020002,
                                new StringBuffer().append("eventID:").append(eventID)
                                        .append(", partsID:").append(partID)
                                        .append(", ErrorMessage:").append(e.getMessage())
                                        .toString(), null);
                    }
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onClick".equals(eventID)
                    && "allowSearch_chk".equals(partID)) {
                try {
                    // Clicking the address search checkbox lets ToSMTPNotEmbedded enable or
                    // disable the LDAP fields used for address search, writing into the result.
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    notEmbedded.onClickLdapSettingForAddressSearch(parameters, result);
                } catch (Exception e) {
                    ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                            "uiEvent", 54020002,
                            new StringBuffer().append("eventID:").append(eventID)
                                    .append(", partsID:").append(partID)
                                    .append(", ErrorMessage:").append(e.getMessage())
                                    .toString(), null);
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onInit".equals(eventID)
                    && "allowSearch_chk".equals(partID)) {
                try {
                    ToSMTPNotEmbeddedIF notEmbedded = (ToSMTPNotEmbeddedIF) Class.forName(
                            "jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded.ToSMTPNotEmbedded")
                            .newInstance();
                    // Same delegate as the click branch but for the screen's initial state of the
                    // address search LDAP fields.
                    notEmbedded.onInitLdapSettingForAddressSearch(parameters, result);
                } catch (Exception e) {
                    ToEmailExceptionHandler.failed(ExceptionType.FATAL_ERROR, className,
                            "uiEvent", 54020002,
                            new StringBuffer().append("eventID:").append(eventID)
                                    .append(", partsID:").append(partID)
                                    .append(", ErrorMessage:").append(e.getMessage())
                                    .toString(), null);
                }
            } else if ("EmailService_setting".equals(screenID)
                    && "onInit".equals(eventID)
                    && "attachmentType".equals(partID)) {
                // The attachment type selector is locked when PluginUtil reports serverless mode
                // from the request information and left editable otherwise.
                Map manipulatingAttributes = new HashMap();
                result.setModifyingAttributes(manipulatingAttributes);
                // Serverlessモードでは添付方式を変更不可にする
                if (PluginUtil.isServerlessMode(requestInformations)) {
                    manipulatingAttributes.put("attachmentType.enabled", "false");
                } else {
                    manipulatingAttributes.put("attachmentType.enabled", "true");
                }
            }
        } catch (OutOfMemoryError me) {
            // Out-of-memory during dispatch is reported under the method name "execute" with code
            // 54020016; other runtime exceptions are not caught here.
            ToEmailExceptionHandler.failed(ExceptionType.NOT_ENOUGH_MEMORY, className, "execute",
                    54020016, "out of memory.", null);
        }
        return result;
    }

    /**
     * S/MIME設定画面の属性値を初期化する。
     *
     * @param enableSmimeParameter
     *            S/MIME有効設定値
     * @return 初期化の属性値
     */
    private Map initSMimeOptionSettingｓ(String enableSmimeParameter) {
        // Returns the attribute changes for the S/MIME enable checkbox. With the feature off every
        // S/MIME control is hidden and the checkbox is forced to unselected with value "0"; with
        // it on, the checkbox mirrors enableSmimeParameter, where only "1" counts as selected.
        Map manipulatingAttributes = new HashMap();
        if (!PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
            manipulatingAttributes.put("enableSmime.visible", "false");
            manipulatingAttributes.put("enableSmime_chk.visible", "false");
            manipulatingAttributes.put("enableSmime_chk.selected", "false");
            manipulatingAttributes.put("enableSmime_chk.value", "0");
            manipulatingAttributes.put("certAttributeLabel.visible", "false");
            manipulatingAttributes.put("certAttribute.visible", "false");
            manipulatingAttributes.put("encryptionAlgorithmLabel.visible", "false");
            manipulatingAttributes.put("encryptionAlgorithm.visible", "false");
        } else if ("1".equals(enableSmimeParameter)) {
            manipulatingAttributes.put("enableSmime_chk.selected", "true");
            manipulatingAttributes.put("enableSmime_chk.value", "1");
        } else {
            manipulatingAttributes.put("enableSmime_chk.selected", "false");
            manipulatingAttributes.put("enableSmime_chk.value", "0");
        }

        return manipulatingAttributes;
    }

    /**
     * S/MIMEのオン/オフ状態により、分割サイズ関連項目の有効/無効を設定する。
     *
     * @param useSmimeParameter
     *            S/MIME使用設定値
     * @param sizeDivideComboValue
     *            分割方式の設定値
     * @param enableSmimeParameter
     *            S/MIME有効設定値
     * @return 属性値
     */
    private Map changeSizeDivideOptionAttributeForSmime(String useSmimeParameter,
            String sizeDivideComboValue, String enableSmimeParameter) {
        // Returns an empty map unless S/MIME is both used and enabled or the split mode is BySize.
        // Example: useSmime "1", enableSmime "1" disables all four size parts; useSmime "0" with
        // "BySize" enables them; useSmime "0" with "ByFile" returns nothing, so the parts keep
        // their current state.
        Map tmpMap = new HashMap();
        // S/MIME is in force only when both flags are exactly "1"; either one alone leaves the
        // size options untouched by this branch.
        if ("1".equals(useSmimeParameter)
                && "1".equals(enableSmimeParameter)) {
            // S/MIME使用時は分割サイズを設定できない
            tmpMap.put("Option_02_1.enabled", "false");
            tmpMap.put("Option_02_2.enabled", "false");
            tmpMap.put("Option_04_1.enabled", "false");
            tmpMap.put("Option_04_2.enabled", "false");
        } else if ("BySize".equals(sizeDivideComboValue)) {
            tmpMap.put("Option_02_1.enabled", "true");
            tmpMap.put("Option_02_2.enabled", "true");
            tmpMap.put("Option_04_1.enabled", "true");
            tmpMap.put("Option_04_2.enabled", "true");
        }
        return tmpMap;
    }

    /**
     * S/MIMEの設定状態により、S/MIMEチェックボックスの表示・有効状態を設定する。
     *
     * @param enableSmimeParameter
     *            S/MIME有効設定値
     * @return 属性値
     */
    private Map changeUseSmimeAttribute(String enableSmimeParameter) {
        // Decides visibility and enabled state of the per-job S/MIME option. With the feature off
        // it is hidden and cleared to "0"; with the feature on it is enabled only when
        // enableSmimeParameter is "1", otherwise disabled and cleared so a stale selection cannot
        // remain.
        Map tmpMap = new HashMap();
        if (!PluginConfiguration.getBoolean("toEmail.enableSmime", false)) {
            // S/MIME機能なし
            tmpMap.put("Option_Smime.visible", "false");
            tmpMap.put("Option_SmimeLabel.visible", "false");
            tmpMap.put("Option_Smime.selected", "false");
            tmpMap.put("Option_Smime.value", "0");

        } else if ("1".equals(enableSmimeParameter)) {
            // S/MIMEが使用可能。
            tmpMap.put("Option_Smime.enabled", "true");
            tmpMap.put("Option_SmimeLabel.enabled", "true");
        } else {
            // S/MIMEが使用不可。
            tmpMap.put("Option_Smime.enabled", "false");
            tmpMap.put("Option_SmimeLabel.enabled", "false");
            tmpMap.put("Option_Smime.selected", "false");
            tmpMap.put("Option_Smime.value", "0");
        }
        return tmpMap;
    }

    /**
     * 分割方式のコンボボックスの項目を作成する。
     *
     * @param locale
     *            ロケール
     * @param useSmimeParameter
     *            S/MIME使用設定値
     * @param sizeDivideComboValue
     *            分割方式の設定値
     * @param enableSmimeParameter
     *            S/MIME有効設定値
     * @return コンボボックスの項目
     */
    private List setDivideComboBox(String locale, String useSmimeParameter,
            String sizeDivideComboValue, String enableSmimeParameter) throws PluginException {
        // Builds three items, off (id "off"), ByFile (id "001") and BySize (id "002"), each with
        // value, localized label and selected flag. Example: S/MIME in force with current value
        // "BySize" selects "off" and hides BySize; without S/MIME the current value alone decides
        // which item is selected.
        List<Map> list = new ArrayList<Map>();
        Map tmpMap = null;

        // 「off」の場合
        tmpMap = new HashMap();
        tmpMap.put("value", "off");
        tmpMap.put("label", resource.getString("plgoueml", locale, "off"));
        tmpMap.put("id", "off");
        // BySize is hidden while S/MIME is in force, so a stored BySize value is shown as off
        // instead of leaving no item selected.
        if ("1".equals(useSmimeParameter)
                && "BySize".equals(sizeDivideComboValue)
                && "1".equals(enableSmimeParameter)) {
            // S/MIME使用時はサイズ分割の代わりにoffを選択する
            tmpMap.put("selected", "true");
        } else if ("off".equals(sizeDivideComboValue)) {
            tmpMap.put("selected", "true");
        } else {
            tmpMap.put("selected", "false");
        }
        // The list order off, ByFile, BySize is the order the combo box displays.
        list.add(tmpMap);

        // 「1ファイルごと」の場合
        tmpMap = new HashMap();
        tmpMap.put("value", "ByFile");
        tmpMap.put("label", resource.getString("plgoueml", locale, "ByFile"));
        tmpMap.put("id", "001");
        // ByFile stays selectable and visible regardless of S/MIME.
        if ("ByFile".equals(sizeDivideComboValue)) {
            tmpMap.put("selected", "true");
        } else {
            tmpMap.put("selected", "false");
        }
        list.add(tmpMap);

        // 「分割サイズ制限する」の場合
        tmpMap = new HashMap();
        tmpMap.put("value", "BySize");
        tmpMap.put("label", resource.getString("plgoueml", locale, "BySize"));
        tmpMap.put("id", "002");
        // When S/MIME is in force BySize is both unselected and invisible, even if it was the
        // stored value.
        if ("1".equals(useSmimeParameter)
                && "1".equals(enableSmimeParameter)) {
            // S/MIME使用時は非表示
            tmpMap.put("selected", "false");
            tmpMap.put("visible", "false");
        } else if ("BySize".equals(sizeDivideComboValue)) {
            tmpMap.put("selected", "true");
            tmpMap.put("visible", "true");
        } else {
            tmpMap.put("selected", "false");
            tmpMap.put("visible", "true");
        }
        list.add(tmpMap);

        return list;
    }

    /**
     * email-selector関連イベントを抽出し、設定を行う。
     *
     * @param partID
     *            partID
     * @param parameters
     *            mapデータ
     * @param result
     *            イベント処理結果
     */
    private void initEmailSelector(String partID, Map parameters, UIEventResult result) {
        // Attribute keys are prefixed with the part id, for example "EmailSelector.showCc". Each
        // show flag and manualEntry/allowSearch becomes "true" only for the parameter value "1";
        // showTo is always "true".
        Map result_manipulatingAttributes = new HashMap();
        result_manipulatingAttributes.put(partID + "." + "showTo", "true");
        result_manipulatingAttributes.put(partID + "." + "showCc", String
                .valueOf("1".equals(parameters.get("showCc"))));
        result_manipulatingAttributes.put(partID + "." + "showBcc", String
                .valueOf("1".equals(parameters.get("showBcc"))));
        result_manipulatingAttributes.put(partID + "." + "showReplyTo",
                String.valueOf("1".equals(parameters.get("showReplyTo"))));
        result_manipulatingAttributes.put(partID + "." + "manualEntry",
                String.valueOf("1".equals(parameters.get("manualEntry"))));

        // Setting enableValidation to "0" sends an empty rule; any other value, including a
        // missing key, sends the address pattern below, in which the domain part after '@' is
        // optional.
        if ("0".equals((String) parameters.get("enableValidation"))) {
            result_manipulatingAttributes.put(partID + "." + "validationRule", "");
        } else {
            result_manipulatingAttributes.put(partID + "." + "validationRule",
                    "[a-zA-Z0-9!#$%&amp;&apos;*+/=?^_`{|}~-]+(\\.[a-zA-Z0-9!#$%&amp;&apos;*+/=?^_`{|}~-]+)*(@(([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)?)?");
        }

        // defaultDomain is passed on as the raw parameter object, which may be null when the key
        // is absent.
        result_manipulatingAttributes.put(partID + "." + "defaultDomain", parameters
                .get("defaultDomain"));
        result_manipulatingAttributes.put(partID + "." + "allowSearch",
                String.valueOf("1".equals(parameters.get("allowSearch"))));

        // includeloginuser
        boolean isIncludeLoginUser = Boolean.valueOf((String) parameters
                .get("IncludeLoginUser"));
        // The To list taken from the parameters is modified in place below; a missing list is
        // replaced by a new empty one that is not stored back into the parameters.
        List addressList = (List) parameters.get("SmtpTo");
        if (addressList == null) {
            addressList = new ArrayList(0);
        }
        // The size before editing is kept so the rewritten list is returned only when an entry was
        // actually added or removed.
        int beforeChange = addressList.size();
        // リストの中に"Send to Me"は含まれているかどうか
        boolean isContainMe = includeMe(addressList);
        // Boolean.valueOf yields false for null or any text other than "true" ignoring case, so a
        // missing IncludeLoginUser removes the entry below.
        if (isIncludeLoginUser && (!isContainMe)) {
            addressList.add("Send to Me");
        }
        if (!isIncludeLoginUser) {
            // List.remove(Object) drops only the first "Send to Me" entry.
            addressList.remove("Send to Me");
        }
        // Example: To ["A"] with IncludeLoginUser "true" becomes ["A", "Send to Me"], size 1 to 2,
        // so the list is returned; ["A", "Send to Me"] with "true" is unchanged and no result
        // value is set.
        if (addressList.size() != beforeChange) {
            // 変更された宛先リストを返す
            result.setResult(convertAddr(addressList));
        }
        result.setModifyingAttributes(result_manipulatingAttributes);
    }

    /**
     * リストの中に"Send to Me"は含まれているかどうかのチェック。
     *
     * @param in_list
     *            リスト
     * @return 含まれているかどうか
     */
    private boolean includeMe(List in_list) {
        // Linear scan for the exact, case-sensitive text "Send to Me"; stops at the first match.
        boolean result = false;
        for (int i = 0; i < in_list.size(); i++) {
            if ("Send to Me".equals(in_list.get(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * toの値を整理されて、属性値を返す。
     *
     * @param in
     *            to
     * @return Map to
     */
    private Map convertAddr(List in) {
        // Wraps each address in a map with id, label and value and returns the list under key
        // "to". Example: ["A", "Send to Me"] gives two entries, the first with a random UUID id
        // and the second with id "Send to Me".
        Map retValue = new HashMap(2);
        List newValue = new ArrayList(in.size());

        for (int i = 0; i < in.size(); i++) {
            Map unit = new HashMap(4);
            if ("Send to Me".equals(in.get(i))) {
                unit.put("id", "Send to Me");
            } else {
                // Ordinary addresses get a fresh random UUID on every call, so their ids differ
                // between events; only the "Send to Me" entry keeps a stable id.
                unit.put("id", UUIDGenerator.getInstance().generateRandomBasedUUID()
                        .toString());
            }
            unit.put("label", in.get(i));
            unit.put("value", in.get(i));
            newValue.add(unit);
        }
        retValue.put("to", newValue);

        return retValue;
    }

    /**
     * ldapの取得処理。
     *
     * @param parameters
     *            検索条件マップ
     * @param valueName
     *            値名
     * @param partsID
     *            部品ID
     * @param result
     *            イベント処理結果
     * @param isAdminSearch
     *            管理ツールからの検索かどうか
     * @throws PluginException
     *             検索エラー場合
     */
    private void search(Map parameters, String valueName, String partsID, UIEventResult result,
            boolean isAdminSearch) throws PluginException {
        // 検索パラメータのチェック
        this.checkMandatoryParameter(parameters, MANDATORY_PARAMETER_FOR_SEARCH);
        // 検索を行う
        DataSource dataSource = getNewDataSource(parameters);
        // ページャー依存のインスタンスの生成
        PagedResultInfo pagedResult = new PagedResultInfo(parameters, isAdminSearch);
        // Stays null if the search throws; setPagedResult is still called with it afterwards.
        List resultList = null;
        try {
            String searchCondition = (String) parameters.get("searchCondition");
            // An empty search condition with getEnd() of -1 runs an unpaged search; empty with a
            // page window uses the paged overload; any other value, null included, runs a sorted
            // search.
            if ("".equals(searchCondition)) {
                if (pagedResult.getEnd() == -1) {
                    resultList = dataSource.search(searchCondition, valueName);
                } else {
                    resultList = dataSource.search(searchCondition, valueName, pagedResult);
                }
            } else {
                String filter = (String) parameters.get("LdapDisplayAttr");
                if (filter == null || "".equals(filter)) {
                    // Sorting falls back to the "cn" attribute when LdapDisplayAttr is missing or
                    // empty.
                    filter = "cn";
                }
                resultList = dataSource.sortSearch(searchCondition, valueName, pagedResult, filter);
            }
        } catch (DataSourceException e) {
            // The data source's own error code and message are reported as a list acquisition
            // failure.
            ToEmailExceptionHandler.failed(ExceptionType.FAILED_TO_ACQUIRE_LIST, className,
                    "search", e.getErrorCode(), e.getMessage(), null);
        } finally {
            // The data source is released whether the search succeeded or failed.
            this.releaseDataSource(dataSource);
        }
        // ページャー情報を返却する
        this.setPagedResult(resultList, partsID, result, isAdminSearch, pagedResult);
    }

    /**
     * 新たにデータソースを取得する。
     *
     * @param parameters
     *            検索条件マップ
     * @return データソース
     * @throws PluginException
     *             plugin例外
     */
    private DataSource getNewDataSource(Map parameters) throws PluginException {
        // A new LDAP data source is built and initialized from the event parameters for every
        // search; an init failure is reported as 54020003 with the underlying message.
        DataSource newdataSource = new LDAPDataSource();
        try {
            newdataSource.init(parameters);
        } catch (DataSourceException e) {
            ToEmailExceptionHandler.failed(ExceptionType.FAILED_TO_ACQUIRE_LIST, className,
                    "getNewDataSource", 54020003,
                    new StringBuffer().append("Failed to initialize LDAP DataSource: ").append(
                            e.getMessage()).toString(), null);
        }
        return newdataSource;
    }

    /**
     * データソースを解放する。
     *
     * @param ds
     *            データソース
     */
    private void releaseDataSource(DataSource ds) {
        // データソースを解放する
        try {
            // Release errors are swallowed so they cannot hide the search result or the original
            // search failure.
            ds.release();
        } catch (DataSourceException e) {
        }
    }

    /**
     * 必須パラメータのチェック。 データマップに存在しない必須パラメータを検知した場合、プラグイン例外を発行します。
     *
     * @param parameters
     *            データマップ
     * @param mandatoryParameter
     *            パラメーター名配列
     * @throws PluginException
     *             パラメータが未指定の場合
     */
    private void checkMandatoryParameter(Map parameters, String[] mandatoryParameter)
            throws PluginException {
        // A null map fails first; an empty or null name array then passes; otherwise each name
        // must be present with a non-null value. Example: LdapServerPort mapped to null fails with
        // "Missing mandatory parameter: LdapServerPort.".
        if (parameters == null) {
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "NullPointer of map parameter.");
        }
        if (ArrayUtils.isEmpty(mandatoryParameter)) {
            return;
        }
        for (int index = 0; index < mandatoryParameter.length; index++) {
            if ((!parameters.containsKey(mandatoryParameter[index]))
                    || parameters.get(mandatoryParameter[index]) == null) {
                throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND, new StringBuffer()
                        .append("Missing mandatory parameter: ").append(mandatoryParameter[index])
                        .append(".").toString());
            }
        }
    }

    /**
     * 出力処理。 SMTPサーバに接続し、メールを作成して送信します。
     *
     * @param sdh
     *            SDH API へのハンドル
     * @param configuration
     *            SMTPプラグインのプロパティ設定
     * @param subject
     *            現在のサブジェクト。匿名アプリケーションの場合はnullになります。
     * @param flags
     *            実行用のフラグ
     * @return ProcessResult 処理結果
     * @throws PluginException
     *             プラグイン例外
     */
    public ProcessResult execute(DocumentHandler sdh, Map configuration, Subject subject, int flags)
            throws PluginException {
        // Holds the exception from doExecute so the plugin parameters can be attached before it is
        // rethrown.
        PluginException pe = null;

        // プラグインに渡されたデータ
        Map outputParamMap = getOutputParams(configuration);

        try {
            ExecuteResult result = doExecute(sdh, configuration, subject, flags);
            // Existing tracking data is extended in place with the plugin_parameter entry rather
            // than replaced, so keys from getDetail or getProblemDetail are kept.
            Map existTrackingData = result.getTrackingData();
            if (null != existTrackingData) {
                existTrackingData.putAll(outputParamMap);
            } else {
                result.setTrackingData(outputParamMap);
            }

            return result;
        } catch (PluginException e) {
            pe = e;
        }

        // exception
        Map existAdditionalInfo = pe.getAdditionalInfo();
        // A failure carries the same plugin_parameter entry in its additional info, merged into
        // any problem detail doExecute already attached.
        if (null != existAdditionalInfo) {
            existAdditionalInfo.putAll(outputParamMap);
        } else {
            pe.setAdditionalInfo(outputParamMap);
        }

        throw pe;
    }

    /**
     * プラグインに渡されたデータ
     *
     * @param configuration
     *            プラグインのパラメータ
     * @return プラグインに渡されたデータ
     */
    @SuppressWarnings("unchecked")
    private Map getOutputParams(Map configuration) {
        // Returns an empty map for a null configuration; otherwise one "plugin_parameter" entry
        // mapping every string key to its raw value and every list key to a quoted, comma-joined
        // string.
        Map outputParamMap = new HashMap(2);
        if (null == configuration) {
            return outputParamMap;
        }

        int baseCapacity = PluginConstants.STRING_TYPE_KEYSET.length + PluginConstants.LIST_TYPE_KEYSET.length;
        Map pluginParam = new HashMap(baseCapacity);
        for (int i = 0; i < PluginConstants.STRING_TYPE_KEYSET.length; i++) {
            String key = PluginConstants.STRING_TYPE_KEYSET[i];
            pluginParam.put(key, configuration.get(key));
        }

        for (int i = 0; i < PluginConstants.LIST_TYPE_KEYSET.length; i++) {
            String key = PluginConstants.LIST_TYPE_KEYSET[i];
            // List-typed keys are cast to List, so a non-list value under one of those keys fails
            // here.
            List list = (List) configuration.get(key);
            String addressFormat = getFormattedAddress(list);
            pluginParam.put(key, addressFormat);
        }

        outputParamMap.put("plugin_parameter", pluginParam);
        return outputParamMap;
    }

    /**
     * "アドレス1","アドレス2"という形式の文字列を取得します。
     *
     * @param list
     *            アドレスのリスト
     * @return "アドレス1","アドレス2"という形式の文字列
     */
    private String getFormattedAddress(List list) {
        // Example: ["A", "B"] gives "\"A\",\"B\""; null or an empty list gives "".
        String result = "";
        if (null == list || 0 == list.size()) {
            return result;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String eachInfo = (String) list.get(i);
            sb.append("\"").append(eachInfo).append("\"").append(",");
        }
        if (sb.length() > 0) {
            // The trailing comma from the last element is cut off; the buffer is never empty here
            // because the list has at least one element.
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    /**
     * 出力処理。
     *
     * @param sdh
     *            SDH API へのハンドル
     * @param configuration
     *            SMTPプラグインのプロパティ設定
     * @param subject
     *            現在のサブジェクト。匿名アプリケーションの場合はnullになります。
     * @param flags
     *            実行用のフラグ
     * @return ProcessResult 処理結果
     * @throws PluginException
     *             プラグイン例外
     */
    private ExecuteResult doExecute(DocumentHandler sdh, Map configuration, Subject subject,
            int flags) throws PluginException {
        // sendSize sums attached bytes, sentSize counts sent sections, sentEmailCount counts
        // mails, lastary is the section count used by sendHtmlMail when each section goes in its
        // own mail, and limit is the split size in bytes.
        int sendSize = 0;
        int sentSize = 0;
        int sentEmailCount = 0;
        int lastary = 1;
        int limit = 0;

        // Keeps the last send failure so the remaining sections are still attempted before it is
        // reported.
        PluginException retry_pe = null;
        ExecuteResult er = null;
        String jobId = null;
        Email email = null;
        Map rewriteParameter = null;

        // Collects recipients whose S/MIME certificate could not be obtained; getSender and its
        // helpers append to it across all mails.
        List<String> cannotGetAddressList = new ArrayList<String>();
        if (null != sdh) {
            jobId = sdh.getPropertyByString("basic", "jobId");
        }

        ToEmailExceptionHandler.writeDebugLog(this.className, "doExecute",
                "USE SMIME VALUE. 1->Use SMIME, 0->Non SMIME. Value:"
                        + configuration.get("UseSmime"), jobId);
        ToEmailExceptionHandler.writeDebugLog(this.className, "doExecute",
                "ENABLE_SMIME VALUE. 1->Enable SMIME, 0->Disable SMIME. Value:"
                        + configuration.get("enableSmime"), jobId);
        // language picks the localized texts used in summary mails and problem details.
        String language = sdh.getPropertyByString("basic", "language");

        // Only flag value 0 is supported; any other value is reported as an unsupported function
        // with the value in the message.
        if (0 != flags) {
            ToEmailExceptionHandler.failed(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED, className,
                    "execute", 0,
                    new StringBuffer().append("operation mode not supported![").append(flags)
                            .append("]").toString(), jobId);
        }
        try {
            // All parameter reads below go through this wrapper, and getSender, setAddr and
            // checkAuthMode write rewritten values back into it.
            ParameterWrapper wrapper = new ParameterWrapper(configuration);
            // message division for size limit
            boolean bySize = "BySize".equalsIgnoreCase((String) wrapper
                    .getParamAsObj("SmtpAttachSplit"));
            boolean smtpLogical = "logical".equalsIgnoreCase((String) wrapper
                    .getParamAsObj("SplitSizeMethod"));
            boolean sndUrl = wrapper.getBoolean("SendTargetAsLinks");
            boolean byFile = "ByFile".equalsIgnoreCase((String) wrapper
                    .getParamAsObj("SmtpAttachSplit"));
            boolean allatt = "all".equalsIgnoreCase(wrapper
                    .getParamAsString("attachmentType"));
            boolean noneatt = "none".equalsIgnoreCase(wrapper
                    .getParamAsString("attachmentType"));
            // SmtpAttachSplitSize is given in kilobytes; example: 500 gives 512000 bytes, while a
            // missing value gives 0.
            limit = wrapper.getIntParam("SmtpAttachSplitSize", 0) * 1024;
            // 論理サイズ分割で、添付ファイルがある場合のみサイズで分割する
            boolean smtpDivide = bySize && smtpLogical && (!noneatt);
            // A zero limit turns size splitting off, since every attachment would exceed it.
            if (0 == limit) {
                smtpDivide = false;
            }

            // The authentication mode is resolved once and reused for every mail of the job; it is
            // null when login-user authentication has no usable subject.
            SMTPAuthMode authMode = checkAuthMode(wrapper, subject, jobId);

            // 送信対象のセクション番号（送信済みのページを除く）
            Object[] sizeDivided = new Object[] { "1" };
            // Only when each section or each size-limited group goes into its own mail are the
            // sections listed one by one; otherwise a single pass with section "1" handles the
            // whole job.
            if ((smtpDivide || byFile) && allatt) {
                lastary = sdh.getSectionCount();
                String[] allSection = new String[lastary];
                for (int i = 0; i < lastary; i++) {
                    allSection[i] = String.valueOf(i + 1);
                }
                String[] usePagenum = new String[lastary];
                // PageNumbers lists sections already sent. When it is missing, usePagenum stays an
                // array of nulls, so nothing is removed.
                String[] tmpPagenum = StringUtils.split((String) configuration
                        .get("PageNumbers"), ",");
                if (tmpPagenum != null) {
                    usePagenum = tmpPagenum;
                }
                List list1 = Arrays.asList(allSection);
                Vector list = new Vector(list1);
                List list2 = Arrays.asList(usePagenum);
                // Example: 5 sections with PageNumbers "1,2" leaves sizeDivided ["3", "4", "5"],
                // so a rerun sends only the remaining sections.
                list.removeAll(new Vector(list2));
                sizeDivided = list.toArray();
            }

            // 送信済みのページ番号
            StringBuffer sentPages = new StringBuffer();
            SendMailResults smr = new SendMailResults();

            // i is the 1-based position in sizeDivided; in size-split mode it is moved forward
            // below so each mail starts where the previous one stopped.
            for (int i = 1; i < sizeDivided.length + 1; i++) {
                int currSection = Integer.parseInt((String) sizeDivided[i - 1]);
                // A new Email is built for every mail; a null return (no login address for an
                // error mail or no S/MIME certificates) skips this position.
                email = getSender(wrapper, subject, jobId, smtpDivide, false, false, false, sdh,
                        cannotGetAddressList);
                if (null == email) {
                    continue;
                }
                email.setAuthenticationMode(authMode);
                String fileName = (String) wrapper.getParamAsObj("fileName");
                if (sdh != null) {
                    // sendHtmlMail attaches files to email and fills smr with the data size, pages
                    // sent and next section for this mail.
                    sendHtmlMail(sdh, email, fileName, wrapper, currSection, lastary, smr,
                            smtpDivide, sizeDivided, limit, i, sndUrl);
                    // In size-split mode a mail is sent only if at least one section fitted;
                    // without splitting it is always sent, even with no attachments.
                    if ((smr.pageSentCount > 0) || (!smtpDivide)) {
                        // send as URLs
                        if (sndUrl && (!smtpDivide)) {
                            // Without size splitting, result URLs are listed once in the body as
                            // each property name followed by its URLs one per line; in split mode
                            // sendHtmlMail adds them instead.
                            StringBuffer buf = new StringBuffer();
                            List name = sdh.getPropertyNames("resultURL");
                            List value = sdh.getPropertyValuesByList("resultURL");
                            if (null != value && null != name) {
                                for (int k = 0; k < value.size(); k++) {
                                    List eachUrls = (List) value.get(k);
                                    String eachName = (String) name.get(k);
                                    buf.append(eachName).append("\n");
                                    // Encoding is decided per resultURL key, because another
                                    // output plugin may declare that its URLs must be left
                                    // unencoded.
                                    boolean needEncode = needURLEncode(eachName);
                                    for (String url : (List<String>) eachUrls) {
                                        if (needEncode) {
                                            buf.append(convertURL(url)).append("\n");
                                        } else {
                                            buf.append(url).append("\n");
                                        }
                                    }
                                }
                            }
                            email.addTextBody(buf.toString(), "text/plain");
                        }

                        email.setJobId(jobId);
                        // send mail
                        try {
                            // A failed send keeps the exception and continues, so its pages are
                            // neither counted nor added to sentPages.
                            sentEmailCount += sendmail(email);
                        } catch (PluginException e) {
                            // 送信失敗時は件数をカウントしない
                            retry_pe = e;
                            continue;
                        }
                        // Only successful sends add to the byte total and the sent counters.
                        sendSize += smr.dataSize;
                        // In size-split mode the page count and page list come from smr, because
                        // one mail may carry several sections; otherwise each mail carries the
                        // current section.
                        if (smtpDivide) {
                            sentSize += smr.pageSentCount;
                            sentEmailCount += 1;
                            sentPages.append(smr.pagesSent);
                        } else {
                            sentSize += 1;
                            sentPages.append(currSection).append(",");
                        }
                    }
                    if (smtpDivide) {
                        // Subtracting one offsets the loop's increment, so the next pass starts at
                        // smr.nextSection; example: a break at position 3 leaves nextSection 3,
                        // and the next mail starts with that section.
                        i = smr.nextSection - 1;
                    }
                }
            }

            // 正常でも異常でも、処理済みのページ番号をセットする。
            if (sentSize > 0) {
                // sentPages ends with a comma here, which the next step removes; without any sent
                // page rewriteParameter stays null.
                rewriteParameter = new HashMap(2);
                // remove the last word ','.
                sentPages.deleteCharAt(sentPages.length() - 1);
                rewriteParameter.put("PageNumbers", sentPages.toString());
            }
            // The sent pages are written back under rewriteParameter whether the job succeeds or
            // fails, so the caller can record which sections went out.
            configuration.put("rewriteParameter", rewriteParameter);

            // Recipients without certificates make the job return a result with instruction 7
            // instead of throwing, even when a send also failed.
            if (cannotGetAddressList.size() > 0) {
                // S/MIMEの証明書を取得できなかったアドレスがある場合
                er = new ExecuteResult();
                er.setInstruction(7);
                String abstractAddrList = "";
                for (int i = 0; i < cannotGetAddressList.size(); i++) {
                    // Example: two failed addresses A and B give "A, B, " and then "A, B" after
                    // the trailing separator is cut.
                    abstractAddrList = abstractAddrList + cannotGetAddressList.get(i) + ", ";
                }
                if (abstractAddrList.endsWith(", ")) {
                    abstractAddrList = abstractAddrList.substring(0, abstractAddrList.length() - 2);
                }
                String msg = "[ToSMTP]Some addresses failed to get certificates for S/MIME. Failed Address Count:"
                        + cannotGetAddressList.size() + " ,Failed Address:" + abstractAddrList;
                int errorCode = 54020102;
                int actionCode = 0;
                // A send failure takes precedence for the reported message, error code and action
                // code.
                if (null != retry_pe) {
                    msg = retry_pe.getMessage();
                    errorCode = retry_pe.getErrorCode();
                    actionCode = retry_pe.getActionCode();
                }
                // The last argument tells getProblemDetail whether some sections remain unsent,
                // which adds the failed destination entries.
                Map problemDetail = getProblemDetail(configuration, limit, msg, sentSize,
                        sentEmailCount, sendSize, language, errorCode, actionCode,
                        sentSize < sizeDivided.length);
                er.setTrackingData(problemDetail);
            } else if (null != retry_pe) {
                // 処理済みのファイル数、Sizeを記録する
                if (!bySize) {
                    // Outside BySize mode the mail count reported on failure is set to the number
                    // of sent sections.
                    sentEmailCount = sentSize;
                }
                // set problem detail
                retry_pe.setAdditionalInfo(getProblemDetail(configuration, limit, retry_pe
                        .getMessage(), sentSize, sentEmailCount, sendSize, language, retry_pe
                        .getErrorCode(), retry_pe.getActionCode(), sentSize < sizeDivided.length));
                // throw exception
                throw retry_pe;
            } else if (sizeDivided.length > sentSize && smtpDivide) {
                // 送信できなかったページがある場合、エラー通知メールを送信する
                StringBuffer bodyBuf = new StringBuffer();
                StringBuffer failBuf = new StringBuffer();
                // Tries to mail a summary of oversized or missing sections to the login user and
                // fills bodyBuf and failBuf with the texts used below.
                sendOutSummary(jobId, smr, wrapper, authMode, subject, language, smtpDivide,
                        sentSize, bodyBuf, failBuf, sdh);
                // Flags are tested in order: no sections first, then not-found together with
                // too-big, then not-found alone, then too-big alone, each split by whether any
                // section was sent. Example: a missing file with two sections sent gives 54020035.
                int errorCode;
                if (smr.errorResultNoSections) {
                    errorCode = 54020029;
                } else if (smr.errorResultNotFound && smr.errorResultTooBig && sentSize == 0) {
                    // The not-found and too-big combination yields the same code whether or not
                    // any section was sent.
                    errorCode = 54020028;
                } else if (smr.errorResultNotFound && smr.errorResultTooBig) {
                    errorCode = 54020028;
                } else if (smr.errorResultNotFound && sentSize == 0) {
                    errorCode = 54020026;
                } else if (smr.errorResultNotFound) {
                    errorCode = 54020035;
                } else if (smr.errorResultTooBig && sentSize == 0) {
                    errorCode = 54020027;
                } else if (smr.errorResultTooBig) {
                    errorCode = 54020034;
                } else {
                    errorCode = 54020002;
                }
                // The missing-file text is appended after the oversize text, so one message
                // carries both.
                if (failBuf.length() > 0) {
                    bodyBuf.append(new StringBuffer().append("   ").append(failBuf.toString())
                            .toString());
                }
                Map problemDetail = getProblemDetail(configuration, limit, bodyBuf.toString(),
                        sentSize, sentEmailCount, sendSize, language, errorCode, 0,
                        sentSize < sizeDivided.length);
                // Oversize outcomes return a result with instruction 7 and the problem detail;
                // every other code is thrown as a failed data processing exception.
                switch (errorCode) {
                    case 54020027:
                    case 54020028:
                    case 54020034:
                        er = new ExecuteResult();
                        er.setInstruction(7);
                        er.setTrackingData(problemDetail);
                        break;
                    default:
                        PluginException pe = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                                "plgoueml", errorCode, 0, bodyBuf.toString());
                        pe.setAdditionalInfo(problemDetail);
                        pe.setErrorCode(errorCode);
                        throw pe;
                }
            } else {
                // Without size splitting, fewer sent sections than listed means some mails
                // produced nothing, reported generically with code 54020002.
                if (sizeDivided.length > sentSize) {
                    Map problemDetail = getProblemDetail(configuration, limit,
                            "Sending pages are invalid count.", sentSize, sentSize, sendSize,
                            language, 54020002, 0, sentSize < sizeDivided.length);
                    PluginException pe = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                            "plgoueml", 54020002, 0, "Details are unavailable");
                    pe.setAdditionalInfo(problemDetail);
                    pe.setErrorCode(54020002);
                    throw pe;
                }
                // Success is reported only when every listed section was sent; if sentSize
                // exceeded the list length, er would stay null.
                if (sizeDivided.length == sentSize) {
                    ToEmailExceptionHandler.writeDebugLog(className, "execute",
                            "Email has been sent successfully.", jobId);
                    er = getSuccedResult(configuration, sdh, sendSize, sentSize, sentEmailCount,
                            smtpDivide);
                }
            }
        } catch (OutOfMemoryError me) {
            // Out-of-memory is logged and rethrown unchanged rather than converted to a
            // PluginException.
            ToEmailExceptionHandler.writeErrorLog(className, "execute",
                    54020016, "out of memory.", jobId);
            throw me;
        }
        return er;
    }

    /**
     * URLエンコードする必要があるか判断する
     *
     * @param customId
     *            resultURLのキー名
     * @return URLエンコードする必要がある場合、true; ない場合、false;
     */
    private boolean needURLEncode(String customId) {
        // Returns false only when some installed output plugin declares the NoResultURLEncode
        // capability and lists this key under ResultURLKey; every lookup failure or empty answer
        // falls back to encoding.
        if (StringUtils.isEmpty(customId)) {
            return true;
        }
        List pluginIds = null;
        try {
            // The plugin list is fetched with a fixed locale because only the PluginId entries are
            // read.
            pluginIds = PluginCommunication.getAvailablePluginList("en_US",
                    PluginCommunication.TYPE_OUTPUT);
            if (pluginIds == null || pluginIds.size() == 0) {
                return true;
            }
        } catch (PluginException pe) {
            ToEmailExceptionHandler.writeDebugLog(this.className, "needURLEncode",
                    pe.getMessage(), "");
            return true;
        }
        // Plugins without a Capability attribute, or whose lookup fails, are skipped and the scan
        // continues.
        for (int index = 0; index < pluginIds.size(); index++) {
            String pluginId = (String) ((Map) pluginIds.get(index)).get("PluginId");
            // Plugin attributes are read from the lib/plugins folder under the xgp.installPath
            // system property.
            PluginData capture = new PluginData(new StringBuffer().append(
                    System.getProperty("xgp.installPath")).append("/lib/plugins").toString());
            List capability = null;
            try {
                capability = capture.getAttribute(pluginId, "Capability");
                if (capability == null || capability.size() == 0) {
                    continue;
                }
            } catch (PluginException pe) {
                ToEmailExceptionHandler.writeDebugLog(this.className, "needURLEncode",
                        pe.getMessage(), "");
                continue;
            }
            // A plugin with the capability but no ResultURLKey stops the scan and forces encoding;
            // one whose keys do not contain customId lets the scan go on.
            if (capability.contains("NoResultURLEncode")) {
                try {
                    List resultURLKey = capture.getAttribute(pluginId, "ResultURLKey");
                    if (resultURLKey == null || resultURLKey.size() == 0) {
                        ToEmailExceptionHandler.writeWarningLog(this.className, "needURLEncode",
                                "ResultURLKey is not found in PluginInfo.xml", "",
                                54020002);
                        return true;
                    } else {
                        if (resultURLKey.contains(customId)) {
                            return false;
                        } else {
                            continue;
                        }
                    }
                } catch (PluginException pe) {
                    ToEmailExceptionHandler.writeWarningLog(this.className, "needURLEncode",
                            pe.getMessage(), "", 54020002);
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 送信できなかったページがある場合、エラー通知メールの送信を試みます。
     *
     * @param jobId
     *            ジョブID。
     * @param smr
     *            送信処理結果のオブジェクト。
     * @param scr
     *            パラメータ。
     * @param authMode
     *            SMTP認証情報。
     * @param subject
     *            ログインユーザの情報クラス
     * @param language
     *            現在の言語環境
     * @param smtpDivide
     *            分割サイズ制限を選択したかどうか
     * @param sentSize
     *            送信済みページ数。
     * @param bodyBuf
     *            容量オーバーの場合のエラーメッセージ本文バッファ。
     * @param failBuf
     *            エラーがあった場合のエラーメッセージ本文バッファ。
     * @param sdh
     *            SDH API へのハンドル
     */
    private void sendOutSummary(String jobId, SendMailResults smr, ParameterWrapper scr,
            SMTPAuthMode authMode, Subject subject, String language, boolean smtpDivide,
            int sentSize, StringBuffer bodyBuf, StringBuffer failBuf, DocumentHandler sdh) {
        // big and err are the comma-joined section ids that were too large or not found; when both
        // are empty nothing is built or sent.
        String big = smr.getBigImages();
        String err = smr.getErrorImages();
        Email em = null;

        // 結果(エラー)メール本文でローカライズされたテキストを使用するかどうか
        boolean useres = PluginConfiguration.getBoolean("toEmail.enableLocalizedText", false);

        // useres, from toEmail.enableLocalizedText, decides whether the texts below come from
        // ResourceIDResolver or stay as the English defaults.
        if ((big.length() + err.length()) > 0) {
            // 容量オーバーの場合のエラーメッセージ文章を作る
            if ((big.length() > 0) && (sentSize == 0)) {
                // If nothing was sent the message is generic; otherwise the next branch names the
                // oversized sections.
                String msg = "Attachments are too large";
                if (useres) {
                    try {
                        // The resource key is the component id, "@" and the error code; a lookup
                        // failure falls back to the English default.
                        msg = (new ResourceIDResolver()).getLocalizedText(
                                String.valueOf(COMPONENT_ID + "@" + 54020027), language);
                    } catch (PluginException e) {
                        msg = "Attachments are too large";
                    }
                }
                bodyBuf.append(msg);
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendOutSummary",
                        "Attachments are too large", jobId, 54020027);
            } else if (big.length() > 0) {
                String msg = "The following attachments are too large: ";
                if (useres) {
                    try {
                        msg = (new ResourceIDResolver()).getLocalizedText(
                                String.valueOf(COMPONENT_ID + "@" + 54020034), language);
                    } catch (PluginException e) {
                        msg = "The following attachments are too large: ";
                    }
                }
                // The list of oversized section ids follows the message text after a space.
                bodyBuf.append(new StringBuffer().append(msg).append(" ").append(big).toString());
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendOutSummary",
                        new StringBuffer().append("The following attachments are too large: ")
                                .append(" ").append(big).toString(), jobId, 54020028);
            }

            // ページが見つかりませんのメッセージ
            if ((err.length() > 0) && (sentSize == 0)) {
                // Missing-file texts go to failBuf, separate from oversize texts in bodyBuf, so
                // each can be attached as its own body part.
                String msg = "Image files either not found or not accessible";
                if (useres) {
                    try {
                        msg = (new ResourceIDResolver()).getLocalizedText(
                                String.valueOf(COMPONENT_ID + "@" + 54020026), language);
                    } catch (PluginException e) {
                        msg = "Image files either not found or not accessible";
                    }
                }
                failBuf.append(msg);
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendOutSummary",
                        "Image files either not found or not accessible", jobId, 54020035);
            } else if (err.length() > 0) {
                String msg = "The following pages were not sent because the image files are inaccessible and cannot be sent";
                if (useres) {
                    try {
                        msg = (new ResourceIDResolver()).getLocalizedText(
                                String.valueOf(COMPONENT_ID + "@" + 54020035), language);
                    } catch (PluginException e) {
                        msg = "The following pages were not sent because the image files are inaccessible and cannot be sent";
                    }
                }
                failBuf.append(new StringBuffer().append(msg).append(" ").append(err).toString());
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendOutSummary",
                        new StringBuffer().append(
                                "The following pages were not sent because the image files are inaccessible and cannot be sent")
                                .append(" ").append(err).toString(), jobId, 54020028);
            }

            try {
                // Builds a mail to the login user: error mode only when nothing was sent, login
                // user added to the recipients and "ERROR: " prefixed to the subject; a throwaway
                // list absorbs certificate failures.
                em = getSender(scr, subject, jobId, smtpDivide, (0 == sentSize), true, true, sdh,
                        new ArrayList());
            } catch (PluginException e) {
                em = null;
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "getSender", e
                        .getMessage(), jobId, 54020002);
            }
            // Without a usable sender or recipient the summary is skipped silently; the buffers
            // still hold the texts for doExecute.
            if (null == em) {
                return;
            }
            em.setAuthenticationMode(authMode);
            em.setJobId(jobId);
            // メール本文に追加する
            if (big.length() > 0) {
                // Each text part is followed by two single-space text parts that separate the
                // sections of the body.
                em.addTextBody(bodyBuf.toString(), "text/plain");
                for (int i = 0; i < 2; i++) {
                    em.addTextBody(" ", "text/plain");
                }
            }
            if (err.length() > 0) {
                em.addTextBody(failBuf.toString(), "text/plain");
                for (int i = 0; i < 2; i++) {
                    em.addTextBody(" ", "text/plain");
                }
            }
            // メールを送る
            try {
                // A failed summary send is only logged, so it never replaces the job's own error.
                sendmail(em);
            } catch (PluginException pe) {
                ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendmail", pe
                        .getMessage(), jobId, pe.getErrorCode());
            }
        }
    }

    /**
     * 失敗時の問題詳細情報を作成する。
     *
     * @param configuration
     *            SMTPプラグインのプロパティ設定
     * @param limit
     *            分割制限のパラメータ
     * @param msg
     *            エラーメッセージ
     * @param sentSize
     *            処理されたページ数
     * @param sentEmailCount
     *            処理されたメールの数
     * @param sendSize
     *            処理されたファイルのサイズ合計
     * @param language
     *            現在の言語環境
     * @param errorCode
     *            エラーコード
     * @param actionCode
     *            アクションコード
     * @param divide
     *            未送信のページがあるかどうか
     * @return 問題詳細情報
     */
    private Map getProblemDetail(Map configuration, int limit, String msg, int sentSize,
            int sentEmailCount, int sendSize, String language, int errorCode, int actionCode,
            boolean divide) {
        // Builds the failure detail map: destinations when any section was sent, failed
        // destinations when sections remain unsent, the counters, error and action codes, the
        // message and the component id.
        Map detail = new HashMap(8);

        List sendList = getAddrAsList(configuration, "SmtpTo");
        List ccList = getAddrAsList(configuration, "SmtpCc");
        List bccList = getAddrAsList(configuration, "SmtpBcc");
        List destAddrList = new ArrayList();
        if (null != sendList) {
            destAddrList.addAll(sendList);
        }
        if (null != ccList) {
            destAddrList.addAll(ccList);
        }
        if (null != bccList) {
            destAddrList.addAll(bccList);
        }
        // カンマ区切りの文字列
        String destinationAddrs = getFormattedAddress(destAddrList);
        int destAddrCount = destAddrList.size();
        // Destinations are recorded only when something was sent, so a job that sent nothing
        // reports no destination entries.
        if (sentSize > 0) {
            detail.put("destination", destinationAddrs);
            detail.put("destination_count", String.valueOf(destAddrCount));
            detail.put("destination_paths", destAddrList);
        }
        if (divide) {
            detail.put("failed_destination", destinationAddrs);
            detail.put("failed_destination_count", String.valueOf(destAddrCount));
        }
        detail.put("total_data_delivered", String.valueOf(sentEmailCount));
        detail.put("total_processed_page_count", String.valueOf(sentSize));
        detail.put("total_processed_data_size", String.valueOf(sendSize));
        // Codes 54020034 and 54020035 are reported as 54020028.
        switch (errorCode) {
            case 54020034:
            case 54020035:
                errorCode = 54020028;
                break;
            default:
                break;
        }

        // A code not starting with "5402" is moved into the message and replaced; example: code
        // 12345 with message "m" gives extra "m(12345)" and error_code 54020036.
        if (!String.valueOf(errorCode).startsWith("5402")) {
            msg = new StringBuffer().append(msg).append("(").append(errorCode).append(")")
                    .toString();
            errorCode = 54020036;
        }
        detail.put("error_code", String.valueOf(errorCode));
        detail.put("action_code", String.valueOf(actionCode));
        detail.put("extra", msg);
        detail.put("component_id", COMPONENT_ID);

        return detail;
    }

    /**
     * URLのエンコードを行います。
     *
     * @param url
     *            URL
     * @return エンコードした後のURL
     */
    private String convertURL(String url) {
        // Null or empty input is returned unchanged; so is any URL whose scheme is not http,
        // https, ftp or sftp, and any URL that fails to parse.
        String result = url;
        if (url == null || "".equals(url)) {
            return result;
        }
        try {
            // The URL is parsed as not yet escaped, using UTF-8 for the characters it holds.
            URI uri = new URI(result, false, "UTF-8");
            String scheme = uri.getScheme();
            if (!isSupportScheme(scheme)) {
                return result;
            }
            // Clearing path, query and fragment leaves only the scheme and authority, whose text
            // length marks where the remainder starts in the original string.
            uri.setPath(null);
            uri.setQuery(null);
            uri.setFragment(null);
            String tmp = url.substring(uri.toString().length());
            // The remainder is rebuilt as the path of an http URL, which percent-encodes the
            // characters that need it, a literal '?' included.
            result = new HttpURL(uri.getHost(), uri.getPort(), tmp).toString();
            // For URLs containing rds/DocDisp_F.asp the encoded question marks are restored so
            // their query strings still work.
            if (-1 < url.indexOf("rds/DocDisp_F.asp")) {
                // エンコードされた'?'を戻す
                result = PluginUtil.replaceAll(result, "%3F", "?");
            }
            // 先頭の"http"を元のスキーム名に置き換える
            result = new StringBuffer(scheme).append(result.substring(4)).toString();
            return result;
        } catch (Throwable e) {
            // Any failure, including a runtime error, returns the original URL so one bad link
            // cannot stop the mail.
            return url;
        }
    }

    /**
     * サポートするスキームかどうかを判断する。
     *
     * @param scheme
     *            スキーマ
     * @return サポートする場合、true
     */
    private boolean isSupportScheme(String scheme) {
        // Scheme names are compared ignoring case.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "ftp".equalsIgnoreCase(scheme) || "sftp".equalsIgnoreCase(scheme);
    }

    /**
     * 成功処理の結果を返す。
     *
     * @param configuration
     *            設定値パラメータMAP
     * @param sdh
     *            SDH API へのハンドル
     * @param sendSize
     *            処理ファイルのサイズ
     * @param sentSize
     *            処理ページ数
     * @param sentEmailCount
     *            処理したメールの数
     * @param divide
     *            サイズ分割するかどうか
     * @return ExecuteResultで成功の結果。
     */
    public ExecuteResult getSuccedResult(Map configuration, DocumentHandler sdh, int sendSize,
            int sentSize, int sentEmailCount, boolean divide) {
        // Success results use instruction 1; the tracking data comes from getDetail with no failed
        // destinations and an empty message.
        ExecuteResult er = new ExecuteResult();
        er.setInstruction(1);
        // 処理済みのファイル数、Sizeを記録する
        Map trackingData = getDetail(configuration, sdh, sendSize, sentSize, sentEmailCount, false,
                "", divide);
        er.setTrackingData(trackingData);
        return er;
    }

    /**
     * 処理結果の詳細情報を作成する。
     *
     * @param configuration
     *            SMTPプラグインのプロパティ設定
     * @param sdh
     *            SDH API へのハンドル
     * @param sendSize
     *            処理されたファイルのサイズ合計
     * @param sentSize
     *            処理されたページ数
     * @param sentEmailCount
     *            処理されたメールの数
     * @param isDetail
     *            失敗した宛先を記録するかどうか
     * @param fail
     *            失敗結果のメッセージ
     * @param divide
     *            サイズ分割するかどうか
     *
     * @return データマップ
     */
    private Map getDetail(Map configuration, DocumentHandler sdh, int sendSize, int sentSize,
            int sentEmailCount, boolean isDetail, String fail, boolean divide) {
        // Shares the destination logic of getProblemDetail but derives the delivered and processed
        // counts from the split and attachment settings.
        Map detail = new HashMap(8);

        List sendList = getAddrAsList(configuration, "SmtpTo");
        List ccList = getAddrAsList(configuration, "SmtpCc");
        List bccList = getAddrAsList(configuration, "SmtpBcc");
        List destAddrList = new ArrayList();
        if (null != sendList) {
            destAddrList.addAll(sendList);
        }
        if (null != ccList) {
            destAddrList.addAll(ccList);
        }
        if (null != bccList) {
            destAddrList.addAll(bccList);
        }
        String destinationAddrs = getFormattedAddress(destAddrList);
        int destAddrCount = destAddrList.size();
        if (sentSize > 0) {
            detail.put("destination", destinationAddrs);
            detail.put("destination_count", String.valueOf(destAddrCount));
            detail.put("destination_paths", destAddrList);
        }
        if (isDetail) {
            detail.put("failed_destination", destinationAddrs);
            detail.put("failed_destination_count", String.valueOf(destAddrCount));
        }
        detail.put("extra", fail);

        // With no sent sections only the destination entries and the message are returned, without
        // counters.
        if (0 == sentSize) {
            return detail;
        }
        // off counts one mail; size splitting uses the counted mails; ByFile counts one mail per
        // section for "all", one for "first" and zero otherwise.
        int emails = 0;
        String divideOption = (String) configuration.get("SmtpAttachSplit");
        // 分割なしの場合、1とする
        if ("off".equalsIgnoreCase(divideOption)) {
            emails = 1;
        } else if (divide) {
            emails = sentEmailCount;
        } else if ("BySize".equalsIgnoreCase(divideOption)) {
            emails = sentEmailCount;
        } else if ("ByFile".equalsIgnoreCase(divideOption)) {
            if ("all".equalsIgnoreCase((String) configuration.get("attachmentType"))) {
                emails = sentSize;
            } else if ("first".equalsIgnoreCase((String) configuration.get("attachmentType"))) {
                emails = 1;
            } else {
                emails = 0;
            }
        }
        // A computed count of zero is reported as one delivered mail.
        detail.put("total_data_delivered", String.valueOf((0 == emails) ? 1 : emails));
        int proceeds = 0;
        // Processed pages are 1 for "first", 0 for "none", the sent sections for ByFile, and
        // otherwise the document's section count, or 0 when no bytes were attached.
        String stype = (String) configuration.get("attachmentType");
        if ("first".equalsIgnoreCase(stype)) {
            proceeds = 1;
        } else if ("none".equalsIgnoreCase(stype)) {
            proceeds = 0;
        } else if ("ByFile".equalsIgnoreCase(divideOption)) {
            proceeds = sentSize;
        } else {
            proceeds = (0 == sendSize) ? 0 : sdh.getSectionCount();
        }
        detail.put("total_processed_page_count", String.valueOf(proceeds));
        detail.put("total_processed_data_size", String.valueOf(sendSize));

        return detail;
    }

    /**
     * 送信するメールのインスタンスを作成し、宛先と差出人を設定する。
     *
     * @param scr
     *            パラメータ
     * @param subject
     *            ログインユーザの認証情報
     * @param jobId
     *            ジョブID
     * @param divide
     *            サイズ分割するかどうか
     * @param error
     *            ログインユーザ宛てのエラー通知メールかどうか
     * @param smime
     *            ログインユーザを宛先と差出人に設定するかどうか
     * @param errorSub
     *            件名に"ERROR: "を付けるかどうか
     * @param sdh
     *            SDH API へのハンドル
     * @param cannotGetAddressList
     *            証明書を取得できなかったアドレスのリスト
     * @return 生成したEmailのインスタンス。送信しない場合はnull
     * @throws PluginException
     *             plugin例外
     */
    private Email getSender(ParameterWrapper scr, Subject subject, String jobId, boolean divide,
            boolean error, boolean smime, boolean errorSub, DocumentHandler sdh,
            List cannotGetAddressList) throws PluginException {
        // The server address is mandatory; the port defaults to 25 and must lie within 1 to 65535,
        // otherwise an invalid parameter exception is thrown.
        String smtpSplit = (String) scr.getParamAsObj("SmtpAttachSplit");
        String smtpaddr = scr.getMandoryParamter("SmtpServerAddress");
        int port = scr.getIntParam("SmtpServerPort", 25);
        String charSet = (String) scr.getParamAsObj("charset");
        if ((port < 1) || (port > 65535)) {
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    new StringBuffer().append("Port number '").append(port).append(
                            "' not in range: 1-65535").toString());
        }
        Email email = null;
        // ログインユーザのアドレスを取得
        String[] logAddr = parseLoginUserInfo(subject, jobId, scr
                .getBoolean("IncludeLoginUser"),
                "getSender");
        ToEmailExceptionHandler.writeDebugLog(this.className, "getSender",
                "UI Value EnableSmime:" + scr.getParamAsString("EnableSMIME"),
                jobId);
        // S/MIME applies only when UseSmime and enableSmime are both "1"; the encrypted mail uses
        // the job's temporary area for its working files.
        if ("1".equals(scr.getParamAsString("UseSmime"))
                && "1".equals(scr.getParamAsString("enableSmime"))) {

            String dfltStrgPth = sdh.getTempAreaPath();
            File dfltStrg = new File(dfltStrgPth);
            email = new SMimeEmail(smtpaddr, port, charSet, dfltStrg);
            SMimeEncrypter encrypter = null;
            try {
                encrypter = new SMimeEncrypter();
            } catch (java.lang.NoClassDefFoundError cnfe) {
                ToEmailExceptionHandler
                        .failed(
                                ExceptionType.FATAL_ERROR,
                                className,
                                "getSender",
                                54020002,
                                new StringBuffer().append(
                                        "NoClassDefFoundError has occured. Target class : ").append(
                                        cnfe.getMessage()).toString(), jobId);
            }
            // The encryption algorithm defaults to "3DES" when none is configured.
            String encryAlg = (String) scr.getParamAsObj("encryptionAlgorithm");
            if (null == encryAlg || "".equals(encryAlg)) {
                encryAlg = "3DES";
            }
            encrypter.setAlgorithm(encryAlg);
            // Without certificates the method returns null and the caller skips this mail;
            // recipients without certificates have already been added to cannotGetAddressList.
            if (!addCertificate(encrypter, scr, logAddr, jobId, cannotGetAddressList)) {
                return null;
            }

            ((SMimeEmail) email).addMailManipulator(encrypter);
        } else if (!divide && "BySize".equalsIgnoreCase(smtpSplit)
                && !"none".equalsIgnoreCase(scr.getParamAsString("attachmentType"))) {
            // 分割サイズを制限する場合
            int smtpSplitSize = scr.getIntParam("SmtpAttachSplitSize", 0);
            // A split size of zero or less is reported as an invalid parameter with code 54020013.
            if (0 >= smtpSplitSize) {
                ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className,
                        "getSender", 54020013,
                        "SmtpAttachSplitSize is not a positive value!", jobId);
            }
            // The size-limited Email is used only when divide is false, because with divide set
            // doExecute already groups sections by size.
            email = new Email(smtpaddr, port, smtpSplitSize, charSet);
        } else {
            email = new Email(smtpaddr, port, charSet);
        }

        // 暗号通信
        email.setTLS(scr.getParamAsString("SmtpUseSSL"));
        // 差出人設定
        String defaultSender = (String) scr.getParamAsObj("SmtpFrom");
        // デフォルトの差出人アドレスを使用するかどうか
        int user = 0;
        // useDefaultSenderAddress "1" makes SmtpFrom the sender, Return-Path and notification
        // address instead of the login user's address.
        if (scr.contains("useDefaultSenderAddress")
                && scr.getParamAsString("useDefaultSenderAddress").equals("1")) {
            user = 1;
        }
        // エラー通知メール
        if (error) {
            // enableValidation "0" turns off address format checks for the calls below.
            boolean checkValidity = true;
            if ("0".equals((String) scr.getParamAsObj("enableValidation"))) {
                checkValidity = false;
            }

            // An error mail is sent only to the login user's first address; without one it is
            // skipped, logging whether the project lacks authentication or the user lacks an
            // address.
            if ((null == logAddr) || (logAddr.length <= 0) || (null == logAddr[0])
                    || (logAddr[0].length() <= 0)) {
                if (null == subject) {
                    ToEmailExceptionHandler.writeInfoLog(getPluginID(), "sendOutSummary",
                            "Skip sending error notification to sender because this project does not authenticate.",
                            jobId);
                } else {
                    ToEmailExceptionHandler.writeInfoLog(getPluginID(), "sendOutSummary",
                            "Skip sending error notification to sender because login user is not configured with an email address.",
                            jobId);
                }
                return null;
            }
            // The login user is recipient, reply-to and sender; priority and body come from the
            // job settings; any failure here skips the notification instead of failing the job.
            try {
                email.addTo(logAddr[0], checkValidity);
                email.addReplyTo(logAddr[0], checkValidity);
                email.setFrom(logAddr[0]);

                String smtpPriority = (String) scr.getParamAsObj("SmtpPriority");
                if (StringUtils.isNotBlank(smtpPriority)) {
                    email.setPriority(smtpPriority);
                }
                String smtpBody = (String) scr.getParamAsObj("SmtpBody");
                if (StringUtils.isNotBlank(smtpBody)) {
                    email.addTextBody(smtpBody, "text/plain");
                }
            } catch (EmailException ee) {
                ToEmailExceptionHandler.writeWarningLog(className, "getSender()",
                        new StringBuffer().append(
                                "Skipping notification, the email address format is invalid: ")
                                .append(ee.getMessage()).toString(), jobId, 54020006);
                return null;
            } catch (ClassCastException cce) {
                ToEmailExceptionHandler.writeWarningLog(className, "getSender()",
                        new StringBuffer().append("Skipping notification, invalid parameter found: ")
                                .append(cce.getMessage()).toString(), jobId, 54020013);
                return null;
            } catch (Exception e) {
                ToEmailExceptionHandler.writeWarningLog(className, "getSender()",
                        new StringBuffer().append("Skipping notification, unexpected error occurred: ")
                                .append(e.getMessage()).toString(), jobId, 54020002);
                return null;
            }
            // Error mails prefix "ERROR: " to the configured subject.
            email.setSubject(new StringBuffer().append("ERROR: ").append(
                    (String) scr.getParamAsObj("SmtpSubject")).toString());

        } else {
            // errorSub decides only whether setAddr adds the "ERROR: " subject prefix.
            if (errorSub) {
                setAddr(scr, jobId, email, logAddr, true, cannotGetAddressList);
            } else {
                setAddr(scr, jobId, email, logAddr, false, cannotGetAddressList);
            }
            // smime adds the login user's first address as an extra recipient and makes it the
            // sender; an addTo failure is only logged.
            if (smime) {
                boolean checkValidity = true;
                if ("0".equals((String) scr.getParamAsObj("enableValidation"))) {
                    checkValidity = false;
                }
                if ((logAddr != null) && (logAddr.length > 0) && (logAddr[0].length() > 0)) {
                    try {
                        email.addTo(logAddr[0], checkValidity);
                    } catch (Exception e) {
                        ToEmailExceptionHandler.writeWarningLog(getPluginID(), "sendOutSummary",
                                new StringBuffer().append("addTo() ").append(e.getMessage())
                                        .toString(), jobId, 54020013);
                    }
                } else {
                    if (null == subject) {
                        ToEmailExceptionHandler.writeInfoLog(getPluginID(), "sendOutSummary",
                                "Skip sending error notification to sender because this project does not authenticate.",
                                jobId);
                    } else {
                        ToEmailExceptionHandler.writeInfoLog(getPluginID(), "sendOutSummary",
                                "Skip sending error notification to sender because login user is not configured with an email address.",
                                jobId);
                    }
                }
                // The sender is the first login address when the array is non-empty, otherwise
                // SmtpFrom.
                if ((logAddr != null) && (logAddr.length > 0)) {
                    email.setFrom(logAddr[0]);
                } else {
                    email.setFrom(defaultSender);
                }
            } else {
                // For normal mails the login user's first address is the sender unless the default
                // sender is forced or no login address exists.
                if ((0 == user) && (null != logAddr) && (logAddr.length > 0)) {
                    email.setFrom(logAddr[0]);
                } else {
                    email.setFrom(defaultSender);
                }
            }
        }
        // headers carries the RET value passed with the Return-Path; validation is re-read because
        // each earlier checkValidity was local to its branch.
        Map headers = new HashMap(SdkUtil.getInitSize(1));
        boolean checkValidity = true;
        if ("0".equals((String) scr.getParamAsObj("enableValidation"))) {
            checkValidity = false;
        }
        // Return-Pathの設定
        if ((0 == user) && (null != logAddr) && (logAddr.length > 0)) {
            // The login user's address goes with RET "FULL"; the default sender goes with RET
            // "HDRS".
            headers.put("RET", "FULL");
            setReturnPath(email, logAddr[0], headers, checkValidity);
        } else {
            headers.put("RET", "HDRS");
            setReturnPath(email, defaultSender, headers, checkValidity);
        }
        // 開封通知の設定
        boolean sNotify = scr.getBoolean("SmtpEnableNotification", false);
        // Read notifications go to every login address, or to SmtpFrom when the default sender is
        // forced or no login address exists; SmtpEnableNotification defaults to false.
        if ((0 == user) && (sNotify) && (null != logAddr) && (logAddr.length > 0)) {
            for (int i = 0; i < logAddr.length; i++) {
                email.setDispNotifTo(logAddr[i], checkValidity);
            }
        } else if (sNotify) {
            email.setDispNotifTo(defaultSender, checkValidity);
        }

        return email;
    }

    /**
     * 暗号化したい場合、証明書を取得する。
     *
     * @param encrypter
     *            暗号化処理
     * @param scr
     *            パラメータ
     * @param logAddr
     *            ログインユーザのアドレス
     * @param jobId
     *            ジョブID
     * @param noCertAddrList
     *            証明書を取得できなかったアドレスのリスト
     * @return 成功か失敗か
     * @throws PluginException
     *             プラグイン例外
     */
    private boolean addCertificate(SMimeEncrypter encrypter, ParameterWrapper scr,
            String[] logAddr, String jobId, List noCertAddrList) throws PluginException {

        // Certificates are gathered for To (with "Send to Me" resolved), Cc, Bcc and ReplyTo;
        // addresses without one are appended to noCertAddrList, and false is returned when no
        // certificate at all is found.
        DataSource dataSource = null;

        List certList = new ArrayList();
        try {
            dataSource = getCertificationDataSource(scr.getInternal(), jobId);
            if (dataSource == null) {
                // A missing data source marks every recipient of the four lists as lacking a
                // certificate.
                ToEmailExceptionHandler.writeErrorLog(this.className, "addCertificate",
                        54020103,
                        "Can't get certificates because it failed to connect LDAP server. Cancel sending S/Mime mail.", jobId);
                // すべての宛先を証明書取得失敗として扱う
                noCertAddrList.addAll(createAddAddressList(scr));
                return false;
            }
            // SMTP To内の送信対象のアドレス群を取得する。
            List sendList = (List) scr.getParamAsObj("SmtpTo");
            // "Send to Me" is resolved to the login addresses before lookup, so the user's own
            // certificate is fetched too.
            sendList = convertSendToMeToAddress(sendList, logAddr, jobId);
            List ccList = (List) scr.getParamAsObj("SmtpCc");
            List bccList = (List) scr.getParamAsObj("SmtpBcc");
            List replyToList = (List) scr.getParamAsObj("SmtpReplyTo");
            // Each list is looked up separately, so a failure on one list marks only that list's
            // addresses.
            List sendCertList = getCertificateList(sendList, jobId, dataSource, noCertAddrList);
            if (sendCertList.size() > 0) {
                certList.addAll(sendCertList);
            }
            List ccCertList = getCertificateList(ccList, jobId, dataSource, noCertAddrList);
            if (ccCertList.size() > 0) {
                certList.addAll(ccCertList);
            }
            List bccCertList = getCertificateList(bccList, jobId, dataSource, noCertAddrList);
            if (bccCertList.size() > 0) {
                certList.addAll(bccCertList);
            }
            List replyToCertList = getCertificateList(replyToList, jobId, dataSource, noCertAddrList);
            if (replyToCertList.size() > 0) {
                certList.addAll(replyToCertList);
            }

        } finally {
            // The LDAP data source is released even when a lookup throws; a release failure is
            // only logged.
            if (null != dataSource) {
                try {
                    dataSource.release();
                } catch (DataSourceException dse) {
                    dse.printStackTrace();
                    ToEmailExceptionHandler.writeDebugLog(this.className, "addCertificate",
                            new StringBuffer().append(
                                    "Failed to release dataSource.ErrorMessage:").append(
                                    dse.getMessage()).toString(), jobId);
                }
            }
        }

        if (certList.size() == 0) {
            ToEmailExceptionHandler.writeErrorLog(this.className, "addCertificate",
                    54020104, "Can't get any certificates.", jobId);
            return false;
        }

        // The collected certificates are handed to the encrypter, which the S/MIME mail then uses
        // as a mail manipulator.
        encrypter.setCertificates(certList);
        ToEmailExceptionHandler.writeDebugLog(this.className, "addCertificate", new StringBuffer()
                .append("[For S/MIME]The size of set certificates:").append(certList.size())
                .append(", The size of noCertAddrList:").append(noCertAddrList.size()).toString(),
                jobId);

        return true;
    }

    /**
     * To、Cc、Bcc、ReplyToのすべてのアドレスをまとめたリストを作成する。
     *
     * @param scr
     *            パラメータ
     * @return アドレスのリスト
     */
    private List createAddAddressList(ParameterWrapper scr) {
        // Concatenates To, Cc, Bcc and ReplyTo in that order; duplicates are kept.
        List sendList = (List) scr.getParamAsObj("SmtpTo");
        List ccList = (List) scr.getParamAsObj("SmtpCc");
        List bccList = (List) scr.getParamAsObj("SmtpBcc");
        List replyToList = (List) scr.getParamAsObj("SmtpReplyTo");

        List addAddressList = new ArrayList();
        addAddressList.addAll(sendList);
        addAddressList.addAll(ccList);
        addAddressList.addAll(bccList);
        addAddressList.addAll(replyToList);

        return addAddressList;
    }

    /**
     * 宛先のアドレスの証明書を取得する。
     *
     * @param destList
     *            宛先のリスト
     * @param jobid
     *            ジョブID
     * @param dataSource
     *            データソース
     * @param noCertAddrList
     *            証明書を取得できなかったアドレスのリスト
     * @return 証明書のリスト
     */
    private List getCertificateList(List destList, String jobid, DataSource dataSource,
            List noCertAddrList) {
        // On a lookup failure the whole list is marked as lacking certificates and an empty list
        // is returned, so the caller carries on with the other lists.
        List certList = new ArrayList();
        try {
            certList = dataSource.getCertificationList(destList, jobid, noCertAddrList);
        } catch (DataSourceException dse) {
            dse.printStackTrace();
            ToEmailExceptionHandler.writeErrorLog(this.className, "getCertificateList",
                    54020019,
                    new StringBuffer().append("Failed to get certificaten list. ErrorMesasge:")
                            .append(dse.getMessage()).toString(), jobid);

            ToEmailExceptionHandler.writeErrorLog(this.className, "getCertificateList",
                    54020101,
                    "Faile to get all certifications. There is no sendable mail addresses.",
                    jobid);
            // すべての宛先を証明書取得失敗として扱う
            noCertAddrList.addAll(destList);
        }

        return certList;
    }

    /**
     *
     * 証明書取得用のデータソースを構築して返す。
     *
     * @param parameters
     *            LDAPのパラメータ
     * @param jobId
     *            ジョブID
     * @return LDAP Data Source
     * @throws PluginException
     *             プラグイン例外
     */
    private DataSource getCertificationDataSource(Map parameters, String jobId)
            throws PluginException {
        // Built from the job's parameter map through initCertificate; an initialization failure is
        // reported as an invalid parameter with code 54020103.
        DataSource dataSource = new LDAPDataSource();
        try {
            dataSource.initCertificate(parameters);
        } catch (DataSourceException dse) {
            dse.printStackTrace();
            ToEmailExceptionHandler
                    .failed(
                            ExceptionType.INVALID_PARAMETER,
                            className,
                            "getCertificationDataSource",
                            54020103,
                            new StringBuffer().append(
                                    "Failed to initialize LDAP DataSource: ").append(
                                    dse.getMessage()).toString(), jobId);
        }

        return dataSource;

    }

    /**
     * "Send to Me"をログインユーザーのアドレスに変更する。
     *
     * @param sendList
     *            アドレスリスト
     * @param logAddr
     *            ログインユーザのアドレス
     * @param jobId
     *            ジョブID
     * @return "Send to Me"をログインユーザーのアドレスに変更したリスト
     */
    @SuppressWarnings("unchecked")
    private List convertSendToMeToAddress(List sendList, String[] logAddr, String jobId) {
        // Replaces the first "Send to Me" entry by appending every login address at the end.
        // Example: ["Send to Me", "B"] with login ["L1", "L2"] becomes ["B", "L1", "L2"]; with no
        // login address the entry is just dropped.
        for (int i = 0; i < sendList.size(); i++) {
            if ("Send to Me".equals(sendList.get(i))) {
                // removing
                sendList.remove(i);
                // adding
                if (logAddr != null && logAddr.length > 0) {
                    for (int m = 0; m < logAddr.length; m++) {
                        sendList.add(logAddr[m]);
                    }
                } else {
                    ToEmailExceptionHandler.writeInfoLog(this.className, "addListDestnation",
                            "[ToSMTP] Skip 'Send to Me' because can't get login user's email address.",
                            jobId);
                }
                break;
            }
        }
        return sendList;
    }

    /**
     * 宛先、件名、優先度、本文を設定する。
     *
     * @param scr
     *            ParameterWrapper's instance
     * @param jobid
     *            jobid
     * @param email
     *            Email client's instance
     * @param logAddr
     *            login user list of addr
     * @param isErr
     *            error flag
     * @param noCertAddrList
     *            smime fail addr list
     * @throws PluginException
     *             exception
     */
    private void setAddr(ParameterWrapper scr, String jobid, Email email, String[] logAddr,
            boolean isErr, List noCertAddrList) throws PluginException {
        // Each of To, Cc, Bcc and ReplyTo is filtered of uncertified addresses, added to the mail
        // and stored back in the wrapper, so later mails of the job see the edited lists.
        Object sendList = scr.getParamAsObj("SmtpTo");
        boolean checkValidity = true;
        // ENABLE FLAG
        if ("0".equals((String) scr.getParamAsObj("enableValidation"))) {
            checkValidity = false;
        }

        try {
            if (null != sendList) {
                // Removing uncertified addresses first keeps them from being added as recipients.
                updateAddressList((List) sendList, noCertAddrList);
                // The To list is the only one given the login addresses, because only To may
                // contain "Send to Me".
                addListDestnation((List) sendList, email, 0, jobid, logAddr, checkValidity,
                        noCertAddrList);
                scr.put("SmtpTo", sendList);
            }
            Object ccList = scr.getParamAsObj("SmtpCc");
            if (null != ccList) {
                updateAddressList((List) ccList, noCertAddrList);
                addListDestnation((List) ccList, email, 1, jobid, null, checkValidity,
                        noCertAddrList);
                scr.put("SmtpCc", ccList);
            }
            Object bccList = scr.getParamAsObj("SmtpBcc");
            if (null != bccList) {
                updateAddressList((List) bccList, noCertAddrList);
                addListDestnation((List) bccList, email, 2, jobid, null, checkValidity,
                        noCertAddrList);
                scr.put("SmtpBcc", bccList);
            }

            Object replyToList = scr.getParamAsObj("SmtpReplyTo");
            if (null != replyToList) {
                updateAddressList((List) replyToList, noCertAddrList);
                addListDestnation((List) replyToList, email, 3, jobid, null,
                        checkValidity, noCertAddrList);
                scr.put("SmtpReplyTo", replyToList);
            }

        } catch (EmailException ie) {
            // An address rejected by the Email object is reported as an invalid parameter with
            // code 54020006.
            ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className, "setAddr",
                    54020006, ie.getMessage(), jobid);
        }

        // isErr prefixes "ERROR: " to the subject for summary mails.
        if (isErr) {
            email.setSubject(new StringBuffer().append("ERROR: ").append(
                    (String) scr.getParamAsObj("SmtpSubject")).toString());
        } else {
            email.setSubject((String) scr.getParamAsObj("SmtpSubject"));
        }

        String smtpPriority = (String) scr.getParamAsObj("SmtpPriority");
        // Priority and body are set only when they contain non-blank text.
        if (StringUtils.isNotBlank(smtpPriority)) {
            email.setPriority(smtpPriority);
        }
        String smtpBody = (String) scr.getParamAsObj("SmtpBody");
        if (StringUtils.isNotBlank(smtpBody)) {
            email.addTextBody(smtpBody, "text/plain");
        }
    }

    /**
     * 証明書を取得できなかったアドレスを宛先リストから削除する。
     *
     * @param sendList
     *            sendlist
     * @param noCertAddrList
     *            nocertifications list
     */
    private void updateAddressList(List sendList, List noCertAddrList) {
        // Removes every occurrence of each uncertified address. Example: ["A", "B", "A"] without
        // "A" becomes ["B"]; stepping j back re-checks the element that slid into the freed slot.
        for (int i = 0; i < noCertAddrList.size(); i++) {
            String addr = (String) noCertAddrList.get(i);
            for (int j = 0; j < sendList.size(); j++) {
                if (addr.equals((String) sendList.get(j))) {
                    sendList.remove(j);
                    j--;
                }
            }
        }
    }

    /**
     * SMTPの認証モードと認証情報を設定する。
     *
     * @param wrapper
     *            ParameterWrapper's Instance
     * @param subject
     *            ログインユーザの認証情報
     * @param jobId
     *            job id
     * @return SMTP認証モード
     */
    private SMTPAuthMode checkAuthMode(ParameterWrapper wrapper, Subject subject, String jobId) {
        // loginInfo picks the credential source: the text "null" or any unknown value gives no
        // credentials, proxyUser reads SmtpUsername/SmtpPassword, loginUser takes them from the
        // subject.
        String name = null;
        String pass = null;
        String method = wrapper.getParamAsString("loginInfo");
        if ("null".equals(method)) {
            name = null;
            pass = null;
        } else if ("proxyUser".equalsIgnoreCase(method)) {
            name = (String) wrapper.getParamAsObj("SmtpUsername");
            pass = (String) wrapper.getParamAsObj("SmtpPassword");
        } else if ("loginUser".equalsIgnoreCase(method)) {
            // With loginUser but no subject or no authentication info, null is returned and the
            // configured authentication mode is not applied.
            if (null == subject) {
                ToEmailExceptionHandler.writeDebugLog(className, "checkAuthMode",
                        "login user should be with a authentication project!", jobId);
                return null;
            }
            final Subject subj = subject;
            AuthenticatedInfo au = AuthenticatedInfo.retrieveInstance(subject);

            if (au == null) {
                ToEmailExceptionHandler.writeDebugLog(className, "checkAuthMode",
                        "login user should be with a authentication project!", jobId);
                return null;
            } else {
                name = au.getUserName();
                try {
                    try {
                        // The password is read inside a privileged action; a security failure is
                        // logged and leaves pass null while the user name is kept.
                        pass = (String) AccessController
                                .doPrivileged(new PrivilegedExceptionAction() {
                                    public Object run() throws GeneralSecurityException {
                                        return AuthenticatedInfo.retrieveInstance(subj)
                                                .getPassword(null);
                                    }
                                }, null);
                    } catch (PrivilegedActionException e) {
                        // The wrapped GeneralSecurityException is unwrapped so it reaches the
                        // catch below.
                        throw ((GeneralSecurityException) e.getException());
                    }
                } catch (GeneralSecurityException gse) {
                    ToEmailExceptionHandler.writeDebugLog(className, "checkAuthMode",
                            new StringBuffer().append("can't get password from auth subject ")
                                    .append(gse.getMessage()).toString(), jobId);
                }
            }
        }

        // The resolved credentials overwrite SmtpUsername and SmtpPassword in the wrapper.
        wrapper.put("SmtpUsername", name);
        wrapper.put("SmtpPassword", pass);

        SMTPAuthMode authMode = new SMTPAuthMode();
        // authMode picks POP before SMTP with its own server and a port defaulting to 110, SMTP
        // AUTH with the credentials, or no authentication for any other value.
        method = wrapper.getParamAsString("authMode");
        if ("popBeforeSmtp".equalsIgnoreCase(method)) {
            int portNO = wrapper.getIntParam("Pop3ServerPort", 110);
            authMode.setAuthModePopBeforeSMTP(
                    (String) wrapper.getParamAsObj("Pop3Server"), portNO);
            authMode.setAuthInfo(name, pass);
        } else if ("smtpAuth".equalsIgnoreCase(method)) {
            authMode.setAuthModeSMTPAuth();
            authMode.setAuthInfo(name, pass);
            authMode.setServer((String) wrapper.getParamAsObj("SmtpServerAddress"));
        } else {
            authMode.setAuthModeNone();
            authMode
                    .setServer((String) wrapper.getParamAsObj("SmtpServerAddress"));
        }
        return authMode;
    }

    /**
     * send mail
     *
     * @param email
     *            a instance of Email client
     * @return a count
     * @throws PluginException
     *             exception
     */
    private int sendmail(Email email) throws PluginException {
        // send mail
        try {
            // Returns the count reported by the Email after sending; a send error with a non-zero
            // code keeps that code, while code zero becomes 54020002.
            email.send();
            return email.getCount();
        } catch (EmailException ie) {
            if (0 != ie.getErrorCode()) {
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID, ie
                        .getErrorCode(), 0, new StringBuffer()
                        .append("Fail to send the mail! ").append(ie.getMessage()).toString());
            }
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID,
                    54020002, 0, ie.getMessage());
        }
    }

    /**
     * ログインユーザのメールアドレスを取得する。
     *
     * @param subject
     *            認証情報
     * @param jobid
     *            Job Id
     * @param isIncludeLoginUser
     *            Send to Meが有効かどうか
     * @param className
     *            ログに出力するメソッド名
     * @return ログインユーザのメールアドレス。認証情報がない場合はnull
     * @throws PluginException
     *             plugin例外
     */
    private String[] parseLoginUserInfo(Subject subject, String jobid, boolean isIncludeLoginUser,
            String className) throws PluginException {
        // Returns null without a subject, logging when "Send to Me" was requested; otherwise the
        // non-blank second elements of the user's address entries, duplicates removed.
        String[] logAdd = null;
        if (null == subject) {
            if (isIncludeLoginUser) {
                ToEmailExceptionHandler.writeInfoLog(this.className, className,
                        "[ToSMTP] Skip 'Send to Me' because can't get login user's email address from authentication information.",
                        jobid);
            }
            return logAdd;
        }
        List<String> logAddList = new ArrayList<String>();
        List<String[]> addressList = UserInfo.getEmailAddresses(subject);
        if (null != addressList && addressList.size() > 0) {
            for (int k = 0; k < addressList.size(); k++) {
                String[] result = addressList.get(k);
                // Only entries with at least two elements are read; element 1 is taken as the
                // address.
                if (null != result && result.length > 1) {
                    if (!"".equals(result[1].trim())) {
                        logAddList.add(result[1]);
                    }
                }
            }
        }
        // Duplicates are removed keeping the first occurrence, so the first login address stays
        // first.
        List mfailed = getMergedEmailAddress(logAddList);
        logAdd = new String[mfailed.size()];
        logAdd = (String[]) mfailed.toArray(logAdd);

        return logAdd;
    }

    /**
     * 重複したメールアドレスを除いたリストを返す。
     *
     * @param addresses
     *            メールアドレスのリスト
     * @return 重複を除いたリスト
     */
    private List getMergedEmailAddress(List addresses) {
        // Exact, case-sensitive comparison keeps the first occurrence. Example: ["A", "B", "A"]
        // gives ["A", "B"]; "A" and "a" are both kept.
        List result = new ArrayList();
        for (int i = 0; i < addresses.size(); i++) {
            String st = (String) addresses.get(i);
            boolean contains = false;
            for (int k = 0; k < result.size(); k++) {
                String tmp = (String) result.get(k);
                if (st.compareTo(tmp) == 0) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                result.add(st);
            }
        }
        return result;
    }

    /**
     * Return-Pathの設定
     *
     * @param scr
     *            email client's instance
     * @param address
     *            sender address
     * @param returnpath
     *            mode
     * @param cFee
     *            アドレスの形式をチェックするかどうか
     */
    private void setReturnPath(Email scr, String address, Map returnpath, boolean cFee) {
        // With validation on the address must pass ValidationUtil.isEmail; with it off any
        // non-null address is set.
        boolean explosives = ValidationUtil.isEmail(address);
        if ((cFee && explosives) || (!cFee)) {
            if (null != address) {
                scr.setReturnPath(address, returnpath);
            }

        }
    }

    /**
     * 添付ファイルを設定する。
     *
     * @param sdh
     *            API's instance
     * @param email
     *            installed in
     * @param fileName
     *            file desired to be named at total file.
     * @param wrapper
     *            parameter wrapper
     * @param currSection
     *            present file to attach
     * @param lastary
     *            the last file
     * @param smr
     *            processing result
     * @param smtpDivide
     *            サイズ分割するかどうか
     * @param sections
     *            id of sections
     * @param limit
     *            the max size of sub-files
     * @param currpos
     *            the curren position
     * @param sndUrl
     *            send URL or not?
     */
    private void sendHtmlMail(DocumentHandler sdh, Email email, String fileName,
            ParameterWrapper wrapper, int currSection, int lastary, SendMailResults smr,
            boolean smtpDivide, Object[] sections, int limit, int currpos, boolean sndUrl) {
        // Fills email with attachments for one mail and records the outcome in smr; nextSection is
        // reset so a value from an earlier mail cannot leak into this one.
        String type = wrapper.getParamAsString("attachmentType");
        int firstAry = 0;
        long sectionSize = 0;
        int fileCount = 0;
        int lastSection = 0;
        boolean sentUrl = false;
        StringBuffer realSections = new StringBuffer("");
        smr.nextSection = 0;

        // With no sections the mail gets no attachments and the no-sections flag leads doExecute
        // to code 54020029.
        if (sdh.getSectionCount() < 1) {
            // 処理するファイルがない
            smr.dataSize = 0;
            smr.errorResultNoSections = true;
            return;
        }
        // "first" attaches only section 1 and sets nextSection past the end so a size-split loop
        // stops after this mail.
        if ("first".equalsIgnoreCase(type)) {
            // 先頭ファイルのみ
            firstAry = 1;
            lastSection = firstAry;
            smr.nextSection = sections.length + 1;
        } else if ("none".equalsIgnoreCase(type)) {
            // 添付なし
            firstAry = lastSection + 1;
            // "none" leaves firstAry 1 above lastSection 0, so the attachment loop does not run.
            smr.nextSection = sections.length + 1;
        } else if (smtpDivide) {
            // In size-split mode the loop walks the positions of the sections array from the
            // current position to its end.
            firstAry = currpos;
            lastSection = sections.length;
        } else {
            // all 全体
            firstAry = 1;
            lastSection = sdh.getSectionCount();
            // lastary above 1 means doExecute is sending one section per mail, so only the current
            // section is attached; otherwise every section goes in one mail.
            if (lastary > 1) {
                firstAry = currSection;
                lastSection = currSection;
            }
        }
        // Section file names are derived from fileName, with characters from INVALID_FILENAME_CHAR
        // replaced by "_".
        List names = SDHHelper.getSectionNames(fileName, sdh, INVALID_FILENAME_CHAR, "_");
        // 先頭と末尾の'.'を'_'に置き換える
        for (int i = 0; i < names.size(); i++) {
            String s = (String) names.get(i);
            // A leading or trailing '.' becomes '_'; example: ".report." becomes "_report_".
            if (s.charAt(s.length() - 1) == '.') {
                s = s.substring(0, s.length() - 1) + "_";
                names.set(i, s);
            }
            if (s.charAt(0) == '.') {
                names.set(i, new StringBuffer("_").append(s.substring(1)).toString());
            }
        }

        for (int i = firstAry; i <= lastSection; i++) {
            int ii = 0;
            // ii is 0 when lastSection is 1, so a single attachment gets no number; otherwise the
            // loop index is passed.
            if (lastSection == 1) {
                // 1ファイルのみの場合、番号を付けない
                ii = 0;
            } else {
                ii = i;
            }

            String path = null;
            String name = null;
            int currSectionID0 = 0;
            // In size-split mode i is an array position and the real section id comes from
            // sections; otherwise i is the section id itself.
            if (smtpDivide) {
                currSectionID0 = Integer.parseInt((String) sections[i - 1]);
                path = sdh.getFilePath(currSectionID0, DhConsts.PRIMARY);
            } else {
                path = sdh.getFilePath(i, DhConsts.PRIMARY);
            }
            File file = new File(path);

            // For "all" nextSection always points after the current position, so a skipped file
            // does not stop the next mail.
            if ("all".equalsIgnoreCase(type)) {
                smr.nextSection = i + 1;
            }
            // 添付ファイルの名前
            if (smtpDivide) {
                // The name list is indexed by section id minus one; an empty list falls back to
                // fileName.
                name = (names.size() == 0) ? fileName : (String) names.get(currSectionID0 - 1);
            } else {
                name = (names.size() == 0) ? fileName : (String) names.get(i - 1);
            }

            // A missing file is recorded as not found; without size splitting it is still attached
            // below with size 0.
            boolean exists = file.exists();
            long fileSize = 0;
            if (exists) {
                fileSize = file.length();
            } else {
                // ファイルが見つからないエラーのメッセージをセット
                smr.addErrorImage(currSectionID0);
                smr.errorResultNotFound = true;
            }
            if (!smtpDivide || exists) {
                // A single file above the limit is skipped and recorded, so splitting can never
                // loop on it.
                if (smtpDivide && fileSize > limit) {
                    // 容量オーバーのエラーのメッセージをセット
                    smr.addBigImage(currSectionID0);
                    smr.errorResultTooBig = true;
                } else {
                    // 制限サイズを超える場合、このセクションから次のメールで送る
                    if (smtpDivide && (sectionSize + fileSize > limit)) {
                        // Adding this file would push the running total past the limit, so the
                        // mail ends here. Recording this array position in nextSection makes it
                        // the first attachment of the next mail. Example: with limit 1,048,576 and
                        // files of 600,000 and 500,000 bytes, the second file starts a new mail.
                        smr.nextSection = i;
                        break;
                    }
                    // The file's size is added to the running total only after it fits, so
                    // sectionSize stays within the limit in split mode.
                    sectionSize += fileSize;
                    fileCount++;
                    addBody(path, email, name, ii);
                    // 送信済みのページを覚える
                    if (smtpDivide) {
                        // Sent pages are recorded by section id followed by a comma, giving
                        // doExecute its PageNumbers list.
                        realSections.append(currSectionID0).append(",");
                    } else {
                        realSections.append(i).append(",");
                    }
                    // send as URLs only once
                    if (sndUrl && smtpDivide && (!sentUrl)) {
                        // In size-split mode result URLs go into the body of each mail only once,
                        // with the same layout and encoding rules as in doExecute.
                        StringBuffer buf = new StringBuffer();
                        List name1 = sdh.getPropertyNames("resultURL");
                        List value = sdh.getPropertyValuesByList("resultURL");
                        if (null != value && null != name1) {
                            for (int k = 0; k < value.size(); k++) {
                                List eachUrls = (List) value.get(k);
                                String eachName = (String) name1.get(k);
                                buf.append(eachName).append("\n");
                                boolean needEncode = needURLEncode(eachName);
                                for (String url : (List<String>) eachUrls) {
                                    if (needEncode) {
                                        buf.append(convertURL(url)).append("\n");
                                    } else {
                                        buf.append(url).append("\n");
                                    }
                                }
                            }
                        }
                        email.addTextBody(buf.toString(), "text/plain");
                        sentUrl = true;
                    }
                }
            }
        }
        // These totals describe this mail only; doExecute adds them to the job counters.
        smr.dataSize = sectionSize;
        smr.pagesSent = realSections.toString();
        smr.pageSentCount = fileCount;
    }

    /**
     * 添付する
     *
     * @param path
     *            ファイルパス
     * @param email
     *            mail object
     * @param name
     *            new Name
     * @param ary
     *            ファイル番号（0の場合は番号なし）
     */
    private void addBody(String path, Email email, String name, int ary) {
        // ファイル名の指定がある場合、名前を変更して添付する
        if (StringUtils.isNotBlank(name)) {
            // A non-blank name renames the attachment, with ary as its number; otherwise the file
            // is attached under its own name.
            email.addAttachAndRenameTo(path, name, ary);
        } else {
            email.addAttach(path);
        }
    }

    /**
     * アドレスリストの追加処理。
     *
     * @param in_list
     *            追加対象のリスト
     * @param email
     *            Email 用のインスタンス
     * @param in_type
     *            追加先（0: To、1: Cc、2: Bcc、3: ReplyTo）
     * @param jobid
     *            Job ID
     * @param logAddr
     *            ログインユーザ
     * @param cFee
     *            アドレスの形式をチェックするかどうか
     * @param noCertAddrList
     *            証明書を取得できなかったアドレスのリスト
     * @throws EmailException
     *             メール例外
     * @throws PluginException
     *             plugin例外
     */
    private void addListDestnation(List in_list, Email email, int in_type, String jobid,
            String[] logAddr, boolean cFee, List noCertAddrList) throws EmailException,
            PluginException {
        // in_type selects To (0), Cc (1), Bcc (2) or ReplyTo (3); a null list adds nothing.
        if (null == in_list) {
            return;
        }
        switch (in_type) {
            case 0:
                // リストの中に"Send to Me"は含まれている場合、ログインユーザのメールアドレスに変更する
                List tmpList = new ArrayList(in_list);
                // Iterating over a copy lets the real list be edited while "Send to Me" entries
                // are replaced by the login addresses.
                for (int i = 0; i < tmpList.size(); i++) {
                    if ("Send to Me".equals(tmpList.get(i))) {
                        // Without a subject the entry is removed; with login addresses each
                        // certified one is added as recipient and appended; with an empty array
                        // the entry is removed and logged.
                        if (null == logAddr) {
                            in_list.remove(i);
                        } else if (logAddr.length > 0) {
                            for (int k = 0; k < logAddr.length; k++) {
                                // 証明書を取得できなかったアドレスは除く
                                if (noCertAddrList.contains(logAddr[k])) {
                                    continue;
                                }
                                email.addTo(logAddr[k], cFee);
                                in_list.add(logAddr[k]);
                            }
                            in_list.remove(i);
                        } else {
                            in_list.remove(i);
                            ToEmailExceptionHandler.writeInfoLog(this.className, "addListDestnation",
                                    "[ToSMTP] Skip 'Send to Me' because can't get login user's email address.",
                                    jobid);
                        }
                    } else {
                        email.addTo((String) tmpList.get(i), cFee);
                    }
                }
                // An empty To list is reported as code 54020008 only when no address was dropped
                // for lacking a certificate.
                if ((noCertAddrList.size() == 0) && (in_list.size() == 0)) {
                    ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className,
                            "addListDestnation", 54020008,
                            "There is no address in To.", jobid);
                }
                break;
            case 1:
                for (int i = 0; i < in_list.size(); i++) {
                    // Cc, Bcc and ReplyTo are added as given; "Send to Me" has no special meaning
                    // outside To.
                    email.addCc((String) in_list.get(i), cFee);
                }
                break;
            case 2:
                for (int i = 0; i < in_list.size(); i++) {
                    email.addBcc((String) in_list.get(i), cFee);
                }
                break;
            case 3:
                for (int i = 0; i < in_list.size(); i++) {
                    email.addReplyTo((String) in_list.get(i), cFee);
                }
            default:
                break;
        }
    }

    /**
     * get the component id of plugin
     *
     * @return "@" + クラスの単純名
     */
    public String getPluginID() {
        // Returns "@" followed by the simple class name, "@ToSMTP" for this class, used as the log
        // source by the summary and sender code.
        return new StringBuffer().append("@").append(
                this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1))
                .toString();
    }

    /**
     * 宛先の確認用テキストを取得する。
     *
     * @param jobParam
     *            parameter for job request
     * @param supportCR
     *            whether support \r\n
     * @param type
     *            format type
     * @param subject
     *            ログインユーザの認証情報
     * @param locale
     *            ロケール
     * @return the text of setting
     */
    public String getConfirmationText(Map jobParam, int supportCR, int type, Subject subject,
            String locale) throws PluginException {
        // Blank entries are trimmed from each address list before counting or listing.
        List sendList = getAddrAsList(jobParam, "SmtpTo");
        List ccList = getAddrAsList(jobParam, "SmtpCc");
        List bccList = getAddrAsList(jobParam, "SmtpBcc");
        List replyList = getAddrAsList(jobParam, "SmtpReplyTo");

        sendList = PluginUtil.trimBlank(sendList);
        ccList = PluginUtil.trimBlank(ccList);
        bccList = PluginUtil.trimBlank(bccList);
        replyList = PluginUtil.trimBlank(replyList);

        String size = (String) jobParam.get("@FontSize");
        if (size == null || "".equals(size.trim())) {
            // The font size defaults to "F16" when missing or blank.
            size = "F16";
        }

        FormatText formatText = FormatText.getInstance(supportCR, type, size);

        // A negative type requests the detailed multi-line text; zero or above gives the summary.
        if (type < 0) {
            return getDetail(locale, sendList, ccList, bccList, replyList, formatText);
        } else {
            return getSummary(locale, sendList, ccList, bccList, replyList, formatText);
        }
    }

    /**
     * 宛先の概要テキストを取得する。
     *
     * @param locale
     *            ロケール
     * @param sendList
     *            To
     * @param ccList
     *            Cc
     * @param bccList
     *            Bcc
     * @param replyList
     *            ReplyTo
     * @param formatText
     *            formatted text
     * @return processed summary data
     */
    private String getSummary(String locale, List sendList, List ccList, List bccList,
            List replyList, FormatText formatText) {
        // Starts with the localized destination label and the total count of the four lists; a
        // total of zero returns just that line.
        int totalcount = 0;
        boolean format = false;
        totalcount += (null == sendList) ? 0 : sendList.size();
        totalcount += (null == ccList) ? 0 : ccList.size();
        totalcount += (null == bccList) ? 0 : bccList.size();
        totalcount += (null == replyList) ? 0 : replyList.size();
        String destinationResource = resource.getString("plgoueml", locale, "dest");
        formatText.append(new StringBuffer().append(destinationResource).append(totalcount)
                .toString());

        if (0 == totalcount) {
            return formatText.toString();
        } else {
            formatText.appendBreakLine();
        }

        if (!PluginUtil.isEmptyList(sendList)) {
            formatText.append(resource.getString("plgoueml", locale, "To"),
                    FormatText.TRUNCATE);
            for (int i = 0; i < sendList.size(); i++) {
                formatText.append("<", FormatText.TRUNCATE);
                formatText.append((String) sendList.get(i), FormatText.TRUNCATE);
                // Each address is wrapped in angle brackets, followed by "," or ";" for the last
                // one in its list; format keeps the result of the last append.
                format = formatText.append((i == sendList.size() - 1) ? ">;" : ">,",
                        FormatText.TRUNCATE);
            }
        }
        if (!PluginUtil.isEmptyList(ccList)) {
            format = formatText.append(resource
                    .getString("plgoueml", locale, "Cc"), FormatText.TRUNCATE);
            for (int i = 0; i < ccList.size(); i++) {
                formatText.append("<", FormatText.TRUNCATE);
                formatText.append((String) ccList.get(i), FormatText.TRUNCATE);
                format = formatText.append((i == ccList.size() - 1) ? ">;" : ">,",
                        FormatText.TRUNCATE);
            }
        }
        if (!PluginUtil.isEmptyList(bccList)) {
            format = formatText.append(resource.getString("plgoueml", locale,
                    "Bcc"), FormatText.TRUNCATE);
            for (int i = 0; i < bccList.size(); i++) {
                formatText.append("<", FormatText.TRUNCATE);
                formatText.append((String) bccList.get(i), FormatText.TRUNCATE);
                format = formatText.append((i == bccList.size() - 1) ? ">;" : ">,",
                        FormatText.TRUNCATE);
            }
        }
        if (!PluginUtil.isEmptyList(replyList)) {
            format = formatText.append(resource.getString("plgoueml", locale,
                    "ReplyTo"), FormatText.TRUNCATE);
            for (int i = 0; i < replyList.size(); i++) {
                formatText.append("<", FormatText.TRUNCATE);
                formatText.append((String) replyList.get(i), FormatText.TRUNCATE);
                format = formatText.append((i == replyList.size() - 1) ? ">;" : ">,",
                        FormatText.TRUNCATE);
            }
        }

        String summary = formatText.toString();

        // If the last append returned true and the text ends in ";", that separator is cut;
        // otherwise "..." is appended.
        if (format && summary.endsWith(";")) {
            return summary.substring(0, summary.length() - 1);
        } else {
            return new StringBuffer().append(summary).append("...").toString();
        }
    }

    /**
     * 宛先の詳細テキストを取得する。
     *
     * @param locale
     *            ロケール
     * @param sendList
     *            To
     * @param ccList
     *            Cc
     * @param bccList
     *            Bcc
     * @param replyList
     *            ReplyTo
     * @param formatText
     *            formatted text
     * @return processed detail data
     */
    private String getDetail(String locale, List sendList, List ccList, List bccList, List replyList,
            FormatText formatText) throws PluginException {
        // Each address becomes its own line prefixed by the localized list label.
        if (!PluginUtil.isEmptyList(sendList)) {
            String sendTo = resource.getString("plgoueml", locale, "To");
            for (int i = 0; i < sendList.size(); i++) {
                formatText.addLine(new StringBuffer().append(sendTo).append(sendList.get(i))
                        .toString());
            }
        }
        if (!PluginUtil.isEmptyList(ccList)) {
            String send = resource.getString("plgoueml", locale, "Cc");
            for (int i = 0; i < ccList.size(); i++) {
                formatText.addLine(new StringBuffer().append(send).append(ccList.get(i))
                        .toString());
            }
        }
        if (!PluginUtil.isEmptyList(bccList)) {
            String send = resource.getString("plgoueml", locale, "Bcc");
            for (int i = 0; i < bccList.size(); i++) {
                formatText.addLine(new StringBuffer().append(send).append(bccList.get(i))
                        .toString());
            }
        }
        if (!PluginUtil.isEmptyList(replyList)) {
            String send = resource.getString("plgoueml", locale, "ReplyTo");
            for (int i = 0; i < replyList.size(); i++) {
                formatText.addLine(new StringBuffer().append(send).append(replyList.get(i))
                        .toString());
            }
        }

        String detail = formatText.toString();
        // The last character is cut only when the text is non-empty and FormatText reports lines
        // still available.
        if (detail.length() > 0 && formatText.availableLines() > 0) {
            return detail.substring(0, detail.length() - 1);
        } else {
            return detail;
        }
    }

    /**
     * parse to list
     *
     * @param parameters
     *            input parameters
     * @param key
     *            key used to retrieve address list
     * @return List of address
     */
    private List getAddrAsList(Map parameters, String key) {
        // Returns the value under key cast to List, or null when the key is null, absent or mapped
        // to null.
        if (key != null) {
            if (parameters.containsKey(key)) {
                Object obj = parameters.get(key);
                if (obj == null) {
                    return null;
                }

                List ret;
                ret = (List) obj;
                return ret;
            }
        }
        return null;
    }

    /**
     * 検索結果とページ数をイベント処理結果に設定する。
     *
     * @param resultList
     *            email list
     * @param partsID
     *            parts ID
     * @param result
     *            event result
     * @param isList
     *            管理ツールからの検索かどうか
     * @param pagedResult
     *            PagedResultInfoのインスタンス
     */
    private void setPagedResult(List resultList, String partsID, UIEventResult result,
            boolean isList, PagedResultInfo pagedResult) {
        // The total page count is added to the existing attribute map, or to a new one when none
        // is set.
        Map manipulatingAttributes = result.modifyingAttributes();
        if (null == manipulatingAttributes) {
            manipulatingAttributes = new HashMap(SdkUtil.getInitSize(1));
            result.setModifyingAttributes(manipulatingAttributes);
        }

        manipulatingAttributes.put(new StringBuffer().append(partsID).append(".totalPage")
                .toString(), String.valueOf(pagedResult.getTotalPageCount(resultList.size())));
        // Admin searches wrap the results in one map under "searchCondition"; other searches
        // return the list directly.
        if (isList) {
            List returnInfoList = new ArrayList(1);
            Map returnInfo = new HashMap(SdkUtil.getInitSize(1));
            returnInfo.put("searchCondition", resultList);
            returnInfoList.add(returnInfo);
            result.setResult(returnInfoList);
        } else {
            result.setResult(resultList);
        }
    }

    /**
     * 設定の初期化処理。何もしない。
     *
     * @throws PluginException
     *             初期化に失敗した場合
     */
    public void initializeSettings() throws PluginException {
        // do nothing.
    }

    /**
     * 復旧処理。何もしない。
     *
     * @throws PluginException
     *             PLUGIN EXCEPTION
     */
    public void recovery() throws PluginException {
        // do nothing.
    }

    /**
     * 終了処理。何もしない。
     */
    public void shutdown() {
        // do nothing.
    }

    /**
     * 検索時必要な認証情報を取得する。
     *
     * @param parameters
     *            検索条件マップ
     * @param subject
     *            ユーザ認証情報
     * @throws PluginException
     *             プラグイン例外。
     */
    private void getAccountInfoForSearch(final Map parameters, final Subject subject)
            throws PluginException {
        // Resolves LDAP credentials for the login user and writes them through a wrapper on the
        // parameters; any LdapAuthMode other than ldapLoginUser leaves the parameters unchanged.
        final String methodName = "getAccountInfoForSearch";

        ParameterWrapper param = new ParameterWrapper(parameters);
        String ldapAuthMode = param.getParamAsString("LdapAuthMode");
        // A missing LDAP authentication mode leaves the parameters as they are.
        if (ldapAuthMode == null) {
            return;
        }
        String username[] = null;
        String loginUserPass = StringUtils.EMPTY;
        // ldapLoginUser requires a subject; without one the search fails with code 54020003.
        if ("ldapLoginUser".equalsIgnoreCase(ldapAuthMode)) {
            if (null == subject) {
                ToEmailExceptionHandler.writeDebugLog(this.className, methodName,
                        "login user should be with a authentication project!", StringUtils.EMPTY);
                throw new PluginException(ExceptionType.FAILED_TO_ACQUIRE_LIST, "plgoueml",
                        54020003, 0, StringUtils.EMPTY);
            }
            // UseNameInCred "1" uses the subject's principal names; if none exist the
            // authenticated user name is used instead.
            if ("1".equals(param.getParamAsString("UseNameInCred"))) {
                username = getPrincipalName(subject);
            }
            if (null == username || username.length == 0) {
                AuthenticatedInfo au = AuthenticatedInfo.retrieveInstance(subject);
                if (au == null) {
                    ToEmailExceptionHandler.writeDebugLog(this.className, methodName,
                            "login user should be with a authentication project!",
                            StringUtils.EMPTY);
                    throw new PluginException(ExceptionType.FAILED_TO_ACQUIRE_LIST, "plgoueml",
                            54020003, 0, StringUtils.EMPTY);

                }
                username = new String[1];
                username[0] = au.getUserName();
            }
            try {
                try {
                    // The password is read inside a privileged action; a failure ends the search
                    // with code 54020003.
                    loginUserPass = (String) AccessController
                            .doPrivileged(new PrivilegedExceptionAction() {
                                public Object run() throws GeneralSecurityException {
                                    return AuthenticatedInfo.retrieveInstance(subject).getPassword(
                                            null);
                                }
                            }, null);
                } catch (PrivilegedActionException e) {
                    throw ((GeneralSecurityException) e.getException());
                }
            } catch (GeneralSecurityException gse) {
                ToEmailExceptionHandler.writeDebugLog(this.className, "checkAuthMode",
                        new StringBuffer().append("can't get password from auth subject ").append(
                                gse.getMessage()).toString(), StringUtils.EMPTY);
                throw new PluginException(ExceptionType.FAILED_TO_ACQUIRE_LIST, "plgoueml",
                        54020003, 0, StringUtils.EMPTY);
            }
            // LdapUsername receives an array of names, not a single string.
            param.put("LdapUsername", username);
            param.put("LdapPassword", loginUserPass);
        }

    }

    /**
     * Principal名のリストを取得する。
     *
     * @param subject
     *            ユーザ認証情報
     * @return Principalの名の配列。subjectがnullの場合は空配列
     */
    private static String[] getPrincipalName(Subject subject) {
        // Names are inserted at the front, so the array is in reverse iteration order; a null
        // subject gives an empty array.
        if (subject != null) {
            Set pSet = subject.getPrincipals();
            Iterator iterator = pSet.iterator();
            List pList = new ArrayList();

            while (iterator.hasNext()) {
                Principal p = (Principal) iterator.next();
                pList.add(0, p.getName());
            }
            String[] pNames = new String[pList.size()];
            return (String[]) pList.toArray(pNames);
        }
        return new String[0];
    }

    /**
     * 分割サイズ（バイト）を返す。
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @throws PluginException
     *             プラグインの内部で例外がきた場合
     * @return 分割サイズ。サイズ分割しない場合は0
     */
    public int getIntValue(String valueName, String locale, Object parameters)
            throws PluginException {
        // Only DivideSize is answered; any other name returns 0.
        int keyValue = 0;
        String caller = "";
        String proid = "";
        String plugin = "";
        String job = "";
        String exception = "";

        // The parameters must be a HashMap carrying JobID, ProjectID, PluginIndex and Caller; a
        // cast failure is reported with code 54020013.
        if ("DivideSize".equalsIgnoreCase(valueName)) {
            try {
                Map divide = (HashMap) parameters;
                job = (String) divide.get("JobID");
                proid = (String) divide.get("ProjectID");
                plugin = (String) divide.get("PluginIndex");
                caller = (String) divide.get("Caller");
                exception = new StringBuffer().append("getIntValue(  ").append(caller).append("(")
                        .append(plugin).append(")  )").toString();

            } catch (ClassCastException e) {
                String whom = new ResourceIDResolver().getLocalizedText(String
                        .valueOf(new StringBuffer().append(COMPONENT_ID).append("@").append(
                                String.valueOf(54020032)).toString()), locale);
                ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className,
                        exception, 54020013, whom, job);
            } catch (Exception e) {
                String whom = new ResourceIDResolver().getLocalizedText(String
                        .valueOf(new StringBuffer().append(COMPONENT_ID).append("@").append(
                                String.valueOf(54020002)).toString()), locale);
                ToEmailExceptionHandler.failed(ExceptionType.UNEXPECTED_EXCEPTION, className,
                        exception, 54020002, whom, job);
            }
            // A missing or empty value for any of the four keys is reported as an invalid
            // parameter with code 54020013.
            if (proid == null || plugin == null || job == null || caller == null || proid.length() == 0
                    || plugin.length() == 0 || job.length() == 0 || caller.length() == 0) {
                String whom = new ResourceIDResolver().getLocalizedText(String
                        .valueOf(COMPONENT_ID + "@54020031"), locale);
                ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className,
                        exception, 54020013, whom, job);
            }
            DistributionConfig dis = new DistributionConfig();
            // The job's settings for this plugin are fetched by job id, plugin id and plugin
            // index.
            Map divid = dis.getDistributionData(job, this.getPluginID(), plugin);
            try {
                ParameterWrapper scr = new ParameterWrapper(divid);
                boolean smtpDivide = "BySize".equalsIgnoreCase((String) scr
                        .getParamAsObj("SmtpAttachSplit"));
                boolean smtpLogical = "logical".equalsIgnoreCase((String) scr
                        .getParamAsObj("SplitSizeMethod"));
                boolean noneatt = "none".equalsIgnoreCase(scr
                        .getParamAsString("attachmentType"));
                smtpDivide = smtpDivide && smtpLogical && (!noneatt);
                if (smtpDivide) {
                    // Size splitting needs BySize, logical and some attachments; example: split
                    // size 2048 gives 2097152 bytes.
                    keyValue = scr.getIntParam("SmtpAttachSplitSize", 0) * 1024;
                } else {
                    keyValue = 0;
                }
            } catch (ClassCastException cex) {
                String whom = new ResourceIDResolver().getLocalizedText(String
                        .valueOf(COMPONENT_ID + "@54020033"), locale);
                ToEmailExceptionHandler.failed(ExceptionType.INVALID_PARAMETER, className,
                        exception, 54020013, whom, job);
            } catch (Exception e) {
                String whom = new ResourceIDResolver().getLocalizedText(String
                        .valueOf(COMPONENT_ID + "@54020002"), locale);
                ToEmailExceptionHandler.failed(ExceptionType.UNEXPECTED_EXCEPTION, className,
                        exception, 54020002, whom, job);
            }
        }
        return keyValue;
    }

    /**
     * int型の値をサポートするかどうか。
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsIntValue(String valueName) throws PluginException {
        // Matches the one value getIntValue answers, ignoring case.
        return "DivideSize".equalsIgnoreCase(valueName);
    }

    /**
     * getting boolean results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @return 常にfalse
     */
    public boolean getBooleanValue(String valueName, String locale, Object parameters) {
        return false;
    }

    /**
     * getting char typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @return 常に0
     */
    public char getCharValue(String valueName, String locale, Object parameters) {
        return 0;
    }

    /**
     * getting byte typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @return 常に0
     */
    public byte getByteValue(String valueName, String locale, Object parameters) {
        return 0;
    }

    /**
     * getting short typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @throws PluginException
     *             プラグインの内部で例外がきた場合
     * @return 常に0
     */
    public short getShortValue(String valueName, String locale, Object parameters)
            throws PluginException {
        return 0;
    }

    /**
     * getting long typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @throws PluginException
     *             プラグインの内部で例外がきた場合
     * @return 常に0
     */
    public long getLongValue(String valueName, String locale, Object parameters)
            throws PluginException {
        return 0;
    }

    /**
     * getting float typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @return 常に0
     */
    public float getFloatValue(String valueName, String locale, Object parameters) {
        return 0;
    }

    /**
     * getting double typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @return 常に0
     */
    public double getDoubleValue(String valueName, String locale, Object parameters) {
        return 0;
    }

    /**
     * getting string typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @throws PluginException
     *             プラグインの内部で例外がきた場合
     * @return 常にnull
     */
    public String getStringValue(String valueName, String locale, Object parameters)
            throws PluginException {
        return null;
    }

    /**
     * getting object typed results
     *
     * @param valueName
     *            値名
     * @param locale
     *            ロケール
     * @param parameters
     *            プラグインに提出されたパラメータ
     * @throws PluginException
     *             プラグインの内部で例外がきた場合
     * @return 常にnull
     */
    public Object getObjectValue(String valueName, String locale, Object parameters)
            throws PluginException {
        return null;
    }

    /**
     * are support boolean types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsBooleanValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support char types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsCharValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support byte types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsByteValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support short types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsShortValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support long types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsLongValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support float types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsFloatValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support double types.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsDoubleValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * don't support any strings
     *
     * @param valueName
     *            値名
     * @return 判断結果
     * @throws PluginException
     *             プラグイン例外
     */
    public boolean supportsStringValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * are support Object typed.
     *
     * @param valueName
     *            値名
     * @return 判断結果
     */
    public boolean supportsObjectValue(String valueName) throws PluginException {
        return false;
    }

    /**
     * initing operation
     *
     * @return init result
     * @throws PluginException
     *             初期化に失敗した場合
     */
    public boolean initialize(int in_sizeRecord) throws PluginException {
        return true;
    }

    /**
     * 要求されたプラグイン間通信を実行するかどうか判断する。
     *
     * @param in_comtype
     *            要求された種類
     * @param in_contens
     *            要求の内容
     *
     * @return プラグイン間通信を実行するかどうか（true: 実行する／false: 実行しない）
     */
    public boolean permitCommunication(String in_comtype, Object in_contens) {
        // True only when the contents are the string "DivideSize"; a non-string or null is caught
        // and answered with false.
        try {
            if (((String) in_contens).equals("DivideSize")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * トークンが有効かどうか判断する。常に有効とする。
     *
     * @param in_contents
     *            トークン
     *
     * @return 常にtrue
     */
    public boolean isValidToken(Object in_contents) {
        return true;
    }

    /**
     * send mail summary
     */
    private class SendMailResults {
        /**
         * Position in the sections array where the next mail starts, set by sendHtmlMail and read
         * by doExecute.
         */
        public int nextSection;
        /**
         * Bytes attached to the current mail.
         */
        public long dataSize;
        /**
         * Set once a file exceeds the limit; kept for the whole job to choose the error code.
         */
        public boolean errorResultTooBig = false;
        /**
         * Set once a section file is missing; kept for the whole job.
         */
        public boolean errorResultNotFound = false;
        /**
         * Set when the document has no sections at all.
         */
        public boolean errorResultNoSections = false;
        /**
         * Section ids sent in the current mail, each followed by a comma.
         */
        public String pagesSent = "";
        /**
         * Number of sections attached to the current mail.
         */
        public int pageSentCount = 0;

        /**
         * Comma-joined ids of oversized sections, collected over the whole job.
         */
        private StringBuffer listOfBigImages = new StringBuffer();

        /**
         * Comma-joined ids of missing sections, collected over the whole job.
         */
        private StringBuffer listOfErrorImages = new StringBuffer();

        public String getBigImages() {
            return listOfBigImages.toString();
        }

        public String getErrorImages() {
            return listOfErrorImages.toString();
        }

        public void addBigImage(int id) {
            // A comma is added only before the second and later ids; example: 3 then 5 gives
            // "3,5".
            if (listOfBigImages.length() > 0) {
                listOfBigImages.append(",");
            }
            listOfBigImages.append(id);
        }

        public void addErrorImage(int id) {
            if (listOfErrorImages.length() > 0) {
                listOfErrorImages.append(",");
            }
            listOfErrorImages.append(id);
        }
    }
}
