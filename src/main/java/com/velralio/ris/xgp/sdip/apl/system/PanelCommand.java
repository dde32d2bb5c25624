/*
 * Matches key codes entered one at a time against a fixed int sequence, tracking progress in a
 * position index; the public arrays are predefined sequences for building commands. Equality and
 * the hash code depend only on the sequence contents, not on the current position.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import java.util.Arrays;

/**
 * パネルコマンド用クラス
 *  
 */
public class PanelCommand {
    /** パネルコマンド用のキーコード */
    public static final int[] ADMIN_DEFAULT = { 1, 2, 3, 4, 11 };
    public static final int[] SP_SERVICE1 = { 1, 0, 7, 33 };
    public static final int[] SP_SERVICE2 = { 1, 0, 7, 13 };
    public static final int[] SP_SERVICE3 = { 8, 0, 6, 1, 8, 2, 33 };
    public static final int[] SP_FACTORY1 = { 1, 4, 3, 33, 33 };
    public static final int[] SP_FACTORY2 = { 1, 4, 3, 13, 13 };
    public static final int[] SP_SALES1 = { 33, 33, 33 };
    public static final int[] SP_SALES2 = { 13, 13, 13 };

    /** パネルコマンドの内容 */
    private int[] sequence = null;

    /** パネルコマンドの位置 */
    private int position;

    /**
     *  コンストラクタ
     *  
     * @param sequence パネルコマンドの並び
     */
    public PanelCommand(final int[] sequence) {
        // The given array is stored directly, so any later change to that array changes what this
        // command matches.
        this.sequence = sequence;
        this.position = 0;
    }

    /**
     *  パネルコマンドの入力
     *
     * @param code キーコード
     * @return コマンド完了の場合はtrue
     * @throws IllegalArgumentException 期待と違うキーが入力された場合
     */
    public boolean input(final int code) throws IllegalArgumentException {
        boolean completed = false;
        // Example with {1, 0, 7, 33}: inputs 1, 0 and 7 return false and move position to 3; input
        // 33 returns true and resets position to 0 for the next attempt.
        if (this.sequence[this.position] == code) {
            this.position++;
            if (this.sequence.length == this.position) {
                completed = true;
                this.position = 0;
            }
        } else { // 違うキーが押されたら位置を初期化して例外を投げる
            // A wrong key resets progress before throwing; for example, after 1 and 0, a 5 sends
            // position back to 0.
            this.position = 0;
            throw new IllegalArgumentException();
        }

        return completed;
    }

    /*
     *  (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object o) {
        boolean flg = false;

        // Commands with equal contents are equal even when they use separate arrays or sit at
        // different positions.
        if (o != null && o instanceof PanelCommand) {
            final PanelCommand command = (PanelCommand)o;
            flg = Arrays.equals(this.sequence, command.sequence);
        }

        return flg;
    }

    /*
     *  (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash is built from the same contents that equals compares; for example, {1, 0, 7,
        // 33} hashes the string "1,0,7,33,", so equal commands get equal hashes.
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.sequence.length; i++) {
            buffer.append(Integer.toString(this.sequence[i]));
            buffer.append(",");
        }
        return buffer.toString().hashCode();
    }
}
