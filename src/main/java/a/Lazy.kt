@file:JvmName("i_2")

package a

// Shortened name of kotlin.LazyKt: a(f) is lazy.
public fun <T> a(initializer: () -> T): Lazy<T> = lazy(initializer)
