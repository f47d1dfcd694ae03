package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Small text, log and time helpers shared by the screens. Several methods have two names; both
 * do the same.
 */
public class LogUtil {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startMessage(String start) {
        return newBuilder(start);
    }

    public static void appendAndLog(StringBuilder message, int value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void appendAndSetText(StringBuilder text, String end, TextView view) {
        view.setText(text.append(end).toString());
    }

    /** Logs first + firstValue + second + secondValue, e.g. "req=3, res=-1". */
    public static void logArgs(String first, int firstValue, String second, int secondValue, String tag) {
        Log.d(tag, first + firstValue + second + secondValue);
    }

    public static void logRequestResult(String first, int firstValue, String second, int secondValue, String tag) {
        logArgs(first, firstValue, second, secondValue, tag);
    }

    public static void concatAndLog(String first, int firstValue, String second, int secondValue, String tag) {
        logArgs(first, firstValue, second, secondValue, tag);
    }

    public static void logVolleyError(VolleyError error, StringBuilder message, String tag) {
        Log.d(tag, message.append(error).toString());
    }

    /** Fills metrics from the display, then starts a message with the given text. */
    public static StringBuilder describe(Display display, DisplayMetrics metrics, String start) {
        display.getMetrics(metrics);
        return new StringBuilder(start);
    }

    public static StringBuilder buildDisplayInfo(Display display, DisplayMetrics metrics, String start) {
        return describe(display, metrics, start);
    }

    /** Whether the list holds prefix + item. */
    public static boolean containsItem(StringBuilder prefix, String item, Vector<String> items) {
        return items.contains(prefix.append(item).toString());
    }

    public static boolean containsKey(StringBuilder prefix, String item, Vector<String> items) {
        return containsItem(prefix, item, items);
    }

    public static boolean textEquals(EditText editText, String text) {
        return editText.getText().toString().equals(text);
    }

    public static boolean textMatches(EditText editText, String text) {
        return textEquals(editText, text);
    }

    /** Blank text counts as empty (callers test equals("") first, and the inlined twins trim). */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean isTextEmpty(EditText editText) {
        return isEmpty(editText);
    }

    /** A rating as a number; a rating that is no number, such as "", counts as the lowest. */
    public static double ratingValue(String rating) {
        try {
            return Double.parseDouble(rating.trim());
        } catch (Exception e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    public static Map<String, String> singletonMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** (hours + minutes + seconds) * scale, e.g. seconds to milliseconds with scale 1000. */
    public static long combineToMillis(long hours, long minutes, long seconds, long scale) {
        return (hours + minutes + seconds) * scale;
    }

    public static long sumScaled(long hours, long minutes, long seconds, long scale) {
        return combineToMillis(hours, minutes, seconds, scale);
    }

    /** day - (hours + minutes + seconds): the seconds left of a day of the given length. */
    public static long combine(long hours, long minutes, long seconds, long day) {
        return day - (hours + minutes + seconds);
    }

    public static long sumWithOffset(long hours, long minutes, long seconds, long day) {
        return combine(hours, minutes, seconds, day);
    }

    /** (hours + minutes + seconds + day) * scale: a span that runs past midnight. */
    public static long combine(long hours, long minutes, long seconds, long day, long scale) {
        return (hours + minutes + seconds + day) * scale;
    }

    public static long sumWithOffset(long hours, long minutes, long seconds, long day, long scale) {
        return combine(hours, minutes, seconds, day, scale);
    }
}
