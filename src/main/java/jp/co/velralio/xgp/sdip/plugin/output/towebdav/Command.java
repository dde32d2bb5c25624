package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

/**
 * Command
 */
public class Command {
    /** makedir type */
    public static final int MAKEDIR = 1;

    /** upload file type */
    public static final int UPLOADFILE = 2;

    /** work path */
    private String workingDir;

    /** type */
    private int type;

    /** file name */
    private String fileName;

    /** folder name */
    private String folderName;

     /**
     * constructor of Command
     *
     * @param workingDirP
     *            working path
     * @param type
     *            makedir type or upload file type
     * @param fileNameP
     *            file name
     * @param folderNameP
     *            folder name
     */
    public Command(String workingDirP, int type, String fileNameP, String folderNameP) {
        // Plain holder for one WebDAV step. Whether fileName or folderName is used depends on the
        // type, which is MAKEDIR or UPLOADFILE.
        this.workingDir = workingDirP;
        this.type = type;
        this.fileName = fileNameP;
        this.folderName = folderNameP;
    }

     /**
     * get file name
     *
     * @return file name
     */
    public String getFileName() {
        return this.fileName;
    }

     /**
     * get folder name
     *
     * @return folder name
     */
    public String getFolderName() {
        return this.folderName;
    }

     /**
     * get type
     *
     * @return type
     */
    public int getType() {
        // Returns MAKEDIR (1) or UPLOADFILE (2) as given to the constructor. The value is not
        // checked.
        return this.type;
    }

     /**
     * get work path
     *
     * @return work path
     */
    public String getWorkingDir() {
        return this.workingDir;
    }

}
