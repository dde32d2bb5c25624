/*
 * Grants access by code signing. It finds the first class on the call route that differs from the
 * entry at index 1, and permits it when that class's code source carries a certificate from a
 * keystore under the install path. Accepted classes are cached in a shared static list so later
 * checks skip the keystore. Without a DSDKSecurityManager, access is refused.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.CodeSource;
import java.security.KeyStore;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.core.security.DSDKSecurityManager;

import org.apache.commons.io.FilenameUtils;

/**
 * DSDK 4 を対象にしたコンポーネントアクセス用クラス<br>
 */
public class AccessCheckOnDSDK4 extends AccessCheck {

  /** 信頼できるアプリケーションのクラスを保持 */
  private static final List trustedClasses = new ArrayList();

  /**
   * アクセス権があるかどうかを判定して、結果を返す。<br>
   * 信頼できるアプリケーションにはアクセス権を付与する。<br>
   * 判定は署名をベースに行う<br>
   * @return アクセス権 あり：true / なし：false
   */
  public boolean isPermitted() {
    boolean isPermit = false;
    // 呼び出し元のクラス
    Class calleeClass = null;

    SecurityManager manager = System.getSecurityManager();
    // DSDKSecurityManager の場合のみ判定する
    if (!(manager instanceof DSDKSecurityManager)) {
      return false;
    }

    // メソッドコール経路を取得する
    DSDKSecurityManager sdkManager = (DSDKSecurityManager) manager;
    Class[] routeArray = null;
    // The scan starts at index 2 and stops at the first entry differing from index 1. For example,
    // route [x, A, A, B] yields B, and a route with nothing different is refused.
    routeArray = sdkManager.getMethodCallRoute(this.getClass().getName());

    Class myClass = routeArray[1];
    // 自分以外のクラスを取得する
    for (int index = 2; index < routeArray.length && calleeClass == null; index++) {
      if (!myClass.equals(routeArray[index])) {
        calleeClass = routeArray[index];
      }
    }
    if (calleeClass == null) {
      isPermit = false;
      return isPermit;
    }
    // The cache is checked before any keystore access, and a hit grants access at once.
    if (AccessCheckOnDSDK4.trustedClasses.contains(calleeClass)) {
      isPermit = true;
      return isPermit;
    }

    Certificate cert;
    cert = AccessCheckOnDSDK4.loadTrustCertificate();
    if (cert != null) {
      X509Certificate xcert = (X509Certificate) cert;
      try {
        xcert.checkValidity();
      } catch (CertificateExpiredException ee) {
      } catch (CertificateNotYetValidException ee) {
      }

      ProtectionDomain domain;
      CodeSource codeSource;
      // A class lacking a protection domain, code source or certificates is refused.
      domain = calleeClass.getProtectionDomain();
      Certificate[] certs = null;
      if (domain != null) {
        codeSource = domain.getCodeSource();
        if (codeSource != null) {
          certs = codeSource.getCertificates();
        }
      }
      if (certs == null) {
        isPermit = false;
        return isPermit;
      }

      boolean accessFlag = false;

      for (int index = 0; index < certs.length && accessFlag == false; index++) {
        if (certs[index].equals(xcert)) {
          accessFlag = true;
          // 一定数を超えたらリストを破棄する
          if (AccessCheckOnDSDK4.trustedClasses.size() > 50) {
            AccessCheckOnDSDK4.trustedClasses.clear();
          }
          // 認証済みリストに追加する
          AccessCheckOnDSDK4.trustedClasses.add(calleeClass);
        }
      }

      isPermit = accessFlag;

    } else {
      isPermit = false;
    }
    return isPermit;
  }

  /**
   * 信頼できるアプリケーションのクラス判定のためのキーストアを読み込む
   * @return 証明書
   */
  private static Certificate loadTrustCertificate() {
    // Loads a JKS keystore from etc/TrustStore.dat under xgp.installPath and returns the
    // certificate under a fixed alias. Any failure gives null, which isPermitted treats as
    // refusal, and the stream is closed in finally either way.
    KeyStore ks;
    try {
      ks = KeyStore.getInstance("jks", "SUN");
    } catch (Exception ex) {
      ks = null;
      return null;
    }

    FileInputStream fin = null;
    try {
      fin = new FileInputStream(FilenameUtils.concat(System
          .getProperty("xgp.installPath"), "etc/TrustStore.dat"));
      char[] ksPass = "KEYSTORE_PASSWORD".toCharArray();
      ks.load(fin, ksPass);
    } catch (Exception ex) {
      return null;
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    Certificate crt = null;
    try {
      crt = ks.getCertificate("xg ac sensitive info");
    } catch (Exception ex) {
      ks = null;
      ex.printStackTrace();
      return null;
    }
    if (crt == null) {
      return null;
    }

    return crt;
  }
}
