package com.velvovan.DCPortableGameClient.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

/** An alert with a title, a message and an OK button, shown by the game through its host. */
public class AlertDialogFragment extends DialogFragment {

  private static AlertDialogFragmentHost _host;

  public static void setHost(AlertDialogFragmentHost host)
  {
    _host = host;
  }

  /** Called by the game; the host shows the alert on the main thread. */
  public static void showAlert(String title, String message)
  {
    final AlertDialogFragment alert = new AlertDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    alert.setArguments(args);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        _host.showAlertDialog(alert);
      }
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new AlertDialog.Builder(getActivity())
      .setTitle(getArguments().getString("title"))
      .setMessage(getArguments().getString("message"))
      .setPositiveButton(android.R.string.ok, null)
      .create();
  }
}
