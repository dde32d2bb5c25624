package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.Stack;

/**
 * This is an internal command stack class
 *
 */
public class CommandStack {

    /** command stack */
    private Stack commandStack = new Stack();

    /**
     * add a command on the stack
     * @param workingDir work dir
     * @param commandType command type
     * @param commandFileName command file name
     * @param commandFolderName command folder name
     */
    public void push(String workingDir, int commandType, String commandFileName, String commandFolderName) {
        Command command = new Command(workingDir, commandType, commandFileName, commandFolderName);
        commandStack.push(command);
    }

    /**
     * pop one command
     * @return command
     */
    public Command pop() {
        // Checking empty first means an exhausted stack returns null, so callers can loop until
        // null instead of catching EmptyStackException.
        if (commandStack.empty()) {
            return null;
        }
        // Commands come back in reverse push order, so the last folder created or file uploaded is
        // undone first.
        return (Command) commandStack.pop();
    }

    /**
     * clear the command stack
     */
    public void clear() {
        commandStack.clear();
    }
}
