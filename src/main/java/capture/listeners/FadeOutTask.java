/*
 * Fades the toast view to fully transparent over animDuration and attaches FadeOutEndListener for
 * the end of the animation; does nothing when toastView is null.
 */
package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;

public final class FadeOutTask implements Runnable {
    public final CaptureActivity activity;

    @Override
    public void run() {
        CaptureActivity capture = this.activity;
        if (capture.toastView != null)
            capture.toastView.animate().alpha(0.0f).setDuration(capture.animDuration).setListener(new FadeOutEndListener(capture));
    }

    public FadeOutTask(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
