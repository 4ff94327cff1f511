/*
 * Base page for every screen of the plug-in. The activity, the navigation controller and the
 * progress dialog sit in static fields, and each constructor overwrites them, so all pages share
 * the values of the page built last. A page hands its content to setView, which redraws only when
 * the controller reports this page as the top. Every dialog helper goes through runOnUi, so
 * callers on worker threads and on the main thread use the same methods. A network time-out closes
 * the spinner and shows its message in an alert.
 */
package com.prilalix.qdpayplugin.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prilalix.net.QDNetRequest;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.ui.listener.QDConfirmListener;
import com.prilalix.qdpayplugin.ui.listener.QDOnclickListener;

/**
 * One page inside QDPayPluginActivity, shown and stacked by QDNarViewController. Dialog helpers
 * may be called from any thread; they run on the main thread.
 */
public class QDView implements INetErrorListener {
	public static QDPayPluginActivity mainActivity;
	public static QDNarViewController narViewController;
	/**
	 * Shared by all pages. showProgressDialog creates it only when it is null and reuses it
	 * otherwise. closeProgressDialog nulls it after dismissing it, so the next show builds a new
	 * dialog.
	 */
	public static ProgressDialog progressDialog;
	protected String packageName;
	private View view;
	/**
	 * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
	 */
	private static Handler uiHandler = new Handler(Looper.getMainLooper());

	public QDView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		QDView.mainActivity = mainActivity;
		QDView.narViewController = narViewController;
		packageName = mainActivity.getPackageName();
	}

	public QDPayPluginApp qdApp() {
		return QDPayPluginApp.app;
	}

	public void setView(View view) {
		this.view = view;
		// A page that is not yet on top only stores its view. The controller is asked to show
		// content only for the top page.
		if (narViewController != null && narViewController.isTop(this)) {
			narViewController.showContent();
		}
	}

	public View getView() {
		return view;
	}

	/** Called when this page comes to the top. */
	public void onShow() {
	}

	/** Back: leave this page; the first page of the stack ends the plug-in. */
	public void onBack() {
		// A stack size of 1 means this is the last page. Popping it would leave nothing to show,
		// so the activity ends instead.
		if (narViewController.getVcStack().size() > 1) {
			narViewController.popViewController();
		} else {
			mainActivity.finish();
		}
	}

	static void runOnUi(Runnable r) {
		// On the main thread the runnable runs at once, before the caller returns. From any other
		// thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	public void alert(final String msg, final QDOnclickListener listener) {
		runOnUi(new Runnable() {
			public void run() {
				// Not cancelable, so the dialog closes only through its button, and the listener
				// (when one is given) runs on that close.
				new AlertDialog.Builder(mainActivity).setTitle("提示").setMessage(msg).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (listener != null) {
									listener.onClick();
								}
							}
						}).show();
			}
		});
	}

	public void showConfirm(final String title, final String msg, final String ok, final String cancel,
			final QDConfirmListener listener) {
		runOnUi(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Unlike alert and showSuccessDialog, there is no null check here,
								// so listener must be non-null.
								listener.onOk();
							}
						}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.onCancel();
							}
						}).show();
			}
		});
	}

	public void showSuccessDialog(final String title, final String msg, final QDOnclickListener listener) {
		runOnUi(new Runnable() {
			public void run() {
				// setCancelable(false) is not called here, so back can close this dialog without
				// the listener running.
				new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (listener != null) {
									listener.onClick();
								}
							}
						}).show();
			}
		});
	}

	/** Three buttons one above the other; a null listener only closes the dialog. */
	public void showDialogVertical(final Context context, final String msg, final String b1, final String b2,
			final String b3, final QDOnclickListener l1, final QDOnclickListener l2, final QDOnclickListener l3) {
		runOnUi(new Runnable() {
			public void run() {
				// The tapped item's index picks the listener, so b1, b2 and b3 map to l1, l2 and
				// l3 in order.
				final QDOnclickListener[] listeners = { l1, l2, l3 };
				new AlertDialog.Builder(context).setTitle(msg).setCancelable(false)
						.setItems(new String[] { b1, b2, b3 }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (listeners[which] != null) {
									listeners[which].onClick();
								}
							}
						}).show();
			}
		});
	}

	public void showProgressDialog() {
		showProgressDialog(mainActivity, "", "正在处理，请稍候");
	}

	public void showProgressDialog(final Context context, final String title, final String msg) {
		runOnUi(new Runnable() {
			public void run() {
				// An existing dialog is reused, and only its title and message change, so repeated
				// calls don't stack dialogs.
				if (progressDialog == null) {
					// The context is used only when the dialog is created. Later calls that pass a
					// different context keep the first dialog.
					progressDialog = new ProgressDialog(context);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
				}
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		});
	}

	public void showProgressDialogAuto(Context context, String msg) {
		showProgressDialog(context, "", msg);
	}

	public void closeProgressDialog() {
		runOnUi(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void doTimeOut(QDNetRequest request, String msg) {
		// Both steps go through runOnUi and are queued in this order, so the spinner is dismissed
		// before the alert appears.
		closeProgressDialog();
		alert(msg, null);
	}
}
