/*
 * Base for the app's dialogs: it applies the dialog theme, inflates the given layout, and sets the
 * window animation, a translucent status bar and panning when the keyboard opens.
 */
package com.renrivia.sal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.renrivia.sal.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int layout) {
        super(context, R.style.APPDialogStyle);
        setContentView(layout);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
