// Stand-in for the Sewoo Android SDK request handler (com.sewoo.request.android.RequestHandler).
package com.sewoo.request.android;

public class RequestHandler implements Runnable {

    @Override
    public void run() {
        // The real handler serves printer requests while connected; it ends when its thread is interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
