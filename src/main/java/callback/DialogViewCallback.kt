/*
 * A single-method hook that receives the bound dialog view together with the UpdateConfig and
 * DialogLayoutConfig used to fill it.
 */
package callback

import android.view.View
import config.DialogLayoutConfig
import config.UpdateConfig

/**
 * 更新弹窗布局绑定回调
 * Called once the dialog's views hold the title, remark and buttons, before the dialog shows.
 */
interface DialogViewCallback {
    fun onViewBound(dialogView: View, config: UpdateConfig, layoutConfig: DialogLayoutConfig)
}
