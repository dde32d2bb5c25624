package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.Stack;

/**
 * CommandStack
 */
public class CommandStack {

    /** current CommandStack */
    private Stack commandStack;

     /**
     * constructor of CommandStack class
     */
    public CommandStack() {
        super();
        // The stack gives LIFO order, so the last pushed command is the first popped.
        this.commandStack = new Stack();
    }

     /**
     * push a command to CommandStack
     *
     * @param workingDirP
     *            work path
     * @param type
     *            type of command
     * @param fileName
     *            file name
     * @param folderName
     *            folder name
     */
    public void push(String workingDirP, int type, String fileName, String folderName) {
        Command command = new Command(workingDirP, type, fileName, folderName);
        // Each push wraps its arguments in a new Command; no argument is validated.
        this.commandStack.push(command);
    }

     /**
     *command pop
     * get a command from commandStack,and pop it from commandStack
     *
     * @return command
     */
    public Command pop() {
        // An empty stack yields null instead of throwing EmptyStackException, so callers loop
        // until null.
        if (this.commandStack.empty()) {
            return null;
        } else {
            return (Command) this.commandStack.pop();
        }
    }

}
