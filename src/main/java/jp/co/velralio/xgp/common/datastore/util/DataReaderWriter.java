package jp.co.velralio.xgp.common.datastore.util;

/**
 * データの同時アクセスを制御するインターフェース.<br>
 * <br>
 * 
 */
public interface DataReaderWriter {
    
    // ***************************************************************************
    // public メソッド
    // ***************************************************************************

    /**
     * id の読み込みを開始する.<br>
     * 
     * @param id データID
     * @return データIDの参照カウンター
     */
    int startReading(String id);

    /**
     * id の読み込みを終了する.<br>
     * 
     * @param id データID
     * @return データIDの参照カウンター
     */
    int endReading(String id);

    /**
     * id の書き込みを開始する.<br>
     * 
     * @param id データID
     */
    void startWriting(String id);

    /**
     * id の書き込みを終了する.<br>
     * 
     * @param id データID
     */
    void endWriting(String id);

    /**
     * すべての読み込みを開始する.<br>
     * 
     * @return 参照カウンター
     */
    int startReadingAll();

    /**
     * すべての読み込みを終了する.<br>
     * 
     * @return 参照カウンター
     */
    int endReadingAll();

    /**
     * すべての書き込みを開始する.<br>
     * 
     */
    void startWritingAll();

    /**
     * すべての書き込みを終了する.<br>
     * 
     */
    void endWritingAll();
}
