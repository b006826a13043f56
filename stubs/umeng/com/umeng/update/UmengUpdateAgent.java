// Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update server here,
// so forceUpdate never finds a newer version and shows no dialog.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static UmengDialogButtonListener dialogListener;

	private UmengUpdateAgent() {
	}

	public static void forceUpdate(Context context) {
		Log.d("UmengUpdateAgent", "forceUpdate: no update server, no newer version");
	}

	/**
	 * Stored but never called here, unlike Umeng, which passes it each update-dialog button click.
	 */
	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
