package app.core;

/**
 * Converts between playback times and the 0-100 scale of the progress bars, and formats times
 * for the time labels. Each method is also known under the other names the screens use.
 */
public class ProgressCalculator {

    /** elapsed as a percentage of total (both in ms), rounded down; 0 when total is not positive. */
    public int getProgressPercentage(long elapsed, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (elapsed * 100.0 / total);
    }

    public int getProgress(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    public int getProgressPercent(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    public int percent(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    public int calculateProgress(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    public int calculate(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    public int progressPercent(long elapsed, long total) {
        return getProgressPercentage(elapsed, total);
    }

    /** The position in ms that a bar value of 0-100 stands for in a title of total ms. */
    public int progressToTimer(int progress, long total) {
        return (int) (progress / 100.0 * total);
    }

    public int progressToPosition(int progress, long total) {
        return progressToTimer(progress, total);
    }

    /** ms as "m:ss", or "h:mm:ss" from one hour on; e.g. 3725000 gives "1:02:05". */
    public String milliSecondsToTimer(long millis) {
        long hours = millis / 3600000L;
        long minutes = millis % 3600000L / 60000L;
        long seconds = millis % 60000L / 1000L;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public String formatTime(long millis) {
        return milliSecondsToTimer(millis);
    }
}
