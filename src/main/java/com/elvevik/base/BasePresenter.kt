/*
 * Gives MVP presenters a bound view, a network check that reports failure to that view, and a
 * main-thread coroutine scope for suspend work. setView or attachView must run before checkNetwork
 * or launchSafely, because both use the lateinit view. launchSafely shows any exception on the
 * view and calls onError. Then it runs onFinally and hides loading whether the block succeeded or
 * failed.
 */
package com.elvevik.base

import com.elvevik.common.BaseApplication
import com.elvevik.util.NetworkChecker
import com.elvevik.utils.ErrorMessages

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 基础 Presenter，提供 CoroutineScope 和通用结构
 */
open class BasePresenter<T : AddressMvpView> {
    /**
     * Reading this before setView or attachView throws UninitializedPropertyAccessException.
     */
    lateinit var view: T

    val mView: T get() = view

    /**
     * The JvmName stops this method clashing with the setter Kotlin generates for view, which has
     * the same JVM signature.
     */
    @JvmName("bindView") fun setView(view: T) {
        this.view = view
    }

    fun attachView(view: T) = setView(view)

    fun checkNetwork(): Boolean {
        if (NetworkChecker.isNetworkAvailable(BaseApplication.appContext)) {
            return true
        }
        view.showError("网络不可用")
        return false
    }


    /**
     * 协程作用域：默认使用 Dispatchers.Main + Job
     */
    val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + Job()) }

    /**
     * 安全执行挂起任务
     */
    fun launchSafely(
        block: suspend CoroutineScope.() -> Unit,
        onError: (Throwable) -> Unit = {},
        onFinally: () -> Unit = {},
    ) {
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                view.showError(ErrorMessages.getErrorMessage(e))
                onError(e)
            } finally {
                onFinally()
                // This runs after onFinally in every case, so the loading indicator is cleared on
                // success and on failure.
                view.hideLoading()
            }
        }
    }

    /**
     * launchSafely { } with only the block; launchRequest is the same call.
     */
    fun launchSafely(block: suspend CoroutineScope.() -> Unit) = launchSafely(block, {}, {})

    fun launchRequest(block: suspend CoroutineScope.() -> Unit) = launchSafely(block)

}
