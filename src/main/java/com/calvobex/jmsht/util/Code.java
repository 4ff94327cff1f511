/*
 * Draws a random four-character captcha on a 100 by 40 white bitmap with four noise lines and
 * keeps its text for getCode. The shared instance means each createBitmap replaces the previous
 * code.
 */
package com.calvobex.jmsht.util;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图形验证码：createBitmap 生成新的验证码图片，getCode 取最后画出的验证码
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 100, HEIGHT = 40, FONT_SIZE = 26, LINE_COUNT = 4;

	private static Code instance;
	private Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		StringBuilder sb = new StringBuilder();
		int left = 8;
		for (int i = 0; i < CODE_LENGTH; i++) {
			char c = CHARS[random.nextInt(CHARS.length)];
			sb.append(c);
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// x starts at 8 and each step adds 20 to 23, so the fourth character starts at most at
			// 8+3*23=77; baselines fall between 28 and 33.
			canvas.drawText(String.valueOf(c), left, 28 + random.nextInt(6), paint);
			left += 20 + random.nextInt(4);
		}
		// 干扰线
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		code = sb.toString();
		return bitmap;
	}

	/** 最后一次 createBitmap 画出的验证码 */
	public String getCode() {
		// Null until createBitmap has run once.
		return code;
	}

	private int randomColor() {
		// Channels below 160 keep text and lines dark on white.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
