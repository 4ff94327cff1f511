/*
 * Gives the slideshow base class the image addresses of one goods item, fetched from the
 * goods-detail service for Constant.id. Through EventBus it stops the outer pager while a finger
 * is down and frees it on release or cancel. loadPic reloads through the inherited load.
 */
package com.calvobex.jmsht.app;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvobex.bus.Vp_CanNotScrollEvent;
import com.calvobex.bus.Vp_WhichScrollEvent;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.Net;

import de.greenrobot.event.EventBus;

/**
 * 商品详情的图片轮播（商品 Constant.id 的图片）。按住时不让外层 ViewPager 翻页，松手后恢复。
 */
public class SlideShowView1 extends SlideShowView {

	public SlideShowView1(Context context) {
		super(context);
	}

	public SlideShowView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 商品详情的 scope：以逗号分隔的图片地址；没有时用 scopeimg
	 */
	@Override
	protected List<String> fetchImageUrls() throws Exception {
		List<String> urls = new ArrayList<String>();
		String result = Net.getJson(Constant.newgetGoodsdetail_url, "id", Constant.id + "");
		// Drops the reply's first and last characters before parsing; a reply shorter than two
		// characters makes substring throw to the caller.
		result = result.substring(1, result.length() - 1);
		JSONArray jsonArray = new JSONObject(result).getJSONArray("list_goods");
		// Only the last entry of list_goods is used; an empty list throws.
		JSONObject goods = jsonArray.getJSONObject(jsonArray.length() - 1);
		for (String url : goods.optString("scope").split(",")) {
			if (url.trim().length() > 0) {
				urls.add(url.trim());
			}
		}
		// Falls back to scopeimg when scope is missing or only commas and blanks; e.g. "a.jpg,
		// ,b.jpg" yields [a.jpg, b.jpg].
		if (urls.isEmpty()) {
			urls.add(goods.getString("scopeimg"));
		}
		return urls;
	}

	/** 重新取图片 */
	public void loadPic() {
		load();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Moves post nothing, and every event still reaches the base class.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			EventBus.getDefault().post(new Vp_CanNotScrollEvent());
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			EventBus.getDefault().post(new Vp_WhichScrollEvent());
		}
		return super.dispatchTouchEvent(ev);
	}
}
