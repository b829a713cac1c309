package ralrenex.oscar.utils;

import com.badlogic.gdx.Screen;

/**
 * A listener that a screen tells when it is done, so the root can switch to the next screen.
 */
public interface ScreenListener {
    /**
     * Called when the screen wants to exit.
     *
     * @param screen   The screen that is done
     * @param exitCode What the screen asks for next
     */
    public void exitScreen(Screen screen, int exitCode);
}
