/*
 * Static helpers for an Android app. decodeSampledBitmap does a two-pass bitmap decode from a
 * content URI, shrinking large images. Three methods build SQL "date between" clauses for one or
 * more periods. Each period starts on the stored start_day preference and ends the day before it
 * in the following month, or runs 01 to 31 when the start day is "01". Other helpers format
 * hundredths as plain numbers, open a store page for one of three apps, and test a date against
 * today.
 */
package app.calc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.Calendar;

import prefs.PrefsHelper;

public abstract class AppUtils {
    public static final Boolean isMarketBuild = true;
    public static int[] monthColors = {-49152, -16384, -6226176, -16711872, -16711744, -16752385, -6291201, -65344, -933974, -6706354};

    /**
     * The first pass decodes only bounds to learn the image width. The second pass, on a freshly
     * opened stream because the first was consumed, decodes pixels at the chosen sample size.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Truncated ratio of actual to requested width: 2000 wide with reqWidth 480 gives
            // 4.16, so 4. An image narrower than reqWidth gives 0, which becomes 1.
            int scale = (int) ((float) options.outWidth / reqWidth);
            options.inSampleSize = scale > 0 ? scale : 1;
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        // Null when the stream can't be opened or decoding fails; both the exception and the
        // out-of-memory handlers are empty, so errors are swallowed.
        return bitmap;
    }

    /**
     * Builds the clause for the period containing the current month. With start_day "15" it runs
     * from the 15th of this month to the 14th of the next. start_day must be numeric in the
     * non-"01" branch, or parseInt throws.
     */
    public static String getCurrentMonthRange(Context context) {
        String startDay = PrefsHelper.getPreferences(context).getString("start_day", "01");
        String from, to;
        if (startDay.equals("01")) {
            Calendar cal = Calendar.getInstance();
            // %tm formats the month as two digits, such as "03".
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            to = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + "31";
        } else {
            // The start day minus one, zero-padded: "10" gives "09".
            String toDay = String.format("%1$02d", Integer.parseInt(startDay) - 1);
            Calendar cal = Calendar.getInstance();
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            // Adding one month rolls December over into January of the next year.
            cal.add(Calendar.MONTH, 1);
            to = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + toDay;
        }
        // SQL BETWEEN includes both bounds, so the start day and the end day are both in range.
        String sqlWhere = "date between '" + from + "' and '" + to + "'";
        Log.v("AppUtils", "####" + sqlWhere);
        return sqlWhere;
    }

    /**
     * amount counts hundredths: 1500 gives "15", 1550 gives "15.5", -250 gives "-2.5", and 0 gives
     * an empty string rather than "0".
     */
    public static String formatAmount(int amount) {
        String result = "";
        if (amount != 0) {
            float units = ((float) amount) / 100.0f;
            if ((int) units == units) {
                result = String.format("%d", (int) units);
            } else {
                result = String.format("%s", units);
            }
        }
        return result;
    }

    /**
     * Indexes 1 to 3 each pick one app's store page. isMarketBuild chooses a market: URI over a
     * web store link. Any other index returns without starting an activity.
     */
    public static void openAppPage(final Context context, int appIndex) {
        Intent intent = null;
        if (appIndex == 1) {
            if (isMarketBuild) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.ledger"));
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.ledger"));
            }
        } else if (appIndex == 2) {
            if (isMarketBuild) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.journal"));
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.journal"));
            }
        } else if (appIndex == 3) {
            if (isMarketBuild) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.gallery"));
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.gallery"));
            }
        } else {
            return;
        }
        context.startActivity(intent);
    }

    public static boolean isToday(int year, int mon, int day) {
        Calendar cal = Calendar.getInstance();
        // mon is 1-based, while MONTH counts from 0.
        return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == mon && cal.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * Same period rules as getCurrentMonthRange, but for the month named in date instead of the
     * current one.
     */
    public static String getMonthRange(Context context, String date) {
        String from, to;
        String startDay = PrefsHelper.getPreferences(context).getString("start_day", "01");
        Calendar cal = Calendar.getInstance();
        // date must start with yyyyMM; the month is converted to 0-based. Day is set to 1 so the
        // current day, such as the 31st, can't push a shorter month into the next.
        cal.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, 1);
        if (startDay.equals("01")) {
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            to = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + "31";
        } else {
            String toDay = String.format("%1$02d", Integer.parseInt(startDay) - 1);
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            cal.add(Calendar.MONTH, 1);
            to = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + toDay;
        }
        String sqlWhere = "date between '" + from + "' and '" + to + "'";
        Log.v("AppUtils", "====" + sqlWhere);
        return sqlWhere;
    }

    /**
     * Spans from the start of fromDate's period to the end of toDate's period. Both strings must
     * start with yyyyMM.
     */
    public static String getRangeBetween(Context context, String fromDate, String toDate) {
        Log.v("AppUtils", "*******" + fromDate + "***" + toDate);
        String from, to;
        String startDay = PrefsHelper.getPreferences(context).getString("start_day", "01");
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(fromDate.substring(0, 4)), Integer.parseInt(fromDate.substring(4, 6)) - 1, 1);
        Calendar tocal = Calendar.getInstance();
        tocal.set(Integer.parseInt(toDate.substring(0, 4)), Integer.parseInt(toDate.substring(4, 6)) - 1, 1);
        if (startDay.equals("01")) {
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            to = tocal.get(Calendar.YEAR) + "-" + String.format("%1$tm", tocal) + "-" + "31";
        } else {
            String toDay = String.format("%1$02d", Integer.parseInt(startDay) - 1);
            from = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal) + "-" + startDay;
            // Only the end calendar moves ahead a month, so the range closes the day before
            // start_day in the month after toDate.
            tocal.add(Calendar.MONTH, 1);
            to = tocal.get(Calendar.YEAR) + "-" + String.format("%1$tm", tocal) + "-" + toDay;
        }
        String sqlWhere = "date between '" + from + "' and '" + to + "'";
        Log.v("AppUtils", "*******" + sqlWhere);
        return sqlWhere;
    }
}
