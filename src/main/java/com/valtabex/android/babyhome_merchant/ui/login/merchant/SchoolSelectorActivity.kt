/*
 * Shows a searchable, pull-to-refresh list of schools loaded through LoginViewModel and hands the
 * tapped school back to the caller. onCreate wires the back button and search key, sets up the
 * list, starts the first load, then reads the current choice from the launching intent under
 * "school". Each load replaces the adapter's rows and hides the spinner later; rows compare
 * themselves with that choice to pick their look.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.LoginViewModel
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.entity.IdEntity
import com.valtabex.android.common.initSystemBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_school_selector.*

import splitties.resources.color

class SchoolSelectorActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val viewModel by viewModels<LoginViewModel>()
    /**
     * Read in onCreate and compared against every row in convert.
     */
    private var selectedEntity: IdEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_selector)
        initSystemBar(titleBar = toolbar)
        back_layout.setOnClickListener {
            onBackPressed()
        }

        searchEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                closeSoftKeyInput()
                onRefresh()
            }
            // Returning false leaves the editor's default handling of the action in place.
            false
        }
        initRecyclerView()
        onRefresh()
        // The cast requires the caller to pass an IdEntity under "school"; a missing extra makes
        // this cast throw.
        selectedEntity = intent.getSerializableExtra("school") as IdEntity
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val emptyView = View.inflate(this, R.layout.empty_school_layout, null)
        adapter.setEmptyView(emptyView)
    }

    override fun onRefresh() {
        // The current search text is the filter, so the refresh gesture and the search key both
        // reload with what is typed.
        viewModel.getSchoolList(searchEdit.text.toString()) {
            stopRefresh()
            adapter.setNewInstance(it.toMutableList())
        }
    }

    private fun stopRefresh() {
        refreshLayout?.let {
            // The spinner is cleared 800 ms after the results arrive rather than at once.
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
    }

    /**
     * Lazy, so the adapter is built on first use in initRecyclerView.
     */
    private val adapter by lazy { Adapter() }

    inner class Adapter :
        BaseQuickAdapter<IdEntity, BaseViewHolder>(R.layout.item_school_layout) {
        override fun convert(holder: BaseViewHolder, item: IdEntity) {
            val tvName = holder.getView<TextView>(R.id.name)
            tvName.text = item.name
            val icon = holder.getView<ImageView>(R.id.icon)
            val selectedIcon = holder.getView<ImageView>(R.id.selectedIcon)
            // A highlighted row needs its item to equal the stored selection; with no match, every
            // row takes the plain colour and icon.
            if (selectedEntity == item) {
                selectedIcon.visibility = View.VISIBLE
                tvName.setTextColor(tvName.context.color(R.color.colorPrimary))
                icon.setBackgroundResource(R.mipmap.ic_school_selected)
            } else {
                selectedIcon.visibility = View.GONE
                tvName.setTextColor(tvName.context.color(R.color.color333))
                icon.setBackgroundResource(R.mipmap.ic_school)
            }
            holder.itemView.setOnClickListener {
                // putExtra returns the launching intent itself, which is reused as the result
                // carrying the tapped school.
                val resultIntent = intent.putExtra("school", item)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

    }
}
