/*
 * Static helpers that start payments and mini-program launches through the WeChat and Alipay SDKs.
 * A WeChat payment is only sent from here; its result comes back through WXPayEntryActivity and
 * the PayCallback listener. An Alipay payment runs PayTask on a new thread, posts the raw result
 * string to a static Handler, and the handler parses it with PayResult and notifies the listener
 * saved by the latest dealAliPay call. That listener and the last created WeChat API object are
 * static, so each new call replaces what the previous one stored.
 */
package com.belvibex.eduol.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayClient {
    /**
     * App id used to create and register every WeChat API object here; dealWechatPay takes a
     * separate appId for the request itself.
     */
    private static String wx_appId = "YOUR_WX_APP_ID";
    private static IWXAPI mWxApi;

    public static void showMiniProgram(Context context, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wx_appId);
        // When WeChat is not installed the request is never built or sent; the user only sees a
        // toast.
        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } else {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only creates an API object and registers the app id with WeChat; it sends no request and
     * keeps no reference to the object.
     */
    public static void showGeneral(Context context) {
        //第一步：需要调用api接口,并且注册接口到微信的支付里面去
        IWXAPI api = WXAPIFactory.createWXAPI(context,
                wx_appId,
                false);
        api.registerApp(wx_appId);
    }

    public static void dealWechatPay(Context context,
                                     String appId,
                                     String partnerId,
                                     String prepayId,
                                     String nonceStr,
                                     String timeStamp,
                                     String packageValue,
                                     String sign) {
        //第一步：需要调用api接口,并且注册接口到微信的支付里面去
        mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context,
                wx_appId,
                true);
        // Registration happens before sendReq; the object is kept in the static field, replacing
        // any earlier one.
        mWxApi.registerApp(wx_appId);
        //第二步：需要新建一个PayReq,去调用微信里面去,将我们的参数都调用过去,可以在微信的api接口里面去看
        PayReq request = new PayReq();//调用微信支付的对象
        request.appId = appId;//我的微信appid
        request.partnerId = partnerId;//商户号
        request.prepayId = prepayId;//预支付交易会话ID 这几个参数都是服务器那边的
        request.nonceStr = nonceStr;//随机字符串
        request.timeStamp = timeStamp;//时间戳
        request.packageValue = packageValue;//扩展字段
        request.sign = sign;//签名字段 这几个参数都是服务器那边的
        // extData is a fixed value, while every other field is passed through from the caller
        // unchanged.
        request.extData = "app data";
        //发送请求  然后他会跳到微信那边去然后进行付款
        mWxApi.sendReq(request);
    }

    /**
     * 调起 支付宝
     *
     * @param payInfo
     */
    public static void dealAliPay(final Activity activity, String payInfo, OnClickPayListener listener) {
        // Saved before the thread starts so the handler can find it when the result arrives; a
        // second call before the first finishes replaces it, and the first payment's result then
        // goes to the second listener.
        onClickPayListener = listener;
        Runnable payRunnable = () -> {
            Log.i("eduol", payInfo);
            PayTask alipay = new PayTask(activity);
            //获取支付的状态
            String result = alipay.pay(payInfo, true);
            // pay blocks until the Alipay flow ends, which is why this runs on its own thread; the
            // result is handed to mHandler so the listener runs on the handler's looper thread
            // instead of this worker.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        //必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static OnClickPayListener onClickPayListener;

    public interface OnClickPayListener {
        void onClickPaySucess();

        void onClickPayFail();
    }

    /**
     * Message code linking worker messages to the branch in mHandler; messages with any other what
     * value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。
                     * 同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();//同步返回需要验证的信息
                    // Only status 9000 reaches onClickPaySucess; 8000 and every other status,
                    // including null, call onClickPayFail, so the 8000 branch and the final else
                    // give the same result.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Each listener call is guarded because dealAliPay may have been given a
                        // null listener.
                        if (onClickPayListener != null) {
                            onClickPayListener.onClickPaySucess();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (onClickPayListener != null) {
                                onClickPayListener.onClickPayFail();
                            }
                        } else {
                            // 其他值就可以判断为支付失败
                            if (onClickPayListener != null) {
                                onClickPayListener.onClickPayFail();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
