/*
 * Runs startup in stages. onCreate fills ResourceManager's context and screen size and starts a
 * task that fetches the menu and product JSON. onPostExecute then picks the next stage: the
 * no-internet dialog, the image downloads or the login. Every other path ends in openMainActivity,
 * which closes this screen. When the fetch fails, only the dialog is shown and the app stays here.
 */
package com.syvaria.valeanuandrei.toasted;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.syvaria.valeanuandrei.toasted.Parts.Constants;
import com.syvaria.valeanuandrei.toasted.Tasks.DownloadImagesFromURL;
import com.syvaria.valeanuandrei.toasted.Tasks.LoginTask;
import com.syvaria.valeanuandrei.toasted.ToastedUtils.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The launcher: sets ResourceManager up, loads the menus and products, downloads their images on
 * the first launch, logs a saved access token back in, then opens ToastedMainActivity.
 */
public class SplashActivity extends Activity implements LoginTask.OnLoginListener {

    /**
     * Created on the main thread, so posted runnables run there too, the same thread that reads
     * the download flags.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // context is set before the task starts because sendRequest in doInBackground reads it.
        ResourceManager.startTime = System.nanoTime();
        ResourceManager.context = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ResourceManager.screenWidth = metrics.widthPixels;
        ResourceManager.screenHeight = metrics.heightPixels;
        ResourceManager.imageLoader = new ImageLoader(this);

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The two requests run one after the other on the background thread; if either
                // fails, the whole load counts as failed.
                ResourceManager.menusJson = ResourceManager.sendRequest("orderingRequests/getMenus.php", null);
                ResourceManager.productsJson = ResourceManager.sendRequest("orderingRequests/getProducts.php", null);
                return ResourceManager.menusJson != null && ResourceManager.productsJson != null;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (!loaded) {
                    ResourceManager.buildNoInternetDialog(SplashActivity.this).show();
                } else if (ResourceManager.getIntegerFromPref(Constants.FIRST_TIME_FLAG, 1) != 0) {
                    downloadImages();
                } else {
                    logIn();
                }
            }
        }.execute();
    }

    /**
     * Downloads the menu images (type 1) and the product images (type 0), then logs in once both
     * are saved.
     */
    private void downloadImages() {
        ResourceManager.menuImagesDownloaded = false;
        ResourceManager.productImagesDownloaded = false;
        // Both tasks start at once, each given the URLs built from the JSON fetched in onCreate.
        new DownloadImagesFromURL(this, 1).execute(imageUrls(ResourceManager.menusJson, "assets/images/menu_groups/"));
        new DownloadImagesFromURL(this, 0).execute(imageUrls(ResourceManager.productsJson, "assets/images/menu_items/"));
        // Checks the flags immediately and then reposts itself every 100 ms. logIn therefore runs
        // once, at the first check that finds both true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ResourceManager.menuImagesDownloaded && ResourceManager.productImagesDownloaded) {
                    logIn();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    private ArrayList<URL> imageUrls(String json, String folder) {
        ArrayList<URL> urls = new ArrayList<URL>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String image = array.getJSONObject(i).optString("image");
                // Entries without an image add no URL.
                if (image.length() > 0) {
                    urls.add(new URL(getString(R.string.Server) + folder + image));
                }
            }
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
        return urls;
    }

    private void logIn() {
        ResourceManager.loadAccessTokenFromPref();
        // Without a saved token the main screen opens with isLoggedIn still false.
        if (ResourceManager.accessToken != null) {
            new LoginTask(this, this).execute(ResourceManager.accessToken);
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onLoginSuccess() {
        ResourceManager.isLoggedIn = true;
        openMainActivity();
    }

    @Override
    public void onLoginFail() {
        // A failed token login still opens the main screen, and isLoggedIn stays false.
        openMainActivity();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, ToastedMainActivity.class));
        // finish removes this screen, so pressing Back in the main screen does not return here.
        finish();
    }
}
