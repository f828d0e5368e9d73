/*
 * Receives the WeChat open SDK's share callbacks and hands them to an inner handler object.
 * onCreate builds a WXApiHandler, which registers the SDK API under the share app id and lets the
 * SDK parse the launching intent; later intents arrive through onNewIntent and take the same path.
 * The SDK then calls onReq or onResp, and the activity forwards both to the handler. For
 * send-message responses, the handler reports success, cancel or failure to ShareHelper, keyed by
 * the transaction string. The activity is finished after every request or response.
 */
package com.drasatro.plw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasatro.plw.R;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.component.ShareHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String tag = WXEntryActivity.class.getSimpleName();
    BaseHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnlineConfig.getShareSdkConfig();
        // The handler must exist before handleNewIntent, onReq or onResp run, because each of
        // those forwards to it directly.
        handler = new WXApiHandler(this);
        handler.handleCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handler.handleNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        handler.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        handler.onResp(resp);
    }

    /**
     * Lifecycle hooks the activity delegates to; through IWXAPIEventHandler the same object also
     * receives the SDK's onReq and onResp.
     */
    abstract class BaseHandler implements IWXAPIEventHandler {
        Activity activity;

        BaseHandler(Activity a) {
            activity = a;
        }

        protected abstract void handleCreate(Bundle savedInstanceState);

        protected abstract void handleNewIntent(Intent intent);
    }

    class WXApiHandler extends BaseHandler {

        /**
         * Set in handleCreate; handleNewIntent uses it, so handleCreate must have run first.
         */
        private IWXAPI api;

        WXApiHandler(Activity a) {
            super(a);
        }

        private void finishActivity() {
            finish();
        }

        /**
         * The media object is cast to WXAppExtendObject, so a message carrying any other media
         * type throws ClassCastException here before the activity finishes.
         */
        private void showMessage(ShowMessageFromWX.Req req) {
            WXMediaMessage msg = req.message;
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("description: ");
            msgBuilder.append(msg.description).append("\n");

            msgBuilder.append("extInfo: ");
            msgBuilder.append(obj.extInfo).append("\n");

            msgBuilder.append("filePath: ");
            msgBuilder.append(obj.filePath);
            finishActivity();
        }

        @Override
        public void handleCreate(Bundle savedInstanceState) {
            // The false argument turns off the SDK's signature check for this API instance.
            api = WXAPIFactory.createWXAPI(activity, getResources().getString(R.string.wxappid_share), false);
            // A failure while parsing the launching intent is printed and swallowed, so creation
            // still completes.
            try {
                api.handleIntent(getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void handleNewIntent(Intent intent) {
            // Storing the intent first makes later getIntent calls return it; the SDK then
            // dispatches it to onReq or onResp.
            setIntent(intent);
            api.handleIntent(intent, this);
        }

        @Override
        public void onReq(BaseReq baseReq) {
            // Both recognised request types end the activity, and unknown types fall to default,
            // after which the activity is finished anyway.
            switch (baseReq.getType()) {
                case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
                    finishActivity();
                }
                break;
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                    showMessage((ShowMessageFromWX.Req) baseReq);
                    break;
                default:
                    break;
            }
            finish();
        }

        @Override
        public void onResp(BaseResp resp) {
            // Responses of any other type are not reported to ShareHelper, but the activity still
            // finishes below.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                String transaction = resp.transaction;
                // Only OK is reported as success. User cancel, auth denied and unsupported are
                // reported as cancel, and every other code, including unknown ones, as a failure.
                // The transaction string is handed back to ShareHelper unchanged.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ShareHelper.notifySuccess(transaction);
                        break;
                    default:
                        ShareHelper.notifyFail(transaction);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ShareHelper.notifyCancel(transaction);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ShareHelper.notifyCancel(transaction);
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        ShareHelper.notifyCancel(transaction);
                        break;
                }
            }
            finish();
        }
    }
}
