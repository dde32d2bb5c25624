package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.IOException;

/**
 * ファイルを作成するインタフェースです。
 * MailManipulatorからファイルの作成を行うためのインタフェースです。
 * 
 */
public interface FileManager {
    /**
     * テンポラリファイルを作成します。
     * @param prefix プレフィックス
     * @param suffix サフィックス（拡張子）
     * @return テンポラリファイル
     * @throws IOException テンポラリファイルの作成に失敗
     */
    public File createTempFile(String prefix, String suffix) throws IOException;
}
