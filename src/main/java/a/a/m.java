package a.a;

// Shortened name of kotlin.collections.CollectionsKt: b() is throwIndexOverflow.
public final class m {
    private m() {
    }

    public static void b() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }
}
