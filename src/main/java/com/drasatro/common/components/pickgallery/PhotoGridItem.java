/*
 * A grid cell view, inflated from photoalbum_gridview_item, with a photo and a check icon. Unlike
 * PhotoBottomGridItem, it stores no checked state; setChecked only changes the icon.
 */
package com.drasatro.common.components.pickgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drasatro.plw.R;

public class PhotoGridItem extends RelativeLayout{
	private Context context;
	private ImageView photoView;
    private ImageView selectView;
	 public PhotoGridItem(Context context) {
		 this(context,null);
	}
	 
	 public PhotoGridItem(Context context,
				AttributeSet attrs){
		 this(context, attrs,0);
	 }

	public PhotoGridItem(Context context,
			AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, this);
		photoView = (ImageView) findViewById(R.id.photo_img_view);
        selectView = (ImageView) findViewById(R.id.photo_select);
	}
	
	public void setBitmap(Bitmap bitmap){
		if(photoView!=null)
			photoView.setImageBitmap(bitmap);
	}

    /**
     * Only the drawable changes, so callers must keep the selection state themselves and pass it
     * in.
     */
    public void setChecked(boolean checked) {
        selectView.setImageResource(checked?R.drawable.check_on:R.drawable.check_off);
    }


}
