/*
 * Bridges a web page's login, logout and pay calls to the GdPay SDK and reports each outcome back
 * to the page through JSUtil.execute with the call's callbackId. Each method stores its callbackId
 * on the plugin before doing any work. Login calls the SDK only when HYApplication.isInit is set.
 * Otherwise it answers with code 200 after a one-second delay on a background thread. Pay posts
 * its request to the WebView's thread and maps SDK result code 100 to 0 for the page.
 */
package com.renribex.bjhaoyou

import android.content.Intent
import android.os.Bundle
import com.clock.intel.GdPay
import com.clock.intel.GdPayListener
import com.clock.intel.LgResult
import com.clock.intel.OnLoginListener
import com.renribex.main.jsbridge.GankPlugin
import com.renribex.main.jsbridge.JSUtil
import com.renribex.main.webview.IWebView
import org.json.JSONObject

class HYPlugin(webView: IWebView) : GankPlugin(webView) {

    fun login(callbackId: String, objects: JSONObject) {
        this.callbackId=callbackId
        if(HYApplication.isInit){
            GdPay.login(webView.activity, object: OnLoginListener{
                override fun onReslut(result: LgResult?) {
                    // The double-bang throws if the SDK reports a null result, and the page
                    // callback then never fires. A nonzero code is a failed or cancelled login.
                    val code:Int=result!!.code
                    println(code)
                    if (code != 0) {
                        JSUtil.execute(webView, JSUtil.putObject(code, "登录失败"), callbackId, true, false)
                        return
                    }
                    // On success the page gets a profile-shaped object in which only openid and
                    // unionid carry SDK values, taken from openId and tokenId; the other fields
                    // are fixed placeholders.
                    val jo = JSONObject()
                    jo.put("openid",result.openId)
                    jo.put("nickname","")
                    jo.put("sex","未知")
                    jo.put("language","unknown")
                    jo.put("province","unknown")
                    jo.put("headimgurl","unknown")
                    jo.put("unionid",result.tokenId)
                    JSUtil.execute(webView, JSUtil.putObject(0, jo), callbackId, true,true)
                }
            })
        }else {
            // The failure reply is sent from a new thread after a one-second sleep, not at once.
            Thread(){
                Thread.sleep(1000)
                JSUtil.execute(webView, JSUtil.putObject(200, "SDK初始化失败"), callbackId,true, false)
            }.start()
        }
    }

    fun logout(callbackId: String, objects: JSONObject) {
        this.callbackId = callbackId
        GdPay.loginOut(webView.activity)
        // Logout reports success right after calling loginOut, without waiting for any SDK result.
        JSUtil.execute(webView, JSONObject("{code:0,msg:logout}"), callbackId, true, true)
    }

    fun pay(callbackId: String, objects: JSONObject) {
        this.callbackId = callbackId
        println(objects)
        //发起支付, 需在主线程中
        webView.webView.post {
            // The amount is passed both as an int through optInt and as a string through
            // optString, so a missing key falls back to org.json's defaults.
            GdPay.requestPay(webView.activity, false,
                    objects.optInt("amount"), 1,
                    objects.optString("amount"),
                    objects.optString("productName"),
                    objects.optString("orderId"),
                    1,
                    "GankPay",
                    object : GdPayListener {
                        override fun onPayResult(requestCode: Int, resultCode: Int, data: Intent) {
                            val extras: Bundle = data.extras

                            val code:Int
                            val msg:String?=extras.getString("pay_result_msg")
                            // For example, resultCode 100 becomes code 0, while any other value,
                            // such as 101, reaches the page unchanged with the pay_result_msg
                            // extra as its message.
                            if(resultCode==100)
                                code= 0
                            else
                                code= resultCode
                            JSUtil.execute(webView, JSUtil.putObject(code, msg), callbackId, true,true)
                        }
                    })
        }

    }
}
