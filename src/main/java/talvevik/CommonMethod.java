package talvevik;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonMethod {

	/** Hides the soft keyboard shown for view; does nothing for a null view. */
	public static void hideKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
