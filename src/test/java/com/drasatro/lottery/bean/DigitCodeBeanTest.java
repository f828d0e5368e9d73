/*
 * Checks DigitCodeBean's validity rules, its JSON round trip inside a BetSlipJson, its display
 * text and its hit highlighting. The first test builds a 头尾 plan, serialises it in a slip, parses
 * the first element of the resulting JSON array into a new bean, and checks that bean's plain text
 * and its highlight spans for one draw. The second test checks that two-digit groups must be
 * complete, and copies a plan through the copy constructor and a toJson/parseJson round trip.
 */
package com.drasatro.lottery.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A post's plans travel as JSON (BetSlipJson) and come back into the feed's highlighted text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.drasatro.common.utils.App compiles (core issue)
public class DigitCodeBeanTest {

    @Test
    public void planSurvivesTheWireAndShowsItsHits() throws Exception {
        DigitCodeBean plan = new DigitCodeBean();
        plan.typeCode = "1"; // 头尾: 千 and 个
        plan.qianNumbers.add(3);
        plan.qianNumbers.add(1);
        plan.qianSecondNumbers.add(3);
        assertFalse(plan.isValid()); // 个 still empty
        plan.geNumbers.add(7);
        assertTrue(plan.isValid());

        BetSlipJson slip = new BetSlipJson();
        slip.entries = new ArrayList<>();
        slip.entries.add(plan);
        // toJson yields a JSON array string with one object per entry; the only plan is element 0.
        JSONObject wire = new org.json.JSONArray(slip.toJson()).getJSONObject(0);
        // 千 {3, 1} is written as the digit string "13", and its 主攻 {3} goes under qianZhu as "3".
        assertEquals("13", wire.getString("qian"));
        assertEquals("3", wire.getString("qianZhu"));

        DigitCodeBean back = new DigitCodeBean();
        back.parseJson(wire);
        // The parsed bean prints all three parts, so 千, its 主攻 and 个 all survived the wire.
        assertEquals("[头尾] 千位：13 主攻：3  个位：7", back.toDisplayText(false));

        // Draw 3 2 5 7 x: 千 3 and 个 7 are hit and highlighted, the label gets the 描红 badge.
        ArrayList<Integer> spans = back.buildHighlightText("32579", new String[]{"1"});
        String text = back.toDisplayText(true);
        // The first element of the returned list is pinned at 10000; the elements from index 2 on
        // are used as start/end offsets into the highlighted text.
        assertEquals(10000, (int) spans.get(0));
        // The pair at indexes 2 and 3 marks the hit 千 digit, the pair at 4 and 5 the hit 个 digit.
        assertEquals("3", text.substring(spans.get(2), spans.get(3)));
        assertEquals("7", text.substring(spans.get(4), spans.get(5)));
    }

    @Test
    public void twoDigitGroupsNeedWholeGroups() throws Exception {
        DigitCodeBean plan = new DigitCodeBean();
        plan.typeCode = "12"; // 二字现
        // "12,5" holds a one-digit group, so the plan is refused; "12,58" has only whole pairs and
        // passes.
        plan.renxuan2Codes = "12,5";
        assertFalse(plan.isValid());
        plan.renxuan2Codes = "12,58";
        assertTrue(plan.isValid());
        // The copy is overwritten by parsing plan.toJson(), so its display text comes from the
        // JSON.
        DigitCodeBean copy = new DigitCodeBean(plan);
        copy.parseJson(plan.toJson());
        assertEquals("[二字现] 12,58", copy.toDisplayText(false));
    }
}
