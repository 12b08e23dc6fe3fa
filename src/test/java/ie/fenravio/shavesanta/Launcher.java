package ie.fenravio.shavesanta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: opens MainActivity from a deep link as Android does, drives it through its lifecycle
 * and prints the app's log. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    static final String LINK = "shavesanta://open?~channel=facebook&~feature=sharing&level=3";

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
