/*
 * A calculator shown in a dialog, which hands the result to a subclass. showCalculatorDialog
 * inflates the layout, wires every key to onClick and binds display; it must run before any key or
 * evaluate call. Keys edit the shared expression string, which is redrawn into display. evaluate
 * works left to right with no operator precedence and replaces the expression with its rounded
 * result. The OK button evaluates and passes the integer and fraction digits to onCalculated.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import mo.in.an.R;
import app.almelin.sync.BaseActivity;

public abstract class CalculatorActivity extends BaseActivity implements View.OnClickListener {
    private Button clearButton;
    /**
     * Results are rounded half-up to this many decimals.
     */
    private int decimalPlaces = 2;
    /**
     * Input as typed, with × and ÷ symbols. After evaluation it holds the result, so further keys
     * continue from it.
     */
    private String expression = "";
    private TextView display;

    public void showCalculatorDialog() {
        LayoutInflater inflater;
        int layoutId;
        // A stored Calculator value of 0 picks one layout and any other value the other. Both must
        // contain every id wired below.
        if (prefs.getInt("Calculator", 0) == 0) {
            inflater = LayoutInflater.from(this);
            layoutId = R.layout.layout_calculator_r;
        } else {
            inflater = LayoutInflater.from(this);
            layoutId = R.layout.layout_calculator_l;
        }
        TableLayout layout = (TableLayout) inflater.inflate(layoutId, null);
        this.display = (TextView) layout.findViewById(R.id.tv_show);
        layout.findViewById(R.id.btn0).setOnClickListener(this);
        layout.findViewById(R.id.btn1).setOnClickListener(this);
        layout.findViewById(R.id.btn2).setOnClickListener(this);
        layout.findViewById(R.id.btn3).setOnClickListener(this);
        layout.findViewById(R.id.btn4).setOnClickListener(this);
        layout.findViewById(R.id.btn5).setOnClickListener(this);
        layout.findViewById(R.id.btn6).setOnClickListener(this);
        layout.findViewById(R.id.btn7).setOnClickListener(this);
        layout.findViewById(R.id.btn8).setOnClickListener(this);
        layout.findViewById(R.id.btn9).setOnClickListener(this);
        layout.findViewById(R.id.btn_div).setOnClickListener(this);
        layout.findViewById(R.id.btn_add).setOnClickListener(this);
        layout.findViewById(R.id.btn_mul).setOnClickListener(this);
        layout.findViewById(R.id.btn_equal).setOnClickListener(this);
        layout.findViewById(R.id.btn_point).setOnClickListener(this);
        layout.findViewById(R.id.btn_sub).setOnClickListener(this);
        // A tap deletes one character. A long press clears everything, and returning true consumes
        // the press so the tap doesn't also fire.
        this.clearButton = (Button) layout.findViewById(R.id.btn_clear);
        this.clearButton.setOnClickListener(this);
        this.clearButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                CalculatorActivity.this.expression = "";
                CalculatorActivity.this.display.setText("");
                return true;
            }
        });
        // Every opening starts from an empty expression.
        this.expression = "";
        this.display.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Splits the shown result on its point: "12.5" gives ("12", "5") and "30" gives ("30",
        // ""). Nothing is reported when the expression is empty.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CalculatorActivity.this.evaluate();
                if (!CalculatorActivity.this.expression.equals("")) {
                    String[] parts = CalculatorActivity.this.display.getText().toString().split("\\.");
                    if (parts.length == 1) {
                        CalculatorActivity.this.onCalculated(parts[0], "");
                    } else {
                        CalculatorActivity.this.onCalculated(parts[0], parts[1]);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Operator and point keys on an empty expression return early without redrawing. Every other
     * key edits expression and then redraws it.
     */
    public void onClick(View v) {
        Button button = (Button) v;
        switch (v.getId()) {
            case R.id.btn_sub:
                // Allowed on an empty expression to start a negative first number; after another
                // operator it replaces that operator.
                trimTrailingOperator();
                this.expression += "-";
                break;
            case R.id.btn_point:
                // A point is refused on an empty expression and in a number that has one; after
                // "5+" it replaces the "+", giving "5.".
                if (trimTrailingOperator()) {
                    if (!this.expression.matches(".*\\.[0-9]*")) {
                        this.expression += ".";
                    }
                    break;
                } else {
                    return;
                }
            case R.id.btn_clear:
                // Acts as a backspace; an empty expression is left as is.
                if (this.expression.length() > 0) {
                    this.expression = this.expression.substring(0, this.expression.length() - 1);
                    break;
                }
                break;
            case R.id.btn_div:
                if (trimTrailingOperator()) {
                    this.expression += "÷";
                    break;
                } else {
                    return;
                }
            case R.id.btn_mul:
                if (trimTrailingOperator()) {
                    this.expression += "×";
                    break;
                } else {
                    return;
                }
            case R.id.btn_add:
                if (trimTrailingOperator()) {
                    this.expression += "+";
                    break;
                } else {
                    return;
                }
            case R.id.btn_equal:
                evaluate();
                break;
            default:
                // Digit keys append their own label text.
                this.expression += button.getText().toString();
                break;
        }
        showResult(this.expression);
    }

    /**
     * No precedence: "2+3×4" gives 20, not 14.
     */
    private void evaluate() {
        if (!this.expression.equals("")) {
            // A lone "-" is discarded. "-5+3" becomes "0-5+3" so the first operand is a number.
            if (this.expression.substring(0, 1).equals("-")) {
                if (this.expression.length() == 1) {
                    this.expression = "";
                    return;
                }
                this.expression = "0" + this.expression;
            }
            // A trailing operator or point is dropped, so "5+" evaluates as "5".
            if (trimTrailingOperator()) {
                // Operators become single letters so the expression can be split into operators and operands
                this.expression = this.expression.replace("+", "a");
                this.expression = this.expression.replace("-", "b");
                this.expression = this.expression.replace("×", "c");
                this.expression = this.expression.replace("÷", "d");
                // For "0b5a3", operations is ["", "b", "a"] and operands is ["0", "5", "3"]. The
                // leading empty string lines operations[i] up with operands[i], so the loop starts
                // at 1.
                String[] operations = this.expression.split("[0-9.]+");
                String[] operands = this.expression.split("[abcd]");
                double result = 0.0d;
                if (!operands[0].equals("")) {
                    result = Double.parseDouble(operands[0]);
                }
                for (int i = 1; i < operands.length; i++) {
                    if (operations[i].equals("a")) {
                        result += Double.parseDouble(operands[i]);
                    } else if (operations[i].equals("b")) {
                        result -= Double.parseDouble(operands[i]);
                    } else if (operations[i].equals("c")) {
                        result *= Double.parseDouble(operands[i]);
                    } else if (operations[i].equals("d")) {
                        result /= Double.parseDouble(operands[i]);
                    }
                }
                // String.valueOf gives a form like "30.0", which is cut to "30", while "2.5" stays
                // as is.
                this.expression = String.valueOf(NumberUtils.round(result, this.decimalPlaces));
                String[] rs = this.expression.split("\\.");
                if (rs[1].equals("0")) {
                    this.expression = rs[0];
                }
                showResult(this.expression);
            }
        }
    }

    private void showResult(String result) {
        this.display.setText(result);
    }

    /**
     * Returns false only for an empty expression. Otherwise it removes at most one trailing point
     * or operator and returns true, so callers use it both as a non-empty check and to let a new
     * operator replace the previous one.
     */
    public boolean trimTrailingOperator() {
        if (this.expression.equals("")) {
            return false;
        }
        if (this.expression.substring(this.expression.length() - 1).equals(".") | this.expression.substring(this.expression.length() - 1).equals("+") | this.expression.substring(this.expression.length() - 1).equals("-") | this.expression.substring(this.expression.length() - 1).equals("×") | this.expression.substring(this.expression.length() - 1).equals("÷")) {
            this.expression = this.expression.substring(0, this.expression.length() - 1);
        }
        return true;
    }

    /**
     * Called with the digits before and after the point; fractionPart is empty for whole results.
     */
    public abstract void onCalculated(String integerPart, String fractionPart);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
