/*
 * Loads a typeface from app assets and applies it recursively. Every TextView under a view gets
 * the typeface and the palette color at colorIndex, which must be 0 to 9.
 */
package app.calc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public abstract class FontUtils {
    public static Typeface loadTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    public static void applyTypeface(View view, Typeface typeface, int colorIndex) {
        int i = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            while (i < group.getChildCount()) {
                applyTypeface(group.getChildAt(i), typeface, colorIndex);
                i++;
            }
        } else if (view instanceof Button) {
        } else {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(typeface);
                textView.setTextColor(Color.parseColor(ColorPalette.colorPairs[colorIndex][0]));
            }
        }
    }
}
