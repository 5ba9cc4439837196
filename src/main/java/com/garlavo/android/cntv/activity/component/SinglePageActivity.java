package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.fragment.component.content.NewsVideoFragment;
import com.garlavo.android.cntv.fragment.component.content.ProgramListFragment;
import com.garlavo.android.cntv.util.FragmentHelper;
import com.garlavo.android.cntv.widget.DetailsAppBar;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;

public class SinglePageActivity extends CntvBaseActivity implements NewsVideoFragment.Callback,
                ProgramListFragment.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page);
        initComponent();
    }

    private void initComponent(){
        Intent intent = getIntent();
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            // The same extras bundle both names the page and is passed whole to createFragment, so
            // callers put the page and the fragment arguments into one intent.
            Page page = arguments.getParcelable(Extras.key(K.EXTRA.PAGE));
            if (page != null) {
                DetailsAppBar detailsAppBar = (DetailsAppBar) findViewById(R.id.details_app_bar);
                detailsAppBar.setTitle(page.getName());
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        page.createFragment(getIntent().getExtras()))
                        .commit();
            }
        }
    }

    @Override
    public void watchVideos(NewsVideos.NewsVideo video) {
        // A new activity stacks the player above the current list rather than replacing the list's
        // fragment.
        Intent newIntent = new Intent(this, SinglePageActivity.class);
        newIntent.putExtra(Extras.key(K.EXTRA.PAGE), C.CNTVPage.getPage(this, C.CNTVPage.PLAYER));
        newIntent.putExtras(FragmentHelper.newArguments(video));
        startActivity(newIntent);
    }

    @Override
    public void watchProgram(Program program) {
        Intent newIntent = new Intent(this, SinglePageActivity.class);
        // Built the same way as watchVideos, but the arguments carry the program instead of a news
        // video.
        newIntent.putExtra(Extras.key(K.EXTRA.PAGE), C.CNTVPage.getPage(this, C.CNTVPage.PLAYER));
        newIntent.putExtras(FragmentHelper.newArguments(program));
        startActivity(newIntent);
    }
}
