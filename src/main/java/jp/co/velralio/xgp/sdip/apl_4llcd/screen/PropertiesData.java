/*
 * Holds a property map plus lists of required and encrypt key names. Each exists as a default set
 * fixed at construction and an updated set that callers merge into, replace or clear. The merged
 * views are fresh copies built on each call, while the default and updated getters hand out the
 * live collections. isFinishedRequiredParams checks every required key against the merged map.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps default values apart from updated ones. The getters that return all values merge the two,
 * and updated values win.
 */
public class PropertiesData {

    private List defaultRequiredProperties = new ArrayList( );

    private List defaultEncryptProperties = new ArrayList( );

    private Map defaultProperties = new HashMap( );

    private List updatedRequiredProperties = new ArrayList( );
    
    private List updatedEncryptProperties = new ArrayList( );
    
    private Map updatedProperties = new HashMap( );

    /**
     * Null arguments keep the empty collections created above; non-null ones are stored as given,
     * not copied, so later changes by the caller show through.
     */
    public PropertiesData(Map defaultProperties, List defaultEncryptProperties, List defaultRequiredProperties) {
        if( defaultProperties != null ){
            this.defaultProperties = defaultProperties;
        }

        if( defaultEncryptProperties != null ) {
            this.defaultEncryptProperties = defaultEncryptProperties;
        }

        if( defaultRequiredProperties != null ){
            this.defaultRequiredProperties = defaultRequiredProperties;

        }
    }

    /**
     * Resurce値でマージする。<br>
     * @param properties プロパティ情報マップ
     * @param encryptProperties 暗号化項目リスト
     * @param requiredProperties 必須項目リスト
     */
    public void updateProperties(Map properties, List encryptProperties, List requiredProperties) {
        // Merges into what is already there; lists are appended and may hold duplicates.
        if( properties != null ) {
            this.updatedProperties.putAll( properties );
        }

        if( encryptProperties != null ) {
            // Entries are appended after earlier ones, so a key added twice appears twice in
            // getEncryptProperties.
            this.updatedEncryptProperties.addAll( encryptProperties );
        }

        if( requiredProperties != null ) {
            this.updatedRequiredProperties.addAll( requiredProperties );
        }
    }

    /**
     * Resurce値で注入する。保持しているものは全て置き換えられる。<br>
     * @param properties プロパティ情報マップ
     * @param encryptProperties 暗号化項目リスト
     * @param requiredProperties 必須項目リスト
     */
    public void replaceUpdateProperties(Map properties, List encryptProperties, List requiredProperties) {
        // After this call the object holds the caller's own map and lists rather than copies.
        if( properties != null ) {
            // The old collection is cleared only when it is a different object, because clearing
            // the same one would empty the new contents. A caller still holding the old map from
            // getUpdatedProperties sees it emptied.
            if( this.updatedProperties != properties ) {
                this.updatedProperties.clear( );
            }

            this.updatedProperties = properties;
        }

        if( encryptProperties != null ) {
            if( this.updatedEncryptProperties != encryptProperties ) {
                this.updatedEncryptProperties.clear( );
            }
            
            this.updatedEncryptProperties = encryptProperties;
        }
        
        if( requiredProperties != null ) {
            if( this.updatedRequiredProperties != requiredProperties ) {
                this.updatedRequiredProperties.clear( );
            }
            
            this.updatedRequiredProperties = requiredProperties;
        }
    }

    /**
     * Clears in place, so collections installed by replaceUpdateProperties, which belong to the
     * caller, are emptied too.
     */
    public void clearUpdateProperties( ) {
        this.updatedProperties.clear( );
        this.updatedEncryptProperties.clear( );
        this.updatedRequiredProperties.clear( );
    }
    
    /**
     * Like getProperties, reads the merged values without changing the defaults.
     */
    public String getProperty( String key ) {
        // A merged value that is not a String, such as a List, throws ClassCastException at this
        // cast.
        return (String)getProperties( ).get( key );
    }

    public Map getProperties( ) {
        // For example, defaults {a=1, b=2} and updates {b=3} give {a=1, b=3}, in a new map each
        // time.
        Map allProperties = new HashMap( this.defaultProperties );
        
        // 更新されたプロパティを全てマージする。
        allProperties.putAll( this.updatedProperties );
        
        return allProperties;
    }

    /**
     * 全ての暗号化項目リストを返す。<br>
     * @return 暗号化項目リスト
     */
    public List getEncryptProperties( ) {
        // Defaults come first, then updates, and duplicates are not removed.
        List allEncryptProps = new ArrayList(  this.defaultEncryptProperties );
        allEncryptProps.addAll( this.updatedEncryptProperties );

        return allEncryptProps;
    }

    /**
     * 全ての必須項目リストを返す。<br>
     * @return 必須項目リスト
     */
    public List getRequiredProperties( ) {
        List allRequiredProps = new ArrayList(  this.defaultRequiredProperties );
        allRequiredProps.addAll( this.updatedRequiredProperties );

        return allRequiredProps;
    }

    /**
     * This returns the live map, so changes made through it alter this object's defaults.
     */
    public Map getDefaultProperties( ) {
        return this.defaultProperties;
    }

    public List getDefaultEncryptProperties( ) {
        return this.defaultEncryptProperties;
    }

    public List getDefaultRequiredProperties( ) {
        return this.defaultRequiredProperties;
    }

    public Map getUpdatedProperties( ) {
        return this.updatedProperties;
    }

    public List getUpdatedEncryptProperties( ) {
        return this.updatedEncryptProperties;
    }

    public List getUpdatedRequiredProperties( ) {
        return this.updatedRequiredProperties;
    }
    
    /**
     * 全ての必須項目が入力されているかをチェックする。<br>
     * @return true：全ての必須項目が入力されている。 false：一部の必須項目が未入力。
     */
    public boolean isFinishedRequiredParams( ) {
        List allRequiredProps = getRequiredProperties( );
        Map allProps = getProperties( );
        // With no required keys the loop never runs and the result stays true.
        boolean isFinish = true;

        // For example, required [name, tags] with name="x" and tags=[] stops at tags and gives
        // false; an Integer value would also give false.
        for( int i = 0; i < allRequiredProps.size( ); i++ ) {
            Object key = allRequiredProps.get( i );
        	Object value = allProps.get( key );
        	
        	// 値が無い
            if( value == null ) {
                isFinish = false;
                break;
            }
            else if( value instanceof String ){
            	if( ((String)value).equals( "" ) ){
            		isFinish = false;
            		break;
            	}
            }else if( value instanceof List ){
            	if( ((List)value).size( ) <= 0 ){
            		isFinish = false;
            		break;
            	}
            }else {
            	// 文字列、リスト以外の値は未入力とみなす
            	isFinish = false;
            	break;
            }
        }

        return isFinish;
    }

    protected void finalize() {
        // Only the references are dropped: the maps and lists may be shared with callers.
        this.defaultProperties = null;
        this.defaultEncryptProperties = null;
        this.defaultRequiredProperties = null;
        
        this.updatedProperties = null;
        this.updatedEncryptProperties = null;
        this.updatedRequiredProperties = null;
    }
}
