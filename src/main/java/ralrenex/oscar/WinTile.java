package ralrenex.oscar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ralrenex.oscar.object.BoxObject;
import ralrenex.oscar.utils.FilmStrip;

/**
 * A sensor box spanning one lane at the goal, drawn with an eight-frame bow animation.
 */
public class WinTile extends BoxObject {
  /** The key for the winning sensor*/
  private static final String SENSOR_NAME = "#WINNING";
  /** Length of the win tile */
  private static float LENGTH = 1;
  /** The lane in which this win tile is located */
  private int lane;
  /** Texture region used for the box */
  static TextureRegion tex;

  /** The width of the box */
  private float laneWidth;

  // production texture id
  private static final String BOW_ANIMATION_FILE = "goal.png";
  private static final String BOW_FILE = "bow.png";

  /** The image for the bow animation */
  private static Texture bowTexture;
  private static TextureRegion bowTextureReg;
  
  /** The actual animator */
  protected FilmStrip animator;
  
  private static final float ANIMATION_SPEED = 0.2f; // Amount the animation frame advances each update
  private static final int NUM_FRAMES = 8;
  
  // current frame of the animation (used for animator)
  private float animeFrame; 
  
  public static void PreLoadContent(AssetManager manager) {
    manager.load(BOW_ANIMATION_FILE, Texture.class);
    manager.load(BOW_FILE, Texture.class);
  }
  /**
   * This must run before any WinTile is built. The constructor reads the static tex and bowTexture
   * set here, and a missing asset leaves them null.
   */
  public static void LoadContent(AssetManager manager) {
    
    if (manager.isLoaded(BOW_ANIMATION_FILE)) {
      bowTexture = manager.get(BOW_ANIMATION_FILE, Texture.class);
      bowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    } else {
      bowTexture = null;
    }
    if (manager.isLoaded(BOW_FILE)) {
      bowTextureReg = new TextureRegion(manager.get(BOW_FILE, Texture.class));
      bowTextureReg.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      bowTextureReg.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    } else {
      bowTextureReg = null;
    }
    // The physics box uses the bow.png region, while the animation strip uses goal.png.
    setTex(bowTextureReg);
  }
  
  public static void UnloadContent(AssetManager manager) {
    // Only assets that LoadContent found loaded are unloaded, so a failed load is not unloaded
    // twice.
    if (bowTexture != null) {
      bowTexture = null;
      manager.unload(BOW_ANIMATION_FILE);
    }
    if (bowTextureReg != null) {
      bowTextureReg = null;
      manager.unload(BOW_FILE);
    }
  }
  
  /**
   * Advances the frame of the goal animation, wrapping around after the last frame.
   */
  public void update() {
    animeFrame+=ANIMATION_SPEED;
    // The frame wraps into [0, 8). For example, 7.8 + 0.2 = 8.0 becomes 0.0.
    if (animeFrame >= NUM_FRAMES) {
      animeFrame-=NUM_FRAMES;
    }
  }

  public static String getSensorName() {
    return SENSOR_NAME;
  }

  /**
   * Construct a new WinTile
   * 
   * @param x the x coordinate
   * @param lane the lane of this win tile
   * @param LANE_WIDTH the width of this win tile
   */
  public WinTile(float x, int lane, float LANE_WIDTH) {
    // The y position is derived from the lane, and the tile's length along x is fixed at LENGTH.
    super(tex, x, LevelModel.laneToYPos(lane), LENGTH, LANE_WIDTH);

    // All winning tiles should be sensors
    setSensor(true);

    // Save the lane
    this.lane = lane;
    this.laneWidth = LANE_WIDTH;

    // Set Animation
    animeFrame = 0;
    animator = new FilmStrip(bowTexture, 1, NUM_FRAMES, NUM_FRAMES);
  }

  public static void setTex(TextureRegion texture) {
    tex = texture;
  }

  /**
   * Set a new lane for this tile
   * 
   * @param lane
   */
  public void setLane(int lane) {
    this.lane = lane;
    // y is recomputed so that the body stays aligned with the new lane.
    this.setY(LevelModel.laneToYPos(lane));
  }

  /**
   * Returns the lane of this tile
   */
  public int getLane() {
    return lane;
  }

  /**
   * Returns the width of the rectangular region for this tile.
   */
  public float getLaneWidth() {
    return laneWidth;
  }

  /**
   * Returns the length of the rectangular region for this tile.
   * 
   * @return
   */
  public static float getLENGTH() {
    return LENGTH;
  }
  
  /**
   * Draws the physics object using the given SpriteBatch.
   *
   * @param canvas The drawing context
   */
  @Override
  public void draw(GameCanvas canvas) {
	  // Truncation maps animeFrame in [0, 8) to frames 0 through 7.
	  animator.setFrame((int) animeFrame);
	// The goal sprite is drawn slightly left of the tile at half scale
	canvas.draw(animator, Color.WHITE, origin.x, origin.y, getX() - .3f, getY(), getAngle(), 
			drawScale.x/2, drawScale.y/2);
  }
}
