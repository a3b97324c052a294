// Stand-in for Realm Java's Realm, whose native core does not run on a desktop JVM: every instance
// works on one in-memory store shared by the process; rows keep the order they were stored in.
package io.realm

import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

class Realm private constructor() {

    companion object {
        private val store = mutableMapOf<Class<*>, MutableList<RealmObject>>()

        @JvmStatic
        fun getDefaultInstance() = Realm()

        @Suppress("UNCHECKED_CAST")
        internal fun <E : RealmObject> rows(clazz: Class<E>) = store.getOrPut(clazz) { mutableListOf() } as MutableList<E>

        internal fun fields(clazz: Class<*>): List<Field> =
            clazz.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }

        internal fun value(row: RealmObject, field: String): Any? = fields(row.javaClass).first { it.name == field }.get(row)
    }

    // A write needs an open transaction, and transactions do not nest. Cancelling one restores the
    // rows stored when it began.
    private var snapshot: Map<Class<*>, List<RealmObject>>? = null

    val isInTransaction get() = snapshot != null

    fun beginTransaction() {
        check(!isInTransaction) { "A transaction is already open" }
        snapshot = store.mapValues { it.value.toList() }
    }

    fun commitTransaction() {
        check(isInTransaction) { "No transaction to commit" }
        snapshot = null
    }

    fun cancelTransaction() {
        check(isInTransaction) { "No transaction to cancel" }
        store.values.flatten().forEach { it.managed = false }
        store.clear()
        snapshot!!.forEach { (clazz, rows) -> store[clazz] = rows.onEach { it.managed = true }.toMutableList() }
        snapshot = null
    }

    /**
     * Does nothing, so the instance stays usable; Realm Java's close releases the instance, and
     * later use of it throws.
     */
    fun close() {}

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(clazz)

    fun delete(clazz: Class<out RealmObject>) {
        writing()
        rows(clazz).toList().forEach { it.deleteFromRealm() }
    }

    /** Stores a copy of [item] in place of the row with its key, or adds it. */
    fun <E : RealmObject> copyToRealmOrUpdate(item: E): E {
        writing()
        val copy = detach(item).also { it.managed = true }
        val index = indexOf(item)
        if (index < 0) rows(item.javaClass).add(copy) else rows(item.javaClass)[index] = copy
        return copy
    }

    /**
     * Copies any object, unlike Realm Java, which rejects unmanaged objects.
     */
    fun <E : RealmObject> copyFromRealm(items: Iterable<E>): List<E> = items.map { detach(it) }

    private fun writing() = check(isInTransaction) { "Writes need a transaction" }

    private fun <E : RealmObject> indexOf(item: E): Int {
        val key = fields(item.javaClass).first { it.isAnnotationPresent(PrimaryKey::class.java) }
        return rows(item.javaClass).indexOfFirst { key.get(it) == key.get(item) }
    }

    private fun <E : RealmObject> detach(item: E): E {
        val copy = item.javaClass.getDeclaredConstructor().newInstance()
        fields(item.javaClass).forEach { it.set(copy, it.get(item)) }
        return copy
    }
}
