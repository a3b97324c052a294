/*
 * Drives ItemsActivity under Robolectric over three stored items whose ids also serve as the
 * millisecond timestamps shown in each row. Every helper first runs the queued main-looper tasks,
 * so list updates and action-mode changes are applied before any view is read. rows reads the
 * RecyclerView's children by position, highlighted gives the positions whose selection background
 * is visible, and modeTitle reads the contextual bar's title. The tests cover returning a tapped
 * id, toggling a multi-selection in action mode, deleting that selection and leaving through the
 * up arrow.
 */
package com.tortavio.textscanner.ui

import android.app.Activity
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.ActionBarContextView
import com.tortavio.textscanner.realm.Item
import com.tortavio.textscanner.realm.ItemModel
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_items.recyclerView
import kotlinx.android.synthetic.main.item_item.view.itemDate
import kotlinx.android.synthetic.main.item_item.view.itemText
import kotlinx.android.synthetic.main.item_item.view.selectedBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemsActivityTest {
    private val realm = Realm.getDefaultInstance()
    private val itemModel = ItemModel()
    private lateinit var activity: ItemsActivity

    /**
     * Passing true for the first item clears rows left in the shared store by other tests. The
     * activity is built only after all three items are stored, so it opens on exactly these rows.
     */
    @Before
    fun openWithThreeItems() {
        itemModel.addItem(realm, Item(1_000_000_000_000, "first"), true)
        itemModel.addItem(realm, Item(1_100_000_000_000, "second"), false)
        itemModel.addItem(realm, Item(1_200_000_000_000, "third"), false)
        activity = Robolectric.buildActivity(ItemsActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(): List<View> {
        idle()
        // Only the children the RecyclerView has laid out are counted, so a position means the
        // on-screen order, newest first.
        return (0 until activity.recyclerView.childCount).map { activity.recyclerView.getChildAt(it) }
    }

    private fun row(position: Int) = rows()[position]

    private fun texts() = rows().map { it.itemText.text.toString() }

    private fun highlighted() = rows().withIndex().filter { it.value.selectedBackground.visibility == View.VISIBLE }.map { it.index }

    private fun modeTitle(): String? {
        idle()
        val contextBar = activity.findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_context_bar)
        // Gives null both when no action mode has created the bar and when a finished mode has
        // hidden it. Otherwise it gives the title, which the tests expect to be the selection
        // count.
        return contextBar?.takeIf { it.visibility == View.VISIBLE }?.title?.toString()
    }

    private fun click(text: String) {
        idle()
        val views = arrayListOf<View>()
        // Searches the whole window, action bars included, and single() fails the test unless
        // exactly one view carries the text.
        activity.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.single().performClick()
    }

    @Test
    fun opensTitledHistoryWithStoredItemsNewestFirst() {
        assertEquals("History", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(listOf("third", "second", "first"), texts())
        // Row 0 holds the newest item, id 1_200_000_000_000, so its date line must equal that id
        // formatted as a numeric date with time.
        val date = DateUtils.formatDateTime(activity, 1_200_000_000_000, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        assertEquals(date, row(0).itemDate.text.toString())
    }

    @Test
    fun tapReturnsTheItemId() {
        // Row 1 is "second", so the result extra must be its id; getLongExtra's default of 0 would
        // mean the extra is missing.
        row(1).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1_100_000_000_000, shadowOf(activity).resultIntent.getLongExtra(ItemsActivity.KEY_ITEM, 0))
    }

    @Test
    fun longPressAndTapsToggleSelection() {
        // Trace: a long press on row 0 selects it (title "1"), a tap on row 2 adds it ("2"), a
        // second long press on row 0 drops it ("1"), and a tap on row 2 empties the selection,
        // which ends the mode. Taps made during the mode never finish the activity.
        row(0).performLongClick()
        assertEquals("1", modeTitle())
        assertEquals(listOf(0), highlighted())
        row(2).performClick()
        assertEquals("2", modeTitle())
        assertEquals(listOf(0, 2), highlighted())
        row(0).performLongClick()
        assertEquals("1", modeTitle())
        assertEquals(listOf(2), highlighted())
        row(2).performClick()
        assertNull(modeTitle())
        assertEquals(listOf<Int>(), highlighted())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun deleteRemovesSelectedItems() {
        row(0).performLongClick()
        row(2).performClick()
        click("Delete")
        // Rows 0 and 2 held the newest and the oldest item, so only the middle id stays stored,
        // and the mode closes after the delete.
        assertEquals(listOf(1_100_000_000_000), itemModel.getItems(realm, false).map { it._ID })
        assertEquals(listOf("second"), texts())
        assertNull(modeTitle())
        // A new selection still works after a delete, and deleting the last remaining row leaves
        // an empty list.
        row(0).performLongClick()
        click("Delete")
        assertEquals(listOf<String>(), texts())
    }

    @Test
    fun closingActionModeClearsSelection() {
        row(0).performLongClick()
        row(1).performClick()
        // The close button must also clear the highlights; after it, a tap returns a result, as in
        // tapReturnsTheItemId.
        activity.findViewById<View>(androidx.appcompat.R.id.action_mode_close_button)!!.performClick()
        assertNull(modeTitle())
        assertEquals(listOf<Int>(), highlighted())
        row(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun upArrowGoesBackWithNoResult() {
        // clickMenuItem gives true when the activity reports home as handled. Finishing sets no
        // result, so the code stays RESULT_CANCELED with no intent.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }
}
