package jp.co.velralio.xgp.sdip.plugin.output.toftp;

/**
 * temp commands stack for create folder
 *
 */
public class Command {

    /**
     * command make dir
     */
    public static final int MAKEDIR = 1;

    /**
     * command upload file
     */
    public static final int UPLOADFILE = 2;

    /** work folder */
    private String workingDir;

    /** command type: makedir, uploadfile */
    private int type;

    /** command file name */
    private String fileName;

    /** command folder name */
    private String folderName;

    /**
     *
     * @param workingDir
     *            work dir
     * @param type
     *            command type
     * @param fileName
     *            command fileName
     * @param folderName
     *            command folderName
     */
    public Command(String workingDir, int type, String fileName,
            String folderName) {
        // Only MAKEDIR or UPLOADFILE are defined as type values, but the constructor stores any
        // int without checking it.
        this.workingDir = workingDir;
        this.type = type;
        this.fileName = fileName;
        this.folderName = folderName;
    }

    /**
     * get command file name
     * @return file name
     */
    public String getFileName() {
        // The constructor stores fileName and folderName as given, so either may be null depending
        // on what the caller passed.
        return fileName;
    }

    /**
     * get command folder name
     * @return command folder name
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * get the command type
     * @return command type
     */
    public int getType() {
        return type;
    }

    /**
     * get command workingdir
     * @return workingdir
     */
    public String getWorkingDir() {
        return workingDir;
    }

}
