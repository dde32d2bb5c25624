/*
 * Runs a job by looking up the WorkerProcessor registered under a subject name and handing it a
 * WorkInstruction built from the job's fields, returning the worker's WorkState.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.Map;

import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.worker.WorkInstruction;
import jp.co.velralio.xgp.common.worker.WorkState;
import jp.co.velralio.xgp.common.worker.WorkerException;
import jp.co.velralio.xgp.common.worker.WorkerProcessor;

public class JobExecutorBundle {

    private final Map workerProcessors;

    public JobExecutorBundle(Map workerProcessors) {
        this.workerProcessors = workerProcessors;
    }

    public WorkState execute(String subjectName, WrappedJobData job) throws WorkerException {
        WorkerProcessor worker = (WorkerProcessor) workerProcessors.get(subjectName);
        // An unknown subject name throws a RuntimeException that lists the whole map, not a
        // WorkerException.
        if (worker == null) {
            throw new RuntimeException("[JobController] Invalid worker configuration : " + workerProcessors);
        }
        WorkInstruction param = createWorkInstruction(job);
        return worker.execute(param);
    }

    /**
     * Only the id, path, type, subject path and the two dates are set on the instruction.
     */
    public WorkInstruction createWorkInstruction(WrappedJobData job) {
        WorkInstruction param = new WorkInstruction();
        param.setJobId(job.getJobId());
        param.setPath(job.getPath());
        param.setJobType(job.getJobType());
        param.setSubjectPath(job.getSubjectPath());
        param.setGenerationDate(job.getGenerationDate());
        param.setRegistrationDate(job.getRegistrationDate());

        return param;
    }
}
