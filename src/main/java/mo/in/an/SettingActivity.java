/*
 * Settings screen built from a ListView with a header layout on top. The header holds a
 * daily-reminder switch and, in market builds with ads still shown, an ad-removal button. Each
 * list tap is routed by position to a dialog or an external intent. Each dialog preselects the
 * current value from the shared preferences and saves the choice back with commit. The activity is
 * its own click listener for the theme dialog. The reminder switch schedules or cancels a daily
 * repeating alarm that fires AlarmReceiver. The prefs field is set in onCreate and every dialog
 * and listener depends on it.
 */
package mo.in.an;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;

import app.almelin.sync.AdRemovalManager;
import app.almelin.sync.BaseActivity;
import app.ledger.MainDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;
import app.calc.ColorPalette;

public class SettingActivity extends BaseActivity implements DialogInterface.OnClickListener {
    private SharedPreferences prefs;
    /**
     * Raw list of menu labels. Their order must stay in step with the position numbers in
     * MenuItemClickListener.
     */
    private ArrayList menuItems = new ArrayList(); // ListView item array list;
    private ListView listView;
    private ArrayAdapter adapter;
    private Button adButton;

    // Shows delete current journal and expenses dialog
    private void showResetDialog() {
        // Asks for confirmation, then on OK clears every table through MainDbHelper. Any exception
        // is caught and reported with a failure toast instead of closing the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sure_reset));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On ok button clicked, instantiate DBHelper class object
                MainDbHelper dbHelper = new MainDbHelper(SettingActivity.this);
                try {
                    // Clear all records
                    dbHelper.clearAllTables();
                    Toast.makeText(SettingActivity.this, getString(R.string.haddelete), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(SettingActivity.this, getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showStartDayDialog() {
        // Labels are zero-padded, so the string stored under "start_day" is always two digits
        // after a save.
        final String[] days = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
        // The default "1" matches none of the padded labels, so startDayIndex stays 0 and "01" is
        // preselected. A stored "15" gives index 14.
        String startDay = prefs.getString("start_day", "1");
        int startDayIndex = 0;
        for (int i = 0; i < 31; i++) {
            if (days[i].equals(startDay)) {
                startDayIndex = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                getString(R.string.start_date));
        // No item listener is passed, so tapping a day only moves the check mark. The choice is
        // read from the list when OK is pressed.
        builder.setSingleChoiceItems(days, startDayIndex,
                null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Get user selected item index
                int selectIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                SharedPreferences.Editor editor = prefs.edit();
                // Stores the label text, not the index. Picking the fifth row saves "05".
                editor.putString("start_day", days[selectIndex]);
                editor.commit();

            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Shows dialog for select theme
    public void showThemeDialog() {
        // Rows are backed by ColorPalette.colors, but ThemeListAdapter draws each one from
        // colorPairs at the same position.
        final ListAdapter myAdapter = new ThemeListAdapter(this, R.layout.theme_select_list_item, R.id.textview, ColorPalette.colors);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                getString(R.string.theme_select));
        // Row 0 is always preselected, whatever theme is saved. Passing this as the listener means
        // a single tap applies the theme through onClick, without a confirm button.
        builder.setSingleChoiceItems(myAdapter, 0,
                this);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showCalculatorDialog() {
        View addLayout = getLayoutInflater().inflate(R.layout.layout_select_calculator, null);
        // The two boxes behave like a radio pair, because clicking either one clears the other.
        // Clicking the one already checked unchecks it, leaving both empty.
        final CheckBox lCB = (CheckBox) addLayout.findViewById(R.id.lCB);
        final CheckBox rCB = (CheckBox) addLayout.findViewById(R.id.rCB);
        lCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rCB.setChecked(false);
            }
        });
        rCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lCB.setChecked(false);
            }
        });
        // A stored value of 0 (also the default) checks the right box, and any other value checks
        // the left box.
        if(prefs.getInt("Calculator", 0) == 0) {
            rCB.setChecked(true);
        } else {
            lCB.setChecked(true);
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.set_calculator)).setView(addLayout).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                boolean checked = lCB.isChecked();
                SharedPreferences.Editor editor = prefs.edit();
                // Only the left box decides the value: checked saves 1, otherwise 0. So both boxes
                // empty is saved as 0, the same as choosing the right box.
                editor.putInt("Calculator", checked ? 1 : 0);
                editor.commit();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    public void showLockDialog() {
        View addLayout = getLayoutInflater().inflate(R.layout.checkbox2, null);
        final CheckBox lockCheckBox = (CheckBox) addLayout.findViewById(R.id.check_box);
        lockCheckBox.setText(R.string.islock);
        // Shows the current "lock" flag. TopActivity reads this flag at launch to decide whether
        // to ask for the password.
        lockCheckBox.setChecked(prefs.getBoolean("lock", false));
        new AlertDialog.Builder(this).setTitle(getString(R.string.lockdiary)).setView(addLayout).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                boolean checked = lockCheckBox.isChecked();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("lock", checked);
                editor.commit();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a successful result is handled. The returned content URI is
        // saved as text under "TOPBACK".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri imagefile = data.getData();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TOPBACK", imagefile.toString());
            editor.commit();
        }
    }

    /**
     * Reuses ArrayAdapter's row inflation but blanks the text and paints each row with a color
     * swatch. colorPairs must have at least as many rows as colors has entries, or getView runs
     * past its end.
     */
    class ThemeListAdapter extends ArrayAdapter {

        public ThemeListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText("");
            // Uses the first color of the pair at this row's position. Tapping the row sends that
            // same position to onClick as the theme index.
            textView.setBackgroundColor(Color.parseColor(ColorPalette.colorPairs[position][0]));
            return view;
        }
    }

    /**
     * which is the tapped row index, saved as "THEME". The theme is applied at once and the dialog
     * is then closed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // saving that theme selection
        prefs.edit().putInt("THEME", which).commit();
        applyTheme();
        dialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);
        // Gets Supportactionbar and sets back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The header is inflated without a parent, so header views are found through upperLine and
        // not through findViewById on the activity.
        LinearLayout upperLine = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share, null);
        prefs = PrefsHelper.getPreferences(this);
        // "AD_VIEW" defaults to true, so ads count as visible until something stores false.
        Boolean isAdVisible = prefs.getBoolean("AD_VIEW", true);
        if (AppUtils.isMarketBuild && isAdVisible) {
            // this does all billing related tasks
            final AdRemovalManager adRemovalManager = new AdRemovalManager();
            adRemovalManager.initBilling(this); // for buy purpose
            adButton = (Button) upperLine.findViewById(R.id.no_ads);
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the preference again at click time, because a purchase made earlier in
                    // this session may already have set it to false.
                    if (prefs.getBoolean("AD_VIEW", true)) {

                        adRemovalManager.launchPurchaseFlow(SettingActivity.this);
                    } else {
                        Toast.makeText(SettingActivity.this, getString(R.string.setted_ads), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        menuItems.add(getString(R.string.change_theme));
        menuItems.add(getString(R.string.lock));
        menuItems.add(getString(R.string.passsetting));
        menuItems.add(getString(R.string.start_date));
        menuItems.add(getString(R.string.set_calculator));
        menuItems.add(getString(R.string.reset));
        menuItems.add(getString(R.string.comment));
        menuItems.add(getString(R.string.contect_us));
        menuItems.add(getString(R.string.apppage));
        menuItems.add(getString(R.string.facebook));
        menuItems.add(getString(R.string.twitter));
        menuItems.add(getString(R.string.terms));

        listView = (ListView) findViewById(R.id.listview);

        // The header takes list position 0, which shifts every menu entry up by one position in
        // the click listener.
        listView.addHeaderView(upperLine);// to add the share layout above the list data
        adapter = new ArrayAdapter(this, R.layout.item_row, R.id.row_textview, menuItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new MenuItemClickListener());

        applyTheme();
        // to apply the new theme colors
        Switch notifySwitch = (Switch) upperLine.findViewById(R.id.time_notification_switch);

        // The switch is set before its listener is attached, so restoring the saved state does not
        // open the time picker.
        if (prefs.getBoolean("NotificationTime", false)) {
            notifySwitch.setChecked(true);
        }

        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    // If the user has blocked the reminder channel, the system settings page for
                    // that channel is opened. The time picker is still shown after it.
                    NotificationChannel mChannel = mNotificationManager.getNotificationChannel("3q_app_money_note");
                    if (mChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
                        startActivity(intent);
                    }

                    Calendar calendar = Calendar.getInstance();
                    // A value of -1 means no reminder time was ever saved, so the picker opens at
                    // the current time. Saved values 7 and 30 open it at 07:30.
                    int hour = prefs.getInt("HourOfNotificationTime", -1);
                    int minute = prefs.getInt("MinuteOfNotificationTime", -1);
                    if (hour == -1) {
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                    }
                    if (minute == -1) {
                        minute = calendar.get(Calendar.MINUTE);
                    }
                    TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            // Builds today's date at the chosen hour and minute with seconds and
                            // milliseconds cleared. The alarm then repeats every INTERVAL_DAY from
                            // that moment.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            Intent alarmIntent = new Intent(SettingActivity.this, AlarmReceiver.class);
                            // The request code 0 and an intent for the same receiver produce an
                            // equal PendingIntent. That lets the cancel branch below find and
                            // cancel this alarm.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingActivity.this, 0, alarmIntent,
                                    PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                            // The reminder flag and time are written only when a time is confirmed
                            // in the picker.
                            prefs.edit().putInt("HourOfNotificationTime", hourOfDay).commit();

                            prefs.edit().putInt("MinuteOfNotificationTime", minute).commit();

                            prefs.edit().putBoolean("NotificationTime", true).commit();

                        }
                    };
                    TimePickerDialog mTimePicker = new TimePickerDialog(SettingActivity.this, myTimeListener, hour, minute, true);
                    mTimePicker.setTitle(getString(R.string.reminder_time));
                    mTimePicker.show();

                } else {
                    // Rebuilds a PendingIntent equal to the one used when scheduling so that
                    // AlarmManager.cancel matches it, then clears the flag.
                    Intent myIntent = new Intent(SettingActivity.this, AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingActivity.this, 0, myIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) SettingActivity.this.getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    prefs.edit().putBoolean("NotificationTime", false).commit();

                }
            }
        });

        // Listens for ad 1 link click
        LinearLayout ad1 = (LinearLayout) findViewById(R.id.app1);
        // Listens for ad 2 link click
        LinearLayout ad2 = (LinearLayout) findViewById(R.id.app2);

        // Both promotion views come from the activity layout, not the header.
        ad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppPage(SettingActivity.this, 3);
            }
        });
        ad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppPage(SettingActivity.this, 2);
            }
        });
    }

    // Listens for Home button clicked event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Handles the up arrow enabled in onCreate by acting like the back button.
            case android.R.id.home:
                // Go back to main page
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MenuItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {

            // Positions count the header as 0, so menu item index i arrives here as i + 1. For
            // example, "change_theme" at index 0 arrives as 1 and "terms" at index 11 arrives as
            // 12. A tap on the header itself, at position 0, matches no branch.
            if (position == 1) {
                showThemeDialog();
            } else if (position == 2) {
                showLockDialog();
            } else if (position == 3) {

                // The password is changed in its own activity instead of a dialog.
                Intent l = new Intent();
                l.setClass(SettingActivity.this, SetUserPass.class);
                startActivity(l);
            }else if (position == 4) {
                showStartDayDialog();
            } else if (position == 5) {
                showCalculatorDialog();
            } else if (position == 6) {
                showResetDialog();
            } else if (position == 7) {

                AppUtils.openAppPage(SettingActivity.this, 1);

            } else if (position == 8) {
                // Opens a mail composer through ACTION_SENDTO with a mailto URI. The subject is
                // given both in the URI and as an extra.
                Uri uri = Uri.parse("mailto:support@app.example?subject=AlmeLin");
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra(Intent.EXTRA_SUBJECT, "Money Note");
                startActivity(i);
            } else if (position == 9) {
                Uri uri = Uri.parse("https://app.example/");
                Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browse);
            } else if (position == 10) {
                Uri uri = Uri.parse("https://www.facebook.com/example.page/");
                Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browse);
            } else if (position == 11) {
                Uri uri = Uri.parse("https://x.com/i/lists/000000000");
                Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browse);
            } else if (position == 12) {
                Uri uri = Uri.parse("https://app.example/terms/");
                Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browse);
            }
        }

    }

    /**
     * Public handlers that take a View. Each one opens a share or page URL in a browser through
     * ACTION_VIEW.
     */
    public void onClickFacebook(View v) {
        Uri uri = Uri.parse("https://www.facebook.com/example.page/");
        Intent browse = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browse);
    }

    public void onClickPlus(View v) {
        Uri uri = Uri.parse("https://plus.google.com/share?url=https://play.google.com/store/apps/details?id=mo.in.an");
        Intent browse = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browse);
    }

    public void onClickTwitter(View v) {
        // The app name is appended to the query string as it is, without URL encoding.
        Uri uri = Uri.parse("http://twitter.com/share?url=https://play.google.com/store/apps/details?id=mo.in.an&text=" + getString(R.string.app_name));
        Intent browse = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browse);
    }
}
