// Stand-in for the pay/login SDK (a billing and sign-in service, not part of this project and not
// rebuilt): setup checks its ids, login signs in a guest, and pay always answers unpaid, unless a
// test's own call to answerLogin or answerPaid says otherwise.
package com.clock.intel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public class GdPay {
    private static final int INIT_SUCCESS = 1, INIT_FAIL = 0;
    private static final int PAY_SUCCESS = 100, PAY_UNPAID = 101;
    private static String openId;
    private static boolean paid = false;
    private static int loginCode = 0;

    public static void init(Activity activity, GdInitListener listener, String appId, String sourceId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sourceId)) {
            listener.onInitFinish(INIT_FAIL, "missing app id or source id");
        } else {
            listener.onInitFinish(INIT_SUCCESS, "ok");
        }
    }

    public static void login(Activity activity, OnLoginListener listener) {
        if (openId == null) {
            openId = "guest-" + UUID.randomUUID();
        }
        listener.onReslut(loginCode == 0 ? new LgResult(0, openId, UUID.randomUUID().toString())
                : new LgResult(loginCode, null, null));
    }

    public static void loginOut(Activity activity) {
        openId = null;
    }

    public static void requestPay(Activity activity, boolean landscape, int amount, int count, String amountText,
                                  String productName, String orderId, int payType, String extra,
                                  GdPayListener listener) {
        Intent data = new Intent();
        data.putExtra("pay_result_msg", paid ? "paid " + orderId : "unpaid " + orderId);
        listener.onPayResult(0, paid ? PAY_SUCCESS : PAY_UNPAID, data);
    }

    /**
     * For tests only: makes later logins fail with this code (0 signs in again).
     */
    public static void answerLogin(int code) {
        loginCode = code;
    }

    /**
     * For tests only: makes later payments answer paid.
     */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }
}
