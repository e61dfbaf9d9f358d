@file:JvmName("g")

package a.m

// Shortened name of kotlin.text.StringsKt: a is trimIndent, b is contains (its default-argument form).
public fun a(text: String): String = text.trimIndent()

public fun b(text: CharSequence, other: CharSequence, ignoreCase: Boolean, defaults: Int, marker: Any?): Boolean =
    text.contains(other, if (defaults and 2 != 0) false else ignoreCase)
