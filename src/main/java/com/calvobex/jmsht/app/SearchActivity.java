/*
 * Keeps a search screen over a list of past search words, stored newest first as one comma-joined
 * string in shared preferences. Each onResume rebuilds the views and a new adapter. The adapter
 * reads the stored words into mOriginalValues, a list it shares with the activity, and appends a
 * sentinel entry that is drawn as a clear-history row. Typing filters the rows through the
 * adapter. Submitting from the keyboard or the search icon saves the word at the front of the
 * history and opens SearchResultActivity with the word under the "word" extra, while swipe
 * deletion and the clear confirmation rewrite the stored string and call onResume again to refresh
 * the screen.
 */
package com.calvobex.jmsht.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.LogUtil;
import com.calvobex.jmsht.util.SearchAutoData;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements OnClickListener {

	private SharedPreferences sp;
	public static final String SEARCH_HISTORY = "search_history";
	private SearchAutoAdapter adapter;
	private EditText searchEt;
	/**
	 * Full history in stored order, replaced by a fresh list on every initSearchHistory call, so
	 * an index here matches the same entry's index in the stored string.
	 */
	private ArrayList<SearchAutoData> mOriginalValues;
	private SwipeMenuListView mAutoListView;
	private AlertDialog.Builder builder;
	private ImageView searchImg;
	private TextView back, cancle, nocontent;
	private int i = 0;
	private Handler handler;

	private Dialog dialog1;
	private LayoutInflater inflater;

	/**
	 * Holds the word of the row last removed through the swipe menu; it is also passed on to
	 * cleanoneSearchHistory.
	 */
	private String mgg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, because Android throws once the content
		// has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 异常处理机制
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 事件观察者
	 * 
	 * @throws Exception
	 */
	private void setListener() throws Exception {

		// UI AdapterView 点击事件处理
		if (i == 0) {
			// Tapping a row copies its word into the box and clicks the search icon, so the tap
			// takes the same save-and-open path as a typed search.
			mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SearchAutoData str = (SearchAutoData) adapter.getItem(position);
					searchEt.setText(str.getContent());
					searchImg.performClick();

				}
			});
		}

		// Each keystroke refilters the adapter from the full history, and an emptied box brings
		// the full list back.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Reacts to the keyboard search action or an Enter key event; the listener returns true
		// for every action, so the editor never handles one itself.
		searchEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 先隐藏键盘
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					String word = searchEt.getText().toString().trim();
					// Input made only of spaces trims to empty and only shows a toast, so nothing
					// is saved or started.
					if (!"".equals(word)) {
						saveSearchHistory(word);
						adapter.initSearchHistory();
						Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
						i.putExtra("word", word);
						startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(), "输入的搜索内容不能为空", Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views, the adapter and the listeners are rebuilt on every resume, and the delete and
		// clear handlers call onResume directly to refresh, so after a change the list follows the
		// stored string.
		initView();
		resetListView();
		// 设置事件监听
		try {
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetListView() {
		// An empty stored value splits into one blank entry, so a blank first entry marks an empty
		// history and shows the no-content text instead of the list.
		if (adapter.initSearchHistory() == null || "".equals(mOriginalValues.get(0).getContent())) {
			nocontent.setVisibility(View.VISIBLE);
			mAutoListView.setVisibility(View.GONE);

		} else {
			LogUtil.i(this, "已设置隐藏listview");
			mAutoListView.setVisibility(View.VISIBLE);
			nocontent.setVisibility(View.GONE);
		}
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);

		// The adapter constructor loads the history and appends the sentinel row before the list
		// view receives the adapter.
		adapter = new SearchAutoAdapter(this, -1, this);
		searchEt = (EditText) findViewById(R.id.searchEt);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		searchImg.setOnClickListener(this);
		mAutoListView = (SwipeMenuListView) findViewById(R.id.auto_listview);
		mAutoListView.setType(5);
		mAutoListView.setAdapter(adapter);
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		nocontent = (TextView) findViewById(R.id.nocontent);
		// Every row gets one swipe action, a delete item 90dp wide, which arrives as index 0 in
		// onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(SearchActivity.this);
				// set item background
				deleteItem.setBackground(R.drawable.delete22);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator

		mAutoListView.setMenuCreator(creator);
		mAutoListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Read the content before removing the entry, because the removal shifts the
					// positions after it.
					// A typed prefix filters the rows: find the row's
					// word in the whole history, whose order is the stored one.
					mgg = ((SearchAutoData) adapter.getItem(position)).getContent();
					while (!mgg.equalsIgnoreCase(mOriginalValues.get(position).getContent())) position++;
					Log.i("qqqqq", mgg);
					mOriginalValues.remove(position);

					// The stored entry is dropped by that same index, so the example leaves
					// "cat,dog," stored.
					cleanoneSearchHistory(mgg, position);
					// Rebuilds the adapter from the rewritten string and sets the empty-view state
					// again.
					onResume();

					break;
				}
			}
		});

		// set SwipeListener
		mAutoListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

	}

	/**
	 * Converts density-independent pixels to pixels for this display, and the cast truncates the
	 * result; for example, 90dp at density 2.0 gives 180px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.backrl:
			// AppManager closes the activity, and both the back text and the layout around it lead
			// here.
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.cancle:
			search();
			break;
		case R.id.searchImg:
			search();
			break;
		// Opens a confirmation dialog from activity_suredelete. Its sure button empties the list
		// and the stored string, then rebuilds through onResume, while its cancel button only
		// dismisses the dialog and hides the no-content text.
		case R.id.clearsearchhistory:

			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			dialog1 = new Dialog(this, R.style.dialog1);
			inflater = LayoutInflater.from(this);
			final View vv = inflater.inflate(R.layout.activity_suredelete, null);
			View sure = vv.findViewById(R.id.sure);
			View cancle = vv.findViewById(R.id.cancle);
			dialog1.setContentView(vv);
			dialog1.show();
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						mOriginalValues.clear();
						cleanSearchHistory();
						dialog1.dismiss();
						onResume();
					}
				}
			});
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						dialog1.dismiss();
						nocontent.setVisibility(View.GONE);
					}
				}
			});
			dialog1.setContentView(vv);
			dialog1.show();

			break;

		default:
			break;
		}
	}

	/**
	 * 搜索
	 */
	private void search() {
		// 先隐藏键盘
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
				.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Follows the same rule as the editor action: a word that trims to empty shows a toast,
		// and nothing is saved or started.
		String word = searchEt.getText().toString().trim();
		if (!"".equals(word)) {
			saveSearchHistory(word);
			adapter.initSearchHistory();
			Intent i = new Intent(this, SearchResultActivity.class);
			i.putExtra("word", word);
			startActivity(i);
		} else {
			Toast.makeText(getApplicationContext(), "输入的搜索内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存搜索历史记录
	 */
	private void saveSearchHistory(String word) {

		// 记录搜索的关键词
		if (word.length() >= 1) {
			sp = getSharedPreferences(SEARCH_HISTORY, 0);
			// Example: "a,b,c," stored with the word "b" splits to [a,b,c]; b is removed and put
			// first, which gives "b,a,c,". Only the first equal entry is removed, and the match is
			// case-sensitive.
			String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				int i = 0;
				for (i = 0; i < history.size(); i++) {
					if (word.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, word);
			}
			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				int i = 0;
				for (i = 0; i < history.size(); i++) {
					// Every entry gets a trailing comma, and split drops the trailing empty piece
					// when the string is read back.
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, word + ",").commit();
			}
		}

	}

	/**
	 * 清除单个搜索历史记录
	 */
	private void cleanoneSearchHistory(String content, int position) {
		// Drops the entry at index position of the split stored list, so position must be the
		// entry's index in stored order, as the swipe handler finds it in mOriginalValues.
		sp = getSharedPreferences(SEARCH_HISTORY, 0);
		String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (i = 0; i < history.size(); i++) {
				if (i != position) {
					sb.append(history.get(i) + ",");
				}
			}
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, content + ",").commit();
		}
	}

	/**
	 * 清除搜索历史
	 */
	private void cleanSearchHistory() {
		sp = getSharedPreferences(SEARCH_HISTORY, 0);
		// Writes an empty value rather than removing the key; reading it back gives one blank
		// entry, which resetListView treats as an empty history.
		sp.edit().putString(SEARCH_HISTORY, "").commit();
	}

	/**
	 * Adapts mObjects, which is either the shared history with the sentinel appended or a filtered
	 * copy, into two kinds of row: a normal word row and the clear-history button.
	 */
	class SearchAutoAdapter extends BaseAdapter {

		private final Object mLock = new Object();
		/**
		 * Limits the number of filter matches; zero or less sets no limit, and the activity passes
		 * -1.
		 */
		private int mMaxMatch = 10;
		private View.OnClickListener mOnClickListener;
		private AutoHolder autoHolder;
		private ClearHolder clearHolder;
		private List<SearchAutoData> mObjects;
		private Context mContext;
		// 声明当前item
		private RelativeLayout curDel_btn;
		private float downX, upX;

		/**
		 * Sentinel row; getItemViewType compares by identity, so a stored word "last" still shows
		 * as a normal row.
		 */
		private SearchAutoData lastItem;

		public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
			mContext = context;
			mMaxMatch = maxMatch;
			mOnClickListener = onClickListener;
			// Loading first makes mOriginalValues a fresh list, and mObjects then points to that
			// same list, so adding the sentinel also adds it to the activity's list.
			initSearchHistory();
			mObjects = mOriginalValues;
			lastItem = new SearchAutoData();
			lastItem.setId("1000");
			lastItem.setContent("last");
			mObjects.add(lastItem);

		}

		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_CLEAR = 1;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the appended lastItem itself is shown as the clear-history row.
			return mObjects.get(position) == lastItem ? TYPE_CLEAR : TYPE_NORMAL;

		}

		@Override
		public int getCount() {
			return mObjects == null ? 0 : mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's data object, which callers cast to SearchAutoData.
			return mObjects == null ? null : (SearchAutoData) mObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reloads the history whenever it receives any message.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				initSearchHistory();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			// New rows are inflated for their view type and keep their holder as the tag. A
			// recycled row only reads its holder back, because with two types reported the list
			// returns a recycled view only for rows of the same type.
			if (convertView == null) {
				switch (type) {
				case TYPE_NORMAL:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_seach_list_item, null);
					autoHolder = new AutoHolder();
					autoHolder.qqqqq = (RelativeLayout) convertView.findViewById(R.id.qqqqq);
					autoHolder.content = (TextView) convertView.findViewById(R.id.auto_content);
					autoHolder.btnDel = (Button) convertView.findViewById(R.id.del);
					convertView.setTag(autoHolder);
					break;

				case TYPE_CLEAR:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.search_del, null);
					clearHolder = new ClearHolder();
					clearHolder.btnClear = (Button) convertView.findViewById(R.id.clearsearchhistory);
					// Opens the same confirmation dialog as the activity's clearsearchhistory
					// case, built here because this button lives in the sentinel row.
					clearHolder.btnClear.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

							dialog1 = new Dialog(SearchActivity.this, R.style.dialog1);
							inflater = LayoutInflater.from(SearchActivity.this);
							final View vv = inflater.inflate(R.layout.activity_suredelete, null);
							View sure = vv.findViewById(R.id.sure);
							View cancle = vv.findViewById(R.id.cancle);
							dialog1.setContentView(vv);
							dialog1.show();
							sure.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog1 != null) {
										mOriginalValues.clear();
										cleanSearchHistory();
										dialog1.dismiss();
										onResume();
									}
								}
							});
							cancle.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog1 != null) {
										dialog1.dismiss();
										nocontent.setVisibility(View.GONE);
									}
								}
							});
							dialog1.setContentView(vv);
							dialog1.show();

						}
					});
					convertView.setTag(clearHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_NORMAL:
					autoHolder = (AutoHolder) convertView.getTag();
					break;

				case TYPE_CLEAR:
					clearHolder = (ClearHolder) convertView.getTag();
					break;
				default:
					break;
				}

			}
			// Only normal rows bind text, because the clear row's layout has nothing to fill in.
			if (type == TYPE_NORMAL && position < mObjects.size()) {
				autoHolder.content.setText(mObjects.get(position).getContent());
			}
			return convertView;
		}

		/**
		 * 初始化历史记录
		 */

		public String initSearchHistory() {
			// 读取搜索记录
			SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
			// 读取搜索历史
			String tmpHistory = sp.getString(SEARCH_HISTORY, "");
			// Split drops trailing empty pieces, so "a,b," gives two entries and "" gives one
			// blank entry; only a string of nothing but commas gives zero entries and a null
			// return.
			String[] hisArrays = tmpHistory.split(",");
			mOriginalValues = new ArrayList<SearchAutoData>();
			if (hisArrays.length != 0) {
				for (int i = 0; i < hisArrays.length; i++) {

					mOriginalValues.add(new SearchAutoData().setContent(hisArrays[i]));

				}
				LogUtil.i(SearchActivity.this, mOriginalValues.toString());
				// 更新UI，刷新Listview
				notifyDataSetChanged();
				// A non-null return tells resetListView that the history was read; an empty stored
				// value still returns here, with one blank entry.
				return "initOk";
			}

			return null;
		}

		@SuppressWarnings("unchecked")
		public void performFiltering(CharSequence prefix) {
			// A value matches if it starts with the prefix or has a space-separated word that
			// does. Matches keep the original case. The filtered list never holds the "last"
			// entry, so the clear-history
			// row is hidden while typing.
			if (prefix != null && prefix.length() != 0) {
				// Both the prefix and each value are lowercased, so matching ignores case.
				String prefixString = prefix.toString().toLowerCase();
				final int count = mOriginalValues.size();
				final ArrayList<SearchAutoData> newValues = new ArrayList<SearchAutoData>(count);

				for (int i = 0; i < count; i++) {
					final String value = mOriginalValues.get(i).getContent();
					final String valueText = value.toLowerCase();
					// Example: prefix "ba" and value "Red Bag" lowercase to "red bag", which
					// contains "ba" but does not start with it; the words red and bag are then
					// checked, bag matches, and "Red Bag" is added.
					if (valueText.contains(prefixString)) {
						if (valueText.startsWith(prefixString)) {
							newValues.add(new SearchAutoData().setContent(value));
						} else {
							final String[] words = valueText.split(" ");
							final int wordCount = words.length;
							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefixString)) {
									newValues.add(new SearchAutoData().setContent(value));
									break;
								}
							}
						}
					}
					// With a positive limit the loop stops once that many matches are collected; a
					// limit of 10, for example, stops at the tenth match.
					if (mMaxMatch > 0) {
						if (newValues.size() > (mMaxMatch - 1)) {
							break;
						}
					}
				}

				mObjects = newValues;
			} else {
				// An empty prefix points mObjects back at the current mOriginalValues instead of a
				// filtered copy.
				synchronized (mLock) {
					mObjects = mOriginalValues;
				}
			}

			notifyDataSetChanged();

		}

		/**
		 * Caches the row's clear button so the view is looked up only when the row is inflated.
		 */
		private class ClearHolder {
			Button btnClear;
		}

		/**
		 * Caches the row's child views so getView looks them up only when the row is inflated.
		 */
		private class AutoHolder {

			TextView autoImage;
			RelativeLayout qqqqq;
			TextView content;
			Button btnDel;
		}
	}
}
