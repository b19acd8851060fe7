/*
 * Stand-in for the Movaya try-and-buy wrapper (com.movaya.M123456), which the real
 * product links in and which cannot be had. Only the members Julta calls are here.
 * It never reports the game as bought: it holds no purchase state and no key, so
 * every start is the trial, which it begins by calling constructor_123456() once
 * and then startApp_123456().
 */
package com.movaya;

import javax.microedition.midlet.MIDlet;

public abstract class M123456 extends MIDlet {

    private boolean constructed;

    public abstract void constructor_123456();

    public abstract void startApp_123456();

    protected final boolean tryNBuy_123456() {
        if (!constructed) {
            constructed = true;
            constructor_123456();
        }
        startApp_123456();
        return false;
    }
}
