/*
 * Holds one parsed touch point: integer x and y from the offset map and, when a paint map is
 * given, a round-capped Paint with that stroke width and colour. A null paint marks the point as
 * part of a blur region instead.
 */
package com.ixtadex.InSZicht.waarnemingenapp;

import android.graphics.Paint;
import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

class StrokePoint {
    Paint paint;
    Point point;
    boolean blur = false;

    StrokePoint(JSONObject offset, JSONObject paint) throws JSONException {
        point = new Point(offset.getInt("x"), offset.getInt("y"));

        if (paint != null) {
            this.paint = new Paint();
            this.paint.setStrokeWidth((float) paint.getDouble("strokeWidth"));
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.paint.setColor(paint.getInt("color"));
        } else {
            this.blur = true;
        }

    }
}
