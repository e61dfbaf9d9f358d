package kotlinx.coroutines

// Shortened name of kotlinx.coroutines.Dispatchers: c() is the IO dispatcher, usable from any thread.
public object ay {
    @JvmStatic
    public fun c(): CoroutineDispatcher = Dispatchers.IO
}
