/*
 * Lets the user edit a store's business days and opening and closing times, then save them. The
 * screen is prefilled from the "day" and "time" extras. Tapping the day row opens
 * BusinessDayActivity under request code 101, and its result is written back to the day view in
 * onActivityResult. Each time view opens showTimeSelector and writes the picked value into itself.
 * Saving sends the current text of all three views to StoreViewModel.updateTime, and on code 1000
 * it posts GOODS_REFRESH and closes.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.showTimeSelector
import com.valtabex.android.common.event.EventMessage
import splitties.toast.toast

class BusinessHoursActivity : WhiteActionBarActivity() {
    private val viewModel: StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_hours)
        setActionBarTitle("营业时间")
        // The view texts are read at click time, so any picker results written earlier are what
        // gets sent; the id falls back to 0 when the extra is absent.
        setConfirmButtonOnClickListener("保存") {
            viewModel.updateTime(
                intent.getIntExtra("id", 0),
                findViewById<TextView>(R.id.businessDay).text.toString(),
                findViewById<TextView>(R.id.startTime).text.toString(),
                findViewById<TextView>(R.id.endTime).text.toString()
            ) {
                toast(it.message)
                // Only code 1000 counts as success; any other code just shows the message and
                // keeps the screen open so the user can retry.
                if (it.code == 1000) {
                    postEvent(EventMessage.EventState.GOODS_REFRESH, "")
                    finish()
                }
            }
        }

        val businessDayLayout = findViewById<RelativeLayout>(R.id.businessDayLayout)
        val businessDay = findViewById<TextView>(R.id.businessDay)
        intent.getStringExtra("day")?.let { businessDay.text = it }

        businessDayLayout.setOnClickListener {
            // The request code 101 must stay equal to the one checked in onActivityResult, or the
            // chosen days are never shown.
            Internals.internalStartActivityForResult(
                this,
                BusinessDayActivity::class.java,
                101,
                arrayOf(
                    "id" to intent.getIntExtra("id", 0),
                    "day" to businessDay.text
                )
            )
        }

        // "time" is expected as "start-end"
        val times = intent.getStringExtra("time")!!.split("-")

        val startTime = findViewById<TextView>(R.id.startTime)
        startTime.text = times[0]

        val endTime = findViewById<TextView>(R.id.endTime)
        endTime.text = times[1]

        findViewById<TextView>(R.id.startTime).setOnClickListener {
            showTimeSelector(
                "开始时间"
            ) {
                findViewById<TextView>(R.id.startTime).text = it
            }
        }
        findViewById<TextView>(R.id.endTime).setOnClickListener {
            showTimeSelector("结束时间") {
                findViewById<TextView>(R.id.endTime).text = it
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent, a result that is not RESULT_OK, or any other request code leaves
        // the day view unchanged.
        data?.let { it ->
            if (resultCode == RESULT_OK && requestCode == 101) {
                findViewById<TextView>(R.id.businessDay).text = it.getStringExtra("day")
            }
        }
    }
}
