package com.drasatro.plw.act.glw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.Section;

/**
 * The filter king's condition rules over five-digit numbers, built as the condition panel builds
 * them (NumberFilter.createCellRule: start = kind, title = positions, X for a position left out).
 * A rule's tags are the numbers it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionFiltersTest {

    private static List<String> keep(int start, String title, boolean include, int number, String... values) {
        NumberFilter filter = new NumberFilter(Arrays.asList("12340", "11111", "55000", "99999", "13579", "24680", "09000"));
        Section.Rule rule = filter.createCellRule(-2, start, 0, title, include, number, new ArrayList<>(Arrays.asList(values)));
        return rule.getTags();
    }

    @Test
    public void sumAndSpan() {
        // 和值 (start 5): include false keeps the chosen sums, true removes them
        assertEquals(Arrays.asList("12340", "55000"), keep(5, "ABCDE", false, 0, "10"));
        assertEquals(Arrays.asList("11111", "99999", "13579", "24680", "09000"), keep(5, "ABCDE", true, 0, "10"));
        // only the positions of the title count: 万+千
        assertEquals(Arrays.asList("55000", "09000"), keep(5, "ABXXX", false, 0, "9", "10"));
        // 跨度 (start 15) keeps the chosen spans
        assertEquals(Arrays.asList("55000", "09000"), keep(15, "ABCDE", true, 0, "5", "9"));
    }

    @Test
    public void ratiosRemoveTheChosenShapes() {
        // 奇偶比 (start 8, ratio mode): 5:0 is all odd, 0:5 all even
        assertEquals(Arrays.asList("12340", "55000", "09000"), keep(8, "ABCDE", true, 0, "5:0", "0:5"));
        // 大小比 (start 9): big:small, 5-9 big
        assertEquals(Arrays.asList("12340", "11111", "55000", "13579", "24680", "09000"), keep(9, "ABCDE", true, 0, "5:0"));
    }

    @Test
    public void digitsAndPositions() {
        // 杀码 (start 3) drops every number with a chosen digit in the title positions
        assertEquals(Arrays.asList("11111", "99999", "13579"), keep(3, "ABCDE", true, 0, "0", "2"));
        // 胆码 (start 1, level 1 = at least one) keeps numbers holding a chosen digit
        assertEquals(Arrays.asList("13579", "24680"), keep(1, "ABCDE", false, 1, "7", "8"));
        // 定位 (start 19): one digit set per position, X for a free position
        assertEquals(Arrays.asList("12340", "11111", "13579"), keep(19, "AXXXX", true, 0, "1", "", "", "", ""));
        assertEquals(Arrays.asList("12340"), keep(19, "ABXXX", true, 0, "1", "2", "", "", ""));
    }

    @Test
    public void differenceAndContainsOverSomePositions() {
        // 差值 (start 7) on 万千百十: 1-2-3-4 = -8 and 1-1-1-1 = -2; 13579 and 24680 fall below -9
        assertEquals(Arrays.asList("12340", "11111"), keep(7, "ABCDX", true, 0, "2", "8"));
        // 包含 (start 18) on 三定 numbers: 12X4 has only 1 and 2 in ABC, not the 3
        NumberFilter filter = new NumberFilter(Arrays.asList("123X", "12X4"));
        Section.Rule rule = filter.createCellRule(101, 18, 101, "ABCX", true, 0, new ArrayList<>(Arrays.asList("1", "2", "3")));
        assertEquals(Arrays.asList("123X"), rule.getTags());
    }

    @Test
    public void savedConditionsCombine() {
        NumberFilter filter = new NumberFilter(Arrays.asList("12340", "11111", "55000", "99999"));
        Section.Rule sum = filter.createCellRule(-2, 5, 0, "ABCDE", false, 0, new ArrayList<>(Arrays.asList("10", "5")));
        Section.Rule kill = filter.createCellRule(-2, 3, 0, "ABCDE", true, 0, new ArrayList<>(Arrays.asList("0")));
        assertEquals("和值", sum.getText());
        assertEquals("(3组)", sum.getTarget());
        List<Section.Rule> rules = Arrays.asList(sum, kill);
        // compare mode 1 intersects, 2 unites, 3 is the rest of the intersection
        assertEquals(Arrays.asList("11111"), NumberFilter.resolveGroups(rules, filter.getGroups(), -2, 1));
        assertEquals(Arrays.asList("11111", "12340", "55000", "99999"), NumberFilter.resolveGroups(rules, filter.getGroups(), -2, 2));
        assertEquals(Arrays.asList("12340", "55000", "99999"), NumberFilter.resolveGroups(rules, filter.getGroups(), -2, 3));
        // tolerance 1: a number may miss one of the two conditions
        Section.Rule group = NumberFilter.buildResult(rules, 1);
        assertEquals(4, group.getTags().size());
    }
}
