/*
 * Shows a selection page whose labels and rows each launch a filter screen through intent extras.
 * "type" is always 2, and "all" set to false or true picks the variant. Two labels open
 * GLWActivity for any user, with "first" and "from" also set. The other labels and both rows open
 * GLWListActivity, but only for a logged-in user; anyone else gets showLoginDialog instead. The
 * pause and resume hooks pass the same page label to ActivityHelper.
 */
package com.drasatro.plw.act.glw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import binder.OnConfirmListener;
import com.drasatro.common.components.CommonDialog;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActSuoshuiList;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import androidx.annotation.Nullable;

public class GLWSelectActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glw_select);
        // Listeners are bound after setContentView, because findViewById in bindClickListeners
        // only finds views once the layout is inflated.
        bindClickListeners();
        NoOpHooks.onSelectPageCreated(this);
    }




    @Override
    protected void onPause() {
        // Records the pause time before super.onPause, under the same label string that onResume
        // passes to showAdIfExpired.
        com.drasatro.common.utils.ActivityHelper.saveLastPauseTime(this, "过滤王选择-GLWSelectActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.drasatro.common.utils.ActivityHelper.showAdIfExpired(this, "过滤王选择-GLWSelectActivity");
    }

    private void bindClickListeners() {
        bindBackClick(findViewById(R.id.view_back));
        // No login check here: the all=false variant of GLWActivity opens for any user, with
        // first=true and from=1.
        findViewById(R.id.tv_label0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GLWSelectActivity.this, GLWActivity.class);
                intent.putExtra("first", true);
                intent.putExtra("type", 2);
                intent.putExtra("all", false);
                intent.putExtra("from",1);
                startActivity(intent);
            }
        });


        // Opens GLWListActivity for the all=false variant. layout_item0 repeats this body, so the
        // label and the row behave alike. A logged-out user sees the login dialog and nothing is
        // started.
        findViewById(R.id.tv_label1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(GLWSelectActivity.this, GLWListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("all", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_item0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(GLWSelectActivity.this, GLWListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("all", false);
                startActivity(intent);
            }
        });
        // Same launch as tv_label0 but with all=true, again without a login check.
        findViewById(R.id.tv_label2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GLWSelectActivity.this, GLWActivity.class);
                intent.putExtra("first", true);
                intent.putExtra("type", 2);
                intent.putExtra("all", true);
                intent.putExtra("from",1);
                startActivity(intent);
            }
        });


        // tv_label3 and layout_item1 share this body: GLWListActivity with all=true, gated on
        // login like tv_label1.
        findViewById(R.id.tv_label3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(GLWSelectActivity.this, GLWListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("all", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(GLWSelectActivity.this, GLWListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("all", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this page after starting ActSuoshuiList, so pressing back from
                // there does not return here.
                startActivity(new Intent(GLWSelectActivity.this, ActSuoshuiList.class));
                finish();
            }
        });
    }



    /**
     * Builds the dialog from string resources. Touching outside dismisses it, and only the confirm
     * callback starts anything.
     */
    private void showLoginDialog() {
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, getString(R.string.str_tishi), getString(R.string.common_login_tips),
                getString(R.string.dlg_btn_to_register), getString(R.string.cancel));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(GLWSelectActivity.this, ActLogin.class);
                // REORDER_TO_FRONT brings an ActLogin already in the task to the front instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        dialog.show();
    }

}
