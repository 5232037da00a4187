/*
 * Callback contract for payment outcomes: success, failure, and cancel-or-fail.
 */
package com.belvibex.eduol.wxapi;

public interface OnCliclkPayListerener {
    //支付成功
    void onClickPaySucess();

    //失败
    void onClickPayFail();
    //取消失败
    void onClickPayCancelFail();
}
