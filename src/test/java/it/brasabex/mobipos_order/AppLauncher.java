package it.brasabex.mobipos_order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import it.brasabex.mobipos_order.activities.SplashScreen;
import stubs.pos.PosServerStub;

/**
 * The app's start on this machine, where Robolectric is the Android host: the POS stand-in on
 * 127.0.0.1, then SplashScreen as the launcher opens it, the permissions granted as a user
 * accepting the dialog would, and the screen that comes up shown (texts and target/screen.png).
 * Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void avvia() throws Exception {
        PosServerStub server = AppHarness.avviaServer(new File("target/pos-stub.log"));
        try {
            AppHarness.installa();
            SplashScreen splash = AppHarness.avvia(SplashScreen.class, new Intent());
            ShadowActivity.PermissionsRequest richiesta = shadowOf(splash).getLastRequestedPermission();
            AppHarness.concedi();
            if (richiesta != null) {
                splash.onRequestPermissionsResult(richiesta.requestCode, richiesta.requestedPermissions,
                        new int[richiesta.requestedPermissions.length]);
                AppHarness.attendi();
            }
            Activity schermo = splash;
            for (Activity a = AppHarness.prossima(); a != null; a = AppHarness.prossima())
                schermo = a;
            View root = schermo.getWindow().getDecorView();
            System.out.println("== " + schermo.getClass().getSimpleName() + " ==");
            System.out.print(AppHarness.testi(root));
            File png = new File("target/screen.png");
            AppHarness.screenshot(root, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
