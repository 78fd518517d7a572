package com.elvevik.login.contract;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.LoginResp;
import com.elvevik.data.procotol.getVersionResp;

/**
 * 登录 MvpView
 */
public interface LoginView extends AddressMvpView {

    /** 登录成功 */
    void onLoginSuccess(LoginResp resp);

    /** 版本检测结果 */
    void onVersionChecked(BaseResp<getVersionResp> resp);

    /** 验证码发送成功 */
    void onCodeSent(BaseNoDataResp resp);

    /** 登录失败 */
    void onLoginFailed(BaseNoDataResp resp);
}
