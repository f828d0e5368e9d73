/*
 * Covers FormulaInputDialog's validator and its keypad. isValidFormula is checked against strings
 * the help text offers and against broken ones, each failing for a stated reason. The keypad test
 * must call showDialog first, since its keys live in the shown dialog's window. It types a formula
 * key by key and checks that keys are enabled only where they may follow, and that the confirm
 * button is selected only while the formula is complete.
 */
package com.drasatro.plw.component.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.drasatro.plw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The formula rules of the filter's formula condition (FormulaTipDialog states them to the user):
 * letters A-D, one-character terms, at least one comparison, at most one '?'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.drasatro.common.utils.App compiles (core issue)
public class FormulaInputDialogTest {
    private Activity activity;
    private FormulaInputDialog dialog;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() so the activity is created with the app theme the
        // dialog's views are styled from.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        dialog = FormulaInputDialog.create(activity);
    }

    @Test
    public void acceptsTheFormulasTheHelpTextGives() {
        assertTrue(dialog.isValidFormula("A+B=C"));
        assertTrue(dialog.isValidFormula("A+2>=B+4"));
        assertTrue(dialog.isValidFormula("A+B+C=D+?"));
        assertTrue(dialog.isValidFormula("A+B≠C+3"));
        // Several comparisons may be chained in one formula, each joining two terms.
        assertTrue(dialog.isValidFormula("A+2=B+4<=C+6>D-5"));
    }

    @Test
    public void rejectsBrokenFormulas() {
        assertFalse(dialog.isValidFormula(""));
        assertFalse(dialog.isValidFormula("1+2=3"));      // no letter A-D
        assertFalse(dialog.isValidFormula("A+B"));        // no comparison
        assertFalse(dialog.isValidFormula("A+12=B"));     // two-digit term
        assertFalse(dialog.isValidFormula("A+?=?+B"));    // two question marks
        assertFalse(dialog.isValidFormula("+A=B"));       // starts with a symbol
        assertFalse(dialog.isValidFormula("A=+B"));       // empty term after '='
        // Seven terms split by '=' go past the limit of six parts.
        assertFalse(dialog.isValidFormula("A=B=C=D=1=2=3")); // more than six parts
    }

    @Test
    public void keypadTypesAFormulaAndOffersOnlyWhatMayFollow() {
        // The keypad and result views exist only once the dialog is shown, so every lookup below
        // depends on this call.
        dialog.showDialog();
        GridLayout keypad = findKeypad();
        press(keypad, "A");
        // after an operand only operators are enabled
        assertFalse(key(keypad, "B").isEnabled());
        assertTrue(key(keypad, "=").isEnabled());
        press(keypad, "=");
        press(keypad, "B");
        TextView confirm = findConfirm();
        assertEquals("A=B", ((TextView) dialogView().findViewById(R.id.tv_result)).getText().toString());
        // Confirm is selected only for a complete formula; deleting the B leaves "A=", which is
        // incomplete, so it is deselected.
        assertTrue(confirm.isSelected());
        press(keypad, "删除");
        assertFalse(confirm.isSelected());
    }

    private GridLayout findKeypad() {
        return dialogView().findViewById(R.id.grid_layout1);
    }

    private TextView findConfirm() {
        return dialogView().findViewById(R.id.tv_confirm);
    }

    private View dialogView() {
        // the bottom sheet is the only dialog shown; its window holds the formula layout
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        return shown.getWindow().getDecorView();
    }

    /**
     * Finds a key by its visible label; every keypad child is cast to TextView, and a missing
     * label fails with an AssertionError naming it.
     */
    private static TextView key(GridLayout keypad, String label) {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            TextView child = (TextView) keypad.getChildAt(i);
            if (label.equals(child.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static void press(GridLayout keypad, String label) {
        // performClick returns true only when the key has a click listener, so a key that cannot
        // be pressed fails here.
        assertTrue(key(keypad, label).performClick());
    }
}
