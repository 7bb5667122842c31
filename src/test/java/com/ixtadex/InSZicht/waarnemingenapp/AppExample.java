package com.ixtadex.InSZicht.waarnemingenapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: builds MainActivity as its host does, then sends the calls of the Dart side.
 * Run by the README's command; its helpers serve MainActivityTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * send looks handlers up by these names; the stub messenger throws for a name that nothing
     * registered.
     */
    static final String IMAGE = "inszicht.ixtadex.eu/image";
    static final String FLAGS = "inszicht.ixtadex.eu/flags";

    /** One reply on a channel: the success value, or the error code. */
    static class Reply implements MethodChannel.Result {
        Object value;
        String error;
        /**
         * Set only by success, so a success with a null value still counts; clearFlags is checked
         * through this, not through value.
         */
        boolean succeeded;

        @Override
        public void success(Object result) {
            value = result;
            succeeded = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Keeps the code only; the message and details are dropped.
            error = errorCode;
        }
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Reply send(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        // The stub messenger calls the handler on this thread, so callers read the reply right
        // after this returns.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    static boolean isSecure(MainActivity activity) {
        // FLAG_SECURE is one bit among the window flags, so it is masked, not compared.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** Writes a photo of one colour as a PNG and gives its path. */
    static String photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static Map<String, Object> point(int x, int y, Integer color) {
        Map<String, Object> point = new HashMap<>();
        point.put("offset", Map.of("x", x, "y", y));
        // A point without a colour belongs to a blur run and gets no paint.
        point.put("blur", color == null);
        if (color != null)
            point.put("paint", Map.of("strokeWidth", 4.0, "color", color));
        return point;
    }

    /** The arguments of saveImage: a 100x100 canvas, the photo, and the points. */
    static Map<String, Object> saveImage(String imagePath, List<Map<String, Object>> points) {
        // A mutable HashMap, since Map.of would refuse the null imagepath one test sends and the
        // later put of another size.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("size", Map.of("width", 100, "height", 100));
        arguments.put("imagepath", imagePath);
        arguments.put("points", points);
        return arguments;
    }

    /** A red stroke and a blue one, split by a null, then a blur run ended by a null. */
    static List<Map<String, Object>> strokes() {
        // Arrays.asList, because List.of refuses the null separators.
        return Arrays.asList(point(10, 35, 0xFFFF0000), point(50, 35, 0xFFFF0000), point(90, 35, 0xFFFF0000),
                null, point(10, 45, 0xFF0000FF), point(90, 45, 0xFF0000FF), null,
                point(30, 50, null), point(70, 70, null), null);
    }

    @Test
    public void run() throws IOException {
        MainActivity activity = start();
        System.out.println("FLAG_SECURE after start: " + isSecure(activity));
        Reply reply = send(activity, IMAGE, "saveImage", saveImage(photo(200, 100, 0xFFFFFFFF), strokes()));
        System.out.println("saveImage reply: " + (reply.error != null ? "error " + reply.error : reply.value));
        // value stays null when the call ended in an error.
        if (reply.value != null) {
            Bitmap png = BitmapFactory.decodeFile((String) reply.value);
            System.out.println("PNG size: " + png.getWidth() + "x" + png.getHeight());
        }
        // Called last, as it changes the window flag that the first line printed.
        reply = send(activity, FLAGS, "clearFlags", null);
        System.out.println("clearFlags replied with success: " + reply.succeeded);
        System.out.println("FLAG_SECURE after clearFlags: " + isSecure(activity));
    }
}
