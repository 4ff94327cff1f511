package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 购彩大厅的一页，显示创建时给的文字
 */
public class HallFragment extends Fragment {

	public static HallFragment newInstance(String text) {
		HallFragment fragment = new HallFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hallfragment_layout, container, false);
		((TextView) view.findViewById(R.id.text)).setText(getArguments().getString("text"));
		return view;
	}
}
