/*
 * Checks the base pieces on their own: physics object state before, during and after its body,
 * polygon triangulation and resizing, removal while iterating a pooled list, film strip frames,
 * the input controller's one-shot keys, and canvas drawing read back from the frame buffer. Tests
 * that need the graphics context start the test window and run their body through TestWindow.run.
 * The list and input tests run directly.
 */
package ralrenex.oscar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.ScreenUtils;

import ralrenex.oscar.object.BoxObject;
import ralrenex.oscar.object.PolygonObject;
import ralrenex.oscar.utils.FilmStrip;
import ralrenex.oscar.utils.PooledList;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The framework every screen and every object of a level rests on.
 */
public class FrameworkTest {

    @Test
    public void aPhysicsObjectKeepsItsStateBeforeWhileAndAfterItHasABody() throws Exception {
        TestWindow.start();
        TestWindow.run(() -> {
            World world = new World(new Vector2(), false);
            // Every setting is made before a body exists, so activation must carry each one over
            // from the stored definitions.
            BoxObject box = new BoxObject(null, 3, 4, 2, 1);
            box.setVX(1.5f);
            box.setSensor(true);
            box.setMass(0.5f);
            Filter filter = new Filter();
            filter.categoryBits = 0x0010;
            box.setFilterData(filter);

            assertTrue(box.activatePhysics(world));
            assertFalse("already in the world", box.activatePhysics(world));
            Body body = box.getBody();
            assertSame("collisions find the object", box, body.getUserData());
            assertEquals(new Vector2(3, 4), body.getPosition());
            assertEquals(1.5f, body.getLinearVelocity().x, 0);
            // The mass is set after the fixtures are made, so it overrides what the density would
            // give.
            assertEquals(0.5f, body.getMass(), 1e-5f);
            for (Fixture fixture : body.getFixtureList()) {
                assertTrue(fixture.isSensor());
                assertEquals(0x0010, fixture.getFilterData().categoryBits);
            }

            // While the body exists, setters act on it. deactivatePhysics then copies the body's
            // state back, so the getters still read x 7, velocity 1.5 and inactive.
            box.setX(7);
            box.setActive(false);
            assertEquals(7, body.getPosition().x, 0);
            assertFalse(body.isActive());
            box.deactivatePhysics(world);
            assertEquals(null, box.getBody());
            assertEquals(7, box.getX(), 0);
            assertEquals(1.5f, box.getVX(), 0);
            assertFalse(box.isActive());
            world.dispose();
            return null;
        });
    }

    @Test
    public void aPolygonBodyKeepsEveryCornerAndResizingScalesIt() throws Exception {
        TestWindow.start();
        TestWindow.run(() -> {
            // Twelve corners on a circle of radius 0.5, 30 degrees apart, so triangulation yields
            // several fixtures.
            float[] corners = new float[24];
            for (int i = 0; i < 12; i++) {
                corners[2 * i] = 0.5f * MathUtils.cos(i * MathUtils.PI / 6);
                corners[2 * i + 1] = 0.5f * MathUtils.sin(i * MathUtils.PI / 6);
            }
            World world = new World(new Vector2(), false);
            PolygonObject polygon = new PolygonObject(null, corners, 0, 0);
            polygon.activatePhysics(world);
            for (int i = 0; i < 12; i++) {
                // A point 90% of the way to a corner lies just inside it, so some triangle must
                // contain it unless that corner was lost.
                Vector2 nearCorner = new Vector2(corners[2 * i], corners[2 * i + 1]).scl(0.9f);
                boolean inside = false;
                for (Fixture fixture : polygon.getBody().getFixtureList()) {
                    inside |= fixture.testPoint(nearCorner);
                }
                assertTrue("corner " + i, inside);
            }
            world.dispose();

            // The bounding box starts 1 by 1, so x scales by 3 and y by 0.6: the first corner,
            // (0.5, 0), moves to x 1.5. Only the stored vertices change, so the disposed world
            // does not matter.
            polygon.resize(3, 0.6f);
            assertEquals(3, polygon.getWidth(), 1e-5f);
            assertEquals(0.6f, polygon.getHeight(), 1e-5f);
            assertEquals(1.5f, polygon.getVertices()[0], 1e-5f);
            return null;
        });
    }

    @Test
    public void aPooledListRemovesEntriesWhileTheyAreIterated() {
        PooledList<Integer> list = new PooledList<Integer>();
        list.addAll(Arrays.asList(1, 2, 3, 4, 5));
        // Each entry removes through the list iterator it came from, so dropping 2 and 4 mid-loop
        // leaves 1, 3, 5.
        Iterator<PooledList<Integer>.Entry> entries = list.entryIterator();
        while (entries.hasNext()) {
            PooledList<Integer>.Entry entry = entries.next();
            if (entry.getValue() % 2 == 0) {
                entry.remove();
            }
        }
        assertArrayEquals(new Object[] { 1, 3, 5 }, list.toArray());
        // Once poll takes the 1, only 3 and 5 remain.
        assertEquals(1, (int) list.poll());
        assertEquals(5, (int) list.get(1));
    }

    @Test
    public void aFilmStripShowsOneFrameOfItsSheetRowByRow() throws Exception {
        TestWindow.start();
        TestWindow.run(() -> {
            Texture sheet = new Texture(new Pixmap(60, 40, Pixmap.Format.RGBA8888));
            // A 60 by 40 sheet in 2 rows and 3 columns gives frames of 20 by 20.
            FilmStrip strip = new FilmStrip(sheet, 2, 3, 6);
            assertEquals(20, strip.getRegionWidth());
            assertEquals(20, strip.getRegionHeight());
            // Frame 4 is column 4 % 3 = 1 and row 4 / 3 = 1, so the region starts at texel (20,
            // 20).
            strip.setFrame(4);
            assertEquals(20, strip.getRegionX());
            assertEquals(20, strip.getRegionY());
            sheet.dispose();
            return null;
        });
    }

    @Test
    public void theKeysThatActOnceCountOnlyOnTheFrameTheyGoDown() {
        FakeInput input = TestWindow.input;
        input.reset();
        Gdx.input = input;
        InputController controller = InputController.getInstance();
        // hold also marks each key as just pressed, which is what the first read of the one-shot
        // keys sees.
        input.hold(Keys.SPACE);
        input.hold(Keys.ESCAPE);
        input.hold(Keys.LEFT);
        input.hold(Keys.RIGHT);
        input.hold(Keys.UP);
        controller.readInput(null, null);
        assertTrue(controller.didSecondary());
        assertTrue(controller.didExit());
        assertEquals("left and right together", 0, controller.getHorizontal(), 0);
        assertEquals(1, controller.getVertical(), 0);
        controller.setExit();
        assertFalse("a handled pause", controller.didExit());

        // endFrame forgets the just-pressed keys but keeps the held ones. So secondary and exit
        // stop while vertical stays 1.
        input.endFrame();
        controller.readInput(null, null);
        assertFalse("still held", controller.didSecondary());
        assertFalse(controller.didExit());
        assertEquals(1, controller.getVertical(), 0);
    }

    @Test
    public void theCanvasDrawsAroundTheOriginInWorldUnitsAndShadowsDarken() throws Exception {
        TestWindow.start();
        TestWindow.run(() -> {
            Pixmap white = new Pixmap(10, 10, Pixmap.Format.RGBA8888);
            white.setColor(Color.WHITE);
            white.fill();
            TextureRegion region = new TextureRegion(new Texture(white));
            GameCanvas canvas = new GameCanvas();
            canvas.clear();
            canvas.begin(50, 50);
            // Ten texels at 0.1 a texel: one unit, 50 pixels, around the origin.
            canvas.draw(region, Color.WHITE, 5, 5, 4, 4, 0, 0.1f, 0.1f);
            // An origin at the left edge and a negative x scale mirror the square to the left of x
            // 10, onto pixels 450 to 500.
            canvas.draw(region, Color.WHITE, 0, 5, 10, 4, 0, -0.1f, 0.1f);
            // This square, centred on pixel 800, is drawn over again by its shadow.
            canvas.draw(region, Color.WHITE, 5, 5, 16, 4, 0, 0.1f, 0.1f);
            canvas.drawShadow(region, Color.WHITE, 5, 5, 16, 4, 0, 0.1f, 0.1f);
            canvas.end();
            // The first square, 50 pixels wide around 200, spans 175 to 225, so 170 and 230 read
            // the cleared background.
            assertEquals(255, red(200, 200));
            assertEquals(0, red(170, 200));
            assertEquals(0, red(230, 200));
            assertEquals("mirrored to the left of its origin", 255, red(475, 200));
            assertEquals(0, red(525, 200));
            int shadowed = red(800, 200);
            // A shadow darkens the white square without turning it black.
            assertTrue(shadowed > 60 && shadowed < 200);
            return null;
        });
    }

    /** The red of the drawn pixel at (x, y) from the bottom left of the window */
    private static int red(int x, int y) {
        // The pixel bytes come back in RGBA order, so the first byte is red; masking with 0xff
        // reads it as unsigned.
        return ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false)[0] & 0xff;
    }
}
