package jp.co.velralio.xgp.sdip.distsetting;

/**
 * 責務: プラグイン種別.<br>
 *
 * <ul>
 *   <li>プラグイン種別データを持つ.</li>
 * </ul>
 *
 */
public class Plugin extends Item
{

  /** プラグインID   */  
  private String pluginId = null;

  /** INDEX   */  
  private String index = null;

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  public Plugin(){
    // A new plugin gets a fresh UUID from the base class; pluginId and index stay null until set.
    super(DistSettingConsts.ItemType.PLUGIN);
  }

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  Plugin(String uuid){
    // Used when rebuilding a stored plugin so that it keeps its existing UUID.
    super(DistSettingConsts.ItemType.PLUGIN,uuid);
  }

  /** 
   * プラグインIDを設定する
   * 
   * @param pluginId_ プラグインID   */  
  public void setPluginId(String pluginId_){
    this.pluginId = pluginId_;
  }

  /** 
   * プラグインIDを取得する
   * 
   * @return プラグインID   */   
  public String getPluginId(){
    // INDEX is kept as a String and is neither parsed nor checked here.
    return this.pluginId;
  }

  /** 
   * INDEXを設定する
   * 
   * @param index_ INDEX   */  
  public void setIndex(String index_){
    this.index = index_;
  }

  /** 
   * INDEXを取得する
   * 
   * @return INDEX   */   
  public String getIndex(){
    return this.index;
  }
}
