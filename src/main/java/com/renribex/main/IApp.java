/*
 * Process-wide enum singleton that dispatches activity events. It holds a list of ActivityCallback
 * objects that receive each lifecycle event in registration order. It also has single slots for
 * the activity-result, destroy, key and permission handlers. Register, unregister and the
 * lifecycle fan-outs synchronise on the instance. Each single slot is a plain field that its
 * setter replaces, and each notify method skips it when null. The constructor installs a default
 * key listener, so back presses behave sensibly before anything else is set.
 */
package com.renribex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renribex.main.webview.ActivityCallback;

import java.util.ArrayList;

public enum IApp {
    Instance;
    /**
     * Only one handler at a time: registering a new one replaces the previous one.
     */
    private ActivityCallback.Result activityResult;
    private long lastBackTime = 0L;
    /**
     * Milliseconds allowed between two back presses for the second one to finish the activity.
     */
    private final int BACK_TIMEOUT = 2000;
    private ActivityCallback.ActivityDestroy destroy;
    private ActivityCallback.KeyPressedListening keyPressedListening;
    /**
     * Callbacks must not register or unregister from inside a fan-out. The list is iterated
     * directly, and an ArrayList changed during iteration throws ConcurrentModificationException.
     */
    private ArrayList<ActivityCallback> callbacks = new ArrayList<>();

    private ActivityCallback.RequestPermissionsResult permissionsResult;

    IApp() {
        setDefaultListener();
    }

    public void register(ActivityCallback activityCallback) {
        synchronized (this) {
            // Duplicates are not rejected, so a callback added twice receives every event twice.
            callbacks.add(activityCallback);
        }
    }

    public void unregister(ActivityCallback activityCallback) {
        synchronized (this) {
            // Removes only the first matching entry, compared with equals.
            callbacks.remove(activityCallback);
        }
    }

    public void registerActivityResult(ActivityCallback.Result result) {
        this.activityResult = result;
    }

    /**
     * Clears the slot when it still holds the given handler.
     */
    public void unregisterActivityResult(ActivityCallback.Result result) {
        // Identity comparison, so an unregister holding an old handler cannot clear one registered
        // later.
        if (this.activityResult == result) {
            this.activityResult = null;
        }
    }


    public void notifyActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityResult != null) {
            activityResult.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    void notifyOnCreate(Activity activity, Bundle bundle) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onCreate(activity, bundle);
            }
        }
    }

    void onRestart(Activity activity){
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onRestart(activity);
            }
        }
    }

    void onPause(Activity activity) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onPause(activity);
            }
        }

    }

    void onStart(Activity activity) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onStart(activity);
            }
        }

    }

    void onResume(Activity activity) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onResume(activity);
            }
        }
    }


    void onStop(Activity activity) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onStop(activity);
            }
        }
    }

    void onNewIntent(Activity activity, Intent intent) {
        synchronized (this) {
            for (ActivityCallback ca : callbacks) {
                ca.onNewIntent(activity, intent);
            }
        }
    }


    void onBackPressed(Activity activity) {
        if (keyPressedListening != null) {
            keyPressedListening.onBackPressed(activity);
        }
    }


    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyPressedListening != null) {
            return keyPressedListening.onKeyDown(activity, keyCode, event);
        }
        return false;
    }

    /**
     * Runs the destroy handler when one was set.
     */
    void onDestroy() {
        if (destroy != null) {
            destroy.onDestroy();
        }

    }

    public void setDestroy(ActivityCallback.ActivityDestroy destroy) {
        this.destroy = destroy;
    }

    public void setKeyListener(ActivityCallback.KeyPressedListening keyPressedListening) {
        this.keyPressedListening = keyPressedListening;
    }

    /**
     * Public, so calling it again replaces any custom key listener with the double-press default.
     */
    public void setDefaultListener() {
        setKeyListener(new ActivityCallback.KeyPressedListening() {
            @Override
            public void onBackPressed(Activity activity) {
                long millis = System.currentTimeMillis();
                // lastBackTime starts at 0, so the first press always shows the toast. For
                // example, a press at 10000 ms toasts and stores 10000. A press at 11500 gives
                // 1500, which is within 2000, so the activity finishes. A press at 12500 instead
                // gives 2500 and toasts again.
                if ((millis - lastBackTime) > BACK_TIMEOUT) {
                    Toast.makeText(activity, "再按一次，退出程序", Toast.LENGTH_SHORT).show();
                    lastBackTime = millis;
                } else {
                    activity.finish();
                }
            }

            @Override
            public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
                // Returning false leaves the key to the activity's own super.onKeyDown.
                return false;
            }
        });
    }


    void onRequestPermissionsResult(Activity activity,int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionsResult!=null){
            permissionsResult.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        }
    }

    public void setPermissionsResult(ActivityCallback.RequestPermissionsResult permissionsResult) {
        this.permissionsResult = permissionsResult;
    }
}
