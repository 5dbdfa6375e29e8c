/*
 * Converts between Date values and the display and storage strings the app uses, mixing Android's
 * DateFormat, SimpleDateFormat and a hand-built table of Spanish month abbreviations. Most methods
 * are independent static helpers. getCalendar backs the year difference and the AM/PM marker, and
 * getOrderDateFormatted relies on one shared Spanish-locale formatter. The parsing helpers differ
 * on failure: some return the input unchanged, the deprecated getDate returns the current time,
 * and getDateString returns an empty string.
 */
package net.norlario.colmapp.utils.date;

import android.text.format.DateFormat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class DateUtility {
    /**
     * Full weekday name, day, full month name and 12-hour time with marker, in Spanish; one
     * instance serves every call to getOrderDateFormatted.
     */
    private static final SimpleDateFormat ORDER_SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM hh:mm a", new Locale("es", "US"));

    /**
     * Counts whole years from first to last. The raw year difference drops by one when last falls
     * earlier in its year than first, by month and then by day, so first in June and last in May
     * ten years later gives 9.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Expects the day at positions 0-1, the month at 3-4 and the year from 6 on in dateString, and
     * time as hour, colon, minutes; month 03 with time "14:30" gives the day, " Mar ", the year,
     * then " - 2:30".
     */
    public static String getDateStringFormat(String dateString, String time){
        // Index 0 is a placeholder so month numbers 1 to 12 index the table directly;
        // capitalizeFully turns "ENE" into "Ene".
        String[] months = new String[]{"NULL", "ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};

        int idx = time.indexOf(":");
        int month = Integer.parseInt(dateString.substring(3, 5));
        int hour = Integer.parseInt(time.substring(0, idx));

        //12 hours format
        if(hour > 12){
            // Only hours 13 to 23 drop by 12; hour 12 stays 12, hour 0 stays 0, and no AM/PM
            // marker is added.
            return dateString.substring(0, 2).concat(" ").concat(WordUtils.capitalizeFully(months[month])).concat(" ").concat(dateString.substring(6)).concat(" - ".concat(String.valueOf(hour - 12).concat(time.substring(idx))));
        }
        return dateString.substring(0, 2).concat(" ").concat(WordUtils.capitalizeFully(months[month])).concat(" ").concat(dateString.substring(6)).concat(" - ".concat(String.valueOf(hour).concat(time.substring(idx))));
    }

    private static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    public static String getDateFormatted(Date date) {
        // Day, abbreviated month and year in that order, with the month name taken from the device
        // locale.
        String month = (String) DateFormat.format("MMM", date);
        String year = (String) DateFormat.format("yyyy", date);
        String day = (String) DateFormat.format("dd", date);
        return day + " " + month + " " + year;
    }

    public static String getDateFormatted(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String getOrderDateFormatted(Date date) {
        return WordUtils.capitalize(getLargeDateFormatted(date));
    }

    private static String getLargeDateFormatted(Date date) {
        // A null date yields an empty string, which capitalize in the caller passes through.
        if (date == null) {
            return "";
        }
        return ORDER_SIMPLE_DATE_FORMAT.format(date);
    }


    @Deprecated
    public static Date getDate(String strDate) {
        return getDate(strDate, "yyyy-MM-dd");
    }

    @Deprecated
    public static Date getDate(String strDate, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Starts as the current time, so a string that fails to parse returns now instead of null;
        // the failure is reported to Crashlytics.
        Date date = new Date();
            try {
                date = simpleDateFormat.parse(strDate);
            }catch(Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
            }


        return date;
    }

    public static String getTime(String strDate) {
        // Input must match "yyyy-MM-dd HH:mm:ss"; the output is the 12-hour time with the default
        // locale's marker, so 18:05 becomes 6:05 PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String time = new SimpleDateFormat("h:mm a").format(date);
        return time;
    }

    public static Date getDate(int timeStampSeconds) {
        // Widening to long before multiplying keeps counts above 2,147,483 seconds from
        // overflowing int when converted to milliseconds.
        return new Date((long) timeStampSeconds * 1000);
    }

    public static String toFormattedString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss a");
        return simpleDateFormat.format(date);
    }

    public static String getDateString(Date date) {
        // The calendar is used only for the localized AM/PM marker at the end of the string.
        Calendar calendar = getCalendar(date);

        try {
            String[] months = new String[]{"NULL", "ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};
            String day = (String) DateFormat.format("dd", date);
            String year = (String) DateFormat.format("yyyy", date);
            String month = (String) DateFormat.format("MM", date);

            // The hour runs 1-12 and the minutes take two digits. The AM/PM marker comes from the
            // default locale.
            String finalDate = day.concat(" ").concat(WordUtils.capitalizeFully(months[Integer.parseInt(month)])).concat(" ").concat(year).concat(" - ").concat((String) DateFormat.format("h:mm", date)).concat(" ").concat(calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault()));
            return finalDate;
        }catch(Exception ex){
            // Any failure is printed and reported, and an empty string is returned instead.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return "";
    }

    public static String getSQLFormat(Date date) {
        String year = (String) DateFormat.format("yyyy", date);
        String month = (String) DateFormat.format("MM", date);
        String day = (String) DateFormat.format("dd", date);
        // Zero-padded year-month-day, the same layout the one-argument getDate parses by default.
        return year + "-" + month + "-" + day;
    }

    public static Date getCurrentDate() {
       return Calendar.getInstance().getTime();
    }

    /**
     * Turns year-and-month digits into a card-style month/year, so "203012" becomes "12/30"; input
     * that fails to parse is returned unchanged.
     */
    public static String getExpirationDateFormat(String dateString){
        try {
            // let's treat the date as a date object
            Date date = new SimpleDateFormat("yyyyMM").parse(dateString);

            // Use the formatter to format the date
            return new SimpleDateFormat("MM/yy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    public static String getCouponExpDateFormatted(String date) {
        try {
            // Parses "yyyy-MM-dd hh:mm:ss" and reformats it as day, abbreviated month and year; if
            // parsing fails, the input string is returned as it came.
            java.util.Date jDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(date);

            return DateUtility.getDateFormatted(jDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
