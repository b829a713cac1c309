package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Reads the keyboard for a level, once a frame.
 *
 * Left and Right move, Up and Down switch lanes while held. Space (the egg), Escape (pause) and D
 * (debug) count only on the frame their key goes down.
 */
public class InputController {
    private static InputController theController;

    private float horizontal;
    private float vertical;
    private boolean secondPressed;
    private boolean exitPressed;
    private boolean debugPressed;

    public static InputController getInstance() {
        if (theController == null) {
            theController = new InputController();
        }
        return theController;
    }

    /**
     * Reads the keys for this frame.
     *
     * @param bounds The bounds of the world
     * @param scale  The pixels per world unit
     */
    public void readInput(Rectangle bounds, Vector2 scale) {
        horizontal = 0;
        if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
            horizontal += 1;
        }
        if (Gdx.input.isKeyPressed(Keys.LEFT)) {
            horizontal -= 1;
        }
        vertical = 0;
        if (Gdx.input.isKeyPressed(Keys.UP)) {
            vertical += 1;
        }
        if (Gdx.input.isKeyPressed(Keys.DOWN)) {
            vertical -= 1;
        }
        secondPressed = Gdx.input.isKeyJustPressed(Keys.SPACE);
        exitPressed = Gdx.input.isKeyJustPressed(Keys.ESCAPE);
        debugPressed = Gdx.input.isKeyJustPressed(Keys.D);
    }

    /** -1 for left, 1 for right, 0 for neither or both */
    public float getHorizontal() {
        return horizontal;
    }

    /** 1 for up, -1 for down, 0 for neither or both */
    public float getVertical() {
        return vertical;
    }

    public boolean didSecondary() {
        return secondPressed;
    }

    public boolean didExit() {
        return exitPressed;
    }

    /** Clears the pause press of this frame once it has been handled. */
    public void setExit() {
        exitPressed = false;
    }

    public boolean didDebug() {
        return debugPressed;
    }
}
