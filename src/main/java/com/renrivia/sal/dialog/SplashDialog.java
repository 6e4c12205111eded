/*
 * Shows a splash dialog with the app's version name; because it is not cancelable, back presses
 * and outside touches leave it open, and its close button dismisses it.
 */
package com.renrivia.sal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.renrivia.sal.R;

public class SplashDialog extends Dialog implements View.OnClickListener {

	public SplashDialog(Context context) {
		super(context, R.style.APPDialogStyle);
		setContentView(R.layout.layout_splash_dialog);
		setCancelable(false);

		PackageManager manager = context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = manager.getPackageInfo(context.getPackageName(), 0);
			((TextView) findViewById(R.id.text_version)).setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps whatever the layout defines, and
			// the dialog still opens.
			e.printStackTrace();
		}

		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			dismiss();
		}
	}

}
