package ralrenex.oscar;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Filter;

import ralrenex.oscar.object.PolygonObject;

/**
 * The sensor that moves with an enemy and tells the collisions of that enemy with Oscar, his egg
 * and other enemies.
 */
public class EnemySensor extends PolygonObject {
    /** The enemy this sensor belongs to */
    public Enemy enemy;

    public EnemySensor(TextureRegion texture, float[] points, float x, float y, Filter filter,
            Enemy enemy) {
        super(texture, points, x, y);
        setSensor(true);
        setFilterData(filter);
        this.enemy = enemy;
    }
}
