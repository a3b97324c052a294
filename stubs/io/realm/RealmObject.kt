// Stand-in for Realm Java's RealmObject: a stored row is managed until it is deleted.
package io.realm

abstract class RealmObject {
    internal var managed = false

    /**
     * Needs no open transaction, unlike Realm Java's deleteFromRealm, which throws outside one.
     */
    fun deleteFromRealm() {
        check(managed) { "Only a stored object can be deleted" }
        Realm.rows(javaClass).removeAll { it === this }
        managed = false
    }
}
