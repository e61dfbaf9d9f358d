package com.draratix.android.sdk.preload2;

import a.f.b.m;

import android.content.Context;

import java.io.File;

import kotlinx.coroutines.ak;

@a.c.b.a.f(b = "DiskLruCacheHelperImpl.kt", c = {}, d = "invokeSuspend", e = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl$getFilePathDiskCache$2$1")
public final class GetFilePathDiskCacheBlock extends a.c.b.a.l implements a.f.a.m {
    public final Context $context;
    public final String $key;
    public final DiskLruCacheHelperImpl this$0;

    public GetFilePathDiskCacheBlock(DiskLruCacheHelperImpl diskLruCacheHelperImpl, Context context, String str, a.c.d<? super GetFilePathDiskCacheBlock> continuation) {
        super(2, (a.c.d) continuation);
        this.this$0 = diskLruCacheHelperImpl;
        this.$context = context;
        this.$key = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetFilePathDiskCacheBlock) (Object) create((ak) obj, (a.c.d) obj2)).invokeSuspend(a.v.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a.c.a.b.a();
        a.p.a(obj);
        m.d(this.$context, "context");
        // Cache entries live in <filesDir>/draratix_cache/<key>.0
        String path = this.$context.getFilesDir().getPath();
        // Example: with filesDir /data/app/files and key abc, this returns
        // /data/app/files/draratix_cache/abc.0. The path is only built as a string; nothing is
        // created or checked on disk.
        return new File(path + File.separator + "draratix_cache") + File.separator + this.$key + ".0";
    }

    @Override
    public final a.c.d<a.v> create(Object obj, a.c.d<?> continuation) {
        return (a.c.d) new GetFilePathDiskCacheBlock(this.this$0, this.$context, this.$key, (a.c.d) continuation);
    }
}
