/*
 * Drives a whole GDXRoot frame by frame through TestWindow: from its loading screen into the menu,
 * then through menu clicks, the 18 level screens, the pause menu and the high-score table. Before
 * each test, startTheGame deletes the local high-score file, so scores start empty. The tests read
 * the screen in two ways: by the root's current Screen, or by sampling framebuffer pixels with
 * red. Keys and clicks go through the shared FakeInput. Two Music fakes replace LevelController's
 * static sounds, so each test can check which one loops.
 */
package ralrenex.oscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;

/**
 * The game as it starts: loading, the menu, the levels one after another, the high scores.
 */
public class GameTest {
    /**
     * The same FakeInput that TestWindow holds; getInputProcessor gives the processor now in use,
     * which the menu tests cast to Stage.
     */
    private final FakeInput input = TestWindow.input;
    private GDXRoot root;

    /** A sound that tells whether it is looping */
    private static class Music extends MockSound {
        /**
         * Set by loop and cleared by stop, so it shows only which of the two calls came last.
         */
        boolean looping;

        @Override
        public long loop() {
            looping = true;
            return 0;
        }

        @Override
        public void stop() {
            looping = false;
        }
    }

    /**
     * Runs before every test; the high-score file is deleted before the root is created so no
     * scores carry over between tests.
     */
    @Before
    public void startTheGame() throws Exception {
        TestWindow.start();
        Gdx.files.local(Serializer.HIGH_SCORE_PATH).delete();
        root = new GDXRoot();
        TestWindow.run(() -> {
            root.create();
            return null;
        });
        // One frame shows the LoadingScreen; framesUntil then allows up to 3000 frames for loading
        // to finish and the menu to appear.
        TestWindow.frames(root, 1);
        assertTrue(root.getScreen() instanceof LoadingScreen);
        TestWindow.framesUntil(root, () -> root.getScreen() instanceof MenuScreen, 3000);
        assertTrue(root.getScreen() instanceof MenuScreen);
    }

    @Test
    public void theMenuNamesThePlayerAndShowsTheHighScoresUntilAKeyOrAClick() throws Exception {
        assertEquals("a table of five for each level", 18, Serializer.scoreToArray().length);
        type("Ann");
        TestWindow.frames(root, 1);
        assertEquals("Ann", MenuScreen.getPlayerName());
        // type clicks the field first, which clears it, so typing nothing leaves it empty rather
        // than keeping Ann.
        type("");
        TestWindow.frames(root, 1);
        assertEquals("an empty name plays as Player", "Player", MenuScreen.getPlayerName());

        // The pixel at (600, 20) is sampled before and after, so the table is detected only by a
        // change of its colour.
        int menuColour = red(600, 20);
        TestWindow.click("HighScores");
        TestWindow.frames(root, 1);
        assertNotEquals("the table is shown", menuColour, red(600, 20));
        // Any typed key closes the table, and the menu's Stage takes the input again.
        input.getInputProcessor().keyTyped('x');
        TestWindow.frames(root, 1);
        assertEquals(menuColour, red(600, 20));
        assertTrue(input.getInputProcessor() instanceof Stage);

        TestWindow.click("HighScores");
        // A touch-up anywhere, here at (600, 300), also closes it.
        input.getInputProcessor().touchUp(600, 300, 0, 0);
        TestWindow.frames(root, 1);
        assertEquals(menuColour, red(600, 20));
    }

    @Test
    public void eachLevelButtonOpensItsLevelAndItsMainMenuButtonAWorkingMenu() throws Exception {
        // Installed as LevelController's static sounds, so every switch between menu and level can
        // be checked by which fake loops.
        Music menuMusic = new Music();
        Music levelMusic = new Music();
        LevelController.menuMusic = menuMusic;
        LevelController.backgroundMusic = levelMusic;
        for (int level = 1; level <= 18; level++) {
            TestWindow.click("Level " + level);
            TestWindow.frames(root, 2);
            assertTrue(root.getScreen() instanceof LevelController);
            // Chosen levels count from 0, so the button Level n chooses n - 1 and its file is the
            // (n - 1)th path.
            assertEquals(level - 1, MenuScreen.instance.getChosenLevel());
            JSONObject file = (JSONObject) new JSONParser().parse(
                    Gdx.files.internal(MenuScreen.getPaths()[level - 1]).reader());
            // The spawn is written as [x, lane]; JSON numbers parse as Double, and the lane must
            // match the avatar's.
            double spawnLane = (Double) ((java.util.List<?>) file.get("spawn")).get(1);
            assertEquals(spawnLane, ((LevelController) root.getScreen()).getAvatar().getLane(), 0);
            assertTrue(levelMusic.looping);
            assertFalse(menuMusic.looping);
            // The tutorial pictures of levels 1 and 3: movement, and the egg beside the egg icon
            boolean movement = red(375, 105) != red(460, 105);
            // Each picture is found by two pixels on one row differing in red; every other level
            // shows the same red at both.
            boolean eggs = red(145, 200) != red(300, 200);
            assertEquals(level == 1, movement);
            assertEquals(level == 3, eggs);

            // Escape opens the pause menu, and its Main Menu button returns to the menu, which
            // must swap the looping music back.
            input.tap(Keys.ESCAPE);
            TestWindow.frames(root, 2);
            TestWindow.click("Main Menu");
            TestWindow.frames(root, 1);
            assertTrue(root.getScreen() instanceof MenuScreen);
            assertTrue(menuMusic.looping);
            assertFalse(levelMusic.looping);
        }
        // After all 18 round trips, the name field of the menu shown last still takes typing.
        type("Eve");
        TestWindow.frames(root, 1);
        assertEquals("Eve", MenuScreen.getPlayerName());
    }

    @Test
    public void aWonLevelGoesToTheHighScoresAndOnToTheNextLevelAndTheLastBackToTheMenu()
            throws Exception {
        // The name typed here becomes the player name of the score saved at the win.
        type("Zed");
        TestWindow.click("Level 1");
        // 1 + COUNTDOWN frames take the level past its countdown, so its timer runs from here.
        TestWindow.frames(root, 1 + TestLevel.COUNTDOWN);
        // The wall-clock time of 30 frames is the expected score, within 100 ms.
        long start = System.currentTimeMillis();
        TestWindow.frames(root, 30);
        LevelController first = (LevelController) root.getScreen();
        // setComplete forces a win without reaching the win tile.
        first.setComplete(true);
        long played = System.currentTimeMillis() - start;
        TestWindow.frames(root, 3);
        assertTrue("HIGHSCORE! shows", TestWindow.run(() -> {
            // Reads a 1200 by 200 strip from 350 pixels up as RGBA bytes, four per pixel, and
            // looks for a pixel high in red and blue and low in green.
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 350, 1200, 200, false);
            for (int i = 0; i < pixels.length; i += 4) {
                if ((pixels[i] & 0xff) > 180 && (pixels[i + 1] & 0xff) < 90 && (pixels[i + 2] & 0xff) > 180) {
                    return true;
                }
            }
            return false;
        }));
        // Up to 300 frames are allowed for the next level to replace the won one.
        TestWindow.framesUntil(root, () -> root.getScreen() != first, 300);
        // Index [0][0] is level 1's fastest time, the only one saved since setup deleted the file.
        Serializer.Score best = Serializer.scoreToArray()[0][0];
        assertEquals("Zed", best.playerName);
        assertEquals(played, best.time, 100);
        // Chosen index 1 is the second level, so the win moved on.
        assertEquals(1, MenuScreen.instance.getChosenLevel());

        // A failed level starts anew.
        LevelController second = (LevelController) root.getScreen();
        TestWindow.frames(root, TestLevel.COUNTDOWN);
        // Running right takes Oscar away from x 2, so a restart shows as his return there.
        input.hold(Keys.RIGHT);
        TestWindow.frames(root, 30);
        input.release(Keys.RIGHT);
        Ostrich oscar = second.getAvatar();
        assertTrue(oscar.getX() > 3);
        second.setFailure(true);
        // A failure builds a new avatar; a new object back at x 2 and a cleared failure flag show
        // the level started anew.
        TestWindow.framesUntil(root, () -> second.getAvatar() != oscar, 120);
        assertNotSame(oscar, second.getAvatar());
        assertEquals(2, second.getAvatar().getX(), 0.01f);
        assertFalse(second.isFailure());

        input.tap(Keys.ESCAPE);
        TestWindow.frames(root, 2);
        TestWindow.click("Main Menu");
        // Level 18 is the last, so its win goes back to the menu rather than to another level.
        TestWindow.click("Level 18");
        TestWindow.frames(root, 1 + TestLevel.COUNTDOWN);
        ((LevelController) root.getScreen()).setComplete(true);
        TestWindow.framesUntil(root, () -> root.getScreen() instanceof MenuScreen, 300);
        assertTrue(root.getScreen() instanceof MenuScreen);
    }

    @Test
    public void quitAndExitGameEndTheGame() throws Exception {
        TestWindow.click("Quit");
        assertTrue(TestWindow.quit());

        TestWindow.start();
        TestWindow.click("Level 1");
        TestWindow.frames(root, 2);
        input.tap(Keys.ESCAPE);
        TestWindow.frames(root, 2);
        // Opening the pause menu alone does not quit; its Exit Game button does.
        assertFalse(TestWindow.quit());
        TestWindow.click("Exit Game");
        assertTrue(TestWindow.quit());
    }

    /** Clicks the name field, which clears it, and types the name. */
    private void type(String name) {
        // Works only while a Stage takes the input, as in the menu.
        Stage stage = (Stage) input.getInputProcessor();
        // A touch-down and touch-up at (20, 40) make one click on the name field.
        stage.touchDown(20, 40, 0, 0);
        stage.touchUp(20, 40, 0, 0);
        for (char c : name.toCharArray()) {
            stage.keyTyped(c);
        }
    }

    /** The red of the drawn pixel at (x, y) from the bottom left of the window */
    private static int red(int x, int y) throws Exception {
        // Reads one pixel as RGBA bytes; the first byte, masked to 0 to 255, is its red.
        return TestWindow.run(() -> ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false)[0] & 0xff);
    }
}
