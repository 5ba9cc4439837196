package com.garlavo.android.cntv.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.cntv.R;

/**
 * The title bar of the detail screens: a back arrow that closes the screen, and the title.
 */
public class DetailsAppBar extends Toolbar {

    public DetailsAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }
}
