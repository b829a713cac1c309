package ralrenex.oscar;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ralrenex.oscar.object.PolygonObject;
import ralrenex.oscar.utils.FilmStrip;

/**
 * A character that walks along the lanes: Oscar or an enemy.
 */
public abstract class LanePlayer extends PolygonObject {
    /** Below this speed a character counts as standing still */
    private static final float MIN_MOVING_SPEED = 0.1f;

    /** The animations; a character uses those it has art for */
    protected FilmStrip animatorRest;
    protected FilmStrip animatorWalk;
    protected FilmStrip animatorCharge;
    protected FilmStrip animatorWin;
    protected FilmStrip animatorDeath;

    /**
     * A place in the level: a horizontal position and a lane.
     */
    public static class Location {
        public float x;
        public float lane;

        public Location(float x, float lane) {
            this.x = x;
            this.lane = lane;
        }
    }

    public LanePlayer(TextureRegion texture, float[] points, float x, float y) {
        super(texture, points, x, y);
    }

    /**
     * Returns the lane this character is in.
     */
    public abstract int getLane();

    /**
     * Returns whether this character is moving.
     */
    public boolean isMoving() {
        return Math.abs(getVX()) > MIN_MOVING_SPEED || Math.abs(getVY()) > MIN_MOVING_SPEED;
    }
}
