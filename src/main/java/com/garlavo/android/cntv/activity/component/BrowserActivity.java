/*
 * Shows a web page inside BrowserFragment under a titled app bar. newInstance launches it with
 * title and URL extras, and newBrowserConfig turns the launching intent into the fragment's
 * configuration.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.fragment.component.content.BrowserFragment;
import com.garlavo.android.cntv.widget.DetailsAppBar;

public class BrowserActivity extends CntvBaseActivity{

    public static final String EXTRA_TITLE = "BrowserActivity.key.extra.title";

    public static final String EXTRA_URL = "BrowserActivity.key.extra.url";

    public static void newInstance(Context context,String title,String url){
        Intent intent = new Intent(context,BrowserActivity.class);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_URL,url);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        //标题
        DetailsAppBar appBar = (DetailsAppBar)findViewById(R.id.details_app_bar);
        // The title comes only from the extra, so a launch by data URI alone gives a null title.
        appBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        //创建WEB视图
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content,
                BrowserFragment.newInstance(newBrowserConfig(getIntent()))).commit();
    }

    /**
     * The intent's data URI wins over the URL extra and is loaded with needExtBrowser false; a
     * non-empty URL extra is used only without a data URI and sets needExtBrowser true. With
     * neither, url stays unset. needNavBar is always true.
     */
    private static BrowserFragment.BrowserConfig newBrowserConfig(Intent intent){
        BrowserFragment.BrowserConfig browserConfig = new BrowserFragment.BrowserConfig();
        Uri uri = intent.getData();
        String url = intent.getStringExtra(EXTRA_URL);
        if (uri != null) {
            browserConfig.url = uri.toString();
            browserConfig.needExtBrowser = false;
        } else if (!TextUtils.isEmpty(url)) {
            browserConfig.url = url;
            browserConfig.needExtBrowser = true;
        }
        browserConfig.needNavBar = true;
        return browserConfig;
    }
}
