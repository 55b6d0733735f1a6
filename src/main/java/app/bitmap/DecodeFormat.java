/*
 * Three pixel format choices for decoding, defaulting to the RGB 565 preference.
 */
package app.bitmap;

public enum DecodeFormat {
    ALWAYS_ARGB_8888,
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
