/*
 * Password security at 40 bits. It adds a PdPermissions40 to the checked passwords and builds an
 * ARCFOUR-based PasswordEncryptor40 from them. The one-argument constructor uses a shared default
 * permission set and an empty permission password. The three-argument constructor requires a
 * non-empty permission password and explicit permissions. getPermissionValue passes the call to
 * the held permissions, and getEncryptor hands that value to the encryptor.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.security.EncryptAlgorithm;
import jp.co.velralio.dsdk.document.pdf.security.EncryptStrategyJCE;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.security.PasswordEncryptor40;

/**
 * 40ビットのセキュリティを保持します。
 */
public class PdPasswordSecurity40 extends PdPasswordSecurity {

    /**
     * A single instance, shared by every object built with the one-argument constructor.
     */
    private static final PdPermissions40 DEFAULT_PERMS =
            new PdPermissions40(PdPrintPermission40.HIGH_RESOLUTION,
                    PdChangePermission40.ANY_EXCEPT_EXTRACT_PAGES,
                    PdCopyAccessibilityPermission40.COPY_ACCESSIBILITY);

    private PdPermissions40 perms;

    /**
     * 開パスワードのみを指定してパスワードセキュリティ情報を保持します。<br>
     * 権限パスワードは""となり、権限設定は既定値になります。<br>
     * @param openPass 開パスワード
     */
    public PdPasswordSecurity40(String openPass) {
        // Because null is passed as the permission password, the superclass accepts only a
        // non-empty openPass here: null throws NullPointerException and the empty string throws
        // IllegalArgumentException.
        super(openPass, null);
        this.perms = DEFAULT_PERMS;
    }

    /**
     * 新たにパスワードセキュリティ情報を保持します。
     * プロパティの内容については、 親クラスのPasswordSecurityを参照してください。<br>
     * permsはnull以外です。<br>
     * @param openPass 開パスワード
     * @param permPass 権限パスワード
     * @param perms 権限設定オブジェクト
     */
    public PdPasswordSecurity40(String openPass, String permPass, PdPermissions40 perms) {
        super(openPass, permPass);
        // 権限パスはnull不可
        if (permPass == null) {
            throw new NullPointerException("permPass can't be null.");
        // 権限パスは""不可
        } else if (permPass.equals(PASSWORD_EMPTY)) {
            throw new IllegalArgumentException("permPass is illegal.");
        }
        if (perms == null) {
            throw new NullPointerException("perms can't be null.");
        }
        this.perms = perms;
    }

    /**
     * {@inheritDoc}
     */
    Encryptor getEncryptor(PdfStructure pdfStructure) throws RpdfException {

        // A new strategy and a new encryptor are built on each call, with the permission value
        // read at that moment.
        EncryptStrategyJCE strategy = new EncryptStrategyJCE(EncryptAlgorithm.ARCFOUR);
        return new PasswordEncryptor40(pdfStructure, this, strategy, getPermissionValue());
    }

    /**
     * このクラスが保持する権限設定オブジェクトを返します。
     * @return 権限設定オブジェクト
     */
    public PdPermissions40 getPermissions() {
        return this.perms;
    }

    /**
     * {@inheritDoc}
     */
    int getPermissionValue() {
        return perms.getPermissionValue();
    }
}
