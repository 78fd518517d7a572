/*
 * Shows the reviews for the driver whose id is kept in AppPrefs2. onCreate creates the presenter
 * and attaches this view, then initRecyclerView asks for the reviews and sets up the list. The
 * result comes back through showPingjias, which logs it, keeps it and hands it to the adapter.
 */
package com.elvevik.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.PingJiaAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.PingjiaResp
import com.elvevik.mvp.presenter.review.PingJiaPresenter
import com.elvevik.mvp.presenter.review.PingJiaView
import com.elvevik.util.AppPrefs2

class PingJiaActivity : BaseMvpActivity<PingJiaPresenter>() ,PingJiaView{

    private lateinit var adapter: PingJiaAdapter

    private var pingjias: List<PingjiaResp> = mutableListOf()
    override fun showPingjias(pingjias: MutableList<PingjiaResp>) {
        Log.e("getPingjiaSuccese", pingjias.toString())
        this.pingjias = pingjias
        adapter.setItems(this.pingjias)
    }
    private fun initRecyclerView() {
        // Uses the presenter, which onCreate assigns and attaches to this view before calling this
        // method.
        presenter.loadReviews( AppPrefs2.getDriverId())
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_pingjia).setLayoutManager(layoutManager)
        adapter = PingJiaAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_pingjia).setAdapter(adapter)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_pingjia)
        titleBar?.setTitle("评价分数")
        presenter = PingJiaPresenter()
        presenter.setView(this)
        initRecyclerView()
    }
}
