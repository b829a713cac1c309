/*
 * Starts the level editor as a libGDX Game. It builds the canvas and a loading screen, queues
 * level assets through a level controller, and shows the loading screen first. When that screen
 * exits, the queued assets are collected and a Swing file dialog chooses between opening a level
 * file and starting a blank level. The chosen editor screen is then given the shared canvas and
 * this object as its listener. Any later exit with the quit code closes the application.
 */
package levelEditor;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

import ralrenex.oscar.GameCanvas;
import ralrenex.oscar.LevelController;
import ralrenex.oscar.LevelModel;
import ralrenex.oscar.LoadingScreen;
import ralrenex.oscar.utils.ScreenListener;

import javax.swing.JFileChooser;

public class EditorRoot extends Game implements ScreenListener {

    /** Drawing context to handle textures AND FONTS for us! */
    private GameCanvas canvas;
    /** Player mode for when we are loading in a level */
    private LoadingScreen loading;

    /**
     * Shared by the loading screen and the level controller, so the assets queued in create are
     * the ones loadContent reads afterwards.
     */
    private AssetManager manager = new AssetManager();
    private LevelModel levelModel;

    private LevelController levelController;
    private EditorController editorController;

    public EditorRoot() {
        // The FreeType loaders must be registered before any .ttf font is queued, or the manager
        // has no loader for BitmapFont files with that suffix.
        FileHandleResolver resolver = new InternalFileHandleResolver();
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
    }

    @Override
    public void create() {
        canvas = new GameCanvas();
        loading = new LoadingScreen(canvas, manager, 1);
        //for preloading content
        levelController = new LevelController(levelModel,-1);
        // Queues assets on the shared manager before the loading screen is shown.
        levelController.preLoadContent(manager);
        // Makes exitScreen run when the loading screen finishes.
        loading.setScreenListener(this);
        setScreen(loading);
    }

    @Override
    public void exitScreen(Screen screen, int exitCode) {
        // An exit from the loading screen is handled the same way whatever its exit code.
        if(screen == loading){
            levelController.loadContent(manager);
            // Let the user pick a level file to edit, or start from a blank level.
            final JFileChooser fc = new JFileChooser();
            // Only a confirmed selection returns APPROVE_OPTION; cancelling or closing the dialog
            // leads to a blank level.
            if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                levelModel = new LevelModel(new FileHandle(fc.getSelectedFile()));
                EditorController ec = new EditorController(levelModel);
                ec.setCanvas(canvas);
                ec.reset();
                ec.setScreenListener(this);
                setScreen(ec);
            } else {
                levelModel = new LevelModel(true);
                editorController = new EditorController();
                editorController.setCanvas(canvas);
                editorController.reset();
                editorController.setScreenListener(this);
                setScreen(editorController);
            }
            // Nulling the field means later exits never match the loading branch and go to the
            // exit-code check instead.
            loading.dispose();
            loading = null;
        }else if(exitCode == LevelController.EXIT_QUIT){
            Gdx.app.exit();
        }

    }
}
