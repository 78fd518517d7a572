/*
 * Builds the fragment view from a shared layout with a title container and a content container,
 * then drives subclasses through a fixed set of setup hooks. onCreateView first calls initTitle,
 * initLoadingView and initParams. One of these must call setLayout, which inflates the base layout
 * into rootView and fills it with the subclass layout, title bar, error view and footer view.
 * onCreateView returns that rootView, and onViewCreated runs the remaining hooks. onDestroyView
 * clears rootView, so every new view creation needs setLayout again.
 */
package com.elvevik.base.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.huayanglaobindriver.R
import com.elvevik.util.ScreenUtils
import com.elvevik.widgets.LoadingDialog

/**
 * Fragment 基类
 *  1. 提供统一的布局容器
 *  2. 管理标题栏、加载状态等
 */
abstract class BaseFragment : Fragment() {
    /**
     * Read only in initBaseLayout. When true, the title container is padded by the status bar
     * height and colored with getTitleColor, which must be a string Color.parseColor accepts.
     */
    open var statusBarEnabled = false  //false 不显示透明状态栏， true：显示
    /**
     * Captured at the start of onCreateView and used by initBaseLayout and initContentView, so
     * setLayout must not run before onCreateView.
     */
    lateinit var inflater: LayoutInflater
    private var container: ViewGroup? = null
    private var rootView: View? = null  // 根视图
    lateinit  var baseTitle: FrameLayout     // 标题容器
    lateinit var base_content: FrameLayout  // 内容容器
    private var titleBar: TitleBar? = null
    private var loadingLayout: ErrorView? = null
    private var footerView: FooterView? = null
    /**
     * 初始化布局视图
     *
     * @param savedInstanceState
     * @return
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        this.container = container!!
        initTitle()
        initLoadingView()
        initParams(savedInstanceState)
        // rootView is non-null only if setLayout ran inside one of the three hooks above;
        // otherwise the default Fragment implementation decides the view.
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    /**
     * 此方法用来获取Bundle携带数据
     */
    abstract fun initParams(savedInstanceState: Bundle?)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing rootView makes the next onCreateView rebuild the layout through setLayout
        // instead of returning a view from the destroyed hierarchy.
        rootView = null
        this.container = null
    }

    /**
     * 任务开始
     *
     * @param savedInstanceState
     */
    abstract fun initData(savedInstanceState: Bundle?)

    /**
     * 用于控件的初始化(自定义控件的初始化)
     */
    open fun initView() {}

    /**
     * 内容的初始化(子类可重写)
     */
    open fun initContent() {}

    /**
     * 加载数据(子类可重写)
     */
    open fun loadData() {}

    /**
     * 清除缓存的视图(子类可重写)
     */
    open fun clearCache() {}

    /**
     * 任务开始(用于view布局提交)
     */
    abstract fun initViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fixed order: data, custom controls, content, layout, listeners, then loading.
        initData(savedInstanceState)
        initView()
        initContent()
        initViews()
        initListener()
        loadData()
    }

    /**
     * 注册事件
     */
    abstract fun initListener()

    abstract fun initTitle()

    //创建标题
    abstract fun createTitleBar(): TitleBar?

    //创建加载界面
    abstract fun createLoadingView(): ErrorView?

    //创建底部视图
    abstract fun createFooterView(): FooterView?

    abstract fun getTitleColor():String

    /**
     * Searches only inside rootView; before setLayout or after onDestroyView, rootView is null and
     * the method returns null.
     */
    fun getCachedView(id: Int): View? {
        return if (rootView != null) rootView!!.findViewById<View>(id) as View else null
    }

    fun hideLoadingView() {
        // Does nothing when createLoadingView returned null or setLayout has not run yet.
        if (loadingLayout != null) {
            loadingLayout!!.hide()
        }
    }

    /**
     * 加载Loading
     */
    fun initLoadingView() {
        LoadingDialog(requireContext())
    }

    /**
     * 初始化布局视图
     */
    fun initContentView(layoutId: Int) {
        // 创建内容视图
        var inflate = inflater.inflate(layoutId, null)
        // The subclass layout is added first, so the error and footer views added later are drawn
        // above it in the FrameLayout.
        base_content!!.addView(inflate)


        // 初始化标题栏
        titleBar = createTitleBar()

        // 初始化错误状态视图
        loadingLayout = createLoadingView()

        // 初始化底部加载视图
        footerView = createFooterView()
        // 添加基础布局控件
        titleBar?.let {
            baseTitle!!.addView(it)
            it.getbt_back()?.setOnClickListener {
                activity?.finish()
            }
        }

        // 添加错误状态视图
        loadingLayout?.let {
            // Hidden before being added, so the subclass content is what shows first;
            // hideLoadingView hides it again later.
            it.hide()
            base_content!!.addView(it)
        }

        // 添加底部加载视图
        footerView?.let {
            // The footer starts hidden in the same way, below the error view in drawing order.
            it.hide()
            base_content!!.addView(it)
        }
    }

    fun setLayout(layoutId: Int) = initBaseLayout(layoutId)

    /**
     * 初始化布局
     */
    fun initBaseLayout(layoutId: Int) {
        // Inflated against the saved container with attachToRoot false, so the root gets layout
        // parameters from the container while the fragment manager does the attaching.
        var inflate = inflater.inflate(R.layout.fragment_basefragment, container, false)
        rootView = inflate
        // 初始化基础布局
        baseTitle = getCachedView(R.id.rl_title) as FrameLayout
        base_content = getCachedView(R.id.fl_body) as FrameLayout

        if (statusBarEnabled) {
            baseTitle!!.setPadding(0, ScreenUtils.getStatusHeight(requireContext()), 0, 0)
            baseTitle!!.setBackgroundColor(Color.parseColor(getTitleColor()))
        }
        // Must run after baseTitle and base_content are assigned above, because initContentView
        // adds views to both.
        initContentView(layoutId)
    }

}
