package com.belronor.android.framework.utils;

/**
 * Runs a task on the calling thread, retrying it after a pause when it fails.
 */
public class TaskRunner {
    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public interface TaskCallback {
        void runInBackground() throws Throwable;

        void onTaskFailed(Throwable reason) throws Throwable;
    }

    public static class TaskExecutor {

        /**
         * Tries the task up to attempts times, waiting delayMillis between tries. When every try
         * fails, the last failure goes to onTaskFailed.
         */
        public void execute(TaskCallback task, int attempts, int delayMillis) throws Throwable {
            for (int i = 1; ; i++) {
                try {
                    task.runInBackground();
                    return;
                } catch (Throwable t) {
                    if (i >= attempts) {
                        task.onTaskFailed(t);
                        return;
                    }
                }
                Thread.sleep(delayMillis);
            }
        }
    }
}
