package com.jaltatia.mobile.hybridframework.engine;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one view that a pull from the top refreshes.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;

	protected PullToRefreshBase(Context context, T refreshableView) {
		super(context);
		mRefreshableView = refreshableView;
		addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * The listener runs when the user pulls; the refresh indicator goes away after it.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
				setRefreshing(false);
			}
		});
	}
}
