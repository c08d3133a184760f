// Stand-in for MNImageBrowser: a full-screen dialog paging through the images from a position, loaded by the engine.
package com.maning.imagebrowserlibrary

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class MNImageBrowser private constructor(private val context: Context) {
    private var position = 0
    private var engine: ImageEngine? = null
    private var images = ArrayList<String>()
    private var fullScreen = false

    fun setCurrentPosition(position: Int) = apply { this.position = position }

    fun setImageEngine(engine: ImageEngine) = apply { this.engine = engine }

    fun setImageList(images: ArrayList<String>) = apply { this.images = images }

    fun setFullScreenMode(fullScreen: Boolean) = apply { this.fullScreen = fullScreen }

    // The view is the one tapped; the browser opens over the whole screen.
    fun show(view: View) {
        // The tapped view is ignored and the browser is a Dialog in this stub, whereas
        // MNImageBrowser starts its own activity with an opening transition from that view.
        val theme = if (fullScreen) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Black_NoTitleBar
        val dialog = Dialog(context, theme)
        val indicator = TextView(context).apply { setTextColor(Color.WHITE) }
        val pager = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pager.layoutManager = layoutManager
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = FrameLayout(context).apply { layoutParams = RecyclerView.LayoutParams(-1, -1) }
                page.addView(ImageView(context), FrameLayout.LayoutParams(-1, -1))
                page.addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                page.setOnClickListener { dialog.dismiss() }
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val page = holder.itemView as FrameLayout
                page.getChildAt(1).visibility = View.VISIBLE
                engine!!.loadImage(context, images[position], page.getChildAt(0) as ImageView, page.getChildAt(1))
            }
        }
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val current = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (current >= 0) indicator.text = "${current + 1}/${images.size}"
            }
        })
        layoutManager.scrollToPosition(position)
        indicator.text = "${position + 1}/${images.size}"
        dialog.setContentView(FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager, FrameLayout.LayoutParams(-1, -1))
            addView(indicator, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        })
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = MNImageBrowser(context)
    }
}
