// Stand-in for the maker's SDK: com.garlavo.common.component.task.Task (background job delivered on the main thread).
package com.garlavo.common.component.task;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * doInBackground runs on a worker thread; onPreExecute, onPostExecute and onError run on the main looper.
 * A task started with refresh(interval) runs again every interval ms while refreshable() says so and
 * waits while its context is paused. Nothing is delivered after destroy() or the context's destroy().
 * (Members stay few on purpose: subclasses call their hosts' methods unqualified.)
 */
public abstract class Task<Result> {
    private static final Executor WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Task");
        t.setDaemon(true);
        return t;
    });

    private final TaskContext tContext;
    private final Handler tHandler = new Handler(Looper.getMainLooper());
    private final Runnable tTick = () -> {
        if (Task.this.tContext != null && Task.this.tContext.paused) {
            tDue = true;
        } else {
            run0(true);
        }
    };
    private long tInterval;
    private int tGen;
    private boolean tRunning, tDue;

    public Task(TaskContext context) {
        tContext = context;
    }

    /** Runs once. */
    public void execute() {
        tInterval = 0;
        run0(false);
    }

    /** Runs now, then every intervalMs while refreshable() returns true. */
    public void refresh(long intervalMs) {
        refresh(intervalMs, true);
    }

    /** As refresh(long); with now false the first run waits one interval. */
    public void refresh(long intervalMs, boolean now) {
        tInterval = intervalMs;
        if (now) {
            run0(false);
        } else {
            tHandler.removeCallbacks(tTick);
            tHandler.postDelayed(tTick, intervalMs);
            if (tContext != null) tContext.tasks.add(this);
        }
    }

    /** Cancels the current run and any scheduled refresh; no callback follows. */
    public void destroy() {
        tGen++;
        tRunning = tDue = false;
        tHandler.removeCallbacks(tTick);
        if (tContext != null) tContext.tasks.remove(this);
    }

    public boolean isTaskRunning() {
        return tRunning;
    }

    /** Main thread, before each run; false skips the run. */
    protected boolean onPreExecute(boolean refreshing) {
        return true;
    }

    protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

    /** Main thread, after a run whose result validate() accepted. */
    protected void onPostExecute(Result result, boolean refreshing) {
    }

    /** Main thread, after a run that threw or whose result validate() rejected. */
    protected void onError(TaskError error, boolean refreshing) {
    }

    protected boolean validate(Result result) {
        return true;
    }

    /** Asked after each run of a refreshing task: whether to run again after the interval. */
    protected boolean refreshable(Result result, TaskError error) {
        return true;
    }

    /** Called by the context on resume: a refresh that fell due while paused runs now. */
    void wake() {
        if (tDue) {
            tDue = false;
            run0(true);
        }
    }

    private void run0(final boolean refreshing) {
        tHandler.removeCallbacks(tTick);
        tDue = false;
        final int gen = ++tGen;
        if (tContext != null) tContext.tasks.add(this);
        if (!onPreExecute(refreshing)) {
            if (gen == tGen) destroy();
            return;
        }
        if (gen != tGen) return;
        tRunning = true;
        WORKERS.execute(() -> {
            Result result = null;
            TaskError error = null;
            try {
                result = doInBackground();
            } catch (Exception e) {
                android.util.Log.w("Task", getClass().getName() + ": " + e);
                error = e instanceof ConnectionException ? TaskError.CONNECTION_ERROR
                        : e instanceof NotFoundException ? TaskError.DATA_NOT_FOUND : TaskError.PARSER_ERROR;
            }
            final Result r = result;
            final TaskError err = error;
            tHandler.post(() -> deliver0(gen, r, err, refreshing));
        });
    }

    private void deliver0(int gen, Result result, TaskError error, boolean refreshing) {
        if (gen != tGen) return;
        tRunning = false;
        if (error == null && !validate(result)) error = TaskError.INVALID_DATA;
        if (error == null) {
            onPostExecute(result, refreshing);
        } else {
            onError(error, refreshing);
        }
        if (gen != tGen) return;
        if (tInterval > 0 && refreshable(result, error)) {
            tHandler.postDelayed(tTick, tInterval);
        } else if (tContext != null) {
            tContext.tasks.remove(this);
        }
    }
}
