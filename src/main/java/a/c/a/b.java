package a.c.a;

// Shortened name of kotlin.coroutines.intrinsics.IntrinsicsKt: a() is getCOROUTINE_SUSPENDED.
public final class b {
    private b() {
    }

    public static Object a() {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
