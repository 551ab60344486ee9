/*
 * Exercises SysUtils against Robolectric's shadow services and a real local HTTP server, covering
 * app and URL lookups, save transfer, hashing, HTTP requests, crash uploads and device facts.
 * setUp launches the activity first and then starts the server, whose handler records each request
 * for the asserts; tearDown stops it. Network, storage and device facts are changed through
 * shadows right before each check.
 */
package com.velvovan.DCPortableGameClient.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.velvovan.DCPortableGameClient.GameTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SysUtilsTest extends GameTest {
    /**
     * Package of the other game that the lookup and save-transfer tests register.
     */
    private static final String OTHER = "com.example.othergame";

    /** Another game's save-transfer provider: one row when rows is set, none otherwise. */
    public static class SaveProvider extends ContentProvider {
        /**
         * Static so that a test can change what the next query returns; null gives an empty
         * cursor.
         */
        static String row;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A single profile column holds the one row, if there is one.
            MatrixCursor cursor = new MatrixCursor(new String[] {"profile"});
            if (row != null) cursor.addRow(new Object[] {row});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private HttpServer server;
    private final Map<String, String> seen = new HashMap<>();
    private byte[] seenBody;

    @Before
    public void setUp() throws Exception {
        launch();
        // Port 0 lets the system pick a free port, which url reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request overwrites the records of the previous one, so the asserts see only the
            // most recent call.
            seen.put("method", exchange.getRequestMethod());
            seen.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("X-Game", exchange.getRequestHeaders().getFirst("X-Game"));
            seenBody = exchange.getRequestBody().readAllBytes();
            // Only /missing gives 404 with "not here"; every other path gives 200 with the 11-byte
            // "hello world".
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] body = (missing ? "not here" : "hello world").getBytes(StandardCharsets.UTF_8);
            // The content length is sent, which is why the client can report 11 of 11 bytes.
            exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void otherAppsAndUrlsAreFoundAndLaunched() {
        ComponentName launcher = new ComponentName(OTHER, OTHER + ".Main");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(launcher);
        // The other package gets a launcher activity, and the same activity also handles VIEW for
        // the market scheme.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(launcher, main);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("market");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(launcher, view);

        assertTrue(SysUtils.checkAppInstalled(OTHER));
        assertFalse(SysUtils.checkAppInstalled("com.example.notinstalled"));
        // The game's own package is reported as not installed.
        assertFalse(SysUtils.checkAppInstalled(context().getPackageName()));

        assertTrue(SysUtils.canLaunchURL("market://details?id=" + OTHER));
        assertFalse(SysUtils.canLaunchURL("nohandler://x"));
        SysUtils.launchURL("nohandler://x");
        // A URL with no handler starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        SysUtils.launchURL("market://details?id=" + OTHER);
        assertEquals(Uri.parse("market://details?id=" + OTHER), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void saveDataIsReadFromTheOtherGame() {
        ProviderInfo info = new ProviderInfo();
        info.authority = OTHER + ".savegame";
        info.packageName = OTHER;
        info.name = SaveProvider.class.getName();
        shadowOf(context().getPackageManager()).addOrUpdateProvider(info);
        // Registers the provider under the other package's savegame authority, so a query there
        // reaches SaveProvider.
        Robolectric.setupContentProvider(SaveProvider.class, OTHER + ".savegame");

        assertTrue(SysUtils.checkSaveTransferSupported(OTHER));
        // No save provider is registered for the game's own package, so save transfer is not
        // supported for it.
        assertFalse(SysUtils.checkSaveTransferSupported(context().getPackageName()));
        SaveProvider.row = "{\"level\":3}";
        // The single row's profile value comes back unchanged.
        assertEquals("{\"level\":3}", SysUtils.readSaveData(OTHER));
        SaveProvider.row = null;
        // With no row, the result is an empty JSON object.
        assertEquals("{}", SysUtils.readSaveData(OTHER));
    }

    @Test
    public void hmacSha1GivesFortyHexDigits() {
        byte[] key = new byte[20];
        java.util.Arrays.fill(key, (byte) 0x0b);
        // The key is 20 bytes of 0x0b; the 20-byte digest prints as 40 lowercase hex digits.
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", SysUtils.hmacSha1(key, "Hi There".getBytes()));
        // A digest whose first byte is below 0x10 keeps its leading zero.
        assertEquals("0e64aef2102e484de6eb5f8aeafe962ceff580a0", SysUtils.hmacSha1(key, "Hi There 14".getBytes()));
    }

    @Test
    public void getUrlReturnsBodiesAndReportsProgress() {
        assertArrayEquals("hello world".getBytes(), SysUtils.getURL(5, url("/hello"), "GET", null, null, null));
        assertEquals(200, SysUtils.getLastHTTPStatus());
        assertEquals("GET", seen.get("method"));
        // The progress line carries id 5 and 11 for both byte counts.
        assertEquals("progress_callback(5, 11, 11)", lastToGame());

        // Headers are given as a JSON object that maps each name to its value.
        SysUtils.getURL(6, url("/score"), "POST", "{\"Content-Type\":\"application/json\",\"X-Game\":\"dc\"}", "{\"score\":9}".getBytes(), null);
        assertEquals("POST", seen.get("method"));
        assertEquals("application/json", seen.get("Content-Type"));
        assertEquals("dc", seen.get("X-Game"));
        assertEquals("{\"score\":9}", new String(seenBody));

        // Headers that aren't valid JSON still let the GET go out.
        SysUtils.getURL(7, url("/hello"), "GET", "not json", null, null);
        assertEquals("GET", seen.get("method"));
    }

    @Test
    public void getUrlSavesTheBodyToAFile() throws Exception {
        File file = new File(context().getCacheDir(), "download.bin");
        // The file starts out longer than the download, so an exact match with "hello world" shows
        // the file is replaced, not written over in place.
        Files.write(file.toPath(), "an older and longer file".getBytes());
        // With a file path, the method returns the path's bytes instead of the body.
        assertArrayEquals(file.getPath().getBytes(), SysUtils.getURL(1, url("/hello"), "GET", null, null, file.getPath()));
        assertEquals("hello world", new String(Files.readAllBytes(file.toPath())));
        assertEquals("progress_callback(1, 11, 11)", lastToGame());
        // A file that can't be created gives null, not the path.
        assertNull(SysUtils.getURL(3, url("/hello"), "GET", null, null, new File(file, "sub").getPath()));
    }

    @Test
    public void getUrlReturnsTheErrorBody() {
        assertArrayEquals("not here".getBytes(), SysUtils.getURL(2, url("/missing"), "GET", null, null, null));
        // The 404 body is returned like a normal body, and the status is kept for
        // getLastHTTPStatus.
        assertEquals(404, SysUtils.getLastHTTPStatus());
    }

    @Test
    public void minidumpIsUploadedZippedAsMultipart() throws Exception {
        // Sent with product DCGame, version 1.2 and a file named crash.dmp holding three bytes.
        SysUtils.uploadMinidump(url("/crash"), "DCGame", "1.2", "crash.dmp", new byte[] {1, 2, 3});
        assertEquals("POST", seen.get("method"));
        assertEquals("multipart/form-data; boundary=AX4f02d", seen.get("Content-Type"));
        // ISO-8859-1 maps each byte to one char and back, so the zip can be cut out of the text
        // without change.
        String body = new String(seenBody, StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("--AX4f02d\r\nContent-Disposition: form-data; name=\"prod\"\r\n\r\nDCGame\r\n"));
        assertTrue(body.contains("--AX4f02d\r\nContent-Disposition: form-data; name=\"ver\"\r\n\r\n1.2\r\n"));
        assertTrue(body.endsWith("\r\n--AX4f02d--"));
        String header = "filename=\"crash.dmp\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n";
        int start = body.indexOf(header) + header.length();
        // The zip runs from the end of the file part's header up to the closing boundary.
        byte[] zip = body.substring(start, body.length() - "\r\n--AX4f02d--".length()).getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("crash.dmp", entry.getName());
            // One entry, named after the file, holding the raw bytes.
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
            assertNull(in.getNextEntry());
        }
    }

    @Test
    public void networkStateIsRead() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(SysUtils.isWifiConnected());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Only wifi's info changes here; the active network is untouched, so isOnline stays true
        // until the active network is cleared.
        assertFalse(SysUtils.isWifiConnected());
        assertTrue(SysUtils.isOnline());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(SysUtils.isOnline());
    }

    @Test
    public void externalStorageIsFound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Availability follows the storage state set on the shadow.
        assertTrue(SysUtils.isExternalStorageAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(SysUtils.isExternalStorageAvailable());
        // The path comes back even while storage reads as removed, and the directory exists.
        String path = SysUtils.getExternalStoragePath();
        assertEquals(activity.getExternalFilesDir(null).getPath(), path);
        assertTrue(new File(path).isDirectory());
    }

    @Test
    public void packageFactsComeFromTheManifest() {
        // These values come from the test build's manifest: the label, versionCode 1, versionName
        // 1.0 and not debuggable.
        assertEquals("DCPortableGameClient", SysUtils.getApplicationDisplayName());
        assertEquals(1, SysUtils.getPackageVersionCode());
        assertEquals("1.0", SysUtils.getPackageVersionName());
        assertFalse(SysUtils.getDebuggableFlag());
    }

    @Test
    public void filesAndAssetsAreLookedUp() throws Exception {
        File file = new File(context().getCacheDir(), "save.json");
        Files.write(file.toPath(), "{}".getBytes());
        assertTrue(SysUtils.doesFileExist(file.getPath()));
        assertFalse(SysUtils.doesFileExist(file.getPath() + ".old"));
        // No asset of this name is packaged.
        assertFalse(SysUtils.doesAssetExist("missing.png"));
    }

    @Test
    public void withoutHostActivityLookupsGiveTheirDefaults() {
        SysUtils.setHostActivity(null);
        assertFalse(SysUtils.doesAssetExist("missing.png"));
        // Without the host activity, even an existing directory is reported missing.
        assertFalse(SysUtils.doesFileExist(context().getCacheDir().getPath()));
        assertEquals(0, SysUtils.getPackageVersionCode());
        assertNull(SysUtils.getPackageVersionName());
    }

    @Test
    public void mipMapsAreUnsupportedOnlyOnTheKindleFire() {
        // Robolectric's default manufacturer and model support mipmaps; Amazon with Kindle Fire
        // does not.
        assertTrue(SysUtils.isMipMapSupported());
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire");
        assertFalse(SysUtils.isMipMapSupported());
    }

    @Test
    public void toastsShowTheirMessage() {
        SysUtils.showToastMessage("Saved", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // true asks for LENGTH_LONG and false asks for LENGTH_SHORT.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        SysUtils.showToastMessage("Hi", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
