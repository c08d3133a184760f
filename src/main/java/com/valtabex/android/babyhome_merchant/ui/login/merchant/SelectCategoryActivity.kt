/*
 * Lets the user pick a parent category and then one of its children, and hands both back to the
 * calling screen. The activity reads the current picks from the launching intent, asks the view
 * model for the category tree, then fills the parent list with the whole tree and the child list
 * with the first parent's children. Tapping a parent moves the highlight and swaps in its
 * children. Tapping a child stores it, writes both picks into the intent and finishes with
 * RESULT_OK. Both adapters read and write the activity's category1 and category2 fields.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.LoginViewModel
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.entity.NameEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_select_category.*
import splitties.resources.color

class SelectCategoryActivity : WhiteActionBarActivity() {
    /**
     * The parent row equal to this value by == is drawn highlighted, and it is sent back as the
     * first result.
     */
    lateinit var category1: NameEntity
    lateinit var category2: NameEntity

    private val parentAdapter: ParentAdapter by lazy {
        ParentAdapter()
    }

    val childAdapter: ChildAdapter by lazy {
        ChildAdapter()
    }
    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_category)
        setActionBarTitle("选择品类")
        // A missing extra comes back null and the cast then throws, so the caller must always
        // supply both categories.
        category1 = intent.getSerializableExtra("category1") as NameEntity
        category2 = intent.getSerializableExtra("category2") as NameEntity
        initRecyclerView()
        getData()
    }

    private fun initRecyclerView() {
        parentRecycler.layoutManager = LinearLayoutManager(this)
        parentRecycler.adapter = parentAdapter
        childRecycler.layoutManager = LinearLayoutManager(this)
        childRecycler.adapter = childAdapter
    }

    private fun getData() {
        viewModel.getBusinessList { list ->
            category1 = list[0]
            parentAdapter.setNewInstance(list.toMutableList())
            childAdapter.setNewInstance(list[0].list)
        }
    }

    inner class ParentAdapter : BaseQuickAdapter<NameEntity, BaseViewHolder>(R.layout.item_category_layout) {

        override fun convert(holder: BaseViewHolder, item: NameEntity) {
            val container = holder.getView<RelativeLayout>(R.id.container)
            val textName = holder.getView<TextView>(R.id.textName)
            textName.text = item.name
            if (category1 == item) {
                container.setBackgroundColor(resources.getColor(R.color.white))
                textName.setTextColor(textName.context.color(R.color.colorPrimary))
            } else {
                container.setBackgroundColor(resources.getColor(R.color.color_f7f8f9))
                textName.setTextColor(textName.context.color(R.color.color333))
            }
            holder.itemView.setOnClickListener {
                category1 = item
                childAdapter.setNewInstance(item.list)
                // Every row is rebound so the earlier parent loses its highlight and the tapped
                // one gains it.
                notifyDataSetChanged()
            }
        }

    }

    inner class ChildAdapter : BaseQuickAdapter<NameEntity, BaseViewHolder>(R.layout.item_category_child_layout) {

        override fun convert(holder: BaseViewHolder, item: NameEntity) {
            val textName = holder.getView<TextView>(R.id.textName)
            val imageCheck = holder.getView<ImageView>(R.id.icon)
            textName.text = item.name
            // Until a child is tapped, category2 keeps the value from the intent, so only a child
            // equal to it shows the check icon.
            if (category2 == item) {
                textName.setTextColor(textName.context.color(R.color.colorPrimary))
                imageCheck.visibility = View.VISIBLE
            } else {
                textName.setTextColor(textName.context.color(R.color.color333))
                imageCheck.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                category2 = item
                // Return both selected categories to the caller
                intent.apply {
                    putExtra("category1", category1)
                    putExtra("category2", category2)
                }
                // The launching intent is reused as the result, so its other extras go back to the
                // caller too.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }
}
