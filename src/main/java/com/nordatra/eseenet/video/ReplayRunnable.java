/*
 * Defers a replay of one target on the shared VideoControl so it can run on another thread.
 */
package com.nordatra.eseenet.video;

public class ReplayRunnable implements Runnable {
    private int target;
    private VideoControl control = VideoControl.instance();

    public ReplayRunnable(int target) {
        this.target = target;
    }

    @Override
    public void run() {
        control.replay(target);
    }
}
