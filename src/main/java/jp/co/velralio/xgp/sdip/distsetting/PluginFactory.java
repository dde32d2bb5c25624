/*
 * Converts Plugin items to and from the element-set form the data store saves. Saving takes the
 * common item fields from the base factory and merges in the plugin ID and index; restoring
 * rebuilds a Plugin under its saved UUID, lets the base factory fill the common fields, then reads
 * both strings back under the same keys.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 * 責務: プラグインデータの復帰.<br>
 *
 * <ul>
 *   <li>DS格納用の形式とプラグイン種別データ格納用の形式の変換処理を持つ.</li>
 * </ul>
 *
 */
public class PluginFactory extends BaseDataFactory implements DataFactory
{
  /** 
   * プラグインデータを一括保存のための形式に変換する
   *
   * @param objectData_ 対象データ
   *
   * @return ElemSet データ格納用の形式
   */
  @Override
  public ElemSet collectDataInfo( Data objectData_ )
  {
    ElemSet defultElemSet_ = super.collectDataInfo(objectData_);

    Map dataElem_ = new HashMap();

    // PLUGIN_ID
    dataElem_.put(DistSettingConsts.Plugin_Schema.PLUGIN_ID,((Plugin)objectData_).getPluginId() );    

    // INDEX
    dataElem_.put(DistSettingConsts.Plugin_Schema.INDEX,((Plugin)objectData_).getIndex() );      
    // Plugin-specific entries are formatted on their own and merged onto the common set from the
    // base factory.
    return this.mergeElemSet(defultElemSet_,formatDataElemSetForSave(dataElem_));
  }

  /** 
   * データを一括保存のための形式から復旧する  
   *
   * @param elemSet_ データ格納用の型
   *
   * @return Plugin Data形式のデータ
   */
  @Override
  public Data restoreData( ElemSet elemSet_ )
  {
    Map dataElem_ = formatDataElemSetForRestore(elemSet_);
    // uuid
    String uuid_ = ( String )dataElem_.get(DistSettingConsts.Common_Schema.UUID);    
    // Reusing the saved UUID keeps the restored plugin's identity instead of generating a new one.
    Plugin obj = new Plugin(uuid_);
    // デフォルト値の設定
    super.restoreData(obj,dataElem_);

    // PLUGIN_ID
    String pluginId_ = (String)dataElem_.get(DistSettingConsts.Plugin_Schema.PLUGIN_ID);
    obj.setPluginId(pluginId_);    
    // INDEX
    String index_ = (String)dataElem_.get(DistSettingConsts.Plugin_Schema.INDEX);
    // Plugin ID and index are restored only from the keys collectDataInfo wrote; a missing entry
    // leaves that field null.
    obj.setIndex(index_);      
    return obj;
  }
}
