/*
 * Builds a scrolling navigation menu with one tab view per configured Tab, marks the selected tab
 * and reports each click to a Callback. The constructor inflates the menu layout, then
 * onFinishInflate fills the tabs container from the phone or tablet tab set. On devices whose
 * primary CPU ABI is not ARM, the 3D tab is dropped. mCurrentTab is the selection state that both
 * onClick and setSelectTab update, while notifyTabsChanged shows or hides the account tab from
 * login state.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.FragmentHelper;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuLayout extends ScrollView implements View.OnClickListener {

	private Callback mCallback;
	/**
	 * View currently shown as selected; null until a primary-page click or a path match sets it.
	 */
	private View mCurrentTab;
	/**
	 * Tab view whose default page is the account page; null if the config has no such tab.
	 */
	private View mAccountTab;

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_menu, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the constructor has inflated the menu layout, so the tabs container can be
		// found here.
		initTabs();
	}

	@Override
	public void onClick(View view) {
		Tab tab = (Tab) view.getTag();
		Page page = C.CNTVPage.getPage(getContext(), tab);
		// Only primary pages move the highlight; other tabs still reach the callback without
		// changing the selection.
		if (FragmentHelper.isPrimaryFragment(page)) {
			if (mCurrentTab == null) {
				mCurrentTab = view;
			} else if (mCurrentTab != view) {
				mCurrentTab.setSelected(false);
				mCurrentTab = view;
			}
			mCurrentTab.setSelected(true);
		}
		if (mCallback != null) {
			mCallback.onMenuSelected(tab);
		}
	}

	public void setMenuSelectedListener(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Selects the first tab whose default page occurs within path, e.g. path "home/detail" matches
	 * a tab with default page "home"; returns null and keeps the selection on an empty path or no
	 * match.
	 */
	public Tab setSelectTab(String path) {
		Tab tab = null;
		if (!TextUtils.isEmpty(path)) {
			ViewGroup container = (ViewGroup) findViewById(R.id.main_nav_bar_tabs_container);
			int count = container.getChildCount();
			View v;
			for (int i = 0; i < count; i++) {
				v = container.getChildAt(i);
				tab = getTag(v);
				// A tab with an empty default page matches every non-empty path.
				if (tab != null && path.contains(tab.getDefaultPage())) {
					v.setSelected(true);
					if (mCurrentTab != null && mCurrentTab != v) {
						mCurrentTab.setSelected(false);
					}
					mCurrentTab = v;
					return tab;
				}
			}
		}
		return null;
	}

	public void notifyTabsChanged() {
		if (mAccountTab != null) {
			// Only this tab follows later login changes; other login-only tabs keep the visibility
			// set in initTabs.
			mAccountTab
					.setVisibility(CustomData.getCurrentInstance().hasLogin() ? View.VISIBLE
							: View.GONE);
		}
	}

	private void initTabs() {
		final ViewGroup container = (ViewGroup) findViewById(R.id.main_nav_bar_tabs_container);
		// Clearing first keeps a rebuild from duplicating tabs.
		container.removeAllViews();
		final ArrayList<Tab> tabs = getTabs();

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		if (tabs != null) {
			View view;
			TextView titleView;
			for (Tab tab : tabs) {
				view = inflater
						.inflate(R.layout.comp_menu_tab, container, false);
				titleView = (TextView) view.findViewById(R.id.title);
				titleView.setText(tab.getText());
				resetNavBarIcon(getContext(), tab, titleView);
				view.setTag(tab);
				view.setOnClickListener(this);
				// A true options value marks a tab as login-only.
				if (ParseUtil.parseBoolean(tab.getOptions())) {
					if (!CustomData.getCurrentInstance().hasLogin()) {
						view.setVisibility(View.GONE);
					}
				}
				container.addView(view);
				// If several tabs point at the account page, the last one is kept.
				if (tab.getDefaultPage().equals(C.CNTVPage.ACCOUNT)) {
					mAccountTab = view;
				}
			}
		}
	}

	private ArrayList<Tab> getTabs() {
		ArrayList<Tab> tabs = ConfigManager.getTabs(DeviceUtil
				.isPhone(getContext()) ? "main" : "main_tablet");
		if(tabs != null && !showThreeDimensionalVideos()) {
			//if device does not support 3D ,remove 3D tab
			Tab threeDim = null;
			for(Tab tab : tabs) {
				// Only the last match is remembered, so one 3D tab is removed per call.
				if(TextUtils.equals(tab.getDefaultPage(), "ThreeDimensionalPage")) {
					threeDim = tab;
				}
			}
			if(threeDim!=null) {
				tabs.remove(threeDim);
			}
		}
		return tabs;
	}

	private boolean showThreeDimensionalVideos() {
		boolean shown = false;
		String[] cpuABIs;
		// SUPPORTED_ABIS lists ABIs in preference order; older releases expose only the single
		// CPU_ABI.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			cpuABIs = Build.SUPPORTED_ABIS;
		}else {
			cpuABIs = new String[]{Build.CPU_ABI};
		}

		if(cpuABIs!=null && cpuABIs.length>0) {
			// Only the preferred ABI counts, e.g. a list starting "x86" returns false even if an
			// ARM ABI follows.
			String defaultABI = cpuABIs[0];
			if(TextUtils.equals(defaultABI, "armeabi") || TextUtils.equals(defaultABI, "armeabi-v7a") || TextUtils.equals(defaultABI, "arm64-v8a")) {
				shown = true;
			}
		}
		return shown;
	}

	private Tab getTag(View view) {
		Object tag = view.getTag();
		// Non-Tab tags give null, so setSelectTab skips such views.
		return tag != null ? (tag instanceof Tab ? (Tab) tag : null) : null;
	}

	private static void resetNavBarIcon(Context context, Tab tab,
			TextView button) {
		final HashMap<String, String> params = tab.getParams();
		if (params != null && params.containsKey("icon")) {
			final String iconStr = params.get("icon");
			if (!TextUtils.isEmpty(iconStr)) {
				final Resources resources = context.getResources();
				// The icon param is a drawable resource name in this package; 0 means it was not
				// found and the title stays without an icon.
				final int id = resources.getIdentifier(iconStr, "drawable",
						context.getPackageName());
				if (id != 0) {
					Drawable d = resources.getDrawable(id);
					if (d != null) {
						// setCompoundDrawables draws nothing without bounds, so the minimum size
						// is used, placing the icon left of the title.
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						button.setCompoundDrawables(d, null, null, null);
					}
				}
			}
		}
	}

	public interface Callback {

		public void onMenuSelected(Tab tab);
	}

}
