@file:JvmName("s")

package a

// Shortened name of kotlin.TuplesKt: a(x, y) is to.
public fun <A, B> a(first: A, second: B): Pair<A, B> = first to second
