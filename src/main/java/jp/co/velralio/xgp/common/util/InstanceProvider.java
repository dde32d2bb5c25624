/*
 * Keeps a name-to-object registry whose objects are held only through weak references.
 * setInstances and setInstanceNames each replace one of two static arrays, so every instance of
 * the class shares them, and they are matched by position: the i-th name finds the i-th object.
 * getInstance is static, ignores case, and returns null on any failure.
 */
package jp.co.velralio.xgp.common.util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 名前を指定してインスタンスを提供する 
 * ユーティリティークラス。<BR>
 * Description <BR>
 * 登録されたインスタンスを weak参照で保持し、 
 * 同じ順序で登録された名前から 
 * weak参照を介してインスタンスを取得する。<BR>
 */
public class InstanceProvider { 
	
    /** 登録されたインスタンスへのweak参照. */
    private static WeakReference[] instanceRefs = null; 
    /** 登録されたインスタンスの名前. */
    private static String[] instanceNames = null; 
	
	public InstanceProvider() {
	}
		
	/**
	 * WeakReferenceにインスタンスを設定する<br>
	 * @param instances WeakReferenceにて参照されるインスタンス<br> 
	 */ 
    public void setInstances(final List instances) { 
        // Any earlier registrations are discarded along with the old array.
        instanceRefs = new WeakReference[instances.size()];

        for (int i = 0; i < instances.size(); i++) { 
            // Only a weak reference is kept, so an object with no strong reference elsewhere may
            // be collected, and get() then returns null.
            instanceRefs[i] = new WeakReference(instances.get(i));
        } 
    } 
    
    /**
     * インスタンスの名前の設定
	 * @param names 名前<br>
	 */
    public void setInstanceNames(final List names) {
        instanceNames = new String[names.size()]; 
        // Copies the names into a String array of the same size and order as the list.
        instanceNames = (String[]) names.toArray(instanceNames); 
    } 
	
	 /** 
     * 生成したインスタンスを取得する<br>
     * @param instanceName インスタンスの名前 
     * @return 生成したインスタンス<br> 
     */ 
    public static Object getInstance(final String instanceName) { 
        try { 
            int index = -1;

            // The first name matching without regard to case wins.
            for (int i = 0; i < instanceNames.length; i++) { 
                if (instanceName.equalsIgnoreCase(instanceNames[i])) { 
                    index = i;

                    break; 
                } 
            } 
            // An unknown name leaves index at -1, names without matching objects or a call before
            // setup throw, and the catch turns each of these into null.
            return instanceRefs[index].get(); 
        } 
        // 未登録や名前が見つからない場合は null を返す
        catch (final Exception e) { 
            return null; 
        } 
    } 
}
