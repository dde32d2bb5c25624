package jp.co.velralio.xgp.sdip.distsetting;

/**
 * 責務: グループ種別.<br>
 *
 * <ul>
 *   <li>グループ種別データを持つ.</li>
 * </ul>
 *
 */
public class Group extends LocalizedItem
{
  /** 表示/隠す  TRUE : 表示する  .  FALSE : 隠す   */  
  private Boolean displayEnabled = Boolean.FALSE;

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  public Group(){
    // A new group gets a fresh UUID from the base class and starts hidden.
    super(DistSettingConsts.ItemType.GROUP);
  }

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  Group(String uuid){
    // Used when rebuilding a stored group so that it keeps its existing UUID.
    super(DistSettingConsts.ItemType.GROUP,uuid);
  }

  /** 
   * 表示するか
   * 
   * @param displayEnabled_ 表示/隠す  true : 表示する  .  false : 隠す   */  
  public void setDisplayEnabled(boolean displayEnabled_){
    // Stored as the shared Boolean constants so the field is never null and getDisplayEnabled can
    // compare with equals.
    this.displayEnabled = displayEnabled_ ? Boolean.TRUE : Boolean.FALSE;
  }

  /** 
   * 表示するか
   * 
   * @return     true : 表示する  .  false : 隠す   */  
  public boolean getDisplayEnabled(){
    if(this.displayEnabled.equals(Boolean.TRUE))
    {
        return true;
    }
    else
    {
        return false;
    }  
  }
}
