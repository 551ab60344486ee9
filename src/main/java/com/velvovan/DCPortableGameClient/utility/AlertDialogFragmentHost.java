package com.velvovan.DCPortableGameClient.utility;

/** Shows the alerts that the game asks for. */
public interface AlertDialogFragmentHost {
  void showAlertDialog(AlertDialogFragment alert);
}
