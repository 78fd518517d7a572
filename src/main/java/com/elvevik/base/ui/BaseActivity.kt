/*
 * Wraps every subclass layout in a shared frame with a title area and a body area. Each instance
 * is tracked in AppManager and owns a loading dialog, and it can optionally listen on EventBus.
 * onCreate registers for events and builds the dialog. setContentView builds the frame and asks
 * createTitleBar for the bar. onResume and onPause toggle keep-screen-on on a view of the base
 * layout. onDestroy undoes what onCreate set up. Subclasses supply the status bar color, and may
 * opt into events or out of the status bar padding.
 */
package com.elvevik.base.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.huayanglaobindriver.R
import com.elvevik.activity.MainActivity
import com.elvevik.common.AppManager
import com.elvevik.data.procotol.EventMessage
import com.elvevik.service.ServiceStatus
import com.elvevik.util.AppPrefs2
import com.elvevik.util.EventBusUtils
import com.elvevik.util.ScreenUtils
import com.elvevik.util.ToastHelper
import com.elvevik.util.VoicePlayer
import com.elvevik.widgets.LoadingDialog
import kotlinx.android.synthetic.main.activity_baseactivity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), BaseView{
    // 标题栏
    var titleBar: TitleBar? = null

    /**
     * 获取标题栏颜色
     */
    protected abstract fun getStatusBarColor():String

    /**
     * Read only inside setContentView, so setStatusBarEnabled(false) must be called before
     * setContentView to skip the status and navigation bar padding and the title background color.
     */
    private var statusBarEnabled = true

    /**
     *  是否支持沉浸式状态栏
     */
    open fun setStatusBarEnabled(enabled: Boolean) {
        this.statusBarEnabled = enabled
    }
    /**
     * Both containers come from the base layout and stay null until setContentView runs.
     */
    private var titleLayout: FrameLayout? = null
    private var bodyLayout: FrameLayout? = null
    /**
     * 加载对话框
     */
    lateinit var mLoadingDialog: LoadingDialog


    /**
     * 是否注册事件分发(用于外部自定义)
     */
    protected open fun isRegisterEvents(): Boolean {
        // Read in both onCreate and onDestroy, so an override must return the same value for the
        // whole life of the activity, or registration and unregistration fall out of step.
        return false
    }

    private fun registerIfNeeded() {
        if (isRegisterEvents()) {
            EventBusUtils.register(this)
        }
    }



    //收到事件的处理
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    open fun onReceiveStickyEvent(event: EventMessage<*>){
    }

    //收到事件的处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceiveEvent(event: EventMessage<*>){
        // Code 1001 is the only code handled here and all other codes are ignored. Events arrive
        // only if isRegisterEvents returned true at onCreate.
        when(event.code){
            1001->{
                ToastHelper.cancel()
                // With the screen on, MainActivity is started. With the screen off, nothing is
                // started and the pause-cancel-order flag is stored in AppPrefs2 instead.
                if(ServiceStatus.ScreenState.isOn()){
                    startActivity<MainActivity>()
                }else{
                    AppPrefs2.instance.setPauseCancelOrder(true)
                }
            }

            else->{}
        }
    }

    private fun initLoadingDialog(){
        // Created in onCreate, so the lateinit dialog is ready for subclass code after
        // super.onCreate, and onDestroy can dismiss it without a check.
        mLoadingDialog = LoadingDialog(this)
    }
    fun showMessage(msg: String?){
        // Speaks the text through VoicePlayer rather than showing it; the ?. call skips playback
        // when getInstance returns null.
        VoicePlayer.getInstance()?.play(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerIfNeeded()
        initLoadingDialog();
        AppManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        // Reverses onCreate: dismisses the dialog, drops this instance from AppManager and
        // unregisters using the same isRegisterEvents test that guarded registration.
        mLoadingDialog.dismiss()
        AppManager.getInstance().finishActivity(this)
        if (isRegisterEvents()) {
            EventBusUtils.unregister(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // ll_all is a view of activity_baseactivity, so this needs setContentView to have run; the
        // screen is kept awake only while the activity is resumed.
        ll_all.keepScreenOn = false
        super.onPause()
    }

    override fun onResume() {
        ll_all.keepScreenOn = true
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     *  设置布局
     *  1. 加载基础布局
     *  2. 添加标题栏和内容区域
     *  3. 处理沉浸式状态栏
     *  4. 子类实现 createTitleBar() 自定义标题栏
     */
    override fun setContentView(layoutId: Int) {

        // The caller's layoutId is not installed directly; the shared base layout is, and layoutId
        // is inflated into its body container further down.
        super.setContentView(R.layout.activity_baseactivity)

        // 初始化基础布局
        titleLayout = findViewById(R.id.rl_title)
        bodyLayout = findViewById(R.id.fl_body)
        // 设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These flags let the window draw behind the system bars, which is why the title
            // container is padded by the status bar height and the body by the navigation bar
            // height below.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            if (statusBarEnabled) {
                titleLayout?.setPadding(0, getStatusBarHeight(this), 0, 0)
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // getStatusBarColor must return a form such as "#FFFFFF".
                titleLayout?.setBackgroundColor(Color.parseColor(getStatusBarColor()))
                bodyLayout?.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeight(this))
            }
        }
        // 创建并添加标题栏
        titleBar = createTitleBar()
        // The title bar is optional: a null from createTitleBar leaves the title container empty.
        // When a bar exists, its back button finishes this activity.
        titleBar?.let {
            titleLayout?.addView(it)
            it.getbt_back()?.setOnClickListener {
                finish()
            }
        }
        // 创建并添加内容区域
        var inflate = layoutInflater.inflate(layoutId, null)
        // Inflated without a parent, so the layout's root keeps none of its layout_ attributes and
        // gets the body FrameLayout's default parameters.
        bodyLayout?.addView(inflate)
    }

    /**
     * 获取当前标题栏实例
     */
    @JvmName("currentTitleBar") fun getTitleBar(): TitleBar? = titleBar

    /**
     * Looks up the platform dimension named status_bar_height. A resource id of 0 means the
     * resource was not found, and 0 is then returned so no top padding is added.
     */
    open fun getStatusBarHeight(context: Context):Int {
        //状态栏高度对应的尺寸资源名
        val state_bar_height = "status_bar_height"
        //获得状态栏高度的资源id
        val resourceId: Int = context.getResources().getIdentifier(state_bar_height, "dimen", "android")
        //判断resourceId大于0表示可用
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId)
        }
        return 0
    }

}
