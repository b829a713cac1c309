package ralrenex.oscar;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A strip of ground along a lane. Rocks hide Oscar from the enemies; mud slows him.
 *
 * Its body is kept inactive: nothing collides with it.
 */
public class Surface extends Obstacle {

    public enum SurfaceType {
        rocks, mud
    }

    private static TextureRegion tex;

    private SurfaceType type;

    /**
     * Creates a surface.
     *
     * @param x         The left end
     * @param lane      The lane
     * @param length    The length along the lane
     * @param laneWidth The width of the lane
     * @param scale     The scale of the level
     * @param type      What the surface does
     */
    public Surface(float x, int lane, float length, float laneWidth, Vector2 scale, SurfaceType type) {
        super(x, lane, length, laneWidth, scale);
        texture = tex;
        this.type = type;
    }

    public static void setTex(TextureRegion region) {
        tex = region;
    }

    public SurfaceType getSurfaceType() {
        return type;
    }

    /** Whether Oscar is hidden here */
    public boolean getCanStealth() {
        return type == SurfaceType.rocks;
    }

    /** Whether Oscar is slowed here */
    public boolean getSlowNow() {
        return type == SurfaceType.mud;
    }
}
