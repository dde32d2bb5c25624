/*
 * Contract for an undoable file operation that can report its result URL.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

public interface Command {

	public String execute() throws FileException;

	public void unexecute() throws FileException;

	public String getResultUrl();

	public boolean hasCreatedSubfolder();
}
