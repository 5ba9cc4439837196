/*
 * List adapter over a de-duplicated list of programs, with each row showing the program image and
 * name. setPrograms merges a batch either at the front, keeping the batch's order, or at the end,
 * skipping programs already present, and then notifies the list. Rows are recycled through a
 * Holder, and images are fetched through the owning fragment.
 */
package com.garlavo.android.cntv.component.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.LinkedList;

public class ProgramsAdapter extends BaseAdapter {
    private BaseFragment mFragment;
    private LinkedList<Program> mPrograms = new LinkedList<Program>();
    private int mLayoutResId;

    public ProgramsAdapter(BaseFragment fragment, int layoutId) {
        mFragment = fragment;
        mLayoutResId = layoutId;
    }

    /**
     * contains relies on Program.equals, and duplicates inside one batch are also dropped because
     * earlier items are already in the list. For example, with list [C] and front batch [A, B, C],
     * A goes to index 0 and B to index 1, C is skipped, and the result is [A, B, C].
     */
    public void setPrograms(Program[] programs, boolean isFirst) {
        int count = 0;
        if (programs != null) {
            for (int i=0; i<programs.length; i++) {
                Program p = programs[i];
                if (mPrograms.contains(p)) {
                    continue;
                }
                if (isFirst) {
                    mPrograms.add(count, p);
                    count++;
                } else {
                    mPrograms.addLast(p);
                }
            }
            // Notifies for any non-null batch, even when every item was a duplicate.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPrograms != null ? mPrograms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPrograms != null ? mPrograms.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        public ImageView videoImage;
        public TextView videoDes;
    }

    /**
     * Empties the list without calling notifyDataSetChanged.
     */
    public void clear() {
        if (mPrograms != null) {
            mPrograms.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mFragment.getActivity().getLayoutInflater().inflate(mLayoutResId, null);
            holder.videoImage = (ImageView) convertView.findViewById(R.id.item_video_videoImage);
            holder.videoDes = (TextView) convertView.findViewById(R.id.item_video_videoDes);
            // Sets the description background's alpha to 150 out of 255, once per newly inflated
            // row.
            holder.videoDes.getBackground().setAlpha(150);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Program p = mPrograms.get(position);
        String imageUrl = createProgramImageUrl(p);
        String name = p.getName();
        mFragment.fetchPersistentImage(imageUrl, holder.videoImage);
        holder.videoDes.setText(name);

        return convertView;
    }

    /**
     * Prefers the big image and falls back to the regular image when the big one is null or empty,
     * then prefixes the locImage config value; locImage "base/" with image "a.jpg" gives
     * "base/a.jpg".
     */
    private String createProgramImageUrl(Program p) {
        String imageFileName = p.getBigImage();
        if (imageFileName == null || imageFileName.length() <= 0) {
            imageFileName = p.getImage();
        }
        return ConfigManager.getValue("locImage") + imageFileName;
    }
}
