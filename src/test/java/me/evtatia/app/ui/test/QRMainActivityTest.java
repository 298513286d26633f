/*
 * Checks the QR capture flow without a real camera. It opens the default capture screen from
 * QRMainActivity's start button, builds one NV21 preview frame with a QR code drawn in the middle
 * of the scanning frame, and pushes that frame through Robolectric's shadow camera. The screen
 * should decode the frame and show the code's text in a toast. Private fields are read by
 * reflection through the field helper.
 */
package me.evtatia.app.ui.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.calmetro.evtatia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The QR test screens: the default capture screen reads a code held in its scanning frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRMainActivityTest {

    @Test
    public void defaultCaptureReadsACodeInTheFrame() throws Exception {
        QRMainActivity main = Robolectric.buildActivity(QRMainActivity.class).setup().get();
        main.findViewById(R.id.default_start).performClick();
        DefaultCaptureActivity capture = Robolectric.buildActivity(DefaultCaptureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The test calls surfaceCreated itself, so the capture screen sets up its camera before a
        // frame is pushed.
        capture.surfaceCreated(preview.getHolder());

        // a preview frame (NV21) with a QR code in the middle of the scanning frame
        CameraManager cameras = (CameraManager) field(BaseCaptureActivity.class, "a").get(capture);
        Point size = cameras.getPreviewSize();
        Rect frame = cameras.getFramingRectInPreview(size.x, size.y);
        // NV21 stores a full-size luminance plane followed by interleaved chroma at a quarter of
        // the size. A 640 by 480 preview therefore needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.x * size.y * 3 / 2];
        // Every byte starts light grey, which gives the code a light background in the luminance
        // plane.
        Arrays.fill(nv21, (byte) 200);
        // The code is four fifths of the frame's width and centred on the frame, which leaves
        // light space around it.
        int side = frame.width() * 4 / 5;
        BitMatrix qr = new QRCodeWriter().encode("evtatia://song/s1", BarcodeFormat.QR_CODE, side, side);
        int left = frame.centerX() - side / 2, top = frame.centerY() - side / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules are written as luminance 20 into the Y plane, which is stored row
                // by row: the pixel at (left + x, top + y) sits at (top + y) * width + left + x.
                if (qr.get(x, y)) nv21[(top + y) * size.x + left + x] = 20;
            }
        }
        Camera camera = (Camera) field(CameraManager.class, "camera").get(cameras);
        // invokePreviewCallback hands the bytes to the preview callback the capture screen
        // registered, the way a real camera frame would arrive.
        shadowOf(camera).invokePreviewCallback(nv21);
        // The decoded text is expected as the latest toast; await polls until it appears.
        AccountTestSupport.await(() -> "evtatia://song/s1".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
