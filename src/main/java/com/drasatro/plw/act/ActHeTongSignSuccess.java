/*
 * Confirmation screen with a fixed title: its action button opens ActEditHeTong and closes this
 * screen, and its back button just closes it.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.plw.R;

public class ActHeTongSignSuccess extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acthetongsignsuccess);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_hetong_sign_success);

        findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去合同制作
                startActivity(new Intent(ActHeTongSignSuccess.this, ActEditHeTong.class));
                // Finishing here drops this screen from the back stack, so backing out of the
                // editor does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Records the pause under a fixed tag string, which onResume also passes to
        // showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "\u7b7e\u5408\u540c\u6210\u529f-ActHeTongSignSuccess");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "\u7b7e\u5408\u540c\u6210\u529f-ActHeTongSignSuccess");
    }
}
