/*
 * Shows the generated numbers of one stored strategy in a six-column grid. The strategy is picked
 * by the "position" extra, a display index from the list screen. The user can delete single
 * numbers, which rewrites the strategy's result text and count in memory and refreshes the grid
 * and header count. A popup menu copies or shares the result, as text for small counts or as an
 * exported .txt file for large ones. onCreate builds the menu, font and adapter before loadItems
 * fills items and the grid, and only then is the header drawn.
 */
package com.drasatro.plw.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ListDataAdapter;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActSuoshuiResult extends BaseActivity {

    private ResultAdapter resultAdapter;
    Typeface typeface;
    private MenuPopup menu;
    private int position = 0;

    private ShareHelper shareHelper;

    private int unusedCount = 0;

    /**
     * Holds at most one strategy, the one loadItems reads.
     */
    private ArrayList<SuoshuiStrategy> items;

    /**
     * Builds one block per strategy with a nonzero count: a line "desc:selectedNumStr", the start
     * tag, the trimmed result, then the end tag. Callers treat an empty builder as nothing to copy
     * or share.
     */
    private StringBuilder buildShareText() {
        StringBuilder shareText = new StringBuilder();
        SuoshuiStrategy strategy;
        for (int i = 0, size = items.size(); i < size; i++) {
            strategy = items.get(i);
            if (strategy.count == 0) {
                continue;
            }
            shareText.append(strategy.desc).append(":").append(strategy.selectedNumStr).append("\n");
            shareText.append(getString(R.string.suoshuiresult_share_tag_start));
            shareText.append(strategy.result.trim()).append("\n");
            shareText.append(getString(R.string.suoshuiresult_share_tag_end)).append("\n");
        }

        return shareText;
    }
    
    /**
     * Must run after loadItems. With no strategy loaded the header keeps its layout defaults.
     */
    private void showHeader() {
        TextView tvVal0 = (TextView) findViewById(R.id.tv_val0);
        TextView tvText1 = (TextView) findViewById(R.id.tv_text1);
        TextView tvText2 = (TextView) findViewById(R.id.tv_text2);
        String label1 = getString(R.string.suoshuilist_label1);
        
        if (items == null || items.isEmpty()) {
            return;
        }

        SuoshuiStrategy item = items.get(0);

        String kv0 = item.count + "组";
        tvVal0.setText(kv0);
        tvText1.setText(item.desc);
        String label2 = getString(R.string.suoshuilist_label2);
        tvText2.setText(String.format(label2, item.selectedNumStr));
    }

    /**
     * From a count of 3000 up, the result goes to a file opened with a chooser after a confirm
     * dialog; below that, it is copied to the clipboard. For example, a count of 3500 gives the
     * file "【筛选王】3500组.txt", while 2999 goes to the clipboard.
     */
    private void copyOrExportResult() {
        if (!this.items.isEmpty() && this.items.get(0).count >= 3000) {
            String fileName = "【筛选王】" + this.items.get(0).count + "组.txt";
            DialogUtils.showMessageDialog(this, R.string.dialog_tips,
                    getString(R.string.str_suoshuiresult_chakan) + "\n" + fileName, R.string.str_open,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                StringBuilder shareText = buildShareText();
                                if (shareText.length() > 0) {
                                    shareText.append(getString(R.string.share_tag_sign));
                                }

                                String content = shareText.toString();
                                // Converts the app's external files subfolder to a String path and
                                // creates the folder if needed before writing.
                                String dir = getExternalFilesDir("suoshui") + "";
                                FileUtils.ensureDirectory(dir);
                                final String fileName = "【筛选王】" + items.get(0).count + "组.txt";
                                File file = new File(dir, fileName);
                                String path = file.getAbsolutePath();

                                // The authority is the package name plus ".fileprovider", which
                                // must match a declared provider; if it does not, getUriForFile
                                // throws and the catch below shows the failure toast.
                                Uri uri = FileProvider.getUriForFile(ActSuoshuiResult.this, getPackageName() + ".fileprovider", new File(path));

                                // Opened without append, so an earlier export with the same count
                                // is overwritten. close runs even if the write fails.
                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    out.write(content.getBytes());
                                } finally {
                                    out.close();
                                }

                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");

                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Grants the chosen viewer access to the content URI, which it
                                // could not otherwise open.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, type);

                                startActivity(Intent.createChooser(intent, "选择打开方式"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ActSuoshuiResult.this, "打开失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.cancel, null);

        } else {
            StringBuilder shareText = buildShareText();

            // The signature is appended only when there is content, so an all-zero result shows
            // the empty tip instead.
            if (shareText.length() > 0) {
                shareText.append(getString(R.string.share_tag_sign));

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareText.toString());

                ToastUtils.showToast(this, R.string.copied);
            } else {
                ToastUtils.showToast(this, R.string.suoshuiresult_empty_tips);
            }
        }
    }

    /**
     * Converts the display position into a stored index: with 5 stored and position 0 it is 4. A
     * negative result is clamped to 0, and an index past the end throws a JSONException that
     * leaves items empty.
     */
    private void loadItems() {
        position = getIntent().getIntExtra("position", 0);
        unusedCount = 0;

        String text = AppPrefs.getSuoshuiStrategy();

        items = new ArrayList<SuoshuiStrategy>();

        try {
            JSONArray jsonArray = new JSONArray(text);
            int realPosition = jsonArray.length() - 1 - position;

            if (realPosition < 0) {
                realPosition = 0;
            }
            items.add(SuoshuiStrategy.fromJson(jsonArray.getString(realPosition)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<String> newItems = new ArrayList<>();

        String[] parts;
        String token = null;
        for (int i = 0; i < items.size(); i++) {
            // Splits the result text on single spaces into grid tokens.
            parts = items.get(i).result.split(" ");
            for (String str : parts) {
                token = str.trim();

                // Pads tokens to a fixed width: "123" becomes " 123 " and "12" becomes "  12  ".
                // Other lengths are kept as they are.
                if (token.length() == 3) {
                    token = " " + token + " ";
                } else if (token.length() == 2) {
                    token = "  " + token + "  ";
                }
                newItems.add(token);
            }
        }

        // Requires resultAdapter, which onCreate creates before calling this.
        resultAdapter.setItems(newItems);
    }

    /**
     * Reads items.get(0), so it is called only after a deletion has found that strategy.
     */
    private void updateTitle() {
        String kv0 = items.get(0).count + "组";
        ((TextView) findViewById(R.id.tv_val0)).setText(kv0);
    }

    private void shareResult() {
        // From a count of 1000 up, the result is written as a UTF-8 file and shared through
        // ShareHelper after a confirm dialog; below that, it is shared as text.
        if (!this.items.isEmpty() && this.items.get(0).count >= 1000) {
            String fileName = "【筛选王】" + this.items.get(0).count + "组.txt";
            DialogUtils.showMessageDialog(ActSuoshuiResult.this, R.string.dialog_tips,
                    getString(R.string.str_suoshuiresult_fenxiang) + "\n" + fileName, R.string.fenxiang,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                StringBuilder shareText = buildShareText();
                                if (shareText.length() > 0) {
                                    shareText.append(getString(R.string.share_tag_sign));
                                }

                                String content = shareText.toString();
                                String dir = getExternalFilesDir("suoshui") + "";
                                FileUtils.ensureDirectory(dir);
                                final String fileName = "【筛选王】" + items.get(0).count + "组.txt";
                                File file = new File(dir, fileName);
                                String path = file.getAbsolutePath();
                                FileProvider.getUriForFile(ActSuoshuiResult.this, getPackageName() + ".fileprovider", new File(path));

                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    out.write(content.getBytes("utf-8"));
                                } finally {
                                    out.close();
                                }

                                // A new ShareHelper is made for each share and kept in the field.
                                shareHelper = new ShareHelper(ActSuoshuiResult.this);
                                shareHelper.prepareFile(ActSuoshuiResult.this, fileName, fileName, file, null);
                                shareHelper.showChannelPicker();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ActSuoshuiResult.this, "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.cancel, null);

        } else {
            StringBuilder shareText = buildShareText();
            if (shareText.length() > 0) {
                shareText.append(getString(R.string.share_tag_sign));

                shareHelper = new ShareHelper(this);
                shareHelper.prepareText(this, getString(R.string.app_share_title), shareText.toString(), null);
                shareHelper.showChannelPicker();
            } else {
                ToastUtils.showToast(this, R.string.suoshuiresult_empty_tips);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actsuoshuiresult);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.suoshuiresult_title);

        // 设置左上角返回按钮
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSuoshuiResult.this.finish();
            }
        });

        ((TextView) findViewById(R.id.menu_right5)).setText(R.string.suoshuiresult_subtitle);
        View rightButton = findViewById(R.id.btnMenuRight5);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });
        // Created after rightButton is found because it anchors the popup. The click listener
        // above reads menu only when clicked, after onCreate has assigned it.
        menu = new MenuPopup(this, R.layout.suoshuiresult_menu, rightButton);

        // Loaded before the adapter, so initViews can apply the font to each cell.
        typeface = Typeface.createFromAsset(getAssets(), "font/new_suoshui.ttf");

        resultAdapter = new ResultAdapter();
        resultAdapter.setOnItemClickListener(new ListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Object o) {
                // The object is the position stored by setClickTag in bindData. The dialog title
                // shows that cell's token.
                int position = (int) o;
                DialogUtils.showItemDeleteDialog(ActSuoshuiResult.this,
                        String.format(getString(R.string.suoshuiresult_dlg_item_delete_title), resultAdapter.getItem(position)),
                        getString(R.string.suoshuiresult_dlg_item_delete_message),
                        getString(R.string.suoshuiresult_dlg_item_delte_sure),
                        ActSuoshuiResult.this.new DeleteClickListener(0, position),
                        getString(R.string.cancel),
                        null);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Six columns, matching the line break after every sixth token that DeleteClickListener
        // writes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(resultAdapter);

        // loadItems must come first, since showHeader reads the items it fills.
        this.loadItems();
        this.showHeader();

    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "缩水生成结果-ActSuoshuiResult");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "缩水生成结果-ActSuoshuiResult");
    }

    class ResultAdapter extends ListDataAdapter<String> {

        LayoutInflater inflater = null;

        public ResultAdapter() {
            inflater = LayoutInflater.from(ActSuoshuiResult.this);
        }

        @Override
        @NonNull
        protected ItemViewHolder<String> createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.actsuoshuiresult_item, parent, false);

            return new ItemViewHolder<String>(view) {
                private TextView resultView;

                @Override
                protected void initViews(View view) {
                    this.resultView = (TextView) view.findViewById(R.id.result);
                    this.resultView.setTypeface(typeface);
                }

                @Override
                protected void onItemClick(View v, Object o) {
                    dispatchItemClick(v, o);
                }

                @Override
                protected void bindData(String data, int position) {
                    // Stores the position so that the click handler receives it as its object.
                    this.setClickTag(position);
                    resultView.setText(data);
                }

            };
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class MenuPopup {

        private Context context;
        private LayoutInflater inflater;
        private PopupWindow popupWindow;
        private int layoutId;
        private View anchor;
        private View contentView;

        public MenuPopup(Context context, int layoutId, View anchor) {
            this.context = context;
            this.layoutId = layoutId;
            this.anchor = anchor;
            initPopup();
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public void initPopup() {
            // 获取LayoutInflater实例
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the container for layout params without attaching, since the PopupWindow hosts
            // the view.
            contentView = inflater.inflate(layoutId, (ViewGroup) findViewById(R.id.container), false);
            // 这里指定-2，意思是让弹窗的高度自适应
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is set so that outside touches dismiss the popup on older
            // platforms.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            this.contentView.findViewById(R.id.menu_copy).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copy runs before the popup closes, while share closes it first and then
                    // opens its own dialogs.
                    copyOrExportResult();
                    dismiss();
                }
            });

            this.contentView.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    shareResult();
                }
            });

            // This view only closes the menu.
            this.contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void show() {
            // Guards against showing the same popup twice. It is placed directly under the anchor
            // button.
            if (!popupWindow.isShowing()) {

                popupWindow.showAsDropDown(this.anchor, 0, 0);
                popupWindow.update();
            }

        }

        protected void openHelp() {
            Intent intent = new Intent();
            intent.setClass(ActSuoshuiResult.this, ActWebView.class);
            intent.putExtra("title", ActSuoshuiResult.this.getString(R.string.suoshui_help_title));
            // Adds the current user id as the upk query parameter of the help URL.
            intent.putExtra("url", ActSuoshuiResult.this.getString(R.string.url_v1_suoshui_shuoming_shengchenghaoma) + "?upk=" + UserManager.getUserId());
            intent.putExtra("back", ActSuoshuiResult.this.getString(R.string.back));
            ActSuoshuiResult.this.startActivity(intent);
        }
    }

    /**
     * Deletes one token from the grid and rewrites the strategy's result and count to match.
     */
    class DeleteClickListener implements DialogInterface.OnClickListener {

        private int itemPosition;
        private int index;

        public DeleteClickListener(int index, int position) {
            this.index = index;
            this.itemPosition = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SuoshuiStrategy strategy;

            try {
                // An index out of range leaves everything unchanged.
                strategy = items.get(this.index);
            } catch (Exception e) {
                e.printStackTrace();
                strategy = null;
            }
            if (strategy == null) {
                return;
            }

            List<String> listItems = resultAdapter.getItems();
            // Removes the token from the list returned by the adapter, then rebuilds the result
            // text from what remains.
            listItems.remove(itemPosition);
            StringBuilder result = new StringBuilder();
            int size = listItems.size();
            for (int i = 0; i < size; i++) {
                String str = listItems.get(i);
                // Joins with a newline after every sixth token except the last, and with two
                // spaces otherwise. With 7 tokens, the sixth is followed by "\n" and the seventh
                // by two spaces, and padded tokens keep their padding.
                if (i != size - 1 && (i + 1) % 6 == 0) {
                    result.append(str).append("\n");
                } else {
                    result.append(str).append("  ");
                }
            }
            strategy.result = result.toString();
            // One deleted token lowers the count by one, and updateTitle then shows the new count.
            strategy.count--;
            resultAdapter.notifyDataSetChanged();

            //更新标题
            updateTitle();
        }

    }

}
