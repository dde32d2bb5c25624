/*
 * Holds one data factory in a static field that every subclass instance reads through
 * getDataFactory. Calling setDataFactory therefore changes the factory for all instances,
 * including those already created, because the getter reads the static field on every call.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import jp.co.velralio.xgp.common.job.factory.DataFactory;
import jp.co.velralio.xgp.common.job.factory.impl.DataFactoryImpl;

/**
 * データモデル クラス。
 * 
 */
public abstract class DataModel {

    /** ラッパーのデータファクトリ */
    private static DataFactory dataFactory = new DataFactoryImpl();

    /**
     * ラッパーのデータファクトリをセットします。
     * 
     * @param dataFactory ラッパーのデータファクトリ
     */
    public static void setDataFactory(DataFactory dataFactory) {
        DataModel.dataFactory = dataFactory;
    }

    /**
     * ラッパーのデータファクトリを取得します。
     * 
     * @return ラッパーのデータファクトリ
     */
    protected DataFactory getDataFactory() {
        return dataFactory;
    }
}
