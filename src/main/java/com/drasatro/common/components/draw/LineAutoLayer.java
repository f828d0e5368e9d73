/*
 * Keeps an ordered list of guide-line sprites for a page and draws them in order. It saves and
 * loads them as a JSON object whose "sprits" array holds each sprite's toJson, cached in AppPrefs
 * under the page id and this layer's type. addLine appends a new LineSprit and selects it, undo
 * drops the last sprite, and snapPoints moves end points onto the centres of content cells that
 * the box layer marks as having a shape.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.plw.biz.AppPrefs;

public class LineAutoLayer extends Layer {
    private static final String TYPE = "LineAutoLayer";

    private SpriteBase selected = null;
    private ArrayList<SpriteBase>	sprits=new ArrayList<>();

    public LineAutoLayer(int width, int height, float scale){
        // The size and scale arguments are not kept; the layer starts empty.
        clear();
    }
    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public float getMinTop() {
        // This is the smallest y over every start and end point, so every sprite needs both points
        // set; an empty layer returns Float.MAX_VALUE.
        float top = Float.MAX_VALUE;
        for(SpriteBase sprit: sprits){
            if(top>sprit.startPoint.y){
                top=sprit.startPoint.y;
            }
            if(top>sprit.endPoint.y){
                top=sprit.endPoint.y;
            }
        }
        return top;
    }

    @Override
    public boolean isEmpty() {
        return sprits==null||sprits.size()<=0;
    }
    @Override
    public void load(String pageId) {
        String text = AppPrefs.getCacheData(pageId,LineAutoLayer.TYPE);
        // Sprites are appended to the current list rather than replacing it. Entries the factory
        // can't build are skipped, and a parse error keeps the sprites already added.
        try{
            JSONObject mainObject = new JSONObject(text);
            if(mainObject.has("sprits")){
                JSONArray sprits = mainObject.getJSONArray("sprits");
                for(int i=0;i<sprits.length();i++){
                    JSONObject sprit = sprits.getJSONObject(i);
                    SpriteBase mSprit = SpriteFactory.createSprite( sprit );
                    if(mSprit!=null) {
                        this.sprits.add(mSprit);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public int save(String pageId) {

        JSONObject mainObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < sprits.size(); i++) {
                JSONObject j = sprits.get(i).toJson();
                jsonArray.put(j);
            }
            mainObject.put("sprits",jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.cacheIssueData(pageId,LineAutoLayer.TYPE,mainObject.toString());
        // Always returns 0, whatever happened while the JSON was built.
        return 0;
    }

    @Override
    public int undo() {
            // Returns 1 even when there was nothing to remove; selected is left unchanged.
            removeLast();
            return (1);
    }

    public void snapPoints( ContentLayer contentLayer, BoxLayer boxLayer ) {
        // Both layers are needed; if either is null, no point moves.
        if(contentLayer==null||boxLayer==null){
            return;
        }
        RectF cellBounds = new RectF();
        for(SpriteBase sprit : sprits){
            if(sprit.startPoint!=null){

                // -1 means no hit. cellBounds is reused for both endpoints, and the snap uses its
                // centre as left by hitTest.
                int cell = contentLayer.hitTest(sprit.startPoint.x, sprit.startPoint.y,cellBounds);

                if (cell != -1){
                    if(boxLayer.hasShape(cell)){
                        //引导线端点吸附到命中图框的中心
                        sprit.setStartPoint(((cellBounds.right+cellBounds.left)/2),((cellBounds.top+cellBounds.bottom)/2));
                    }

                }
            }
            // The end point gets the same snap, and this second hitTest overwrites cellBounds.
            if(sprit.endPoint!=null){

                int cell = contentLayer.hitTest(sprit.endPoint.x, sprit.endPoint.y,cellBounds);

                if (cell != -1){
                    if(boxLayer.hasShape(cell)){
                        sprit.setEndPoint(((cellBounds.right+cellBounds.left)/2),((cellBounds.top+cellBounds.bottom)/2));
                    }

                }
            }

        }



    }

    public void drawAll(Canvas canvas) {
        for( SpriteBase ln : sprits ) {
            // Null entries are skipped, and later sprites paint over earlier ones.
            if(ln==null)
                continue;
            ln.draw(canvas);
        }
    }

    public void clearSelection() {
        selected = null;
    }
    public SpriteBase getSelected(){
        return selected;
    }
    public void clear() {
        sprits.clear();
        selected = null;
    }
    public void removeLast(){
        if(sprits.size()>0){
            sprits.remove(sprits.size()-1);
        }
    }

    public SpriteBase addLine(Paint mPaint) {

        // The new line keeps the given Paint object itself.
        SpriteBase newLine= new LineSprit(mPaint);
        sprits.add( newLine );
        selected = newLine;

        return newLine;
    }

}
