package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 抽象アップロードFTPクライアント。
 * 
 */
public abstract class UploadFtpClient {
    /**
     * 操作を元に戻すスタック。
     */
    private CommandStack commandStack = new CommandStack();
    
    /**
     * 作業中フォルダのパスのメンバ変数。
     */
    public String curPath = "/";
    
    /**
     * ルートパスのメンバ変数。
     */
    protected String rootPath;

    private static final String DIR_SEPARATER = "/";
    
    /**
     * FTPクライアント存在チェック。
     * @return boolean true＝作成済み、false=未作成
     */
    protected abstract boolean hasClientExist();

    /**
     * 作業中フォルダを初期化する。
     * @param anUserRootPath ルートパス
     */
    public abstract void initWorkingDir(String anUserRootPath);
    
    /**
     * 作業中フォルダを変更する。
     * @param path パス
     * @throws FtpException
     */
    public abstract void changeWorkingDir(String path, String reqHostId) throws FtpException;
    
    /**
     * FTPサーバーを切断する。
     */
    public abstract void logout(String reqHostId);

    /**
     * 作業中フォルダ存在チェック。
     * @param path パス
     * @param reqHostId リクエストホストId
     * @return 在否
     */
    public abstract boolean changeWorkingDir4IsBranch(String path,
            String reqHostId);

    /**
     * ファイルを削除する。
     * @param fileName ファイル名
     * @throws FtpException 例外
     */
    protected abstract void deleteFile(String fileName) throws FtpException;

    /**
     * フォルダを削除する。
     * @param folder フォルダ名
     * @throws FtpException 例外
     */
    protected abstract void rmdir(String folder) throws FtpException;

    /**
     * 重複ファイル存在チェック。
     * @param fileName ファイル名
     * @param reqHostId リクエストホストId
     * @return 在否　true：重複ファイル存在チェック、false：その他
     * @throws FtpException 例外
     */
    protected abstract boolean isExist(String fileName, String reqHostId) throws FtpException;
    
    /**
     * アップロードファイル存在チェック。
     * @param fileName ファイル名
     * @param reqHostId リクエストホストId
     * @return 在否　true：重複ファイル存在チェック、false：その他
     * @throws FtpException 例外
     */
    protected abstract boolean isUploadFileExist(String fileName, String reqHostId) throws FtpException;

    /**
     * フォルダを作成する。
     * @param fileName フォルダ名
     * @param reqHostId リクエストホストId
     * @throws FtpException 例外
     */
    protected abstract void mkdir(String fileName, String reqHostId) throws FtpException;

    /**
     * FTPクライアントを作成する。
     * @param path パス
     * @throws FtpException 例外
     */
    protected abstract void doCheckReconnect(String path, String reqHostId) throws FtpException;

    /**
     * 指定パス用の排他オブジェクトを作成する。
     * @param path パス
     * @return 排他オブジェクト
     */
    protected abstract MutexManager.Mutex createMutex(String path);
    
    /**
     * 初期化処理。
     */
    public void initialUploadFtpClient() {
        // Dropping the undo history means a later recovery leaves earlier uploads and folders in
        // place.
        commandStack.clear();
    }

    /**
     * 複数のファイルをアップロードする。 
     * @param file ファイル
     * @param fileName ファイル名　
     * @param reqHostId リクエストホストId
     * @return アップロードパス+ファイル名
     * @throws FtpException 例外
     */
    public String upload(File file, String fileName, String reqHostId) throws FtpException {
        String uniqueName = null;
        String nameSuffix = "0";
        MutexManager.Mutex sync = null;

        try {

            // The lock is keyed on the working folder, so choosing a free name and uploading to it
            // happen together for that folder.
            sync = createMutex(curPath);
            sync.acquire();
            while (true) {

                // The previous suffix is passed in, so a retry searches only higher numbers and
                // never retries a name that already failed.
                String[] uniqueFileNameAndSuffix = getUniqueFileName(fileName, reqHostId, nameSuffix);
                uniqueName = uniqueFileNameAndSuffix[0];
                nameSuffix = uniqueFileNameAndSuffix[1];

                // 検索した名前前のフォルダ階層に状態をチェックする
                doCheckReconnect(curPath, reqHostId);
                try {
                    doUpload(file, uniqueName, reqHostId);
                    break;
                } catch (FtpException e) {
                    // A failed upload is retried under a new name only if the target name now
                    // exists. Any other failure is rethrown as it is.
                    if (isUploadFileExist(uniqueName, reqHostId)) {
                        continue;
                    } else {
                        throw e;
                    }
                }

            }
        } catch (InterruptedException e) {
            throw (ExceptionHandler.ftpExceptionAndError("UploadFtpClient", "upload",
            54030006, "Current thread is interrupted, " + e.toString(), reqHostId));
        } finally {
            if (null != sync) {
                // Released on every path, including a thrown FtpException, so a failed upload
                // never keeps the folder locked.
                sync.release();
            }
		}
 
        // Type 2 marks a file, so recovery deletes it. The push happens only after a successful
        // upload.
        commandStack.push(curPath, 2, uniqueName, null);      
        return ToFtpUtil.appendPath(curPath, uniqueName);
    }
    
    /**
     * アップロードファイル
     * @param file ファイル
     * @param fileName ファイル名　
     * @param reqHostId リクエストホストId
     * @throws FtpException 例外
     */
    protected abstract void doUpload(File file, String fileName, String reqHostId) throws FtpException;
    
    
    /**
     * 一意のファイル名を取得する。
     * @param fileName ファイル名
     * @param reqHostId 要求端末HostID
     * @param nameSuffix 名前の接尾辞
     * @return 一意のファイル名と使用した接尾辞
     * @throws FtpException  例外
     */
    private String[] getUniqueFileName(String fileName, String reqHostId, String nameSuffix)
                                        throws FtpException {
        String[] result = new String[2];
        int iSuffix = Integer.parseInt(nameSuffix);

        // 初回の一意名先頭が"0"場合の対応
        if (0 == iSuffix && !isExist(fileName, reqHostId)) {
            result[0] = fileName;
            result[1] = String.valueOf(nameSuffix);
            return result;
        }

        // The suffix goes before the last dot: "a.b.txt" becomes "a.b(1).txt", and "data" becomes
        // "data(1)".
        int startIndex = fileName.lastIndexOf(".");
        // Only suffixes 1 through 9999 are tried. Once every one is taken, the error below is
        // thrown.
        for (int i = iSuffix + 1; i < 10000; i++) {
            String newName = addSuffixToFileName(startIndex, fileName, i);
            if (!isExist(newName, reqHostId)) {
                result[0] = newName;
                result[1] = String.valueOf(i);
                return result;
            }
        }
        throw (ExceptionHandler.ftpExceptionAndError("UploadFtpClient", "getUniqueName",
                54030018, "File name suffix exceeds 9999.", reqHostId));
    }


    /**
     * 名前の接尾辞を追加する。 
     * @param startIndex 文字列の開始位置
     * @param fileName  ファイル名
     * @param index 接尾辞の添え字
     * @return 一時ファイル名
     */
    private String addSuffixToFileName(int startIndex, String fileName, int index) {
        String newName = null;
        if (-1 != startIndex) {
            newName = fileName.substring(0, startIndex) + "(" + index + ")"
                    + fileName.substring(startIndex);
        } else {
            newName = fileName + "(" + index + ")";
        }
        return newName;
    }

    /**
     * フォルダを作成する。
     * @param subFolder 　複数階層フォルダ名
     * @param folderExistFlag フォルダ存在時の処理、true：サフィックス追加、false：新規作成しない
     * @param reqHostId 要求端末HostID
     * @return true 作成成功、false フォルダが存在し、新規作成しない
     * @throws FtpException 例外
     */
    public boolean createSubFolder(String subFolder, boolean folderExistFlag, String reqHostId)
                                    throws FtpException {

        // A null or blank path creates nothing and reports false, the same as an existing folder
        // with no suffix.
        if (null == subFolder || "".equals(subFolder.trim())) {
            return false;
        }

        // This walks into the tree and changes curPath. Folders it has already entered or created
        // stay as they are, even when false comes back.
        if (createFolderWithoutSuffix(subFolder, reqHostId)) {
            return true;
        }

        if (folderExistFlag) {
            return createFolderWithSuffix(subFolder, reqHostId);
        }

        return false;
    }

    /**
     * フォルダを作成する、フォルダ名が存在の場合、何もしない。
     * @param subFolders 　複数階層フォルダ名
     * @param reqHostId リクエストホストId
     * @return true フォルダ作成成功、false 末端フォルダが既に存在
     * @throws FtpException 例外
     */
    private boolean createFolderWithoutSuffix(String subFolders, String reqHostId)
            throws FtpException {

        boolean createdFlag = false;
        // StringTokenizer skips empty segments, so "a//b" and "/a/b" are handled as "a/b".
        StringTokenizer st = new StringTokenizer(subFolders, DIR_SEPARATER);
        while (st.hasMoreTokens()) {
            String folder = st.nextToken();

            //フォルダが存在の場合、フォルダ作成しない
            if (isExist(folder, reqHostId)) {
                // Each segment is resolved relative to curPath, which moves one level deeper on
                // every pass.
                doCheckReconnect(curPath, reqHostId);
                curPath = ToFtpUtil.appendPath(curPath, folder);
                changeWorkingDir(curPath, reqHostId);
                continue;
            }

            doCheckReconnect(curPath, reqHostId);
            try {
                mkdir(folder, reqHostId);
                createdFlag = true;
                // Type 1 marks a folder, so recovery removes it. Only folders this call actually
                // made are recorded.
                commandStack.push(curPath, 1, null, folder);
            } catch (FtpException e) {
                // A failed mkdir on an intermediate segment is always rethrown. A failed mkdir on
                // the last segment is ignored if that folder now exists, so another creator
                // winning the race counts as already existing.
                if (st.hasMoreTokens()) {
                    /**
                     * 1)中間フォルダが存在、フォルダ作成完了 2)中間フォルダが存在しない、作成失敗
                     */
                    throw e;
                } else {
                    /**
                     * 1)末端フォルダが存在、フォルダ作成完了 2)末端フォルダが存在しない、作成失敗
                     */
                    if (!isExist(folder, reqHostId)) {
                        throw e;
                    }
                    createdFlag = false;
                }
            }
            curPath = ToFtpUtil.appendPath(curPath, folder);
            changeWorkingDir(curPath, reqHostId);
        }
        return createdFlag;
    }

    /**
     * フォルダを作成する。（ "(n)" 付加）
     * @param subFolders 　複数階層フォルダ名
     * @param reqHostId リクエストホストId
     * @return true  作成成功
     * @throws FtpException  例外
     */
    private boolean createFolderWithSuffix(String subFolders, String reqHostId)
            throws FtpException {

        String subFolderEnd = getLastFolderFromPath(subFolders);

        // Expects curPath to already point at the last folder, as left by
        // createFolderWithoutSuffix, and steps back to its parent.
        String parentDir = ToFtpUtil.getParentPath(curPath);

        curPath = parentDir;
        changeWorkingDir(curPath, reqHostId);

        String newSubFolderEnd = subFolderEnd;
        
        //作成先と同じ名前のフォルダが存在する場合、「フォルダ名(n)」という名前でフォルダを作成する。
        if (isExist(newSubFolderEnd, reqHostId)) {
            int suffix = 1;
            while (suffix < 10000) {
                newSubFolderEnd = new StringBuffer(subFolderEnd).append("(")
                        .append(suffix).append(")").toString();
                // After a failed mkdir, the name is skipped only if something now exists under it.
                if (!isExist(newSubFolderEnd, reqHostId)) {
                    try {
                        mkdir(newSubFolderEnd, reqHostId);
                        break;
                    } catch (FtpException e) {
                        if (isExist(newSubFolderEnd, reqHostId)) {
                            suffix++;
                            continue;
                        } else {
                            throw e;
                        }
                    }
                }
                suffix++;
            }

            // suffix reaches 10000 only when the loop ran out of numbers without a break.
            if (10000 == suffix) {
                throw (ExceptionHandler.ftpExceptionAndError("UploadFtpClient",
                        "getUniqueName", 54030018,
                        "Subfolder name suffix exceeds 9999", reqHostId));

            }
        }

        // The undo entry's folder is taken from curPath, the parent folder, like the other pushes.
        commandStack.push(curPath, 1, null, newSubFolderEnd);
        curPath = ToFtpUtil.appendPath(curPath, newSubFolderEnd);
        changeWorkingDir(curPath, reqHostId);

        return true;
    }

    /**
     * 最後にフォルダを取得する。
     * @param path パス
     * @return 最後のフォルダ
     */
    private String getLastFolderFromPath(String path) {
        int lastSlash = path.lastIndexOf(DIR_SEPARATER);
        String lastFolder = null;
        if (-1 != lastSlash) {
            lastFolder = path.substring(lastSlash + 1);
        } else {
            lastFolder = path;
        }
        return lastFolder;
    }

    /**
     * 親フォルダを取得する。
     * @param path パス
     * @return 新親フォルダのパス
     */
    private String getParentPath(String path) {
        int lastSlash = path.lastIndexOf(DIR_SEPARATER);
        String parentDir = null;
        if (-1 != lastSlash) {
            parentDir = path.substring(0, lastSlash);
        } else {
            // A path with no slash has "." as its parent.
            parentDir = ".";
        }
        return parentDir;
    }

    /**
	 * 操作を元に戻す。
	 * @param reqHostId リクエストホストId
	 */
	public void recovery(String reqHostId) {
		Command command = null;
		while (true) {
			// Undo entries are replayed most recent first, so a folder is removed only after the
			// files and subfolders pushed after it.
			if (null == (command = commandStack.pop())) {
				break;
			}
			// Stops at the first folder it cannot enter and keeps the entries still on the stack.
			if (!changeWorkingDir4IsBranch(command.getWorkingDir(), reqHostId)) {
				break;
			}
			try {
				if (2 == command.getType()) {
					this.deleteFile(command.getFileName());
				} else {
					this.rmdir(command.getFolderName());
				}
			} catch (Exception e) {
				ExceptionHandler.writeDebug("Upload", "recovery",
						54030005, 0, "Failed to recovery!",
						reqHostId);
			}
		}
	}

    protected abstract List listFolders(String path, String showHiddenFolders,
            String reqHostId, PageInfo pageInfo, StartPoint startPoint) throws FtpException;
    
    protected abstract void searchFolders(String path, String searchStartPath,
            String showHiddenFolders, String reqHostId, PageInfo pageInfo,
            List folderList, StartPoint startPoint) throws FtpException;


}
