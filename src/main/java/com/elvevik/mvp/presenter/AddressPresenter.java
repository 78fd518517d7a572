package com.elvevik.mvp.presenter;

import com.elvevik.base.AddressMvpView;
import com.elvevik.base.BasePresenter;

/**
 * 地址 Presenter。
 */
public final class AddressPresenter extends BasePresenter<AddressMvpView> {
}
