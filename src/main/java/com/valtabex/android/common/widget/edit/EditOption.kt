package com.valtabex.android.common.widget.edit

/**
 * EditTextDialog的输入配置
 * @param inputType 输入类型，如InputType.TYPE_CLASS_NUMBER
 * @param hint 输入框提示，同时作为对话框标题
 * @param confirmText 确认按钮文字
 * @param text 输入框初始内容
 */
data class EditOption(
    val inputType: Int,
    val hint: String,
    val confirmText: String,
    val text: String
)
