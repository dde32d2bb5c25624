package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.sdip.plugin.sdk.SystemInfo;

/**
 * コマンフル実行制御クラスです。<br/>
 * このクラスではコマンドフルを作成、実行し、実行結果取得し<br/>
 * 呼び出し元に返します。<br/>
 *
 */
public class Cmd {
    /** 実行結果で使用するデリミタ文字 */
    public static final String DATA_DELMITER = "\u0000";
    /** コマンド 実行ID */
    public static final String CMD_EXEC_OCR = "execocr";
    /** コマンド バックアップID */
    public static final String CMD_BACKUP   = "backup";
    /** コマンド リストアID */
    public static final String CMD_RESTORE  = "restore";
    /** コマンド クリーンアップID */
    public static final String CMD_CLEANUP  = "cleanup";
    /** コマンド 帳票リスト取得ID */
    public static final String CMD_LISTUP   = "listup";
    /** コマンドフル呼び出し先 */
    public static final String PATH_CMD     = SystemInfo.getInstallLocation()
        + Consts.PATH_LIB_ZOCR + "/ZoneOcrTool.exe";
    
    /**
     * ZoneOcrToolを実行し、実行結果を呼び出し元に返します。<br/>
     * @param jobId ログ出力用パラメータ<br/>
     * @param p_cmdParams ツールに渡すパラメータ<br/>
     * @return 実行結果
     */
    public static CmdResult execute(String jobId, String[] p_cmdParams) {
        
        CmdResult result = new CmdResult();
        result.ecode = Consts.CODE_SUCCESS;
        
        /** コマンド引数の準備 */
        String[] cmdParams = new String[p_cmdParams.length+1];
        cmdParams[0] = PATH_CMD;
        for (int i =0; i < p_cmdParams.length; i++) {
            cmdParams[i+1] = p_cmdParams[i];
        }
        try {
            Process process = null;
            process = new ProcessBuilder(cmdParams)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            InputStream is = process.getInputStream();
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                String[] lineKeyValue = splitLine(line);
                String cmdRetKey = lineKeyValue[0];
                String cmdRetVal = lineKeyValue[1];
                if(cmdRetKey == null) {
                    continue;
                } else if(cmdRetKey.equals(" eno") ) {
                    result.ecode = Consts.BASE_CODE + Integer.parseInt(cmdRetVal);
                } else if(cmdRetKey.equals(" error") ) {
                    result.errorNote = cmdRetVal;
                } else if(cmdRetKey.equals(" debug") ) {
                    LogUtil.writeDebug(
                            jobId,
                            "execute_cmd_"+cmdParams[1],
                            result.ecode, cmdRetVal);
                } else if(cmdRetKey.equals(" info") ) {
                    LogUtil.writeInfo(
                            jobId, 
                            "execute_cmd_"+cmdParams[1],
                            result.ecode, cmdRetVal);
                } else if (cmdRetKey.equals(" warn") ) {
                    LogUtil.writeWarn(
                            jobId,
                            "execute_cmd_"+cmdParams[1], 
                            result.ecode, cmdRetVal);
                } else if( !cmdRetKey.startsWith(" ")) {
                    result.list.add(line);
                }
            }
        } catch (IOException e) {
            result.ecode = Consts.CODE_EXEC_OCR_ERROR;
            result.errorNote = "failed to run " + PATH_CMD;
            LogUtil.writeErr(jobId, 
                    "execute_cmd_"+cmdParams[1],
                    Consts.CODE_UNEXPECTED_ERROR,
                    result.errorNote);
        }
        return result;
    }
    
    /**
     * パラメータ１レコードをデリミタで切り出し、Keyと値を配列で返します。<br/>
     * @param p_line1Rec １レコードのパラメータ
     * @return 切り出したキーと値の配列
     */
    public static String[] splitLine(String p_line1Rec) {
        
        /** Key,Valueのみにする */
        String[] keyAndValue = new String[2];
        /** 結果文字列改行用 */
        StringBuffer value = new StringBuffer();
        StringTokenizer token = new StringTokenizer(p_line1Rec, DATA_DELMITER);
        if(token.hasMoreTokens()) {
            keyAndValue[0] = token.nextToken();
            while( token.hasMoreTokens()) {
                String eveyToken = token.nextToken();
                if(eveyToken.equals("")) {
                    value.append("\n");
                }
                value.append(eveyToken);
            }
        }
        keyAndValue[1] = value.toString();
        return keyAndValue;
    }
}
