/*
 * Plays small levels written by TestLevel.start. Each level gives a lane count, a length, Oscar's
 * spawn x and lane, and the win tile's x and lane, plus parts made by cactus, surface and enemy.
 * Before each test, TestLevel.load clears the high scores and chooses level 1, so a win writes its
 * time into row 0 of the table. Most tests first run COUNTDOWN frames. They then hold, release or
 * tap keys on the shared FakeInput, and step with framesUntil until a condition holds or the frame
 * limit runs out. Exit codes from the controller collect in the level's exits list, in order.
 */
package ralrenex.oscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralrenex.oscar.TestLevel.cactus;
import static ralrenex.oscar.TestLevel.enemy;
import static ralrenex.oscar.TestLevel.surface;
import static ralrenex.oscar.TestLevel.waypoint;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/**
 * Levels played by the LevelController as the game plays them: Oscar, the enemies, the egg, the
 * surfaces, the win tile and the pause menu.
 */
public class LevelTest {
    private final FakeInput input = TestWindow.input;

    @Before
    public void load() throws Exception {
        TestLevel.load();
    }

    @Test
    public void afterTheCountdownOscarRunsChargesSwitchesLanesButNotIntoACactusAndTheViewScrolls()
            throws Exception {
        // Three lanes 60 long, with Oscar at x 2 in lane 0, the win at x 58 in lane 2, and a
        // cactus in lane 1 from x 1, 3 long.
        TestLevel level = TestLevel.start(3, 60, 2, 0, 58, 2, cactus(1, 1, 3));
        // Right and up are held through the countdown, so the switch up is tried from the first
        // frame of play.
        input.hold(Keys.RIGHT);
        input.hold(Keys.UP);
        level.frames(TestLevel.COUNTDOWN);
        assertEquals("no running in the countdown", 2, level.oscarX(), 0.01f);

        // The cactus beside him, from x 1 to 4, keeps him in his lane until he has passed it.
        assertTrue(level.framesUntil(() -> level.oscar().isSwitching(), 120));
        // His centre less half his width is his back, which must be past the cactus's end at x 4
        // when the switch starts.
        assertTrue(level.oscarX() - level.oscar().getWidth() / 2 > 4);
        assertTrue(level.framesUntil(() -> level.oscar().getLane() == 1, 60));
        input.release(Keys.UP);

        // A speed above OSTRICH_RUNSPEED is taken as the charge.
        assertTrue(level.framesUntil(() -> level.oscar().getVX() > Ostrich.OSTRICH_RUNSPEED, 120));
        // A positive offset means the view has scrolled, so getX stays on screen while oscarX,
        // which adds the offset, is his place in the level.
        assertTrue(level.framesUntil(() -> level.controller.getLevelOffset() > 0, 120));
        assertTrue("Oscar stays within the screen", level.oscar().getX() < 24);
    }

    @Test
    public void anElephantWalksItsWaypoints() throws Exception {
        TestLevel level = TestLevel.start(3, 24, 2, 0, 22, 0,
                enemy("basic", 10, 2, "right", waypoint(12, 2, "left"), waypoint(10, 2, "right")));
        Enemy elephant = level.enemy(0);
        level.frames(TestLevel.COUNTDOWN);
        // 11.9 rather than 12 allows for a float position just short of the waypoint.
        assertTrue(level.framesUntil(() -> elephant.getX() > 11.9f, 180));
        assertTrue("it turns at the waypoint", level.framesUntil(() -> elephant.getVX() < 0, 60));
        assertTrue(level.framesUntil(() -> elephant.getVX() > 0 && elephant.getX() < 10.5f, 240));
    }

    @Test
    public void aRhinoThatSeesOscarChargesUntilACactusStunsIt() throws Exception {
        // Oscar is at x 5 in lane 0 with the rhino at 17 facing him; the cactus from x 2 to 3 in
        // lane 0 lies behind him.
        TestLevel level = TestLevel.start(3, 24, 5, 0, 22, 2, cactus(2, 0, 1),
                enemy("chaser", 17, 0, "left"));
        Enemy rhino = level.enemy(0);
        level.frames(TestLevel.COUNTDOWN);
        // Oscar stands still at this distance, and for 30 frames the rhino does not chase.
        assertFalse("Oscar is out of its sight", level.framesUntil(rhino::isChasing, 30));

        input.hold(Keys.RIGHT);
        assertTrue(level.framesUntil(rhino::isChasing, 60));
        input.release(Keys.RIGHT);
        // Oscar switches up out of lane 0, so the charging rhino runs on into the cactus.
        input.hold(Keys.UP);
        assertTrue(level.framesUntil(rhino::isStunned, 180));
        assertFalse(rhino.isChasing());
        // The cactus ends at x 3, so the rhino's x past 3 shows it stopped against the cactus
        // rather than passing through.
        assertTrue("it stopped at the cactus", rhino.getX() > 3);
        assertFalse(level.controller.isFailure());
    }

    @Test
    public void aChargingRhinoKillsAnAgentAndIsStunnedByAnElephant() throws Exception {
        // An elephant at 3, an agent at 8 and a rhino at 14, all in lane 0 facing left, while
        // Oscar is in lane 2.
        TestLevel level = TestLevel.start(3, 24, 2, 2, 22, 2, enemy("basic", 3, 0, "left"),
                enemy("tracker", 8, 0, "left"), enemy("chaser", 14, 0, "left"));
        Enemy agent = level.enemy(1);
        Enemy rhino = level.enemy(2);
        level.frames(TestLevel.COUNTDOWN);
        // The rhino is set charging directly, as Oscar is not in its lane to be seen.
        rhino.setChasing(true);
        // Charging left, it meets the agent at 8 before the elephant at 3.
        assertTrue(level.framesUntil(agent::isDying, 120));
        assertTrue(level.framesUntil(rhino::isStunned, 120));
        assertTrue("it stopped at the elephant", rhino.getX() > 3);
        assertTrue(level.framesUntil(agent::isDead, 90));
    }

    @Test
    public void anAgentThatSeesOscarHuntsHimAcrossTheLanesAndItsTouchFailsTheLevel() throws Exception {
        // Oscar at x 6 and the agent at 15 share lane 2, and the agent must start tracking him
        // within 10 frames.
        TestLevel level = TestLevel.start(3, 24, 6, 2, 22, 0, enemy("tracker", 15, 2, "left"));
        Enemy agent = level.enemy(0);
        level.frames(TestLevel.COUNTDOWN);
        assertTrue(level.framesUntil(agent::getTracking, 10));

        input.hold(Keys.DOWN);
        assertTrue(level.framesUntil(() -> level.oscar().getLane() == 0, 120));
        // Failure is accepted as well, as the agent may touch Oscar while following him down.
        assertTrue("it follows him down", level.framesUntil(() -> level.controller.isFailure()
                || agent.getLane() == 0 && Math.abs(agent.getX() - level.oscar().getX()) < 2, 600));
        input.hold(Keys.RIGHT);
        assertTrue(level.framesUntil(() -> level.controller.isFailure(), 120));
        // The exit comes some frames after the failure and carries the restart code.
        assertTrue(level.framesUntil(() -> !level.exits.isEmpty(), 120));
        assertEquals(LevelController.EXIT_RESTART, (int) level.exits.get(0));
    }

    @Test
    public void theEggBlindsTheEnemyItHitsAndIsUsedUp() throws Exception {
        // The rhino at x 12 faces right, away from Oscar at x 4.
        TestLevel level = TestLevel.start(3, 24, 4, 0, 22, 2, enemy("chaser", 12, 0, "right"));
        Enemy rhino = level.enemy(0);
        level.frames(TestLevel.COUNTDOWN);
        // Oscar turns round: the egg flies away from the way he faces.
        input.hold(Keys.LEFT);
        // One frame of left turns him round before the egg is thrown.
        level.frames(1);
        input.release(Keys.LEFT);
        input.tap(Keys.SPACE);
        assertTrue(level.framesUntil(rhino::isEgged, 90));
        // The egg is gone within 10 frames of the hit, and canShoot stays false after it.
        assertTrue(level.framesUntil(() -> level.oscar().getEgg() == null, 10));
        assertFalse(level.oscar().canShoot());
        // Blind, the rhino lets Oscar run through it.
        input.hold(Keys.RIGHT);
        // He runs to one unit past the rhino's x.
        assertTrue(level.framesUntil(() -> level.oscar().getX() > rhino.getX() + 1, 80));
        input.release(Keys.RIGHT);

        // A second throw makes no egg.
        input.tap(Keys.SPACE);
        level.frames(5);
        assertTrue("one egg a level", level.oscar().getEgg() == null);
    }

    @Test
    public void theEggSplatsOnACactusAndTheSplatSlowsTheEnemiesThatCrossIt() throws Exception {
        TestLevel level = TestLevel.start(3, 24, 5, 0, 22, 2, cactus(2, 0, 1),
                enemy("follower", 16, 0, "left", waypoint(1, 0, "right")));
        Enemy agent = level.enemy(0);
        level.frames(TestLevel.COUNTDOWN);
        input.tap(Keys.SPACE);
        // The egg exists one frame after the tap, so it is read then.
        level.frames(1);
        Egg egg = level.oscar().getEgg();
        // Oscar leaves lane 0, where the agent walks, and the level must end the test without
        // failure.
        input.hold(Keys.UP);
        assertTrue(level.framesUntil(egg::isSplatted, 60));
        float splatX = egg.getX();
        assertTrue(level.framesUntil(() -> agent.getX() < splatX + 1, 300));
        level.frames(20);
        // 1.5 is half speed, so the agent's own speed is 3.
        assertEquals("half speed", 1.5f, Math.abs(agent.getVX()), 0.01f);
        assertTrue(agent.getX() > splatX);
        level.frames(100);
        // After crossing, the agent's first fixture has maskBits 1 again.
        assertEquals("its own mask", 1, agent.getBody().getFixtureList().get(0).getFilterData().maskBits);
        assertFalse(level.controller.isFailure());
    }

    @Test
    public void mudSlowsOscarAndRocksHideHim() throws Exception {
        // Mud in lane 0 from x 3 to 23 covers Oscar's whole run from x 2.
        TestLevel mud = TestLevel.start(2, 24, 2, 0, 22, 1, surface("mud", 3, 0, 20));
        input.hold(Keys.RIGHT);
        mud.frames(TestLevel.COUNTDOWN + 120);
        // After 120 frames of running he is past x 4 but short of x 10, and still slower than 2.
        assertTrue(mud.oscarX() > 4 && mud.oscarX() < 10);
        assertTrue(mud.oscar().getVX() < 2);

        // reset lets go of the held right key, so the next level starts with Oscar standing.
        input.reset();
        // Rocks from x 1 to 9 lie under Oscar at 5, with a rhino at 12 in his lane facing him.
        TestLevel rocks = TestLevel.start(2, 24, 5, 0, 22, 1, surface("rocks", 1, 0, 8),
                enemy("chaser", 12, 0, "left"));
        rocks.frames(TestLevel.COUNTDOWN + 60);
        assertTrue(rocks.oscar().isStealthed());
        assertFalse("the rhino in sight does not see him", rocks.enemy(0).isChasing());

        // Switched onto the rocks from a standstill, he runs off them as anywhere else.
        TestLevel switched = TestLevel.start(2, 24, 5, 1, 22, 1, surface("rocks", 1, 0, 8));
        switched.frames(TestLevel.COUNTDOWN);
        input.hold(Keys.DOWN);
        assertTrue(switched.framesUntil(() -> switched.oscar().getLane() == 0, 60));
        input.release(Keys.DOWN);
        switched.frames(30);
        assertTrue(switched.oscar().isStealthed());
        input.hold(Keys.RIGHT);
        // The rocks end at x 9, so 9.5 is off them.
        assertTrue("he runs off the rocks", switched.framesUntil(() -> switched.oscarX() > 9.5f, 120));
        assertFalse(switched.oscar().isStealthed());
    }

    @Test
    public void theWinTileCompletesTheLevelWithTheTimeAndFivePercentForTheEggAsItsScore()
            throws Exception {
        // One lane with the win at x 30 and no parts.
        TestLevel level = TestLevel.start(1, 40, 2, 0, 30, 0);
        level.frames(TestLevel.COUNTDOWN);
        long start = System.currentTimeMillis();
        // The egg is thrown, and the saved time must then be 1.05 times the played time, within
        // 0.02: 10 s of play saves about 10.5 s.
        input.tap(Keys.SPACE);
        input.hold(Keys.RIGHT);
        assertTrue(level.framesUntil(() -> level.controller.isComplete(), 300));
        long time = System.currentTimeMillis() - start;
        assertTrue(level.framesUntil(() -> !level.exits.isEmpty(), 240));
        assertEquals(LevelController.EXIT_NEXT, (int) level.exits.get(0));

        double score = Serializer.scoreToArray()[0][0].time;
        assertEquals(1.05, score / time, 0.02);
    }

    @Test
    public void escapeOpensThePauseMenuWhoseButtonsContinueRestartAndLeave() throws Exception {
        TestLevel level = TestLevel.start(1, 24, 2, 0, 12, 0);
        level.frames(TestLevel.COUNTDOWN);
        // Time runs from here to Continue as the pause, and that pause is taken off the played
        // time below.
        long start = System.currentTimeMillis();
        input.hold(Keys.RIGHT);
        input.tap(Keys.ESCAPE);
        level.frames(60);
        // With right held for 60 frames Oscar stays at x 2, so nothing moves while paused.
        assertEquals("paused", 2, level.oscarX(), 0.1f);
        // The pause menu's Stage is kept, to click it again after it has closed.
        Stage menu = (Stage) input.getInputProcessor();
        TestWindow.click("Continue");
        long pause = System.currentTimeMillis() - start;
        // A click where a button of the closed menu was does nothing.
        TestWindow.click(menu, "Exit Game");
        assertTrue(level.framesUntil(() -> level.controller.isComplete(), 300));
        level.frames(1);
        long played = System.currentTimeMillis() - start - pause;
        assertEquals("the pause is not timed", played, Serializer.scoreToArray()[0][0].time, 100);

        input.tap(Keys.ESCAPE);
        level.frames(2);
        TestWindow.click("Restart");
        // Restart gives EXIT_RESTART, and the click on the closed menu again gives no code.
        TestWindow.click(menu, "Exit Game");
        input.tap(Keys.ESCAPE);
        level.frames(2);
        String[] buttons = { "Main Menu", "Exit Game" };
        for (String button : buttons) {
            TestWindow.click(button);
        }
        // Only these three codes: neither click on the closed menu added one.
        assertEquals(Arrays.asList(LevelController.EXIT_RESTART, LevelController.EXIT_MENU,
                LevelController.EXIT_QUIT), level.exits);
    }

    @Test
    public void aCellOfACactusThatAnAgentPathsToIsBlockedAgainAfterTheSearch() throws Exception {
        // A cactus in lane 1 from x 9 to 12 and an agent at x 15 in the same lane.
        TestLevel level = TestLevel.start(3, 24, 2, 0, 22, 0, cactus(9, 1, 3),
                enemy("tracker", 15, 1, "left"));
        TestWindow.run(() -> {
            PathingGrid grid = new PathingGrid(level.model);
            PathingGrid.Vector2i cell = new PathingGrid.Vector2i(grid.xPosToGrid(10), grid.yPosToGrid(2.25f));
            // The cell at x 10, y 2.25 lies on the cactus, so it starts unwalkable.
            assertFalse(grid.walkable(cell));
            // The direction is asked toward that blocked cell, and the cell must still be
            // unwalkable after the search.
            byte dir = new AStar(grid).getDirToTarg(level.enemy(0), 10, 2.25f);
            assertEquals("a step left, towards the cactus", PathingGrid.LEFT, dir);
            assertFalse(grid.walkable(cell));
            return null;
        });
    }
}
