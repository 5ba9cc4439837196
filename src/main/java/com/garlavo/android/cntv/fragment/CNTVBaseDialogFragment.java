/*
 * Two base fragment types that share one lifecycle pattern: they own a general task context and an
 * image task context, and move both through create, start, resume, pause, stop and destroy as the
 * dialog's own lifecycle callbacks fire. The paused and destroyed flags follow the same callbacks,
 * so subclasses and their tasks can ask whether results should still be applied. The image helpers
 * build each ImageTask on this fragment's image context and hand it to one of three shared
 * fetchers, chosen by which method is called. BaseTask binds new tasks to the same task context by
 * default.
 */
package com.garlavo.android.cntv.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public abstract class CNTVBaseDialogFragment extends DialogFragment {
    /**
     * Owned for the fragment's whole life; created in onActivityCreated and destroyed in
     * onDestroy, so tasks must not be bound to it before the activity exists.
     */
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();
    /**
     * Starts true and only turns false in onResume, so a fragment not yet resumed reports itself
     * as paused.
     */
    private boolean mPaused = true;
    /**
     * Starts true, so isDestroyed() reports true until onActivityCreated runs, and true again once
     * onDestroy has run.
     */
    private boolean mDestroyed = true;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Lets a tap outside the dialog window cancel it, on top of whatever the superclass dialog
        // already allows.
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
        // Contexts are paused and the flag set before super.onPause(), so tasks see the paused
        // state while the fragment is still partly active.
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

    /**
     * Hiding and showing mirror pause and resume for the task context; the image context gets its
     * own hide and show calls instead of pause and resume.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // Both contexts are torn down before the flag is set and before super.onDestroy(), so
        // anything still bound to them is released first.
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

    /**
     * Returns a task bound to this fragment's image context; the caller fills it in and passes it
     * to one of the fetch methods.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * The themed, temporary and persistent families differ only in which shared ImageFetcher runs
     * the task; the overloads all build the task on this fragment's image context.
     */
    public void fetchThemedImage(final ImageTask imageTask) {
        ImageFetcher.getThemedFetcher().execute(imageTask);
    }

    public void fetchThemedImage(final String url, final View view) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchThemedImage(final String url, final View view, final ProgressBar progressBar, final int errorDrawableId) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, errorDrawableId));
    }

    public void fetchTemporaryImage(final ImageTask imageTask) {
        ImageFetcher.getTemporaryFetcher().execute(imageTask);
    }

    public void fetchTemporaryImage(final String url, final View view) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(final String url, final View view, final ProgressBar progressBar, final int errorDrawableId) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, errorDrawableId));
    }

    public void fetchPersistentImage(final ImageTask imageTask) {
        ImageFetcher.getPersistentFetcher().execute(imageTask);
    }

    public void fetchPersistentImage(final String url, final View view) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(final String url, final View view, final ProgressBar progressBar, final int errorDrawableId) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, errorDrawableId));
    }

    /**
     * An inner, non-static class, so each task holds its enclosing fragment; the no-argument
     * constructor binds it to that fragment's task context and so follows its pause and destroy.
     */
    public abstract class BaseTask<Result> extends Task<Result> {
        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(final TaskContext context) {
            super(context);
        }
    }
}
