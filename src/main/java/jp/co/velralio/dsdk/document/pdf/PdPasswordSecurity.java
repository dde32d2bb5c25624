/*
 * Checks and stores the open and permission passwords shared by the 40-bit and 128-bit password
 * security subclasses. The constructor first checks how the two passwords combine, then checks
 * that each non-null one holds only printable ASCII bytes, and finally stores null as the empty
 * string, so the getters never return null. Subclasses supply the permission value. This class
 * builds a PasswordSecurityGenerator for the file structure but refuses a page-level generator.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.security.PasswordSecurityGenerator;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * パスワードセキュリティ設定（暗号化）情報を保持するクラスです。
 */
public abstract class PdPasswordSecurity extends PdSecurity {

    protected static final String PASSWORD_EMPTY = "";

    /**
     * Only the first 32 bytes of the two passwords are compared when deciding whether they count
     * as the same.
     */
    protected static final int PASSWORD_VALID_BYTELENGTH = 32;
    /**
     * Inclusive byte range accepted in a password, from space through tilde, the printable ASCII
     * characters.
     */
    protected static final int PASSWORD_VALID_CHAR_MIN = 32;
    protected static final int PASSWORD_VALID_CHAR_MAX = 126;

    private String openPass;
    private String permPass;

    /**
     * PasswordSecurityクラスのコンストラクタ
     * プロパティの不正設定が行われた場合は例外が発生します。
     * openPassとpermPassの両方をnullにすることはできません。
     * openPass、または、permPassを""にした場合、もう一方は""以外かつnull以外でなければなりません。
     * また、先頭から32バイトまでに同じ文字列を設定することはできません。
     * @param openPass 開パスワード
     * @param permPass 権限パスワード
     */
    PdPasswordSecurity(String openPass, String permPass) {

        // 開パス = null
        if (openPass == null) {
            // 両方のパスワードがnull不可なので例外
            if (permPass == null) {
                // Both passwords being null is the only case that throws NullPointerException;
                // every other rejected combination throws IllegalArgumentException.
                throw new NullPointerException("Neither password can be null.");
            // どちらか一方のみnullは許容するが、もう一方が""のときは不正
            } else if (permPass.equals(PASSWORD_EMPTY)) {
                throw new IllegalArgumentException("Password combination is illegal.");
            }
        // 開パス = ""
        } else if (openPass.equals(PASSWORD_EMPTY)) {
            // どちらか一方のみ""は許容するが、もう一方が""やnullのときは不正
            if (permPass == null || permPass.equals(PASSWORD_EMPTY)) {
                // An empty open password therefore needs a non-empty permission password, just as
                // a null one does.
                throw new IllegalArgumentException("Password combination is illegal.");
            }
        // 開パス != null
        } else {
            // 開パスは権限パスと32バイト目までが同じであってはならない
            if (permPass != null && isEqualPasswordString(openPass, permPass)) {
                // With a non-empty open password, a null permission password is allowed; otherwise
                // isEqualPasswordString decides, so two passwords that differ only after byte 32
                // are rejected as equal.
                throw new IllegalArgumentException("openPass is equal to permPass from the top to 32 bytes.");
            }
        }
        // 開パスがnull可なのでチェック
        if (openPass != null && !isValidPasswordString(openPass)) {
            // The character checks run only after the combination checks, so a bad combination is
            // reported first even when the characters are also invalid; an empty string has no
            // bytes and always passes.
            throw new IllegalArgumentException("openPass is illegal Password string in the character.");
        }
        // 権限パスがnull可なのでチェック
        if (permPass != null && !isValidPasswordString(permPass)) {
            throw new IllegalArgumentException("permPass is illegal Password string in the character.");
        }
        // check OK

        // openPassがnullの場合””をいれる
        if (openPass == null) {
            // Storing the empty string in place of null keeps getOpenPassword and
            // getPermissionPassword from returning null.
            this.openPass = PASSWORD_EMPTY;
        } else {
            this.openPass = openPass;
        }

        // permPassがnullの場合””を入れる
        if (permPass == null) {
            this.permPass = PASSWORD_EMPTY;
        } else {
            this.permPass = permPass;
        }

    }

    /**
     * 開パスワードを返します。
     * @return 開パスワード
     */
    public String getOpenPassword() {

        return this.openPass;
    }

    /**
     * 権限パスワードを返します。
     * @return 権限パスワード
     */
    public String getPermissionPassword() {

        return this.permPass;
    }

    /**
     * Permission値を取得します。
     * @return Permission値
     */
    abstract int getPermissionValue();

    /**
     * {@inheritDoc}
     */
    ObjectGenerator getObjectGenerator(PageObject pageInfo) {

        // Password security is not tied to a page, so this page-level overload always throws;
        // output goes through the PdfStructure overload below.
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * ObjectGeneratorを返します。
     * @param pdfStructure PDFファイル構造情報のオブジェクト
     * @return ObjectGenerator
     */
    ObjectGenerator getObjectGenerator(PdfStructure pdfStructure) {

        return new PasswordSecurityGenerator(pdfStructure);
    }

    /**
     * 文字列を32バイトまで判定し、同じ文字かつ同じ文字数かどうかを返します。
     * バイト単位で比較します。
     * @param pass1 パスワード
     * @param pass2 もう一つのパスワードとの差分を調べるための文字列
     * @return 同じ場合にはtrue、違う場合にはfalse
     */
    private boolean isEqualPasswordString(String pass1, String pass2) {

        // The bytes come from String.getBytes with the platform default charset, so the 32-byte
        // limit counts encoded bytes, not characters.
        byte[] byte_str1 = pass1.getBytes();
        byte[] byte_str2 = pass2.getBytes();

        // 2つの文字列のバイト数の差分を求める
        int BYTEdiff = byte_str1.length - byte_str2.length;

        // 2つの文字列のバイト数の短い方を基準にする。
        int len = (BYTEdiff < 0) ? byte_str1.length : byte_str2.length;

        // Compares up to the shorter length or 32 bytes, whichever is smaller, and returns false
        // at the first byte that differs.
        for (int cnt = 0; (cnt < len) && (cnt < PASSWORD_VALID_BYTELENGTH); cnt++) {
            // １文字づつ比較する
            if (byte_str1[cnt] != byte_str2[cnt]) {
                // 1文字でも違っていたらpassword文字列としては等しくない
                return false;
            }
        }

        // 等しいかどうかを判定し返す。
        if (BYTEdiff == 0) {
            // 2つの文字列の長さが同じ場合は等しい
            return true;
        } else {
            // 短い方の文字列の長さが、パスワードの有効バイト数に達して同じ文字だった場合は等しい
            if(len >= PASSWORD_VALID_BYTELENGTH) {
                // Passwords of different lengths count as equal only when at least 32 bytes
                // matched: two 40-byte passwords sharing their first 32 bytes are equal, while abc
                // and abcd are not, because only 3 bytes were compared.
                return true;
            }
            return false;
        }
    }

    /**
     * 文字列がasciiコードの表示可能文字のみで構成されているかどうかを判定します。
     * @param password 判定する文字列
     * @return 文字列が正しい場合はtrue、不正な場合はfalse
     */
    private boolean isValidPasswordString(String password) {

        int max_char = PASSWORD_VALID_CHAR_MAX;

        int min_char = PASSWORD_VALID_CHAR_MIN;

        if (password == null) {
            return false;
        }

        byte[] byte_str = password.getBytes();

        // 文字がバイトでいうと正しい文字に含まれるかチェックする
        // ascii code を16進数で見て
        // 全てのcharでこれが20～7eの間に入っているか判定する
        for (int i = 0; i < byte_str.length; i++) {
            // Java bytes are signed, so an encoded byte of 0x80 or above is negative and fails the
            // minimum check, the same as a control character below 32.
            if ((byte_str[i] < min_char) || (byte_str[i] > max_char)) {
                return false;
            }
        }
        return true;
    }
}
