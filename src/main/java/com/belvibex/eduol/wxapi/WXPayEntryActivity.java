/*
 * Activity that receives requests and responses sent back from WeChat and closes itself after
 * handling each one. For a payment response it reads the listener from the PayCallback singleton
 * and reports success on error code 0 and failure on any other code, including user cancel (-2).
 * Other response types are only cast to their specific response classes; no field of those objects
 * is used afterwards.
 */
package com.belvibex.eduol.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXPayEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onReq(BaseReq req) {
        // Only the get-message command is routed, to goToGetMsg; every request ends with finish.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            default:
                break;
        }

        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            //支付回调
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // Requires a listener set on PayCallback beforehand: getOnAddMemberCallBack
                // returns null otherwise and each branch below then throws a NullPointerException.
                if (resp.errCode == 0) {
                    //支付成功 错误码：0
                    PayCallback.getIntence().getOnAddMemberCallBack().onClickPaySucess();
                    finish();
                } else if (resp.errCode == -2) {
                    //用户取消 错误码：-2
                    PayCallback.getIntence().getOnAddMemberCallBack().onClickPayFail();
                    finish();
                } else {
                    //其他错误
                    PayCallback.getIntence().getOnAddMemberCallBack().onClickPayFail();
                    finish();
                }
                break;
            default:
                break;
        }

        // This second switch runs for every response, including payment ones already handled
        // above, whose type falls to default here before finish runs again.
        int errCode = resp.errCode;

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                String code = ((SendAuth.Resp) resp).code;
            }
            break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: {
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            }
            break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            }
            break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW: {
                WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) resp;
            }
            break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW: {
                WXOpenBusinessWebview.Resp launchMiniProgramResp = (WXOpenBusinessWebview.Resp) resp;
            }
            break;
            default:
                break;
        }
        finish();
    }

    /**
     * Called for get-message requests; with an empty body, such requests only close the activity.
     */
    private void goToGetMsg() {

    }
}
