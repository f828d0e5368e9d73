/*
 * Records one freehand stroke as an Android Path and turns it into JSON and back. Callers build it
 * with moveTo, then any number of quadTo calls, then lineTo; moveTo and lineTo keep only their
 * latest point, while each quadTo appends its control and end point to four parallel lists at the
 * same position. toJson writes the paint's color and width, the start and end points and those
 * lists as strings, and fromJson creates the paint and replays moveTo, every quadTo and lineTo in
 * that order.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class DrawPath extends SpriteBase {
    /**
     * Index i in all four lists describes the same quadTo segment: control point from controlXs
     * and controlYs, end point from endXs and endYs.
     */
    protected ArrayList<Float> controlXs = new ArrayList<>();
    protected ArrayList<Float> endXs = new ArrayList<>();
    protected ArrayList<Float> controlYs = new ArrayList<>();
    protected ArrayList<Float> endYs = new ArrayList<>();
    
    public Path path;

    /**
     * Null until fromJson builds one; draw skips drawing without it.
     */
    public Paint paint;
    public static final String TYPE_NAME = "DrawPath";
    public DrawPath(){
        this.path = new Path();
    }
    /**
     * Round joins and caps give the stroke smooth corners and ends at any width.
     */
    private Paint createPaint(int color, float size){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        return paint;
    }

    /**
     * If paint is still null, getColor throws, the catch logs it, and the result holds only type.
     */
    @Override
    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", TYPE_NAME);
            // Color goes out as a signed decimal int, so opaque colors appear negative and parse
            // back with Integer.valueOf.
            jsonObj.put("color", "" + this.paint.getColor());
            jsonObj.put("penSize", "" + this.paint.getStrokeWidth());
            jsonObj.put("startX", "" + this.startX);
            jsonObj.put("startY", "" + this.startY);
            jsonObj.put("endX", "" + this.endX);
            jsonObj.put("endY", "" + this.endY);

            JSONArray xlist = new JSONArray();
            JSONArray x2list = new JSONArray();
            JSONArray ylist = new JSONArray();
            JSONArray y2list = new JSONArray();
            Iterator iterator = this.controlXs.iterator();
            while (iterator.hasNext()){
                float s = (float)iterator.next();
                xlist.put("" + s);

            }
            iterator = this.endXs.iterator();
            while (iterator.hasNext()){
                float s = (float)iterator.next();
                x2list.put("" + s);
            }
            iterator = this.controlYs.iterator();
            while (iterator.hasNext()){
                float s = (float)iterator.next();
                ylist.put("" + s);
            }
            iterator = this.endYs.iterator();
            while (iterator.hasNext()){
                float s = (float)iterator.next();
                y2list.put("" + s);
            }

            // x1list and y1list hold control points, x2list and y2list end points, matching what
            // fromJson reads.
            jsonObj.put("x1list", xlist);
            jsonObj.put("x2list", x2list);
            jsonObj.put("y1list", ylist);
            jsonObj.put("y2list", y2list);
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Only the latest point is stored, so after a JSON round trip all earlier straight lines
     * collapse into one line from the last curve end to this point.
     */
    public void lineTo(float c_x, float c_y){
        this.path.lineTo(c_x, c_y);
        this.endX = c_x;
        this.endY = c_y;
    }

    /**
     * Only the latest start is kept for JSON, though path gets a new contour on every call.
     */
    public void moveTo(float c_x, float c_y){
        this.startX = c_x;
        this.startY = c_y;
        this.path.moveTo(c_x, c_y);
    }

    public void quadTo(float c_x1, float c_y1, float c_x2, float c_y2){
        this.controlXs.add(c_x1);
        this.endXs.add(c_x2);

        this.controlYs.add(c_y1);
        this.endYs.add(c_y2);
        this.path.quadTo(c_x1, c_y1, c_x2, c_y2);
    }

    private float startX, startY, endX, endY;

    @Override
    public void draw(Canvas canvas){
        if(this.path != null && this.paint != null) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    /**
     * Replays into the existing path and lists, so calling it on an instance that already holds
     * points appends to them.
     */
    @Override
    public void fromJson(JSONObject jsonObject){
        try {
            int color = Integer.valueOf(JsonParseUtils.optString(jsonObject, "color", "0"));
            float size = Float.valueOf(JsonParseUtils.optString(jsonObject, "penSize", "0"));
            this.paint = this.createPaint(color, size);

            float startX = Float.valueOf(JsonParseUtils.optString(jsonObject, "startX", "0"));
            float startY = Float.valueOf(JsonParseUtils.optString(jsonObject, "startY", "0"));
            float endX = Float.valueOf(JsonParseUtils.optString(jsonObject, "endX", "0"));
            float endY = Float.valueOf(JsonParseUtils.optString(jsonObject, "endY", "0"));

            ArrayList<Float> xlist = new ArrayList<>();
            ArrayList<Float> x2list = new ArrayList<>();
            ArrayList<Float> ylist = new ArrayList<>();
            ArrayList<Float> y2list = new ArrayList<>();

            if(jsonObject.has("x1list")){
                JSONArray jsonArray = jsonObject.getJSONArray("x1list");
                for(int i=0; i<jsonArray.length(); ++i){
                    String t = jsonArray.getString(i);
                    xlist.add(Float.valueOf(t));
                }
            }

            if(jsonObject.has("x2list")){
                JSONArray jsonArray = jsonObject.getJSONArray("x2list");
                for(int i=0; i<jsonArray.length(); ++i){
                    String t = jsonArray.getString(i);
                    x2list.add(Float.valueOf(t));
                }
            }
            if(jsonObject.has("y1list")){
                JSONArray jsonArray = jsonObject.getJSONArray("y1list");
                for(int i=0; i<jsonArray.length(); ++i){
                    String t = jsonArray.getString(i);
                    ylist.add(Float.valueOf(t));
                }
            }

            if(jsonObject.has("y2list")){
                JSONArray jsonArray = jsonObject.getJSONArray("y2list");
                for(int i=0; i<jsonArray.length(); ++i){
                    String t = jsonArray.getString(i);
                    y2list.add(Float.valueOf(t));
                }
            }

            this.moveTo(startX, startY);
            // Loops over x1list's length; if another list is shorter, get throws, the catch logs
            // it, and the path keeps the segments already added with no final line.
            for(int i = 0; i<xlist.size(); ++i) {
                this.quadTo(xlist.get(i), ylist.get(i), x2list.get(i), y2list.get(i));
            }
            this.lineTo(endX, endY);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
