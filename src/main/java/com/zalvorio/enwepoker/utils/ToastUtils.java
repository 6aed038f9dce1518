/*
 * Shows short or long toasts through one shared Toast that all four methods create lazily and then
 * reuse, so a new message replaces the text of the toast on screen instead of queueing another.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;

	public static void showShortToast(Context context, String content) {
		// The context and duration are fixed by whichever call creates the toast. Later calls only
		// change the text, so showShortToast after a first long toast still shows for the long
		// duration.
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public static void showShortToast(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public static void showLongToast(Context context, String content) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public static void showLongToast(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

}
