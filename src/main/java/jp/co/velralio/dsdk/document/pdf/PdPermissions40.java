/*
 * Combines three 40-bit permission choices, for printing, changes and copying, into one int
 * permission value. The constructor rejects null for each choice and ORs their values onto a fixed
 * base once. The fields are private and never reassigned, so the value returned by
 * getPermissionValue does not change afterwards. The three getters return the choices as given.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * このクラスは個別の設定情報を表すクラスです。「暗号化」に設定する個別の権限内容をまとめるクラスです。
 * 主にクラス{@link jp.co.velralio.dsdk.document.pdf.PdPasswordSecurity40 PasswordSecurity40}クラスのコンストラクタで使われるものです。
 */
public class PdPermissions40 {

    /**
     * Base bits that every permission value starts from; the choice values can only add bits to
     * it.
     */
    private static final int INITIAL_PERM_VALUE = 0xffffffc0;   // Permission値の初期値

    private PdPrintPermission40 printPerm;                         // 許可印刷設定
    private PdChangePermission40 changePerm;                       // 許可変更
    private PdCopyAccessibilityPermission40 copyAccessibilityPerm; // 許可テキスト抽出設定

    private int permValue;                  // Permissionの値

    /**
     * パーミッションを保持するクラスです。
     * @param printPerm 許可印刷設定
     * @param changePerm 許可変更
     * @param copyAccessibilityPerm 許可テキスト抽出設定
     */
    public PdPermissions40(PdPrintPermission40 printPerm,
            PdChangePermission40 changePerm,
            PdCopyAccessibilityPermission40 copyAccessibilityPerm) {

        // Each choice must be present, because the value is built by calling getPermissionValue on
        // all three.
        if (printPerm == null) {
            throw new NullPointerException("printPerm can't be null.");
        }
        if (changePerm == null) {
            throw new NullPointerException("changePerm can't be null.");
        }
        if (copyAccessibilityPerm == null) {
            throw new NullPointerException("copyAccessibilityPerm can't be null.");
        }

        this.printPerm = printPerm;
        this.changePerm = changePerm;
        this.copyAccessibilityPerm = copyAccessibilityPerm;

        // With HIGH_RESOLUTION printing (0x4), the base becomes 0xffffffc0 | 0x4 = 0xffffffc4
        // before the change and copy values are ORed in; with NONE (0x0), the base is left
        // unchanged.
        this.permValue = INITIAL_PERM_VALUE | this.printPerm.getPermissionValue() |
                                              this.changePerm.getPermissionValue() |
                                              this.copyAccessibilityPerm.getPermissionValue();
    }

    /**
     *許可印刷設定を返します。
     * @return PdPrintPermission40オブジェクト
     */
    public PdPrintPermission40 getPrintPermission40() {
        return printPerm;
    }

    /**
     * 許可変更設定を返します。
     * @return PdChangePermission40オブジェクト
     */
    public PdChangePermission40 getChangePermission40() {
        return changePerm;
    }

    /**
     *許可テキスト抽出設定を返します。
     * @return PdCopyAccessibilityPermission40オブジェクト
     */
    public PdCopyAccessibilityPermission40 getCopyAccessibilityPermission40() {
        return copyAccessibilityPerm;
    }

    /**
     *このオブジェクトが保持するPermission値を返します。
     * @return Permission値
     */
    int getPermissionValue() {
        return this.permValue;
    }

}
