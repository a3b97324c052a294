/*
 * Wraps writes, and some reads, on Item objects in explicit transactions on a Realm the caller
 * passes in, so the caller owns opening and closing it. Write methods commit and return true on
 * success, or log, cancel any open transaction and return false on an exception. getItem and
 * getLastItem instead commit in a finally block and return null on failure, and removeLastItem
 * chains getLastItem with its own delete transaction.
 */
package com.tortavio.textscanner.realm

import android.util.Log
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * Data Access Object which holds all Realm's database related CRUD operations
 */
class ItemModel : ItemInterface {

    override fun addItem(realm: Realm, item: Item, deletePrevious: Boolean): Boolean {
        return try {
            realm.beginTransaction()
            // Deleting every Item inside the same transaction leaves the table holding only the
            // new item, and a failure rolls back the deletion too.
            if (deletePrevious) {
                realm.delete(Item::class.java)
            }
            // copyToRealmOrUpdate matches on the _ID primary key, so an existing row with that _ID
            // is overwritten rather than duplicated.
            realm.copyToRealmOrUpdate(item)
            realm.commitTransaction()
            true
        } catch (e: Exception) {
            Log.e("MainActivity", "addItem", e)
            if (realm.isInTransaction) realm.cancelTransaction()
            false
        }
    }

    override fun deleteItem(realm: Realm, _ID: Long): Boolean {
        return try {
            realm.beginTransaction()
            val item =realm.where(Item::class.java).equalTo("_ID", _ID).findFirst()
            // An _ID with no match makes !! throw, which the catch turns into a false return.
            item!!.deleteFromRealm()
            realm.commitTransaction()
            true
        } catch (e: Exception) {
            Log.e("MainActivity", "deleteItem", e)
            if (realm.isInTransaction) realm.cancelTransaction()
            false
        }
    }

    override fun deleteItems(realm: Realm, ids: Array<Long?>?): Boolean {
        return try {
            realm.beginTransaction()
            // Matches every Item whose _ID is in ids and deletes them together in one transaction.
            realm.where(Item::class.java).`in`("_ID", ids).findAll().deleteAllFromRealm()
            realm.commitTransaction()
            true
        } catch (e: Exception) {
            Log.e("MainActivity", "deleteItems", e)
            if (realm.isInTransaction) realm.cancelTransaction()
            false
        }
    }

    override fun editItem(realm: Realm, item: Item): Boolean {
        return try {
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(item)
            realm.commitTransaction()
            true
        } catch (e: Exception) {
            Log.e("MainActivity", "editItem", e)
            if (realm.isInTransaction) realm.cancelTransaction()
            false
        }
    }


    override fun getItem(realm: Realm, itemId: Long): Item? {
        return try {
            realm.beginTransaction()
            // A missing item makes !! throw, so the catch returns null; the finally commits the
            // transaction on both paths.
            realm.where(Item::class.java).equalTo("_ID", itemId).findFirst()!!
        } catch (e: Exception) {
            Log.e("MainActivity", "getItem", e)
            null
        } finally {
            realm.commitTransaction()
        }
    }

    /**
     * Retrieve all stored Items
     * @param realm Realm database instance
     * @param ascend set to true to sort by _ID in ascending order, false for descending order
     * @return RealmResults<Item> sorted by _ID
     */
    fun getItems(realm: Realm, ascend: Boolean): RealmResults<Item> {
        return if (ascend) {
            realm.where(Item::class.java).findAll().sort("_ID")
        } else {
            realm.where(Item::class.java).findAll().sort("_ID", Sort.DESCENDING)
        }
    }

    fun getLastItem (realm: Realm): Item? {
        return try {
            realm.beginTransaction()
            // With no stored items last() throws, so the catch returns null.
            realm.where(Item::class.java).findAll().sort("_ID").last()
        } catch (e: Exception) {
            Log.e("MainActivity", "getLastItem", e)
            null
        } finally {
            realm.commitTransaction()
        }
    }

    override fun removeLastItem(realm: Realm) {
        // getLastItem has already committed its own transaction, so a new one can be opened here;
        // with no items the delete is skipped and an empty transaction is committed.
        val lastItem = getLastItem(realm)
        realm.beginTransaction()
        lastItem?.deleteFromRealm()
        realm.commitTransaction()
    }
}
