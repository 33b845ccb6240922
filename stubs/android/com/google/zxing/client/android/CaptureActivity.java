package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.InputStream;

/*
 * Stand-in for the ZXing Barcode Scanner's CaptureActivity, which reads a barcode through the
 * device's camera. It decodes the picture file that the setting "zxing.picture" (a system property)
 * names, with ZXing's core decoder, and returns the text as the extra SCAN_RESULT; without a
 * readable barcode it returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        try {
            InputStream in = new FileInputStream(System.getProperty("zxing.picture"));
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            // Only SCAN_RESULT is set here, while the Barcode Scanner also returns extras such as
            // SCAN_RESULT_FORMAT.
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
