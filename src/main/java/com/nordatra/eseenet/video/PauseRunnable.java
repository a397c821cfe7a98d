/*
 * Defers a suspend of one target on the shared VideoControl so it can run on another thread.
 */
package com.nordatra.eseenet.video;

public class PauseRunnable implements Runnable {
    private int target;
    private VideoControl control = VideoControl.instance();

    public PauseRunnable(int target) {
        this.target = target;
    }

    @Override
    public void run() {
        control.suspend(target);
    }
}
