package com.elvevik.ui.pay;

import com.elvevik.base.AddressMvpView;

/** 支付页面视图接口。 */
public interface PayView extends AddressMvpView {

}
