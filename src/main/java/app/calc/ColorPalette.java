/*
 * Ten hex color strings; colorPairs wraps each in a one-element row read at column 0.
 */
package app.calc;

public abstract class ColorPalette {
    public static final String[][] colorPairs = {{"#00BCD4"}, {"#ff83a1"}, {"#607D8B"}, {"#FF4081"}, {"#8BC34A"}, {"#03A9F4"}, {"#FFC107"}, {"#FF5722"}, {"#9C27B0"}, {"#FF9800"}};
    public static final String[] colors = {"#00BCD4", "#ff83a1", "#607D8B", "#FF4081", "#8BC34A", "#03A9F4", "#FFC107", "#FF5722", "#9C27B0", "#FF9800"};
}
