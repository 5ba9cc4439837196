// Stand-in for the maker's SDK: com.garlavo.framework.activity.BaseActivity, an activity owning task and image contexts.
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.BaseApplication;

/**
 * Tasks and image loads follow the activity: they pause, resume and end with it.
 */
public abstract class BaseActivity extends FragmentActivity {
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    protected void onPause() {
        mTaskContext.pause();
        mImageTaskContext.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    protected void onDestroy() {
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    public void fetchThemedImage(String url, View view) {
        ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(mImageTaskContext, url, view));
    }

    /** A task bound to this activity's TaskContext. */
    public abstract class BaseTask<Result> extends Task<Result> {
        public BaseTask() {
            super(mTaskContext);
        }
    }
}
