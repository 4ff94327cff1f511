/*
 * Shows a progress layout and removes itself when onComplete is called.
 */
package com.calvobex.jmsht.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvobex.jmsht.app.R;

/**
 * 加载中：显示进度圈，加载完成后移除自己
 */
public class ProgressFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_progress, container, false);
	}

	public void onComplete() {
		// Skipped once detached, when getFragmentManager is null; commitAllowingStateLoss allows
		// removal after state has been saved.
		if (isAdded()) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
