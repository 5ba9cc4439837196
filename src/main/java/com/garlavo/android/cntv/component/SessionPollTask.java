/*
 * Calls AccountHelper.checkUser with the player id and program id taken from the details at
 * construction. Only a result with a non-empty code reaches the callback, with that code and its
 * message. Task errors are ignored.
 */
package com.garlavo.android.cntv.component;

import android.text.TextUtils;

import com.garlavo.android.cntv.bean.account.CheckUserResult;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * Checks the user session for a program and reports any returned code.
 */
public class SessionPollTask extends Task<CheckUserResult> {
    private Callback mCallback;

    private String mPlayerId;
    private String mId;

    /**
     * The ids are read once here, so later changes to the details object are not seen by the
     * check.
     */
    public SessionPollTask(TaskContext context, IDetails details, Callback callback) {
        super(context);
        mId = details.getProgramId();
        mPlayerId = details.getPlayerId();

        mCallback = callback;
    }

    @Override
    protected boolean refreshable(final CheckUserResult result, final TaskError error) {
        // Returns true for every result and error, whatever they are.
        return true; // be true always
    }

    @Override
    protected boolean onPreExecute(final boolean refreshing) {
        return true;
    }

    @Override
    protected boolean validate(final CheckUserResult result) {
        // A null result counts as invalid; any non-null result passes.
        return result != null;
    }

    @Override
    protected CheckUserResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
        return AccountHelper.checkUser(mPlayerId, mId);
    }

    @Override
    protected void onError(TaskError error, boolean refreshing) {
        // nop
    }

    @Override
    protected void onPostExecute(final CheckUserResult result, final boolean refreshing) {
        // An empty code is not reported, so the callback hears only about checks that return a
        // code.
        String code = result.getCode();
        if (!TextUtils.isEmpty(code) && mCallback != null) {
            mCallback.onSessionResult(code, result.getMessage());
        }
    }

    public interface Callback {

        public void onSessionResult(String code, String msg);
    }
}
