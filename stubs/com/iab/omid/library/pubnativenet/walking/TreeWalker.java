// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the tree walker that looks at the ad views while measurement runs.
package com.iab.omid.library.pubnativenet.walking;

public final class TreeWalker {
    private static final TreeWalker INSTANCE = new TreeWalker();
    private boolean walking;
    private int walks;

    private TreeWalker() {
    }

    public static TreeWalker getInstance() {
        return INSTANCE;
    }

    /** Walks now and keeps walking. */
    public synchronized void h() {
        walking = true;
        walks++;
    }

    /** Pauses walking. */
    public synchronized void g() {
        walking = false;
    }

    /** Stops walking and forgets the walks done. */
    public synchronized void j() {
        walking = false;
        walks = 0;
    }
}
