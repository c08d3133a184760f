/*
 * Lets the user create, rename or delete one goods category, taking its id and current name from
 * the launching intent. Save checks the name, then calls StoreViewModel.addGoodsCategory with a
 * null id for a new category or the existing id for an edit. Delete first asks for confirmation in
 * a dialog, then calls deleteGoodsCategory. Both callbacks toast the returned message, and only on
 * code 1000 post CATEGORY_REFRESH and finish, so listing screens reload.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import splitties.toast.toast

class CategoryEditActivity : WhiteActionBarActivity(){
    private val viewModel: StoreViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_edit)
        // An id of 0 means a new category is being created
        setActionBarTitle(if (intent.getIntExtra("id", 0)==0) "添加分类" else "编辑分类")
        // The delete button is hidden in create mode because there is no stored category to remove
        // yet.
        findViewById<ShapeTextView>(R.id.delete).visibility=if (intent.getIntExtra("id", 0)==0) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.edit).setText(intent.getStringExtra("name"))
        setConfirmButtonOnClickListener("保存"){
            // isBlank also rejects names made only of spaces, but an accepted name is sent as
            // typed, without trimming.
            if (findViewById<EditText>(R.id.edit).text.isBlank()){
                toast("分类名不能为空")
                return@setConfirmButtonOnClickListener
            }
            // Turns the 0 sentinel into null so one add call serves both cases; for example, an id
            // extra of 7 gives 7, and a missing extra gives null.
            val id=if (intent.getIntExtra("id", 0)==0) null else intent.getIntExtra("id", 0)
            viewModel.addGoodsCategory(id,findViewById<EditText>(R.id.edit).text.toString()){
                toast(it.message)
                // For any other code the screen stays open with the user's input, so they can
                // retry.
                if (it.code==1000){
                    postEvent(EventMessage.EventState.CATEGORY_REFRESH, "")
                    finish()
                }
            }
        }
        findViewById<ShapeTextView>(R.id.delete).setOnClickListener {

            AnyLayer.dialog(this).apply {
                contentView(R.layout.dialog_simple_layout)
                backgroundColorRes(R.color.dialog_bg)
                gravity(Gravity.CENTER)
                bindData { dialog: Layer ->
                    dialog.getView<TextView>(R.id.hint2).text = "删除分类后，分类下对应的商品也会被删除，您确定删除吗？"
                    dialog.getView<TextView>(R.id.ok).setOnClickListener { v: View? ->
                        viewModel.deleteGoodsCategory(intent.getIntExtra("id", 0)){
                            toast(it.message)
                            if (it.code==1000){
                                postEvent(EventMessage.EventState.CATEGORY_REFRESH, "")
                                finish()
                            }
                        }
                        // The dialog is dismissed as soon as the request is issued, not inside its
                        // callback.
                        dialog.dismiss()
                    }
                }
                // Cancel closes the dialog without sending any request.
                onClickToDismiss(R.id.cancel)
            }.show()
        }
    }
}
