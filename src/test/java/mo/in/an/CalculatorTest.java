/*
 * Checks the amount calculator dialog that the money forms open. Keys are pressed by id and the
 * display text is read back; evaluation runs left to right and rounds to two places, and OK splits
 * the result into the whole and cents fields. It also checks that a long press on clear empties
 * the display and that the "Calculator" preference decides which end of its row ÷ sits at. Each
 * check reads the dialog ShadowAlertDialog saw last, so the dialog must be fetched again after
 * every field tap.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void amountFieldOpensCalculatorWhoseResultFillsBothFields() {
        new LedgerSeed().main.insertExpenseCategory("Food");
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();
        form.amountEdit.performClick();
        AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2+3×4", keys(calculator, R.id.btn2, R.id.btn_add, R.id.btn3, R.id.btn_mul, R.id.btn4));
        // Evaluated left to right, (2 + 3) × 4 gives 20, not the 14 that usual precedence would
        // give.
        assertEquals("20", keys(calculator, R.id.btn_equal));
        assertEquals("20.5", keys(calculator, R.id.btn_point, R.id.btn5));
        // OK puts 20 in the whole field and the .5 as 5 in cents.
        NewMoneyTest.press(calculator, DialogInterface.BUTTON_POSITIVE);
        assertEquals("20", form.amountEdit.getText().toString());
        assertEquals("5", form.cents.getText().toString());

        // A long press on clear empties the display; the right-hand layout has ÷ at the row's end.
        form.cents.performClick();
        calculator = ShadowAlertDialog.getLatestAlertDialog();
        keys(calculator, R.id.btn7);
        calculator.findViewById(R.id.btn_clear).performLongClick();
        assertEquals("", keys(calculator));
        // Index 3 means ÷ is the fourth child of its row.
        assertEquals(3, indexInRow(calculator));

        // The Settings choice 1 picks the left-hand layout.
        form.prefs.edit().putInt("Calculator", 1).commit();
        form.amountEdit.performClick();
        assertEquals(0, indexInRow(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void trimmingAndLeftToRightEvaluation() {
        new LedgerSeed().main.insertIncomeCategory("Wage");
        NewMoneyIn form = Robolectric.buildActivity(NewMoneyIn.class).setup().get();
        form.amountEdit.performClick();
        AlertDialog c = ShadowAlertDialog.getLatestAlertDialog();
        // An operator on an empty expression is refused; minus may start one.
        assertEquals("", keys(c, R.id.btn_add, R.id.btn_mul, R.id.btn_div, R.id.btn_point));
        assertEquals("-2×3", keys(c, R.id.btn_sub, R.id.btn2, R.id.btn_mul, R.id.btn3));
        // Worked: −2 × 3 = −6.
        assertEquals("-6", keys(c, R.id.btn_equal));
        // A second operator replaces the first; clear removes one character.
        assertEquals("-6÷", keys(c, R.id.btn_add, R.id.btn_div));
        // After 3 and 0, clear removes the 0 and leaves ÷3, which gives −6 ÷ 3 = −2.
        assertEquals("-6÷3", keys(c, R.id.btn3, R.id.btn0, R.id.btn_clear));
        assertEquals("-2", keys(c, R.id.btn_equal));
        // A number takes one point.
        assertEquals("-2.51", keys(c, R.id.btn_point, R.id.btn5, R.id.btn_point, R.id.btn1, R.id.btn_equal));
        // Rounded to two places; a trailing operator is dropped before evaluating.
        c.findViewById(R.id.btn_clear).performLongClick();
        // 1 ÷ 3 = 0.333… is rounded to 0.33.
        assertEquals("0.33", keys(c, R.id.btn1, R.id.btn_div, R.id.btn3, R.id.btn_equal));
        // Three clears leave the "0" of "0.33", then 5 and + make "05+". The trailing + is dropped
        // and 05 evaluates to 5.
        assertEquals("5", keys(c, R.id.btn_clear, R.id.btn_clear, R.id.btn_clear, R.id.btn5, R.id.btn_add, R.id.btn_equal));
        NewMoneyTest.press(c, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5", form.amountEdit.getText().toString());
        // A whole result leaves the cents field empty.
        assertEquals("", form.amountCentsEdit.getText().toString());

        // A lone minus reports nothing.
        form.amountEdit.performClick();
        c = ShadowAlertDialog.getLatestAlertDialog();
        keys(c, R.id.btn_sub);
        NewMoneyTest.press(c, DialogInterface.BUTTON_POSITIVE);
        // The amount keeps its earlier 5.
        assertEquals("5", form.amountEdit.getText().toString());
    }

    /** Presses the keys and returns the display. */
    static String keys(AlertDialog calculator, int... ids) {
        for (int id : ids) {
            calculator.findViewById(id).performClick();
        }
        // With no ids given, only the display is read, as the empty-display check above uses.
        return ((TextView) calculator.findViewById(R.id.tv_show)).getText().toString();
    }

    private static int indexInRow(AlertDialog calculator) {
        // The position of ÷ among its row's children shows which layout was inflated.
        View divide = calculator.findViewById(R.id.btn_div);
        return ((ViewGroup) divide.getParent()).indexOfChild(divide);
    }
}
