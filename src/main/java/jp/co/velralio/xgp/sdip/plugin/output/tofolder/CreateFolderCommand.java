package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.Command;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystem;

/**
 *
 * A command to support creating a sub-folder under a folder, and undoing it.
 */
public class CreateFolderCommand implements Command {

    private String parent;
    /**
     * Entries may be null; getResultUrl then uses the matching folderExist entry instead.
     */
    private String[] folderToCreate;
    private boolean addSuffix;
    private FileSystem fileSystem;
    /**
     * Stays false until hasCreatedSubfolder is called, so getResultUrl returns null before that.
     */
    private boolean hasCreated;
    private String[] folderExist;

    /**
     * Constructs an instance with necessary data to create the sub-folder.
     *
     * @param parent the parent folder path
     * @param folders an array of sub-folder names to be created inside a parent
     * folder
     * @param addSuffix whether adds suffix to make the folder name unique
     * @param fs the file system that creates sub-folder under a folder
     */
    public CreateFolderCommand(String parent, String[] folders,
            boolean addSuffix, FileSystem fs) {
        this.parent = parent;
        this.folderToCreate = folders;
        this.addSuffix = addSuffix;
        this.fileSystem = fs;
    }

    /**
     * Executes the command to create sub-folder under the parent folder.
     *
     * @return the path of the created sub-folder
     * @exception FileException if fail to create sub-folder under parent
     * folder, or no permission to create sub-folder under parent folder
     */
    public String execute() throws FileException {
        // A fresh array sized to folderToCreate is filled by the file system and later drives
        // unexecute and getResultUrl, so unexecute must follow execute.
        folderExist = new String[folderToCreate.length];
        return this.fileSystem.createSubFolders(
                this.parent,
                this.folderToCreate,
                this.addSuffix,
                this.folderExist);
    }

    /**
     * Undoes the sub-folder creation on the parent folder.
     *
     * @exception FileException
     */
    public void unexecute() throws FileException {
        this.fileSystem.deleteFolders(this.parent,
                this.folderToCreate,
                this.folderExist);
    }

    /**
     * {@inheritDoc}
     */
    public String getResultUrl() {
        if (!this.hasCreated) {
            return null;
        }
        // Built with backslash separators, so parent must already end with one; e.g.
        // "\\srv\share\" plus "a" gives "\\srv\share\a\".
        StringBuffer sb = new StringBuffer(this.parent);
        for (int i = 0; i < folderToCreate.length; i++) {
            if (folderToCreate[i] != null) {
                sb.append(folderToCreate[i]).append('\\');
            } else if (folderExist[i] != null) {
                sb.append(folderExist[i]).append('\\');
            }
        }
        return sb.toString();
    }

    /**
     * Sets hasCreated once any folder name is non-null; the flag is never reset back to false.
     */
    public boolean hasCreatedSubfolder() {
        for (int i = 0; i < folderToCreate.length; i++) {
            if (folderToCreate[i] != null) {
                this.hasCreated = true;
                break;
            }
        }
        return this.hasCreated;
    }
}
