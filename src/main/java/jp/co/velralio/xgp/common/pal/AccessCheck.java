/*
 * Chooses an access-check implementation from the dsdk.dsdk.version system property and creates it
 * by class name through reflection, so neither implementation class is referenced directly here.
 */
package jp.co.velralio.xgp.common.pal;

/**
 * コンポーネントでのアクセス制御要求有無を抽象化した抽象クラス
 */
public abstract class AccessCheck {
  /**
   * AccessCheckクラスのサブクラスのインスタンスを生成し、返却します。<br>
   * 利用可能なクラスがない場合及び、内部エラーが発生した場合、nullが返却されます。
   * @return AccessCheckのインスタンス またはnull
   */
  public static AccessCheck getInstance() {
    AccessCheck accessCheckOnSDK = null;
    String dsdkVersion = System.getProperty("dsdk.dsdk.version");
    try {
      // No property returns null. Versions starting with 1., 2. or 3. load the DSDK3 class and
      // anything else loads DSDK4, so "10.0" goes to DSDK4. Reflection failures are printed and
      // also return null.
      if (dsdkVersion == null) {
        accessCheckOnSDK = null;
      } else if (dsdkVersion.startsWith("3.") || dsdkVersion.startsWith("2.")
          || dsdkVersion.startsWith("1.")) {
        accessCheckOnSDK = (AccessCheck) Class.forName(
            "jp.co.velralio.xgp.common.pal.AccessCheckOnDSDK3").newInstance();
      } else {
        accessCheckOnSDK = (AccessCheck) Class.forName(
            "jp.co.velralio.xgp.common.pal.AccessCheckOnDSDK4").newInstance();
      }
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return accessCheckOnSDK;
  }

  /**
   * アクセス権があるかどうかを判定して、結果を返す。
   * @return アクセス権 あり true/なし false
   */
  public abstract boolean isPermitted();
}
