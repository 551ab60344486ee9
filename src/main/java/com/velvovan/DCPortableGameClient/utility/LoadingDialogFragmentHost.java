package com.velvovan.DCPortableGameClient.utility;

/** Shows and dismisses the loading dialog that the game asks for. */
public interface LoadingDialogFragmentHost {
  void showLoadingDialog(LoadingDialogFragment dialog);

  void dismissLoadingDialog();
}
