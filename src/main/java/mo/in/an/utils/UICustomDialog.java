package mo.in.an.utils;

import android.app.Dialog;
import android.content.Context;

import mo.in.an.R;

/**
 * Dialog using the app's custom dialog theme.
 **/
public class UICustomDialog extends Dialog {

	/**
	 * The style is fixed here, and no other constructor is offered.
	 */
	public UICustomDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}

}
