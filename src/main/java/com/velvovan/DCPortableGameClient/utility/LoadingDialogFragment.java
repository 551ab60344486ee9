package com.velvovan.DCPortableGameClient.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

/** An indeterminate progress dialog with a message, shown and dismissed by the game through its host. */
public class LoadingDialogFragment extends DialogFragment {

  private static LoadingDialogFragmentHost _host;

  public static void setHost(LoadingDialogFragmentHost host)
  {
    _host = host;
  }

  /** Called by the game; the host shows the dialog on the main thread. */
  public static void showLoading(String message)
  {
    final LoadingDialogFragment dialog = new LoadingDialogFragment();
    Bundle args = new Bundle();
    args.putString("message", message);
    dialog.setArguments(args);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        _host.showLoadingDialog(dialog);
      }
    });
  }

  /** Called by the game; the host dismisses the dialog on the main thread. */
  public static void dismissLoading()
  {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        _host.dismissLoadingDialog();
      }
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setMessage(getArguments().getString("message"));
    return dialog;
  }
}
