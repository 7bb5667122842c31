/*
 * Drives MainActivity through its two channels as the Dart side would, checking the window's
 * secure flag and the PNG that saveImage writes. JUnit makes a new instance, and so a fresh
 * activity, for each test. The stub messenger hands each call straight to the registered handler,
 * and each reply is read as soon as send returns.
 */
package com.ixtadex.InSZicht.waarnemingenapp;

import static com.ixtadex.InSZicht.waarnemingenapp.AppExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = start();

    @Test
    public void startSetsSecureFlagAndBothChannelsAnswerOtherMethodsWithWrongCall() {
        // The flag is expected to be set by start alone, before any call.
        assertTrue(isSecure(activity));
        assertEquals("WrongCall", send(activity, IMAGE, "other", Map.of()).error);
        assertEquals("WrongCall", send(activity, FLAGS, "other", Map.of()).error);
        assertTrue(isSecure(activity));
    }

    @Test
    public void saveImageDrawsStrokesAndBlurAndCropsTheLetterbox() throws Exception {
        // Halving the 200x100 photo to fit the 100-wide canvas leaves (100 - 50) / 2 = 25 rows
        // above it.
        Reply reply = send(activity, IMAGE, "saveImage", saveImage(photo(200, 100, Color.WHITE), strokes()));
        assertNull(reply.error);
        Bitmap png = BitmapFactory.decodeFile((String) reply.value);
        // The 200x100 photo fills a 100x50 band from y 25; the crop starts one pixel inside it.
        assertEquals(99, png.getWidth());
        assertEquals(49, png.getHeight());
        assertEquals(Color.WHITE, png.getPixel(95, 2));
        // Crop row 9 is canvas row 35 (35 - 26), the red stroke's row.
        assertEquals(Color.RED, png.getPixel(50, 35 - 26));
        // The blur run spans (30, 50) to (70, 70): its middle is dark.
        assertTrue(Color.red(png.getPixel(50, 60 - 26)) < 64);
    }

    @Test
    public void clearFlagsClearsSecureFlag() {
        assertTrue(send(activity, FLAGS, "clearFlags", null).succeeded);
        assertFalse(isSecure(activity));
    }

    @Test
    public void saveImageWithoutPhotoOrSizeReportsErrors() throws Exception {
        List<Map<String, Object>> points = strokes();
        assertEquals("no_bitmap", send(activity, IMAGE, "saveImage", saveImage(null, points)).error);
        // An empty file decodes as no image, so it is expected to fail the same way.
        File notImage = File.createTempFile("photo", ".png");
        assertEquals("no_bitmap", send(activity, IMAGE, "saveImage", saveImage(notImage.getPath(), points)).error);
        Map<String, Object> noHeight = saveImage(photo(20, 10, Color.WHITE), points);
        // saveImage returns a HashMap, so its size entry can be replaced by one without a height.
        noHeight.put("size", Map.of("width", 100));
        assertEquals("ERROR", send(activity, IMAGE, "saveImage", noHeight).error);
    }
}
