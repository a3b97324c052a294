package com.tortavio.textscanner.realm

import io.realm.Realm

/**
 * Each method works on a Realm supplied by the caller, so the caller chooses its thread and
 * lifetime. Write methods report failure as false instead of throwing; removeLastItem returns
 * nothing either way.
 */
interface ItemInterface {
    /**
     * Add (or update) an existing Item
     * @param realm Realm database instance
     * @param item Item to be stored
     * @param deletePrevious set to true to keep only one item in the database
     * @return true if store was successful, false otherwise
     */
    fun addItem(realm: Realm, item: Item, deletePrevious: Boolean) : Boolean

    /**
     * Delete an Item
     * @param realm Realm database instance
     * @param _ID item's identification number
     * @return true if deletion was successful, false otherwise
     */
    fun deleteItem(realm: Realm, _ID: Long) : Boolean

    /**
     * Delete a set of Items
     * @param realm Realm database instance
     * @param ids array of item's identification numbers
     * @return true if deletion was successful, false otherwise
     */
    fun deleteItems(realm: Realm, ids: Array<Long?>?) : Boolean

    /**
     * Edit an existing Item's content
     * @param realm Realm database instance
     * @param item Item to be stored
     * @return true if edition was successful, false otherwise
     */
    fun editItem(realm: Realm, item: Item) : Boolean

    /**
     * Retrieve a certain Item
     * @param realm Realm database instance
     * @param itemId item's unique item identifier
     * @return Item class representation in case of success, null otherwise
     */
    fun getItem(realm: Realm, itemId: Long) : Item?

    fun removeLastItem(realm: Realm)
}
