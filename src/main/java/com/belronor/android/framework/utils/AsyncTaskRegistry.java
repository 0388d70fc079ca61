/*
 * Keeps background loads in a static map keyed by each callback's key, so a later callback object
 * with the same key can find a load that an earlier one started. A LoadTask runs loadData off the
 * UI thread and keeps any thrown error. It then hands the result either to the callback it was
 * built with or to one given later through attachCallback. It drops its own map entry once the
 * result has been delivered.
 */
package com.belronor.android.framework.utils;

import android.os.AsyncTask;

import com.belronor.android.framework.map.settings.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class AsyncTaskRegistry {
	
    /**
     * Holds tasks that are still running or whose result has not been delivered yet. Once a result
     * is delivered the entry is removed, so getTask for that key then returns null.
     */
    private static final Map<String, LoadTask> tasks = new HashMap<>();

    public static LoadTask getTask(final TaskCallback taskCallback) {
        return tasks.get(taskCallback.getAssociatedAsyncTaskKey());
    }

    public static void putTask(final TaskCallback taskCallback, final LoadTask loadTask) {
        tasks.put(taskCallback.getAssociatedAsyncTaskKey(), loadTask);
    }

    public interface TaskCallback {

        void onPreLoad();

        void loadData() throws Throwable;

        void onDataLoaded(Object data);

        /**
         * Called in UI thread if onDataLoaded() was invoked previously.
         */
        void onLoadSuccess();

        /**
         * Called in UI thread if loading failed.
         */
        void onLoadError();

        String getAssociatedAsyncTaskKey();
        
        Object getLoadedData();
    }
	
	public static class LoadTask extends AsyncTask<Void, Void, Void> {
        private final TaskCallback task;

        private Object pendingData;
        private Throwable error;
        private TaskCallback callback;
        /**
         * When true, onPostExecute delivers to the constructor callback even if another callback
         * was attached. When false, the result waits for a callback given through attachCallback.
         */
        private boolean deliverImmediately = true;

        public LoadTask(final TaskCallback task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            task.onPreLoad();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                task.loadData();
            } catch (Throwable e) {
                DebugLog.error(LoadTask.class.getSimpleName(), "doInBackground :: load failed", e);
                // Kept so that onPostExecute or attachCallback reports onLoadError instead of
                // onDataLoaded and onLoadSuccess.
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            final TaskCallback cb;
            if(deliverImmediately) {
                cb = task;
            }else{
                // With no callback attached yet, the loaded data is held and the map entry stays.
                // A later getTask and attachCallback by key can then still collect the result.
                if(callback == null) {
                    pendingData = task.getLoadedData();
                    return;
                }
                cb = callback;
            }
            deliverResult(cb, task, error);
            tasks.remove(task.getAssociatedAsyncTaskKey());
        }
        
        public void setDeliverImmediately(boolean delivernow) {
            deliverImmediately = delivernow;
        }

        public void attachCallback(TaskCallback cb) {
            this.callback = cb;
            // The load already ended with no callback to take it, so the held result is delivered
            // here. If the task is still running, onPostExecute delivers to this callback instead.
            if(Status.FINISHED == getStatus()) {
                tasks.remove(callback.getAssociatedAsyncTaskKey());
                if(error == null) {
                    callback.onDataLoaded(pendingData);
                    callback.onLoadSuccess();
                }else{
                    callback.onLoadError();
                }
            }
        }
        
        private static void deliverResult(final TaskCallback cb, final TaskCallback callback, final Throwable error) {
            if(error == null) {
                cb.onDataLoaded(callback.getLoadedData());
                cb.onLoadSuccess();
            }else{
                cb.onLoadError();
            }
        }

    }
}
