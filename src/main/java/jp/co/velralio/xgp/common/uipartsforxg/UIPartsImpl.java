package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * [機  能] UIPartsImpl<BR>
 * [解  説] 
 * [備  考] 
 *
 */
public class UIPartsImpl implements UIParts
{
    /** アイテムID     */
    private String id;
    
    /** アイテムに持たせるオブジェクトデータ     */
    private Object userData;
    
    /** 属性Map     */
    private Map attributes = new HashMap();

    public static final String ATTR_ID = AttributesConstant.ATTR_ID;
    
    private static final String[] keyList = new String[]{
            ATTR_ID,
        };
    
    /**
     * UIPartsValue取得<BR>
     * <BR>
     * [機  能] 属性値の取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param key 属性ID
     * @return 属性値
     */
    public String getAttribute(String key)
    {
        // A missing key and a key stored with a null value both give null.
        if (attributes.containsKey(key)) {
            return (String) attributes.get(key);
        }
        else {
            return null;
        }
    }

    /**
     * オプション属性設定<BR>
     * <BR>
     * [機  能] 属性値の設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param values 属性値ディクショナリ
     * @exception UIPartsException
     */
    
    public void setAttributes(Map values) throws UIPartsException
    {
        // Merges into existing attributes; keys absent from values keep their old entries. A null
        // map throws.
        attributes.putAll(values);
    }


    /**
     * アイテムID取得<BR>
     * <BR>
     * [機  能] オブジェクトのユニークID取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return IID
     */
    public String getId() 
    {
        return id;
    }
    
    /**
     * アイテムID設定<BR>
     * <BR>
     * [機  能] オブジェクトのユニークID設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param id ユニークID
     */
    public void setId(String id) 
    {
        this.id = id;
    }
    
    /**
     * ユーザーデータ取得<BR>
     * <BR>
     * [機  能] ユーザーデータ取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return ユーザーデータ
     */
    public Object getUserData() 
    {
        return userData;
    }
    
    /**
     * ユーザーデータ設定<BR>
     * <BR>
     * [機  能] ユーザーデータ設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param userData ユーザーデータ
     */
    public void setUserData(Object userData) 
    {
        this.userData = userData;
    }
    
    /**
     * No-op; getRect always returns null.
     */
    public void setRect(Rect rect)
    {
        
    }
    
    public Rect getRect()
    {
        return null;
    }
    
    
    public void eventChangeLocale(UIPartsSystemEvent event){}
    
    /**
     * 再描画する<BR>
     * <BR>
     * [機  能] UIPartsを再描画する<BR>
     * [解  説] 
     * [備  考] 
     */
    public void repaint() 
    {
    }
    
    /**
     * UIPartsStateを取得<BR>
     * <BR>
     * [機  能] UIPartsのアイテム情報をMapで返す<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return UIPartsState 
     */
    public UIPartsState getUIPartsState()
    {
        UIPartsState uiPartsState = new UIPartsStateImpl();
        
        // The key set comes from the system per object; only attributes that are set are copied,
        // so unset keys are absent from the state, not null.
        String[] dataConstantName = UIPartsSystem.getInstance().getDataInfoKey(this);
        for(int i = 0; i < dataConstantName.length; i++){
            String attribute = getAttribute(dataConstantName[i]);
            if(attribute != null){
                uiPartsState.put(dataConstantName[i], attribute);
            }
        }
        
        return uiPartsState;
    }
    
    /**
     * UIPartsStateを設定<BR>
     * <BR>
     * [機  能] UIPartsStateの状態からUIPartsアイテムへ状態を設定<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param uiPartsState UIPartsデータ情報
     */
    public void setUIPartsState(UIPartsState uiPartsState) 
    {
        try {
            // UIPartsState is a Map, so the whole state is merged into the attributes; the
            // exception is only printed.
            setAttributes(uiPartsState);
        } catch(UIPartsException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 指定したKeyListに含まれるAttributes値を取得<BR>
     * <BR>
     * [機  能] 指定したKeyListに含まれるAttributes値を取得<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param keyList 取得したい属性のKeyList
     * @return Attributes値
     */
    public Map getAttributes(List keyList) 
    {
        Map result = new HashMap();
        
        if ( keyList != null )
        {
            Iterator it = keyList.iterator();
            while( it.hasNext() ) 
            {
                String key = (String) it.next();
                // Requested keys with no value are still added, mapped to null.
                result.put(key, getAttribute(key));
            }
        }
        //部品固有のKeyについては、このクラスのkeyListにて定義！！！
        return result;
    }
    
    /**
     * 設定可能なKeyListを取得<BR>
     * <BR>
     * [機  能] 設定可能なKeyListを取得<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return 設定可能なKeyList
     */
    public List getKeyList() 
    {
        // Fixed-size view backed by the static array; add or remove throws.
        return Arrays.asList(keyList);
    }
}
