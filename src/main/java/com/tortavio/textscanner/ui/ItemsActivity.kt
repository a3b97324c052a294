/*
 * Lists stored Items newest first, letting the user tap one to return its _ID to the calling
 * activity or long-press to start a contextual action mode for selecting and deleting several. The
 * Realm instance is opened with the activity and closed in onDestroy, and every ItemModel call
 * uses it. Selection lives in selectedItems; each change to it updates the action mode title and
 * redraws the whole list so each row's highlight matches.
 */
package com.tortavio.textscanner.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.textscanner.R
import com.tortavio.textscanner.realm.Item
import com.tortavio.textscanner.realm.ItemModel
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_items.*
import kotlinx.android.synthetic.main.item_item.view.*

class ItemsActivity : AppCompatActivity(), ActionMode.Callback {

    companion object {
        const val KEY_ITEM = "KEY_ITEM"
    }

    var realm = Realm.getDefaultInstance()

    private var actionMode : ActionMode? = null
    var itemModel = ItemModel()
    lateinit var adapter: ItemsAdapter
    val selectedItems: ArrayList<Item> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_items)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.history)

        loadItems()
    }

    private fun loadItems () {
        val items = itemModel.getItems(realm, ascend = false)
        // Detached copies keep the adapter's list fixed and readable after rows are deleted; it
        // only changes when loadItems builds a new adapter.
        val itemList = realm.copyFromRealm(items)
        adapter = ItemsAdapter(itemList, { onItemClicked(it) }, { onItemLongClicked(it) })
        recyclerView.layoutManager = LinearLayoutManager(this@ItemsActivity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    internal fun onItemClicked (item: Item) {
        // With nothing selected a tap returns the item; once selection mode is active a tap
        // toggles it instead.
        if (selectedItems.isEmpty()) {
            val returnIntent = Intent()
            // The result carries only the _ID under KEY_ITEM, not the text.
            returnIntent.putExtra(KEY_ITEM, item._ID)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            toggleSelection(item)
        }
    }

    internal fun onItemLongClicked (item: Item): Boolean {
        // Starting the mode only once means a long press during selection just toggles that row.
        if (actionMode == null) {
            // Starting the mode calls onCreateActionMode while selectedItems is still empty, so
            // the title is briefly "0"; the toggle below then sets it to "1".
            actionMode = startSupportActionMode(this@ItemsActivity)
        }
        toggleSelection(item)
        return true
    }

    private fun toggleSelection(item: Item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }

        if (selectedItems.isEmpty()) {
            // Deselecting the last row closes the mode, which also triggers onDestroyActionMode.
            actionMode?.finish()
            actionMode = null
        } else {
            // The title is just the selection count, for example three selected rows show "3".
            actionMode?.title = "${selectedItems.size}"
        }
        adapter.notifyDataSetChanged()
    }

    // The up arrow takes the user back to the caller, with no result.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu) : Boolean {
        mode.menuInflater.inflate(R.menu.items, menu)
        mode.title = "${selectedItems.size}"
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) : Boolean {
        when(item.itemId) {
            R.id.action_delete -> {
                val ids: Array<Long?> = arrayOfNulls(0)
                // Each selected item is deleted in its own transaction; one that fails is logged
                // and the loop goes on.
                selectedItems.forEach { itemModel.deleteItem(realm, it._ID)}
                itemModel.deleteItems(realm, ids)
                // Clearing before reloading leaves no selection pointing at rows that no longer
                // exist.
                selectedItems.clear()
                loadItems()
                actionMode?.finish()
                actionMode = null
            }
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        // Runs when the mode is closed by the user as well as by code, so the selection is dropped
        // and highlights redrawn either way.
        selectedItems.clear()
        adapter.notifyDataSetChanged()
    }

    inner class ItemsAdapter (private val items: List<Item>,
                              private val clickListener: (Item) -> Unit,
                              private val longClickListener: (Item) -> Boolean) : RecyclerView.Adapter<ItemViewHolder>() {

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(items[position], clickListener, longClickListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_item, null, false))
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Item, clickListener: (Item) -> Unit, longClickListener: (Item) -> Boolean) {
            // _ID is formatted as a timestamp in milliseconds, showing a numeric date and the
            // time.
            itemView.itemDate.text = DateUtils.formatDateTime(itemView.context, item._ID, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            itemView.itemText.text = item.text
            // INVISIBLE rather than GONE keeps the row's layout the same whether selected or not.
            itemView.selectedBackground.visibility = if (selectedItems.contains(item)) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener { clickListener(item) }
            itemView.setOnLongClickListener { longClickListener(item) }
        }

    }
}
