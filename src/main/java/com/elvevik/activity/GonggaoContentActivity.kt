/*
 * Shows one item received as JSON: onCreate parses the intent extra into a GonggaolistItemResp and
 * copies its creation time, title and content into three text views.
 */
package com.elvevik.activity

import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.GonggaolistItemResp
import kotlinx.android.synthetic.main.activity_gonggaocontent.*

public class GonggaoContentActivity : BaseUiActivity() {

    lateinit var data: GonggaolistItemResp;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gonggaocontent)
        titleBar?.setTitle("公告详情")
        // The string template means a missing extra reaches fromJson as the text null, not as a
        // null reference.
        data = CommonConfig.fromJson("${intent.getStringExtra("GonggaolistItemResp")}", GonggaolistItemResp::class.java)
        tv_gonggao_time.setText(data.createTime)
        tv_gonggao_title.setText(data.title)
        tv_gonggao_content.setText(data.content)
    }

}
