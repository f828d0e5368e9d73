/*
 * Shows one album's photos in a grid and lets the user toggle up to maxLimits of them. The chosen
 * ones appear in a horizontal bottom strip, and tapping a strip item opens ActShowBigPic. onCreate
 * reads the album and limit, wires the buttons, and starts LoadPhotosTask. That task drops entries
 * whose image can't be opened by id, counts entries already marked selected, and attaches
 * SelectableAdapter. A selection is recorded in five places that must change together: the item's
 * flag, selectedPaths, selectedIds, selectedPhotos and selectedCount. Both adapters share a
 * soft-reference thumbnail cache keyed by photo id.
 */
package com.drasatro.common.components.pickgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.PhotoAlbum;
import photo.PhotoItem;

public class ActPhotoPick extends Activity {

    private GridView photoGrid,bottomGrid;
    private PhotoAlbum album;
    private SelectableAdapter selectAdapter;
    /**
     * Compared against maxLimits before each new selection. onPostExecute also adds one for every
     * item that arrives already marked selected.
     */
    private int selectedCount = 0;
    private Button sureButton;
    private int maxLimits = 8;
    private final int defaultLimit = 8;

    /**
     * The same list instance is handed to BottomAdapter, so the strip shows changes here after
     * notifyDataSetChanged.
     */
    private ArrayList<PhotoItem> selectedPhotos =new ArrayList<PhotoItem>();//选择的图片
    BottomAdapter bottomAdapter;
    /**
     * Soft references let the garbage collector reclaim thumbnails under memory pressure.
     * getCachedBitmap then returns null and the adapters reload them.
     */
    private Map<Integer,SoftReference<Bitmap>> bitmapCache;

    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Ids are stored as strings so they can travel as a string array-list extra, kept in the same
     * order as selectedPaths.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Returns null both for an id never cached and for one whose bitmap has been collected.
     */
    private Bitmap getCachedBitmap(Integer key){
        if(!bitmapCache.containsKey(key)){
            return null;
        }
        SoftReference<Bitmap> b = bitmapCache.get(key);
        Bitmap bit = b.get();
        return bit;
    }


    /**
     * The grid position comes from the tag that SelectableAdapter.getView sets. Removals use
     * remove(Object), which drops the first matching entry. With maxLimits 8 and selectedCount 8,
     * a ninth tap shows the toast and returns before any UI update.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(
    ) {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.tag_data_first);
            PhotoItem item = album.getBitList().get(position);

            if(item.isSelected()){//取消选择
                item.setSelected(false);
                selectedPaths.remove(item.getText());
                selectedIds.remove("" + item.getPhotoID());
                selectedPhotos.remove(item);
                selectedCount--;
            }else{ // 添加图片
                if (selectedCount >= maxLimits) {
                    ToastUtils.showToast(ActPhotoPick.this, String.format(getString(R.string.str_photo_max_limits),""+maxLimits));

                    return ;
                } else {
                    item.setSelected(true);
                    selectedIds.add("" + item.getPhotoID());
                    selectedPaths.add(item.getText());
                    selectedPhotos.add(item);
                    selectedCount++;
                }
            }

            // The bottom strip is resized before the grid's check marks are redrawn.
            updateSelectionUi(item, item.isSelected());
            selectAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photoalbum_gridview);
        bitmapCache = Collections.synchronizedMap(new HashMap<Integer, SoftReference<Bitmap>>());

        sureButton = (Button) findViewById(R.id.btn_sure);

        // This deserialized album is this screen's own copy. LoadPhotosTask removes entries from
        // its photo list, and the adapter marks entries in that list.
        album = (PhotoAlbum) getIntent().getExtras().get("album");
        maxLimits = getIntent().getIntExtra("maxLimits",defaultLimit);

        // ActPhotoAlbum acts only on RESULT_OK and DEFAULT_LEVEL_TWO, so leaving by this button
        // keeps the album list open.
        findViewById(R.id.btnMenuLeft).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                setResult(RESULT_CANCELED);
            }
        });

        ((TextView) findViewById(R.id.menu_title)).setText(album.getName());

        Button rightMenu = (Button) findViewById(R.id.menu_right3);
        rightMenu.setVisibility(View.VISIBLE);

        rightMenu.setText(R.string.cancel);
        rightMenu.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ActPhotoAlbum finishes itself on this code, so cancel closes both screens.
                setResult(AppConstants.DEFAULT_LEVEL_TWO);
                finish();
            }
        });


        photoGrid = (GridView) findViewById(R.id.photo_gridview);
        bottomGrid = (GridView) findViewById(R.id.gl_bottom);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The paths and ids are returned in the order they were selected.
                it.putStringArrayListExtra("result",selectedPaths);
                it.putStringArrayListExtra("ids",selectedIds);
                setResult(RESULT_OK,it);
                finish();
            }
        });
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    android.view.View view, int position, long id) {
                // ActShowBigPic loads by id whenever the id is not -1, and falls back to the path
                // otherwise.
                String str = bottomAdapter.getItem(position).getText();
                Intent it = new Intent(ActPhotoPick.this,ActShowBigPic.class) ;
                it.putExtra("path",str);
                it.putExtra("id",bottomAdapter.getItem(position).getPhotoID());
                startActivity(it);


            }
        });
        // Built on the empty selection list, so the strip starts empty and grows through
        // updateSelectionUi.
        bottomAdapter = new BottomAdapter(this,selectedPhotos);
        bottomGrid.setAdapter(bottomAdapter);

        new LoadPhotosTask().execute();
    }

    /**
     * Wraps the album's photo list itself, not a copy. Each cell's check mark reflects the item's
     * isSelected flag.
     */
    class SelectableAdapter extends BaseAdapter {
        private Context context;

        private List<PhotoItem> items = new ArrayList<PhotoItem>();

        public SelectableAdapter(Context ctx, List<PhotoItem> bitmaps) {
            this.context = ctx;
            this.items = bitmaps;
        }

        @Override
        public PhotoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(ActPhotoPick.this).inflate(R.layout.photoalbum_gridview_item, parent,false);
            }
            ImageView photoImgView =  (ImageView) convertView.findViewById(R.id.photo_img_view);
            ImageView photoSelect =  (ImageView) convertView.findViewById(R.id.photo_select);
            // On a cache miss, a MICRO_KIND thumbnail is fetched on the UI thread and cached. A
            // null thumbnail is also stored, and it causes another fetch on the next bind.
            Bitmap thumbBitmap = getCachedBitmap(items.get(position).getPhotoID());
            if(thumbBitmap==null){
                thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        items.get(position).getPhotoID(
                        ), MediaStore.Images.Thumbnails.MICRO_KIND,null);
                cacheBitmap(items.get(position).getPhotoID(),thumbBitmap);
            }
            photoImgView.setImageBitmap(thumbBitmap);

            photoSelect.setImageResource(items.get(position).isSelected()?R.drawable.check_on:R.drawable.check_off);
            // The tag is reset on every bind because convertView is recycled. itemClickListener
            // reads the tag back to find the item.
            convertView.setTag(R.id.tag_data_first,position);

            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

    }

    /**
     * Shows the selected photos as thumbnails only. It never sets photo_select, so that view keeps
     * its layout default.
     */
    class BottomAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<PhotoItem> items;

        public BottomAdapter(Context ctx, ArrayList<PhotoItem> bitmaps) {
            this.context = ctx;
            this.items = bitmaps;
        }

        @Override
        public PhotoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(ActPhotoPick.this).inflate(R.layout.photoalbum_gridview_item, parent,false);
            }
            ImageView photoImgView =  (ImageView) convertView.findViewById(R.id.photo_img_view);
            Bitmap thumbBitmap = getCachedBitmap(items.get(position).getPhotoID());
            if(thumbBitmap==null){
                thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        items.get(position).getPhotoID(
                        ), MediaStore.Images.Thumbnails.MICRO_KIND,null);
                cacheBitmap(items.get(position).getPhotoID(),thumbBitmap);
            }
            photoImgView.setImageBitmap(thumbBitmap);

            return convertView;
        }

    }

    /**
     * Runs before the grid gets its adapter, so the user can only select photos that passed the
     * existence check.
     */
    class LoadPhotosTask extends AsyncTask<Void, Void, PhotoAlbum> {


        @Override
        protected PhotoAlbum doInBackground(Void... params) {
            // The loop runs backwards so that a removal does not shift entries not yet visited.
            // With size 3, removing index 2 leaves 1 and 0 where they were.
            for(int i=album.getBitList().size()-1;i>=0;i--){
                PhotoItem item = album.getBitList().get(i);
                // The stream is opened only to test whether the image still exists, and is closed
                // right away.
                InputStream ins = ImageSaver.openImageById(ActPhotoPick.this,item.getPhotoID());
                if(ins==null){//图片不存在
                    album.getBitList().remove(i);
                }else{
                    try { ins.close(); } catch (IOException e) { }
                }
            }
            return album;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtils.showProgressDialogById(ActPhotoPick.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
        }

        @Override
        protected void onPostExecute(PhotoAlbum result) {
            LoadingDialogUtils.dismissProgressDialog();
            // Adds pre-marked items to selectedCount so they count against maxLimits. They are not
            // added to the path, id or strip lists.
            for(int i =0;i<album.getBitList().size();i++){
                if(album.getBitList().get(i).isSelected()){
                    selectedCount++;
                }
            }
            selectAdapter = new SelectableAdapter(ActPhotoPick.this, album.getBitList());
            photoGrid.setAdapter(selectAdapter);
        }
    }


    /**
     * The confirm label shows the number of selected photos. The strip width is 60dp per photo,
     * with one 40dp column per photo. At density 2 with 3 photos, that is 360px wide, 3 columns of
     * 80px and 10px spacing.
     */
    private void updateSelectionUi(PhotoItem t,boolean isCheck) {
        int size = selectedPhotos.size();
        if(isCheck){
            sureButton.setText("确定(" + size + ")");
        }else{

            sureButton.setText("确定(" + size + ")");
        }


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (60 * size * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomGrid.setLayoutParams(params);
        bottomGrid.setColumnWidth((int) (40 * density));
        bottomGrid.setHorizontalSpacing(10);
        bottomGrid.setStretchMode(GridView.NO_STRETCH);
        bottomGrid.setNumColumns(size);

        bottomAdapter.notifyDataSetChanged();
    }
    /**
     * The bitmap is wrapped in a soft reference, so the entry can later read back as null.
     */
    private void cacheBitmap(Integer id,Bitmap b){
        bitmapCache.put(id,new SoftReference<Bitmap>(b));
    }
}
