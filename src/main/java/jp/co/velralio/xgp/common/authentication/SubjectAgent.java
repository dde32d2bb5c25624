/*
 * Captures a JAAS Subject's read-only flag, principals and public and private credentials so they
 * can be serialized and turned back into a Subject, even in a class loader that lacks some element
 * classes. createObject or the constructor copies the sets, and toSubject rebuilds a Subject. The
 * two export methods and importSubject return new agents whose AuthenticatedInfo public credential
 * is replaced. writeObject stores each element as its own byte array. readObject deserializes them
 * one by one through a class filter and keeps unresolved principals as SerializedPrincipal and
 * unresolved credentials as raw bytes inside a TransientSet, which writeObject later writes back
 * unchanged.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/** Subjectとの仲介クラス。
 * <br><p>
 * <b>保持するPrincipalsとcredentialsのシリアライズについて</b>
 * <pre>
 * 各要素は個別に直列化されるため、読み込み側でクラスが見つからない要素は
 * 直列化された形式のまま保持されます。
 * </pre>
 * </p><br>
 *
 */
public class SubjectAgent implements Serializable {

    /**
     * The only non-transient field, so it is all that defaultWriteObject and defaultReadObject
     * handle; the three sets are written and read by hand.
     */
    private boolean _readOnly = false;

    /**
     * Field initializers do not run on deserialization, which is why readObject assigns new sets
     * to all three set fields.
     */
    private transient Set _principals = new HashSet();

    private transient Set _publicCredentials = new HashSet();

    private transient Set _privateCredentials = new HashSet();
    
    private static final long serialVersionUID = 2555481394700739288L;

    /**
    * 復元できなかったクレデンシャルを保持するためのSet。<br>
    * javax.security.auth.Subjectは特にpublicCredentialsやprivateCredentialsが直列化可能である
    * 必要はありませんが、本クラスではこれらのSetをサポートします。
    */
   private static class TransientSet extends HashSet {
       /**
        * TransientSet only marks a group of raw serialized forms: partitionCredentials recognises
        * it by type, and writeObject writes its byte arrays without serializing them again.
        */
       private static final long serialVersionUID = 8725250748840065627L;
   }

    /**
     * <p>
     * 異なったクラスローダ間の直列化のためのダミーオブジェクト。元々のオブジェクトの直列化形式を保持します。
     * </p>
     */
    private static final class SerializedPrincipal implements Principal {

        /**
         * Holds the serialized bytes exactly as they were read, so writeObject can write them back
         * unchanged.
         */
        private byte[] original;

        private final String name;

        /** SerializedPrincipalインスタンスの作成
         * 
         * @param principal value
         * @param name name of the value
         */
        SerializedPrincipal(byte[] principal, String name) {
            if (principal == null || name == null) {
                throw new NullPointerException("original or name is null.");
            }
            // The clone keeps later changes to the caller's array out of this principal;
            // getOriginal returns the held array itself, not a copy.
            this.original = (byte[])principal.clone();
            this.name = name;
        }

        public final String getName() {
            return name;
        }

        final byte[] getOriginal() {
            return this.original;
        }
    }

    /**
     * <p>
     * コンストラクタ。 これが作成された時点のSubjectのすべての情報を保持します。
     * </p>
     * 
     * <p>
     * ただし、Subjectの持つprivateCredentialsにSubjectクラスが含まれる場合はこれを除外します。
     * </p>
     * 
     * @param readOnly
     *          Subjectがreadonlyかどうかのフラグ。
     * @param p
     *          計算元の_principals
     * @param pubCred
     *          計算元のpublicCredentials
     * @param priCred
     *          計算元のprivateCredentials
     * 
     */
    public SubjectAgent(boolean readOnly, Set p, Set pubCred, Set priCred) {
        _readOnly = readOnly;
        // addAll copies the elements into this agent's own sets, so later changes to the passed
        // sets do not affect it.
        this._principals.addAll(p);
        this._publicCredentials.addAll(pubCred);
        this._privateCredentials.addAll(priCred);

        // 直列化できないものはあらかじめ落とす。
        for (Iterator i = this._privateCredentials.iterator(); i.hasNext();) {
            Object e = i.next();
            // Subject instances are removed from the private credentials only; the other two sets
            // are kept as given.
            if (e instanceof Subject) {
                i.remove();
            }
        }
    }

    /**
     * <p>
     * 指定のSubjectから新しいSubjectAgentを作成します。
     * </p>
     * 
     * @param targetSubject
     *          Subject
     * @return 新たなSubjectAgent
     * @throws NullPointerException
     *           引数がnullの場合
     */
    public static final SubjectAgent createObject(Subject targetSubject) {
        if (targetSubject == null) {
            throw new NullPointerException();
        }
        return new SubjectAgent(targetSubject.isReadOnly(), targetSubject
                .getPrincipals(), targetSubject.getPublicCredentials(),
                targetSubject.getPrivateCredentials());
    }
    

    /** 与えられたSubjectが、指定のauthTypeで認証済みか判定します。
     * @param sbj 判定するSubject
     * @param authType 判定する認証方式
     * @return 認証済みの場合true
     * NullPointerException 引数のいずれかがnullの場合
     */
    public static boolean hasSucceeded(Subject sbj,
            String authType) {
        if (null == sbj || null == authType) {
            throw new NullPointerException("Some parameters are null.");
        }
        
        // Only the first ResultCollector.Credential returned by the set's iterator is checked; if
        // several are present, which one that is depends on iteration order, and no other is
        // tried.
        Set credentials = sbj.getPrivateCredentials(ResultCollector.Credential.class);
        if (!credentials.isEmpty()) {
            ResultCollector.Credential cre =
                (ResultCollector.Credential)credentials.iterator().next();
            if (cre.hasAuthType(authType)) {
                return true;
            }
        } 
        return false;
    }
    
    /**
     * @return このインスタンスから復元されたSubject
     */
    public Subject toSubject() {
        // Subject copies the given sets into its own sets, so the returned Subject is independent
        // of this agent; any TransientSet left by readObject becomes one credential element of it.
        return new Subject(_readOnly, _principals, _publicCredentials,
                _privateCredentials);
    }

    /**
     * <p>publicCredentials内のAuthenticatedInfoを暗号化したものに置き換えて返します。</p>
     * <br>privateCredentialがSeedKeyの場合は、返されるSubjectAgentの
     * privateCredentialsに追加されます。
     * 
     * @param key AuthenticatedInfoを暗号化する鍵
     * @param privateCredential an Object which is transferable by 
     * the encrypted Key and will be an element of this's privateCredentials 
     * @return 新たなSubjectAgent
     */
    public SubjectAgent export(final Key key,
            final Key privateCredential) throws GeneralSecurityException {
        
        // Works on copies so that this agent's own sets stay unchanged.
        Set pubCred = new HashSet(_publicCredentials);
        Set priCred = new HashSet(_privateCredentials);
        // A null or non-SeedKey privateCredential is not added here, though it is still passed on
        // to createObject.
        if (privateCredential instanceof SeedKey) {
           priCred.add(privateCredential);
        }
        AuthenticatedInfo info = AuthenticatedInfo.find(pubCred);
        pubCred.remove(info);
        pubCred.add(info.createObject(key, privateCredential));
        
        return new SubjectAgent(_readOnly, _principals, pubCred, priCred);
    }
    
    /**
     * <p>自身のprivateCredentials内のSeedKeyでpublicCredentials内の
     * AuthenticatedInfoを変換した、新たなSubjectAgentを返します。
     * </p>
     * @return 新たなSubjectAgent。
     */
    public SubjectAgent importSubject() throws GeneralSecurityException {
        SeedKey seedKey = null;
        // If several SeedKeys are present, the last one in iteration order is used; with none,
        // seedKey stays null and is passed to export as is, and the null second argument means
        // export adds no key to the private credentials.
        for (Object o : this._privateCredentials) {
            if (o instanceof SeedKey) {
            	seedKey = (SeedKey)o;
            }
        }
        return export(seedKey, (Key)null);
    }

    /**
     * <p>publicCredentials内のAuthenticatedInfoを暗号化したものに置き換えて返します。</p>
     * 
     * @param key AuthenticatedInfoを暗号化する鍵
     * @param token 
     * @param privateCredential
     * @return 新たなSubjectAgent
     */
    public SubjectAgent export(final Key key,
            final byte[] token, final byte[] privateCredential) throws GeneralSecurityException {
        
        Set pubCred = new HashSet(_publicCredentials);
        AuthenticatedInfo info = AuthenticatedInfo.find(pubCred);
        pubCred.remove(info);
        pubCred.add(info.createObject(key, token, privateCredential));
        
        // Unlike the other export, the private credentials are passed on unchanged; the
        // constructor copies them.
        return new SubjectAgent(_readOnly, _principals, pubCred, _privateCredentials);
    }

    /**
     * 直列化のサポートです。
     * <p>
     * 直列化の際に、各要素を個別に直列化します。
     * </p>
     * 
     * <p>
     * 要素は以下の順序で直列化されます。 1.principalsの数 2.Principal(直列化形式と名前) 3.publicCredentialsの数
     * 4.publicCredentialの直列化形式 5.復元できなかったpublicCredentialのオリジナル 6.
     * privateCredentialsの数 7.privateCredentialの直列化形式 8.復元できなかったprivateCredentialのオリジナル
     * </p>
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // _readOnlyの直列化
        stream.defaultWriteObject();

        // principalsの個数
        stream.writeInt(_principals.size());
        // Each principal is written as two objects, its serialized bytes and then its name;
        // readObject reads them in the same pairs, and the name lets an unresolvable principal
        // still answer getName.
        for (Object o : _principals) {
            if (!(o instanceof Principal)) {
                // A non-Principal element makes the whole serialization fail with
                // ClassCastException.
                throw new ClassCastException(new StringBuffer().append(o.getClass().getName())
                        .append(" is not implemented ").append(Principal.class).toString());
            }

            Object toSerialize = o;
            // A principal restored as SerializedPrincipal has no usable class here, so its stored
            // bytes are written instead of serializing the wrapper, keeping the same format for
            // the reader.
            if (o instanceof SerializedPrincipal) {
                // 復元できなかったPrincipalは元の直列化形式のまま書き込む
                SerializedPrincipal a = ((SerializedPrincipal) o);
                stream.writeObject(a.getOriginal());
                stream.writeObject(a.getName());
            } else {
                stream.writeObject(serialize(toSerialize));
                stream.writeObject(((Principal) toSerialize).getName());
            }
        }

        // publicCredentialsの個数
        // TransientSetに保持された要素はすでに直列化形式なので、そのまま書き込む。
        Set directlySerialized = new HashSet();
        // All TransientSets in the set are flattened into s, so their byte arrays are counted and
        // written individually.
        final TransientSet s = new TransientSet();
        partitionCredentials(this._publicCredentials, directlySerialized, s);
        // Example: two ordinary credentials plus a TransientSet holding three byte arrays give a
        // count of 5, followed by five byte arrays; the reader cannot tell them apart and tries to
        // deserialize all five.
        stream.writeInt(s.size() + directlySerialized.size());

        for (Object o : directlySerialized) {

            stream.writeObject(serialize(o));
        }
        for (Iterator i = s.iterator(); i.hasNext();) {
            // These are already byte arrays, so they are written directly and read back by the
            // same byte[] cast as freshly serialized elements.
            stream.writeObject(i.next());
        }

        // privateCredentialsの個数
        directlySerialized.clear();
        // Both sets are cleared before reuse so that public credentials are not counted or written
        // again with the private ones.
        s.clear();
        partitionCredentials(this._privateCredentials, directlySerialized, s);
        stream.writeInt(s.size() + directlySerialized.size());
        for (Object o : directlySerialized) {
            stream.writeObject(serialize(o));
        }
        for (Iterator i = s.iterator(); i.hasNext();) {
            stream.writeObject(i.next());
        }
    }

    /**
     * <p>
     * 各要素の読み込みを行います。クラスが見つからない要素は直列化形式のまま保持します。
     * </p>
     * 
     * @throws IOException
     * @throws ClassNotFoundException
     * 
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // _readOnlyの復元
        stream.defaultReadObject();

        // principalsの個数
        int size = stream.readInt();
        // The counts written by writeObject drive these loops, so the read order must mirror the
        // write order exactly.
        this._principals = new HashSet(size);
        for (int i = 0; i < size; i++) {
            byte[] a = (byte[])stream.readObject();
            String name = ((String) stream.readObject());
            try {
                this._principals.add(deserialize(a));
            } catch (ClassNotFoundException e) {
                // A class missing from this loader yields a SerializedPrincipal carrying the bytes
                // and the stored name; other failures, including an InvalidClassException from a
                // class the filter in deserialize rejects, propagate.
                this._principals.add(new SerializedPrincipal(a, name));
            }
        }

        // publicCredentialsの個数
        size = stream.readInt();
        this._publicCredentials = new HashSet(size);
        Set restorePublicCred = new TransientSet();
        for (int i = 0; i < size; i++) {
            byte[] a = (byte[])stream.readObject();
            try {
                this._publicCredentials.add(deserialize(a));
            } catch (ClassNotFoundException e) {
                restorePublicCred.add(a);
            }
        }
        // 最後に_publicCredentialsに追加。
        this._publicCredentials.add(restorePublicCred);

        // privateCredentialsの個数
        size = stream.readInt();
        this._privateCredentials = new HashSet(size);
        Set restorePrivateCred = new TransientSet();
        for (int i = 0; i < size; i++) {
            byte[] a = (byte[])stream.readObject();
            try {
                this._privateCredentials.add(deserialize(a));
            } catch (ClassNotFoundException e) {
                restorePrivateCred.add(a);
            }
        }
        // 最後に_privateCredentialsに追加。
        this._privateCredentials.add(restorePrivateCred);
    }
    
    private static Object deserialize(final byte[] source) throws IOException, ClassNotFoundException {
        // 復元
        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        // The filter lets through classes under jp.co.velralio and javax.security.auth including
        // subpackages, and classes directly in java.lang, java.util and java.net; the final !*
        // rejects every other class.
        ObjectInputStream ois = new ObjectInputStream(bais);
        // ログインモジュールが入れるクラス(このプロジェクト、java.lang/java.util/java.net、javax.security.auth)以外は復元しない
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "jp.co.velralio.**;java.lang.*;java.util.*;java.net.*;javax.security.auth.**;!*"));
        try {
            return ois.readObject();
        } finally {
            // Both streams are closed whether reading succeeds or throws.
            ois.close();
            bais.close();
        }
    }
    
    private static byte[] serialize(Object source) throws IOException {
        // 直列化
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        
        try {
            oos.writeObject(source);
            // Flushing before close makes sure the buffered bytes reach baos before toByteArray is
            // called.
            oos.flush();
        } finally {
            oos.close();
        }
        byte[] byteForm = (byte[]) baos.toByteArray().clone();
        baos.close();
        return byteForm;
    }
    
    /**
     * <p>
     * クレデンシャルを、TransientSetの中身とそれ以外に振り分けます。
     * </p>
     * 
     * @param targets
     *          調べられるクレデンシャル群
     * @param serializable
     *          TransientSet以外の要素が移されるセット
     * @param transientable
     *          TransientSetの中身が移されるセット
     * 
     */
    private static void partitionCredentials(Set targets, Set serializable, TransientSet transientable) {
        // Ordinary objects go to serializable unchanged; TransientSet contents are merged into
        // transientable, so several TransientSets combine into one.
        for (Object o : targets) {
            if (o instanceof TransientSet) {
                transientable.addAll((TransientSet) o);
            } else {
                serializable.add(o);
            }
        }
    }
}
