package ralrenex.oscar;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Assume;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The one window of the tests (under Xvfb where there is no screen). Test code runs on its thread,
 * where OpenGL and Box2D work, and the game reads the keyboard and mouse from {@link #input}.
 */
public final class TestWindow {
    /** The keyboard and mouse of the game during the tests */
    public static final FakeInput input = new FakeInput();
    /** The length of a frame, as the game runs at 60 frames a second */
    private static final long FRAME_MILLIS = 1000 / 60;

    private static LwjglApplication app;
    /** Whether the game asked to quit since the last start() */
    private static volatile boolean quit;

    private TestWindow() {
    }

    /**
     * Opens the window once, and clears the input and the quit request. A test that needs the
     * window is skipped where libGDX 1.5.5 has no natives.
     */
    public static synchronized void start() throws InterruptedException {
        String arch = System.getProperty("os.arch");
        Assume.assumeTrue("skipped: libGDX 1.5.5 ships natives for x86 and x86_64 only, not " + arch,
                arch.matches("x86|i386|amd64|x86_64"));
        if (app == null) {
            LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
            config.width = 1200;
            config.height = 600;
            config.forceExit = false;
            final CountDownLatch created = new CountDownLatch(1);
            app = new LwjglApplication(new ApplicationAdapter() {
                @Override
                public void create() {
                    created.countDown();
                }
            }, config) {
                @Override
                public void exit() {
                    quit = true;
                }
            };
            created.await();
        }
        Gdx.input = input;
        quit = false;
        input.reset();
    }

    /** Whether the game asked to quit since the last start() */
    public static boolean quit() {
        return quit;
    }

    /** Runs the task on the window's thread, without waiting for it. */
    public static <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<T>(task);
        app.postRunnable(future);
        return future;
    }

    /** Runs the task on the window's thread and returns its result. */
    public static <T> T run(Callable<T> task) throws Exception {
        return submit(task).get(5, TimeUnit.MINUTES);
    }

    /**
     * Draws frames of the listener at 60 a second, on the window's thread.
     */
    public static void frames(final ApplicationListener listener, int count) throws Exception {
        framesUntil(listener, null, count);
    }

    /**
     * Draws frames of the screen at 60 a second, on the window's thread.
     */
    public static void frames(Screen screen, int count) throws Exception {
        framesUntil(screen, null, count);
    }

    /**
     * Draws frames of the listener until the condition holds or count frames are drawn.
     *
     * @return the number of frames drawn
     */
    public static int framesUntil(final ApplicationListener listener, BooleanSupplier until, int count)
            throws Exception {
        return framesUntil(new Runnable() {
            public void run() {
                listener.render();
            }
        }, until, count);
    }

    /**
     * Draws frames of the screen until the condition holds or count frames are drawn.
     *
     * @return the number of frames drawn
     */
    public static int framesUntil(final Screen screen, BooleanSupplier until, int count) throws Exception {
        return framesUntil(new Runnable() {
            public void run() {
                screen.render(1 / 60f);
            }
        }, until, count);
    }

    /**
     * Draws frames of the listener until the condition holds or count frames are drawn, without
     * waiting for them: for frames that open a dialog, which blocks the window's thread.
     */
    public static Future<Integer> framesLater(final ApplicationListener listener, BooleanSupplier until,
            int count) {
        return submit(frameLoop(new Runnable() {
            public void run() {
                listener.render();
            }
        }, until, count));
    }

    private static int framesUntil(Runnable frame, BooleanSupplier until, int count) throws Exception {
        return run(frameLoop(frame, until, count));
    }

    private static Callable<Integer> frameLoop(final Runnable frame, final BooleanSupplier until,
            final int count) {
        return new Callable<Integer>() {
            public Integer call() throws InterruptedException {
                int i = 0;
                while (i < count && (until == null || !until.getAsBoolean())) {
                    long start = System.currentTimeMillis();
                    frame.run();
                    // Draws the frame now, as the window does after each frame of the game.
                    Gdx.gl.glFinish();
                    input.endFrame();
                    i++;
                    Thread.sleep(Math.max(0, FRAME_MILLIS - (System.currentTimeMillis() - start)));
                }
                return i;
            }
        };
    }

    /** Clicks the button with the text on the stage that has the input. */
    public static void click(String text) throws Exception {
        click((Stage) input.getInputProcessor(), text);
    }

    /**
     * Clicks where the button with the text is on the stage; the click goes to what has the input
     * now, if anything.
     */
    public static void click(final Stage stage, final String text) throws Exception {
        run(new Callable<Void>() {
            public Void call() {
                InputProcessor processor = input.getInputProcessor();
                for (Actor actor : stage.getActors()) {
                    if (processor != null && actor instanceof TextButton
                            && ((TextButton) actor).getText().toString().equals(text)) {
                        Vector2 centre = actor.localToStageCoordinates(
                                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
                        stage.stageToScreenCoordinates(centre);
                        processor.touchDown((int) centre.x, (int) centre.y, 0, 0);
                        processor.touchUp((int) centre.x, (int) centre.y, 0, 0);
                    }
                }
                return null;
            }
        });
    }
}
