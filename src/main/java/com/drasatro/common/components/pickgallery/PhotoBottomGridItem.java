/*
 * A compound view for a photo cell, built from photoalbum_bottom_gridview_item, that shows an
 * image and a check icon. As a Checkable, it keeps a checked flag, and every change to the flag
 * swaps the icon between check_on and check_off.
 */
package com.drasatro.common.components.pickgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drasatro.plw.R;

public class PhotoBottomGridItem extends RelativeLayout implements Checkable{
	private Context context;
	private ImageView photoView;
    private ImageView selectView;
	 public PhotoBottomGridItem(Context context) {
		 this(context,null);
	}
	 
	 public PhotoBottomGridItem(Context context,
				AttributeSet attrs){
		 this(context, attrs,0);
	 }

	/**
	 * The other two constructors delegate here, so every instance inflates the layout and looks up
	 * both image views.
	 */
	public PhotoBottomGridItem(Context context,
			AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.photoalbum_bottom_gridview_item, this);
		photoView = (ImageView) findViewById(R.id.photo_img_view);
        selectView = (ImageView) findViewById(R.id.photo_select);
	}
	
	public void setBitmap(Bitmap bitmap){
		if(photoView!=null)
			photoView.setImageBitmap(bitmap);
	}

    private boolean checked;
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is stored first, so isChecked and toggle see the new value even while the icon
        // is swapped.
        this.checked = checked;
        selectView.setImageDrawable(checked ? getResources().getDrawable(R.drawable.check_on)
                : getResources().getDrawable(R.drawable.check_off));
    }

    /**
     * Sets the background resource, not the image, so a bitmap given by setBitmap still draws on
     * top of it.
     */
    public void setImgResID(int resID){
        if(photoView!=null)
            photoView.setBackgroundResource(resID);
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so the icon always follows the flag.
        setChecked(!checked);
    }
}
