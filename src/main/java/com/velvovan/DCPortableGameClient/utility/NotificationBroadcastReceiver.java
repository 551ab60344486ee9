/*
 * Rebuilds a local notification from the extras of the alarm's intent and posts it through
 * SysUtils.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Turns the broadcast of an alarm that SysUtils.postLocalNotification set into its notification. */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // These keys must match the extras the alarm's intent was built with; a missing extra falls
    // back to 0, null or false.
    SysUtils.showLocalNotification(context,
      intent.getIntExtra("notification_id", 0),
      intent.getStringExtra("content_title"),
      intent.getStringExtra("content_text"),
      intent.getLongExtra("when", 0),
      intent.getStringExtra("ticker_text"),
      intent.getStringExtra("userData"),
      intent.getIntExtra("event_count", 0),
      intent.getBooleanExtra("useVibrate", false),
      intent.getBooleanExtra("useSound", false),
      intent.getBooleanExtra("userLights", false));
  }
}
