/*
 * Acts as the app-wide store and toolkit. Static fields hold the fetched menu and product JSON,
 * the parsed menus, the current order, the login session and flags set by background tasks. Static
 * helpers handle HTTP, hashing, preferences and intents. The preferences helpers, sendRequest,
 * ParseMenus and DownloadImageFromHTTP's callers all need context to be set. ParseItems walks the
 * menus that ParseMenus built, so ParseMenus must run first.
 */
package com.syvaria.valeanuandrei.toasted;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.syvaria.valeanuandrei.toasted.Parts.Item;
import com.syvaria.valeanuandrei.toasted.Parts.Menu;
import com.syvaria.valeanuandrei.toasted.Parts.Modifier;
import com.syvaria.valeanuandrei.toasted.Parts.Order;
import com.syvaria.valeanuandrei.toasted.Parts.OrderInfo;
import com.syvaria.valeanuandrei.toasted.Parts.RegisterUserData;
import com.syvaria.valeanuandrei.toasted.Parts.User;
import com.syvaria.valeanuandrei.toasted.ToastedUtils.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared state: menus and products, the order, the logged-in user, preferences and a
 * few helpers. The launcher sets context before anything else runs.
 */
public class ResourceManager {
    /**
     * Name of the one private preferences file that holds the token and the integer settings.
     */
    private static final String PREFS = "toasted";
    private static final String ACCESS_TOKEN = "access_token";

    /**
     * SplashActivity stores the application context here, so holding it statically does not keep
     * any activity alive.
     */
    public static Context context;

    public static String menusJson, productsJson;
    /**
     * ParseMenus clears and rebuilds both lists; ParseItems reads them to fill each menu.
     */
    public static ArrayList<Menu> menusArray = new ArrayList<Menu>();
    public static ArrayList<Menu> modifierArray = new ArrayList<Menu>();

    public static int screenWidth, screenHeight;
    /**
     * Set from System.nanoTime, so their difference is in nanoseconds.
     */
    public static long startTime, endTime;

    public static boolean isLoggedIn = false;
    public static User loggedInUser;
    public static String accessToken;
    public static boolean isConnectedToInternet = true;

    public static Order order = new Order();
    public static ImageLoader imageLoader;
    public static ArrayList<OrderInfo> OrderInfoList = null;
    public static RegisterUserData newUser;

    /**
     * SplashActivity resets both to false before it starts the image downloads, then polls them
     * every 100 ms until both are true.
     */
    public static boolean productImagesDownloaded = false, menuImagesDownloaded = false;

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveIntegerToPref(String key, int value) {
        // apply writes to disk asynchronously, but a read right after still sees the new value
        // because the in-memory copy is updated at once.
        prefs().edit().putInt(key, value).apply();
    }

    public static int getIntegerFromPref(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    /**
     * Saves the current token; a null token removes the saved one.
     */
    public static void saveAccessTokenToPref() {
        prefs().edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public static void loadAccessTokenFromPref() {
        // Null when no token has ever been saved; SplashActivity then skips the token login.
        accessToken = prefs().getString(ACCESS_TOKEN, null);
    }

    /**
     * Rebuilds the menus; each Menu files itself under menusArray or modifierArray. A menu image
     * is taken from the downloaded menu images when there is one.
     */
    public static void ParseMenus(String json) {
        // Both lists are emptied first, so a second call replaces the menus rather than adding to
        // them. On a JSON error, the menus parsed before the bad entry remain.
        menusArray.clear();
        modifierArray.clear();
        try {
            JSONArray array = new JSONArray(json);
            // Images are looked up where the downloads were saved in app-specific external
            // storage. decodeFile returns null for a missing or unreadable file, so a menu can get
            // a null bitmap.
            File dir = new File(context.getExternalFilesDir(null), "images/menuimages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String image = obj.optString("image");
                Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, image).getPath());
                // name, id and modifier are read with getters that throw when the key is missing,
                // which ends the loop at that entry. image is optional.
                new Menu(obj.getString("name"), obj.getInt("id"), bitmap, obj.getString("modifier"), image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each menu with the products whose group id is its id; products of a modifier menu
     * become Modifiers.
     */
    public static void ParseItems(String json) {
        // Items are cleared menu by menu rather than by recreating the menus, so Menu objects and
        // their images survive a product reload.
        for (Menu m : menusArray) {
            m.items.clear();
        }
        for (Menu m : modifierArray) {
            m.items.clear();
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.getInt("id");
                int groupId = obj.getInt("group_id");
                String name = obj.getString("name");
                String description = obj.optString("description");
                double price = obj.getDouble("price");
                // Each product is built twice: once as an Item that keeps its image path, and once
                // as a Modifier without one. Each is offered to every menu of its list, and
                // Menu.addItem decides which it keeps. A missing id, group_id, name or price
                // throws and ends the loop at that product.
                Item item = new Item(id, name, description, price, null, groupId, obj.optString("image"));
                Item modifier = new Modifier(id, name, description, price, null, groupId);
                for (Menu m : menusArray) {
                    m.addItem(item);
                }
                for (Menu m : modifierArray) {
                    m.addItem(modifier);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void printRunTime() {
        // Integer division drops the remainder; for example, a gap of 2,500,700,000 ns logs 2500
        // ms.
        Log.i("Run time", "Startup took " + (endTime - startTime) / 1000000 + " ms");
    }

    /**
     * Only builds the dialog, so the caller must show it. The OK button just dismisses it.
     */
    public static AlertDialog buildNoInternetDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage("The menus could not be loaded. Check your connection and try again.")
                .setPositiveButton("OK", null)
                .create();
    }

    /**
     * Lowercase hex SHA-256 of the text's UTF-8 bytes.
     */
    public static String generateHash(String text) {
        try {
            // Each byte becomes two hex digits. %02x formats a negative byte by its unsigned
            // value, so (byte) -1 gives ff and the result is always 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static Intent newFacebookIntent(PackageManager pm, String url) {
        // A null url falls back to the network's home page.
        return socialIntent(pm, "com.facebook.katana", url != null ? url : "https://www.facebook.com/");
    }

    public static Intent newTwitterIntent(PackageManager pm, String url) {
        return socialIntent(pm, "com.twitter.android", url != null ? url : "https://twitter.com/");
    }

    public static Intent newInstagramIntent(PackageManager pm, String url) {
        return socialIntent(pm, "com.instagram.android", url != null ? url : "https://www.instagram.com/");
    }

    /**
     * Opens the page in the network's app when it is installed, else in a browser.
     */
    private static Intent socialIntent(PackageManager pm, String appPackage, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // getPackageInfo throws NameNotFoundException when the app is missing, which serves as
            // the installed test. setPackage then pins the intent to that app.
            pm.getPackageInfo(appPackage, 0);
            intent.setPackage(appPackage);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: any browser opens it
        }
        return intent;
    }

    /**
     * Saves the bytes at url as dirPath/fileName.
     */
    public static void DownloadImageFromHTTP(URL url, String fileName, String dirPath) {
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Any status other than 200 writes no file, and the folder is created only after a
            // 200.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            File dir = new File(dirPath);
            // mkdirs also creates missing parent folders, and its result is not checked. If the
            // folder cannot be made, FileOutputStream fails and the IOException is logged.
            dir.mkdirs();
            // try-with-resources closes both streams even when copy throws.
            try (InputStream in = con.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                copy(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a request to the server: a GET when body is null, else a POST of body. Returns the
     * response body, or null when the request fails or the server does not answer 200.
     */
    public static String sendRequest(String path, String body) {
        try {
            // path is appended to the Server string resource with no separator added, so callers
            // pass it without a leading slash and with any query already in place.
            URL url = new URL(context.getString(R.string.Server) + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The body must be written before getResponseCode, because that call completes the
            // request.
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode blocks until the server answers; for a GET this is where the
            // connection is made.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes);
                // The whole response is buffered in memory and decoded as UTF-8, whatever charset
                // the server declares.
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until read returns -1. A read can return fewer bytes than the
        // buffer holds, so only the first n bytes are written.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
