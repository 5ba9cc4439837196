/*
 * Shows one content item in ContentDetailsFragment and opens other screens from it. The launching
 * intent's extras become the fragment's arguments and supply the title. The activity also handles
 * the fragment's callbacks, opening the video player for a news video and routing a page id to the
 * login, account, purchase or generic single-page activity.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.component.content.ContentDetailsFragment;
import com.garlavo.android.cntv.fragment.component.content.NewsVideoFragment;
import com.garlavo.android.cntv.util.FragmentHelper;
import com.garlavo.android.cntv.widget.DetailsAppBar;
import com.garlavo.android.cntv.widget.player.CNTVVideoController;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;

public class ContentDetailsActivity extends CntvBaseActivity implements NewsVideoFragment.Callback, CNTVVideoController.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);
        initComponent();
    }

    /**
     * The current fragment gets the back press first. Default handling is skipped only when a
     * CntvBaseFragment returns true.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null || !(fragment instanceof CntvBaseFragment) || !((CntvBaseFragment) fragment).onBackPressed())
            super.onBackPressed();
    }

    private void initComponent() {
        //get arguments
        Bundle arguments = this.getIntent().getExtras();
        //create content details fragment
        ContentDetailsFragment contentDetailsFragment = new ContentDetailsFragment();
        // The intent must carry extras: the same bundle becomes the fragment's arguments and is
        // read for DETAIL_OBJECT below.
        contentDetailsFragment.setArguments(arguments);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentDetailsFragment).commit();
        IDetails iDetails = (IDetails) arguments.getSerializable(Extras.key(K.EXTRA.DETAIL_OBJECT));
        // Without a detail object the app bar title is left untouched.
        if (null != iDetails) {
            //set title
            DetailsAppBar detailsAppBar = (DetailsAppBar) findViewById(R.id.details_app_bar);
            detailsAppBar.setTitle(iDetails.getName());
        }
    }

    @Override
    public void watchVideos(NewsVideos.NewsVideo newsVideo) {
        Intent intent = new Intent(ContentDetailsActivity.this, SinglePageActivity.class);
        // The player page is resolved per device, so a tablet gets the tablet player page when one
        // is configured.
        Page page = C.CNTVPage.getPage(ContentDetailsActivity.this,C.CNTVPage.PLAYER);
        intent.putExtra(Extras.key(K.EXTRA.PAGE), page);
        Bundle bundle = FragmentHelper.newArguments(newsVideo);
        // Video fields are added only when FragmentHelper produces a bundle; otherwise the player
        // opens with just the page.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void showPage(String page) {
        // The resolved page must not be null, and an empty id starts nothing. The id picks the
        // target: "LoginPage" opens LoginActivity, for example, and any id other than the three
        // account ids opens SinglePageActivity.
        Page targetPage = C.CNTVPage.getPage(this, page);
        String pageID = targetPage.getId();
        if (!TextUtils.isEmpty(pageID)){
            Intent intent = new Intent();
            intent.putExtra(Extras.key(K.EXTRA.PAGE), targetPage);
            if (pageID.equals(C.CNTVPage.ACCOUNT_LOGIN))
                intent.setClass(this, LoginActivity.class);
            else if (pageID.equals(C.CNTVPage.ACCOUNT))
                intent.setClass(this, AccountActivity.class);
            else if (pageID.equals(C.CNTVPage.ACCOUNT_PURCHASE))
                intent.setClass(this, PurchaseActivity.class);
            else intent.setClass(this, SinglePageActivity.class);
            startActivity(intent);
        }
    }
}
