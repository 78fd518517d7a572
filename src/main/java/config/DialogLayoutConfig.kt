package config

/**
 * 更新弹窗布局配置
 * [type] "CUSTOM" names a layout of the app's own; [layoutId] must hold the ids of layout_dialog_newversion.
 */
class DialogLayoutConfig(val type: String, val layoutId: Int)
