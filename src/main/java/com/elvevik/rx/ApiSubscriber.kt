/*
 * Both paths call hideLoading, and Rx delivers only one of onCompleted or onError, so loading is
 * hidden once per call.
 */
package com.elvevik.rx

import com.elvevik.base.AddressMvpView
import com.elvevik.utils.ErrorMessages
import rx.Subscriber

/**
 * Subscriber for the Rx API calls: callers handle onNext. The end of a call hides the view's
 * loading, and a failure also shows its message, as BasePresenter.launchSafely does.
 */
abstract class ApiSubscriber<T>(private val view: AddressMvpView) : Subscriber<T>() {
    override fun onCompleted() {
        view.hideLoading()
    }

    override fun onError(e: Throwable) {
        view.hideLoading()
        // A Throwable that is not an Exception is wrapped in a RuntimeException, because
        // ErrorMessages takes an Exception.
        view.showError(ErrorMessages.getErrorMessage(e as? Exception ?: RuntimeException(e)))
    }
}
