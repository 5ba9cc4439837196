/*
 * Dialog fragment base that ties a task context and an image task context to the fragment
 * lifecycle: both are created in onActivityCreated, paused and resumed with onPause/onResume and
 * with hidden changes, and destroyed in onDestroy. Subclasses run background work through the
 * inner BaseTask, which binds to this fragment's task context by default. They load images through
 * the fetch helpers, which obtain an ImageTask on the image context and hand it to the themed,
 * temporary or persistent ImageFetcher. The mPaused and mDestroyed flags mirror these transitions
 * for callers.
 */
package com.garlavo.android.cntv.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

abstract class BaseDialogFragment extends DialogFragment {

    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    /**
     * Both flags start true, so isPaused and isDestroyed report true until onResume and
     * onActivityCreated have run.
     */
    private boolean mPaused = true;
    private boolean mDestroyed = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // Contexts are paused before super.onPause and destroyed before super.onDestroy, reversing
        // the order used in onResume and onActivityCreated, where super runs first.
        mTaskContext.pause();
        mImageTaskContext.pause();
        mPaused = true;

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the task context and hides the image context instead of stopping either,
        // and mPaused follows visibility, so isPaused is true while hidden even if the fragment is
        // resumed.
        if (hidden) {
            mImageTaskContext.hide();
            mTaskContext.pause();
            mPaused = true;
        } else {
            mImageTaskContext.show();
            mTaskContext.resume();
            mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        mDestroyed = true;
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    /**
     * Each overload builds an ImageTask bound to mImageTaskContext, optionally with a progress bar
     * and a stub resource, and delegates; the three families differ only in which fetcher executes
     * the task.
     */
    public void fetchThemedImage(String url, View view) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchThemedImage(String url, View view, ProgressBar progress, int stub) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view, progress, stub));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View view) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(String url, View view, ProgressBar progress, int stub) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view, progress, stub));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View view) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view, ProgressBar progress, int stub) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view, progress, stub));
    }

    /**
     * Non-static inner class, so the no-argument constructor can reach the enclosing fragment's
     * mTaskContext; an instance needs an enclosing fragment, and the second constructor binds to
     * another context instead.
     */
    public abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(TaskContext context) {
            super(context);
        }

    }

}
