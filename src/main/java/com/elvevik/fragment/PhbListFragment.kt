/*
 * Shows one ranking page: a header with the driver's own entry and a list of ranked entries, both
 * filled from DriverApi.getDriverRanking. The ranking type and status ride in the fragment's
 * arguments and go into every request. initViews attaches a LinearLayoutManager and a
 * phbListAdapter to the RecyclerView, and loadRanking later hands that adapter each new list.
 * onResume calls loadRanking, so the data is fetched again each time the page resumes. findView
 * caches looked-up views by id until onDestroyView clears the cache.
 */
package com.elvevik.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.getDriverPhbReq
import com.elvevik.data.procotol.getPhbListItem
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DateUtils
import com.elvevik.utils.ErrorMessages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.elvevik.adapter.phbListAdapter

class PhbListFragment(): BaseUiFragment() {

    // Both ride in the arguments, so a fragment the system recreates keeps them.
    constructor(phbtype:String, phbstatus:String) : this() {
        arguments = Bundle().apply { putString("phbtype", phbtype); putString("phbstatus", phbstatus) }
    }

    /**
     * Read from the arguments on each access; requireArguments throws if no arguments are set, and
     * a missing key becomes the text "null" through toString.
     */
    val phbtype: String
        get() = requireArguments().getString("phbtype").toString()

    val phbstatus: String
        get() = requireArguments().getString("phbstatus").toString()

    private lateinit var adapter: phbListAdapter

    /**
     * Holds the most recent list handed to the adapter.
     */
    private var itemList: List<getPhbListItem> = ArrayList()

    /**
     * View cache for findView, keyed by view id and created on the first lookup.
     */
    private var mCacheView: HashMap<Int, View>? = null

    override fun createTitleBar(): TitleBar? {
        return null
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * loadRanking needs the adapter set here, since reading the lateinit adapter before this runs
     * throws.
     */
    override fun initViews() {
        val layoutManager= LinearLayoutManager(requireActivity())
        findView<RecyclerView>(R.id.recycler_phblist)!!.layoutManager = layoutManager
        adapter = phbListAdapter(requireActivity())
        findView<RecyclerView>(R.id.recycler_phblist)!!.adapter = adapter
    }

    override fun initParams(bundle: Bundle?) {
        initBaseLayout(com.huayanglaobindriver.R.layout.fragment_phb_list)
    }

    override fun retry() {

    }

    override fun initView() {

    }

    /**
     * Returns the cached view for id, or looks it up in this fragment's view and caches it.
     * Returns null without caching when the view isn't created or the id isn't found, so a later
     * call tries again. The cast is unchecked, so a wrong T fails only where the result is used.
     */
    fun <T : View> findView(id: Int): T? {
        if (mCacheView == null) {
            mCacheView = HashMap()
        }
        var view = mCacheView!![id]
        if (view == null) { // 从布局中获取控件
            view = this.view?.findViewById<View>(id) ?:return null
            mCacheView!![id] = view
        }
        return view as T
    }

    override fun clearCache() {
        mCacheView?.clear()
    }

    /**
     * The cached views belong to the hierarchy being destroyed; clearing them keeps a recreated
     * view from being served stale ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    @SuppressLint("SetTextI18n")
    fun loadRanking() {
        // Runs on the main thread, so the view updates below need no thread switch. GlobalScope
        // isn't tied to the fragment, so the request can outlive the page.
        GlobalScope.launch(Dispatchers.Main) {
            val getDriverPhbReq= getDriverPhbReq()
            getDriverPhbReq.serviceid=AppPrefs2.driverId
            getDriverPhbReq.tenantid=AppPrefs2.tenantId
            getDriverPhbReq.flag=phbtype
            // Status "A" fills day and "B" fills month, both with today's date as yyyy-MM-dd. Any
            // other status leaves both unset and sends only serviceid, tenantid and flag.
            when(phbstatus)
            {
                "A"->
                    getDriverPhbReq.day= DateUtils.formatNow("yyyy-MM-dd")
                "B"->
                    getDriverPhbReq.month=DateUtils.formatNow("yyyy-MM-dd")
            }
            val driverApi = ApiClient.getInstance().createService(DriverApi::class.java)
            // A failed request shows its message; the page may be gone by then.
            var resp= try { driverApi.getDriverRanking(getDriverPhbReq) } catch (e: Exception) {
                context?.let { Toast.makeText(it, ErrorMessages.getErrorMessage(e), Toast.LENGTH_SHORT).show() }
                return@launch
            }
            // The request can finish after onDestroyView; with no view, findView returns null and
            // the !! calls below would throw.
            if (view == null) return@launch
            // Only code 200 changes the screen. Any other code shows the server's message and
            // leaves the previous header and list as they were.
            if (resp.code==200)
            {
                // The header shows the first myInfo entry. An empty or missing list leaves the
                // header untouched.
                if ((resp.data?.myInfo?.size ?: 0)>0)
                {
                    findView<TextView>(R.id.tv_phb_name)!!.text=resp.data?.myInfo?.get(0)?.realName
                    // For example, num 12 shows "12单" and totalAmount 350.5 shows "350.5元".
                    findView<TextView>(R.id.tv_phb_num)!!.text="${resp.data?.myInfo?.get(0)?.num}单"
                    findView<TextView>(R.id.tv_phb_money)!!.text="${resp.data?.myInfo?.get(0)?.totalAmount}元"

                    // Ranks "1", "2" and "3" hide the text and show a medal image instead; any
                    // other value, for example "7", is shown as text and the image is hidden.
                    when(resp.data?.myInfo?.get(0)?.ranking)
                    {
                        "1"->
                        {
                            findView<TextView>(R.id.tv_phb_rank)!!.visibility=View.GONE
                            findView<ImageView>(R.id.iv_phb_rank)!!.visibility=View.VISIBLE
                            findView<ImageView>(R.id.iv_phb_rank)!!.setImageDrawable(resources.getDrawable(com.huayanglaobindriver.R.mipmap.icon_phb_one))
                        }
                        "2"->
                        {
                            findView<TextView>(R.id.tv_phb_rank)!!.visibility=View.GONE
                            findView<ImageView>(R.id.iv_phb_rank)!!.visibility=View.VISIBLE
                            findView<ImageView>(R.id.iv_phb_rank)!!.setImageDrawable(resources.getDrawable(com.huayanglaobindriver.R.mipmap.icon_phb_two))
                        }
                        "3"->
                        {
                            findView<TextView>(R.id.tv_phb_rank)!!.visibility=View.GONE
                            findView<ImageView>(R.id.iv_phb_rank)!!.visibility=View.VISIBLE
                            findView<ImageView>(R.id.iv_phb_rank)!!.setImageDrawable(resources.getDrawable(com.huayanglaobindriver.R.mipmap.icon_phb_three))
                        }
                        else->
                        {
                            findView<TextView>(R.id.tv_phb_rank)!!.text=resp.data?.myInfo?.get(0)?.ranking
                            findView<TextView>(R.id.tv_phb_rank)!!.visibility=View.VISIBLE
                            findView<ImageView>(R.id.iv_phb_rank)!!.visibility=View.GONE
                        }
                    }

                }

                // Each load replaces the whole list rather than appending to it; a missing list
                // empties it.
                itemList=resp.data?.driverrank ?: ArrayList()
                adapter.setData(itemList)
            } else Toast.makeText(requireContext(), resp.msg, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Every resume triggers a fresh request, including switching back to this page.
     */
    override fun onResume() {
        super.onResume()
        loadRanking()

    }
}
