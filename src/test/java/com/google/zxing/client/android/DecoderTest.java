/*
 * Builds a synthetic NV21 camera frame with a QR code drawn into its luminance plane. It then
 * checks that Decoder finds the code, and the scale factor it reports, only when the scanning
 * rectangle covers the code.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecoderTest {

    @Test
    public void decodesAQrCodeInTheScanningFrameOfAPreviewImage() throws Exception {
        int width = 640, height = 480;
        // NV21 is a full-size Y plane followed by half as many interleaved chroma bytes:
        // 640*480*3/2 = 460800 bytes, with Y in the first 307200.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 200);
        BitMatrix qr = new QRCodeWriter().encode("evtatia://song/42", BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Dark modules become luminance 20 on a background of 200, placed at x 200..439
                // and y 120..359 of the Y plane.
                if (qr.get(x, y)) nv21[(120 + y) * width + 200 + x] = 20;
            }
        }
        // A 300x300 frame leaving 30 pixels of margin on every side of the code: 200-170, 120-90,
        // 470-440 and 390-360.
        Rect frame = new Rect(170, 90, 470, 390);

        Decoder.Decoded decoded = new Decoder().decode(nv21, width, height, frame);

        assertEquals("evtatia://song/42", decoded.result.getText());
        assertEquals(BarcodeFormat.QR_CODE, decoded.result.getBarcodeFormat());
        assertEquals(0.5f, decoded.scaleFactor, 0.001f);
        // This corner rectangle holds none of the code, so decode must return null rather than a
        // result.
        assertNull(new Decoder().decode(nv21, width, height, new Rect(0, 0, 100, 100)));
    }
}
