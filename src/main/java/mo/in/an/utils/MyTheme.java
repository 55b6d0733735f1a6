/*
 * Holds the same ten hex color strings in two shapes: one per row in a two-dimensional array, and
 * as a flat array.
 */
package mo.in.an.utils;

public class MyTheme {
	public static final String[][] theme = { { "#00BCD4" }, { "#ff83a1" },
			{ "#607D8B" }, { "#FF4081" }, { "#8BC34A" }, { "#03A9F4" },
			{ "#FFC107" }, { "#FF5722" }, { "#9C27B0" }, { "#FF9800" } };

	public static final String[] theme2 = { "#00BCD4", "#ff83a1", "#607D8B",
			"#FF4081", "#8BC34A", "#03A9F4", "#FFC107", "#FF5722", "#9C27B0",
			"#FF9800" };

}
