/*
 * A PadView records each touch as x,y ints and draws them as one Path. finishSign turns the pad's
 * state into the picture and the stroke arrays kept on QDPayPluginApp.app. The listener is a
 * static field, so it must be set before this screen opens, and it stays set afterwards.
 */
package com.prilalix.qdpayplugin.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilalix.qdpayplugin.QDPayPluginApp;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: the buyer signs, OK saves files/image.png, keeps the strokes in QDPayPluginApp
 * (finalSign, loopArray) and hands the picture to showSignImageListener.
 */
public class QDSignatureActivity extends Activity {
	/**
	 * null skips the callback in finishSign.
	 */
	public static SignActivity.ShowSignImageListener showSignImageListener;
	private PadView pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pad = new PadView(this);
		// Height 0 with weight 1 gives the pad all the height that the button row leaves.
		layout.addView(pad, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button clear = new Button(this);
		clear.setText("重写");
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pad.clear();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishSign();
			}
		});
		buttons.addView(clear);
		buttons.addView(ok);
		layout.addView(buttons);
		setContentView(layout);
	}

	void finishSign() {
		// Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
		// height, as when the pad has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(pad.getWidth(), 1), Math.max(pad.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(getFilesDir() + "/image.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// A failed write is only logged; the strokes and the callback still go ahead.
			e.printStackTrace();
		}
		SignStrokes strokes = new SignStrokes();
		// all joins the x,y pairs of every stroke with nothing between strokes, so finalSign loses
		// where strokes break while loopArray keeps them apart; for example, strokes [1,2,3,4] and
		// [5,6] give finalSign [1,2,3,4,5,6].
		List<Integer> all = new ArrayList<Integer>();
		for (List<Integer> s : pad.strokes) {
			int[] stroke = new int[s.size()];
			for (int i = 0; i < stroke.length; i++) {
				stroke[i] = s.get(i);
			}
			strokes.add(stroke);
			all.addAll(s);
		}
		int[] finalSign = new int[all.size()];
		for (int i = 0; i < finalSign.length; i++) {
			finalSign[i] = all.get(i);
		}
		QDPayPluginApp.app.finalSign = finalSign;
		QDPayPluginApp.app.loopArray = strokes;
		if (showSignImageListener != null) {
			showSignImageListener.isShowImage(bitmap);
		}
		finish();
	}

	static class PadView extends View {
		/**
		 * One list per stroke, holding x then y for each touch event; finishSign reads it
		 * directly.
		 */
		List<List<Integer>> strokes = new ArrayList<List<Integer>>();
		private Path path = new Path();
		private Paint paint = new Paint();

		PadView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setAntiAlias(true);
		}

		void clear() {
			strokes.clear();
			path.reset();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Only ACTION_DOWN starts a new stroke and moves the path. Every other action, UP and
			// CANCEL included, draws a line to the point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				strokes.add(new ArrayList<Integer>());
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// A move that arrives with no stroke open, as after clear() in mid-gesture, is drawn
			// but not recorded.
			if (!strokes.isEmpty()) {
				strokes.get(strokes.size() - 1).add(x);
				strokes.get(strokes.size() - 1).add(y);
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}
	}
}
