package stubs;

import android.graphics.YuvImage;
import org.robolectric.annotation.Implements;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;

/**
 * Stand-in: lets YuvImage compress preview frames to JPEG under Robolectric.
 * Robolectric 4.18.1 has no shadow for YuvImage, so its native nativeCompressToJpeg returns
 * false. This shadow asks Robolectric to call the real native method, which the native runtime
 * (libandroid_runtime.so inside android-all 15) binds for android.graphics.YuvImage.
 * Only meaningful in GraphicsMode NATIVE.
 */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true)
public class ShadowNativeYuvImage {
    static {
        DefaultNativeRuntimeLoader.injectAndLoad();
    }
}
