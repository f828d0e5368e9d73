/*
 * Shows a collection menu with a back button and two rows that open ActFavorite and
 * ActFavoriteZhinenggui. Each row ignores repeat taps within 800 ms using a time stored in the
 * row's tag. Resume and pause report this screen to ActivityHelper under one label.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.plw.R;

public class ActMyCollection extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actmycollection);

        ((TextView) this.findViewById(R.id.menu_title)).setText(R.string.wo_mycollection_name);
        this.findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActMyCollection.this.finish();
            }
        });

        findViewById(R.id.item_post).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the last accepted tap time and is null before the first tap. A tap
                // within 800 ms of it, such as one at 1500 after a tap at 1000, is dropped without
                // updating the tag, so only one ActFavorite is started.
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                    Intent intent = new Intent();
                    intent.setClass(ActMyCollection.this, ActFavorite.class);
                    ActMyCollection.this.startActivity(intent);
                }

            }
        });

        findViewById(R.id.item_zhinenggui).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Long data = (Long) view.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    view.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    Intent intent = new Intent();
                    intent.setClass(ActMyCollection.this, ActFavoriteZhinenggui.class);
                    ActMyCollection.this.startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This label matches the one passed to saveLastPauseTime in onPause, so change both
        // together.
        ActivityHelper.showAdIfExpired(this, "我的收藏-ActMyCollection");
    }

    @Override
    protected void onPause() {
        // Here super.onPause runs before the pause time is saved.
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "我的收藏-ActMyCollection");
    }
}
