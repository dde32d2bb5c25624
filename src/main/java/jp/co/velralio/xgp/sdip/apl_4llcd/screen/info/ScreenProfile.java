/*
 * Eagerly created single instance holding one DisplayItem profile for all callers; getProfileItem
 * returns null until setProfileItem is called.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

public class ScreenProfile {

  private static ScreenProfile instance = new ScreenProfile();

  private DisplayItem profileItem = null;

  private ScreenProfile() {
  }

  public DisplayItem getProfileItem() {
    return profileItem;
  }

  public void setProfileItem(DisplayItem profileItem) {
    this.profileItem = profileItem;
  }

  public static synchronized ScreenProfile getInstance() {
    return instance;
  }

}
