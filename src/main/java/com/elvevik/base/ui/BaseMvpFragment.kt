package com.elvevik.base.ui

import com.elvevik.base.AddressMvpView
import com.elvevik.base.BasePresenter

/**
 * MVP Fragment 基类
 */
abstract class BaseMvpFragment<T : BasePresenter<*>> : BaseUiFragment(),
    AddressMvpView
