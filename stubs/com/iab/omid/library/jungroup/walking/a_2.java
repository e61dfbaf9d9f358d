// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): resets the tree walker after it stopped.
package com.iab.omid.library.jungroup.walking;

public final class a_2 implements Runnable {
    private final b walker;

    public a_2(b walker) {
        this.walker = walker;
    }

    @Override
    public void run() {
        walker.walks = 0;
    }
}
