/*
 * Runs a screen for editing filter conditions, combining a type-selection panel with a
 * GLWSecondFragment1 that holds the chosen conditions. onCreate reads the launch extras and then
 * takes one of four paths: "all" mode, import mode when from is 4, a mode driven by the shared
 * NumberFilter.currentPeriod, or, when there is no period, just the type panel. showSecondFragment
 * stores the type, description, group count and save flag in fields that the back handling, login
 * result and type panel read later. A type 4 TypedEvent from the EventBus closes the screen after
 * a save, and onDestroy clears NumberFilter's shared period and cache.
 */
package com.drasatro.plw.act.glw;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import androidx.annotation.Nullable;

import binder.OnCancelCallback;
import binder.OnConfirmListener;

import app.content.Article;
import app.content.Section;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.trend.GLWTypePanel;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.event.BaseRequestEvent;
import com.drasatro.plw.event.TypedEvent;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GLWActivity extends BaseActivity {

    private TextView titleView;
    private ImageView arrowView;

    /**
     * Hides the arrow and removes both the click listener and the background from the top bar, so
     * tapping it no longer opens the type panel. Each start path that already fixes a type calls
     * this.
     */
    private void hideTopArrow() {
        arrowView.setVisibility(View.GONE);
        View layoutTop = findViewById(R.id.layout_top);
        layoutTop.setOnClickListener(null);
        layoutTop.setBackgroundResource(0);
    }

    private TextView subtitleView;
    private GLWTypePanel typePanel;

    private TextView menuView;
    /**
     * Created on the first showSecondFragment call and reused after that. It is null until then,
     * so every caller checks null, isAdded and often isVisible before using it.
     */
    private GLWSecondFragment1 secondFragment;
    /**
     * Stays -1 until showSecondFragment sets it. showTypePanel passes it to the panel, so a panel
     * opened before any fragment exists gets -1 and a null selectVal.
     */
    private int type = -1;
    private String selectVal;
    /**
     * onActivityResult reads this after a login round trip. When it is false, nothing follows the
     * request result.
     */
    private boolean needSave;
    private int groupNum;
    private int from;
    /**
     * Set to 1 only when the "all" extra is true. It is kept as an int because it is passed to
     * GLWSecondFragment1.newInstance and compared with 0 or 1.
     */
    private int allFlag = 0;
    /**
     * Missing extras default to from 0 and all false, which leads to the period-driven or
     * panel-only start path.
     */
    private void readIntentExtras(Intent intent) {
        from = intent.getIntExtra("from", 0);
        boolean boolAll = intent.getBooleanExtra("all", false);
        allFlag = boolAll ? 1 : 0;
    }
    private void initViews() {
        bindBackClick(findViewById(R.id.view_back));
        titleView = findViewById(R.id.tv_title);
        arrowView = findViewById(R.id.iv_arrow);
        subtitleView = findViewById(R.id.tv_subtitle);

        menuView = findViewById(R.id.tv_menu);
        // Guests get the login dialog. Logged-in users have conditions confirmed only while the
        // fragment is added and visible; otherwise the tap does nothing.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }

                if (secondFragment != null && secondFragment.isAdded() && secondFragment.isVisible()) {
                    secondFragment.confirmConditions();
                }
            }
        });
        findViewById(R.id.tv_menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.openWebPage(
                        GLWActivity.this,
                        "https://static.example/document/help/glv_bookmark.html",
                        getString(R.string.glw_label15));
            }
        });

        // Opens the type panel with refresh on. hideTopArrow later removes this listener on paths
        // where the type is already fixed.
        findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePanel(true);
            }
        });
        typePanel = findViewById(R.id.view_type);
        typePanel.setArrow(arrowView);
    }
    private void showLoginDialog() {
        // The positive button leads to the login screen. The negative button is given no listener.
        DialogUtils.showDialog(
                this, R.string.dialog_tips, R.string.common_login_tips,
                R.string.dlg_btn_to_register,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                },
                R.string.dlg_btn_cuoguo,
                null
        );
    }
    /**
     * Guards against typePanel being null, then sets the panel's full state from allFlag before
     * passing the current type and selection.
     */
    private void showTypePanel(boolean refresh) {
        if (typePanel != null) {
            typePanel.setFullState(allFlag != 0);
            typePanel.setType(type, selectVal, refresh);
        }
    }
    /**
     * When all is false, this offers save or don't save: confirm saves through confirmConditions
     * and cancel closes without saving. When all is true, confirm closes the screen and cancel
     * only dismisses the dialog. Only in that case does the message depend on login state.
     */
    private void showConfirmDialog(boolean all) {
        String msg;
        String okbtn;
        String cancelbtn;
        if (all) {
            if (!UserManager.isLoggedIn()) {
                msg = getString(R.string.glw_toast_label14);
            }
            else {
                msg = getString(R.string.glw_toast_label13);
            }
            okbtn = getString(R.string.confirm);
            cancelbtn = getString(R.string.cancel);
        }
        else {
            msg = getString(R.string.glw_toast_label9);
            okbtn = getString(R.string.save);
            cancelbtn = getString(R.string.not_save);
        }

        final CommonDialog dlg = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(
                this,
                getString(R.string.str_tishi),
                msg,
                okbtn,
                cancelbtn
        );
        dlg.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Both callers check that secondFragment is non-null and visible before opening
                // this dialog.
                if (!all) {
                    secondFragment.confirmConditions();
                }
                else {
                    finish();
                }
            }
        });
        dlg.setCancelCallback(new OnCancelCallback() {
            @Override
            public void onCancel() {
                if (!all) {
                    finish();
                }
            }
        });
        // A tap outside dismisses the dialog without running either callback branch.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    private void goToLogin() {
        Intent it = new Intent();
        it.setClass(this, ActLogin.class);
        startActivity(it);
    }

    /**
     * Returns 0 while the fragment is missing or not yet added to the activity.
     */
    public final int getCheckedCount() {
        if (secondFragment != null && secondFragment.isAdded()) {
            return secondFragment.getConditionCount();
        }
        else {
            return 0;
        }
    }
    public final int getGroupCount() {
        return groupNum;
    }
    public final int getFrom() {
        return from;
    }
    /**
     * Appends the group count only when it is positive. For example, "A" with 3 becomes "A(3组)",
     * while 0 leaves "A" unchanged, though 0 is still stored. A blank subtitle hides its view. One
     * trailing full-width comma is cut, so "x，y，" shows as "x，y".
     */
    public final void setHeader(String title, String subtitle, int groupNum) {
        if (groupNum > 0) {
            title += "(" + groupNum + "组)";
        }
        titleView.setText(title);
        this.groupNum = groupNum;
        if (StringUtils.isNullOrTrimmedEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        }
        else {
            subtitleView.setVisibility(View.VISIBLE);
            if (subtitle.endsWith("，")) {
                subtitle = subtitle.substring(0, subtitle.length() - 1);
            }
            subtitleView.setText(subtitle);
        }
    }
    /**
     * Stores state and sets the title the same way setHeader does, but leaves the subtitle alone.
     * The menu reads glw_subtitle2 only when a period with a section exists and from is not 4. An
     * existing, added fragment is shown if hidden and gets new arguments in place; otherwise a new
     * one is created and added to R.id.container. The last argument is true only when from is 4.
     */
    public final void showSecondFragment(int filter, int type, String desc, String title, int groupNum, boolean needSave) {
        this.type = type;
        this.selectVal = desc;
        this.needSave = needSave;
        this.groupNum = groupNum;
        if (groupNum > 0) {
            title += "(" + groupNum + "组)";
        }
        titleView.setText(title);

        menuView.setTag(R.id.common_key, 2);
        menuView.setVisibility(View.VISIBLE);
        Article period = NumberFilter.currentPeriod;
        if (period != null && period.getSection() != null && from != 4) {
            menuView.setText(R.string.glw_subtitle2);
        }
        else {
            menuView.setText(R.string.glw_subtitle1);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (secondFragment != null && secondFragment.isAdded()) {
            if (!secondFragment.isVisible()) {
                transaction.show(secondFragment).commit();
            }
            secondFragment.updateArguments(filter, type, desc, needSave, from==4?true:false);
        }
        else {
            secondFragment = GLWSecondFragment1.newInstance(allFlag, 2, filter, type, desc, false, needSave,
                    from==4?true:false);
            if (secondFragment.isAdded()) {
                transaction.show(secondFragment).commit();
            }
            else {
                transaction.add(R.id.container, secondFragment).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 160 is handled. When needSave is set, a success code reopens the panel
        // in import mode with NumberFilter's saved groups, and any other code closes the screen.
        if (requestCode == 160) {
            new BaseRequestEvent(this) {
                @Override
                protected void onResult(int code, String msg, Object data, int displayMode) {
                    super.onResult(code, msg, data, displayMode);
                    if (needSave) {
                        if (isSuccessCode(code)) {
                            typePanel.showWithImport(GLWActivity.this.type, selectVal, NumberFilter.getSavedGroups());
                        }
                        else {
                            GLWActivity.this.finish();
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glw);

        readIntentExtras(getIntent());
        initViews();

        // All mode uses filter 6, type -2 and an empty description. needSave is already false when
        // passed in and stays false.
        if (allFlag == 1) {
            showSecondFragment(6, -2, "", getString(R.string.glw_label16), 0, false);
            typePanel.setInitialType(-2, "");
            hideTopArrow();
            needSave = false;
        }
        else if (4 == from) {
            // sub defaults to 0. Subtypes 104, 13 and 12 select filter 11 and anything else
            // selects 6, so sub 13 gives 11 and sub 0 gives 6.
            int subtype = getIntent().getIntExtra("sub", 0);
            int groupFilter = subtype==104||subtype==13||subtype==12 ? 11 : 6;
            String title =  getIntent().getStringExtra("desc");
            String selectVal =  getIntent().getStringExtra("selectVal");

            // Set before showSecondFragment so that the fragment and the later login result both
            // see true.
            needSave = true;
            showSecondFragment(groupFilter, subtype, selectVal, title, 0, needSave);
            typePanel.showWithImport(subtype, selectVal, NumberFilter.getSavedGroups());

            hideTopArrow();
        }
        else {
            // The section supplies the type, title and name. The filter is derived from the
            // subtype by the same rule as import mode.
            Article period = NumberFilter.currentPeriod;
            if (period != null && period.getSection() != null) {
                Section sect = period.getSection();
                int subtype = sect.getType();
                int groupFilter = subtype==104||subtype==13||subtype==12 ? 11 : 6;
                String desc = sect.getTitle() + sect.getSubtitle();
                String url = period.getUrl();
                // Semicolons in the joined title and subtitle become commas, so "a;b" turns into
                // "a,b".
                desc = desc.replaceAll(";", ",");
                // With no URL, needSave is still false from its field default, since nothing on
                // this path has set it.
                if (StringUtils.isNullOrTrimmedEmpty(url)) {
                    showSecondFragment(groupFilter, subtype, desc,
                            sect.getName(), 0, needSave);
                    typePanel.setInitialType(subtype, desc);
                }
                else {
                    needSave = true;
                    showSecondFragment(groupFilter, subtype, desc,
                            sect.getName(), 0, needSave);
                    // The URL field is split on commas, so "u1,u2" becomes the list [u1, u2]
                    // passed to the panel.
                    typePanel.initWithImport(subtype, desc, Arrays.asList(url.split(",")));
                }

                hideTopArrow();
            }
            else {
                needSave = false;
                // Without a period, only the type panel opens; the fragment is created later by
                // the caller of showSecondFragment.
                showTypePanel(false);
            }
        }

        // Registration happens after the views and fragment exist, so onEvent can use them.
        // onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        NoOpHooks.onActivityCreated(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // The period and cache are static, so clearing them here keeps the next screen that uses
        // NumberFilter from seeing this session's values.
        NumberFilter.currentPeriod = null;
        NumberFilter.clearCache();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TypedEvent event) {
        if (event != null) {
            if (4 == event.getEventType()) {
                Article p = event.getPayload();
                if (p != null && p.getIndex() >= 0) {
                    // Ignored when the screen is already closing or never created a fragment.
                    if (isFinishing() || secondFragment == null) {
                        return;
                    }
                    // A period that is still set means an existing note was updated; otherwise a
                    // new one was saved. The period is cleared right after this check.
                    if (NumberFilter.currentPeriod != null) {
                        LogHelper.log("更新成功");
                    }
                    else {
                        LogHelper.log("保存成功");
                    }
                    NumberFilter.currentPeriod = null;
                    // When from is 1, the list screen opens with type 2 and the all flag.
                    // Otherwise the caller receives RESULT_OK with type 2. The screen closes in
                    // both cases.
                    if (from == 1) {
                        Intent it = new Intent(this, GLWListActivity.class);
                        it.putExtra("type", 2);
                        it.putExtra("all", allFlag==1);
                        startActivity(it);
                    }
                    else {
                        Intent it = new Intent();
                        it.putExtra("type", 2);
                        setResult(RESULT_OK, it);
                    }
                    finish();
                }
                else {
                    LogHelper.log("保存笔记失败");
                }
            }
        }
    }

    /**
     * 拦截键盘事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Checks run in order: an expanded type panel collapses first. A visible fragment then
        // consumes the key if canConfirm is true. It shows the save dialog when a period exists
        // and conditions are present, or the all dialog when there is no period but conditions are
        // counted. Otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (typePanel != null && typePanel.collapseIfExpanded()) {
                return true;
            }
            if (secondFragment != null && secondFragment.isAdded() && secondFragment.isVisible()) {
                if (secondFragment.canConfirm()) {
                    return true;
                }
                else if (NumberFilter.currentPeriod != null && secondFragment.hasConditions()) {
                    showConfirmDialog(false);
                    return true;
                }
                else if (NumberFilter.currentPeriod == null && secondFragment.getConditionCount() > 0) {
                    showConfirmDialog(true);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onPause() {
        // Records the last-seen time before the superclass pauses.
        ActivityHelper.saveLastSeenTime(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpiredCtx(this);
    }
    @Override
    protected void goBack() {
        // Follows the same dialog rules as the back key, but does not collapse the type panel or
        // check canConfirm first.
        if (secondFragment != null && secondFragment.isAdded() && secondFragment.isVisible()) {
            if (NumberFilter.currentPeriod != null && secondFragment.hasConditions()) {
                showConfirmDialog(false);
                return;
            }
            else if (NumberFilter.currentPeriod == null && secondFragment.getConditionCount() > 0) {
                showConfirmDialog(true);
                return;
            }
        }
        super.goBack();
    }
}
