/*
 * Builds a tools menu in which tapping a row opens another activity. Most rows first call a
 * NoOpHooks track method with this activity. setupViews runs once from onCreate, after the layout
 * is set, and attaches every click handler. Each handler keeps its last accepted tap time in its
 * own view's tag, so each row debounces on its own. Only the layout_qxc row depends on remote
 * data: OnlineConfig decides whether it is shown and supplies the URL it opens, and the user id is
 * appended to that URL. onResume and onPause pass this screen's label to ActivityHelper.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.plw.act.glw.GLWSelectActivity;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

public class ActMoreTool extends BaseActivity {

    private String desc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before setupViews, because every findViewById there searches
        // this layout; called earlier, the lookups would return null.
        setContentView(R.layout.act_more_tool);

        setupViews();
    }

    private void setupViews() {
        ((TextView) this.findViewById(R.id.menu_title)).setText(R.string.main_application_tool);
        // The left menu button calls finish, which closes this screen and returns to the previous
        // one in the back stack.
        this.findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActMoreTool.this.finish();
            }
        });

        // Every row below follows the same pattern: the tag-based 800 ms guard, then one open
        // method that tracks the tap and starts an activity.
        this.findViewById(R.id.layout_hg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the time of the last accepted tap and is null before the first
                // one. A tap is accepted only if more than 800 ms have passed since then. For
                // example, after a tap accepted at 1000, a tap at 1500 (gap 500) is dropped and
                // does not refresh the tag, while a tap at 1801 (gap 801) is accepted.
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    // The time is stored before the activity is started, so a second tap that
                    // arrives while it is opening already sees the new value and is dropped.
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openHuagui();
                }
            }
        });

        this.findViewById(R.id.layout_ct).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openChangtiao();
                }
            }
        });

        this.findViewById(R.id.layout_yg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openYunguiV3();
                }
            }
        });

        this.findViewById(R.id.layout_tj).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openChangtiaoTJ();
                }
            }
        });

        this.findViewById(R.id.layout_zng).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openZixuangui();
                }
            }

        });

        this.findViewById(R.id.layout_live).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openLivePlay();
                }
            }

        });

        this.findViewById(R.id.layout_jm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openDream();
                }
            }
        });

        this.findViewById(R.id.layout_glw).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openGlwSelect();
                }
            }
        });

        this.findViewById(R.id.layout_sxw).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openSuoshuiList();
                }
            }
        });

        this.findViewById(R.id.layout_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openSearchCircle();
                }
            }
        });

        this.findViewById(R.id.layout_kbct).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openKongbaiChangtiao();
                }
            }
        });

        this.findViewById(R.id.layout_jb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openNum();
                }
            }
        });

        this.findViewById(R.id.layout_yjdz).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openWebView();
                }
            }
        });


        // layout_qxc is hidden before the config check, so it starts hidden and becomes visible
        // only in the branch below, where the config's open field equals "1".
        hideQxcLayout();
        this.findViewById(R.id.layout_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                    openSharedLocal();
                }

            }
        });

        this.findViewById(R.id.layout_ds).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openMingrenbang();
                }
            }
        });
        this.findViewById(R.id.layout_xms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long data = (Long) v.getTag(R.id.tag_data_last_time);
                if (data == null || System.currentTimeMillis() - data > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                    openXiaomishu();
                }
            }
        });
        // If getMoreQxcConfig returns null, the row stays hidden. optString gives "" for an absent
        // key, so a config without "open" hides the row. A config with open "1" but no "url" shows
        // the row with an empty URL.
        JSONObject qxcConfig = OnlineConfig.getMoreQxcConfig();
        if (qxcConfig != null) {
            String url = qxcConfig.optString("url");
            String open = qxcConfig.optString("open");
            //1:打开按钮
            if ("1".equals(open)) {
                showQxcLayout();
                // The URL is kept in the row's tag_data_first tag and read back at click time. The
                // url declared inside onClick shadows this outer one.
                this.findViewById(R.id.layout_qxc).setTag(R.id.tag_data_first, url);
                this.findViewById(R.id.layout_qxc).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_qxc).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Long data = (Long) v.getTag(R.id.tag_data_last_time);
                        if (data == null || System.currentTimeMillis() - data > 800) {
                            v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                            // The cast holds because setupViews stores a String in this tag.
                            String url = (String) v.getTag(R.id.tag_data_first);
                            openWebViewWithUpk(url);
                        }
                    }

                });

            } else {
                // Any other open value, such as "0" or "", keeps the row hidden.
                this.findViewById(R.id.layout_qxc).setVisibility(View.GONE);
            }

        } else {
            this.findViewById(R.id.layout_qxc).setVisibility(View.GONE);
        }

    }

    private void hideQxcLayout() {
        this.findViewById(R.id.layout_qxc).setVisibility(View.GONE);
    }

    private void showQxcLayout() {
        this.findViewById(R.id.layout_qxc).setVisibility(View.VISIBLE);
    }

    /**
     * Most open methods follow this shape: a track hook, then an explicit start of the target
     * class via setClass with no extras.
     */
    private void openChangtiao() {
        NoOpHooks.trackChangtiao(this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActChangtiao.class);
        this.startActivity(intent);
    }

    private void openMingrenbang() {
        NoOpHooks.trackMingrenbang(this);
        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActMingrenbang.class);
        this.startActivity(intent);
    }

    private void openDream() {
        NoOpHooks.trackDream(ActMoreTool.this);
        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActDream.class);
        this.startActivity(intent);
    }

    /**
     * Starts ActWebView with two string extras: "url" from ApiUrls.getH5ArticleUrl and "title" set
     * to the app name.
     */
    private void openWebView() {
        NoOpHooks.trackYjdz(ActMoreTool.this);
        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActWebView.class);
        intent.putExtra("url", ApiUrls.getH5ArticleUrl());
        intent.putExtra("title", this.getString(R.string.app_name));
        this.startActivity(intent);

    }

    private void openGlwSelect() {
        NoOpHooks.trackGlwSelect(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(this, GLWSelectActivity.class);
        this.startActivity(intent);
    }

    /**
     * This method calls no track hook. After starting ActXiaomishu, it records in AppPrefs that
     * this screen was viewed.
     */
    private void openXiaomishu() {
        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActXiaomishu.class);
        this.startActivity(intent);

        AppPrefs.setViewXiaomishu(true);

    }

    private void openHuagui() {
        NoOpHooks.trackHuagui(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActHuagui.class);
        this.startActivity(intent);
    }

    private void openNum() {
        NoOpHooks.trackYjdz(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActNum.class);
        this.startActivity(intent);
    }

    private void openKongbaiChangtiao() {
        NoOpHooks.trackKongbaiChangtiao(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActKongbaiChangtiao.class);
        this.startActivity(intent);
    }

    private void openLivePlay() {
        NoOpHooks.trackLivePlay(ActMoreTool.this);
        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActLivePlay.class);
        this.startActivity(intent);
    }

    /**
     * Appends an upk parameter holding UserManager.getUserId, choosing the separator by whether a
     * query is already present. For example, "page?a=1" becomes "page?a=1&upk=" plus the id, and
     * "page" becomes "page?upk=" plus the id. url is never null here because optString returns ""
     * rather than null, and an empty url yields "?upk=" plus the id.
     */
    private void openWebViewWithUpk(String url) {

        NoOpHooks.trackQxcInfo(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActWebView.class);

        if (url.contains("?")) {
            intent.putExtra("url", url + "&upk=" + UserManager.getUserId());
        } else {
            intent.putExtra("url", url + "?upk=" + UserManager.getUserId());
        }
        // Passes allowResetTitle as true but, unlike openWebView, no title extra.
        intent.putExtra("allowResetTitle", true);
        this.startActivity(intent);
    }

    private void openSearchCircle() {
        NoOpHooks.trackSearchCircle(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActSearchCircle.class);
        this.startActivity(intent);
    }

    private void openSuoshuiList() {
        NoOpHooks.trackSuoshuiList(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActSuoshuiList.class);
        this.startActivity(intent);
    }

    private void openSharedLocal() {
        NoOpHooks.trackSharedLocal(ActMoreTool.this);

        // The two-argument Intent constructor sets the same explicit target that the other methods
        // set with setClass.
        startActivity(new Intent(ActMoreTool.this, ActSharedLocal.class));
    }

    private void openChangtiaoTJ() {
        NoOpHooks.trackChangtiaoTJ(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActChangtiaoTJ.class);
        this.startActivity(intent);
    }

    private void openYunguiV3() {
        NoOpHooks.trackYunguiV3(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActYunguiV3.class);
        this.startActivity(intent);
    }

    private void openZixuangui() {
        NoOpHooks.trackZixuangui(ActMoreTool.this);

        Intent intent = new Intent();
        intent.setClass(ActMoreTool.this, ActZixuangui.class);
        this.startActivity(intent);
    }


    /**
     * Colours the tv_ct and tv_yg labels. Each gets main_base_v7 while its AppPrefs view flag is
     * false and text_color_level_1 once the flag is true. Both views must exist in act_more_tool.
     */
    private void updateTextColors() {
        String ctDesc = getIntent().getStringExtra("ct_desc");
        String ygDesc = getIntent().getStringExtra("gl_desc");
        TextView ctTextView = (TextView) this.findViewById(R.id.tv_ct);
        if (!AppPrefs.isViewChangtiao()) {
            ctTextView.setTextColor(getResources().getColor(R.color.main_base_v7));
        } else {
            ctTextView.setTextColor(getResources().getColor(R.color.text_color_level_1));
        }

        TextView gyTextView = (TextView) this.findViewById(R.id.tv_yg);
        if (!AppPrefs.isViewNewYungui()) {
            gyTextView.setTextColor(getResources().getColor(R.color.main_base_v7));
        } else {
            gyTextView.setTextColor(getResources().getColor(R.color.text_color_level_1));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This label matches the one onPause passes to saveLastPauseTime, so edit both together.
        ActivityHelper.showAdIfExpired(this, "更多工具_ActMoreTool");
    }

    @Override
    protected void onPause() {
        // The pause time is saved before super.onPause runs.
        ActivityHelper.saveLastPauseTime(this, "更多工具_ActMoreTool");
        super.onPause();
    }

}
