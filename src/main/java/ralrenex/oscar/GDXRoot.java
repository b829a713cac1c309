package ralrenex.oscar;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

import ralrenex.oscar.utils.ScreenListener;

/**
 * The game: loads the assets, then moves between the menu and the levels.
 */
public class GDXRoot extends Game implements ScreenListener {
    /** Drawing context shared by every screen */
    private GameCanvas canvas;
    /** Shown while the assets load */
    private LoadingScreen loading;
    private MenuScreen menu;
    /** The level being played; the first one only queues the assets */
    private LevelController controller;

    private AssetManager manager = new AssetManager();

    public GDXRoot() {
        FileHandleResolver resolver = new InternalFileHandleResolver();
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
    }

    @Override
    public void create() {
        Serializer.HIGH_SCORE_FILE = Gdx.files.local(Serializer.HIGH_SCORE_PATH);
        if (!Serializer.HIGH_SCORE_FILE.exists()) {
            Serializer.initHighScores();
        }
        canvas = new GameCanvas();
        loading = new LoadingScreen(canvas, manager, 1);
        controller = new LevelController(null, -1);
        controller.preLoadContent(manager);
        loading.setScreenListener(this);
        setScreen(loading);
    }

    @Override
    public void exitScreen(Screen screen, int exitCode) {
        if (screen == loading) {
            controller.loadContent(manager);
            loading.dispose();
            loading = null;
            showMenu();
        } else if (screen == menu) {
            if (exitCode == LevelController.EXIT_NEXT) {
                LevelController.menuMusic.stop();
                LevelController.backgroundMusic.loop();
                startLevel();
            } else {
                Gdx.app.exit();
            }
        } else if (exitCode == LevelController.EXIT_NEXT) {
            if (menu.getChosenLevel() + 1 < MenuScreen.getNumLevels()) {
                menu.incrChosenLevel();
                startLevel();
            } else {
                showMenu();
            }
        } else if (exitCode == LevelController.EXIT_RESTART) {
            controller.reset();
        } else if (exitCode == LevelController.EXIT_MENU) {
            showMenu();
        } else if (exitCode == LevelController.EXIT_QUIT) {
            Gdx.app.exit();
        }
    }

    /**
     * Shows a new menu, which takes the keyboard and mouse.
     */
    private void showMenu() {
        LevelController.backgroundMusic.stop();
        LevelController.menuMusic.loop();
        menu = new MenuScreen(canvas);
        // The buttons keep the listener they are given in create().
        menu.setScreenListener(this);
        menu.create();
        setScreen(menu);
    }

    /**
     * Starts the level chosen in the menu.
     */
    private void startLevel() {
        // The menu's buttons and name field stay where they are, so they must stop taking input.
        Gdx.input.setInputProcessor(null);
        LevelModel levelModel = new LevelModel(Gdx.files.internal(menu.getPath()));
        controller = new LevelController(levelModel, menu.isTutorial() ? menu.getChosenLevel() : -1);
        controller.setCanvas(canvas);
        controller.reset();
        controller.setScreenListener(this);
        setScreen(controller);
    }
}
