/*
 * Fetches images for ad type "1" on a background thread when the view is built, then turns each
 * url into a ViewPager page with a dot beneath it. The urls come back through the handler created
 * with the view. The matching goods ids are written to goodsIds on the worker thread before the
 * message is sent. Auto-advance is a runnable on the same handler that posts itself again; it
 * starts once images exist and the view is attached, and stops when the view is detached. Tapping
 * a page opens goods detail for its id.
 */
package com.calvobex.jmsht.app;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;

/**
 * 轮播广告：自己取广告图片，取到后每 5 秒翻一页，下面的圆点标出当前页
 */
public class SlideShowView extends FrameLayout {

	/** 轮播用的广告位 */
	private static final String AD_TYPE = "1";
	private static final int TIME_INTERVAL = 5000;

	/**
	 * Replaced by each successful load; a failed load keeps the previous list.
	 */
	protected List<String> imageUrls = new ArrayList<String>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dotViews = new ArrayList<ImageView>();
	/** 广告商品的 id，与图片一一对应；点图片进商品详情 */
	private List<String> goodsIds = new ArrayList<String>();
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private AsyncLoader loader;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("ok".equals(msg.obj)) {
				// The bundle holds the ArrayList put there by load, so the unchecked cast matches.
				showImages((List<String>) msg.getData().getSerializable("urls"));
			}
		}
	};

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// With 4 images, page 3 moves to (3 + 1) % 4 = 0, wrapping to the first. With one
			// image or none, nothing moves, but the task still reschedules itself.
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			// Posting itself again makes the task repeat every 5 seconds until removeCallbacks
			// stops it.
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new AsyncLoader(context);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotViews.size(); i++) {
					// Only the selected page's dot is fully opaque; the others are drawn at 0.3.
					dotViews.get(i).setAlpha(i == position ? 1f : 0.3f);
				}
			}
		});
		// Skipped in the layout editor preview, so no network fetch runs there.
		if (!isInEditMode()) {
			load();
		}
	}

	protected int getLayoutId() {
		return R.layout.layout_slideshow;
	}

	/** 在工作线程里取图片地址 */
	protected List<String> fetchImageUrls() throws Exception {
		List<String> urls = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		String result = Net.getJson(Constant.getAdgoods_url, AD_TYPE);
		// Strips one wrapper character from each end before parsing the object.
		result = result.substring(1, result.length() - 1);
		JSONArray jsonArray = new JSONObject(result).getJSONArray("list_goods");
		for (int i = 0; i < jsonArray.length(); i++) {
			urls.add(jsonArray.getJSONObject(i).getString("scopeimg"));
			ids.add(jsonArray.getJSONObject(i).getString("id"));
		}
		// The ids are assigned before the urls return, so showImages, which runs after the
		// message, sees ids from the same fetch.
		goodsIds = ids;
		return urls;
	}

	protected void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Copied into an ArrayList because the bundle needs a Serializable value.
					ArrayList<String> urls = new ArrayList<String>(fetchImageUrls());
					Message msg = handler.obtainMessage();
					msg.obj = "ok";
					msg.getData().putSerializable("urls", urls);
					handler.sendMessage(msg);
				} catch (Exception e) {
					// 取不到时保留原来的图片
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showImages(List<String> urls) {
		imageUrls = urls;
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		// 8 dp in pixels: at density 2 each dot is 16 px wide, with 8 px of margin on each side.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < urls.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loader.displayImage(urls.get(i), imageView);
			// Pages without a matching id get no click action.
			if (i < goodsIds.size()) {
				final String id = goodsIds.get(i);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getContext().startActivity(new Intent(getContext(), CommodityDetailActivity.class).putExtra("id", id));
					}
				});
			}
			imageViews.add(imageView);
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.dot_focus);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			// The pager starts at page 0, so the first dot starts opaque.
			dot.setAlpha(i == 0 ? 1f : 0.3f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dotLayout.addView(dot, lp);
			dotViews.add(dot);
		}
		// A fresh adapter makes the pager read the new page count.
		viewPager.setAdapter(new SlidePagerAdapter());
		// Starts only while attached; otherwise onAttachedToWindow starts it later.
		if (getWindowToken() != null) {
			startPlay();
		}
	}

	public void startPlay() {
		// Removing first keeps repeated calls from running two cycles at once.
		handler.removeCallbacks(slideTask);
		handler.postDelayed(slideTask, TIME_INTERVAL);
	}

	public void stopPlay() {
		handler.removeCallbacks(slideTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// There is nothing to rotate before the first images arrive.
		if (!imageViews.isEmpty()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the repost cycle so the handler stops ticking while the view is off screen.
		handler.removeCallbacks(slideTask);
	}

	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages reuse the views kept in imageViews; destroyItem detaches a view before the
			// same position can add it again.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
