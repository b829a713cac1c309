package ralrenex.oscar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;

import ralrenex.oscar.utils.FilmStrip;

import java.util.List;

public class Ostrich extends LanePlayer {
	/** The texture filename for Oscar */
	private static final String OSTRICH_FRONT_FILE = "ostrich_front.png";
	private static final String OSTRICH_BACK_FILE = "ostrich_back.png";

	private static final String OSCAR_REST_FILE = "oscar_rest.png";
	private static final String OSCAR_WALK_FILE = "oscar_walk.png";
	private static final String OSCAR_RUN_FILE = "oscar_run.png";
	private static final String OSCAR_WIN_FILE = "oscar_win.png";
	private static final String OSCAR_DEATH_FILE = "oscar_death.png";

	// Data for drawing
	/** Texture asset for Oscar */
	private static Texture ostrichFrontTexture;
	private static Texture ostrichBackTexture;

	private static Texture oscarRestTexture;
	private static Texture oscarWalkTexture;
	private static Texture oscarRunTexture;
	private static Texture oscarWinTexture;
	private static Texture oscarDeathTexture;

	/** The core of scale for Oscar */
	private static float SCALEX = 1.0f / 180;
	private static float SCALEY = 1.0f / 220;
	private static boolean DEBUG = false;

	/** The density of Oscar */
	private static final float DEFAULT_DENSITY = 1.0f;
	/** The force to be applied to Oscar */
	private static final float OSTRICH_FORCE = 8.0f;
	/** The amount to slow Oscar down */
	private static final float OSTRICH_DAMPING = 2.4f;
	/** The maximum horizontal speed of Oscar */
	public static final float OSTRICH_MAXSPEED = 13.0f;
	/** The speed above which Oscar will transition to charging sprite */
	public static final float OSTRICH_RUNSPEED = 11.0f;
	private static final String SENSOR_NAME = "OstrichEnemySensor";
	/** The speed for movement switching */
	private static final float SWITCH_SPEED = .07f;

	/** The mass of Oscar */
	private static final float OSTRICH_MASS = 0.4736f;

	/** Preload */
	static public void PreLoadContent(AssetManager manager) {
		manager.load(OSTRICH_FRONT_FILE, Texture.class);
		manager.load(OSTRICH_BACK_FILE, Texture.class);

		manager.load(OSCAR_REST_FILE, Texture.class);
		manager.load(OSCAR_WALK_FILE, Texture.class);
		manager.load(OSCAR_RUN_FILE, Texture.class);
		manager.load(OSCAR_WIN_FILE, Texture.class);
		manager.load(OSCAR_DEATH_FILE, Texture.class);

	}

	/** Load */
	static public void LoadContent(AssetManager manager) {
		ostrichFrontTexture = LoadSingleContent(manager, OSTRICH_FRONT_FILE);
		ostrichBackTexture = LoadSingleContent(manager, OSTRICH_BACK_FILE);

		oscarRestTexture = LoadSingleContent(manager, OSCAR_REST_FILE);
		oscarWalkTexture = LoadSingleContent(manager, OSCAR_WALK_FILE);
		oscarRunTexture = LoadSingleContent(manager, OSCAR_RUN_FILE);
		oscarWinTexture = LoadSingleContent(manager, OSCAR_WIN_FILE);
		oscarDeathTexture = LoadSingleContent(manager, OSCAR_DEATH_FILE);

	}

	/** Single Load */
	static public Texture LoadSingleContent(AssetManager manager,
			String asset) {
		Texture tex = null;
		// Returns null if the asset has not finished loading. LoadContent must therefore run after
		// the manager has completed the loads queued by PreLoadContent.
		if (manager.isLoaded(asset)) {
			tex = manager.get(asset, Texture.class);
			tex.setFilter(Texture.TextureFilter.Linear,
					Texture.TextureFilter.Linear);
		}
		return tex;
	}

	/** Unload */
	static public void UnloadContent(AssetManager manager) {
		// An asset is only unloaded if its texture was obtained, which keeps loads and unloads
		// paired.
		if (ostrichFrontTexture != null) {
			ostrichFrontTexture = null;
			manager.unload(OSTRICH_FRONT_FILE);
		}
		if (ostrichBackTexture != null) {
			ostrichBackTexture = null;
			manager.unload(OSTRICH_BACK_FILE);
		}
		if (oscarRestTexture != null) {
			oscarRestTexture = null;
			manager.unload(OSCAR_REST_FILE);
		}
		if (oscarWalkTexture != null) {
			oscarWalkTexture = null;
			manager.unload(OSCAR_WALK_FILE);
		}
		if (oscarRunTexture != null) {
			oscarRunTexture = null;
			manager.unload(OSCAR_RUN_FILE);
		}
		if (oscarWinTexture != null) {
			oscarWinTexture = null;
			manager.unload(OSCAR_WIN_FILE);
		}
		if (oscarDeathTexture != null) {
			oscarDeathTexture = null;
			manager.unload(OSCAR_DEATH_FILE);
		}
	}

	/** The standard Oscar polygon */
	private static final float[] DEFAULT_POINTS = { .35355f, .35355f, .12941f,
			.48296f, -.12941f, .48296f, -.35355f, .35355f, -.48296f, .12941f,
			-.48296f, -.12941f, -.35355f, -.35355f, -.12941f, -.48296f, .12941f,
			-.48296f, .35355f, -.35355f, .48296f, -.12941f, .48296f, .12941f };

	public final static int OSCAR_CATEGORY_BITS = 0x0080;

	/**
	 * The speed of the sprites
	 */
	private static final float ANIMATION_REST_SPEED = 0.2f;
	private static final float ANIMATION_WALK_SPEED = 0.25f;
	private static final float ANIMATION_RUN_SPEED = 0.25f;
	private static final float ANIMATION_WIN_SPEED = 0.15f;
	private static final float ANIMATION_DEATH_SPEED = .15f;

	/**
	 * Number of frames for the sprites
	 */
	private static final int NUM_REST_FRAMES = 4;
	private static final int NUM_WALK_FRAMES = 9;
	private static final int NUM_RUN_FRAMES = 8;
	private static final int NUM_WIN_FRAMES = 8;
	private static final int NUM_DEATH_FRAMES = 11;

	// ANIMATION VARS
	/** Current sprite frame */
	private float animeRestFrame;
	private float animeWalkFrame;
	private float animeRunFrame;
	private float animeWinFrame;
	private float animeDeathFrame;

	/** Cache of movement update */
	private float movement;
	/** Cache for determining if Oscar is looking left or right */
	private boolean faceRight;
	/** Cache for determining if Oscar is switching lanes */
	private boolean switching;
	/** Cache for if the ostrich is stealthed or not */
	private boolean stealthed;
	/** Cache for which lane Oscar is switching into */
	private int switchingDest;
	/** Cache for his y position on previous frame */
	private float previousY;
	/** If Oscar has been bumped */
	private boolean beingBumped = false;
	/** Whether Oscar has been bumped or pushed */
	private boolean bumpedUp;

	/** What lane number Oscar is in */
	private int lane;

	/** holds the number of enemies to whom Oscar is visible (during a chase) */
	private int chased;

	/** The filter for Oscar (used to collide with enemies) */
	private Filter filter;
	/** The egg created by Oscar */
	private Egg egg;
	/** Flag if we can still make an egg */
	private boolean canShootEgg;

	private boolean didWin;
	private boolean didLose;

	/** Cache object for the force applied to the body */
	private Vector2 forceCache = new Vector2();

	public void setWin() {
		didWin = true;
	}

	public void setLose() {
		didLose = true;
	}

	/**
	 * @return true if the Ostrich can shoot an egg
	 */
	public boolean canShoot() {
		return canShootEgg;
	}

	public boolean eggExpired() {
		// Having no egg counts as expired.
		if (egg != null)
			return egg.expired();
		else
			return true;
	}

	public Egg getEgg() {
		return egg;
	}

	public boolean eggIsNew() {
		// Requires an egg to exist. An age of 1 marks its first update.
		if (egg.getAge() == 1)
			return true;
		return false;
	}

	/**
	 * @return the Ostrich's movement value
	 */
	public float getMovement() {
		return movement;
	}

	/**
	 * @return the Ostrich's lane number
	 */
	@Override
	public int getLane() {
		return lane;
	}

	/**
	 * Sets the horizontal movement of the ostrich
	 *
	 * @param value
	 *            the movement value (defaulted to 0.0f)
	 */
	public void setMovement(float value, boolean slowDown) {
		movement = value;

		// Each call with slowDown divides vx by 1.2, for example 12 to 10.
		if (slowDown)
			setVX(getVX() / 1.2f);
		// Facing only flips when the input agrees with the velocity's sign, so Oscar keeps facing
		// his direction of travel while sliding against input.
		if ((movement < 0) && (getVX() <= 0)) {
			faceRight = false;
		} else if (movement > 0 && getVX() >= 0) {
			faceRight = true;
		}
	}

	/**
	 * Changes the lane number of the ostrich (vertical movement). Sets the
	 * switching state to true.
	 * 
	 * @param numLanes
	 *            The total number of lanes in the level
	 * @param vertical
	 *            the movement value
	 * @param enemies
	 *            the list of Enemies from the model
	 * @param override
	 *            whether the player has overriden 'switching'. For example, if
	 *            the player has been bumped.
	 * @param lm
	 *            the LevelModel
	 */
	public void switchLane(int numLanes, float vertical,
			List<Enemy> enemies, float screenOffset, boolean override,
			LevelModel lm) {
		// The edge-lane checks are skipped while switching or overriding, so a switch already in
		// progress can still be reversed at the top or bottom lane.
		if (stealthed || vertical == 0f
				|| (lane == 0 && vertical < 0 && !override && !switching)
				|| (lane == numLanes - 1 && vertical > 0 && !override && !switching))
			return;
		if (!lm.canSwitchLane(vertical, this)) {
			return;
		}
		// Switching down
		if (vertical < 0) {
			// Setting the destination
			if (!switching || override
					|| (switching && switchingDest == lane + 1)) {
				switchingDest -= 1;
				// While bumped, the destination is set from the lane directly, not stepped from
				// the old destination.
				if (beingBumped)
					switchingDest = lane - 1;
			}
			switching = true;
		} else if (vertical > 0) {
			// Setting destination
			if (!switching || override
					|| (switching && switchingDest == lane - 1)) {
				switchingDest += 1;
				if (beingBumped)
					switchingDest = lane + 1;
			}
			switching = true;
		}
		if (DEBUG) {
			System.out.println("Switching: " + switching + "\nDEST: "
					+ switchingDest);
		}

	}

	/**
	 * Updates isSwitching if necessary and sets y position of player
	 */
	public void handleLaneDest() {
		// Converting to y-coordinate
		float switchingDestPos = LevelModel.laneToYPos(switchingDest);

		if (DEBUG) {
			System.out.println("HANDLING LANE DEST");
		}
		if (switching || beingBumped) {
			Vector2 pos = getPosition();
			// Destination lies above, so must increase y
			if (switchingDest > lane
					|| (switchingDest == lane && getPosition().y < LevelModel
							.laneToYPos(lane))) {
				// Ask if the destination y position has been reached
				if (switchingDestPos - pos.y < SWITCH_SPEED) {
					if (DEBUG) {
						System.out.println("SWITCHINGDEST REACHED");
					}
					// Stop switching, can set exact position
					pos.y = switchingDestPos;
					setPosition(pos);
					setVY(0);
					switching = false;
					beingBumped = false;
					lane = switchingDest;
				} else {
					setPosition(getPosition().x,
							getPosition().y + SWITCH_SPEED);
				}
			}
			// Destination lies below, so we should decrease the y position
			else if (switchingDest < lane
					|| (switchingDest == lane && getPosition().y >= LevelModel
							.laneToYPos(lane))) {
				if (pos.y - switchingDestPos < SWITCH_SPEED) {
					if (DEBUG) {
						System.out.println("SWITCHINGDEST REACHED");
					}
					// Stop switching
					pos.y = switchingDestPos;
					setPosition(pos);
					setVY(0);
					switching = false;
					beingBumped = false;
					lane = switchingDest;
				} else {
					setPosition(getPosition().x,
							getPosition().y - SWITCH_SPEED);
				}
			}
		}
	}

	/**
	 * Returns the force applied to Oscar.
	 * 
	 * @return the force applied to Oscar.
	 */
	public float getForce() {
		return OSTRICH_FORCE;
	}

	/**
	 * Call this when an enemy has chased Oscar.
	 */
	public void chase() {
		// Every chase() must be matched by one stopChase(), or the count stays off.
		chased++;
	}

	/**
	 * Call this when a chasing enemy has stopped chasing Oscar.
	 */
	public void stopChase() {
		chased--;
	}

	/**
	 * Returns the number of enemies chasing Oscar.
	 */
	public int getChased() {
		return chased;
	}

	/**
	 * @return whether Oscar is stealthed.
	 */
	public boolean isStealthed() {
		return stealthed;
	}

	/**
	 * Returns the damping factor applied to Oscar.
	 *
	 * @return the damping factor applied to Oscar.
	 */
	public float getDamping() {
		return OSTRICH_DAMPING;
	}

	public float getMaxSpeed() {
		return OSTRICH_MAXSPEED;
	}

	public String getSensorName() {
		return SENSOR_NAME;
	}

	public boolean isFacingRight() {
		return faceRight;
	}

	/**
	 * @return the lane number that Oscar is switching into
	 */
	public int getSwitchingDest() {
		return switchingDest;
	}

	/**
	 * Shoots an egg object for Oscar.
	 */
	private void shootEgg() {
		if (InputController.getInstance().didSecondary() && canShoot()) {
			// Disallow shootEgg
			canShootEgg = false;
			egg = new Egg(getX(), getY() + 0.2f, drawScale.x,
					drawScale.y);
			// The egg starts from Oscar's reversed velocity and gains its own speed away from the
			// facing side. Facing right, the egg goes left.
			float eggVX = -getVX();
			if (faceRight) {
				eggVX -= egg.getSpeed();
			} else {
				eggVX += egg.getSpeed();
			}
			egg.setVX(eggVX);
		}
	}

	/**
	 * Deletes egg from play.
	 */
	public void deleteEgg() {
		if (egg != null) {
			egg.markRemoved(true);
			egg = null;
		}
	}

	/**
	 * Returns a newly created character at zero position facing right
	 *
	 */
	public Ostrich(float minLanePos) {
		// Places Oscar at x 0 in lane 0 with unit scale.
		this(0, 0, 1, 1);
	}

	/**
	 * Creates an oscar character at the given position
	 * 
	 * @param x
	 *            The horizontal position
	 * @param lane
	 *            The lane location
	 */
	public Ostrich(float x, int lane) {
		this(x, lane, 1, 1);
	}

	/**
	 * Full constructor to create a Ostrich at the given position
	 * 
	 * @param x
	 *            The horizontal position
	 * @param lane
	 *            The lane location
	 * @param scalex
	 *            The horizontal scale
	 * @param scaley
	 *            The vertical scale
	 */
	public Ostrich(float x, int lane, float scalex, float scaley) {
		// The body's texture is the shadow region, and drawOstrichShadow draws it. The animations
		// are drawn from separate film strips.
		super(createTextureRegion(), DEFAULT_POINTS, x,
				LevelModel.laneToYPos(lane));
		setDensity(DEFAULT_DENSITY);
		setFriction(0.0f); // HE IS SLIPPERY
		setFixedRotation(true);
		faceRight = true;
		switching = false;
		this.lane = lane;
		switchingDest = lane;
		previousY = getY();
		stealthed = false;
		chased = 0;

		// Setup collision data for egg tracking
		filter = new Filter();
		filter.categoryBits = OSCAR_CATEGORY_BITS;
		// OSCAR_CATEGORY_BITS is not in the mask, so Oscar's fixtures ignore other fixtures of that
		// same category.
		filter.maskBits = Enemy.ASENSOR_CATEGORY_BITS | Enemy.RSENSOR_CATEGORY_BITS | Enemy.RHINO_CATEGORY_BITS
				| Enemy.ELE_CATEGORY_BITS | 0x0001;

		setFilterData(filter);
		animeRestFrame = 0.0f;
		animeWalkFrame = 0.0f;
		animeRunFrame = 0.0f;
		animeWinFrame = 0.0f;
		animeDeathFrame = .0f;

		// The static textures must already be set by LoadContent. A texture that was not finished
		// loading is null here.
		animatorRest = new FilmStrip(oscarRestTexture, 1, NUM_REST_FRAMES,
				NUM_REST_FRAMES);
		animatorWalk = new FilmStrip(oscarWalkTexture, 1, NUM_WALK_FRAMES,
				NUM_WALK_FRAMES);
		animatorCharge = new FilmStrip(oscarRunTexture, 1, NUM_RUN_FRAMES,
				NUM_RUN_FRAMES);
		animatorWin = new FilmStrip(oscarWinTexture, 1, NUM_WIN_FRAMES,
				NUM_WIN_FRAMES);
		animatorDeath = new FilmStrip(oscarDeathTexture, 1, NUM_DEATH_FRAMES,
				NUM_DEATH_FRAMES);
		// All strips are drawn with the rest frame's centre as origin.
		origin = new Vector2(animatorRest.getRegionWidth() / 2.0f,
				animatorRest.getRegionHeight() / 2.0f);

		canShootEgg = true;
		didWin = false;
		didLose = false;
	}

	/**
	 * Texture Region for Ostrich. Account for shadow.
	 */
	private static TextureRegion createTextureRegion() {
		return new TextureRegion(LevelController.shadow);
	}

	/**
	 * Creates the physics Body(s) for this object, adding them to the world.
	 *
	 * @param world
	 *            Box2D world to store body
	 *
	 * @return true if object allocation succeeded
	 */
	@Override
	public boolean activatePhysics(World world) {
		if (!super.activatePhysics(world)) {
			return false;
		}

		return true;
	}

	/**
	 * Applies the force to the body of this ostrich
	 */
	public void applyForce() {

		if (!isActive() || stealthed) {
			return;
		}
		float force = 0f;
		// Example with vx = 5: (5 + 3.25) / 13 * 1.25 ≈ 0.793, whose square root is ≈ 0.891, so
		// the drag is ≈ -2.4 * 0.891 ≈ -2.14. The +3.25 keeps the drag from dropping to zero at
		// low speed.
		float speedTerm = ((Math.abs(getVX()) + 3.25f)
				/ (OSTRICH_MAXSPEED) * (1.25f));
		// The sign factor makes the drag oppose the velocity. It is skipped at vx = 0 to avoid
		// dividing by zero.
		if (getVX() != 0) {
			force = -OSTRICH_DAMPING * (getVX() / Math.abs(getVX()))
					* (float) (Math.sqrt(speedTerm));
		} else {
			force = 0f;
		}
		// Damp the force only if the user is inputting a movement
		if (getMovement() != 0
				&& (getMovement() * getVX()) > 0) {
			force *= .25f;
		}
		// At max speed, clamp the velocity; otherwise add the movement force
		if (Math.abs(getVX()) >= getMaxSpeed())
			setVX(Math.signum(getVX()) * getMaxSpeed());
		else
			force += getMovement() * OSTRICH_FORCE;
		forceCache.set(force, 0);

		if (body != null) {
			body.applyForce(forceCache, getPosition(), true);
		}
	}

	/**
	 * Checks for interaction w Oscar. Bumps him if necessary.
	 * 
	 */
	public void update(float dt, int numLanes, float MIN_LANE_POS,
			float LANE_WIDTH, float LANE_OFFSET, List<Enemy> enemies,
			float screenOffset, boolean canStealth, boolean willSlow,
			LevelModel levelModel, boolean countdown) {
		// Hidden on a hiding surface while not running: Left or Right brings Oscar out of hiding.
		stealthed = canStealth && InputController.getInstance().getHorizontal() == 0;
		// Order matters here. Input sets the facing, then the lane step is applied, then new lane
		// input is read, then bumps are resolved from the y change since previousY.
		if (!countdown && !didWin && !didLose) {
			// Only move the ostrich while the game is running
			setMovement(InputController.getInstance().getHorizontal(),
					willSlow);
			handleLaneDest();
			switchLane(numLanes, InputController.getInstance().getVertical(),
					enemies, screenOffset, false, levelModel);
			handleBumped(numLanes, enemies, screenOffset);

			shootEgg();
			if (egg != null) {
				egg.update(dt);
			}

			// Recorded before the physics step so the next handleBumped can tell which way the
			// step moved Oscar.
			previousY = getY();
			// Vertical speed is zeroed so no vertical velocity carries into the step. Lane changes
			// move Oscar through setPosition instead.
			setVY(0.0f);
			super.update(dt);

		}
		if (!didWin && !didLose && (isMoving() || isSwitching())) {
			// Walking and not dead or won,
			animeRestFrame = 0.0f;
			// This threshold must match the one in draw, or the frame counter being advanced will
			// not be the strip being shown.
			if (Math.abs(getVX()) < OSTRICH_RUNSPEED) {
				animeWalkFrame += ANIMATION_WALK_SPEED;
				if (animeWalkFrame >= NUM_WALK_FRAMES)
					animeWalkFrame -= NUM_WALK_FRAMES;
				animeRunFrame = 0.0f;
			} else {
				animeWalkFrame = 0.0f;
				animeRunFrame += ANIMATION_RUN_SPEED;
				if (animeRunFrame >= NUM_RUN_FRAMES)
					animeRunFrame -= NUM_RUN_FRAMES;
			}
		} else if (didWin) {
			// Animating win
			animeWinFrame += ANIMATION_WIN_SPEED;
			if (animeWinFrame >= NUM_WIN_FRAMES)
				animeWinFrame -= NUM_WIN_FRAMES;
		} else if (didLose) {
			// Animating death
			animeDeathFrame += ANIMATION_DEATH_SPEED;
			// Death does not loop. Clamping just below 11 makes (int) hold on the last frame,
			// index 10, after about 73 updates.
			animeDeathFrame = Math.min(animeDeathFrame, NUM_DEATH_FRAMES - .1f);
		} else {
			// Resting
			animeRestFrame += ANIMATION_REST_SPEED;
			if (animeRestFrame >= NUM_REST_FRAMES)
				animeRestFrame -= NUM_REST_FRAMES;
			animeWalkFrame = 0.0f;
			animeRunFrame = 0.0f;
		}
	}

	/**
	 * Updates lane positions, and places the player into nearest lane if he has
	 * been bumped.
	 * 
	 * @param numLanes
	 *            the total number of lanes in the given level
	 * @param enemies
	 *            the list of Enemies
	 */
	private void handleBumped(int numLanes, List<Enemy> enemies,
			float screenOffset) {
		// need to continue bumping him until he is in a resting position y
		// position. While in this position, he can freely switch lanes
		if ((getY() != LevelModel.laneToYPos(lane) && !switching && !beingBumped)
				|| (switching && movingOppositeOfSwitch())) {
			if (movingOppositeOfSwitch()) {
				// If we are switching upwards and we are stuck at a point with
				// previousY back where we started, it means that we have been
				// bumped downwards.
				// By the same reasoning, if we are switching downwards, then we
				// know we have begun to be bumped upwards.
				switching = false;
			}
			// If we end up at a y position between lanes, we have been bumped
			beingBumped = true;
			// The direction is judged from the y recorded before the previous physics step.
			bumpedUp = (getY() - previousY) > 0;
		}
		if (beingBumped) {
			// An upward bump resolves to the lane below, and a downward bump to the lane above.
			// handleLaneDest then slides Oscar back to that lane's height. The result is clamped
			// to 0..numLanes-1.
			if (bumpedUp) {
				// Setting us to the lower lane, clamped to the valid lanes
				lane = Math.max(0,
						Math.min(LevelModel.yPosToLowerLane(getY()),
								numLanes - 1));
			} else {
				// Setting us to the upper lane, clamped to the valid lanes
				lane = Math.max(0,
						Math.min(LevelModel.yPosToUpperLane(getY()),
								numLanes - 1));
			}
			if (!switching) {
				switchingDest = lane;
			}
		}
	}

	/**
	 * Returns true if Ostrich is "switching" lanes, and is moving in opposite
	 * vertical direction to his switching destination.
	 * 
	 * @return true if Ostrich is moving in opposite vertical direction to his
	 *         switching destination.
	 */
	private boolean movingOppositeOfSwitch() {
		// Switching upwards
		if (switchingDest > lane && previousY > getY()) {
			return true;
		}
		if (switchingDest < lane && previousY < getY()) {
			return true;
		}

		return false;
	}

	/**
	 * Draws the ostrich, depending on the moving state
	 */
	@Override
	public void draw(GameCanvas canvas) {
		// The x scale is the negation of this sign, so sprites are mirrored when faceRight is
		// true.
		float right = (faceRight ? 1 : -1);
		if (!didWin && !didLose && (isMoving() || isSwitching())) {
			if (Math.abs(getVX()) < OSTRICH_RUNSPEED) {
				animatorWalk.setFrame((int) (animeWalkFrame));
				canvas.draw(animatorWalk, Color.WHITE, origin.x, origin.y,
						getX(), getY() + getHeight(), getAngle(),
						-right * SCALEX, SCALEY);
			} else {
				// The charge, win and death frames are shifted by fixed offsets toward the facing
				// side.
				animatorCharge.setFrame((int) animeRunFrame);
				canvas.draw(animatorCharge, Color.WHITE, origin.x, origin.y,
						getX() - (right * .17f), getY() + getHeight(),
						getAngle(), -right * SCALEX, SCALEY);
			}

		} else if (didWin) {
			animatorWin.setFrame((int) animeWinFrame);
			canvas.draw(animatorWin, Color.WHITE, origin.x, origin.y, getX()
					+ (right * .25f), getY() + getHeight(), getAngle(), -right
					* SCALEX, SCALEY);

		} else if (didLose) {
			animatorDeath.setFrame((int) animeDeathFrame);
			canvas.draw(animatorDeath, Color.WHITE, origin.x, origin.y, getX()
					+ (right * .5f), getY() + getHeight(), getAngle(), -right
					* SCALEX, SCALEY);
		}

		else {
			animatorRest.setFrame((int) (animeRestFrame));
			canvas.draw(animatorRest, Color.WHITE, origin.x, origin.y, getX(),
					getY() + getHeight(), getAngle(), -right * SCALEX, SCALEY);
		}
	}

	/**
	 * Draw Oscar's shadow.
	 *
	 * @param canvas
	 *            Drawing context
	 */
	public void drawOstrichShadow(GameCanvas canvas) {
		canvas.drawShadow(texture, Color.WHITE, origin.x, origin.y, getX()
				+ getWidth() - 1.35f, getY() + getHeight(), getAngle(),
				SCALEX / 2.7f, SCALEY * 1.4f);
	}

	/**
	 * The mass of Oscar.
	 */
	@Override
	public float getMass() {
		return OSTRICH_MASS;
	}

	/**
	 * True if Oscar is currently lane switching.
	 * 
	 * @return true if Oscar is currently lane switching.
	 */
	public boolean isSwitching() {
		return switching;
	}

	@Override
	public void drawDebug(GameCanvas canvas) {
		super.drawDebug(canvas);
	}

	@Override
	public boolean isOstrich() {
		return true;
	}

}
