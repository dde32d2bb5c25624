/*
 * Static registry of one primary address, an ordered list of secondary addresses, and the address
 * currently cached as reachable. init must run first; until then every getter and setCacheAddress
 * throws IllegalAccessException. getActiveSecondaryAddress walks the list through a shared
 * iterator that keeps its place between calls and rewinds after the end, so successive failovers
 * try later entries first. The address fields and the iterator are read and written under one lock
 * object.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * 
 * 一次/二次サーバーの接続先解決をします。
 *
 */
public class ConnectionResolver {

    /**
     * 接続可能サーバー情報のキャッシュ
     */
    private static AddressInfo cacheAddress = null;

    /**
     * プライマリサーバーアドレス
     */
    private static AddressInfo primaryAddress = null;

    /**
     * セカンダリサーバーアドレスリスト
     */
    private static List secondaryAddresses = null;

    /**
     * セカンダリサーバーアドレスリストのイテレータ
     */
    private static Iterator secondaryIterator = null;

    /**
     * Set by init and never cleared; read without the lock.
     */
    private static boolean initialized = false;

    /**
     * コンストラクタ
     */
    private ConnectionResolver() {
    }

    /**
     * Guards cacheAddress, primaryAddress, secondaryAddresses and secondaryIterator.
     */
    private static Object lock = new Object();

    /**
     * A running detect task is only flagged to stop; it may still cache the old primary after this
     * returns. The secondary list must be non-null because its iterator is taken at once; an empty
     * list makes every secondary search return null.
     */
    public static void init(AddressInfo _primaryAddress, List _secondaryAddresses) {

        if(ConnectionDetectTask.isActive()){
            ConnectionDetectTask.destroy();
        }

        synchronized(lock){
            cacheAddress = null;
            primaryAddress = _primaryAddress;
            secondaryAddresses = _secondaryAddresses;
            // A fresh iterator, so the first search after init starts at the first entry.
            secondaryIterator = secondaryAddresses.iterator();

            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 
     * キャッシュアドレスを取得します。
     */
    public static AddressInfo getCahcheAddress() throws IllegalAccessException{
        if(!initialized){
            throw new IllegalAccessException("Not initialized");
        }

        synchronized(lock){
            return cacheAddress;
        }
    }

    /**
     * プライマリサーバーアドレスを取得します。
     */
    public static AddressInfo getPrimaryAddress() throws IllegalAccessException{
        if(!initialized){
            throw new IllegalAccessException("Not initialized");
        }

        synchronized(lock){
            return primaryAddress;
        }
    }

    /**
     * 
     * 接続可能なセカンダリサーバーアドレスを取得し、キャッシュアドレスに設定します。
     */
    public static AddressInfo getActiveSecondaryAddress() throws IllegalAccessException{
        if(!initialized){
            throw new IllegalAccessException("Not initialized");
        }

        AddressInfo activeSeconaryAddress = null;

        // Example: with [A, B, C], A fails and B answers, so B is cached and returned; the next
        // call starts at C. If C fails, the iterator rewinds and null is returned, and the call
        // after that starts at A again. One call never wraps around the list.
        AddressInfo addr = nextSecondaryAddress();
        while(addr != null){
            CAPESService service = new CAPESService(
                    addr.getHost(), addr.getPort(), addr.useSSL(), null, null, null);
            try{
                service.checkConnection();
                SystemLog.writeInfo(null, CAPESConsts.COMPONENT_ID, "ConnectionResolver.java", "getActiveSecondaryAddress()", 0, 0,
                        "Connected " + addr.getHost() + ", " + addr.getPort());
                activeSeconaryAddress = addr;
                // Also becomes the cache, so BaseHttp.execute sends later requests here directly.
                setCacheAddress(activeSeconaryAddress);

                break;
            } catch(Exception e){
                SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionResolver.java", "getActiveSecondaryAddress()", 0, 0,
                        "Failed to connect " + addr.getHost() + ", " + addr.getPort());
                addr = nextSecondaryAddress();
            }
        }

        // Null when no remaining entry answered.
        return activeSeconaryAddress;
    }

    /**
     * 
     * キャッシュアドレスを設定します。
     */
    public static void setCacheAddress(AddressInfo cacheAddress) throws IllegalAccessException{
        if(!initialized){
            throw new IllegalAccessException("Not initialized");
        }

        synchronized(lock){
            ConnectionResolver.cacheAddress = cacheAddress;
        }
    }

    /**
     * 次のセカンダリサーバーアドレスを返します。
     * 末尾に達した場合はイテレータを先頭に戻してnullを返します。
     */
    private static AddressInfo nextSecondaryAddress(){

        synchronized(lock){
            // hasNext, next and the rewind share one lock, so concurrent searches receive distinct
            // entries.
            if(secondaryIterator.hasNext()){
                return (AddressInfo)secondaryIterator.next();
            } else {
                secondaryIterator = secondaryAddresses.iterator();
                return null;
            }
        }
    }
}
