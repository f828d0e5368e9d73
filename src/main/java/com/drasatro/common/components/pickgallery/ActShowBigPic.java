/*
 * Shows one photo in a larger view and closes on the first touch-down. When an id is given, the
 * image is streamed by id into the app disk cache and decoded from there; otherwise it is decoded
 * from the given path, with 640 passed as the sampling width.
 */
package com.drasatro.common.components.pickgallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;

import java.io.InputStream;

public class ActShowBigPic extends Activity {

    ImageView bigImage;
    int photoId;
    String path;
        @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.show_big_pic);
                bigImage= (ImageView) findViewById(R.id.iv_show_big_pic);
                path = getIntent().getStringExtra("path");
                // -1 is the default when no id extra was sent, and it selects the path branch.
                photoId = getIntent().getIntExtra("id",-1);
                if(photoId!=-1){
                    InputStream ins = ImageSaver.openImageById(this,photoId);
                    DiskCache cache = new DiskCache(this, AppConstants.CacheType.APP_CACHE);
                    // The cache entry is keyed by the photo id, and the returned cached file path
                    // is what gets decoded.
                    String cachedPath = BitmapUtils.saveStreamToCache(cache,""+photoId,ins);
                    if(ins!=null)
                        bigImage.setImageBitmap(BitmapUtils.decodeSampled(cachedPath,false,640,-1));
                }else{
                    bigImage.setImageBitmap(BitmapUtils.decodeSampled(path,false,640,-1));
                }

            }


            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The screen closes on the first touch-down anywhere, and the event still reaches
                // the superclass.
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    this.finish();
                }
                return super.onTouchEvent(event);
            }
        }
