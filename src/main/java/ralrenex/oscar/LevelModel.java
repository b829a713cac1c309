package ralrenex.oscar;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;

import ralrenex.oscar.object.BoxObject;
import ralrenex.oscar.object.PolygonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a level holds: its lanes, enemies, cacti, surfaces, Oscar's spawn and the win tile.
 *
 * Lanes are numbered from 0 at the bottom; the centre of a lane is
 * MIN_LANE_POS + lane * LANE_WIDTH, so lane 0 starts at y 0.
 */
public class LevelModel {
    private static final float LANE_WIDTH = 1.5f;
    private static final float MIN_LANE_POS = LANE_WIDTH / 2;
    private static final float LANE_OFFSET = 0;

    /** The lanes and length of the blank level of the editor */
    private static final int BLANK_LANES = 4;
    private static final float BLANK_LENGTH = 48;

    /** The file the level is read from, or null for a blank level */
    private FileHandle file;
    private float laneLength;
    private Vector2 scale;
    private int numLanes;
    private List<Enemy> enemies;
    private List<List<Obstacle>> obstacles;
    private List<List<Surface>> surfaces;
    /** Oscar's spawn: x and lane */
    private Vector2 spawnPos = new Vector2();
    private WinTile winTile;
    private Ostrich avatar;
    private List<PolygonObject> laneMarkers;

    /**
     * Reads a level from its file.
     */
    public LevelModel(FileHandle file) {
        this.file = file;
        reset();
    }

    /**
     * Creates the blank level of the editor: empty lanes, a spawn and a win tile.
     */
    public LevelModel(boolean blank) {
        scale = new Vector2(1, 1);
        numLanes = BLANK_LANES;
        laneLength = BLANK_LENGTH;
        enemies = new ArrayList<Enemy>();
        obstacles = new ArrayList<List<Obstacle>>();
        surfaces = new ArrayList<List<Surface>>();
        for (int i = 0; i < numLanes; i++) {
            obstacles.add(new ArrayList<Obstacle>());
            surfaces.add(new ArrayList<Surface>());
        }
        setSpawnPos(2, 0);
        winTile = new WinTile(laneLength - 2, 0, LANE_WIDTH);
        addAvatar();
    }

    /**
     * Builds the level anew from its file.
     */
    public void reset() {
        laneMarkers = null;
        Serializer.JSONtoObjects(file, this);
    }

    public static float laneToYPos(int lane) {
        return MIN_LANE_POS + lane * LANE_WIDTH;
    }

    /** The lane whose centre is nearest to y */
    public static int yPosToLane(float y) {
        return Math.round((y - MIN_LANE_POS) / LANE_WIDTH);
    }

    /** The lane whose centre is at or below y */
    public static int yPosToLowerLane(float y) {
        return (int) Math.floor((y - MIN_LANE_POS) / LANE_WIDTH);
    }

    /** The lane whose centre is at or above y */
    public static int yPosToUpperLane(float y) {
        return (int) Math.ceil((y - MIN_LANE_POS) / LANE_WIDTH);
    }

    /**
     * Returns whether Oscar may switch a lane up (vertical above 0) or down: not when a cactus in
     * the lane he would move into overlaps him.
     */
    public boolean canSwitchLane(float vertical, Ostrich oscar) {
        int lane = oscar.getSwitchingDest() + (vertical > 0 ? 1 : -1);
        if (lane < 0 || lane >= numLanes) {
            return true;
        }
        for (Obstacle o : obstacles.get(lane)) {
            if (o.getMinX() < oscar.getX() + oscar.getWidth() / 2
                    && o.getMaxX() > oscar.getX() - oscar.getWidth() / 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the lanes as boxes to draw, dark and light in turn.
     */
    public List<PolygonObject> getLaneMarkers() {
        if (laneMarkers == null) {
            laneMarkers = new ArrayList<PolygonObject>();
            for (int i = 0; i < numLanes; i++) {
                laneMarkers.add(new BoxObject(i % 2 == 0 ? LevelController.laneDarkTile
                        : LevelController.laneLightTile, laneLength / 2, laneToYPos(i), laneLength,
                        LANE_WIDTH));
            }
        }
        return laneMarkers;
    }

    /**
     * Moves everything in the level right by the offset, so that positions on a screen scrolled
     * by the offset become positions in the level.
     */
    public void accountForOffset(float offset) {
        List<PolygonObject> moved = new ArrayList<PolygonObject>(getLaneMarkers());
        moved.addAll(enemies);
        for (int i = 0; i < numLanes; i++) {
            moved.addAll(obstacles.get(i));
            moved.addAll(surfaces.get(i));
        }
        moved.add(winTile);
        moved.add(avatar);
        for (PolygonObject o : moved) {
            o.setX(o.getX() + offset);
        }
        for (Enemy e : enemies) {
            e.handleScroll(-offset);
        }
        spawnPos.x += offset;
    }

    /**
     * Places Oscar at the spawn.
     */
    public void addAvatar() {
        avatar = new Ostrich(spawnPos.x, (int) spawnPos.y);
    }

    public Ostrich getAvatar() {
        return avatar;
    }

    public float getLANE_WIDTH() {
        return LANE_WIDTH;
    }

    public float getMIN_LANE_POS() {
        return MIN_LANE_POS;
    }

    public float getLANE_OFFSET() {
        return LANE_OFFSET;
    }

    public float getLaneLength() {
        return laneLength;
    }

    public void setLaneLength(float laneLength) {
        this.laneLength = laneLength;
    }

    public Vector2 getScale() {
        return scale;
    }

    public void setScale(Vector2 scale) {
        this.scale = scale;
    }

    public int getNumLanes() {
        return numLanes;
    }

    public void setNumLanes(int numLanes) {
        this.numLanes = numLanes;
    }

    public List<Enemy> getEnemies() {
        return enemies;
    }

    public void setEnemies(List<Enemy> enemies) {
        this.enemies = enemies;
    }

    public List<List<Obstacle>> getObstacles() {
        return obstacles;
    }

    public List<Obstacle> getObstacles(int lane) {
        return obstacles.get(lane);
    }

    public void setObstacles(List<List<Obstacle>> obstacles) {
        this.obstacles = obstacles;
    }

    public List<List<Surface>> getSurfaces() {
        return surfaces;
    }

    public void setSurfaces(List<List<Surface>> surfaces) {
        this.surfaces = surfaces;
    }

    /** Oscar's spawn: x, and the lane as y */
    public Vector2 getSpawnPos() {
        return spawnPos;
    }

    public void setSpawnPos(float x, int lane) {
        spawnPos.set(x, lane);
    }

    public WinTile getWinTile() {
        return winTile;
    }

    public void setWinTile(WinTile winTile) {
        this.winTile = winTile;
    }
}
