/*
 * Supplies one row per PhotoAlbum to an AdapterView, showing a micro thumbnail fetched from
 * MediaStore, the album name and a formatted image count. Rows are recycled: a new row is inflated
 * only when no convertView is offered, and its child views are cached in a ViewHolder kept as the
 * row's tag.
 */
package com.drasatro.common.components.pickgallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.plw.R;

import java.util.List;

import photo.PhotoAlbum;

public class PhotoAlbumAdapter extends BaseAdapter {


    private List<PhotoAlbum> albums;
    private Context context;
    /**
     * Points at the holder of the row bound most recently; getView reassigns it on each call, so
     * it only means something inside that call.
     */
    private ViewHolder holder;


    public PhotoAlbumAdapter(List<PhotoAlbum> list, Context context) {
        this.albums = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return albums.size();
    }


    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id follows the position rather than the album if the list
        // is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            // Keeping the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //获取缩略图
        Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), albums.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
        //显示图片
        holder.thumbnail.setImageBitmap(bm);
        holder.nameText.setText(albums.get(position).getName());
        // The count is turned into a string before formatting, so the format's placeholder
        // receives text.
        holder.descText.setText(String.format(context.getString(R.string.format_total_img_count), albums.get(position).getCount() + ""));
        return convertView;
    }


    static class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView descText;
    }

}
