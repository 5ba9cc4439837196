/*
 * Loads the channel list on an AsyncTask from the "channelListFeedUrl" config value, then
 * initializes it and passes it to the caller's callback on the UI thread. Any exception is printed
 * instead of thrown.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.os.AsyncTask;

import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Retrieves channels data.
 */
public class ChannelsProvider {

    /**
     * Starts a new task on each call. The callback fires once the task ends.
     */
    public void getChannelsData(Callback c) {
        new GetChannelsDataTask(c).execute();
    }

    public interface Callback {

        void onExecutionCompleted(Channels channels);
    }

    public class GetChannelsDataTask extends AsyncTask<Void, Void, Channels> {
        private final Callback c;

        public GetChannelsDataTask(Callback c) {
            this.c = c;
        }

        @Override
        protected Channels doInBackground(Void... params) {
            // Starts as null, so a parse failure delivers null to the callback.
            Channels channels = null;
            try {
                String url = ConfigManager.getValue("channelListFeedUrl");
                channels = CommonParser.parse(url, new Channels());
                // If initialize throws, the parsed but uninitialized object is still returned.
                channels.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channels;
        }

        @Override
        protected void onPostExecute(Channels result) {
            // The callback must handle a null result.
            this.c.onExecutionCompleted(result);
        }
    }

}
