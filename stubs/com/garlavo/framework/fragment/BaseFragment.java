// Stand-in for the maker's SDK: com.garlavo.framework.fragment.BaseFragment, a fragment owning task and image contexts.
package com.garlavo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * Tasks and image loads follow the fragment: they pause, resume, hide and end with it. The contexts
 * are created in onCreate, so work started while the view is built already runs.
 */
public abstract class BaseFragment extends Fragment {
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();
    /** True before onCreate and after onDestroy. */
    private boolean mDestroyed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        mTaskContext.pause();
        mImageTaskContext.pause();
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
        if (hidden) {
            mImageTaskContext.hide();
            mTaskContext.pause();
        } else {
            mImageTaskContext.show();
            mTaskContext.resume();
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

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    public void fetchThemedImage(String url, View view) {
        ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view) {
        ImageFetcher.getPersistentFetcher().execute(ImageTask.obtain(mImageTaskContext, url, view));
    }

    /** A task bound to this fragment's TaskContext. */
    public abstract class BaseTask<Result> extends Task<Result> {
        public BaseTask() {
            super(mTaskContext);
        }
    }
}
