package com.prilalix.qdpayplugin.sign;

import java.util.ArrayList;
import java.util.List;

/** The strokes of a signature, each an int[] of x,y pairs. */
public class SignStrokes {
	private List<int[]> strokes = new ArrayList<int[]>();

	public void add(int[] stroke) {
		strokes.add(stroke);
	}

	public Object[] getAll() {
		return strokes.toArray();
	}
}
