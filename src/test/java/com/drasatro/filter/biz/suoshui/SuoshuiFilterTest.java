/*
 * Exercises HeshuFilterPanel's sum-filter dialog under Robolectric by clicking its views as a user
 * would, then checks the fields it writes back into a SuoshuiStrategy. Each test opens the panel
 * on a fresh strategy through open(), which passes an empty set and a handler that records every
 * delivered message's what code. Each click goes through click(), which idles the main looper
 * after performClick so any posted work has run before the next step or assertion. The cases cover
 * saving one option while the other dimensions stay as they were, discarding unsaved picks when
 * the close prompt is answered negatively, and the two-digit grid with its clear prompt.
 */
package com.drasatro.filter.biz.suoshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The sum (heshu) filter rules the reduction job rests on, driven through the panel as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuoshuiFilterTest {
    /**
     * Built and set up anew for each test; it is the host the filter dialog is shown in.
     */
    private Activity activity;
    /**
     * Receives msg.what of each message the handler gets, so a test can check that confirming sent
     * code 71.
     */
    private final List<Integer> messages = new ArrayList<>();
    private Handler handler;
    private HeshuFilterPanel panel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to the main looper, so its messages arrive only when a test idles that looper, as
        // click() and open() do.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        panel = new HeshuFilterPanel();
    }

    /**
     * Looks the view up in panel.panelView, so it only works after open() has shown the dialog.
     */
    private void click(int id) {
        panel.panelView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after showFilterDialog lets the dialog finish appearing before the first click.
     */
    private void open(SuoshuiStrategy strategy) {
        panel.showFilterDialog(activity, new HashSet<Integer>(), strategy, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expected sets are compared with assertEquals, so the order of the arguments does not matter.
     */
    private static HashSet<Integer> set(Integer... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    @Test
    public void savedSumIsWrittenWithItsChoiceAndConfirmKeepsOtherDimensions() {
        SuoshuiStrategy strategy = new SuoshuiStrategy();
        // ABCD is pre-filled with {30} and choice 1 so the test can show that saving and
        // confirming another option leaves it untouched.
        strategy.type = SuoshuiStrategy.TYPE_HE;
        strategy.filterHeshuABCD.add(30);
        strategy.filterHeshuABCDChoice = 1;
        open(strategy);

        // The panel opens on the first option (AXXD): pick sums 5 and 7, "exclude", save.
        click(R.id.num5);
        click(R.id.num7);
        // The right option then the per-option save stores choice 2 for AXXD; in the two-digit
        // test the left option stores choice 1.
        click(R.id.right_option);
        click(R.id.filter_current_sure);
        // The per-option save already writes the sums and choice into the strategy, before the
        // dialog is confirmed.
        assertEquals(set(5, 7), strategy.filterHeshuAXXD);
        assertEquals(2, strategy.filterHeshuAXXDChoice);

        // Confirming must keep the saved AXXD, leave ABCD and XBCX as they were, set
        // hasFilterHeshu and send message 71.
        click(R.id.btn_sure);
        assertEquals(set(5, 7), strategy.filterHeshuAXXD);
        assertEquals(2, strategy.filterHeshuAXXDChoice);
        assertEquals(set(30), strategy.filterHeshuABCD);
        assertEquals(1, strategy.filterHeshuABCDChoice);
        assertTrue(strategy.filterHeshuXBCX.isEmpty());
        assertTrue(strategy.hasFilterHeshu);
        assertTrue(messages.contains(71));
    }

    @Test
    public void unsavedPicksAreDroppedWhenClosingWithoutSaving() {
        SuoshuiStrategy strategy = new SuoshuiStrategy();
        strategy.type = SuoshuiStrategy.TYPE_HE;
        open(strategy);

        // Sum 3 is picked but never saved with filter_current_sure, so confirming asks whether to
        // keep it.
        click(R.id.num3);
        click(R.id.btn_sure);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button answers the prompt that btn_sure just raised; it is the latest alert
        // dialog.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing reaches the strategy: the AXXD set stays empty, its choice stays 0 and the flag
        // stays false.
        assertTrue(strategy.filterHeshuAXXD.isEmpty());
        assertEquals(0, strategy.filterHeshuAXXDChoice);
        assertFalse(strategy.hasFilterHeshu);
    }

    @Test
    public void twoDigitGridSavesHe2AndClearEmptiesIt() {
        SuoshuiStrategy strategy = new SuoshuiStrategy();
        // TYPE_DING with subtype1 2 switches the panel to the two-digit grid, where button 19 is
        // hidden.
        strategy.type = SuoshuiStrategy.TYPE_DING;
        strategy.subtype1 = 2;
        open(strategy);

        assertEquals(View.INVISIBLE, panel.panelView.findViewById(R.id.num19).getVisibility());
        click(R.id.num9);
        click(R.id.num10);
        click(R.id.left_option);
        // Here btn_sure alone, without a per-option save, writes {9, 10} with choice 1 into
        // filterHeshu2.
        click(R.id.btn_sure);
        assertEquals(set(9, 10), strategy.filterHeshu2);
        assertEquals(1, strategy.filterHeshu2Choice);
        assertTrue(strategy.hasFilterHeshu);

        // Clearing asks first; the positive answer empties filterHeshu2, resets its choice to 0
        // and clears hasFilterHeshu.
        click(R.id.btn_clear);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strategy.filterHeshu2.isEmpty());
        assertEquals(0, strategy.filterHeshu2Choice);
        assertFalse(strategy.hasFilterHeshu);
    }
}
