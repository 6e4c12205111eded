/*
 * Collects a payment amount, a name and a comment, then opens a payment web page for them in
 * whatever app handles a view intent.
 */
package com.renrivia.sal.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrivia.sal.R;

import java.util.Locale;

public class SupportDialog extends BaseDialog implements View.OnClickListener {

	Spinner vPrice;
	View progress;
	EditText vName;
	EditText vComment;

	public SupportDialog(Context context) {
		super(context, R.layout.layout_support_dialog);

		findViewById(android.R.id.closeButton).setOnClickListener(this);

		progress = findViewById(R.id.progressBar1);
		progress.setVisibility(View.GONE);
		vPrice = (Spinner) findViewById(R.id.spinner_price);
		vPrice.setSelection(0);
		vName = (EditText) findViewById(R.id.text_name);
		vComment = (EditText) findViewById(R.id.text_comment);
		findViewById(R.id.button_pay).setOnClickListener(this);
	}

	/**
	 * Maps spinner positions 0 to 4 to fixed amounts. Any other position, such as -1 when nothing
	 * is selected, falls back to 1000.
	 */
	private int getPrice() {
		switch (vPrice.getSelectedItemPosition()) {
		case 0:
			return 1000;
		case 1:
			return 2000;
		case 2:
			return 5000;
		case 3:
			return 10000;
		case 4:
			return 15000;
		default:
			return 1000;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.closeButton:
			cancel();
			break;
		case R.id.button_pay:
			// Locale.US keeps the amount in ASCII digits. The name and comment are
			// percent-encoded, so spaces or non-Latin letters cannot break the query string.
			String url = String.format(Locale.US, "http://app.example/b/parspal/%s/?name=%s&description=%s", getPrice(),
					Uri.encode(vName.getText().toString()), Uri.encode(vComment.getText().toString()));

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			getContext().startActivity(i);
			break;
		}
	}
}
