/*
 * Hosts the Flutter UI and answers two platform channels. One composes a picture: it fits a
 * decoded image into a canvas of the requested size, draws the user's strokes and blurred
 * rectangles over it, crops away the letterbox bands and returns the path of a PNG temp file. The
 * other lifts the screen-capture block that is set when the engine is configured. Stroke data
 * arrives as a list of maps and is parsed into StrokePoint objects, with null entries kept as
 * breaks between strokes.
 */
package com.ixtadex.InSZicht.waarnemingenapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // Set before any Dart call, so the window's contents stay out of screenshots and
        // non-secure displays until clearFlags on the flags channel removes the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // saveImage touches no activity state, so a static method reference serves; clearFlags
        // needs this because it works on the window.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "inszicht.ixtadex.eu/image").setMethodCallHandler(MainActivity::saveImage);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "inszicht.ixtadex.eu/flags").setMethodCallHandler(this::clearFlags);
    }

    /**
     * Replies with a file path on success, with no_bitmap when there is no image path or it cannot
     * be decoded, with ERROR after a caught JSON or IO exception, and with WrongCall for any other
     * method name.
     */
    private static void saveImage(MethodCall call, MethodChannel.Result result){
        if (call.method.equals("saveImage")) {
            List<Map<String, Object>> pointsJSON = call.argument("points");
            ArrayList<StrokePoint> points = new ArrayList<>();
            if (pointsJSON != null) {
                for (Map<String, Object> stringObjectMap : pointsJSON) {
                    if (stringObjectMap != null) {
                        try {
                            JSONObject object = new JSONObject(stringObjectMap);
                            JSONObject offset = object.getJSONObject("offset");
                            // A blur point gets no paint, which StrokePoint reads as a blur
                            // marker; a missing blur, offset or paint key throws, and that point
                            // is left out.
                            JSONObject paint = !object.getBoolean("blur")? object.getJSONObject("paint") : null;
                            points.add(new StrokePoint(offset, paint));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Null entries are kept so the drawing loop can tell where one stroke or
                        // blur run ends and the next begins.
                        points.add(null);
                    }
                }
            }
            try {

                JSONObject sizeJSON = new JSONObject((Map<String, Object>) call.argument("size"));
                // The output canvas has the size sent from Dart; the image is fitted into it, and
                // the letterbox bands are cropped off at the end.
                Bitmap bitmap = Bitmap.createBitmap(sizeJSON.getInt("width"), sizeJSON.getInt("height"), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                String imagePath = call.argument("imagepath");

                Bitmap image = imagePath != null? BitmapFactory.decodeFile(imagePath): null;
                int cropInset = 1;
                if (image != null) {

                    float imageWidth = image.getWidth();
                    float imageHeight = image.getHeight();
                    float widthRatio = canvas.getWidth() / imageWidth;
                    float heightRatio = canvas.getHeight() / imageHeight;
                    float xOffset = 0;
                    float yOffset = 0;
                    float scale;
                    // Contain-fit: the smaller ratio wins so the whole image fits. For example, a
                    // 1000x800 canvas and a 2000x1000 image give ratios 0.5 and 0.8, so the scale
                    // is 0.5 and yOffset is (800 - 500) / 2 = 150, which centres the image
                    // vertically.
                    if (widthRatio < heightRatio) {
                        scale = widthRatio;
                        xOffset = 0;
                        yOffset = (canvas.getHeight() - imageHeight * scale) / 2;
                    } else {
                        scale = heightRatio;
                        xOffset = (canvas.getWidth() - imageWidth * scale) / 2;
                        yOffset = 0;
                    }

                    Matrix imageMatrix = new Matrix();
                    // preScale after postTranslate still applies the scale first and the shift
                    // second, so pixels are scaled to canvas size and then moved by the offsets.
                    imageMatrix.postTranslate(xOffset, yOffset);
                    imageMatrix.preScale(scale, scale);

                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);

                    float xStart;
                    float yStart;
                    float width;
                    float height;
                    // xOffset is 0 whenever the image spans the full width, so this picks the top
                    // and bottom bands; addOnOffset here equals yOffset.
                    if (xOffset == 0) {
                        // Niet alles past in expected output, losse foto op de width fit.
                        // Dat betekent dat de afbeelding naar boven en onder verschoven wordt.
                        float addOnOffset = (canvas.getHeight() - image.getHeight() * scale) / 2;

                        xStart = 0;
                        // cropInset is 1 here, so the crop begins one pixel inside the letterbox
                        // edge.
                        yStart = cropInset + addOnOffset;
                        width = canvas.getWidth();
                        // For the example above this gives xStart 0, yStart 151, width 1000 and
                        // height 800 - 2 * 150 = 500.
                        height = canvas.getHeight() - addOnOffset * 2;

                    } else {
                        float addOnOffset = (canvas.getWidth() - image.getWidth() * scale) / 2;

                        xStart = cropInset + addOnOffset;
                        yStart = 0;
                        width = canvas.getWidth() - addOnOffset * 2;
                        height = canvas.getHeight();
                    }


                    // Strokes are drawn after the image so they appear on top of it.
                    canvas.drawBitmap(image, imageMatrix, paint);
                    // Once drawn into the canvas bitmap, the decoded source is no longer needed.
                    image.recycle();

                    Paint blurPaint = new Paint();
                    // Blur rectangles use an otherwise default Paint, so they are filled black
                    // with edges softened over an 8-pixel radius.
                    blurPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

                    Point prevPoint = null;
                    // Each pass joins a point to the next one, so the loop stops one short of the
                    // end; a list with fewer than two points draws nothing.
                    for (int x = 0; x < points.size() - 1; x++) {
                        StrokePoint point = points.get(x);
                        StrokePoint next = points.get(x + 1);

                        // If the current or next is null just skip it
                        if (points.get(x) != null && points.get(x + 1) != null) {
                            // In case blur is true draw the square and start blur start again
                            if (point.blur) {
                                if (prevPoint == null) {
                                    // prevPoint keeps the first point of the current blur run; it
                                    // and the run's last point become opposite corners of the
                                    // rectangle.
                                    prevPoint = point.point;
                                }

                                // The rectangle, up to the run's last point at x + 1, is drawn only
                                // when the run ends with a null at x + 2; a blur run that reaches
                                // the list's end is never drawn.
                                if (points.size() >= x + 3) {
                                    if (points.get(x + 2) == null) {
                                        canvas.drawRect(prevPoint.x, prevPoint.y, next.point.x, next.point.y, blurPaint);
                                        prevPoint = null;
                                    }
                                }

                            } else {
                                // Each segment takes the colour and width of its starting point.
                                canvas.drawLine(point.point.x, point.point.y, next.point.x, next.point.y, point.paint);
                            }

                        }
                    }


                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    // With cropInset 1, the example crops a 999 x 499 region from (0, 151), ending
                    // at row 650, the bottom edge of the drawn image.
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, (int) xStart, (int) yStart, ((int) width) - cropInset, ((int) height) - cropInset);
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                    // The PNG is built in memory first, then written to a new temp file whose path
                    // goes back to Dart.
                    File tempFile = File.createTempFile("createdBitmap", ".png");

                    String filename = tempFile.getPath();
                    try (FileOutputStream outputStream = new FileOutputStream(filename)) {
                        file.writeTo(outputStream);
                    }

                    result.success(filename);
                } else {
                    result.error("no_bitmap", "Didn't get a bitmap", null);
                }

                // Returning here leaves the generic ERROR reply to the exception paths only.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            result.error("ERROR", "Unable to create bitmap", null);
        } else {
            result.error("WrongCall", "Couldn't find a channel", null);
        }
    }

    /**
     * Replies with null after removing FLAG_SECURE, and with WrongCall for any other method name.
     */
    private void clearFlags(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("clearFlags")) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            result.success(null);

        } else {
            result.error("WrongCall", "Couldn't find a channel", null);
        }
    }
}
