package ralrenex.oscar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import ralrenex.oscar.object.PolygonObject;

/**
 * A cactus: a static box filling its lane along its length.
 *
 * Its second body, a sensor over the same box, tells when an enemy runs into it.
 */
public class Obstacle extends PolygonObject {
    /** The user data of the sensor body of every cactus */
    public static final String USER_DATA = "cactus sensor";
    /** How far the shadow falls to the right and down */
    private static final float SHADOW_OFFSET = 0.15f;

    private static TextureRegion texReg;

    private int lane;
    private float length;
    private float laneWidth;
    private Body sensor;

    /**
     * Creates a cactus.
     *
     * @param x         The left end
     * @param lane      The lane
     * @param length    The length along the lane
     * @param laneWidth The width of the lane
     * @param scale     The scale of the level
     */
    public Obstacle(float x, int lane, float length, float laneWidth, Vector2 scale) {
        super(texReg, createVertices(length, laneWidth), x + length / 2, LevelModel.laneToYPos(lane));
        setBodyType(BodyDef.BodyType.StaticBody);
        this.lane = lane;
        this.length = length;
        this.laneWidth = laneWidth;
    }

    /**
     * Returns the corners of a box of the given length and lane width around its centre.
     */
    public static float[] createVertices(float length, float laneWidth) {
        return new float[] { -length / 2, -laneWidth / 2, length / 2, -laneWidth / 2,
                length / 2, laneWidth / 2, -length / 2, laneWidth / 2 };
    }

    public static void setTexReg(TextureRegion region) {
        texReg = region;
    }

    public float getMinX() {
        return getX() - length / 2;
    }

    public float getMaxX() {
        return getX() + length / 2;
    }

    public int getLane() {
        return lane;
    }

    public float getLength() {
        return length;
    }

    public float getLaneWidth() {
        return laneWidth;
    }

    public void addSensor(Body body) {
        sensor = body;
    }

    public Body getSensor() {
        return sensor;
    }

    /**
     * Draws the shadow, then the cactus over it.
     */
    public void drawWithShadow(GameCanvas canvas, TextureRegion shadow) {
        canvas.drawShadow(shadow, Color.WHITE, 0, 0, getMinX() + SHADOW_OFFSET,
                getY() - laneWidth / 2 - SHADOW_OFFSET, 0, length / shadow.getRegionWidth(),
                laneWidth / shadow.getRegionHeight());
        draw(canvas);
    }
}
