/*
 * Entry point for deep links that forwards to MainActivity. For a game link it fetches the game in
 * a background task, then opens MainActivity with the result, or with null if the fetch fails.
 * Other links go straight through with only the intent data.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.util.DeepLinkUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

public class SplashLinkActivity extends CntvBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);
        //intent打开深度链接
        Intent intent = getIntent();
        if (DeepLinkUtil.isDeepLinkToGame(intent)) {
             new LinkGameTask(getTaskContext(), DeepLinkUtil.parseDeepLinkId(intent)).execute();
        } else {
            openHomeActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        //返回按钮无作用
    }

    private void openHomeActivity(LinkGame linkGame) {
        // The activity finishes before MainActivity starts, so it does not remain in the back
        // stack.
        finish();
        Intent deepLinkIntent = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        // The link URI is copied only when present; the game extra is added even when it is null.
        if (deepLinkIntent.getData() != null) {
            intent.setData(deepLinkIntent.getData());
        }
        intent.putExtra(Extras.key(K.EXTRA.DEEP_LINK_OBJ), linkGame);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Fetches the deep-linked game by filling its id into the linkGameUrl template. Both success
     * and error lead to openHomeActivity, so the user always leaves this screen.
     */
    private class LinkGameTask extends Task<LinkGame> {
        private String id;

        public LinkGameTask(TaskContext context, String id) {
            super(context);
            this.id = id;
        }

        @Override
        protected boolean onPreExecute(boolean b) {
            return true;
        }

        @Override
        protected LinkGame doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String url = ConfigManager.getValue("linkGameUrl", null, new String[][]{{"gameId", id}});
            LinkGame root = new LinkGame();
            return CommonParser.parse(url, root);
        }

        @Override
        protected void onError(TaskError error, boolean b) {
            // A failed fetch still opens the home screen, only without a game.
            openHomeActivity(null);
        }

        @Override
        protected void onPostExecute(LinkGame linkGame, boolean b) {
            openHomeActivity(linkGame);
        }
    }
}
