/*
 * Wraps one file save as an undoable Command. execute stores the file and remembers the returned
 * location, unexecute deletes it again, and getResultUrl reports that location only when it was
 * asked for.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.Command;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystem;

public class UploadFileCommand implements Command {

	private String orgFile;

	private String destFile;

	private FileSystem fileSystem;

	private boolean needReturnUrl;

	private String url;

	private boolean create;

	public UploadFileCommand(String orgFile, String destFile, FileSystem fileSystem,
			boolean needReturnUrl) {
		this.orgFile = orgFile;
		this.destFile = destFile;
		this.fileSystem = fileSystem;
		this.needReturnUrl = needReturnUrl;
	}

	public String execute() throws FileException {
		// The returned value replaces destFile, so unexecute deletes what was actually written.
		// create is set only after a successful save, so undoing a failed execute does nothing.
		url = fileSystem.saveFileToFolder(destFile, orgFile);
		destFile = url;
		create = true;
		return url;
	}

	public void unexecute() throws FileException {
		if (create) {
			fileSystem.deleteFile(destFile);
		}
	}

	public String getResultUrl() {
		if (needReturnUrl) {
			return url;
		}
		return null;
	}

	public boolean hasCreatedSubfolder() {
		return false;
	}

}
