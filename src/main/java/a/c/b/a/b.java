package a.c.b.a;

// Shortened name of kotlin.coroutines.jvm.internal.Boxing: a(bool) is boxBoolean.
public final class b {
    private b() {
    }

    public static Boolean a(boolean value) {
        return kotlin.coroutines.jvm.internal.Boxing.boxBoolean(value);
    }
}
