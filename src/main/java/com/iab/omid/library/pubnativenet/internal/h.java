package com.iab.omid.library.pubnativenet.internal;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.pubnativenet.walking.TreeWalker;

/**
 * Tracks the device volume and reports changes to the active ad sessions.
 */
public class h implements com.iab.omid.library.pubnativenet.devicevolume.c, d.a_2 {

    private static h f;
    private c e;
    /**
     * Holds 0 until the first volume report arrives, so b() returns 0 before then.
     */
    private float a = 0;
    private com.iab.omid.library.pubnativenet.devicevolume.d d;
    private final com.iab.omid.library.pubnativenet.devicevolume.e b_3;
    private final com.iab.omid.library.pubnativenet.devicevolume.b c_3;

    public h(com.iab.omid.library.pubnativenet.devicevolume.e volumeProvider, com.iab.omid.library.pubnativenet.devicevolume.b audibilityDetectorFactory) {
        b_3 = volumeProvider;
        c_3 = audibilityDetectorFactory;
    }

    /**
     * The result of the first call is cached, and later calls reuse it.
     */
    private c a() {
        if (e == null) {
            e = c.c();
        }
        return e;
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static h c() {
        // Created on first use with freshly built collaborators. Later calls ignore these and
        // return the same instance.
        if (f == null) {
            com.iab.omid.library.pubnativenet.devicevolume.b audibilityFactory = new com.iab.omid.library.pubnativenet.devicevolume.b();
            com.iab.omid.library.pubnativenet.devicevolume.e volumeProvider = new com.iab.omid.library.pubnativenet.devicevolume.e();
            f = new h(volumeProvider, audibilityFactory);
        }
        return f;
    }

    /**
     * Stores the new device volume and passes it to every active ad session.
     */
    @Override
    public void a(final float audioVolume) {
        // The value is stored before any session is notified, so b() already returns the new
        // volume during the loop.
        a = audioVolume;
        for (com.iab.omid.library.pubnativenet.adsession.a_2 session : a().a()) {
            session.getAdSessionStatePublisher().a(audioVolume);
        }
    }

    /**
     * Creates the volume observer for the given context.
     */
    public void a(Context context) {
        com.iab.omid.library.pubnativenet.devicevolume.a_2 audibilityDetector = c_3.a();
        // Only this call sets d. d() and e() both dereference it, so this must run before either
        // of them.
        d = b_3.a(new Handler(), context, audibilityDetector, this);
    }

    /**
     * Notifies the tree walker of an audibility change.
     */
    @Override
    public void a(boolean pause) {
        // true calls h() on the tree walker; false calls g().
        if (pause) {
            TreeWalker.getInstance().h();
        } else {
            TreeWalker.getInstance().g();
        }
    }

    /**
     * Returns the last reported volume.
     */
    public float b() {
        return a;
    }

    /**
     * Registers this tracker and notifies the tree walker and the volume observer.
     */
    public void d() {
        b.g().a(this);
        b.g().e();
        TreeWalker.getInstance().h();
        d.c();
    }

    /**
     * Notifies the tree walker, the internal registry and the volume observer.
     */
    public void e() {
        TreeWalker.getInstance().j();
        b.g().f();
        d.d();
    }
}
