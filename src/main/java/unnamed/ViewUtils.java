package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.Collection;

/**
 * Small helpers shared by the screens: sizes, toasts, and the alarm and colour arithmetic.
 */
public class ViewUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Stops the view taking clicks for ms, as long as the animation it started runs. */
    public static void disableTemporarily(final android.view.View view, long ms) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), ms);
    }

    /** Puts a pressed view back to its resting look: not pressed, full size, opaque. */
    public static void resetView(android.view.View view) {
        view.setPressed(false);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }

    /** Seven 0/1 flags (index i is week_data[i]) as a week mask with bit i set; -1 for null. */
    public static int toWeekMask(int[] days) {
        if (days == null) return -1;
        int mask = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i] != 0) mask |= 1 << i;
        }
        return mask;
    }

    /** The seven 0/1 flags of a week mask. */
    public static int[] toWeekDays(int mask) {
        int[] days = new int[7];
        for (int i = 0; i < 7; i++) {
            days[i] = mask >> i & 1;
        }
        return days;
    }

    /** A rhythm's duration in minutes as text; "" when unset (-1 or 0). */
    public static String formatMinutes(int minutes) {
        return minutes <= 0 ? "" : String.valueOf(minutes);
    }

    /** "HH:mm"; "" when unset (-1). */
    public static String formatTime(int hour, int minute) {
        if (hour == -1 || minute == -1) return "";
        return String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    /** {month 1-12, day} of the next time the clock shows hour:minute (today or tomorrow). */
    public static byte[] nextDate(int hour, int minute) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar next = (java.util.Calendar) now.clone();
        next.set(java.util.Calendar.HOUR_OF_DAY, hour);
        next.set(java.util.Calendar.MINUTE, minute);
        next.set(java.util.Calendar.SECOND, 0);
        next.set(java.util.Calendar.MILLISECOND, 0);
        if (!next.after(now)) next.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return new byte[]{(byte) (next.get(java.util.Calendar.MONTH) + 1), (byte) next.get(java.util.Calendar.DAY_OF_MONTH)};
    }

    /** Whether a one-time alarm's date and time have passed; repeating alarms never expire. */
    public static boolean isExpired(AlarmInfo alarm) {
        if (alarm.repeat != 0) return false;
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(now.get(java.util.Calendar.YEAR), alarm.month - 1, alarm.day, alarm.hour, alarm.minute, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        // nextDate sets at most a day ahead: a January date seen in December is next year's.
        if (alarm.month == 1 && now.get(java.util.Calendar.MONTH) == java.util.Calendar.DECEMBER) {
            at.add(java.util.Calendar.YEAR, 1);
        }
        return !at.after(now);
    }

    /** The scene byte of the 0xE5 alarm command: the scene index, -1 (0xFF) for none. */
    public static byte sceneByte(int scene) {
        return (byte) scene;
    }

    /** A number as text; "" when unset (-1). */
    public static String formatNumber(int number) {
        return number == -1 ? "" : String.valueOf(number);
    }

    public static void showToast(int res) {
        showToast(AppContext.context.getString(res));
    }

    public static void showToast(String text) {
        AppContext.handler.post(() -> Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show());
    }

    public static float dpToPx(double dp) {
        return (float) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        return getNavigationBarHeight(context) > 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Lets at most one caller through per interval, e.g. one colour command per 80 ms. */
    public static class ThrottleGate {
        private final long intervalMs;
        private long lastAcquired;
        private boolean acquired;

        public ThrottleGate(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        /** True when the interval has passed since the last true (or on the first call). */
        public synchronized boolean tryAcquire() {
            long now = android.os.SystemClock.uptimeMillis();
            if (acquired && now - lastAcquired < intervalMs) {
                return false;
            }
            acquired = true;
            lastAcquired = now;
            return true;
        }
    }

    /** Hue 0-360, saturation and value 0-1 of an RGB colour (channels 0-255). */
    public static float[] rgbToHsv(int red, int green, int blue) {
        float[] hsv = new float[3];
        android.graphics.Color.RGBToHSV(red, green, blue, hsv);
        return hsv;
    }

    /** Feedback of a control's tap. */
    public static void onViewClicked(android.view.View view) {
        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
