/*
 * Static helpers shared by the app's screens: opening a store page, decoding scaled-down bitmaps,
 * building SQL date filters and formatting amounts. The three date-filter builders read the
 * start_day preference and return a "date between ... and ..." clause. DBHelperMoneyOut.loadAll
 * uses that clause as its selection by default. With a start day other than '01', a period ends on
 * the day before that start day in the following month. Amounts are integers in hundredths, and
 * getValueToString turns them into display text.
 */
package mo.in.an.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

public class Utils {
    public static final Boolean isGooglePlay = true; // false links to the Amazon store

    /**
     * Ten color ints, the same count as the palettes in MyTheme.
     */
    public static int[] color = {-49152, -16384, -6226176, -16711872, -16711744,
    		-16752385, -6291201, -65344, -933974, -6706354};
    /**
     * Opens a store page for one of three apps chosen by app (1, 2 or 3); any other value starts
     * no activity. startActivity throws ActivityNotFoundException if nothing on the device handles
     * the link.
     */
    public static void goMarket(Context mContext, int app) {
        if (app == 1) {
            if (isGooglePlay) {
                Uri uri = Uri.parse("market://details?id=mo.in.an");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            } else {
                Uri uri = Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p=mo.in.an");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            }
        } else if (app == 2) {
            if (isGooglePlay) {
                Uri uri = Uri.parse("market://details?id=mo.in.en.diary");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            } else {
                Uri uri = Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p=mo.in.en.diary");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            }

        } else if (app == 3) {
            if (isGooglePlay) {
                Uri uri = Uri.parse("market://details?id=mo.in.en.photofolder");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            } else {
                Uri uri = Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p=mo.in.en.photofolder");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(i);
            }

        }

    }

    /**
     * Decodes a content Uri in two passes: first only the bounds, then the pixels with a sample
     * size derived from the width. Any Exception or OutOfMemoryError is swallowed and yields null,
     * so callers must handle a null bitmap.
     */
    public static Bitmap decodeFile(Context context, Uri photoUri,
            int DESIREDWIDTH){
        Bitmap bitmap = null;

        try {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;// no need to alpha
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The stream is opened again for the second pass because the first decode consumes it;
            // try-with-resources closes each stream.
            try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Calculate inSampleSize
            int scale = (int) ((float) options.outWidth / DESIREDWIDTH);
            // Width 4000 with DESIREDWIDTH 1000 gives 4. Width 900 gives 0, and a failed bounds
            // decode sets outWidth to -1; both are clamped to 1, which means full size.
            // BitmapFactory rounds the sample size down to a power of two, so 3 acts as 2.
            scale = scale <= 0 ? 1 : scale;
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            // Decode bitmap with inSampleSize set
            try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception ex) {

        } catch (OutOfMemoryError e) {

        }
        return bitmap;
    }

    /**
     * Same two-pass scaling as the Uri variant, but reading a file path; errors and
     * OutOfMemoryError also return null.
     */
    public static Bitmap decodeFile(String path, int DESIREDWIDTH) {
        Bitmap bitmap = null;
        File file = new File(path);

        try {

            // Decode image size

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // Turning bounds-only mode off before the second decode makes it return pixels instead
            // of only filling outWidth and outHeight.
            options.inJustDecodeBounds = false;

            // Calculate inSampleSize
            int scale = (int) ((float) options.outWidth / DESIREDWIDTH);

            scale = scale <= 0 ? 1 : scale;

            options.inSampleSize = scale;
            // Decode bitmap with inSampleSize set
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

        } catch (Exception ex) {

        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Builds the current accounting period from the start_day preference, a two-digit day string
     * that defaults to '01'.
     */
    public static String getThisMonth(Context mContext) {
        // first day of the accounting month
        String mStartDay = PreferenceManager.getDefaultSharedPreferences(
                mContext).getString("start_day", "01");
        // '31' serves as a fixed upper bound for every month length; nothing shortens it for
        // shorter months.
        String mEndDay = "31";
        String dateOfThisMonth = "";
        String d1 = "";
        String d2 = "";
        
        if (mStartDay.equals("01")) {
            Calendar cal = Calendar.getInstance();
            d1 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mStartDay;
            d2 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mEndDay;
        } else {// period runs into the next month, ending the day before start day
            // Start day '10' in month 03 gives "date between 'YYYY-03-10' and 'YYYY-04-09'".
            mEndDay = String.format("%1$02d",
                    (Integer.parseInt(mStartDay) - 1));
            Calendar cal = Calendar.getInstance();
            d1 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mStartDay;

            // Adding one month moves month 12 to 01, and the YEAR read below picks up the new
            // year.
            cal.add(Calendar.MONTH, 1);

            d2 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mEndDay;
        }
        dateOfThisMonth = "date between " + "'" + d1 + "'" + " and " + "'" + d2
                + "'";
        Log.v("AlmeLin", "####" + dateOfThisMonth);
        return dateOfThisMonth;
    }

    /**
     * Same as getThisMonth, but for a chosen yearMonth in 'YYYYMM' form; the day is set to 1 so
     * the later one-month add lands on the next month.
     */
    public static String selectedMonth(Context mContext, String yearMonth) {
        // first day of the accounting month
        String mStartDay = PreferenceManager.getDefaultSharedPreferences(
                mContext).getString("start_day", "01");
        String mEndDay = "31";
        String dateOfThisMonth = "";
        
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.valueOf(yearMonth.substring(0, 4)),
                Integer.valueOf(yearMonth.substring(4, 6))-1, 1);
        String d1 = "";
        String d2 = "";
        
        if (mStartDay.equals("01")) {
            d1 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mStartDay;
            d2 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mEndDay;
        } else {// period runs into the next month, ending the day before start day
            mEndDay = String.format("%1$02d",
                    (Integer.parseInt(mStartDay) - 1));
            d1 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mStartDay;

            cal.add(Calendar.MONTH, 1);

            d2 = cal.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal)
                    + "-" + mEndDay;
        }
        dateOfThisMonth = "date between " + "'" + d1 + "'" + " and " + "'" + d2
                + "'";
        Log.v("AlmeLin", "====" + dateOfThisMonth);
        return dateOfThisMonth;
    }

    /**
     * Spans several periods. It starts on the start day of yearMonth1 and ends on day 31 of
     * yearMonth2, or, with a custom start day, on the day before it in the month after yearMonth2.
     * The code does not check that yearMonth1 comes first.
     */
    public static String selectedMonth(Context mContext, String yearMonth1,
            String yearMonth2) {
        Log.v("AlmeLin", "*******" + yearMonth1 + "***" + yearMonth2);
        // first day of the accounting month
        String mStartDay = PreferenceManager.getDefaultSharedPreferences(
                mContext).getString("start_day", "01");
        String mEndDay = "31";
        String dateOfThisMonth = "";
        

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Integer.valueOf(yearMonth1.substring(0, 4)),
                Integer.valueOf(yearMonth1.substring(4, 6))-1, 1);
        Calendar cal2 = Calendar.getInstance();
        cal2.set(Integer.valueOf(yearMonth2.substring(0, 4)),
                Integer.valueOf(yearMonth2.substring(4, 6))-1, 1);
        String d1 = "";
        String d2 = "";
        
        if (mStartDay.equals("01")) {
            d1 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1)
                    + "-" + mStartDay;
            d2 = cal2.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal2)
                    + "-" + mEndDay;
        } else {// period runs into the next month, ending the day before start day
            mEndDay = String.format("%1$02d",
                    (Integer.parseInt(mStartDay) - 1));
            d1 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1)
                    + "-" + mStartDay;

            cal2.add(Calendar.MONTH, 1);

            d2 = cal2.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal2)
                    + "-" + mEndDay;
        }
        dateOfThisMonth = "date between " + "'" + d1 + "'" + " and " + "'" + d2
                + "'";
        Log.v("AlmeLin", "*******" + dateOfThisMonth);
        return dateOfThisMonth;
    }

    /**
     * mm is 1-based, so Calendar's zero-based month is shifted by one before the comparison;
     * returns true only when all three fields match the current date.
     */
    public static boolean isToday(int yyyy, int mm, int dd) {
        boolean judge = false;
        Calendar cal = null;
        cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if ((yyyy == year) && (mm == month) && (dd == day)) {
            judge = true;
        }
        return judge;
    }

    /**
     * value is in hundredths: 0 gives an empty string, 1200 gives "12", 1250 gives "12.5" and
     * -1250 gives "-12.5". Whole values print without a decimal part; other values use float's
     * default text.
     */
    public static String getValueToString(int value) {
        String totalStr;
        if (value == 0) {
            totalStr = "";
        } else {
            float totalF = ((float) value) / 100;
            if (totalF == (int) totalF) {
                totalStr = String.format("%d", (int) totalF);
            } else {
                totalStr = String.format("%s", totalF);
            }
        }
        return totalStr;
    }
}
