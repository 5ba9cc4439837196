// Stand-in for the maker's SDK: com.garlavo.framework.application.config.Page, a configured page and its fragment.
package com.garlavo.framework.application.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.K;

import java.util.HashMap;

public class Page implements Parcelable {
    private final String mId;
    private final String mName;
    private final String mClassName;
    private final HashMap<String, String> mParams;

    public Page(String id, String name, String className) {
        this(id, name, className, new HashMap<String, String>());
    }

    private Page(String id, String name, String className, HashMap<String, String> params) {
        mId = id;
        mName = name;
        mClassName = className;
        mParams = params;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getClassName() {
        return mClassName;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * Instantiates the page's fragment class. Its arguments are a copy of the given ones (or an
     * empty Bundle) with this page under K.PARAMS.PAGE.
     */
    public Fragment createFragment(Bundle arguments) {
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        args.putParcelable(Extras.key(K.PARAMS.PAGE), this);
        try {
            Fragment fragment = (Fragment) Class.forName(mClassName).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create the fragment of page " + mId, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mClassName);
        dest.writeSerializable(mParams);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @SuppressWarnings("unchecked")
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in.readString(), in.readString(), in.readString(), (HashMap<String, String>) in.readSerializable());
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
