/*
 * Year, month and day wheel pickers for choosing an issue from a map of year keys to Catalog
 * objects. Each Catalog's sections map a month to days, and each day to an Entry. setData rebuilds
 * all three wheels from selectedYear, selectedMonth and selectedDay. Any value not found falls
 * back to the last year, and to the first or last month and day depending on preferEarliest.
 * Changing the year or month parses the chosen label back into a number and reruns setData to
 * cascade the change. Changing the day only records it. restoreSelection sets the selected fields,
 * and getSelectIssue reads back the Entry they point to.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import app.content.Catalog;
import app.content.Catalog.Entry;

import com.drasatro.plw.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 期号选择器
 */
public class TrendIssuePickerView extends FrameLayout {

  private MyNumberPicker yearPicker;
  private MyNumberPicker monthPicker;
  private MyNumberPicker dayPicker;

  /**
   * Keys are year strings; the year labels are these keys with "年" appended.
   */
  private Map<String, Catalog> data;
  /**
   * The three selected fields hold calendar values from the data keys, not picker indices.
   */
  private int selectedYear;
  private int selectedMonth;
  private int selectedDay;
  /**
   * Chooses the first (true) or last (false) month and day when the stored selection is missing
   * from the data.
   */
  private boolean preferEarliest;
  /**
   * Set to 1 by markPendingSelection and never reset here. restoreSelection searches for a pending
   * issue only when the flag for its mode is set.
   */
  private int hasPendingFirst;
  private int hasPendingLast;

  public TrendIssuePickerView(Context context) {
    super(context);
    initPickers();
  }

  public TrendIssuePickerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPickers();
  }

  public TrendIssuePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPickers();
  }

  /**
   * Both refreshes rebuild the whole picker from the same data. setData works from the selected
   * fields, so the field just changed drives the cascade.
   */
  private void refreshOnMonthChange() {
    setData(data);
  }
  private void refreshOnYearChange() {
    setData(data);
  }


  private void initPickers() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_trend_issue_picker,
        this,
        true);

    yearPicker = (MyNumberPicker) findViewById(R.id.picker0);
    monthPicker = (MyNumberPicker) findViewById(R.id.picker1);
    dayPicker = (MyNumberPicker) findViewById(R.id.picker2);

    // Wrapping is turned off so scrolling stops at the first and last entries.
    yearPicker.setWrapSelectorWheel(false);
    monthPicker.setWrapSelectorWheel(false);
    dayPicker.setWrapSelectorWheel(false);

    // Stops the inner edit field from taking focus, so values can only be scrolled and not typed.
    yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        try {
          // The picker minimum is always 0, so newValue indexes the label array directly. A label
          // that fails to parse is logged and the selection stays unchanged.
          String y = yearPicker.getDisplayedValues()[newValue];
          y = y.replaceAll("年", "");
          selectedYear = Integer.parseInt(y);
          refreshOnYearChange();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });

    monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        try {
          String y = monthPicker.getDisplayedValues()[newValue];
          y = y.replaceAll("月", "");
          selectedMonth = Integer.parseInt(y);
          refreshOnMonthChange();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });

    dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // Recomputes the day keys the same way setData built the labels (non-null entries in map
        // order), so newValue points to the same day that was shown.
        Catalog yearData = getSelectData();
        if(null == yearData) {
          return;
        }
        Map<Integer, Entry> section = yearData.sections.get(selectedMonth);
        if(null == section) {
          return;
        }
        List<Integer> days = new ArrayList<Integer>();
        for(int day : section.keySet()) {
          Entry entry = section.get(day);
          if(null != entry) {
            days.add(day);
          }
        }
        // Only the day is stored. Days have nothing below them, so no rebuild is needed.
        selectedDay = days.get(newValue);
      }
    });

  }

  /**
   * setData must have been called first, because data is read without a null check.
   */
  public Catalog getSelectData() {
    String key = String.valueOf(selectedYear);
    return this.data.get(key);
  }

  /**
   * Any missing year, month or day gives null: a missing month map throws inside the try and is
   * caught.
   */
  public Entry getSelectIssue() {
    Catalog data = this.getSelectData();
    if(null != data) {
      try {
        return data.sections.get(selectedMonth).get(selectedDay);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public void markPendingSelection() {
    if(preferEarliest) {
      hasPendingFirst = 1;
    } else {
      hasPendingLast = 1;
    }
  }

  public boolean isPreferEarliest() {
    return preferEarliest;
  }

  /**
   * Sets the selection fields without touching the wheels, so setData must run afterwards to show
   * the result. If the mode's pending flag is 0 or pendingIssue is 0, a default date is used.
   * Otherwise every entry is searched for a matching position.
   */
  public void restoreSelection(boolean preferEarliest, int pendingIssue) {
    this.preferEarliest = preferEarliest;

    if(preferEarliest) {
      if (this.hasPendingFirst == 0 || pendingIssue == 0) {
        // Earliest mode defaults to 1 January of the current year.
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        selectedYear = nowYear;
        selectedMonth = 1;
        selectedDay = 1;
        return;
      }

      Map<String, Catalog> catalog = this.data;
      if (null != catalog) {
        for (String y : catalog.keySet()) {
          Catalog data = this.data.get(y);
          if (null != data) {
            Map<Integer, Map<Integer, Entry>> sections = data.sections;
            if (null != sections) {
              // The year is taken from the Catalog's total field, not from the map key.
              int year = data.total;
              for (Map.Entry<Integer, Map<Integer, Entry>> entry : sections.entrySet()) {
                Map<Integer, Entry> days = entry.getValue();
                int month = entry.getKey();
                for (Map.Entry<Integer, Entry> item : days.entrySet()) {
                  Entry info = item.getValue();
                  if (info.position == pendingIssue) {
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = item.getKey();
                    // break leaves only the day loop, so the search continues. If several entries
                    // share the position, the last one visited wins.
                    break;
                  }
                }
              }
            }
          }
        }
      }
      return;
    }

    // Latest mode defaults to today. Calendar.MONTH counts from 0, so 1 is added to match the
    // month keys.
    if(this.hasPendingLast == 0 || pendingIssue == 0) {
      Calendar calendar = Calendar.getInstance();
      int nowYear = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH)+1;
      int day = calendar.get(Calendar.DAY_OF_MONTH);

      selectedYear = nowYear;
      selectedMonth = month;
      selectedDay = day;
      return;
    }

    Map<String, Catalog> catalog = this.data;
    if(null != catalog) {
      for(String y : catalog.keySet()) {
        Catalog data = this.data.get(y);
        if(null != data) {
          Map<Integer, Map<Integer, Entry>> sections = data.sections;
          if(null != sections) {
            int year = data.total;
            for(Map.Entry<Integer, Map<Integer, Entry>> entry : sections.entrySet()) {
              Map<Integer, Entry> days = entry.getValue();
              int month = entry.getKey();
              for(Map.Entry<Integer, Entry> item : days.entrySet()) {
                Entry info = item.getValue();
                if(info.position == pendingIssue) {
                  selectedYear = year;
                  selectedMonth = month;
                  selectedDay = item.getKey();
                  break;
                }
              }
            }
          }
        }
      }
    }

  }

  private int monthCount, dayCount;
  /**
   * Exits early on null data. An empty map is stored, but the wheels are left as they were.
   */
  public final void setData(Map<String, Catalog> data) {
    if(null == data) {
      return;
    }

    this.data = data;
    if(data.isEmpty()) {
      return;
    }

    String keyStr = String.valueOf(selectedYear);

    Iterator<String> years = data.keySet().iterator();
    List<String> labels = new ArrayList<String>();
    int idx = -1;
    int index = 0;
    while(years.hasNext()) {
      String y = years.next();
      labels.add(y+"年");

      if(y.equals(keyStr)) {
        idx = index;
      }
      ++index;
    }
    String[] vals = labels.toArray(new String[0]);
    // The labels are cleared before the range changes, so the old label array is never shorter
    // than the new range.
    yearPicker.setDisplayedValues(null);
    yearPicker.setMinValue(0);
    yearPicker.setMaxValue(vals.length-1);
    yearPicker.setDisplayedValues(vals);
    // A selected year not in the data falls back to the last key. For example, keys "2023" and
    // "2024" with selectedYear 2025 give index 1 and selectedYear 2024.
    if(idx < 0) {
      idx = vals.length - 1;
      keyStr = vals[idx].replaceAll("年", "");
      selectedYear = Integer.parseInt(keyStr);
    }
    yearPicker.setValue(idx);

    Catalog yearCatalog = data.get(keyStr);
    if(null == yearCatalog) {
      return;
    }

    Map<Integer, Map<Integer, Entry>> sections = yearCatalog.sections;
    if(null == sections) {
      // A year with no sections clears the day labels but leaves the month wheel unchanged.
      dayPicker.setDisplayedValues(new String[0]);
      return;
    }


    labels.clear();
    idx = -1;
    for(int month : sections.keySet()) {
      labels.add(month+"月");
      if(month == selectedMonth) {
        idx = labels.size()-1;
      }
    }
    vals = labels.toArray(new String[0]);
    // The order of steps depends on whether the label list grows or shrinks. A longer list is set
    // first, because it covers both ranges. A shorter one goes in only after the range is reduced.
    // For example, 12 months then 3 takes the else branch.
    if(vals.length > this.monthCount) {
      monthPicker.setDisplayedValues(vals);
      monthPicker.setMaxValue(vals.length-1);

      monthPicker.setMinValue(0);
    } else {
      monthPicker.setDisplayedValues(null);
      monthPicker.setMaxValue(vals.length-1);

      monthPicker.setMinValue(0);
      monthPicker.setDisplayedValues(vals);
    }
    monthCount = vals.length;

    if(idx < 0) {
      // Example: months 3, 6 and 9 with selectedMonth 5 and preferEarliest false give index 2 and
      // selectedMonth 9.
      idx = this.preferEarliest ? 0 : vals.length-1;
      String month = vals[idx];
      month = month.replaceAll("月", "");
      selectedMonth = Integer.parseInt(month);
    }
    monthPicker.setValue(idx);

    // If the selected month has no day map, the day wheel keeps its previous labels.
    Map<Integer, Entry> dayInfo = sections.get(selectedMonth);
    if(null != dayInfo) {
      idx = -1;
      labels.clear();
      int firstKey = -1;
      int lastKey = 0;
      for(int day : dayInfo.keySet()) {
        Entry entry = dayInfo.get(day);
        if(null != entry) {
          // Each label shows the day and its issue name, and entries that are null are skipped
          // entirely.
          labels.add(day + "日" + " (第" + entry.name + "期)");
          if(day == selectedDay) {
            idx = labels.size() - 1;
          }
          // firstKey and lastKey record the first and last non-null days in map order, for the
          // fallback below.
          if(firstKey == -1) {
            firstKey = day;
            lastKey = day;
            continue;
          }
          lastKey = day;
        }
      }

      vals = labels.toArray(new String[0]);
      if(vals.length > this.dayCount) {
        dayPicker.setDisplayedValues(vals);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(vals.length-1);
      } else {
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(vals.length-1);

        dayPicker.setDisplayedValues(vals);
      }
      this.dayCount = vals.length;

      if (idx < 0) {
        // Example: days 3, 5 and 8 with selectedDay 6 and preferEarliest false give index 2 and
        // selectedDay 8.
        idx = this.preferEarliest ? 0 : vals.length-1;
        selectedDay = this.preferEarliest ? firstKey : lastKey;
      }
      dayPicker.setValue(idx);
    }
  }

}
