package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActDream;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.plw.act.ActKongbaiChangtiao;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActMoreTool;
import com.drasatro.plw.act.ActSuoshui;
import com.drasatro.plw.act.ActSuoshuiList;
import com.drasatro.plw.act.ActSuoshuiResult;
import com.drasatro.plw.act.SearchResultActivity;
import com.drasatro.plw.act.glw.GLWListActivity;
import com.drasatro.plw.act.glw.GLWListCompareActivity1;
import com.drasatro.plw.act.glw.GLWListDetailActivity1;
import com.drasatro.plw.act.glw.GLWSelectActivity;
import com.drasatro.plw.act.glw.GlwResultActivity;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.act.search.ActMainSearchNumResult;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.num.NumberCell;
import com.drasatro.plw.component.ui.num.NumberPanel;
import com.drasatro.plw.component.ui.num.NumberRow;
import com.drasatro.plw.component.ui.num.SearchPrizeAdapter;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The draw tools of the home tab, each from the launcher, and the dream search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawToolJobsTest {
    private LauncherDriver app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** stubs/server/draws.csv, oldest first: {countryIssue, issue, num}. */
    private static List<String[]> draws() throws Exception {
        List<String[]> out = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/draws.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            out.add(new String[] {f[0], f[1], f[2]});
        }
        return out;
    }

    /** True when the draw's first four digits fit the pattern (X: any digit). */
    private static boolean fits(String pattern, String num) {
        for (int i = 0; i < 4; i++) if (pattern.charAt(i) != 'X' && pattern.charAt(i) != num.charAt(i)) return false;
        return true;
    }

    /** True when the draw's first four digits hold the digits of the pattern in any order. */
    private static boolean holds(String digits, String num) {
        StringBuilder rest = new StringBuilder(num.substring(0, 4));
        for (char c : digits.toCharArray()) {
            int at = rest.indexOf(String.valueOf(c));
            if (at < 0) return false;
            rest.setCharAt(at, '-');
        }
        return true;
    }

    /**
     * What the home search shows for the hits (indexes into draws, newest first): the hits, the
     * draws since the newest hit, the largest miss between hits (back to the first draw; for a 现
     * search not counting the current miss) and the issue of the newer hit of that miss.
     */
    private static String[] searchFigures(List<String[]> draws, List<Integer> hits, boolean xian) {
        int latest = draws.size();
        int current = latest - (hits.get(0) + 1);
        int max = xian ? 0 : current;
        String label = "";
        for (int i = 0; i < hits.size(); i++) {
            int issue = hits.get(i) + 1;
            int miss = i + 1 < hits.size() ? issue - (hits.get(i + 1) + 1) - 1 : issue - 1;
            if (miss > max) {
                max = miss;
                label = draws.get(hits.get(i))[0];
            }
        }
        return new String[] {"共命中" + hits.size() + "次",
                "历史上共" + current + "期，最大遗漏" + max + "期" + (label.isEmpty() ? "" : "(第" + label + "期)")};
    }

    private static List<Integer> hits(List<String[]> draws, java.util.function.Predicate<String> match) {
        List<Integer> out = new ArrayList<>();
        for (int i = draws.size() - 1; i >= 0; i--) if (match.test(draws.get(i)[2])) out.add(i);
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, whether shown as a plain or a custom view. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder b = new StringBuilder();
        collect(t.getView(), b);
        return b.toString();
    }

    /** The text view showing exactly that text under root. */
    private static TextView labelled(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = labelled(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first image view under root that shows a bitmap, as its bitmap. */
    private static Bitmap bitmapIn(View root) {
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable
                && root.getVisibility() == View.VISIBLE) return ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Bitmap found = bitmapIn(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the QR code in the image, read as a phone's scanner would. */
    private static String qrIn(Bitmap shown) throws Exception {
        Bitmap image = shown.copy(Bitmap.Config.ARGB_8888, false);
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), px)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new QRCodeReader().decode(bits, hints).getText();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** The home tab, once it shows the newest draw of the data (the draws are synced then). */
    private void home(List<String[]> draws) {
        app.tap(R.id.region_shouye);
        waitText(R.id.tv_draw_issue, "第" + draws.get(draws.size() - 1)[0] + "期");
        // the number sync runs on after the summary: wait until every draw is stored
        app.runUntil(20000, () -> SqliteManager.getInstance().queryCount("table_numberdomain", "") >= draws.size());
    }

    private void homeSearch(String input) {
        ((EditText) app.top().findViewById(R.id.et_search_num)).setText(input);
        app.tap(R.id.btn_search_num);
    }

    private void waitText(int id, String expected) {
        app.runUntil(10000, () -> expected.equals(text(app.top().getWindow().getDecorView(), id)));
        assertEquals(expected, text(app.top().getWindow().getDecorView(), id));
    }

    /** The home search box, its result screen's keypad, a 现 search and a sum condition on the table. */
    @Test
    public void numberSearchCountsHitsAndMisses() throws Exception {
        List<String[]> draws = draws();
        app = new LauncherDriver(null);
        ActMain main = app.toMain();
        app.signIn("13800001201", "查号甲");
        home(draws);

        homeSearch("XXXX");   // no digit: refused
        assertTrue(app.top() instanceof ActMain);
        assertEquals(main.getString(R.string.plw_search_invalid), toast());

        homeSearch("12");
        assertTrue(app.top() instanceof ActMainSearchNumResult);
        assertEquals("“12XX”的开奖记录", text(app.top().getWindow().getDecorView(), R.id.search_content));
        String[] f = searchFigures(draws, hits(draws, n -> fits("12XX", n)), false);
        waitText(R.id.tv_desc1, f[0]);
        waitText(R.id.tv_desc2, f[1]);

        app.tap(R.id.tv_search);
        for (int i = 0; i < 4; i++) app.tap(R.id.tv_grid13);   // delete 12XX
        for (int key : new int[] {R.id.tv_grid15, R.id.tv_grid8, R.id.tv_grid15, R.id.tv_grid11}) app.tap(key);   // X 5 X 8
        app.tap(R.id.tv_grid14);
        f = searchFigures(draws, hits(draws, n -> fits("X5X8", n)), false);
        waitText(R.id.tv_desc1, f[0]);
        waitText(R.id.tv_desc2, f[1]);

        app.top().findViewById(R.id.menu_left).performClick();
        app.runUntil(3000, () -> app.top() instanceof ActMain);
        homeSearch("12现");
        assertEquals("“12”不定位出现的开奖记录", text(app.top().getWindow().getDecorView(), R.id.search_content));
        f = searchFigures(draws, hits(draws, n -> holds("12", n)), true);
        waitText(R.id.tv_desc1, f[0]);
        waitText(R.id.tv_desc2, f[1]);
        app.tap(R.id.btn_view);   // the records of the search, which the stand-in counts as a keyword search
        assertTrue(app.top() instanceof SearchResultActivity);
        waitText(R.id.tv_text2, f[0]);
        waitText(R.id.tv_text3, f[1]);
        app.runUntil(5000, () -> app.server.requests().contains("num/v3/jijiao/search/keyword"));
        assertTrue(app.server.requests().contains("num/v3/jijiao/search/keyword"));
        app.top().findViewById(R.id.menu_left).performClick();
        app.runUntil(3000, () -> app.top() instanceof ActMainSearchNumResult);

        // the sum condition 头尾合 7 on the draw table: the first and fourth digits add up to 7 (mod 10)
        app.tap(R.id.btn_jiangbiao);
        assertTrue(app.top() instanceof ActNum);
        app.tap(R.id.layout_left);
        Dialog types = app.topDialog();
        LauncherDriver.findByText(types.getWindow().getDecorView(), "头尾合").performClick();
        app.runFor(300);
        app.tap(R.id.tv_search);
        app.top().findViewById(R.id.tv_grid8).performClick();   // 7
        List<Integer> sum = hits(draws, n -> (n.charAt(0) - '0' + n.charAt(3) - '0') % 10 == 7);
        String expected = "历史上，共开出" + sum.size() + "次，当前已遗漏" + (draws.size() - 1 - sum.get(0)) + "期";
        waitText(R.id.tv_label4, expected);
    }

    /** The draw table from the home tab: its draws, a keypad pattern, a prize shortcut and the share image's QR. */
    @Test
    @Config(qualifiers = "xxhdpi")   // a phone's screen: the QR of the share image is large enough to scan
    public void drawTableSearchesSharesAndOpensShortcuts() throws Exception {
        List<String[]> draws = draws();
        app = new LauncherDriver(null);
        app.toMain();
        app.signIn("13800001202", "竖查甲");   // the search types are for signed-in users
        home(draws);
        app.tap(R.id.btn_jiangbiao);
        ActNum table = (ActNum) app.top();
        RecyclerView list = ((MRefreshListView) table.findViewById(R.id.recyclerView1)).getRecyclerView();
        SearchPrizeAdapter rows = (SearchPrizeAdapter) list.getAdapter();
        app.runUntil(10000, () -> rows.getItemCount() > 2);
        // every drawn row of the first panels: issue, sum, the four digits and the fifth as in the data
        int checked = 0;
        for (int p = 0; p < rows.getItemCount() && p < 4; p++) {
            if (!(rows.getItem(p) instanceof NumberPanel)) continue;
            for (NumberRow r : ((NumberPanel) rows.getItem(p)).getRows()) {
                NumberCell[] c = r == null ? null : r.getCells();
                if (c == null || c[0] == null || c[2] == null || c[2].getValue().isEmpty()) continue;
                String[] d = draws.get(c[0].getIssue() - 1);
                StringBuilder digits = new StringBuilder();
                for (int i = 2; i <= 6; i++) digits.append(c[i].getValue());
                assertEquals(d[0], c[0].getValue());
                assertEquals(d[2], digits.toString());
                checked++;
            }
        }
        assertTrue(checked >= 5);

        app.tap(R.id.tv_search);
        for (int key : new int[] {R.id.tv_grid0, R.id.tv_grid11, R.id.tv_grid2, R.id.tv_grid11}) {   // 1 X 3 X, each key searches
            table.findViewById(key).performClick();
            app.runFor(500);
        }
        List<Integer> hits = hits(draws, n -> fits("1X3X", n));
        waitText(R.id.tv_label4, "历史上，共开出" + hits.size() + "次，当前已遗漏" + (draws.size() - 1 - hits.get(0)) + "期");

        // the share image: the table with the QR code of the share link the stand-in made
        ((View) rows.getFootLayout().getParent()).findViewById(R.id.tv_share_result).performClick();
        app.runUntil(10000, () -> app.topDialog() != null && bitmapIn(app.topDialog().getWindow().getDecorView()) != null);
        String qr = qrIn(bitmapIn(app.topDialog().getWindow().getDecorView()));
        assertTrue(qr, qr.startsWith(app.server.baseUrl() + "/scplw/help/sharedown?") && qr.contains("m=nums"));
        app.topDialog().dismiss();

        // 千位竖查 51 over 近100期: a run is a draw with 千位 5 and the next draw with 千位 1; counted once per run
        app.tap(R.id.layout_left);
        LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), "千位竖查").performClick();
        app.runFor(300);
        app.tap(R.id.tv_search);
        for (int key : new int[] {R.id.tv_grid5, R.id.tv_grid0}) {   // 5 1
            table.findViewById(key).performClick();
            app.runFor(500);
        }
        table.findViewById(R.id.view_conf).findViewById(R.id.tv_label3).performClick();
        app.topDialog().findViewById(R.id.tv_text1).performClick();   // 近100期
        List<Integer> runs = new ArrayList<>();   // the index of each run's first draw within the last 100, newest first
        for (int i = draws.size() - 2; i >= draws.size() - 100; i--) {
            if (draws.get(i)[2].charAt(0) == '5' && draws.get(i + 1)[2].charAt(0) == '1') runs.add(i);
        }
        assertTrue(runs.size() >= 2);
        waitText(R.id.tv_label4, "近100期，共开出" + runs.size() + "次，当前已遗漏" + (draws.size() - 2 - runs.get(0)) + "期");

        // the first prize shortcut of the stand-in's table (画规, action 15) opens its screen, and the click is counted
        String shortcut = Files.readAllLines(Paths.get("stubs/server/shortcuts.csv"), StandardCharsets.UTF_8).get(1).split(",")[1];
        app.runUntil(5000, () -> labelled(rows.getFootLayout(), shortcut) != null);
        ((View) labelled(rows.getFootLayout(), shortcut).getParent()).performClick();
        app.runUntil(5000, () -> app.top() instanceof ActHuagui);
        assertTrue(app.top() instanceof ActHuagui);
        app.runUntil(5000, () -> app.server.requests().contains("num/v3/set/shortcut/click"));
        assertTrue(app.server.requests().contains("num/v3/set/shortcut/click"));
    }

    /** The dream search: two keywords list the dreams of the stand-in's table, hot keywords and recent dreams follow. */
    @Test
    public void dreamSearchListsTheDreamsOfTheKeywords() throws Exception {
        List<String[]> dreams = new ArrayList<>();   // {id, title, desc, num}
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/dreams.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) dreams.add(line.split(","));
        app = new LauncherDriver(null);
        app.toMain();
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_jm);
        assertTrue(app.top() instanceof ActDream);

        app.tap(R.id.btn_search);   // nothing typed: refused
        assertEquals(app.top().getString(R.string.dream_keyword_empty), toast());

        for (String keyword : new String[] {"蛇", "雨"}) {
            ((EditText) app.top().findViewById(R.id.et_keyword)).setText(keyword);
            app.tap(R.id.btn_search);
            List<String> expected = new ArrayList<>();
            for (String[] d : dreams) if (d[1].contains(keyword) || d[2].contains(keyword)) expected.add(d[1] + "|" + d[2] + "|" + "号码：" + d[3]);
            assertTrue(expected.size() >= 2);
            waitText(R.id.tv_list_title, "“" + keyword + "”的解梦结果");
            assertEquals(expected, dreamRows());
        }
        // 蛇 once more from the history chips: it leads the hot keywords, and its dreams the recent ones
        labelled(app.top().findViewById(R.id.flex_history), "蛇").performClick();
        waitText(R.id.tv_list_title, "“蛇”的解梦结果");
        app.top().findViewById(R.id.btnMenuLeft).performClick();
        app.runUntil(3000, () -> app.top() instanceof ActMoreTool);
        app.runFor(1000);   // the tool rows take no second tap within 800 ms
        app.tap(R.id.layout_jm);
        ViewGroup hot = app.top().findViewById(R.id.flex_hot);
        app.runUntil(5000, () -> hot.getChildCount() == 2);
        assertEquals("蛇", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals("雨", ((TextView) hot.getChildAt(1)).getText().toString());
        waitText(R.id.tv_list_title, app.top().getString(R.string.dream_recent_title));
        List<String> recent = new ArrayList<>();
        for (String keyword : new String[] {"蛇", "雨"}) {
            for (String[] d : dreams) if (d[1].contains(keyword) || d[2].contains(keyword)) recent.add(d[1]);
        }
        List<String> shown = new ArrayList<>();
        for (String row : dreamRows()) shown.add(row.split("\\|")[0]);
        assertEquals(recent, shown);
    }

    /** The rows the dream list shows: title|explanation|numbers. */
    private List<String> dreamRows() {
        ListView list = app.top().findViewById(R.id.lv_result);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {   // each row as scrolling would show it
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_title) + "|" + text(row, R.id.tv_desc) + "|" + text(row, R.id.tv_nums));
        }
        return rows;
    }

    /** The blank strip with 40 rows, saved to the gallery with its QR, and shared. */
    @Test
    @Config(qualifiers = "xhdpi")   // 640 px wide: the saved image is scaled up to 1080 px, its footer with the QR as well
    public void blankStripIsSavedAndShared() throws Exception {
        List<String[]> draws = draws();
        app = new LauncherDriver(null);
        app.toMain();
        home(draws);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_kbct);
        assertTrue(app.top() instanceof ActKongbaiChangtiao);
        app.tap(R.id.item_issue);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.item_40).performClick();
        popup.findViewById(R.id.issue_confirm).performClick();
        assertEquals("40", text(app.top().getWindow().getDecorView(), R.id.item_issue));

        ByteArrayOutputStream saved = gallery();
        app.runFor(1000);
        app.tap(R.id.item_save);   // asks for the storage permission first; the user allows it and taps again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.runFor(1000);
        app.tap(R.id.item_save);
        app.runUntil(10000, () -> app.top().getString(R.string.huagui_save_success).equals(toast()));
        assertEquals(app.top().getString(R.string.huagui_save_success), toast());
        Bitmap board = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertTrue(qrIn(board).contains("m=draw"));

        app.runFor(1000);
        app.tap(R.id.item_share);
        app.runUntil(10000, () -> app.topDialog() != null);
        assertNotNull(app.topDialog().findViewById(R.id.tv_text1));   // the channels: WeChat is outside this host
    }

    /** The phone's gallery, on its mounted storage: the next image the app adds to the media store is written here. */
    private static ByteArrayOutputStream gallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        for (int id = 0; id <= 3; id++) {   // the ids the media store gives its first images
            media.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), out);
        }
        return out;
    }

    /** The drawing board over the draws: a pen stroke, a line and a text, saved to the gallery with its QR, and shared. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void boardWithStrokeLineAndTextIsSavedAndShared() throws Exception {
        List<String[]> draws = draws();
        app = new LauncherDriver(null);
        app.toMain();
        app.signIn("13800001401", "画规甲");
        home(draws);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_hg);
        ActHuagui board = (ActHuagui) app.top();
        DrawingView view = board.findViewById(R.id.drawing_view);
        app.runUntil(10000, () -> {   // the board's layers exist once the draws are laid out
            try {
                return view.isReady() && view.getHeight() > 0;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        float w = view.getWidth(), h = view.getHeight();

        board.findViewById(R.id.btn_free_drawing_clicker).performClick();
        touch(view, new float[][] {{w * 0.3f, h * 0.1f}, {w * 0.35f, h * 0.15f}, {w * 0.45f, h * 0.2f}, {w * 0.5f, h * 0.3f}});
        assertFalse("the pen stroke is on the board", view.isReady());
        Bitmap stroke = snapshot(view);
        board.findViewById(R.id.btn_straight_line_clicker).performClick();
        touch(view, new float[][] {{w * 0.6f, h * 0.1f}, {w * 0.7f, h * 0.2f}, {w * 0.8f, h * 0.4f}, {w * 0.8f, h * 0.4f}});
        Bitmap line = snapshot(view);
        assertTrue(changed(stroke, line) > 50);
        board.findViewById(R.id.btn_add_text_clicker).performClick();
        touch(view, new float[][] {{w * 0.2f, h * 0.5f}, {w * 0.2f, h * 0.5f}});
        app.runFor(500);
        EditText editor = findEditor(board.findViewById(R.id.text_controller));
        editor.setText("看好12");
        touch(view, new float[][] {{w * 0.7f, h * 0.7f}, {w * 0.7f, h * 0.7f}});   // the next press places it
        assertNull("the editor closes and the text stays on the board", editor.getParent());

        ByteArrayOutputStream saved = gallery();
        app.runFor(1000);
        app.tap(R.id.top_btn_save);   // asks for the storage permission; allowed, then saved
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.runFor(1000);
        app.tap(R.id.top_btn_save);
        app.runUntil(10000, () -> board.getString(R.string.huagui_save_success).equals(toast()));
        assertEquals(board.getString(R.string.huagui_save_success), toast());
        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(1080, image.getWidth());   // the board at the export width

        app.tap(R.id.top_btn_share);
        app.runUntil(10000, () -> app.topDialog() != null);
        assertNotNull(app.topDialog().findViewById(R.id.tv_text1));   // the channels: WeChat is outside this host
        // the image handed to the WeChat share carries the QR code of the share link, with the user's own invite code
        Object share = ReflectionHelpers.getField(ReflectionHelpers.getField(board, "colorPanel"), "shareParams");
        String code = app.call(ApiUrls.getUserInfoUrl(), new String[] {UserManager.getUserId(), UserManager.getUserToken()},
                new JSONObject()).getJSONObject("result").getString("inviteCode");
        String qr = qrIn(ReflectionHelpers.getField(share, "bitmap"));
        assertTrue(qr, qr.contains("m=draw") && qr.contains("i=" + code + "&"));
    }

    private static void touch(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap snapshot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y += 2) for (int x = 0; x < a.getWidth(); x += 2) if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    private static EditText findEditor(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditor(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A four-position reduction from the tools: an empty one is refused, the kept numbers are listed. */
    @Test
    public void reductionKeepsTheChosenNumbers() throws Exception {
        app = new LauncherDriver(null);
        app.toMain();
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_sxw);
        assertTrue("an empty list opens the editor", app.top() instanceof ActSuoshui);

        app.tap(R.id.sure);   // nothing chosen yet
        assertEquals(app.top().getString(R.string.suoshui_empty_result), toast());
        assertTrue(app.top() instanceof ActSuoshui);

        // 千位 1 2, 百位 3 4, 十位 all, 个位 5
        View editor = app.top().getWindow().getDecorView();
        int[][] picks = {{R.id.pos_A, R.id.num1}, {R.id.pos_A, R.id.num2}, {R.id.pos_B, R.id.num3}, {R.id.pos_B, R.id.num4},
                {R.id.pos_C, R.id.suoshui_num_select_all}, {R.id.pos_D, R.id.num5}};
        for (int[] pick : picks) {
            editor.findViewById(pick[0]).findViewById(pick[1]).performClick();
            app.runFor(100);
        }
        List<String> expected = new ArrayList<>();
        for (String a : new String[] {"1", "2"}) for (String b : new String[] {"3", "4"}) for (int c = 0; c <= 9; c++) expected.add(a + b + c + "5");
        waitText(R.id.total_count, "共 " + expected.size() + " 组");
        // 重数: 双重 排除 drops the numbers with a repeated digit; 确定 closes the dialog
        editor.findViewById(R.id.suoshui_filter_btn_chongshu).performClick();
        Dialog chong = app.topDialog();
        chong.findViewById(R.id.option_shuangchong).findViewById(R.id.right_option).performClick();
        chong.findViewById(R.id.btn_sure).performClick();
        app.runFor(300);
        assertFalse("确定 closes the 重数 dialog", chong.isShowing());
        expected.removeIf(n -> n.chars().distinct().count() < 4);
        waitText(R.id.total_count, "共 " + expected.size() + " 组");
        app.tap(R.id.sure);
        app.runUntil(5000, () -> app.top() instanceof ActSuoshuiList);
        ListView strategies = app.top().findViewById(R.id.lv);
        View row = strategies.getAdapter().getView(0, null, strategies);
        assertEquals(expected.size() + "组", text(row, R.id.tv_val0));

        row.findViewById(R.id.content).performClick();
        app.runUntil(5000, () -> app.top() instanceof ActSuoshuiResult);
        assertEquals(expected.size() + "组", text(app.top().getWindow().getDecorView(), R.id.tv_val0));
        RecyclerView numbers = app.top().findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < numbers.getAdapter().getItemCount(); i++) {   // each cell as scrolling shows it
            RecyclerView.ViewHolder cell = numbers.getAdapter().createViewHolder(numbers, numbers.getAdapter().getItemViewType(i));
            numbers.getAdapter().bindViewHolder(cell, i);
            shown.add(text(cell.itemView, R.id.result));
        }
        java.util.Collections.sort(shown);
        assertEquals(expected, shown);
    }

    /**
     * Filter king: a five-digit and two four-digit notes (digit sums kept) each in their own list, compare and
     * detail count alike, and a number removed in the result viewer leaves the count and comes back; the viewer
     * keeps its numbers when the device is turned.
     */
    @Test
    public void filterKingNotesCompareAndViewer() throws Exception {
        int five = withSums(5, 2), fourA = withSums(4, 3), fourB = withSums(4, 2, 3);
        app = new LauncherDriver(null);
        app.toMain();
        app.signIn("13800001701", "过滤甲");
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_glw);

        app.tap(R.id.tv_label2);   // 五位: the conditions open at once
        saveNote("2");
        assertTrue(app.top() instanceof GLWListActivity);
        assertEquals(java.util.Collections.singletonList("共" + five + "注"), noteCounts());
        app.top().findViewById(R.id.view_back).performClick();
        app.runUntil(3000, () -> app.top() instanceof GLWSelectActivity);

        app.tap(R.id.tv_label0);   // 四定: the number type first
        app.top().findViewById(R.id.view_type).findViewById(R.id.tv_label0).performClick();
        app.runFor(500);
        saveNote("3");
        assertTrue(app.top() instanceof GLWListActivity);
        app.tap(R.id.tv_add);   // a second note from the list
        app.top().findViewById(R.id.view_type).findViewById(R.id.tv_label0).performClick();
        app.runFor(500);
        saveNote("2", "3");
        app.runUntil(5000, () -> app.top() instanceof GLWListActivity && noteCounts().size() == 2);
        assertEquals(java.util.Arrays.asList("共" + fourB + "注", "共" + fourA + "注"), noteCounts());   // newest first, no five-digit note

        // compare the two: the numbers both keep
        app.tap(R.id.tv_vs0);
        for (View row : noteRows()) row.findViewById(R.id.iv_select).performClick();
        app.tap(R.id.tv_add);
        assertTrue(app.top() instanceof GLWListCompareActivity1);
        waitText(R.id.tv_result, app.top().getString(R.string.glw_compare_label18, fourA));
        app.top().findViewById(R.id.view_back).performClick();
        app.runUntil(3000, () -> app.top() instanceof GLWListActivity);
        app.tap(R.id.tv_vs0);

        // the detail of the first note, then all its numbers in the viewer
        noteRows().get(1).findViewById(R.id.tv_action1).performClick();
        app.runUntil(3000, () -> app.top() instanceof GLWListDetailActivity1);
        waitText(R.id.tv_result, app.top().getString(R.string.glw_detail_result, fourA));
        app.tap(R.id.tv_all);
        assertTrue(app.top() instanceof GlwResultActivity);
        waitText(R.id.tv_title1, "共" + fourA + "注");
        TextView number = firstNumber(app.top().findViewById(R.id.recyclerView2));
        String removed = number.getText().toString();
        ((View) number.getParent() instanceof RecyclerView ? number : (View) number.getParent()).performClick();
        app.runFor(300);
        app.topDialog().findViewById(R.id.btn_ok).performClick();
        app.runFor(300);
        waitText(R.id.tv_title1, "共" + (fourA - 1) + "注");
        assertFalse(removed.equals(firstNumber(app.top().findViewById(R.id.recyclerView2)).getText().toString()));
        waitText(R.id.tv_label0, app.top().getString(R.string.glw_compare_label7, 1));
        app.tap(R.id.tv_label0);   // 已删除: restore all
        app.topDialog().findViewById(R.id.tv_subtitle).performClick();
        app.runFor(300);
        app.topDialog().findViewById(R.id.btn_ok).performClick();
        app.runFor(300);
        waitText(R.id.tv_title1, "共" + fourA + "注");
        assertEquals(removed, firstNumber(app.top().findViewById(R.id.recyclerView2)).getText().toString());
        app.rotate();   // the page made anew still shows the numbers
        waitText(R.id.tv_title1, "共" + fourA + "注");
        assertEquals(removed, firstNumber(app.top().findViewById(R.id.recyclerView2)).getText().toString());
    }

    /**
     * On the formula tab, a preset formula and a condition digit, then the chip again: the prompt's 保存 adds
     * the formula condition to the bottom list, though the formula picker was never opened.
     */
    @Test
    public void filterKingFormulaSavedFromPrompt() throws Exception {
        app = new LauncherDriver(null);
        app.toMain();
        app.signIn("13800001702", "过滤乙");
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_glw);
        app.tap(R.id.tv_label2);   // 五位
        labelled(app.top().getWindow().getDecorView(), app.top().getString(R.string.glw_second_tab1)).performClick();   // 公式 (signed in)
        app.runFor(300);
        View gs = app.top().findViewById(R.id.view_gs);
        View bottom = app.top().findViewById(R.id.layout_bottom);
        for (String[] pick : new String[][] {{"A-B<?", "1", "A-B<1"}, {"B-C>=?", "2", "B-C>=2"}}) {
            labelled(gs, pick[0]).performClick();
            labelled(gs, pick[1]).performClick();
            labelled(gs, pick[0]).performClick();   // the same chip: asks whether to save first
            app.runFor(300);
            app.topDialog().findViewById(R.id.btn_ok).performClick();   // 保存
            app.runUntil(5000, () -> pick[2].equals(text(bottom, R.id.tv_text5)));
            assertEquals(pick[2], text(bottom, R.id.tv_text5));   // the newest condition in the bottom list
            assertFalse("公式格式不正确".equals(toast()));
        }
    }

    /**
     * 四定 → 导入号码: the copied "12XX 5" is 1200 to 1299 (100) and every number holding a 5
     * (10^4 - 9^4 = 3439), of which 19 are 12XX ones: 3520.
     */
    @Test
    public void filterKingImportsCopiedNumbers() throws Exception {
        app = new LauncherDriver(null);
        app.toMain();
        app.signIn("13800001703", "过滤丙");
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_glw);
        app.tap(R.id.tv_label0);   // 四定
        ((ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "12XX 5"));
        app.top().findViewById(R.id.view_type).findViewById(R.id.tv_label7).performClick();   // 导入号码
        app.runFor(300);
        View dialog = app.topDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.tv_action).performClick();   // 粘贴导入
        assertTrue(app.runUntil(5000, () -> "原号码(3520)".equals(text(dialog, R.id.tv_text1))));
    }

    /** How many numbers of that many digits have one of the digit sums. */
    private static int withSums(int digits, int... sums) {
        int n = 0;
        for (int i = 0; i < Math.pow(10, digits); i++) {
            int sum = 0;
            for (int v = i; v > 0; v /= 10) sum += v % 10;
            for (int s : sums) if (sum == s) n++;
        }
        return n;
    }

    /** On the filter screen: the digit sums kept (和值 over all positions), added, then 保存条件. */
    private void saveNote(String... sums) {
        View panel = app.top().findViewById(R.id.view_conf);
        labelled(panel, "和值").performClick();
        for (String sum : sums) labelled(panel, sum).performClick();
        app.runFor(300);
        app.tap(R.id.tv_add);
        app.runFor(1000);
        app.tap(R.id.tv_menu);
        app.runUntil(5000, () -> app.top() instanceof GLWListActivity);
    }

    private List<View> noteRows() {
        RecyclerView list = ((MRefreshListView) app.top().findViewById(R.id.refreshList)).getRecyclerView();
        app.runUntil(3000, () -> list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {   // the note rows, not the day headers
            View count = list.getChildAt(i).findViewById(R.id.tv_action1);
            if (count != null && count.getVisibility() == View.VISIBLE && ((TextView) count).length() > 0) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> noteCounts() {
        List<String> counts = new ArrayList<>();
        for (View row : noteRows()) counts.add(text(row, R.id.tv_action1));
        return counts;
    }

    private static TextView firstNumber(View root) {
        if (root instanceof TextView && ((TextView) root).getText().toString().matches("\\d{4,5}")) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = firstNumber(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
