/*
 * Lets the user choose an image album from external storage, passes that album and the selection
 * limit to ActPhotoPick, and returns ActPhotoPick's result to this screen's caller. onCreate reads
 * maxLimits and starts LoadAlbumsTask. The task shows a progress dialog, builds the album list off
 * the UI thread with queryAlbums, then installs the adapter and the click listener. A tap starts
 * ActPhotoPick for a result under pickRequestCode. onActivityResult forwards the returned paths
 * and ids on RESULT_OK, or closes on AppConstants.DEFAULT_LEVEL_TWO.
 */
package com.drasatro.common.components.pickgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.pickgallery.adapter.PhotoAlbumAdapter;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.PhotoAlbum;
import photo.PhotoItem;

/**
 * 选择照片的activity，默认最多只能选择8张照片
 *
 */
public class ActPhotoAlbum extends Activity {


    /**
     * Rows come back in ascending DATE_TAKEN order. Because queryAlbums inserts at index 0, each
     * album's photo list ends up newest first, and its cover is the last row seen.
     */
    final private static String sortOrder = MediaStore.Images.Media.DATE_TAKEN;
    /**
     * queryAlbums reads these columns by position (1 path, 3 id, 4 bucket id, 5 bucket name), so
     * reordering this array changes what it reads.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };


    private ListView albumList;
    private List<PhotoAlbum> albums;
    private final int defaultLimit = 8;
    /**
     * Replaced in onCreate by the caller's "maxLimits" extra, with defaultLimit as the fallback.
     * It is then passed on to ActPhotoPick unchanged.
     */
    private int maxLimits = 8;

    /**
     * albums is set in onPostExecute before this listener is attached, so position always indexes a
     * loaded list.
     */
    AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent,
                                android.view.View view, int position, long id) {
            Intent pick = new Intent(ActPhotoAlbum.this,ActPhotoPick.class);
            pick.putExtra("maxLimits",maxLimits);
            // The album is passed whole as a Serializable extra, so ActPhotoPick gets its own copy
            // of the photo list to filter and mark.
            pick.putExtra("album", (Serializable) albums.get(position));
            startActivityForResult(pick, pickRequestCode);
        }
    };

    /**
     * onActivityResult handles only results that carry this code. Any other code goes to the
     * superclass.
     */
    private int pickRequestCode = 1;
    /**
     * Groups every external image into one PhotoAlbum per bucket id, using albumMaps to find the
     * album already made for a bucket. For example, rows (bucket X, id 5), (Y, 6), (X, 7) give [Y,
     * X], with X holding count "2", cover 7 and photos [7, 5]. The count is kept as a string, so
     * it is parsed, incremented and written back on every repeat row.
     */
    private List<PhotoAlbum> queryAlbums(){

        List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();

        // A null selection means no filter, so every image under the external content URI is read.
        // This runs inside doInBackground.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, sortOrder);

        Map<String,PhotoAlbum> albumMaps = new HashMap<String, PhotoAlbum>();
        while(cursor.moveToNext()){

            String path = cursor.getString(1);
            String photoId = cursor.getString(3);
            String bucketId=cursor.getString(4);
            String bucketName = cursor.getString(5);

            if(!albumMaps.containsKey(bucketId)){
                PhotoAlbum bitAlb = new PhotoAlbum();
                bitAlb.setName(bucketName);
                bitAlb.setBitmap(Integer.parseInt(photoId));
                bitAlb.setCount("1");
                bitAlb.getBitList().add(0, new PhotoItem(Integer.parseInt(photoId),path));

                // A new bucket goes to the front of the list, so albums whose first row comes
                // later appear higher.
                albums.add(0,bitAlb);
                albumMaps.put(bucketId, bitAlb);

            } else{

                PhotoAlbum bitAlb = albumMaps.get(bucketId);
                int count = Integer.parseInt(bitAlb.getCount())+1;
                bitAlb.setCount(String.valueOf(count));
                bitAlb.setBitmap(Integer.parseInt(photoId));
                bitAlb.getBitList().add(0, new PhotoItem(Integer.parseInt(photoId),path));
            }
        }

        cursor.close();
        return albums;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickRequestCode) {

            if(resultCode == RESULT_OK){
                Intent it = new Intent();
                // The path and id lists are copied only when the child sent "result". Otherwise
                // the caller still gets RESULT_OK with an empty intent.
                if(data.hasExtra("result")){
                    it.putStringArrayListExtra("result",data.getStringArrayListExtra("result"));
                    it.putStringArrayListExtra("ids",data.getStringArrayListExtra("ids"));
                }

                setResult(RESULT_OK, it);
                finish();
            }

            // ActPhotoPick's right-hand cancel button sends this code, so that cancel closes this
            // screen as well, with no result set.
            if (resultCode == AppConstants.DEFAULT_LEVEL_TWO ) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);

        maxLimits = getIntent().getIntExtra("maxLimits",defaultLimit);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_tupian);

        Button rightMenu = (Button) findViewById(R.id.menu_right3);
        rightMenu.setVisibility(View.VISIBLE);

        rightMenu.setText(R.string.cancel);//取消
        rightMenu.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        albumList = (ListView) findViewById(R.id.lv);

        // The list stays empty, and taps have no listener, until onPostExecute runs.
        new LoadAlbumsTask().execute();
    }

    class LoadAlbumsTask extends AsyncTask<Void, Void, List<PhotoAlbum>> {

        @Override
        protected List<PhotoAlbum> doInBackground(Void... params) {
            return queryAlbums();
        }

        @Override
        protected void onPostExecute(List<PhotoAlbum> result) {
            // Closes the dialog opened in onPreExecute. It is closed even when the result is null.
            LoadingDialogUtils.dismissProgressDialog();

            if(result!=null){
                albums = result;
                albumList.setAdapter(new PhotoAlbumAdapter(albums, ActPhotoAlbum.this));
                albumList.setOnItemClickListener(albumClickListener);
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtils.showProgressDialogById(ActPhotoAlbum.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
        }
    }
}
