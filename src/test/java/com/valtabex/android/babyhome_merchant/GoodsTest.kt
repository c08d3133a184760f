/*
 * Exercises the store-management screens for categories and goods end to end, by clicking real
 * views and then reading both the views and the test server's shop. layout and row force a fixed
 * 480x800 measure and layout pass so a RecyclerView binds the row at a position, and launch and
 * next from MineScreens move between screens. category builds fixtures through the category screen
 * and StoreViewModel. Tests that leave categories or goods behind remove them at the end under the
 * server's lock, so later tests see the seed shop unchanged.
 */
package com.valtabex.android.babyhome_merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.huantansheng.easyphotos.EasyPhotosActivity
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.valtabex.android.babyhome_merchant.api.GoodsEntity
import com.valtabex.android.babyhome_merchant.ui.store.CategoryEditActivity
import com.valtabex.android.babyhome_merchant.ui.store.GoodsSortActivity
import com.valtabex.android.babyhome_merchant.ui.store.NewGoodsActivity
import com.valtabex.android.babyhome_merchant.ui.store.StoreShopManageActivity
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Category
import server.MerchantServer
import java.io.File

class GoodsTest : MineScreens() {
    /**
     * Reads the seed merchant's shop from the server on each access, and the !! requires that
     * merchant to have a shop.
     */
    private val shop get() = server.merchants.first { it.mobile == MerchantServer.SEED_PHONE }.shop!!
    /**
     * Created lazily on first use, and used only to add goods directly without the form.
     */
    private val vm by lazy { StoreViewModel() }

    private fun layout(view: View) {
        // EXACTLY specs give the list a fixed viewport. Without a measure and layout pass no view
        // holders exist, and findViewHolderForAdapterPosition returns null.
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first puts the row inside the 800-pixel viewport before the layout pass binds
        // it.
        list.scrollToPosition(position)
        layout(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun save(activity: Activity) = activity.findViewById<View>(R.id.rightText).performClick()
    /**
     * The confirmation view is taken as the last child added to the activity's content frame, and
     * its ok button is clicked there.
     */
    private fun confirmDialog(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content).run { getChildAt(childCount - 1) }.findViewById<View>(R.id.ok).performClick()

    @Suppress("UNCHECKED_CAST")
    private fun goodsOf(list: RecyclerView) = (list.adapter as BaseQuickAdapter<GoodsEntity, *>).data

    /** A category of the seed shop added on CategoryEditActivity, with [goods] (name to price) added through the app's call. */
    private fun category(name: String, vararg goods: Pair<String, String>): Category {
        val add = launch(CategoryEditActivity::class.java)
        add.type(R.id.edit, name)
        save(add)
        waitUntil { add.isFinishing }
        val c = shop.categories.first { it.name == name }
        var answers = 0
        goods.forEachIndexed { i, (n, p) ->
            val body = mapOf("goodsCategoryId" to c.id, "name" to n, "image" to shop.logo, "introduce" to "", "price" to p)
            // answers counts replies, and waiting for i + 1 keeps one request in flight at a time.
            // For example, the second goods is sent only after answers reaches 1.
            vm.addGoods(toRequestBody(body)) { answers++ }
            waitUntil { answers == i + 1 }
        }
        return c
    }

    private fun pickCategory(form: Activity, c: Category) {
        // The wheel is filled from categoryList, so opening it before the list loads would pick
        // from an empty list.
        waitUntil { (form as NewGoodsActivity).categoryList.isNotEmpty() }
        form.findViewById<View>(R.id.goodsCategory).performClick()
        // The wheel index is assumed to follow the shop's category order. For example, the third
        // category in shop.categories is index 2.
        form.findViewById<WheelView>(R.id.wheelView1).value = shop.categories.indexOf(c)
        form.findViewById<View>(R.id.determine).performClick()
    }

    @Test
    fun categoriesAreAddedRenamedAndDeletedFromTheCategoryList() {
        login()
        val manage = launch(StoreShopManageActivity::class.java)
        manage.findViewById<View>(R.id.categoryManage).performClick()
        val list = next(manage)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewById<View>(R.id.createCategory).performClick()
        val add = next(list)
        add.type(R.id.edit, "T3早餐")
        save(add)
        waitUntil { add.isFinishing }
        val made = shop.categories.first { it.name == "T3早餐" }
        // The new category's index in the server's list is used as its row position, which relies
        // on the list showing categories in server order.
        val position = shop.categories.indexOf(made)
        waitUntil { rows.adapter!!.itemCount == shop.categories.size }
        // A new category has no goods, so its count row reads zero.
        assertEquals("0个商品", text(row(rows, position), R.id.number))
        // The manage screen's own category list has to pick up the new category too before the
        // test goes on.
        waitUntil { manage.findViewById<RecyclerView>(R.id.goodsCategoryRecycler).adapter!!.itemCount == shop.categories.size }

        row(rows, position).findViewById<View>(R.id.edit).performClick()
        val edit = next(list)
        assertEquals("T3早餐", edit.findViewById<EditText>(R.id.edit).text.toString())
        edit.type(R.id.edit, "T3夜宵")
        save(edit)
        waitUntil { edit.isFinishing }
        // made is the server's own object, renamed in place, so its new name shows without a new
        // lookup.
        assertEquals("T3夜宵", made.name)
        waitUntil { text(row(rows, position), R.id.name) == "T3夜宵" }

        row(rows, position).findViewById<View>(R.id.edit).performClick()
        val delete = next(list)
        delete.findViewById<View>(R.id.delete).performClick()
        confirmDialog(delete)
        waitUntil { delete.isFinishing }
        assertFalse(made in shop.categories)
        waitUntil { rows.adapter!!.itemCount == shop.categories.size }
    }

    @Test
    fun goodsAreAddedWithAPhotoShelvedEditedAndDeleted() {
        login()
        val c = category("T3套餐")
        val manage = launch(StoreShopManageActivity::class.java)
        val goods = manage.findViewById<RecyclerView>(R.id.goodsRecycler)
        val categories = manage.findViewById<RecyclerView>(R.id.goodsCategoryRecycler)
        waitUntil { categories.adapter!!.itemCount == shop.categories.size }
        // Selecting the category on the manage screen makes both the add form and the goods list
        // refer to it.
        row(categories, shop.categories.indexOf(c)).performClick()
        manage.findViewById<View>(R.id.addGoods).performClick()
        val form = next(manage)
        form.type(R.id.name, "T3双人套餐")
        pickCategory(form, c)
        assertEquals("T3套餐", text(form.window.decorView, R.id.goodsCategory))

        // With these permissions granted, tapping the image goes straight to the album picker and
        // does not ask for permission.
        shadowOf(form.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.imageLayout).performClick()
        val album = shadowOf(form).nextStartedActivityForResult
        assertEquals(EasyPhotosActivity::class.java.name, album.intent.component!!.className)
        // The bytes of an existing upload serve as the picked file's content. Later the test
        // checks that the same bytes reached the server under the new upload.
        val png = server.uploads.first().bytes
        val file = File.createTempFile("t3goods", ".png").apply { writeBytes(png) }
        val photo = Photo(file.name, Uri.fromFile(file), file.path, 0, 1, 1, file.length(), 0, "image/png")
        // The result mimics the album picker returning the one Photo under the extra key the form
        // reads.
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", arrayListOf(photo)))
        // The upload shows a dialog, and waiting for it to close means the image is set before
        // saving.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        form.type(R.id.priceEdit, "26.8")
        save(form)
        waitUntil { form.isFinishing }
        val g = shop.goods.first { it.name == "T3双人套餐" }
        assertEquals(c.id to 26.8, g.categoryId to g.price)
        assertArrayEquals(png, server.uploads.first { g.image.endsWith("/${it.id}/${file.name}") }.bytes)

        waitUntil { goodsOf(goods).any { it.id == g.id } }
        // Row 0 is used because the new goods is the only item in the selected category.
        assertEquals("￥26.8", text(row(goods, 0), R.id.price))
        // btn toggles shelving. The first tap sets the goods to type 2 and changes the label, and
        // the second tap returns it to type 1.
        row(goods, 0).findViewById<View>(R.id.btn).performClick()
        waitUntil { text(row(goods, 0), R.id.btn) == "上架" }
        assertEquals(2, g.type)
        // The down marker is shown while the goods has type 2.
        assertTrue(row(goods, 0).findViewById<View>(R.id.down).isShown)
        row(goods, 0).findViewById<View>(R.id.btn).performClick()
        waitUntil { text(row(goods, 0), R.id.btn) == "下架" }
        assertEquals(1, g.type)

        row(goods, 0).findViewById<View>(R.id.edit).performClick()
        val edit = next(manage)
        // The edit form loads the goods asynchronously, and typing before the price arrives would
        // be overwritten.
        waitUntil { edit.findViewById<EditText>(R.id.priceEdit).text.toString() == "26.8" }
        edit.type(R.id.priceEdit, "22")
        save(edit)
        waitUntil { edit.isFinishing }
        assertEquals(c.id to 22.0, g.categoryId to g.price)
        // The list prints the price as a Double, so 22 shows as 22.0.
        waitUntil { text(row(goods, 0), R.id.price) == "￥22.0" }

        row(goods, 0).findViewById<View>(R.id.edit).performClick()
        val delete = next(manage)
        // Waiting for the name ensures the goods has loaded before its delete button is used.
        waitUntil { delete.findViewById<EditText>(R.id.name).text.isNotEmpty() }
        delete.findViewById<View>(R.id.delete).performClick()
        confirmDialog(delete)
        waitUntil { delete.isFinishing }
        assertFalse(g in shop.goods)
        waitUntil { goodsOf(goods).isEmpty() }
        // Only the category is left to remove, because the goods was already deleted through the
        // app.
        synchronized(server) { shop.categories.remove(c) }
    }

    @Test
    fun goodsSortOfAShopWithoutCategoriesOpensNothing() {
        approvedMerchant("13910050001")
        val manage = launch(StoreShopManageActivity::class.java)
        manage.click(R.id.goodsSort)
        // With no categories, tapping sort starts no activity.
        assertNull(startedClass(manage))
    }

    @Test
    fun goodsSortSavesTheDraggedOrder() {
        login()
        val c = category("T3小吃", "T3薯条" to "8", "T3鸡块" to "12")
        // Destructuring takes the two goods in server order, fries then nuggets, which matches the
        // order category created them in.
        val (fries, nuggets) = shop.goods.filter { it.categoryId == c.id }
        val manage = launch(StoreShopManageActivity::class.java)
        val categories = manage.findViewById<RecyclerView>(R.id.goodsCategoryRecycler)
        waitUntil { categories.adapter!!.itemCount == shop.categories.size }
        row(categories, shop.categories.indexOf(c)).performClick()
        manage.findViewById<View>(R.id.goodsSort).performClick()
        val sort = next(manage) as GoodsSortActivity
        val list = sort.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { goodsOf(list).size == 2 }
        layout(list)
        // What ItemTouchHelper reports when the second row is dragged above the first.
        val callback = (list.adapter as BaseQuickAdapter<*, *>).draggableModule.itemTouchHelperCallback
        val (top, dragged) = list.findViewHolderForAdapterPosition(0)!! to list.findViewHolderForAdapterPosition(1)!!
        // onMove with the dragged holder and the target swaps the two items in the adapter's data,
        // and it must return true for the move to count.
        assertTrue(callback.onMove(list, dragged, top))
        // Reports the finished move from position 1 to position 0, as ItemTouchHelper does after a
        // successful onMove.
        callback.onMoved(list, dragged, 1, top, 0, 0, 0)
        assertEquals(listOf("T3鸡块", "T3薯条"), goodsOf(list).map { it.name })
        save(sort)
        // A smaller sort value puts the goods first, as the manage list confirms below.
        waitUntil { nuggets.sort < fries.sort }
        assertEquals("排序已保存", lastToast())
        val goods = manage.findViewById<RecyclerView>(R.id.goodsRecycler)
        waitUntil { goodsOf(goods).map { it.id } == listOf(nuggets.id, fries.id) }
        synchronized(server) {
            shop.goods.removeAll(listOf(fries, nuggets))
            shop.categories.remove(c)
        }
    }

    @Test
    fun goodsAndCategoryFormsRejectMissingFieldsAndBadPrices() {
        login()
        val form = launch(NewGoodsActivity::class.java)
        // Each call waits until the toast equals its message. Two calls in a row expecting the
        // same text would pass the second wait at once.
        fun saveSays(activity: Activity, message: String) {
            Thread.sleep(510) // the save button ignores a second tap within 500 ms
            save(activity)
            waitUntil { lastToast() == message }
        }
        // The toasts come in the order the form checks its fields: name, then category, then
        // image.
        saveSays(form, "请填写商品名称")
        form.type(R.id.name, "T3无图商品")
        saveSays(form, "请选择商品分类")
        pickCategory(form, shop.categories.first())
        saveSays(form, "请上传商品图片")

        val seedGoods = shop.goods.first()
        val price = seedGoods.price
        val edit = launch(NewGoodsActivity::class.java, Intent().putExtra("id", seedGoods.id))
        waitUntil { edit.findViewById<EditText>(R.id.priceEdit).text.isNotEmpty() }
        edit.type(R.id.priceEdit, "")
        saveSays(edit, "请填写商品价格")
        edit.type(R.id.priceEdit, "0")
        // A price of 0 is refused like an empty one, and the seed goods keeps its price.
        saveSays(edit, "请填写正确的商品价格")
        assertFalse(edit.isFinishing)
        assertEquals(price, seedGoods.price, 0.0)

        val category = launch(CategoryEditActivity::class.java)
        // A name of only spaces is refused as empty.
        category.type(R.id.edit, "   ")
        saveSays(category, "分类名不能为空")
        category.type(R.id.edit, shop.categories.first().name)
        val count = shop.categories.size
        // Reusing an existing category name is refused, and no category is added.
        saveSays(category, "分类名称已存在")
        assertFalse(category.isFinishing)
        assertEquals(count, shop.categories.size)
    }
}
