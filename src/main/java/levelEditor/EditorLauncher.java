/*
 * Opens a 1200 by 600 pixel desktop window and gives it to EditorRoot, which drives the editor
 * from then on.
 */
package levelEditor;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Starts the level editor in a window.
 */
public class EditorLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 1200;
        config.height = 600;
        // Building the application starts its loop with this listener.
        new LwjglApplication(new EditorRoot(), config);
    }
}
