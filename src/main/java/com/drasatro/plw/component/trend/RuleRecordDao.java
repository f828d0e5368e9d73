/*
 * Stores, reads, updates and deletes rows of the table_glw SQLite table, mapping each row to an
 * Article. Every database method wraps its work in a ContextTask handed to RxManager along with
 * the caller's CallbackObserver, which receives the task's return value. Rows fall into two groups
 * by whether their title equals '五定', and deleteByType and queryPage take an isFixed flag to
 * choose one group. queryPage also pages by createTime and inserts day-label Articles into its
 * result; formatTime builds the same date label that queryPage uses for older days.
 */
package com.drasatro.plw.component.trend;

import android.content.ContentValues;
import android.database.Cursor;

import app.content.Article;
import app.content.Section;

import com.google.gson.Gson;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.RxManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RuleRecordDao {
    /**
     * Inserts a new row whose createTime is the current clock time, not the article's timestamp. A
     * null article returns at once, and the observer is never called.
     */
    public static void save(final Article article, CallbackObserver<Boolean> callbackObserver) {
        if (article == null) {
            return;
        }
        RxManager.create().subscribe(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                // Column mapping shared with update and the read methods: description goes to
                // title, author to remark, tag to conf, name to result and url to input.
                ContentValues cv = new ContentValues();
                cv.put("type", article.getType());
                cv.put("title", article.getDescription());
                cv.put("remark", article.getAuthor());
                cv.put("conf", article.getTag());
                cv.put("result", article.getName());
                cv.put("input", article.getUrl());
                cv.put("createTime", System.currentTimeMillis());
                cv.put("count", article.getCount());
                try {
                    // Any exception from the insert is reported to the observer as false rather
                    // than thrown.
                    SqliteManager.getInstance().insert("table_glw", cv);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }, callbackObserver);
    }

    /**
     * Removes all rows of the given type in one group: with isFixed only rows titled '五定',
     * otherwise every row whose title differs from it.
     */
    public static void deleteByType(final int type, final boolean isFixed, CallbackObserver<Boolean> callbackObserver) {
        RxManager.create().subscribe(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                try {
                    if (isFixed) {
                        SqliteManager.getInstance().delete("table_glw",
                                "[type] =? and [title] = '五定'",
                                new String[]{String.valueOf(type)});
                    } else {
                        SqliteManager.getInstance().delete("table_glw",
                                "[type] =? and [title] != '五定'",
                                new String[]{String.valueOf(type)});
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }, callbackObserver);
    }

    /**
     * Builds a label of the form year-month-day followed by the weekday name LotteryConfig returns
     * for the DAY_OF_WEEK value, with month and day padded to two digits.
     */
    public static String formatTime(long timestamp) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar months count from 0, so month index 2 becomes 3 and is printed as 03.
        month++;
        int day = calendar.get(Calendar.DATE);
        int index = calendar.get(Calendar.DAY_OF_WEEK);

        String summary =
                (year + "-") +
                        (month < 10 ? "0" + month : month)
                        + "-" + (day < 10 ? "0" + day : day)
                        + " " + LotteryConfig.getWeekdayName(index);
        return summary;
    }

    /**
     * Loads the row whose id equals index. When no row matches, the observer gets an empty Article
     * rather than null, so callers must check its fields.
     */
    public static void queryById(final int index, CallbackObserver<Article> callbackObserver) {
        RxManager.create().subscribe(new ContextTask<Article>() {
            @Override
            protected Article loadData() {
                String sql = String.format(Locale.getDefault(), "SELECT * FROM table_glw where id = %d", index);
                Cursor cursor = SqliteManager.getInstance().query(sql);
                Article article = new Article();
                if (cursor != null && cursor.moveToFirst()) {
                    Gson gson = new Gson();
                    article.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    article.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    article.setDescription(cursor.getString(cursor.getColumnIndex("title")));
                    article.setAuthor(cursor.getString(cursor.getColumnIndex("remark")));
                    article.setTag(cursor.getString(cursor.getColumnIndex("conf")));
                    article.setName(cursor.getString(cursor.getColumnIndex("result")));
                    article.setUrl(cursor.getString(cursor.getColumnIndex("input")));
                    article.setTimestamp(cursor.getLong(cursor.getColumnIndex("createTime")));
                    article.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    // The result column holds JSON, which Gson turns into the Section attached to
                    // the article.
                    article.setSection(gson.fromJson(article.getName(), Section.class));
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
                return article;
            }
        }, callbackObserver);
    }

    // 删除
    public static void delete(final Article article, CallbackObserver<Boolean> callbackObserver) {
        // Deletes only the row whose id matches the article's index; a null article returns
        // without notifying the observer.
        if (article == null) {
            return;
        }
        RxManager.create().subscribe(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                try {
                    SqliteManager.getInstance().delete("table_glw",
                            "[id] = ?",
                            new String[]{String.valueOf(article.getIndex())});
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }, callbackObserver);
    }

    // 分页查询
    public static void queryPage(final int type, final boolean isFixed, final long time,
                                 final int pageSize, CallbackObserver<List<Article>> callbackObserver) {
        // Returns up to pageSize rows of one type and group, newest first, with a label Article
        // inserted before each day's first row; labels are added after the LIMIT, so they do not
        // count toward pageSize.
        RxManager.create().subscribe(new ContextTask<List<Article>>() {
            @Override
            protected List<Article> loadData() {

                List<Article> list = new ArrayList<>();

                String sql;
                // A positive time fetches rows created strictly before it, so passing the oldest
                // createTime of the last page loads the next page. Zero or less selects rows
                // created after that value, which starts from the newest rows.
                if (time > 0L) {
                    if (isFixed) {
                        sql = String.format(Locale.getDefault(), "SELECT * FROM table_glw where type = %d and title = '五定' and createTime < %s order by createTime desc LIMIT %s ",
                                type, time, pageSize);
                    } else {
                        sql = String.format(Locale.getDefault(), "SELECT * FROM table_glw where type = %d and title != '五定' and createTime < %s order by createTime desc LIMIT %s ",
                                type, time, pageSize);
                    }
                } else {
                    if (isFixed) {
                        sql = String.format(Locale.getDefault(), "SELECT * FROM table_glw where type =%d and title = '五定' and createTime > %s order by createTime desc LIMIT %s ",
                                type, time, pageSize);
                    } else {
                        sql = String.format(Locale.getDefault(), "SELECT * FROM table_glw where type =%d and title != '五定' and createTime > %s order by createTime desc LIMIT %s ",
                                type, time, pageSize);
                    }
                }

                Cursor cursor = SqliteManager.getInstance().query(sql);
                // An empty result leaves the list empty, and the label pass below then adds
                // nothing.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Gson gson = new Gson();
                    do {

                        Article article = new Article();
                        article.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                        article.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        article.setDescription(cursor.getString(cursor.getColumnIndex("title")));
                        article.setAuthor(cursor.getString(cursor.getColumnIndex("remark")));
                        article.setTag(cursor.getString(cursor.getColumnIndex("conf")));
                        article.setTag(cursor.getString(cursor.getColumnIndex("conf")));
                        article.setName(cursor.getString(cursor.getColumnIndex("result")));
                        article.setUrl(cursor.getString(cursor.getColumnIndex("input")));
                        article.setTimestamp(cursor.getLong(cursor.getColumnIndex("createTime")));
                        article.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                        article.setSection(gson.fromJson(article.getName(), Section.class));
                        list.add(article);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                // first list position of each day label
                Map<String, Integer> positionMap = new LinkedHashMap<>();

                int year, month, day, index;
                // Today's date fields are read first; the same calendar is then cut back to
                // midnight to give todayMill, and is later reused for each record.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                month++;
                day = calendar.get(Calendar.DATE);

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                long todayMill = calendar.getTimeInMillis();
                final Gson gson = new Gson();
                // Labels are computed per call, so a day that continues from the previous page
                // gets a second label at the top of this page.
                for (int i = 0, len = list.size(); i < len; i++) {
                    Article article = list.get(i);
                    String summary = "";
                    long timestamp = article.getTimestamp();
                    calendar.setTimeInMillis(timestamp);
                    int yearRecord = calendar.get(Calendar.YEAR);
                    int monthRecord = calendar.get(Calendar.MONTH);
                    monthRecord++;
                    int dayRecord = calendar.get(Calendar.DATE);
                    if (year == yearRecord && monthRecord == month && dayRecord == day) {
                        // A record on today's calendar date gets the '今天' label, meaning today.
                        summary = "今天";
                    } else if (timestamp + 24 * 60 * 60 * 1000 > todayMill
                            && timestamp < todayMill) {
                        // '昨天' (yesterday) covers records before today's midnight but less than 24
                        // hours before it; a record made 3 hours before midnight has timestamp +
                        // 24h above todayMill, so it qualifies.
                        summary = "昨天";
                    } else {
                        // Older records get the same date-and-weekday label that formatTime
                        // builds.
                        index = calendar.get(Calendar.DAY_OF_WEEK);
                        summary =
                                (yearRecord + "-") +
                                        ((monthRecord < 10 ? "0" + monthRecord : monthRecord)
                                                + "-" + (dayRecord < 10 ? "0" + dayRecord : dayRecord))
                                        + " " + LotteryConfig.getWeekdayName(index);
                    }
                    // Only the first index per label is kept; because rows are newest first, that
                    // is the top row of each day.
                    if (positionMap.get(summary) == null) {
                        positionMap.put(summary, i);
                    }
                    article.setSection(gson.fromJson(article.getName(), Section.class));
                }

                // insert a label entry before each day's first record
                int offset = 0;
                // LinkedHashMap keeps labels in insertion order, so positions rise and offset
                // counts the labels already inserted ahead of them. Example: rows 0 and 1 from
                // today and row 2 from yesterday give {today:0, yesterday:2}; inserting at 0 and
                // then at 2+1 gives [label, r0, r1, label, r2].
                for (Map.Entry<String, Integer> entry : positionMap.entrySet()) {
                    int pos = entry.getValue() + offset;
                    offset++;
                    Article article = new Article();
                    // A label entry carries only a summary; every other field keeps the Article
                    // default.
                    article.setSummary(entry.getKey());
                    list.add(pos, article);
                }
                return list;
            }
        }, callbackObserver);
    }

    // 保存
    public static void update(final Article article, CallbackObserver<Boolean> callbackObserver) {
        // Rewrites every column of the row whose id matches the article's index. Unlike save, it
        // writes the article's own timestamp, so createTime and paging order are kept.
        if (article == null) {
            return;
        }
        RxManager.create().subscribe(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("type", article.getType());
                    cv.put("title", article.getDescription());
                    cv.put("remark", article.getAuthor());
                    cv.put("conf", article.getTag());
                    cv.put("result", article.getName());
                    cv.put("input", article.getUrl());
                    cv.put("createTime", article.getTimestamp());
                    cv.put("count", article.getCount());

                    SqliteManager.getInstance().update("table_glw",
                            cv,
                            "id=?",
                            new String[]{String.valueOf(article.getIndex())});
                    // True means the update call threw no exception; the number of rows changed is
                    // not checked.
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }, callbackObserver);
    }
}
