/*
 * Checks the launch path. With the server up, launch() ends on the task-selection screen with the
 * menus, products and modifiers loaded into ResourceManager and the product images saved under the
 * external files directory. With the server down, the splash screen shows an alert and starts no
 * activity.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.syvaria.valeanuandrei.toasted.Parts.TaskSelectionFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLoadsTheShopAndOpensTheMainScreen() throws Exception {
        ToastedMainActivity main = launch();

        assertTrue(shown(main) instanceof TaskSelectionFragment);
        // The loaded counts follow the server's data: 3 menus, 1 modifier entry, and a first menu
        // named Burgers with 3 items.
        assertEquals(3, ResourceManager.menusArray.size());
        assertEquals(1, ResourceManager.modifierArray.size());
        assertEquals("Burgers", ResourceManager.menusArray.get(0).getName());
        assertEquals(3, ResourceManager.menusArray.get(0).items.size());
        // The first launch saved the images, so the menus carry them.
        assertTrue(new File(main.getExternalFilesDir(null), "images/products/classic_burger.png").exists());
        assertTrue(ResourceManager.menusArray.get(0).getImage() != null);
    }

    @Test
    public void launcherShowsTheNoInternetDialogWhenTheServerIsDown() throws Exception {
        server.stop();
        server = null;
        // Built directly instead of through launch(), since no main screen follows. waitFor polls
        // until the alert has been created.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
