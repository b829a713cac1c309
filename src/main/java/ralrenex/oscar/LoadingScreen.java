package ralrenex.oscar;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import ralrenex.oscar.utils.ScreenListener;

/**
 * Loads the queued assets a little each frame and shows how far it has come.
 *
 * Once everything is loaded it tells its listener with exit code 0.
 */
public class LoadingScreen implements Screen {
    private GameCanvas canvas;
    private AssetManager manager;
    /** Milliseconds of loading each frame */
    private int budget;
    private ScreenListener listener;
    private BitmapFont font = new BitmapFont();

    public LoadingScreen(GameCanvas canvas, AssetManager manager, int budget) {
        this.canvas = canvas;
        this.manager = manager;
        this.budget = budget;
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void render(float delta) {
        boolean done = manager.update(budget);
        canvas.clear();
        canvas.begin();
        canvas.drawTextCentered("Loading " + (int) (manager.getProgress() * 100) + " %", font, 0);
        canvas.end();
        if (done) {
            listener.exitScreen(this, 0);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        font.dispose();
    }
}
