// Stand-in for Realm Java's RealmResults: the rows a query found, in store order.
package io.realm

/**
 * Holds a fixed copy of the rows, unlike Realm Java's results, which update live.
 */
class RealmResults<E : RealmObject> internal constructor(rows: List<E>) : ArrayList<E>(rows) {

    @Suppress("UNCHECKED_CAST")
    fun sort(field: String, order: Sort = Sort.ASCENDING): RealmResults<E> {
        val ascending = sortedBy { Realm.value(it, field) as Comparable<Any> }
        return RealmResults(if (order == Sort.ASCENDING) ascending else ascending.reversed())
    }

    fun deleteAllFromRealm() = forEach { it.deleteFromRealm() }
}
