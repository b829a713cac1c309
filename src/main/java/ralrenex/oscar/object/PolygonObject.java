package ralrenex.oscar.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.ShortArray;

import ralrenex.oscar.GameCanvas;

/**
 * A physics object whose body is a polygon around its position.
 *
 * The polygon is split into triangles, one fixture each, so it may have any number of corners.
 */
public class PolygonObject extends PhysicsObject {
    /** The corners as x,y pairs relative to the position */
    private float[] vertices;
    /** The bounding box of the corners */
    private float minX, minY, width, height;

    /**
     * Creates a polygon object.
     *
     * @param texture The texture, stretched over the bounding box when drawn
     * @param points  The corners as x,y pairs relative to the position
     * @param x       The horizontal position
     * @param y       The vertical position
     */
    public PolygonObject(TextureRegion texture, float[] points, float x, float y) {
        super(x, y);
        this.texture = texture;
        if (texture != null) {
            origin.set(texture.getRegionWidth() / 2.0f, texture.getRegionHeight() / 2.0f);
        }
        vertices = points.clone();
        measure();
    }

    private void measure() {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i += 2) {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
        width = maxX - minX;
        height = maxY - minY;
    }

    /**
     * Scales the polygon so its bounding box has the given size.
     */
    public void resize(float width, float height) {
        float sx = width / this.width;
        float sy = height / this.height;
        for (int i = 0; i < vertices.length; i += 2) {
            vertices[i] *= sx;
            vertices[i + 1] *= sy;
        }
        measure();
    }

    public void setDimension(float width, float height) {
        resize(width, height);
    }

    public float[] getVertices() {
        return vertices;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    protected void createFixtures() {
        ShortArray triangles = new EarClippingTriangulator().computeTriangles(vertices);
        PolygonShape shape = new PolygonShape();
        float[] corners = new float[6];
        for (int i = 0; i < triangles.size; i += 3) {
            for (int j = 0; j < 3; j++) {
                corners[2 * j] = vertices[2 * triangles.get(i + j)];
                corners[2 * j + 1] = vertices[2 * triangles.get(i + j) + 1];
            }
            shape.set(corners);
            fixture.shape = shape;
            body.createFixture(fixture);
        }
        fixture.shape = null;
        shape.dispose();
    }

    @Override
    public void draw(GameCanvas canvas) {
        if (texture != null) {
            canvas.draw(texture, Color.WHITE, 0, 0, getX() + minX, getY() + minY, getAngle(),
                    width / texture.getRegionWidth(), height / texture.getRegionHeight());
        }
    }

    @Override
    public void drawDebug(GameCanvas canvas) {
        canvas.drawPolygon(vertices, getX(), getY());
    }
}
