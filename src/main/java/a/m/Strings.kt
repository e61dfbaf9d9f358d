@file:JvmName("s")

package a.m

public fun String.c(n: Int): String {
    require(n >= 0) { "Requested character count $n is less than zero." }
    // Clamping makes a count past the end return an empty string.
    return substring(n.coerceAtMost(length))
}
