/*
 * Launch screen that shows an image and then hands over to MenuActivity. When the "lock"
 * preference is false, the handover happens after a fixed delay. When it is true, a password
 * dialog that cannot be dismissed by back or outside taps must be passed first. The typed text is
 * checked against the "pass" value written by SetUserPass. A wrong entry reopens the dialog with
 * an error message, and Cancel closes the activity. Both paths finish this activity after starting
 * MenuActivity, so back does not return here.
 */
package mo.in.an;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import prefs.PrefsHelper;

public class TopActivity extends Activity {
    private SharedPreferences prefs;
    private ImageButton moneyNotesButton;
    /**
     * Delay in milliseconds before MenuActivity is started, used by both the locked and unlocked
     * paths.
     */
    private int delayMillis = 300;

    // Shows password dialog
    private void showPasswordDialog(String msg) {
        // Inits layout
        View addLayout = getLayoutInflater().inflate(R.layout.input_password, null);
        // msg fills the text above the input. It is empty on first display and holds the error
        // text after a wrong attempt.
        final EditText passwordField = (EditText) addLayout.findViewById(R.id.mypass);
        final TextView msgView = (TextView) addLayout.findViewById(R.id.msg);
        msgView.setText(msg);
        // Shows dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.put_puss);
        builder.setView(addLayout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before the screen changes, so it does not stay open over the
                // next activity.
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                // Check password
                 if (prefs.getString("pass", "1234").equals(passwordField.getText().toString())) { // user's password from input

                    // Correct password, dismiss dialog and call main page
                    dialog.cancel();
                    // A Handler created here posts to the UI thread's looper, so the delayed start
                    // runs on the UI thread after the dialog has closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(TopActivity.this, MenuActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.alpha_in_top, R.anim.alpha_out_top);
                            finish();
                        }
                    }, delayMillis);
                } else {
                    // Wrong password, shows dialog again
                    showPasswordDialog(getString(R.string.invalid_pass));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Back and outside taps cannot dismiss the dialog, so the user must enter the correct
        // password or press Cancel, which finishes the activity.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_top);
        prefs = PrefsHelper.getPreferences(this);

        moneyNotesButton = (ImageButton) findViewById(R.id.moneyNotes_button);
        moneyNotesButton.setImageResource(R.drawable.top);
        if (prefs.getBoolean("lock", false)) {
            // Shows password dialog; the main page opens only after a correct password
            showPasswordDialog("");
        } else {
            // Posting through the button's view also delays the start on the UI thread.
            // MenuActivity opens after delayMillis, with the same fade animation as the password
            // path.
            moneyNotesButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(TopActivity.this, MenuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in_top, R.anim.alpha_out_top);
                    finish();
                }
            }, delayMillis);
        }
    }
}
