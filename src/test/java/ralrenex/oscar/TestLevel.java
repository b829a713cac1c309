package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;

import ralrenex.oscar.utils.ScreenListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A small level of the tests, written as JSON and played by a LevelController as the game plays
 * its levels, with level 1 chosen in the menu.
 */
public class TestLevel implements ScreenListener {
    /** The frames of the countdown before play */
    public static final int COUNTDOWN = 150;

    private static GameCanvas canvas;

    public final LevelModel model;
    public final LevelController controller;
    /** The exit codes the level has given */
    public final List<Integer> exits = new ArrayList<Integer>();

    /**
     * Loads the assets through the game's loading screen once, then clears the high scores and
     * chooses level 1 in a new menu.
     */
    public static void load() throws Exception {
        TestWindow.start();
        if (canvas == null) {
            final GDXRoot root = new GDXRoot();
            TestWindow.run(() -> {
                root.create();
                return null;
            });
            TestWindow.framesUntil(root, () -> root.getScreen() instanceof MenuScreen, 3000);
            TestWindow.run(() -> canvas = new GameCanvas());
        }
        TestWindow.run(() -> {
            Serializer.initHighScores();
            MenuScreen menu = new MenuScreen(canvas);
            menu.new LevelListener(0, menu, null).clicked(null, 0, 0);
            return null;
        });
    }

    /**
     * Writes a level and starts it, before its countdown.
     *
     * @param parts cacti, surfaces and enemies
     */
    public static TestLevel start(int lanes, float length, float spawnX, int spawnLane, float winX,
            int winLane, String... parts) throws Exception {
        StringBuilder obstacles = new StringBuilder();
        StringBuilder surfaces = new StringBuilder();
        StringBuilder enemies = new StringBuilder();
        for (String part : parts) {
            StringBuilder list = part.startsWith("o") ? obstacles : part.startsWith("s") ? surfaces : enemies;
            list.append(list.length() > 0 ? "," : "").append(part.substring(1));
        }
        final FileHandle file = Gdx.files.local("bin/test-level.JSON");
        file.writeString("{\"laneLength\":" + length + ",\"scaleX\":1.0,\"scaleY\":1.0,\"lanes\":" + lanes
                + ",\"spawn\":[" + spawnX + "," + (float) spawnLane + "],\"winTile\":{\"x\":" + winX
                + ",\"lane\":" + winLane + ",\"laneWidth\":1.5},\"obstacles\":[" + obstacles
                + "],\"surfaces\":[" + surfaces + "],\"enemies\":[" + enemies + "]}", false);
        return open(file);
    }

    /** Starts the level of a file, before its countdown. */
    public static TestLevel open(FileHandle file) throws Exception {
        return TestWindow.run(() -> new TestLevel(new LevelModel(file)));
    }

    public static String cactus(float x, int lane, float length) {
        return "o{\"x\":" + x + ",\"lane\":" + lane + ",\"length\":" + length + ",\"laneWidth\":1.5}";
    }

    public static String surface(String type, float x, int lane, float length) {
        return "s{\"x\":" + x + ",\"lane\":" + lane + ",\"length\":" + length
                + ",\"laneWidth\":1.5,\"type\":\"" + type + "\"}";
    }

    /** An enemy, whose waypoints are written by {@link #waypoint}. */
    public static String enemy(String type, float x, int lane, String dir, String... waypoints) {
        return "e{\"x\":" + x + ",\"lane\":" + lane + ",\"type\":\"" + type + "\",\"dir\":\"" + dir
                + "\",\"faceRight\":" + dir.equals("right") + ",\"waypoints\":["
                + String.join(",", waypoints) + "]}";
    }

    public static String waypoint(float x, int lane, String dir) {
        return "{\"x\":" + x + ",\"y\":" + (float) lane + ",\"dir\":\"" + dir + "\"}";
    }

    private TestLevel(LevelModel model) {
        this.model = model;
        controller = new LevelController(model, -1);
        controller.setCanvas(canvas);
        controller.reset();
        controller.setScreenListener(this);
        controller.show();
    }

    @Override
    public void exitScreen(Screen screen, int exitCode) {
        exits.add(exitCode);
    }

    public void frames(int count) throws Exception {
        TestWindow.frames(controller, count);
    }

    /** Draws frames until the condition holds, at most count; returns whether it holds. */
    public boolean framesUntil(BooleanSupplier until, int count) throws Exception {
        TestWindow.framesUntil(controller, until, count);
        return until.getAsBoolean();
    }

    public Ostrich oscar() {
        return controller.getAvatar();
    }

    /** Oscar's place in the level, whatever the scrolling */
    public float oscarX() {
        return oscar().getX() + controller.getLevelOffset();
    }

    public Enemy enemy(int index) {
        return model.getEnemies().get(index);
    }
}
