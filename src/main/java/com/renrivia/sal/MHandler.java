/*
 * Handles UI messages for one activity: a message code either finishes the activity or shows or
 * hides a single loading dialog that the user cannot cancel. The dialog is kept in a field so a
 * later hide message can dismiss the one that show created, and a show message is ignored while a
 * dialog is already visible.
 */
package com.renrivia.sal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class MHandler extends Handler {

  private Activity context;
  public static final int ACTIVITY_FINISH = 5;
  public static final int LOADING_SHOW = 12;
  public static final int LOADING_HIDE = 13;
  private Dialog _loadingDialog;

  /**
   * Constructor
   * 
   * @param ctx
   *          context
   */
  public MHandler(Activity ctx) {
    context = ctx;
  }

  /**
   * Message Handler
   */
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    // Codes other than these three constants fall through and do nothing.
    switch (msg.what) {

      case ACTIVITY_FINISH:
        context.finish();
        break;

      case LOADING_HIDE:
        if (_loadingDialog != null && _loadingDialog.isShowing()) {
          _loadingDialog.dismiss();
        }
        break;

      case LOADING_SHOW:
        if (_loadingDialog != null && _loadingDialog.isShowing()) return;
        _loadingDialog = new LoadingDialogClass(context);
        _loadingDialog.show();
        break;
    }
  }

  /**
   * Loading Dialog
   */
  class LoadingDialogClass extends Dialog {

    public LoadingDialogClass(Context context) {
      super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requestWindowFeature must come before setContentView, because Android rejects window
      // features once content has been added.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.loading);
      // Because it cannot be cancelled, back presses and outside touches don't close it; only a
      // LOADING_HIDE message dismisses it.
      this.setCancelable(false);
    }
  }
}
