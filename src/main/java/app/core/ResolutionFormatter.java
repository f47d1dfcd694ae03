package app.core;

/**
 * Names the quality class of a video from its width, for the HD / Full HD / 4K marks: "4k" from
 * 3840 pixels, "fullhd" from 1920, "hd" from 1280, and "white" (no mark lit) below.
 */
public class ResolutionFormatter {

    public static String format(int width) {
        if (width >= 3840) {
            return "4k";
        }
        if (width >= 1920) {
            return "fullhd";
        }
        if (width >= 1280) {
            return "hd";
        }
        return "white";
    }

    public static String label(int width) {
        return format(width);
    }
}
