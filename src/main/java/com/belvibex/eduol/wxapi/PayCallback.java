/*
 * Process-wide singleton holding one payment-result listener, so the code that starts a payment
 * can store it and WXPayEntryActivity can fetch it when WeChat replies; each set call replaces the
 * previous listener.
 */
package com.belvibex.eduol.wxapi;

public class PayCallback {

    //单例对象
    private static  PayCallback callback;

    //私有构造，禁止外部创建
    private PayCallback() {
    }

    //使用单例设计模式，对当前Callback对象进行创建
    public static PayCallback getIntence() {
        if (callback == null) {
            synchronized (PayCallback.class) {
                // The second null check stops two threads that both passed the first check from
                // each creating an instance.
                if (callback == null) {
                    callback = new PayCallback();
                }
            }
        }
        return callback;
    }

    //支付结果回调
    private OnCliclkPayListerener onAddMemberCallBack;

    //设置支付结果回调
    public void setOnAddMemberCallBack(OnCliclkPayListerener onAddMemberCallBack) {
        this.onAddMemberCallBack = onAddMemberCallBack;
    }

    //获取支付结果回调
    public OnCliclkPayListerener getOnAddMemberCallBack() {
        return onAddMemberCallBack;
    }
}
