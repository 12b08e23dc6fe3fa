/*
 * Launches MainActivity from the shared link and checks the screen it builds and where the link
 * goes. The view tree is walked from the content frame, and the link checks read the log and the
 * recorded native call.
 */
package ie.fenravio.shavesanta;

import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchBuildsTheScreenAndHandsOnTheLink() {
        MainActivity activity = launch();

        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // The game frame is the content frame's first child and holds exactly three views in
        // order: the GL surface, the spinner's holder and the bar's holder.
        ViewGroup gameFrame = (ViewGroup) frame.getChildAt(0);
        assertEquals(3, gameFrame.getChildCount());
        assertTrue(gameFrame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(gameFrame.getChildAt(1).findViewById(R.id.progress_spinner));
        assertNotNull(gameFrame.getChildAt(2).findViewById(R.id.progress_bar));
        assertNotNull(activity.getLoadingBar());

        // The link's level parameter shows up in the log as a JSON string pair, so the value "3"
        // is quoted.
        assertTrue(logged("BRANCH SDK", "\"level\":\"3\""));
        // The native handler gets the launch link unchanged.
        assertEquals(TestSupport.LINK, awaitCall("nativeOnOpenURLHandled").args[0]);
    }
}
