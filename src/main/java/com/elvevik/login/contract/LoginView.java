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
    void onLoginResult(LoginResp resp);

    /** 版本检测结果 */
    void onVersionResult(BaseResp<getVersionResp> resp);

    /** 验证码发送成功 */
    void onVerifyCodeResult(BaseNoDataResp resp);

    /** 注册结果 */
    void onRegisterResult(BaseNoDataResp resp);
}
