@file:JvmName("ad")

package a.a

// Shortened name of kotlin.collections.MapsKt: a(pairs) is mapOf.
public fun <K, V> a(vararg pairs: Pair<K, V>): Map<K, V> = mapOf(*pairs)
