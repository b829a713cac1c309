package ralrenex.oscar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.Filter;

import ralrenex.oscar.object.BoxObject;

/**
 * Oscar's one egg of a level. It flies until it hits something or grows too old; on a cactus it
 * splats and stays, and the splat slows the enemies that cross it.
 */
public class Egg extends BoxObject {
    private static final String EGG_FILE = "egg.png";
    private static final String SPLAT_FILE = "egg_splat.png";

    private static Texture eggTexture;
    private static Texture splatTexture;

    /** The size of the egg's body */
    private static final float WIDTH = 0.4f;
    private static final float HEIGHT = 0.5f;
    /** World units per texel at a draw scale of 1 */
    private static final float TEXTURE_SCALE = 0.01f;
    /** The speed the egg is thrown with */
    private static final float SPEED = 8.0f;
    /** The number of updates after which an egg expires */
    private static final int LIFETIME = 1200;
    /** The collision category of eggs, seen by the sensors of every enemy */
    public static final int EGG_CATEGORY_BITS = 0x0100;

    private int age;
    private boolean expired;
    private boolean splatted;

    public static void PreLoadContent(AssetManager manager) {
        manager.load(EGG_FILE, Texture.class);
        manager.load(SPLAT_FILE, Texture.class);
    }

    public static void LoadContent(AssetManager manager) {
        eggTexture = Ostrich.LoadSingleContent(manager, EGG_FILE);
        splatTexture = Ostrich.LoadSingleContent(manager, SPLAT_FILE);
    }

    public static void UnloadContent(AssetManager manager) {
        if (eggTexture != null) {
            eggTexture = null;
            manager.unload(EGG_FILE);
        }
        if (splatTexture != null) {
            splatTexture = null;
            manager.unload(SPLAT_FILE);
        }
    }

    /**
     * Creates an egg.
     *
     * @param x      The horizontal position
     * @param y      The vertical position
     * @param scaleX The horizontal draw scale
     * @param scaleY The vertical draw scale
     */
    public Egg(float x, float y, float scaleX, float scaleY) {
        super(null, x, y, WIDTH, HEIGHT);
        drawScale.set(scaleX, scaleY);
        setFixedRotation(true);
        Filter filter = new Filter();
        filter.categoryBits = EGG_CATEGORY_BITS;
        setFilterData(filter);
    }

    public float getSpeed() {
        return SPEED;
    }

    /** The number of updates since the egg was thrown */
    public int getAge() {
        return age;
    }

    @Override
    public void update(float dt) {
        age++;
        if (age > LIFETIME) {
            expired = true;
        }
    }

    public void expire() {
        expired = true;
    }

    public boolean expired() {
        return expired;
    }

    public boolean isSplatted() {
        return splatted;
    }

    /** Stops the egg where it is, as a splat. */
    public void setSplatted() {
        splatted = true;
        setVX(0);
    }

    @Override
    public void draw(GameCanvas canvas) {
        Texture image = splatted ? splatTexture : eggTexture;
        canvas.draw(image, Color.WHITE, image.getWidth() / 2.0f, image.getHeight() / 2.0f, getX(),
                getY(), getAngle(), drawScale.x * TEXTURE_SCALE, drawScale.y * TEXTURE_SCALE);
    }
}
