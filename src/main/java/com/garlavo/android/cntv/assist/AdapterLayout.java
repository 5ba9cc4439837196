/*
 * Builds one child view per ListAdapter item inside a ViewGroup that implements AdapterLayout, and
 * reports taps on those children with their positions. Helper does the work for such a view group:
 * setAdapter swaps which adapter it observes, and each change or invalidation of that adapter
 * resyncs every child through onDataSetChanged. Every child it adds gets the same click listener,
 * which turns the child's index in the root into an item position. Subclasses supply only how a
 * child is inserted and which default layout params it gets.
 */
package com.garlavo.android.cntv.assist;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;

public interface AdapterLayout {
	public void setAdapter(ListAdapter adapter);
	public ListAdapter getAdapter();
	public void setOnItemClickListener(OnItemClickListener listener);

	public interface OnItemClickListener{
		public void onItemClick(AdapterLayout parent, View child, int position);
	}

	public static abstract class Helper{
		private final ViewGroup mRoot;
		private final OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The child's index is used as its position, because onDataSetChanged keeps child
				// i bound to item i. A view that is no longer a child gives -1 and is ignored.
				int pos = mRoot.indexOfChild(v);
				if(pos >= 0)
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick((AdapterLayout)mRoot, v, pos);
				}
			}
		};
		private ListAdapter mAdapter;
		private OnItemClickListener mOnItemClickListener;
		private DataSetObserver mDataSetObserver;

		/**
		 * The click listener casts mRoot to AdapterLayout, so a root that does not implement it is
		 * rejected here with a ClassCastException.
		 */
		public Helper(ViewGroup root) throws ClassCastException {
			mRoot = root;
			if(!(root instanceof AdapterLayout)){
				throw new ClassCastException("Root must instance of AdapterLayout.");
			}
		}

		public void setAdapter(ListAdapter adapter){
			// Unregistering the old observer stops the previous adapter's later changes from
			// rebuilding this root.
			if(mAdapter != null){
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
				mDataSetObserver = null;
			}

			mAdapter = adapter;
			if(adapter != null){
				mDataSetObserver = new DataSetObserver();
				adapter.registerDataSetObserver(mDataSetObserver);
			}

			// Runs for a null adapter too, where a count of 0 removes every child.
			onDataSetChanged();
		}

		public ListAdapter getAdapter(){
			return mAdapter;
		}

		public void setOnItemClickListener(OnItemClickListener listener){
			mOnItemClickListener = listener;
		}

		/**
		 * Keeps child i in step with item i. Each existing child is passed back as convertView,
		 * and it is replaced only when getView returns a different view. Returns true when a child
		 * was replaced, appended or removed.
		 */
		protected boolean onDataSetChanged(){
			final ViewGroup root = mRoot;
			final ListAdapter adapter = mAdapter;
			final OnClickListener listener = mOnClickListener;

			boolean changed = false;
			// Example: with 5 children and 3 items, children 0 to 2 are rebound, then at idx 3 two
			// views are removed and the loop breaks. With 2 children and 4 items, both are rebound
			// and the second loop appends items 2 and 3.
			final int count = adapter != null ? adapter.getCount() : 0;
			final int childCount = root.getChildCount();
			int idx = 0;
			View child;
			for(; idx < childCount; idx++){
				child = root.getChildAt(idx);
				if(idx >= count){
					// drop all remaining stale children at once
					changed = true;
					root.removeViewsInLayout(idx, childCount - idx);
					break;
				}else{
					View newChild = adapter.getView(idx, child, root);
					if(child != newChild){
						changed = true;
						// Removing and then adding at the same index leaves every other child's
						// index, and so its position, unchanged.
						root.removeViewsInLayout(idx, 1);
						newChild.setOnClickListener(listener);
						innerAddView(newChild, idx);
					}
				}
			}

			// idx continues where the first loop stopped. After that loop breaks, idx already
			// equals count, so nothing is appended.
			for(; idx < count; idx++){
				changed = true;
				child = adapter.getView(idx, null, root);
				child.setOnClickListener(listener);
				innerAddView(child, idx);
			}

			if(changed){
				root.requestLayout();
				root.invalidate();
			}

			return changed;
		}

		/**
		 * The child's own layout params are kept when present. Otherwise the subclass supplies a
		 * default.
		 */
		private void innerAddView(View child, int index){
			LayoutParams params = child.getLayoutParams();
			if(params != null){
				addChildInLayout(child, index, params);
			}else{
				params = generateChildLayoutParams();
				addChildInLayout(child, index, params);
			}
		}

		protected abstract void addChildInLayout(View child, int index, LayoutParams params);

		protected abstract LayoutParams generateChildLayoutParams();

		/**
		 * Change and invalidation both trigger the same full resync against the current adapter.
		 */
		private class DataSetObserver extends android.database.DataSetObserver{
			@Override
			public void onChanged() {
				onDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				onDataSetChanged();
			}
		}
	}
}
