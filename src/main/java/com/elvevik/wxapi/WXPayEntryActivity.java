/*
 * Receives WeChat SDK results in an Activity. The launching intent, or a redelivered one, goes to
 * handleIntent, which calls back onReq or onResp on this handler; onResp toasts an outcome for
 * each command type before closing.
 */
package com.elvevik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elvevik.common.AppConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        api.handleIntent(getIntent(), this);
        Toast.makeText(this, "handleIntent!", Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent, since this activity instance
		// is being reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Toast.makeText(this, "onResp!", Toast.LENGTH_SHORT).show();
		// Payment results map to three messages: OK, user cancel, and any other error code.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			Toast.makeText(this, 
					resp.errCode == BaseResp.ErrCode.ERR_OK ? "充值成功!" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "您已取消付款!" : "参数错误", 
					Toast.LENGTH_SHORT).show();
		}
		else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			Toast.makeText(this, 
					resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败", 
					Toast.LENGTH_SHORT).show();
					// Share results return here, so the activity stays open; payment and other
					// types fall through to finish.
					return ;
		}
		finish();
	}

}
