package jp.co.velralio.xgp.sdip.ssa;

/**
 * This class defines the task with id attributes.<br>
 */
public class TaskWithId {

    /**
     * Id used to drop or skip queued tasks that belong to a failed job.
     */
    private String taskId;

    private Runnable task;

    public TaskWithId(String taskId, Runnable task) {
        this.taskId = taskId;
        this.task = task;
    }

    public String getTaskId() {
        return taskId;
    }

    public Runnable getTask() {
        return task;
    }

}
