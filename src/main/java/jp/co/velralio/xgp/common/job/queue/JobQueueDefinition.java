/*
 * Describes a DataStore whose contents form a job queue, passing the store ID and the store and
 * factory class names unchanged to DataStoreDefinition and adding only a readable string form.
 */
package jp.co.velralio.xgp.common.job.queue;

import jp.co.velralio.xgp.common.datastore.DataStoreDefinition;

public class JobQueueDefinition extends DataStoreDefinition {

   /**
    * ジョブキューのDataStore記述子を生成します。
    *
    * @param id DataStore ID
    * @param dataStoreClassName DataStore Class name
    * @param dataFactoryClassName DataStoreにより管理されるDataFactoryのClass名
    */
    public JobQueueDefinition(String id, String dataStoreClassName, String dataFactoryClassName){
       super(id, dataStoreClassName, dataFactoryClassName);
    }
    

    /**
     * 文字列化したJobQueueDefinitionを返します。
     * @return 文字列
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        // The superclass string comes first, followed by the ID and both class names in braces,
        // all read back through the inherited getters.
        sb.append(super.toString());
        sb.append("={");
        sb.append("DataStoreID=").append(this.getDataStoreId());
        sb.append(", DataStoreClassName=").append(this.getDataStoreClassName());
        sb.append(", DataFactoryClassName=").append(this.getDataFactoryClassName());
        sb.append("}");
        return sb.toString();
        
    }
}
