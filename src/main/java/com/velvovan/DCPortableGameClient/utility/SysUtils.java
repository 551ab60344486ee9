/*
 * Static helpers that let the game client query and act on Android through one host activity,
 * which setHostActivity stores as a weak reference that the other methods read. Many methods call
 * _activityRef.get() without a check, so setHostActivity must run before them. getURL does
 * blocking HTTP, reports download progress to native code through progress_callback, and leaves
 * the status in a shared static field that getLastHTTPStatus reads. uploadMinidump zips a dump,
 * wraps it in a multipart body and sends it through getURL. postLocalNotification either schedules
 * an alarm for NotificationBroadcastReceiver or calls showLocalNotification at once.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SysUtils {

  /**
   * Null until setHostActivity runs; the weak reference lets the activity be collected, after
   * which get() returns null.
   */
  private static WeakReference<Activity> _activityRef = null;

  /**
   * Returns false for this app's own package even though it is installed; otherwise true when at
   * least one launcher activity in that package resolves.
   */
  public static boolean checkAppInstalled(String packageName)
  {
    if(packageName.equals(_activityRef.get().getPackageName()))
        return false;

    Intent i = new Intent();
    i.setAction(Intent.ACTION_MAIN);

    i.addCategory(Intent.CATEGORY_LAUNCHER);
    i.setPackage(packageName);

    PackageManager pm = _activityRef.get().getPackageManager();

    List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);

    if (activities.size()>0)
        return true;
    else
        return false;
  }

  /**
   * Looks for a content provider whose authority is the package name plus ".savegame", so "pkg"
   * checks "pkg.savegame"; the own package always gives false.
   */
  public static boolean checkSaveTransferSupported(String packageName)
  {
    if(packageName.equals(_activityRef.get().getPackageName()))
        return false;

    PackageManager pm = _activityRef.get().getPackageManager();
    ProviderInfo pInfo = pm.resolveContentProvider(packageName + ".savegame", 0);
    return pInfo != null;
  }

  /**
   * Returns column 0 of the first row of that provider's profile URI, or "{}" when the query gives
   * null or no rows; the cursor is closed whenever one came back.
   */
  public static String readSaveData(String packageName)
  {
    Uri u = Uri.parse( "content://" + packageName + ".savegame/profile");
    Cursor c = _activityRef.get().getContentResolver().query(u, null, null, null, null);

    String saveData = "{}";

    if (c != null && c.getCount() > 0)
    {
      c.moveToFirst();
      saveData= c.getString(0);
    }
    if (c != null)
      c.close();

    return saveData;
  }

  /**
   * Does nothing before a host is set; the cast needs the host to be a DCPortableGameClient.
   */
  public static void setKeepScreenOn(boolean keepOn)
  {
    if(_activityRef != null)
      ((DCPortableGameClient)_activityRef.get()).setKeepScreenOn(keepOn);
  }

  /**
   * Returns false only for the single manufacturer and model pair matched here, compared exactly
   * and case-sensitively; every other device gets true.
   */
  public static boolean isMipMapSupported()
  {
    if(Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire"))
      return false;
    return true;
  }

  /**
   * Passing null clears the host. The debug logging runs only with a host and a debuggable
   * package, and both logged helpers need the host.
   */
  public static void setHostActivity(Activity activity)
  {
    if(activity == null)
      _activityRef = null;
    else
      _activityRef = new WeakReference<Activity>(activity);

    if(_activityRef != null && getDebuggableFlag())
    {
      Log.i("SysUtils", "App Display Name:" + getApplicationDisplayName());
      Log.i("SysUtils", "Wifi Connected:" + isWifiConnected());
    }
  }

	public static void showToastMessage(String message, boolean longDuration)
	{
		if(longDuration)
			Toast.makeText(_activityRef.get().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(_activityRef.get().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
  
  /**
   * True when at least one activity can handle ACTION_VIEW for the parsed URI.
   */
  public static boolean canLaunchURL(String urlstr)
  {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(urlstr));
      PackageManager packageManager = _activityRef.get().getPackageManager();

      List<ResolveInfo> activities = packageManager.queryIntentActivities(i, 0);

      if (activities.size()>0)
          return true;
      else
          return false;
  }

  public static void launchURL(String urlstr)
  {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(urlstr));

      // Resolving first means startActivity is called only when a handler exists, so it does not
      // throw ActivityNotFoundException; with no handler the call does nothing.
      List<ResolveInfo> activities = _activityRef.get().getPackageManager().queryIntentActivities(i, 0);

      if (activities.size()>0)
      {
          _activityRef.get().startActivity(i);
      }
  }

  /**
   * An HMAC-SHA1 digest has 20 bytes, so the result is 40 lowercase hex characters, two per byte.
   */
  public static String hmacSha1(byte[] key, byte[] data)
  {
    SecretKeySpec signingKey = null;
    String hmacSha1 = "";
    try
    {
      signingKey = new SecretKeySpec(key, "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(signingKey);
      byte[] rawDigest = mac.doFinal(data);
      // Signum 1 makes BigInteger treat the digest as unsigned. %040x pads to 40 hex characters,
      // so leading zero digits are kept. Any failure returns an empty string.
      hmacSha1 = String.format("%040x",new BigInteger(1, rawDigest)); 
    } catch (Exception e) {
      Log.e("SysUtils", "hmacSha1 Error.");
    }
    return hmacSha1;
  }

  /**
   * Zips filedata as one entry named filename, then posts it as multipart form data with the
   * fields prod, ver and dumpfile. The session id is 0 and the response is discarded. If zipping
   * fails, nothing is sent.
   */
  public static void uploadMinidump(String urlstr, String product, String version, String filename, byte[] filedata)
  {
    byte[] bs = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);
      ZipEntry entry = new ZipEntry(filename);
      zos.putNextEntry(entry);
      zos.write(filedata);
      zos.flush();
      zos.closeEntry();
        // Closing the zip stream writes the archive's central directory, so toByteArray must come
        // after it or the archive is incomplete.
        zos.close();
        bs = baos.toByteArray();
    } catch (IOException iex) {
      iex.printStackTrace();
      return;
    }

    // The same boundary goes into the Content-Type header passed to getURL, and the server splits
    // the parts only when both match.
    String BOUNDARY = "AX4f02d";
    byte[] requestData = null;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(buffer);

    try {
      // Each part is "--" plus the boundary, CRLF, its headers, a blank line, the value and a
      // CRLF.
      dataOut.writeBytes("--");
      dataOut.writeBytes(BOUNDARY);
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes("Content-Disposition: form-data; name=\"prod\"\r\n");
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes(product);      
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes("--");
      dataOut.writeBytes(BOUNDARY);
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes("Content-Disposition: form-data; name=\"ver\"\r\n");
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes(version);      
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes("--");
      dataOut.writeBytes(BOUNDARY);
      dataOut.writeBytes("\r\n");
      dataOut.writeBytes("Content-Disposition: form-data; name=\"dumpfile\"; filename=\"" + filename + "\"\r\n");
      dataOut.writeBytes("Content-Type: application/octet-stream\r\n");
      dataOut.writeBytes("Content-Transfer-Encoding: binary\r\n");
      dataOut.writeBytes("\r\n");
      // Zip bytes go straight to the underlying buffer. DataOutputStream keeps no buffer of its
      // own, so they land in order between the surrounding header text.
      buffer.write(bs);
      dataOut.writeBytes("\r\n");
      // The closing delimiter "--boundary--" ends the body; no CRLF follows it.
      dataOut.writeBytes("--");
      dataOut.writeBytes(BOUNDARY);
      dataOut.writeBytes("--");
      // If any write throws, requestData stays null and getURL then sends the POST with no body.
      requestData = buffer.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (buffer != null)
        try {
        buffer.close();
        } catch (IOException e) {
        e.printStackTrace();
        }
    }

    SysUtils.getURL(0, urlstr, "POST", "{\"Content-Type\":\"multipart/form-data; boundary=" + BOUNDARY + "\"}", requestData, null);

  }

  /**
   * Implemented in native code. It is called after each chunk read with the running byte count and
   * getContentLength(), which is -1 when the server sends no length.
   */
  native static void progress_callback(int sessionId, double bytesDone, double bytesTotal);
  /**
   * Shared by every getURL call, so a later or concurrent request overwrites the status of an
   * earlier one.
   */
  private static int mHTTPStatus = 0;

  /**
   * Performs one blocking HTTP request. Headers arrive as a JSON object of string values, and
   * malformed header JSON is ignored so the request still goes out. With save_path null the body
   * is returned in memory; otherwise it is streamed to that file and the path's bytes are
   * returned, or null when the file can't be written.
   */
  public static byte[] getURL(int session, String urlstr, String method, String headerjson, byte[] postdata, String save_path)
  {
    int buffer_size = 1024;
    byte[] byte_buffer = new byte[buffer_size];
    byte[] ret_bytes = null;


    int total_bytes = 0;
    HttpURLConnection conn;
    try {
        // A malformed URL throws MalformedURLException, an IOException, so null returns before
        // mHTTPStatus is touched and the previous status remains.
        conn = (HttpURLConnection) new URL( urlstr ).openConnection();

        // Time out after 60 seconds
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);

    } catch (IOException e) {
        e.printStackTrace();
        return null;
    }


    OutputStream out;

    try {
      conn.setRequestMethod(method);

      // Each JSON key becomes one header. If one entry fails, the rest are skipped, but headers
      // already set stay on the request.
      if (headerjson != null)
      {
        try {
            JSONObject jsonobj = new JSONObject(headerjson);
            Iterator<String> keys = jsonobj.keys();
            while (keys.hasNext())
            {
              String header_key = keys.next();
              String header_value = jsonobj.getString(header_key);
              conn.setRequestProperty( header_key, header_value );
            }
        } catch (Exception e) {
        }
      }

      // Fixed-length streaming sends the body with the exact length instead of buffering it, and
      // the body must be fully written before the response is read.
      if (postdata != null)
      {
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(postdata.length);
        conn.setRequestProperty( "Content-Length", Integer.toString(postdata.length));
        out = new BufferedOutputStream(conn.getOutputStream());
        out.write(postdata, 0, postdata.length);
        out.flush();
        out.close();
      }

    // getResponseCode sends the request if needed and reads the status. For error statuses
    // getInputStream throws, and control moves to the catch that reads the error stream.
    mHTTPStatus = conn.getResponseCode();

    InputStream in = new BufferedInputStream(conn.getInputStream());

    if(save_path == null)
    {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Reads 1024-byte chunks until read returns -1. A 2500-byte body gives progress calls with
    // 1024, 2048 and 2500.
    while(true)
    {
      int bytes_read = in.read(byte_buffer);
      if( bytes_read<= 0) {
      break;
      } else {
      total_bytes += bytes_read;
      SysUtils.progress_callback(session, total_bytes, conn.getContentLength());
      os.write(byte_buffer, 0, bytes_read);
      }
    }
    in.close();
    ret_bytes = os.toByteArray();
    } else {
      
      OutputStream ofstream = null;
      try {
        File outfile = new File(save_path);
      // File.setWritable exists only from API 9, so older devices skip it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        outfile.setWritable(true);
      }
      // An existing file is deleted and recreated, so a shorter download never leaves old trailing
      // bytes.
      if (outfile.exists()){
      outfile.delete();
      }  
      outfile.createNewFile();
        ofstream = new BufferedOutputStream(new FileOutputStream(outfile));

      while(true)
      {
      int bytes_read = in.read(byte_buffer);
      if( bytes_read<= 0) {
      break;
      } else {
      total_bytes += bytes_read;
      SysUtils.progress_callback(session, total_bytes, conn.getContentLength());
      ofstream.write(byte_buffer, 0, bytes_read);
      }
      }
      
      } catch(IOException e) {
        e.printStackTrace();
        // The file wasn't written, so null is returned in place of the path.
        return null;
      }
      finally
      {
        // Closing flushes the buffered file stream. An exception from either close goes to the
        // outer IOException catch.
        if (ofstream != null)
          ofstream.close();
        in.close();
      }
    }


    }
    catch(IOException e) {
    // Error branch: the error body becomes ret_bytes and the status is read again. If that read
    // fails, the status becomes 0 and ret_bytes keeps whatever it held.
    e.printStackTrace();
    try {
    InputStream ein = new BufferedInputStream(conn.getErrorStream());

    ByteArrayOutputStream eout = new ByteArrayOutputStream();

    total_bytes = 0;
    while(true)
    {
      int bytes_read = ein.read(byte_buffer);
      if( bytes_read<= 0) {
        break;
      } else {
        total_bytes += bytes_read;
        eout.write(byte_buffer, 0, bytes_read);
      }
    }
    ein.close();
    mHTTPStatus = conn.getResponseCode();
    ret_bytes = eout.toByteArray();
    eout.close();
    }
    catch (IOException eio)
    {
    eio.printStackTrace();
    mHTTPStatus = 0;
    }
    }
    catch(StringIndexOutOfBoundsException e) {
    // This exception type also yields status 0 and a null body.
    mHTTPStatus = 0;
    ret_bytes = null;      
    } finally {
      // Runs on every path after the connection opens, including the early return when the file
      // can't be written.
      conn.disconnect();
    }
    
    // With a save path the path's bytes come back even after an HTTP error, so callers must check
    // getLastHTTPStatus to tell success apart.
    if(save_path != null)
    {
        return save_path.getBytes();
    } else {
        return ret_bytes;
    }

  }

  /**
   * Holds 0 when the last request got no status at all.
   */
  public static int getLastHTTPStatus()
  {
  return mHTTPStatus;
  }

  public static boolean isWifiConnected()
  {
    ConnectivityManager connection_mgr = (ConnectivityManager) _activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = connection_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // Uses the network info for the wifi type only, so other connection types give false.
    return wifi.isConnected();
  }

  public static boolean isOnline() {
    ConnectivityManager connection_mgr = (ConnectivityManager) _activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo net = connection_mgr.getActiveNetworkInfo();
    // False when there is no active network or it is not connected.
    if (net != null && net.isConnected()) {
        return true;
    }
    return false;
  }

  public static boolean isExternalStorageAvailable()
  {
  String state = Environment.getExternalStorageState();
  // Only MEDIA_MOUNTED counts; a read-only mount gives false.
  return Environment.MEDIA_MOUNTED.equals(state);
  }

  public static String getExternalStoragePath()
  {
    String path;
    // From API 8 the app-specific external files directory is used. Older builds build the same
    // layout by hand, "<external>/Android/data/<package>/files". mkdirs creates it, and File drops
    // the trailing slash from the returned path.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    {
    File f = _activityRef.get().getExternalFilesDir(null);
    f.mkdirs();
    path = f.getPath();
    }
    else 
    {
    // Not 2.2
    String basedir = Environment.getExternalStorageDirectory().getPath();
    basedir = basedir + "/Android/data/";
    basedir = basedir + _activityRef.get().getPackageName();
    basedir = basedir + "/files/";
    File f = new File(basedir);
    f.mkdirs();
    path = f.getPath();
    }

    return path;

  }

  public static String getApplicationDisplayName()
  {
    Resources app_resources = _activityRef.get().getResources();
    // Finds the string resource "app_name" by name at runtime. If it is missing, getIdentifier
    // gives 0 and getText throws Resources.NotFoundException.
    return (String)app_resources.getText(app_resources.getIdentifier("app_name", "string", _activityRef.get().getPackageName()));
  }

  /**
   * Removes a shown notification and any pending alarm for the same id. The PendingIntent matches
   * the scheduled one by receiver class and request code; Intent matching ignores extras, so the
   * bare intent is enough.
   */
  public static void cancelLocalNotification(int notification_id) 
  {
    NotificationManager notification_mgr = (NotificationManager)_activityRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
    notification_mgr.cancel(notification_id);
    
    Intent i = new Intent(_activityRef.get(), NotificationBroadcastReceiver.class);
    
    PendingIntent sender = PendingIntent.getBroadcast(_activityRef.get(), notification_id, i, 0);
    AlarmManager am = (AlarmManager) _activityRef.get().getSystemService(Context.ALARM_SERVICE);
    am.cancel(sender);    
  }

  public static void postLocalNotification(
    int notification_id, 
    String content_title, 
    String content_text, 
    long when, 
    String ticker_text, 
    String userData,
    int event_count,
    boolean useVibrate,
    boolean useSound,
    boolean useLights)
  {
    
    // A future time schedules an alarm: now plus 60000 fires a minute later. A time of 0 or in the
    // past shows the notification at once.
    if(when > System.currentTimeMillis())
    {

      Intent scheduled_intent = new Intent(_activityRef.get(), NotificationBroadcastReceiver.class);
      scheduled_intent.putExtra("notification_id", notification_id);
      scheduled_intent.putExtra("content_title", content_title);
      scheduled_intent.putExtra("content_text", content_text);
      scheduled_intent.putExtra("event_count", event_count);
      scheduled_intent.putExtra("when", when);
      scheduled_intent.putExtra("ticker_text", ticker_text);
      scheduled_intent.putExtra("userData", userData);
      scheduled_intent.putExtra("useVibrate", useVibrate);
      scheduled_intent.putExtra("useSound", useSound);
      // The lights flag is stored under the key "userLights", so the receiver must read that exact
      // key.
      scheduled_intent.putExtra("userLights", useLights);

      // The id is the request code, so each id has one pending alarm. With flags 0 an existing
      // matching PendingIntent is reused as it is, and set replaces its alarm time.
      PendingIntent sender = PendingIntent.getBroadcast(_activityRef.get(), notification_id, scheduled_intent, 0);
      AlarmManager am = (AlarmManager) _activityRef.get().getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP takes wall-clock milliseconds, the same base as System.currentTimeMillis, and
      // wakes the device when it fires.
      am.set(AlarmManager.RTC_WAKEUP, when, sender);
      
    }
    else
    {
      showLocalNotification(_activityRef.get(), notification_id, content_title, content_text, when, ticker_text, userData, event_count, useVibrate, useSound, useLights);
    }

  }

  /**
   * Posts the notification at once. NotificationBroadcastReceiver calls this too, also when no
   * activity is running, so it opens the game activity by its class.
   */
  static void showLocalNotification(
    Context context,
    int notification_id,
    String content_title,
    String content_text,
    long when,
    String ticker_text,
    String userData,
    int event_count,
    boolean useVibrate,
    boolean useSound,
    boolean useLights)
  {
      NotificationManager notification_mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      Intent notification_intent = new Intent(context, DCPortableGameClient.class);

      // The icon is looked up as the drawable named "icon"; the result is 0 when it does not
      // exist.
      int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
  
      builder.setAutoCancel(true);
      builder.setContentTitle(content_title);
      builder.setContentText(content_text);
      builder.setSmallIcon(icon);
      builder.setWhen(when);
      if(ticker_text != null && ticker_text.length() > 0)
      {
        builder.setTicker(ticker_text);
      }

      if(userData != null && userData.length() > 0)
      {
        notification_intent.putExtra("NotifyUserData", userData);
      }

      // A count of 0 leaves the badge number unset.
      if(event_count != 0)
      {
        builder.setNumber(event_count);
      }
      
      // The chosen defaults are OR-ed into one mask, which is applied only when at least one flag
      // is set.
      int settings = 0;

      if(useVibrate)
        settings |= Notification.DEFAULT_VIBRATE;
      if(useSound)
        settings |= Notification.DEFAULT_SOUND;
      if(useLights)
        settings |= Notification.DEFAULT_LIGHTS;

      if(settings != 0)
      {
        builder.setDefaults(settings);
      }
  
      PendingIntent content_intent = PendingIntent.getActivity(context, 0, notification_intent, 0);
      builder.setContentIntent(content_intent);
  
      Notification notification = builder.getNotification();
  
      notification_mgr.notify(notification_id, notification);
  }

  /**
   * True when the asset opens; false with no host or when opening throws.
   */
  public static boolean doesAssetExist(String path)
  {
    if(_activityRef == null)
      return false;

    boolean doesExist = false;

    try {
      InputStream is = _activityRef.get().getAssets().open(path);
      is.close();
      doesExist = true;
    }
    catch(IOException e)
    {
      doesExist = false;
    }
    return doesExist;
  }

  public static boolean doesFileExist(String path)
  {
    // Returns false with no host, although the file check itself does not use the activity.
    if(_activityRef == null)
      return false;

    boolean doesExist = false;

    try {
      File f = new File(path);
      doesExist = f.exists();
    } 
    catch(Exception e)
    {
      doesExist = false;
    }

    return doesExist;
  }

  /**
   * Returns 0 both without a host and when the package lookup fails.
   */
  public static int getPackageVersionCode()
  {
    if(_activityRef == null)
      return 0;

    int versionCode = 0;
    try {
        PackageInfo info = _activityRef.get().getPackageManager().getPackageInfo(_activityRef.get().getPackageName(), 0);
        versionCode = info.versionCode;
    }
    catch (Exception ex)
    {
      versionCode = 0;
    }
    return versionCode;
  }

  /**
   * Returns null without a host but an empty string when the lookup fails, so callers can tell the
   * two apart.
   */
  public static String getPackageVersionName()
  {
    if(_activityRef == null)
      return null;

    String versionName = "";
    try {
        PackageInfo info = _activityRef.get().getPackageManager().getPackageInfo(_activityRef.get().getPackageName(), 0);
        versionName = info.versionName;
    }
    catch (Exception ex)
    {
      versionName = "";
    }
    return versionName;
  }

  /**
   * Any failure, including a null reference or a collected activity, leaves the result true.
   */
  public static boolean getDebuggableFlag()
  {
    boolean result = true;
    try {
        PackageManager pm = _activityRef.get().getPackageManager();
        result = ((pm.getApplicationInfo(_activityRef.get().getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);      
      } catch (Exception ex)
    {
      result = true;
    }
    return result;
  }

}
