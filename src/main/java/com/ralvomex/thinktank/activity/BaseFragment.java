/*
 * Fragments extend this and supply only a layout id: onCreateView inflates it, injects the
 * annotated fields and then lets configureView set the views up, while sendRequest forwards to the
 * shared RequestManager.
 */
package com.ralvomex.thinktank.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.lidroid.xutils.ViewUtils;

/**
 * Fragment基类: 加载getLayoutResourceId的布局, 注入视图后调用configureView
 */
public abstract class BaseFragment extends Fragment {

	public abstract int getLayoutResourceId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View root = inflater.inflate(getLayoutResourceId(), container, false);
		ViewUtils.inject(this, root);
		// Runs after injection, so annotated fields are already set when subclasses override it.
		configureView(root);
		return root;
	}

	protected void configureView(View root) {
	}

	public void sendRequest(RequestBase reqBase) {
		RequestManager.getInstance().sendRequest(reqBase);
	}
}
