/*
 * Spinner adapter whose items are plain strings, each shown as is.
 */
package com.mirovel.view;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>
{

    public NormalSpinerAdapter(final Context context) {
        super(context);
    }
}
