package a;

// Shortened name of kotlin.ResultKt: a(x) is throwOnFailure.
public final class p {
    private p() {
    }

    public static void a(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
