// Stand-in for ShareSDK's framework entry: sharing goes through Android's share sheet, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
