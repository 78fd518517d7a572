/*
 * Fragment that inflates the fragment_msg_order layout and adds no behaviour of its own. Its
 * view-created and destroy overrides only call the base class.
 */
package com.elvevik.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.huayanglaobindriver.R

/**
 * 消息页面
 *
 */
class OrderMsgFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // False for attachToRoot, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_msg_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
