package ralrenex.oscar.object;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A physics object whose body is a box centred on its position.
 */
public class BoxObject extends PolygonObject {

    public BoxObject(TextureRegion texture, float x, float y, float width, float height) {
        super(texture, new float[] { -width / 2, -height / 2, width / 2, -height / 2,
                width / 2, height / 2, -width / 2, height / 2 }, x, y);
    }
}
