/*
 * Lets the user replace the password that guards the app at launch. It is stored under the "pass"
 * preference key and read back by TopActivity. Tapping the save button reads the three fields and
 * runs the checks in a fixed order: all filled and new equal to confirm, then each at least three
 * characters, then the old password matching the stored one. Each failure shows an alert with its
 * own message. Only a full pass writes the new value, closes the screen and shows a toast. The
 * prefs field must be set in onCreate before any tap reaches checkPassword.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.almelin.sync.BaseActivity;
import prefs.PrefsHelper;

public class SetUserPass extends BaseActivity {
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button saveButton;
    private SharedPreferences prefs;
    private String oldPassValue = "";
    private String newPassValue = "";
    private String confirmPassValue = "";

    /**
     * Compares the typed old password with the stored "pass" value and returns true only on an
     * exact, case-sensitive match. When no password has been saved yet, the same fixed default
     * that TopActivity uses is compared instead, so the first change works before any password
     * exists.
     */
    private Boolean checkPassword(String oldPass) {
        Boolean passwordCorrect = false;
        // Gets app saved user password
        String savedPass = prefs.getString("pass", "1234");
        if (savedPass.equals(oldPass)) {
            passwordCorrect = true;
        }
        return passwordCorrect;
    }

    // Shows error message
    private void showMessage(String errMsg) {
        // Shows an error alert whose single OK button only closes the dialog, leaving the typed
        // values in place so the user can correct them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message));
        builder.setMessage(errMsg);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets xml layout
        setContentView(R.layout.layout_setting_password);
        // Gets toolbar and sets title and title color
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.passsetting);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        // Sets toolbar
        setSupportActionBar(toolbar);
        // Gets Supportactionbar and sets back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inits variables
        prefs = PrefsHelper.getPreferences(this);
        oldPasswordField = (EditText) findViewById(R.id.oldPass_user);
        newPasswordField = (EditText) findViewById(R.id.newPass_user);
        confirmPasswordField = (EditText) findViewById(R.id.confirePass_user);
        saveButton = (Button) findViewById(R.id.set);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get user input strings
                oldPassValue = oldPasswordField.getText().toString();
                newPassValue = newPasswordField.getText().toString();
                confirmPassValue = confirmPasswordField.getText().toString();
                // The empty and mismatch cases share one message and are tested before length. For
                // example, old "ab" with new and confirm both "xyz" passes this branch and then
                // fails the length check.
                if (oldPassValue.equals("") || newPassValue.equals("") || confirmPassValue.equals("")
                        || !newPassValue.equals(confirmPassValue)) { // Check if new password and confirm password entered same value
                    showMessage(getString(R.string.pass_confirmation));
                } else if (oldPassValue.length() < 3 || newPassValue.length() < 3 || confirmPassValue.length() < 3) { // Check characters length of input values
                    showMessage(getString(R.string.input_range));
                } else if (checkPassword(oldPassValue)) {// Check old password
                    // Stores new password
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pass", newPassValue);
                    // commit writes synchronously, so the new value is already stored when finish
                    // runs and the next launch reads it.
                    editor.commit();
                    // Exits activity
                    finish();
                    // Shows the message to user that the password is changed
                    Toast.makeText(SetUserPass.this, getString(R.string.pass_save), Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when every field is valid but the old password does not match.
                    // Nothing is written.
                    showMessage(getString(R.string.invalid_pass));
                }
            }
        });
    }
}
