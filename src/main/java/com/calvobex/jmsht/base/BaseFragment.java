/*
 * Base support-library Fragment that can step aside for a ProgressFragment while work runs, with
 * helpers to start an activity carrying one extra and to read string and dimension resources.
 * showLoading hides this fragment and adds a fresh ProgressFragment into the R.id.content
 * container; stopLoading calls onComplete on it and shows this fragment again. The isOver flag
 * pairs the two calls, so stopLoading acts once per showLoading and does nothing before the first
 * one.
 */
package com.calvobex.jmsht.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvobex.jmsht.app.R;

public class BaseFragment extends Fragment {

	/**
	 * True when no loading display is pending; showLoading clears it and stopLoading sets it back.
	 */
	private boolean isOver=true;
	private ProgressFragment progressFragment;
	private Activity mActivity;

	/**
	 * 当Fragment与Activity发生关联时调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void showLoading(){
		progressFragment=new ProgressFragment();
		getFragmentManager().beginTransaction().hide(this).add(R.id.content, progressFragment).commitAllowingStateLoss();
		isOver=false;
	}
	public void stopLoading(){
		if(progressFragment!=null && !isOver){
			progressFragment.onComplete();
			if(getActivity()!=null){
				getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
			}
			isOver=true;
		}
	}
	public void startActivity(Intent intent,String key,String extra){
		intent.putExtra(key, extra);
		startActivity(intent);
	}
	public void startActivity(Intent intent,String key,int extra){
		intent.putExtra(key, extra);
		startActivity(intent);
	}
	@Override
	public void onDetach() { 
		mActivity = null; 
		super.onDetach(); 
	}
	
    /***
	 * 根据id获取字符串
	 * @param mContext: 上下文
	 * @param resId: 需要获取的id值
	 */
	public String getStringById(Context mContext, int resId){
		return mContext.getResources().getString(resId);
	}
	
	/***
	 * 根据id获取尺寸
	 * @param mContext: 上下文
	 * @param resId: 需要获取的id值
	 */
	public int getDimensionPixelSize(Context mContext, int resId){
		return mContext.getResources().getDimensionPixelSize(resId);
	}
}
