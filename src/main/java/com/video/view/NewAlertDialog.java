/*
 * Subclasses the platform AlertDialog without adding behavior; the protected constructor only
 * passes the context through.
 */
package com.video.view;

import android.app.AlertDialog;
import android.content.Context;

public class NewAlertDialog extends AlertDialog{

	protected NewAlertDialog(Context context) {
		super(context);
	}

}
