package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Passes one camera frame to saveAndProcessPhoto, for running off the callback thread.
 */
public final class ProcessImageTask implements Runnable {
    public final CaptureActivity activity;
    /**
     * The frame array is kept as given, not copied.
     */
    public final byte[] frameData;

    @Override
    public void run() {
        this.activity.saveAndProcessPhoto(this.frameData);
    }

    public ProcessImageTask(CaptureActivity captureActivity, byte[] frameData) {
        this.activity = captureActivity;
        this.frameData = frameData;
    }
}
