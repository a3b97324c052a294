// Stand-in for Realm Java's PrimaryKey: marks the field that keys a stored row.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
