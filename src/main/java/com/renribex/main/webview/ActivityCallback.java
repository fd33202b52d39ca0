/*
 * Declares hooks that mirror Activity lifecycle events, each handed the Activity. Nested
 * interfaces cover destruction, activity results, back and key presses, and permission results, so
 * an implementer takes on only the groups it needs. IWebView stores one ActivityCallback through
 * getCallback and setCallback.
 */
package com.renribex.main.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

public interface ActivityCallback {
	void onCreate(Activity activity, Bundle savedInstanceState);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onRestart(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onNewIntent(Activity activity, Intent intent);
	/**
	 * Unlike the other hooks, onDestroy receives no Activity.
	 */
	interface ActivityDestroy {
		void onDestroy();
	}
	interface Result {
		void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	}

	interface KeyPressedListening {
		void onBackPressed(Activity activity);

		boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);
	}

	interface RequestPermissionsResult {

		/**
		 * 动态权限申请后回调
		 * @param activity 当前 Activity
		 * @param requestCode 触发回调时传入的 requestCode
		 * @param permissions 所有权限
		 * @param grantResults 权限申请结果
		 */

		void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
	}
}
