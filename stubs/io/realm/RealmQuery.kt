// Stand-in for Realm Java's RealmQuery, over the in-memory store of the Realm stand-in.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()

    /**
     * An unknown field throws NoSuchElementException when a row is tested, not Realm Java's
     * IllegalArgumentException.
     */
    fun equalTo(field: String, value: Any?) = apply { conditions += { Realm.value(it, field) == value } }

    fun `in`(field: String, values: Array<Long?>?) = apply {
        require(!values.isNullOrEmpty()) { "in() needs at least one value" }
        conditions += { values.contains(Realm.value(it, field)) }
    }

    fun findAll() = RealmResults(Realm.rows(clazz).filter { row -> conditions.all { it(row) } })

    fun findFirst(): E? = findAll().firstOrNull()
}
