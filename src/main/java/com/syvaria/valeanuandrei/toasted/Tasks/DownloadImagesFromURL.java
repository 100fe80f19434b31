/*
 * Downloads a list of image URLs into app-specific external storage, under a products or
 * menu-images folder chosen by typeOfItem. Each file name is the URL with the server string and
 * the matching assets folder stripped off. On success, onPostExecute sets the ResourceManager flag
 * for that type. For products it then starts parsing ResourceManager.productsJson, so that parse
 * runs only after the product images are stored.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.net.URL;
import java.util.ArrayList;

public class DownloadImagesFromURL extends AsyncTask<ArrayList<URL>, Integer, Boolean> {

    private Activity activity;
    private ProgressBar progressBar;

    /*
        0 - product
        1 - menuImage
     */
    private int typeOfItem;

    private URL url;

    public DownloadImagesFromURL(Activity activity, int typeOfItem) {
        super();
        this.activity = activity;
        // Looked up when the task is built, so the activity's layout must already contain
        // R.id.progressBar.
        this.progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        this.typeOfItem = typeOfItem;
    }

    @Override
    protected Boolean doInBackground(ArrayList<URL>... arrayLists) {
        // Only the first list passed to execute is used; any further lists are ignored.
        ArrayList<URL> listOfUrls = arrayLists[0];
        String filesPath = null;
        if(typeOfItem == 0){
            filesPath = activity.getExternalFilesDir(null).toString() + "/images/products";
        }else if(typeOfItem == 1){
            filesPath = activity.getExternalFilesDir(null).toString() + "/images/menuimages";
        }

        // Any typeOfItem other than 0 or 1 leaves filesPath null, so nothing is downloaded and the
        // task reports failure.
        if(filesPath != null){
            for(URL i : listOfUrls){
                if(typeOfItem == 0){ //products
                    // For example, a URL made of the server string followed by
                    // assets/images/menu_items/a.png is saved under the name a.png in the products
                    // folder.
                    ResourceManager.DownloadImageFromHTTP(
                            i,
                            i.toString().replace(activity.getString(R.string.Server) + "assets/images/menu_items/", ""),
                            filesPath);
                }else{ //menu images
                    ResourceManager.DownloadImageFromHTTP(
                            i,
                            i.toString().replace(activity.getString(R.string.Server) + "assets/images/menu_groups/", ""),
                            filesPath);
                }
            }

            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        // The bar jumps to 50 before the download starts and to 100 only after it succeeds.
        progressBar.setProgress(50);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(success){
            progressBar.setProgress(100);
            if(typeOfItem == 0) {
                ResourceManager.productImagesDownloaded = true;
                // Runs on the UI thread after every product image has been written, so the parser
                // can rely on the files being present.
                ResourceManager.ParseItems(ResourceManager.productsJson); //start parsing the json
            }else if(typeOfItem == 1){
                ResourceManager.menuImagesDownloaded = true;

            }
        }else{
            Log.d("DownloadImages", "Something went wrong when downloading the images.");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
    }
}
