/*
 * Drives the level editor in a headless window with faked keys and mouse, checking the JSON it
 * saves. Each test runs frames in the background through a future while it answers the editor's
 * file dialog on the Swing thread. After that, edits are made one frame at a time. The helpers
 * find the dialog window, place objects by dragging along a lane, and search the parsed arrays for
 * expected entries.
 */
package levelEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;

import ralrenex.oscar.FakeInput;
import ralrenex.oscar.LevelModel;
import ralrenex.oscar.TestLevel;
import ralrenex.oscar.TestWindow;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The level editor as it starts: its file dialog, placing, deleting, scrolling and saving.
 */
public class EditorTest {
    private final FakeInput input = TestWindow.input;
    private EditorRoot root;

    @Before
    public void startTheEditor() throws Exception {
        TestWindow.start();
        root = new EditorRoot();
        // create runs on the window's thread; the lambda returns null because nothing is needed
        // back.
        TestWindow.run(() -> {
            root.create();
            return null;
        });
    }

    @Test
    public void anOpenedLevelIsEditedScrolledSavedAndOpensAndPlaysAgain() throws Exception {
        // The enemy expected at 22.5 in lane 1 and two of the four expected cacti are not placed
        // by this test, so they come from this file.
        open(new File("classes/levels/l01.JSON"));
        // By the assertions, NUM_1 places a basic enemy and NUM_2 a chaser, each where the drag
        // starts.
        place(Keys.NUM_1, 5, 5, 2);
        place(Keys.NUM_2, 9, 9, 2);
        place(Keys.NUM_3, 13, 13, 2);
        // Enemies placed before TAB are expected to face left; the tracker and waypoint placed
        // after it face right.
        input.tap(Keys.TAB);
        place(Keys.NUM_4, 17, 17, 2);
        place(Keys.NUM_8, 20, 20, 2);
        // A strip spans the drag: 3 to 6 saves a cactus at 3 of length 3, and 14 to 18 saves rocks
        // of length 4.
        place(Keys.NUM_5, 3, 6, 0);
        place(Keys.NUM_6, 14, 18, 0);
        // Dragging backwards from 8 to 6 is expected as mud starting at the smaller end, 6, with
        // length 2.
        place(Keys.NUM_7, 8, 6, 1);
        place(Keys.NUM_9, 20, 20, 0);
        place(Keys.NUM_0, 1, 1, 1);
        // The follower goes again.
        input.moveTo(13 * 50, 600 - (int) (LevelModel.laneToYPos(2) * 50));
        input.holdButton(Buttons.RIGHT);
        TestWindow.frames(root, 1);
        input.releaseButton(Buttons.RIGHT);
        // Holding RIGHT for 40 frames scrolls the view, so the cactus dragged next at 10 is
        // expected at 22, 12 units on. A drag of no length still saves length 1.
        input.hold(Keys.RIGHT);
        TestWindow.frames(root, 40);
        input.release(Keys.RIGHT);
        place(Keys.NUM_5, 10, 10, 2);

        File saved = save("edited.JSON");
        JSONObject level = read(saved);
        assertEquals("[1.0,1.0]", level.get("spawn").toString());
        assertObject(level.get("winTile"), 20, 0);
        JSONArray enemies = (JSONArray) level.get("enemies");
        assertEquals(4, enemies.size());
        assertEnemy(enemies, "basic", 22.5f, 1, "right");
        assertEnemy(enemies, "basic", 5, 2, "left");
        assertEnemy(enemies, "chaser", 9, 2, "left");
        JSONObject tracker = assertEnemy(enemies, "tracker", 17, 2, "right");
        JSONObject waypoint = (JSONObject) ((JSONArray) tracker.get("waypoints")).get(0);
        assertEquals(20, (Double) waypoint.get("x"), 0.01);
        assertEquals("right", waypoint.get("dir"));
        JSONArray cacti = (JSONArray) level.get("obstacles");
        assertEquals(4, cacti.size());
        assertStrip(cacti, 3, 0, 3);
        assertStrip(cacti, 22, 2, 1);
        JSONArray surfaces = (JSONArray) level.get("surfaces");
        assertEquals("rocks", assertStrip(surfaces, 14, 0, 4).get("type"));
        assertEquals("mud", assertStrip(surfaces, 6, 1, 2).get("type"));

        input.tap(Keys.ESCAPE);
        TestWindow.frames(root, 1);
        assertTrue(TestWindow.quit());

        // A fresh editor opens the saved file and saves it again, and the two files must parse
        // equal.
        startTheEditor();
        open(saved);
        assertEquals("the same level again", level, read(save("resaved.JSON")));

        // Holding RIGHT past the countdown should move Oscar from his spawn at x 1 beyond 1.5,
        // still in lane 1, with all four enemies present.
        TestLevel.load();
        TestLevel game = TestLevel.open(Gdx.files.absolute(saved.getAbsolutePath()));
        input.hold(Keys.RIGHT);
        game.frames(TestLevel.COUNTDOWN + 20);
        assertEquals(1, game.oscar().getLane());
        assertTrue(game.oscarX() > 1.5f);
        assertEquals(4, game.model.getEnemies().size());
        assertFalse(game.controller.isFailure());
    }

    @Test
    public void aCancelledDialogGivesABlankLevel() throws Exception {
        // Cancelling the dialog should still bring up the editor screen, with a blank level.
        Future<Integer> loading = TestWindow.framesLater(root, () -> root.getScreen() instanceof EditorController, 3000);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        loading.get(1, TimeUnit.MINUTES);

        JSONObject level = read(save("blank.JSON"));
        assertEquals(4L, level.get("lanes"));
        assertEquals("[2.0,0.0]", level.get("spawn").toString());
        // The win tile is expected two units before the lane's end.
        assertObject(level.get("winTile"), (Double) level.get("laneLength") - 2, 0);
        assertTrue(((JSONArray) level.get("enemies")).isEmpty());
        assertTrue(((JSONArray) level.get("obstacles")).isEmpty());
        assertTrue(((JSONArray) level.get("surfaces")).isEmpty());
    }

    /** Loads the editor and opens the file in its dialog. */
    private void open(File file) throws Exception {
        // The frames start before the dialog is answered, so the editor keeps running while the
        // Swing thread handles the selection. The wait is capped at one minute.
        Future<Integer> loading = TestWindow.framesLater(root, () -> root.getScreen() instanceof EditorController, 3000);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file.getAbsoluteFile());
            chooser.approveSelection();
        });
        loading.get(1, TimeUnit.MINUTES);
    }

    /** Saves through S and the save dialog. */
    private File save(String name) throws Exception {
        File file = new File("bin", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        input.tap(Keys.S);
        Future<Integer> saving = TestWindow.framesLater(root, null, 1);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        saving.get(1, TimeUnit.MINUTES);
        return file;
    }

    /** Chooses what a number key places, and drags from x1 to x2 in the lane. */
    private void place(int key, int x1, int x2, int lane) throws Exception {
        // The lane's world y becomes window pixels counted from the top: 50 pixels a unit,
        // subtracted from 600.
        int y = 600 - (int) (LevelModel.laneToYPos(lane) * 50);
        input.tap(key);
        input.moveTo(x1 * 50, y);
        input.holdButton(Buttons.LEFT);
        // Press, drag and release each get their own frame, so the editor sees them as separate
        // steps.
        TestWindow.frames(root, 1);
        input.moveTo(x2 * 50, y);
        TestWindow.frames(root, 1);
        input.releaseButton(Buttons.LEFT);
        TestWindow.frames(root, 1);
    }

    private static JFileChooser chooser() throws InterruptedException {
        // Polls up to 600 times at 100 ms, about a minute, because the dialog appears some time
        // after the editor asks for it.
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                JFileChooser chooser = window.isShowing() ? find(window) : null;
                if (chooser != null) {
                    return chooser;
                }
            }
            Thread.sleep(100);
        }
        fail("no file dialog");
        return null;
    }

    private static JFileChooser find(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JFileChooser) {
                return (JFileChooser) component;
            }
            if (component instanceof Container) {
                JFileChooser chooser = find((Container) component);
                if (chooser != null) {
                    return chooser;
                }
            }
        }
        return null;
    }

    private static JSONObject read(File file) throws Exception {
        try (FileReader reader = new FileReader(file)) {
            return (JSONObject) new JSONParser().parse(reader);
        }
    }

    /**
     * json-simple parses numbers with a fraction as Double and whole numbers as Long, so lane is
     * compared as a long.
     */
    private static void assertObject(Object object, double x, long lane) {
        assertEquals(x, (Double) ((JSONObject) object).get("x"), 0.01);
        assertEquals(lane, ((JSONObject) object).get("lane"));
    }

    /**
     * Matches the first enemy by type, lane and x within 0.01, then checks its direction. The
     * match is returned so the caller can read more fields.
     */
    private static JSONObject assertEnemy(JSONArray enemies, String type, float x, long lane, String dir) {
        for (Object o : enemies) {
            JSONObject enemy = (JSONObject) o;
            if (enemy.get("type").equals(type) && enemy.get("lane").equals(lane)
                    && Math.abs((Double) enemy.get("x") - x) < 0.01) {
                assertEquals(dir, enemy.get("dir"));
                return enemy;
            }
        }
        fail("no " + type + " at " + x + " in lane " + lane);
        return null;
    }

    /**
     * Matches by lane and x alone, then checks the length. The strip is returned so the caller can
     * read its type.
     */
    private static JSONObject assertStrip(JSONArray strips, float x, long lane, float length) {
        for (Object o : strips) {
            JSONObject strip = (JSONObject) o;
            if (strip.get("lane").equals(lane) && Math.abs((Double) strip.get("x") - x) < 0.01) {
                assertEquals(length, (Double) strip.get("length"), 0.01);
                return strip;
            }
        }
        fail("nothing at " + x + " in lane " + lane);
        return null;
    }
}
