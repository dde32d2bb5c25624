/*
 * Rebuilds a JAAS Subject from a serialized SubjectAgent file and provides logout and success
 * checks for such subjects. getSubject either logs in again through DefaultAuthenticator or
 * converts the agent directly. It converts directly only when delegation SSO is enabled and the
 * embedded SDK type is not "ssdk". Every failure is logged and swallowed, so callers only see a
 * null Subject. logout reads the profile ID from the subject's AuthenticatedInfo before calling
 * DefaultAuthenticator.logout, and hasSucceeded delegates to SubjectAgent.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.Authenticator;
import jp.co.velralio.xgp.common.authentication.AuthenticatorInfo;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.util.sso.DelegationConfiguration;

/**
 * AuthenticationWrapper
 *  認証用ラッパンクラス.
 */
public class AuthenticationWrapper {
	/**
	 * コンストラクタ.
	 * <p>外部から生成されないようにprivateにする.</p>
	 */
	private AuthenticationWrapper() {
	}

	/**
	 * 保存された認証情報ファイルからSubjectを取得する.
	 * 
	 * @param authInfoDir 認証情報ファイルのディレクトリ
	 * @param subjectFileName 認証情報ファイル名
	 * @return Subject．取得できない場合はnull
	 */
	public static Subject getSubject(String authInfoDir,  String subjectFileName) {
		// Stays null on a null file name or on any exception below, so callers must null-check.
		Subject subject = null;
		// ファイル名が無い場合はSubjectを生成せず、nullを返す。
		if (subjectFileName != null){
			String wkAuthSubjectFileName = null;
			FileInputStream wkAuthSubjectFileInputStream = null;
			ObjectInputStream wkAuthSubjectExIn = null;	
			try {
				// The file is expected to hold a single serialized SubjectAgent object.
				wkAuthSubjectFileName = DistributionWorkerUtil.getJoinPath(authInfoDir, subjectFileName);
				wkAuthSubjectFileInputStream = new FileInputStream(wkAuthSubjectFileName);
				wkAuthSubjectExIn = new ObjectInputStream(wkAuthSubjectFileInputStream);
	
				// A wrong object type raises ClassCastException, which only the final Throwable
				// catch handles.
				SubjectAgent agent = (SubjectAgent)wkAuthSubjectExIn.readObject();
				
				// Read on every call, so changing the system property takes effect without a
				// restart.
				String embeddedsdkType = System.getProperty("xgp.embedded.sdk.type");
				if("ssdk".equals(embeddedsdkType)) {
					// 組み込みSDKがssdkの場合は常にログインする
					Authenticator auth = new DefaultAuthenticator();
					subject = auth.login( agent, null );
				}
				else {
					// With delegation SSO the agent is converted without a fresh login.
					if (DelegationConfiguration.isDelegationSSO()) {
						subject = agent.toSubject(); 
					} else {	
						Authenticator auth = new DefaultAuthenticator();
						subject = auth.login( agent, null );
					}
				}
				
			} catch (LoginException e) {
				// Each catch logs and continues to the finally block, then returns the still-null
				// subject.
				LogWrapper.writeSystemLog(
					"error",
					e.getClass().getName(), 
					"getSubject",
					"LoginException[" + e.getMessage() + "]",
					30300100, 
					0, 
					"");
			} catch (GeneralSecurityException e) {
				LogWrapper.writeSystemLog(
					"error",
					e.getClass().getName(), 
					"getSubject",
					"GeneralSecurityException[" + e.getMessage() + "]",
					30300100, 
					0, 
					"");
			} catch (IOException e) {
				LogWrapper.writeSystemLog(
					"error",
					e.getClass().getName(), 
					"getSubject",
					"IOException[" + e.getMessage() + "]",
					30300100, 
					0, 
					"");
			} catch (ClassNotFoundException e) {
				LogWrapper.writeSystemLog(
					"error",
					e.getClass().getName(), 
					"getSubject",
					"ClassNotFoundException[" + e.getMessage() + "]",
					30300100, 
					0, 
					"");
			} catch (Throwable e) {
				// Catches runtime errors such as ClassCastException as well, and also prints the
				// stack trace.
				LogWrapper.writeSystemLog(
					"error",
					e.getClass().getName(), 
					"getSubject",
					e.getMessage(),
					30300100, 
					0, 
					"");
				e.printStackTrace();
			} finally {
				// The object stream is closed first; if its constructor failed it is null, and the
				// file stream is still closed by the next check.
				try {
					if (wkAuthSubjectExIn != null) {
						wkAuthSubjectExIn.close();
					}
					
					if (wkAuthSubjectFileInputStream != null) {
						// Closing FileInputStream a second time after ObjectInputStream.close has
						// already closed it has no effect.
						wkAuthSubjectFileInputStream.close();
					}
				}catch (IOException e) {
					LogWrapper.writeSystemLog(
						"error",
						e.getClass().getName(), 
						"getSubject(finally)",
						"IOException[" + e.getMessage() + "]",
						30300100, 
						0, 
						"");
				} catch (Throwable e) {
					LogWrapper.writeSystemLog(
						"error",
						e.getClass().getName(), 
						"getSubject(finally)",
						e.getMessage(),
						30300100, 
						0, 
						"");
					e.printStackTrace();
				}
			}
		}
		
		return subject;
	}

	/**
	 * Logoutする.
	 * 
	 * @param subject ログイン情報を含むSubjectクラスのオブジェクト.
	 */
	public static void logout(Subject subject) {
		try {
			// A null subject is a no-op, so the result of a failed getSubject can be passed
			// straight in.
			if (subject != null) {
				// The profile ID stored on the subject is needed to build the AuthenticatorInfo
				// for logout.
				AuthenticatedInfo authenticatedInfo = AuthenticatedInfo.retrieveInstance(subject);
				AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo();
				authenticatorInfo.setProfileID(authenticatedInfo.getProfileId());
				Authenticator auth = new DefaultAuthenticator();
				auth.logout(authenticatorInfo, subject);
			}
		} catch (Throwable e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"logout",
				e.getMessage(),
				30300100, 
				0, 
				"");
			e.printStackTrace();
		}
	}

	/**
	 * 指定された認証操作がSubject上に存在しているのかをチェックし、
	 * 正常にログイン操作ができたのかを確認する.
	 * 
	 * @param subject 認証情報を含むSubjectクラスのオブジェクト.
	 * @param operation この値にマッチする認証情報が存在するかを検査.
	 * @return true:成功，false:失敗.
	 */
	public static boolean hasSucceeded(Subject subject, String operation) {
		// operation is matched against the authentication records carried on the subject.
		return SubjectAgent.hasSucceeded(subject, operation);	
	}

}
