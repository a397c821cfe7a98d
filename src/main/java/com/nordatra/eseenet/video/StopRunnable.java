/*
 * Defers a stop of one target on the shared VideoControl for another thread.
 */
package com.nordatra.eseenet.video;

public class StopRunnable implements Runnable {
    private int target;
    private VideoControl control = VideoControl.instance();

    public StopRunnable(int target) {
        this.target = target;
    }

    @Override
    public void run() {
        control.stop(target);
    }
}
