/*
 * Wires the back button in the given action bar so a click finishes the activity, but only when
 * that activity is a SingleFragmentActivity; otherwise the click does nothing.
 */
package com.garlavo.android.cntv.widget;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.SingleFragmentActivity;

public class SingleFragmentActivityHeader {
    public SingleFragmentActivityHeader(final Activity activity, View actionBar){
        View backButton = actionBar.findViewById(R.id.video_title_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof SingleFragmentActivity){
                    activity.finish();
                }

            }
        });
    }
}
