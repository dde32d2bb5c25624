/*
 * Converts Group items to and from the element-set form the data store saves. Saving lets the base
 * factory collect the common item fields, adds the localized names and the display flag, and
 * merges both sets; restoring reverses this with the same schema keys.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 * 責務: グループデータの復帰.<br>
 *
 * <ul>
 *   <li>DS格納用の形式とグループ種別データ格納用の形式の変換処理を持つ.</li>
 * </ul>
 *
 */
public class GroupFactory extends BaseDataFactory implements DataFactory
{
  /** 
   * グループデータを一括保存のための形式に変換する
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
    // 名称
    dataElem_.put(DistSettingConsts.Common_Schema.NAME,((Group)objectData_).getNames() );
    // 表示/隠す  Boolean.TRUE : 表示する  .  Boolean.FALSE : 隠す
    dataElem_.put(DistSettingConsts.Group_Schema.DISPLAY_ENABLED,(((Group)objectData_).getDisplayEnabled() ? Boolean.TRUE : Boolean.FALSE) );     
    // Group-specific entries are formatted separately and merged onto the common set produced by
    // the base factory.
    return this.mergeElemSet(defultElemSet_,formatDataElemSetForSave(dataElem_));
  }

  /** 
   * データを一括保存のための形式から復旧する  
   *
   * @param elemSet_ データ格納用の型
   *
   * @return Group Data形式のデータ
   */
  @Override
  public Data restoreData( ElemSet elemSet_ )
  {
    Map dataElem_ = formatDataElemSetForRestore(elemSet_);
    // uuid
    String uuid_ = ( String )dataElem_.get(DistSettingConsts.Common_Schema.UUID);    
    // The saved UUID is passed to the constructor, so a restored group keeps its identity instead
    // of getting a newly generated one.
    Group obj = new Group(uuid_);
    // デフォルト値の設定
    super.restoreData(obj,dataElem_);

    //名称を復旧する
    Map names_ = (Map)dataElem_.get(DistSettingConsts.Common_Schema.NAME);
    // Names and the display flag are read under the keys collectDataInfo writes; a missing
    // display-flag entry fails with a NullPointerException when it is unboxed.
    obj.setNames( names_ );    
    //表示・隠すを復旧する
    boolean displayEnabled_ = ((Boolean)dataElem_.get(DistSettingConsts.Group_Schema.DISPLAY_ENABLED)).booleanValue(); 
    obj.setDisplayEnabled( displayEnabled_ );     
    return obj;
  }
}
