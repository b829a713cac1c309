package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

/**
 * The drawing context shared by all screens: a sprite batch over the window.
 *
 * begin() draws in pixels; begin(sx, sy) draws in world units of sx by sy pixels.
 */
public class GameCanvas {
    /** The colour of a shadow */
    private static final Color SHADOW = new Color(0, 0, 0, 0.5f);

    private SpriteBatch spriteBatch;
    private ShapeRenderer debugRender;
    private OrthographicCamera camera;
    /** The camera scaled to world units */
    private Matrix4 global = new Matrix4();
    /** Holds a whole texture for the texture draws */
    private TextureRegion holder = new TextureRegion();

    public GameCanvas() {
        spriteBatch = new SpriteBatch();
        debugRender = new ShapeRenderer();
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.setToOrtho(false);
    }

    /**
     * Clears the screen.
     */
    public void clear() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Starts drawing in pixels.
     */
    public void begin() {
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
    }

    /**
     * Starts drawing in world units.
     *
     * @param sx Pixels per horizontal unit
     * @param sy Pixels per vertical unit
     */
    public void begin(float sx, float sy) {
        global.set(camera.combined).scale(sx, sy, 1);
        spriteBatch.setProjectionMatrix(global);
        spriteBatch.begin();
    }

    public void end() {
        spriteBatch.end();
    }

    /**
     * Draws a texture unscaled with its bottom left corner at (x, y).
     */
    public void draw(Texture image, float x, float y) {
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(image, x, y);
    }

    /**
     * Draws a texture as {@link #draw(TextureRegion, Color, float, float, float, float, float, float, float)} does.
     */
    public void draw(Texture image, Color tint, float ox, float oy, float x, float y, float angle,
            float sx, float sy) {
        holder.setRegion(image);
        draw(holder, tint, ox, oy, x, y, angle, sx, sy);
    }

    /**
     * Draws a region scaled and rotated around its origin, which is placed at (x, y).
     *
     * @param region The region to draw
     * @param tint   The colour to tint it with
     * @param ox     The origin's x in texels
     * @param oy     The origin's y in texels
     * @param x      Where the origin goes
     * @param y      Where the origin goes
     * @param angle  The rotation in radians
     * @param sx     The horizontal scale, negative to mirror
     * @param sy     The vertical scale
     */
    public void draw(TextureRegion region, Color tint, float ox, float oy, float x, float y,
            float angle, float sx, float sy) {
        spriteBatch.setColor(tint);
        spriteBatch.draw(region, x - ox, y - oy, ox, oy, region.getRegionWidth(),
                region.getRegionHeight(), sx, sy, angle * MathUtils.radiansToDegrees);
    }

    /**
     * Draws a dark, see-through copy of a region, placed as the draw methods do.
     */
    public void drawShadow(TextureRegion region, Color tint, float ox, float oy, float x, float y,
            float angle, float sx, float sy) {
        draw(region, SHADOW, ox, oy, x, y, angle, sx, sy);
    }

    /**
     * Draws text with its top left corner at (x, y).
     */
    public void drawText(String text, BitmapFont font, float x, float y) {
        font.draw(spriteBatch, text, x, y);
    }

    /**
     * Draws text centred in the window, moved up by the offset in pixels.
     */
    public void drawTextCentered(String text, BitmapFont font, float offset) {
        BitmapFont.TextBounds bounds = font.getBounds(text);
        float x = (Gdx.graphics.getWidth() - bounds.width) / 2.0f;
        float y = (Gdx.graphics.getHeight() + bounds.height) / 2.0f + offset;
        font.draw(spriteBatch, text, x, y);
    }

    /**
     * Starts drawing outlines in world units.
     */
    public void beginDebug(float sx, float sy) {
        global.set(camera.combined).scale(sx, sy, 1);
        debugRender.setProjectionMatrix(global);
        debugRender.begin(ShapeRenderer.ShapeType.Line);
    }

    /**
     * Draws the outline of a polygon whose corners are relative to (x, y).
     */
    public void drawPolygon(float[] vertices, float x, float y) {
        debugRender.setColor(Color.YELLOW);
        for (int i = 0; i < vertices.length; i += 2) {
            int j = (i + 2) % vertices.length;
            debugRender.line(x + vertices[i], y + vertices[i + 1], x + vertices[j], y + vertices[j + 1]);
        }
    }

    public void endDebug() {
        debugRender.end();
    }
}
