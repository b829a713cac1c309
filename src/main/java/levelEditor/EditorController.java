package levelEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import ralrenex.oscar.Enemy;
import ralrenex.oscar.LevelController;
import ralrenex.oscar.LevelModel;
import ralrenex.oscar.Obstacle;
import ralrenex.oscar.Serializer;
import ralrenex.oscar.Surface;
import ralrenex.oscar.WinTile;
import ralrenex.oscar.object.PolygonObject;

import java.util.List;

import javax.swing.JFileChooser;

/**
 * The level editor: shows a level, scrolls along it, places and deletes its parts and saves it.
 *
 * Keys 1 to 4 choose an enemy (elephant, rhino, follower, tracker), 5 a cactus, 6 and 7 the
 * surfaces, 8 a waypoint for the last enemy placed, 9 the win tile and 0 Oscar's spawn; Tab turns
 * the direction of new enemies and waypoints. A left click places in the lane under the cursor
 * (drag along a lane for the length of a cactus or surface), a right click deletes.
 */
public class EditorController extends LevelController {
    /** Units scrolled each frame an arrow key is held */
    private static final float SCROLL_SPEED = 0.3f;
    /** The shortest cactus or surface */
    private static final float MIN_LENGTH = 1;
    /** World units per texel of a waypoint arrow */
    private static final float ARROW_SCALE = 0.02f;
    /** The angle of an arrow for each direction, in the order of Enemy.Direction */
    private static final float[] ARROW_ANGLES = { MathUtils.PI / 2, -MathUtils.PI / 2, MathUtils.PI, 0 };

    private LevelModel levelModel;
    /** The number key of what a left click places */
    private int mode = Keys.NUM_1;
    /** The direction of new enemies and waypoints */
    private Enemy.Direction dir = Enemy.Direction.left;
    /** The enemy that new waypoints go to */
    private Enemy lastEnemy;
    /** Whether the left button is down, and where and in which lane it went down */
    private boolean dragging;
    private float dragStart;
    private int dragLane;

    /**
     * Edits a blank level.
     */
    public EditorController() {
        this(new LevelModel(true));
    }

    /**
     * Edits the given level.
     */
    public EditorController(LevelModel levelModel) {
        super(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_SCALE, 0);
        this.levelModel = levelModel;
    }

    /**
     * Shows the start of the level.
     */
    @Override
    public void reset() {
        scroll(-levelOffset);
        maxLevelOffset = levelModel.getLaneLength() - DEFAULT_WIDTH;
    }

    @Override
    public void render(float delta) {
        Input input = Gdx.input;
        if (input.isKeyPressed(Keys.RIGHT)) {
            scroll(SCROLL_SPEED);
        }
        if (input.isKeyPressed(Keys.LEFT)) {
            scroll(-SCROLL_SPEED);
        }
        for (int key = Keys.NUM_0; key <= Keys.NUM_9; key++) {
            if (input.isKeyJustPressed(key)) {
                mode = key;
            }
        }
        if (input.isKeyJustPressed(Keys.TAB)) {
            dir = Enemy.Direction.values()[(dir.ordinal() + 1) % Enemy.Direction.values().length];
        }

        float x = input.getX() / scale.x;
        int lane = LevelModel.yPosToLane((Gdx.graphics.getHeight() - input.getY()) / scale.y);
        boolean inLane = lane >= 0 && lane < levelModel.getNumLanes();
        if (input.isButtonPressed(Buttons.LEFT)) {
            if (!dragging && inLane) {
                dragging = true;
                dragStart = x;
                dragLane = lane;
            }
        } else if (dragging) {
            dragging = false;
            place(dragStart, x, dragLane);
        }
        if (input.justTouched() && input.isButtonPressed(Buttons.RIGHT) && inLane) {
            delete(x, lane);
        }

        draw(delta);

        if (input.isKeyJustPressed(Keys.S)) {
            save();
        }
        if (input.isKeyJustPressed(Keys.ESCAPE)) {
            listener.exitScreen(this, EXIT_QUIT);
        }
    }

    /**
     * Scrolls the view along the level, within its ends.
     */
    private void scroll(float amount) {
        float offset = Math.max(0, Math.min(maxLevelOffset, levelOffset + amount));
        levelModel.accountForOffset(levelOffset - offset);
        levelOffset = offset;
    }

    /**
     * Places what the mode asks for.
     *
     * @param start Where the left button went down
     * @param end   Where it went up
     * @param lane  The lane it went down in
     */
    private void place(float start, float end, int lane) {
        float left = Math.min(start, end);
        float length = Math.max(MIN_LENGTH, Math.abs(end - start));
        float width = levelModel.getLANE_WIDTH();
        if (mode >= Keys.NUM_1 && mode <= Keys.NUM_4) {
            lastEnemy = new Enemy(start, lane, levelModel.getScale(),
                    Enemy.EnemyType.values()[mode - Keys.NUM_1], dir, dir == Enemy.Direction.right);
            levelModel.getEnemies().add(lastEnemy);
        } else if (mode == Keys.NUM_5) {
            levelModel.getObstacles(lane).add(new Obstacle(left, lane, length, width, levelModel.getScale()));
        } else if (mode == Keys.NUM_6 || mode == Keys.NUM_7) {
            levelModel.getSurfaces().get(lane).add(new Surface(left, lane, length, width,
                    levelModel.getScale(), Surface.SurfaceType.values()[mode - Keys.NUM_6]));
        } else if (mode == Keys.NUM_8 && lastEnemy != null) {
            lastEnemy.addWaypoint(new Enemy.Waypoint(start, lane, dir));
        } else if (mode == Keys.NUM_9) {
            levelModel.setWinTile(new WinTile(start, lane, width));
        } else if (mode == Keys.NUM_0) {
            levelModel.setSpawnPos(start, lane);
            levelModel.addAvatar();
        }
    }

    /**
     * Deletes the enemy, or else the cactus, or else the surface at x in the lane.
     */
    private void delete(final float x, final int lane) {
        if (levelModel.getEnemies().removeIf(
                e -> e.getLane() == lane && Math.abs(e.getX() - x) < e.getWidth() / 2)) {
            if (!levelModel.getEnemies().contains(lastEnemy)) {
                lastEnemy = null;
            }
        } else if (!levelModel.getObstacles(lane).removeIf(o -> o.getMinX() <= x && x <= o.getMaxX())) {
            levelModel.getSurfaces().get(lane).removeIf(s -> s.getMinX() <= x && x <= s.getMaxX());
        }
    }

    /**
     * Asks where to save the level and saves it there.
     */
    private void save() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            Serializer.LevelModelToJSon(levelModel, levelOffset, chooser.getSelectedFile());
            // The save moved the level to its own coordinates; move it back under the view.
            levelModel.accountForOffset(-levelOffset);
        }
    }

    /**
     * Draws the lanes, surfaces, cacti, win tile, Oscar, and the enemies with their waypoints.
     */
    @Override
    public void draw(float delta) {
        canvas.clear();
        canvas.begin(scale.x, scale.y);
        for (PolygonObject lane : levelModel.getLaneMarkers()) {
            lane.draw(canvas);
        }
        for (List<Surface> surfaces : levelModel.getSurfaces()) {
            for (Surface s : surfaces) {
                s.draw(canvas);
            }
        }
        for (List<Obstacle> obstacles : levelModel.getObstacles()) {
            for (Obstacle o : obstacles) {
                o.drawWithShadow(canvas, shadow);
            }
        }
        levelModel.getWinTile().draw(canvas);
        levelModel.getAvatar().draw(canvas);
        for (Enemy e : levelModel.getEnemies()) {
            e.draw(canvas);
            for (Enemy.Waypoint w : e.getWaypoints()) {
                canvas.draw(arrow, Color.WHITE, arrow.getRegionWidth() / 2.0f,
                        arrow.getRegionHeight() / 2.0f, w.location.x,
                        LevelModel.laneToYPos((int) w.location.y), ARROW_ANGLES[w.dir.ordinal()],
                        ARROW_SCALE, ARROW_SCALE);
            }
        }
        canvas.end();
    }
}
