/*
 * Shows a swipeable series of full-screen help images with a row of indicator dots and an enter
 * button that appears only on the last page. onCreate builds resource-id arrays from numbered
 * resource names. The inner adapter then picks the phone set, or on tablets the landscape or
 * portrait set with matching background colours, and a configuration change re-picks the set and
 * rebuilds pages and dots. The user leaves by tapping the enter button or by pulling past the last
 * page. When started as the launch guide, leaving records the guided flag and opens leagues
 * selection before finishing.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.android.nltracking.js.JSObject;
import com.garlavo.android.nltracking.js.JSTracker;
import com.garlavo.common.application.extra.Extras;

public class UserGuideActivity extends CntvBaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Number of numbered resources looked up for each set; tablet landscape has four pages, the
     * phone and tablet portrait sets six.
     */
    private static final int HELP_IMAGE_COUNT_PHONE = 6;
    private static final int HELP_IMAGE_COUNT_TABLET_LAND = 4;
    private static final int HELP_IMAGE_COUNT_TABLET_PORT = 6;

    private ViewPager mViewPager;
    private HelpPageAdapter mAdapter;
    private ImageView mEnterView;
    private LinearLayout mRadioGroup;

    private int[] mPhoneImages;
    private int[] mTabletLandImages;
    private int[] mTabletLandColors;
    private int[] mTabletPortImages;
    private int[] mTabletPortColors;

    /**
     * Counts onPageScrolled callbacks that report the pager resting exactly on the last page
     * during the current drag; zeroed when a drag starts.
     */
    private int mFinished;
    /**
     * Decides whether leaving the guide also sets the guided flag and opens leagues selection, or
     * only closes this screen.
     */
    private boolean mIsAppLaunchGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_userguide);

        initComponent();
        // Defaults to true, so an intent without this extra is treated as the launch guide.
        mIsAppLaunchGuide = getIntent().getBooleanExtra(Extras.key(K.USER_GUIDE.LAUNCH_GUIDE), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start and stop events use the same page name so each visible period of this screen is
        // reported as a pair.
        NLTracking.getInstance().trackPage(JSTracker.EventType.PageStartDefault.PAGE_START,
                new JSObject.JSObjectBuilder()
                        .put("pageName", "HelpPage")
                        .put("productId", null)
                        .build());

    }

    @Override
    public void onPause() {
        super.onPause();

        NLTracking.getInstance().trackPage(JSTracker.EventType.PageStopDefault.PAGE_STOP,
                new JSObject.JSObjectBuilder()
                        .put("pageName", "HelpPage")
                        .put("productId", null)
                        .build());

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles a configuration change itself instead of being recreated;
        // the tablet image set depends on orientation, so the pages and dots are re-picked.
        resetHelpImages();
    }

    /**
     * Serves one ImageView per entry of the currently selected id array, so the page count is that
     * array's length.
     */
    private class HelpPageAdapter extends PagerAdapter {
        private int[] helpBgColors;
        private int[] helpImageIds;

        public HelpPageAdapter() {
            reset();
        }

        /**
         * Phones always get the phone images; tablets choose by current orientation, so calling
         * this after a rotation switches between four and six pages.
         */
        public void reset() {
            final Context context = UserGuideActivity.this;

            if (DeviceUtil.isPhone(context)) {
                helpImageIds = mPhoneImages;
                // A null colour array tells instantiateItem to leave the page background unset.
                helpBgColors = null;
            } else {
                final int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    helpImageIds = mTabletLandImages;
                    helpBgColors = mTabletLandColors;
                } else {
                    helpImageIds = mTabletPortImages;
                    helpBgColors = mTabletPortColors;
                }
            }
        }

        @Override
        public int getCount() {
            return helpImageIds.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after reset, so they pick up the current image set.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because the key is the ImageView added in instantiateItem; the
            // drawable is dropped before removal to release the image.
            ImageView iv = (ImageView) object;
            iv.destroyDrawingCache();
            iv.setImageDrawable(null);
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView iv = (ImageView) LayoutInflater.from(
                    UserGuideActivity.this).inflate(R.layout.item_user_guide_image, null);

            // If decoding the image runs out of memory, the error is swallowed and the page is
            // still added, showing at most its background colour.
            try {
                final Context context = UserGuideActivity.this;
                if (null != helpBgColors) {
                    // Colour and image arrays are built with the same count, so the same position
                    // indexes both.
                    final int bgColor = context.getResources().getColor(helpBgColors[position]);
                    iv.setBackgroundColor(bgColor);
                }
                iv.setImageResource(helpImageIds[position]);
            } catch (final OutOfMemoryError e) {
            }

            // -1 is MATCH_PARENT, so each page fills the pager in both dimensions.
            container.addView(iv, new ViewGroup.LayoutParams(-1, -1));
            return iv;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A new drag restarts the count; the exit only triggers when the pager settles idle after
        // that drag.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mFinished = 0;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // For example, with six pages, four onPageScrolled(5, 0, 0) calls in one drag make the
            // count 4, and the next idle state ends the guide.
            if (mFinished > 3) {
                if (mIsAppLaunchGuide) {
                    SettingsUtil.setUserGuidedFlag(this, true);

                    Intent intent = new Intent(this, LeaguesSelectActivity.class);
                    final Intent i = getIntent();
                    // Carries the data URI of the intent that started this screen on to leagues
                    // selection.
                    if (null != i) intent.setData(i.getData());
                    // If a leagues selection activity is already in the task, the activities above
                    // it are cleared rather than a second one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Runs whether or not this is the launch guide, so a guide opened from elsewhere
                // simply closes.
                finish();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Position equal to the last index with zero offset fraction and zero pixel offset means
        // the pager is resting on the final page, not moving between pages.
        if (arg0 == mAdapter.getCount() - 1 && arg1 == 0 && arg2 == 0) {
            mFinished++;
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position == mAdapter.getCount() - 1) {
            mEnterView.setVisibility(View.VISIBLE);
        } else {
            mEnterView.setVisibility(View.GONE);
        }

        // There is one dot per page, so the dot index equals the page index and only the current
        // one is shown pressed.
        for (int i = 0; i < mRadioGroup.getChildCount(); ++i) {
            ImageView button = (ImageView) mRadioGroup.getChildAt(i);
            button.setPressed(i == position);
        }
    }

    /**
     * The resource arrays must be filled before the adapter is built, because its constructor
     * calls reset, which reads them.
     */
    private void initComponent() {
        mPhoneImages = getResourceIdArray("drawable", "help_image_", HELP_IMAGE_COUNT_PHONE);
        mTabletLandImages = getResourceIdArray("drawable", "help_image_tablet_", HELP_IMAGE_COUNT_TABLET_LAND);
        mTabletLandColors = getResourceIdArray("color", "help_tablet_land_color_", HELP_IMAGE_COUNT_TABLET_LAND);
        mTabletPortImages = getResourceIdArray("drawable", "help_image_tablet_port_", HELP_IMAGE_COUNT_TABLET_PORT);
        mTabletPortColors = getResourceIdArray("color", "help_tablet_port_color_", HELP_IMAGE_COUNT_TABLET_PORT);

        mAdapter = new HelpPageAdapter();
        mViewPager = (ViewPager) findViewById(R.id.page_userguide_pager);
        mEnterView = (ImageView) findViewById(R.id.page_userguide_enter);
        // Mirrors the exit path in onPageScrollStateChanged.
        mEnterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsAppLaunchGuide) {
                    SettingsUtil.setUserGuidedFlag(UserGuideActivity.this, true);

                    Intent intent = new Intent(UserGuideActivity.this, LeaguesSelectActivity.class);
                    final Intent i = getIntent();
                    if (null != i) intent.setData(i.getData());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        mRadioGroup = (LinearLayout) findViewById(R.id.page_userguide_points_container);

        mRadioGroup.removeAllViews();
        // Marks the first dot pressed at start, since the pager opens on page 0.
        boolean checked = false;
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            final ImageView button = (ImageView) getLayoutInflater().inflate(
                    R.layout.item_page_userguide_point, mRadioGroup, false);
            button.setClickable(false);
            mRadioGroup.addView(button);
            if (!checked) {
                checked = true;
                button.setPressed(checked);
            }
        }
    }

    /**
     * Looks up prefix plus 1 through prefix plus count in the app's own package; for example
     * ("drawable", "help_image_", 6) yields the ids of help_image_1 to help_image_6, with 0 for
     * any name that has no resource.
     */
    private int[] getResourceIdArray(final String defType, final String resourceNamePrefix,
            final int count) {
        final Resources resources = getResources();
        final String packageName = getApplication().getPackageName();
        final int[] ids = new int[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = resources.getIdentifier(resourceNamePrefix + (i + 1), defType, packageName);
        }

        return ids;
    }

    private void resetHelpImages() {
        mAdapter.reset();
        // Together with POSITION_NONE in getItemPosition, this makes the pager rebuild every page
        // from the new image set.
        mAdapter.notifyDataSetChanged();

        // Rebuilds the dots so there is exactly one per page of the current image set.
        mRadioGroup.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            final ImageView button = (ImageView) getLayoutInflater().inflate(
                    R.layout.item_page_userguide_point, mRadioGroup, false);
            button.setClickable(false);
            mRadioGroup.addView(button);
        }
        // Newly inflated dots start unpressed, so the highlight and enter-button visibility are
        // reapplied for the current item.
        onPageSelected(mViewPager.getCurrentItem());
    }
}
