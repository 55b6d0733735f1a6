/*
 * A Dialog built with the app's custom dialog style resource.
 */
package app.calc;

import android.app.Dialog;
import android.content.Context;

import mo.in.an.R;

public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
    }
}
