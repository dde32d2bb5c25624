package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.Map;

/**
 * FTP客户端工厂
 *
 */
public interface FtpClientFactory {

    /**
     * 提供FTPClient客户端
     *
     * @param loginInfo
     * @param jobId
     * @param paramMap
     * @return
     * @throws FtpException
     */
    public UploadFtpClient newFtpClient(FtpLoginInfo loginInfo,
                                        String jobId, Map paramMap) throws FtpException;

    /**
     * 提供SFTPClient客户端
     *
     * @param loginInfo
     * @param jobId
     * @param paramMap
     * @return
     * @throws FtpException
     */
    public UploadFtpClient newSftpClient(SftpLoginInfo loginInfo,
                                         String jobId, Map paramMap) throws FtpException;
}
