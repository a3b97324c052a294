/*
 * Exercises ItemModel's storage methods against the default Realm under Robolectric. Each test
 * starts from a store emptied by emptyStore, fills it through store, which adds rows without
 * clearing earlier ones, and reads ids back through ids, whose results are in ascending id order.
 * Checks cover both the returned flags and the rows left behind, including unknown ids and an
 * empty store.
 */
package com.tortavio.textscanner.realm

import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemModelTest {
    private val realm = Realm.getDefaultInstance()
    private val itemModel = ItemModel()

    /**
     * The store outlives each test instance, so rows from earlier tests are deleted first, inside
     * the transaction that delete requires.
     */
    @Before
    fun emptyStore() {
        realm.beginTransaction()
        realm.delete(Item::class.java)
        realm.commitTransaction()
    }

    private fun store(vararg ids: Long) = ids.forEach { assertTrue(itemModel.addItem(realm, Item(it, "text $it"), false)) }

    private fun ids() = itemModel.getItems(realm, true).map { it._ID }

    @Test
    fun addItemStoresAndOverwritesTheSameId() {
        store(1, 2)
        // Id 1 already exists, so this add replaces its row: the ids stay 1 and 2, and only the
        // text changes.
        assertTrue(itemModel.addItem(realm, Item(1, "new"), false))
        assertEquals(listOf(1L, 2L), ids())
        assertEquals("new", itemModel.getItem(realm, 1)!!.text)
    }

    @Test
    fun addItemWithDeletePreviousKeepsOnlyThatItem() {
        store(1, 2)
        assertTrue(itemModel.addItem(realm, Item(3, "only"), true))
        assertEquals(listOf(3L), ids())
    }

    @Test
    fun getItemFindsStoredItemOrNull() {
        store(1, 2)
        assertEquals("text 2", itemModel.getItem(realm, 2)!!.text)
        assertNull(itemModel.getItem(realm, 9))
    }

    @Test
    fun getItemsSortsById() {
        // Rows are stored as 2, 3, 1, so any order in the results comes from getItems: true gives
        // 1, 2, 3 and false gives 3, 2, 1.
        store(2, 3, 1)
        assertEquals(listOf(1L, 2L, 3L), ids())
        assertEquals(listOf(3L, 2L, 1L), itemModel.getItems(realm, false).map { it._ID })
    }

    @Test
    fun getLastItemGivesLastStoredOrNull() {
        assertNull(itemModel.getLastItem(realm))
        store(1, 2)
        assertEquals(2L, itemModel.getLastItem(realm)!!._ID)
    }

    @Test
    fun editItemSavesAnEditedCopy() {
        store(1, 2)
        val edited = itemModel.getItem(realm, 1)!!.copy(text = "new")
        // The copy is edited outside the store, so the stored row must keep "text 1" until
        // editItem saves the copy.
        assertEquals("text 1", itemModel.getItem(realm, 1)!!.text)
        assertTrue(itemModel.editItem(realm, edited))
        assertEquals("new", itemModel.getItem(realm, 1)!!.text)
        assertEquals(listOf(1L, 2L), ids())
    }

    @Test
    fun deleteItemRemovesKnownIdAndRefusesUnknown() {
        store(1, 2)
        assertFalse(itemModel.deleteItem(realm, 9))
        assertTrue(itemModel.deleteItem(realm, 1))
        assertEquals(listOf(2L), ids())
        // Adding id 3 after deleting id 1 gives 2 and 3, so the deleted row does not come back.
        store(3)
        assertEquals(listOf(2L, 3L), ids())
    }

    @Test
    fun deleteItemsIgnoresUnknownIds() {
        store(1, 2, 3)
        assertTrue(itemModel.deleteItems(realm, arrayOf(1L, 3L, 9L)))
        assertEquals(listOf(2L), ids())
    }

    @Test
    fun removeLastItemRemovesLastStoredAndIgnoresEmptyStore() {
        // On an empty store the call only has to return without throwing.
        itemModel.removeLastItem(realm)
        store(1, 2)
        itemModel.removeLastItem(realm)
        assertEquals(listOf(1L), ids())
    }
}
