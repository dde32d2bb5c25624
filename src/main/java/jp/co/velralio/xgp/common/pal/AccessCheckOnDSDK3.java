/*
 * Implementation chosen for DSDK versions 1 to 3, where every caller is permitted.
 */
package jp.co.velralio.xgp.common.pal;

/**
 * DSDK 3 を対象にしたコンポーネントアクセス用クラス<br>
 */
public class AccessCheckOnDSDK3 extends AccessCheck {
  public boolean isPermitted() {
    // 常にアクセスを許可する
    return true;
  }
}
