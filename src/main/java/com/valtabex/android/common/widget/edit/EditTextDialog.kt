/*
 * Builds a one-field AlertDialog from an EditOption each time showDialog is called. The hint also
 * serves as the title, cancel just closes the dialog, and the positive button passes the current
 * text to onConfirm.
 */
package com.valtabex.android.common.widget.edit

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * 单个输入框的对话框，确认时把输入内容交给onConfirm
 */
class EditTextDialog(
    private val context: Context,
    private val option: EditOption,
    private val onConfirm: (String) -> Unit
) {
    fun showDialog() {
        val editText = EditText(context).apply {
            inputType = option.inputType
            hint = option.hint
            setText(option.text)
            // Puts the cursor after the initial text, so typing adds to it.
            setSelection(option.text.length)
        }
        AlertDialog.Builder(context)
            .setTitle(option.hint)
            .setView(editText)
            .setNegativeButton("取消", null)
            .setPositiveButton(option.confirmText) { _, _ ->
                onConfirm(editText.text.toString())
            }
            .show()
    }
}
