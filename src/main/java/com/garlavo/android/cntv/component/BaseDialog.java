/*
 * Dialog that owns one TaskContext and drives it from its own lifecycle: created in onCreate,
 * resumed in onStart, then paused and destroyed in onStop, so tasks started through getTaskContext
 * get a context tied to the dialog's start and stop.
 */
package com.garlavo.android.cntv.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.garlavo.common.component.task.TaskContext;

public class BaseDialog extends Dialog {

    private TaskContext mTaskContext = new TaskContext();

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskContext.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTaskContext.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTaskContext.pause();
        mTaskContext.destroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }
}
