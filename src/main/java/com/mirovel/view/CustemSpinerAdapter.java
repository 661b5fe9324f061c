/*
 * Spinner adapter whose items are CustemObject values, each shown by its data string.
 */
package com.mirovel.view;

import android.content.Context;

public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {

    public CustemSpinerAdapter(final Context context) {
        super(context);
    }
}
