/*
 * Builds an AlertDialog whose body is the modify_security_code layout, inflated without a parent,
 * with the caller's title; the class adds no buttons or listeners itself.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mirovel.p2pcam.prolinkmcam.R;

public class ModifySecurityCodeDialog extends AlertDialog {
		
	protected ModifySecurityCodeDialog(Context context, String title) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.modify_security_code, null);
        setView(view);
        setTitle(title);
	}
}
