package ralrenex.oscar;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard and mouse of the tests: keys and buttons are held or tapped by the test, and the
 * input processor the game sets is kept so the test can send it events.
 */
public class FakeInput extends MockInput {
    private final Set<Integer> held = new HashSet<Integer>();
    private final Set<Integer> pressed = new HashSet<Integer>();
    private final Set<Integer> buttons = new HashSet<Integer>();
    private boolean touched;
    private int x;
    private int y;
    private InputProcessor processor;

    /** Holds a key down from the next frame on. */
    public void hold(int key) {
        held.add(key);
        pressed.add(key);
    }

    public void release(int key) {
        held.remove(key);
    }

    /** Presses and releases a key within the next frame. */
    public void tap(int key) {
        pressed.add(key);
    }

    /** Moves the mouse, in window pixels from the top left. */
    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void holdButton(int button) {
        buttons.add(button);
        touched = true;
    }

    public void releaseButton(int button) {
        buttons.remove(button);
    }

    /** Forgets what happened only in the frame that has just been drawn. */
    public void endFrame() {
        pressed.clear();
        touched = false;
    }

    public void reset() {
        held.clear();
        buttons.clear();
        endFrame();
    }

    @Override
    public boolean isKeyPressed(int key) {
        return held.contains(key);
    }

    @Override
    public boolean isKeyJustPressed(int key) {
        return pressed.contains(key);
    }

    @Override
    public boolean isButtonPressed(int button) {
        return buttons.contains(button);
    }

    @Override
    public boolean isTouched() {
        return !buttons.isEmpty();
    }

    @Override
    public boolean justTouched() {
        return touched;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    @Override
    public InputProcessor getInputProcessor() {
        return processor;
    }
}
