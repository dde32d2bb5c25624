/*
 * Decides whether Kerberos authentication should be tried for a job. It needs two things: the
 * caller's flag must be set, and the given Subject must hold at least one KerberosTicket among its
 * private or public credentials. Reading errors and the case where no ticket is found are both
 * logged at debug level and yield false.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

/**
 * Krb5認証条件チェッククラス
 */
public class Krb5AuthConditionChecker {

	/**
	 * Krb5認証条件が揃っているか否かを判断する。
	 * 
	 * @param subject
	 *            Subject(javax.security.auth.Subject)
	 * @param isKrbAuth
	 *            is_krbauth(不正な場合はfalse)
	 * @param jobId
	 *            ジョブID
	 * @return Krb5認証条件を満たすか否か(true:満たす Krb5認証をします)
	 */
	public static boolean isKrb5AuthCondition(Subject subject,
			boolean isKrbAuth, String jobId) {

		// A false flag returns before the Subject is touched, so a null Subject causes no error on
		// this path.
		if (false == isKrbAuth) {
			return false;
		}

		// kerberosチケットをprivateCredentials、publicCredentialsの順に探す
		try {
			// Private credentials are searched first. The first ticket found in either set ends
			// the search with true.
			Iterator<?> credentialsIt = subject.getPrivateCredentials()
					.iterator();
			while (credentialsIt.hasNext()) {
				Object credientialObj = credentialsIt.next();

				if (credientialObj instanceof KerberosTicket) {
					return true;
				}
			}

			Iterator<?> publicCredentialsIt = subject.getPublicCredentials()
					.iterator();
			while (publicCredentialsIt.hasNext()) {
				Object credientialObj = publicCredentialsIt.next();

				if (credientialObj instanceof KerberosTicket) {
					return true;
				}
			}

		} catch (Exception e) {
			// A null Subject and a credential set that cannot be read both end up here, since the
			// catch takes any Exception.
			ExceptionHandler
					.writeDebug(
							"StartPoint.java",
							"isKrb5AuthCondition",
							54040005,
							0,
							"Cancel kerberos auth bacause of any credentials permission.",
							jobId);
			return false;
		}

		ExceptionHandler
				.writeDebug(
						"StartPoint.java",
						"isKrb5AuthCondition",
						54040005,
						0,
						"Cancel kerberos auth bacause of any credentials missing.",
						jobId);

		return false;
	}
	
	
}
