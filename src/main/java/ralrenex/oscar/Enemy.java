/*
 * Models one lane-bound enemy: a physics body plus a separate sensor body, with movement, sight,
 * status effects and animation that depend on its EnemyType. The static textures must be queued by
 * PreLoadContent and fetched by LoadContent before any constructor runs, because the constructor
 * builds its FilmStrips from them. Each update runs in a fixed order: undo last frame's slowing,
 * handle blindness, compute the warning mark, let AIController adjust chasing, then either
 * pathfind (follower or tracker while chasing or tracking) or follow waypoints. It then applies
 * stun expiry and slowing, records previousPos, advances animation and clamps y into the lane
 * band. draw chooses the shadow, the mark and the film strip from the same state, and handleScroll
 * shifts waypoints and previousPos so the crossing tests keep working.
 */
package ralrenex.oscar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;

import ralrenex.oscar.utils.FilmStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * An enemy body
 */

public class Enemy extends LanePlayer {

	/**
	 * Asset names queued by PreLoadContent, fetched by LoadContent and released by UnloadContent.
	 */
	private static final String ELEPHANT_REST_FILE = "elephant_rest.png"; 
	private static final String ELEPHANT_WALK_FILE = "elephant_walk.png"; 
	private static final String RHINO_REST_FILE = "rhino_rest.png"; 
	private static final String RHINO_WALK_FILE = "rhino_walk.png"; 
	private static final String RHINO_CHARGE_FILE = "rhino_charge.png"; 
	private static final String AGENT_CACTUS_WALK_FILE = "agent_cactus_walk.png";
	private static final String AGENT_CACTUS_REST_FILE = "agent_cactus_rest.png";
	private static final String AGENT_CACTUS_DEATH_FILE = "agent_cactus_death.png";
	private static final String AGENT_REST_FILE = "agent_rest.png"; 
	private static final String AGENT_WALK_FILE = "whitest.png"; 
	private static final String AGENT_DEATH_FILE = "agent_death.png"; 
	private static final String QSN_FILE = "question.png";
	private static final String EXC_FILE = "exclamation.png";

	/**
	 * Shared by every Enemy. Each is null until LoadContent finds its asset loaded, and
	 * UnloadContent sets it back to null.
	 */
	private static Texture elephantRestTexture = null;
	private static Texture elephantWalkTexture = null;
	private static Texture rhinoRestTexture = null;
	private static Texture rhinoWalkTexture = null;
	private static Texture rhinoChargeTexture = null;
	private static Texture agentCactusRestTexture = null;
	private static Texture agentCactusWalkTexture = null;
	private static Texture agentCactusDeathTexture = null;
	private static Texture agentRestTexture = null;
	private static Texture agentWalkTexture = null;
	private static Texture agentDeathTexture = null;
	private static Texture qsnTexture = null;
	private static Texture excTexture = null;

	/**
	 * When true, passingWaypoint prints the first waypoint's x and the previous and current x. It
	 * is only reached from the waypoint loop in changeDir, so the list holds at least one entry.
	 */
	private static boolean DEBUG = false;
	/**
	 * Eight x,y pairs forming an octagon that spans -0.5 to 0.5 on both axes. The body and the
	 * sensor both start from this shape.
	 */
	private static final float[] DEFAULT_POINTS = { 0.5f, 0.2f, 0.37f, 0.5f, -0.37f, 0.5f, -0.5f, 0.2f, -0.5f, -0.2f,
			-0.37f, -0.5f, 0.37f, -0.5f, 0.5f, -0.2f };


	/**
	 * Basic and chaser bodies are resized to this box. Followers and trackers keep the default
	 * width, and their sensor only takes HEIGHT.
	 */
	private static final float WIDTH = 3.0f;
	private static final float HEIGHT = 0.6f;
	private static final float DEFAULT_DENSITY = 1.0f;
	/**
	 * Frame counters advance 0.2 per update, so each of the 6 strip frames shows for 5 updates and
	 * a looping strip repeats every 30 updates.
	 */
	private static final float ANIMATION_SPEED = 0.2f;
	private static final int NUM_ANIM_FRAMES = 6;

	// Animation frame for the current animation
	private float animeRestFrame;
	/**
	 * Fractional frame counters. draw truncates them to an int frame index, so 3.8 shows frame 3.
	 */
	private float animeWalkFrame;
	private float animeChargeFrame;
	private float animeDeathFrame;
	
	/**
	 * Each constant is a distinct single bit, so filters combine them with OR. Each enemy type
	 * gets one body category and one sensor category.
	 */
	public static final int ELE_CATEGORY_BITS = 0x0002;
	public static final int ESENSOR_CATEGORY_BITS = 0x0004;
	public static final int RHINO_CATEGORY_BITS = 0x0008;
	public static final int RSENSOR_CATEGORY_BITS = 0x0010;
	public static final int ASTAR_CATEGORY_BITS = 0x0020;
	public static final int ASENSOR_CATEGORY_BITS = 0x0040;

	private float[] vertices;
	/** is the enemy implicitly switching lanes */
	private boolean switching;
	/**
	 * Lane index that handleLaneDest moves toward while switching is set.
	 */
	private int switchingDest;
	/** waypoints for the enemy */
	private List<Waypoint> waypoints;
	/** position of enemy in the previous frame */
	private Vector2 previousPos;
	/**
	 * Current lane index, re-derived from y by updateLane and handleWaypoint.
	 */
	private int lane;
	/** range this enemy can see */
	private float sightRange;

	/**
	 * Extra distance added beyond the sight range in warning mode, so the question mark can appear
	 * up to 1.5 units before the enemy actually sees Oscar.
	 */
	private static float warnOffset = 1.5f;

	/** the walking speed */
	private float walkingSpeed;
	
	/**
	 * speedScale starts at 0.05 and rises by 0.035 per tracking update in updateSpeedScale. After
	 * 28 updates it reaches about 1.03, and the next update clamps it to 1.
	 */
	private static final float MIN_SPEED_SCALE = 0.05f;
	private static float CHANGE_IN_SPEED_SCALE = 0.035f;
	
	private float speedScale = MIN_SPEED_SCALE;
	
	/**
	 * Time of the last reduction by reduceSpeedScale; canReduce waits more than REDUCE_COOLDOWN ms
	 * after it.
	 */
	private long reduceTimer = 0;
	
	private static final long REDUCE_COOLDOWN = 50;

	/** maximum speed enemies can go when chasing */
	private float chasingSpeed;

	/** is the enemy chasing ostrich */
	private boolean chasing;
	/**
	 * Snapshot of chasing taken at the end of each update and read by startedChasing.
	 */
	private boolean wasChasing = false;
	/** is the enemy stunned */
	private boolean stunned;
	/** timer for duration of stun */
	private long stunnedTimer;
	
	/**
	 * Stun length in milliseconds, measured against System.currentTimeMillis in update.
	 */
	private static long STUN_DURATION = 1000;

	/**
	 * Only stored and returned here; setTouching is the only writer.
	 */
	private boolean touching = false;
	/** is the enemy tracking the ostrich using A* */
	private boolean tracking;

	private boolean wasTracking = false;

	/** the ostrich, set by controller */
	private Ostrich oscar;
	/** the type of enemy */
	private EnemyType type;

	/**
	 * Recomputed each update from inSight in warning mode. draw shows the question mark only when
	 * the enemy is neither chasing nor tracking.
	 */
	private boolean questionMark;

	/** is the enemy blinded by egged */
	private boolean egged;
	/**
	 * Counts updates since setEgged. handleEggedness clears egged once the count passes 100, so
	 * blindness lasts 101 updates.
	 */
	private int timeBlind;
	/** the filter for physics */
	private Filter filter;

	/** is the enemy slowed down by sticky */
	private int timeSlowed;
	/**
	 * Set by slow and cleared by handleSlowed after timeSlowed passes 100 updates.
	 */
	private boolean slowed;
	/** whether the last update halved VX */
	private boolean halvedVX;
	/**
	 * Starts at a random value from 0 to 9 and rises by one per update.
	 */
	private int frame;

	/**
	 * Written by setSpeed callers, swapFacing, handleMovement and update from the sign of VX. It
	 * gives the horizontal sign in both setSpeed methods and flips the sprite in draw.
	 */
	public boolean faceRight;

	/**
	 * Separate body built with the same points; update moves it to this enemy's x and y each
	 * frame.
	 */
	private EnemySensor sensor;
	private Filter sensorFilter;

	/** last direction */
	private byte lastDir;

	/** total frames since switching and pathing */
	private int sinceSwitchAndPath;
	/**
	 * Only stored and returned through setPathed and getPathed.
	 */
	private boolean hasPathed;

	/**
	 * Copy of faceRight taken by kill, so the death animation keeps the facing the enemy died with
	 * even if faceRight changes later.
	 */
	private boolean finalFaceDir;

	/** time the death animation takes before the enemy is dead */
	private static long TIME_TO_DIE = 1000;
	/**
	 * kill sets dying and stamps deadTimer; update sets dead once more than TIME_TO_DIE ms have
	 * passed.
	 */
	private boolean dying = false;
	private boolean dead = false;
	private long deadTimer;
	
	/**
	 * Chasing speed given to followers and trackers.
	 */
	private static float ASTAR_SPEED = 12.5f;
	

	/**
	 * updateRhinoCharge adds 0.4 to VX per chasing update up to 14, so a charge from rest reaches
	 * the cap in about 35 updates.
	 */
	private static final int RHINO_MAXSPEED = 14;
	private static final float RHINO_FORCE = 0.4f;
	/**
	 * Only allocated for trackers, so addDest and clearDestinations are meant for trackers.
	 */
	private List<LanePlayer.Location> destinations;

	private Direction initialDir;
	private Direction dir;

	/**
	 * Distance within which inCircularSight reports Oscar, for a follower or tracker that is
	 * tracking.
	 */
	private static float circleSightRange = 50;

	/**
	 * Public fields not read or written elsewhere in this class.
	 */
	public byte previousDir = -1;
	public byte pPreviousDir = 0;

	/**
	 * toString returns each constant's own name; the default branch can't be reached because the
	 * switch covers every constant.
	 */
	public enum EnemyType {
		basic, chaser, follower, tracker;

		@Override
		public String toString() {
			switch (this) {
			case basic:
				return "basic";
			case chaser:
				return "chaser";
			case follower:
				return "follower";
			case tracker:
				return "tracker";
			default:
				return "ERROR";
			}
		}
	}

	public float getWalkingSpeed() {
		return walkingSpeed;
	}

	public EnemySensor getSensor() {
		return sensor;
	}

	public byte getLastDir() {
		return lastDir;
	}

	public void setLastDir(byte lastDir) {
		this.lastDir = lastDir;
	}

	/**
	 * Offset of the warning mark from the body position; draw adds plus or minus 0.6 toward the
	 * facing side.
	 */
	private Vector2 markOffset = new Vector2(-0.4f, 1.3f);

	private Vector2 markScale = new Vector2(0.01f, 0.01f);

	/**
	 * The four directions an enemy moves or faces in; dirOf converts a signed pair into one of
	 * them.
	 */
	public enum Direction {
		up, down, left, right;

		/**
		 * Returns the Dir represented by the horizontal and vertical directions (the
		 * larger magnitude wins, its sign gives the direction; both zero gives null)
		 * 
		 * @param horizontal horizontal direction
		 * @param vertical   vertical direction
		 * @return the Dir returned
		 */
		public static Direction dirOf(int horizontal, int vertical) {
			if (horizontal == 0 && vertical == 0)
				return null;
			// Ties go to the vertical axis: dirOf(-3, 1) gives left, and dirOf(2, -2) gives down.
			if (Math.abs(horizontal) > Math.abs(vertical)) {
				if (horizontal < 0)
					return left;
				else
					return right;
			} else {
				if (vertical < 0)
					return down;
				else
					return up;
			}
		}
	}

	/**
	 * Stores the x position and the lane index in location, with the lane kept in y instead of a
	 * world y. passingWaypoint casts location.y back to an int lane.
	 */
	public static class Waypoint {
		public Direction dir;
		public Vector2 location;

		public Waypoint(float x, int lane, Direction dir) {
			this.dir = dir;
			location = new Vector2(x, lane);
		}
	}

	/**
	 * Starts with the shared shadow region as the sprite and the octagon as the shape. Basic and
	 * chaser are resized to WIDTH by HEIGHT, and vertices are cached after resizing so getVertices
	 * returns the final shape. The switch then sets speeds, sight, collision filters and film
	 * strips per type. Each case sets animatorWalk, which the origin at the end relies on.
	 */
	public Enemy(float x, int lane, Vector2 scale, EnemyType type, Direction dir, boolean faceRight) {
		super(new TextureRegion(LevelController.shadow), DEFAULT_POINTS, x, LevelModel.laneToYPos(lane));
		setDensity(DEFAULT_DENSITY);
		setFriction(0);
		setFixedRotation(true);
		if (!type.equals(EnemyType.follower) && !type.equals(EnemyType.tracker)) {
			super.resize(WIDTH, HEIGHT);
		}
		vertices = super.getVertices();
		switching = false;
		this.lane = lane;
		this.dir = dir;
		setInitialDir(dir);
		this.type = type;
		tracking = false;
		filter = new Filter();
		waypoints = new ArrayList<Waypoint>();
		previousPos = new Vector2(x, LevelModel.laneToYPos(lane));
		// Random start value from 0 to 9.
		frame = (int) (Math.random() * 10);

		this.faceRight = faceRight;

		sensorFilter = new Filter();

		lastDir = 100;
		sinceSwitchAndPath = 0;
		hasPathed = false;
		switch (type) {
		case basic: {
			walkingSpeed = 1;
			chasingSpeed = 0;
			// A negative range puts the right limit left of the body and the left limit right of
			// it. getSightRange can't change either value, so inSight never reports a basic enemy
			// as seeing Oscar.
			sightRange = -1;
			filter.categoryBits = ELE_CATEGORY_BITS;
			// Basic and chaser bodies collide with category 0x0001 and Oscar; followers and
			// trackers collide only with 0x0001.
			filter.maskBits = 0x0001 | Ostrich.OSCAR_CATEGORY_BITS;
			sensorFilter.categoryBits = ESENSOR_CATEGORY_BITS;
			// The sensor masks decide which eggs, Oscar and other enemies' sensors each type's
			// sensor reacts to.
			sensorFilter.maskBits = Egg.EGG_CATEGORY_BITS | RSENSOR_CATEGORY_BITS;
			animatorRest = new FilmStrip(elephantRestTexture, 1, 6, 6); 
			animatorWalk = new FilmStrip(elephantWalkTexture, 1, 6, 6); 
			break;
		}
		case chaser: {
			walkingSpeed = 2;
			chasingSpeed = 3;
			sightRange = 10;
			filter.categoryBits = RHINO_CATEGORY_BITS;
			filter.maskBits = 0x0001 | Ostrich.OSCAR_CATEGORY_BITS;
			sensorFilter.categoryBits = RSENSOR_CATEGORY_BITS;
			sensorFilter.maskBits = Egg.EGG_CATEGORY_BITS | Ostrich.OSCAR_CATEGORY_BITS | ASENSOR_CATEGORY_BITS
					| ESENSOR_CATEGORY_BITS;
			animatorRest = new FilmStrip(rhinoRestTexture, 1, 6, 6); 
			animatorWalk = new FilmStrip(rhinoWalkTexture, 1, 6, 6);
			animatorCharge = new FilmStrip(rhinoChargeTexture, 1, 6, 6);
			break;
		}
		case follower: {
			walkingSpeed = 3;
			chasingSpeed = ASTAR_SPEED;
			sightRange = 10;
			filter.categoryBits = ASTAR_CATEGORY_BITS;
			filter.maskBits = 0x0001;
			sensorFilter.categoryBits = ASENSOR_CATEGORY_BITS;
			sensorFilter.maskBits = Egg.EGG_CATEGORY_BITS | Ostrich.OSCAR_CATEGORY_BITS | RSENSOR_CATEGORY_BITS;
			animatorRest = new FilmStrip(agentCactusRestTexture, 1, 6, 6); 
			animatorWalk = new FilmStrip(agentCactusWalkTexture, 1, 6, 6); 
			animatorDeath = new FilmStrip(agentCactusDeathTexture, 1, 6, 6); 
			break;
		}
		case tracker: {
			walkingSpeed = 3;
			chasingSpeed = ASTAR_SPEED;
			sightRange = 10;
			destinations = new ArrayList<LanePlayer.Location>();
			filter.categoryBits = ASTAR_CATEGORY_BITS;
			filter.maskBits = 0x0001;
			sensorFilter.categoryBits = ASENSOR_CATEGORY_BITS;
			sensorFilter.maskBits = Egg.EGG_CATEGORY_BITS | Ostrich.OSCAR_CATEGORY_BITS | RSENSOR_CATEGORY_BITS;
			animatorRest = new FilmStrip(agentRestTexture, 1, 6, 6); 
			animatorWalk = new FilmStrip(agentWalkTexture, 1, 6, 6); 
			animatorDeath = new FilmStrip(agentDeathTexture, 1, 6, 6); 
			break;
		}
		}
		// filter stays the base filter: handleEggedness copies it each update and applies the
		// copy.
		setFilterData(filter);
		sensor = new EnemySensor(new TextureRegion(LevelController.shadow), DEFAULT_POINTS, x,
				LevelModel.laneToYPos(lane), sensorFilter, this);
		// Followers and trackers keep the sensor's own width with HEIGHT; the others match the
		// resized body box.
		if (type.equals(EnemyType.follower) || type.equals(EnemyType.tracker)) {
			sensor.setDimension(sensor.getWidth(), HEIGHT);
		} else {
			sensor.setDimension(WIDTH, HEIGHT);
		}
		setDensity(DEFAULT_DENSITY);
		slowed = false;
		timeSlowed = 0;

		animeRestFrame = 0.0f;
		animeWalkFrame = 0.0f;
		animeChargeFrame = 0.0f;
		animeDeathFrame = 0.0f;

		// Set the texture origin at the center of the image
		origin = new Vector2(animatorWalk.getRegionWidth() / 2.0f, animatorWalk.getRegionHeight() / 2.0f);
	}

	/**
	 * The vertical sign comes from the given direction, but the horizontal sign comes from
	 * faceRight, so faceRight must already match a left or right argument. For example,
	 * setSpeed(left) with faceRight true sets VX to +walkingSpeed.
	 */
	public void setSpeed(Direction dir) {
		switch (dir) {
		case up: // Fall Through
		case down: {
			setVY(dir.equals(Direction.down) ? -walkingSpeed : walkingSpeed);
			break;
		}
		case left: // Fall Through
		case right: {
			setVX(faceRight ? walkingSpeed : -walkingSpeed);
			break;
		}
		}
	}

	/**
	 * Only queues the assets. The AssetManager must finish loading before LoadContent can find
	 * them.
	 */
	public static void PreLoadContent(AssetManager manager) {
		manager.load(ELEPHANT_REST_FILE, Texture.class);
		manager.load(ELEPHANT_WALK_FILE, Texture.class);
		manager.load(RHINO_REST_FILE, Texture.class);
		manager.load(RHINO_WALK_FILE, Texture.class);
		manager.load(RHINO_CHARGE_FILE, Texture.class);
		manager.load(AGENT_CACTUS_REST_FILE, Texture.class);
		manager.load(AGENT_CACTUS_WALK_FILE, Texture.class);
		manager.load(AGENT_CACTUS_DEATH_FILE, Texture.class);
		manager.load(AGENT_REST_FILE, Texture.class);
		manager.load(AGENT_WALK_FILE, Texture.class);
		manager.load(AGENT_DEATH_FILE, Texture.class);
		manager.load(QSN_FILE, Texture.class);
		manager.load(EXC_FILE, Texture.class);
	}

	/**
	 * Fetches each texture only if the manager reports it loaded, and gives it linear filtering. A
	 * missing asset leaves its static field null.
	 */
	public static void LoadContent(AssetManager manager) {
		if (manager.isLoaded(ELEPHANT_REST_FILE)) {
			elephantRestTexture = manager.get(ELEPHANT_REST_FILE, Texture.class);
			elephantRestTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			elephantRestTexture = null;
		}
		if (manager.isLoaded(ELEPHANT_WALK_FILE)) {
			elephantWalkTexture = manager.get(ELEPHANT_WALK_FILE, Texture.class);
			elephantWalkTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			elephantWalkTexture = null;
		}
		if (manager.isLoaded(RHINO_REST_FILE)) {
			rhinoRestTexture = manager.get(RHINO_REST_FILE, Texture.class);
			rhinoRestTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			rhinoRestTexture = null;
		}
		if (manager.isLoaded(RHINO_WALK_FILE)) {
			rhinoWalkTexture = manager.get(RHINO_WALK_FILE, Texture.class);
			rhinoWalkTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			rhinoWalkTexture = null;
		}
		if (manager.isLoaded(RHINO_CHARGE_FILE)) {
			rhinoChargeTexture = manager.get(RHINO_CHARGE_FILE, Texture.class);
			rhinoChargeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			rhinoChargeTexture = null;
		}
		if (manager.isLoaded(AGENT_CACTUS_REST_FILE)) {
			agentCactusRestTexture = manager.get(AGENT_CACTUS_REST_FILE, Texture.class);
			agentCactusRestTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentCactusRestTexture = null;
		}
		if (manager.isLoaded(AGENT_CACTUS_WALK_FILE)) {
			agentCactusWalkTexture = manager.get(AGENT_CACTUS_WALK_FILE, Texture.class);
			agentCactusWalkTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentCactusWalkTexture = null;
		}
		if (manager.isLoaded(AGENT_CACTUS_DEATH_FILE)) {
			agentCactusDeathTexture = manager.get(AGENT_CACTUS_DEATH_FILE, Texture.class);
			agentCactusDeathTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentCactusDeathTexture = null;
		}
		if (manager.isLoaded(AGENT_REST_FILE)) {
			agentRestTexture = manager.get(AGENT_REST_FILE, Texture.class);
			agentRestTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentRestTexture = null;
		}
		if (manager.isLoaded(AGENT_WALK_FILE)) {
			agentWalkTexture = manager.get(AGENT_WALK_FILE, Texture.class);
			agentWalkTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentWalkTexture = null;
		}
		if (manager.isLoaded(AGENT_DEATH_FILE)) {
			agentDeathTexture = manager.get(AGENT_DEATH_FILE, Texture.class);
			agentDeathTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			agentDeathTexture = null;
		}
		if (manager.isLoaded(QSN_FILE)) {
			qsnTexture = manager.get(QSN_FILE, Texture.class);
			qsnTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			qsnTexture = null;
		}
		if (manager.isLoaded(EXC_FILE)) {
			excTexture = manager.get(EXC_FILE, Texture.class);
			excTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		} else {
			excTexture = null;
		}
	}

	/**
	 * Unloads only the textures this class still holds, so a second call unloads nothing.
	 */
	public static void UnloadContent(AssetManager manager) {
		if (elephantRestTexture != null) {
			elephantRestTexture = null;
			manager.unload(ELEPHANT_REST_FILE);
		}
		if (elephantWalkTexture != null) {
			elephantWalkTexture = null;
			manager.unload(ELEPHANT_WALK_FILE);
		}
		if (rhinoRestTexture != null) {
			rhinoRestTexture = null;
			manager.unload(RHINO_REST_FILE);
		}
		if (rhinoWalkTexture != null) {
			rhinoWalkTexture = null;
			manager.unload(RHINO_WALK_FILE);
		}
		if (rhinoChargeTexture != null) {
			rhinoChargeTexture = null;
			manager.unload(RHINO_CHARGE_FILE);
		}
		if (agentCactusRestTexture != null) {
			agentCactusRestTexture = null;
			manager.unload(AGENT_CACTUS_REST_FILE);
		}
		if (agentCactusWalkTexture != null) {
			agentCactusWalkTexture = null;
			manager.unload(AGENT_CACTUS_WALK_FILE);
		}
		if (agentCactusDeathTexture != null) {
			agentCactusDeathTexture = null;
			manager.unload(AGENT_CACTUS_DEATH_FILE);
		}
		if (agentRestTexture != null) {
			agentRestTexture = null;
			manager.unload(AGENT_REST_FILE);
		}
		if (agentWalkTexture != null) {
			agentWalkTexture = null;
			manager.unload(AGENT_WALK_FILE);
		}
		if (agentDeathTexture != null) {
			agentDeathTexture = null;
			manager.unload(AGENT_DEATH_FILE);
		}
		if (qsnTexture != null) {
			qsnTexture = null;
			manager.unload(QSN_FILE);
		}
		if (excTexture != null) {
			excTexture = null;
			manager.unload(EXC_FILE);
		}
	}

	/**
	 * The target y is minLanePos + switchingDest * (laneWidth + laneOffset). For example, with
	 * minLanePos 2, laneWidth 3, laneOffset 0.5 and a destination of 2, the target is 9. Basic
	 * enemies return before any movement.
	 */
	public void handleLaneDest(float dt, float minLanePos, float laneWidth, float laneOffset, float screenOffset) {
		float switchingDestPos = minLanePos + switchingDest * (laneWidth + laneOffset);
		if (type == EnemyType.basic) {
			return;
		}
		// Handle Vertical movement if switching
		if (switching) {
			// Horizontal motion stops while the enemy moves between lanes.
			setVX(0);
			Vector2 pos = getPosition();
			if (switchingDest < lane) {
				setVY(-walkingSpeed);
				// Going up to down, check if on new lane
				if (previousPos.y > switchingDestPos && getY() <= switchingDestPos) {
					setVY(0);
					pos.y = switchingDestPos;
					switching = false;
					lane = switchingDest;
					// Only followers change dir here: toward their first destination, or toward
					// Oscar if he is in circular sight.
					updateFacing(oscar, screenOffset);
				}

			} else if (switchingDest > lane) {
				setVY(walkingSpeed);
				// Going down to up, check if on new lane
				if (previousPos.y < switchingDestPos && getY() >= switchingDestPos) {
					setVY(0);
					pos.y = switchingDestPos;
					switching = false;
					lane = switchingDest;
					updateFacing(oscar, screenOffset);
				}
			}
		}
	}

	/**
	 * Sets the velocity along the current direction
	 * 
	 * @param speed how fast the enemy moves along that direction
	 */
	public void setSpeed(float speed) {
		// Same sign rules as setSpeed(Direction), but the direction is the current dir and the
		// speed is given by the caller.
		switch (dir) {
		case up: // Fall Through
		case down: {
			setVY(dir.equals(Direction.up) ? speed : -speed);
			break;
		}
		case left: // Fall Through
		case right: {
			setVX(faceRight ? speed : -speed);
			break;
		}
		}
	}

	public boolean getTracking() {
		return tracking;
	}

	public void setTracking(boolean tracking) {
		// Tracking requests are ignored while the enemy is blind.
		if (!egged) {
			this.tracking = tracking;
		}
	}

	public boolean isEgged() {
		return egged;
	}

	/**
	 * Stops Oscar's chase only if this enemy was tracking him, then restarts the blind count and
	 * drops chasing and tracking.
	 */
	public void setEgged(Ostrich oscar) {
		if (tracking) {
			oscar.stopChase();
		}
		egged = true;
		timeBlind = 0;
		chasing = false;
		tracking = false;
	}

	/**
	 * Calling again while slowed restarts the 100-update count.
	 */
	public void slow() {
		slowed = true;
		timeSlowed = 0;
	}

	public void setOscar(Ostrich o) {
		oscar = o;
	}

	public boolean getSwitching() {
		return switching;
	}

	public boolean getChasing() {
		return chasing;
	}

	/**
	 * Returns the rhino cap whatever this enemy's type.
	 */
	public float getMaxSpeed() {
		return RHINO_MAXSPEED;
	}

	/**
	 * For left and right, faceRight is flipped with dir; up and down leave faceRight alone.
	 */
	public void swapFacing() {
		switch (dir) {
		case up: {
			dir = Direction.down;
			break;
		}
		case down: {
			dir = Direction.up;
			break;
		}
		case left: {
			dir = Direction.right;
			faceRight = true;
			break;
		}
		case right: {
			dir = Direction.left;
			faceRight = false;
			break;
		}
		}
	}

	public Direction getDir() {
		return dir;
	}

	/**
	 * determines if enemy can see Oscar
	 * 
	 * @param oscar   the Ostrich the enemy is looking for
	 * @param warning true if there should be a warning mark
	 * @param levelModel the level, for obstacles blocking the view
	 * @return true if they can see Oscar
	 */
	public boolean inSight(Ostrich oscar, boolean warning, LevelModel levelModel) {
		// Only obstacles in the enemy's own lane limit the view. The first check requires Oscar's
		// y to lie within this body's height band.
		List<Obstacle> obstacles = levelModel.getObstacles(lane);
		float leftSightRange = getSightRange(obstacles)[0];
		float rightSightRange = getSightRange(obstacles)[1];

		if (!isWithinYRange(oscar, levelModel)) {
			return false;
		}
		// Warning mode only counts a horizontally moving enemy whose view on the facing side is
		// unobstructed. It then accepts Oscar up to warnOffset beyond the range, and only when
		// both or neither are switching lanes.
		if (warning) {

			if (dir.equals(Direction.up) || dir.equals(Direction.down)) {
				return false;
			}
			if (dir.equals(Direction.left) && !faceRight) {
				if (leftSightRange != -sightRange) {
					return false;
				}
			} else if (dir.equals(Direction.right) && faceRight) {
				if (rightSightRange != sightRange) {
					return false;
				}
			} // Check if he's in our sight (Also checking if we're getting warned)
			// Worked example facing right: enemy x 20, width 3, sightRange 10; Oscar x 31, width
			// 1. His left edge 30.5 is at or past the right edge 21.5, and 31 is at most 20 + 10 +
			// 1.5, so a warning shows. Plain sight fails because 31 is greater than 30.
			if ((!faceRight && (oscar.getX() + oscar.getWidth() / 2 <= getPosition().x - getWidth() / 2) && oscar.getX() >= getPosition().x + leftSightRange - warnOffset && !(oscar.isSwitching() ^ switching)) ||	// looking left
					(faceRight && (oscar.getX() - oscar.getWidth() / 2 >= getPosition().x + getWidth() / 2) && oscar.getX() <= getPosition().x + rightSightRange + warnOffset && !(oscar.isSwitching() ^ switching))) {
				return true;
			}
			return false;
		} else {
			// Check if he's in our sight
			if ((!faceRight && (oscar.getX() + oscar.getWidth() / 2 <= getPosition().x - getWidth() / 2) && oscar.getX() >= getPosition().x + leftSightRange) ||	// looking left
					(faceRight && (oscar.getX() - oscar.getWidth() / 2 >= getPosition().x + getWidth() / 2) && oscar.getX() <= getPosition().x + rightSightRange)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Oscar's centre y must lie strictly inside the enemy's height: for y 5 and height 0.6, that
	 * is between 4.7 and 5.3.
	 */
	private boolean isWithinYRange(Ostrich oscar, LevelModel lm) {
		float oscarMidPt = oscar.getY();
		if ((oscarMidPt > this.getY() - this.getHeight() / 2) && (oscarMidPt < this.getY()
				+ this.getHeight() / 2)) {
			return true;
		}
		return false;
	}

	public boolean inCircularSight(Ostrich oscar) {
		// Only followers and trackers that are already tracking can keep sight of Oscar in any
		// direction.
		if ((type.equals(EnemyType.follower) || type.equals(EnemyType.tracker)) && tracking) {
			if (oscar.getPosition().dst(getPosition()) < circleSightRange) {
				return true;
			}
		}
		return false;
	}

	/** Left and right sight offsets, shortened by the nearest obstacle on each side */
	private float[] getSightRange(List<Obstacle> obstacles) {
		float[] range = new float[2];
		float left = -sightRange;
		float right = sightRange;
		float eX = getPosition().x;
		if (obstacles != null) {
			for (Obstacle o : obstacles) {
				// An obstacle ending left of the enemy and within range shortens left to its
				// negative offset. Example: x 20, range 10, obstacle maxX 15 gives left -5. After
				// that only obstacles with maxX above 15 qualify, so the nearest obstacle wins
				// whatever the list order.
				if ((o.getMaxX() - left > eX) && o.getMaxX() < eX) {
					left = o.getMaxX() - getPosition().x;
				}
				// The right side mirrors this, using each obstacle's minX.
				if ((o.getMinX() - right < eX) && o.getMinX() > eX) {
					right = o.getMinX() - getPosition().x;
				}
			}
		}
		range[0] = left;
		range[1] = right;
		return range;
	}

	@Override
	public int getLane() {
		return lane;
	}

	public void addDest(float x, float lane) {
		destinations.add(new LanePlayer.Location(x, lane));
	}

	public void clearDestinations() {
		destinations.clear();
	}

	/**
	 * Compares the first destination with the position shifted by screenOffset. With no
	 * destinations, the follower turns toward Oscar if he is in circular sight.
	 */
	private void updateFacing(Ostrich o, float screenOffset) {
		if (o != null) {
			if (type.equals(EnemyType.follower) && destinations != null) {
				if (destinations.size() > 0) {
					if (destinations.get(0).x < getPosition().x + screenOffset) {
						dir = Direction.left;
					} else if (destinations.get(0).x > getPosition().x + screenOffset) {
						dir = Direction.right;
					}
				} else {
					if (inCircularSight(o)) {
						if (o.getPosition().x < getPosition().x) {
							dir = Direction.left;
						} else {
							dir = Direction.right;
						}
					}
				}
			}
		}
	}

	/**
	 * Handle movement of enemies
	 * 
	 * @param dt           time since last frame
	 * @param screenOffset float representing how far the screen is offset (building
	 *                     scrolling into play)
	 * @param levelModel   the level, for the number of lanes
	 */
	private void handleMovement(float dt, float screenOffset, LevelModel levelModel) {
		updateRhinoCharge();

		if (waypoints.size() == 0 && !chasing) {
			setVX(0);
			setVY(0);
		}

		changeDir(dt, levelModel);
		updateLane(levelModel);

		if (getVX() > 0) {
			dir = Direction.right;
			faceRight = true;
		} else if (getVX() < 0) {
			dir = Direction.left;
			faceRight = false;
		}
	}

	private void updateLane(LevelModel levelModel) {

		// Clamps the lane from y into 0 to numLanes - 1, so positions past the outer lanes still
		// map to a valid lane.
		lane = Math.max(0, Math.min(levelModel.getNumLanes() - 1, LevelModel.yPosToLane(getY())));
	}

	/**
	 * Only a chasing chaser accelerates; the cap keeps the sign of the current VX.
	 */
	private void updateRhinoCharge() {
		if (!chasing || !type.equals(EnemyType.chaser)) {
			return;
		}
		if (Math.abs(getVX()) >= RHINO_MAXSPEED) {
			setVX(Math.signum(getVX()) * RHINO_MAXSPEED);
		} else {
			setVX(getVX() + (faceRight ? RHINO_FORCE : -RHINO_FORCE));
		}
	}

	/**
	 * Checks for and handles collision with any waypoints
	 * If the enemy is currently chasing, it will not switch direction on a collision
	 * 
	 * @param dt         time since last frame
	 * @param levelModel the level, for the number of lanes
	 */
	private void changeDir(float dt, LevelModel levelModel) {
		if (chasing) {
			return;
		} // If we're currently chasing, we don't care about waypoints
		// Every waypoint crossed this update is handled in list order, so a later match overrides
		// an earlier one.
		for (Waypoint w : waypoints) {
			if (passingWaypoint(dt, w.location)) {
				handleWaypoint(w, levelModel);
			}
		}
	}

	private void handleWaypoint(Waypoint wp, LevelModel levelModel) {
		Direction dir = wp.dir;
		switch (dir) {
		case up:
			// fall through
		case down: {
			if (!chasing) { // We do not want to swich if we're already chasing
				setX(wp.location.x);
				setVX(0);
				setVY(dir == Direction.up ? walkingSpeed : -walkingSpeed);
				switching = true;
			}
			break;
			}
		case left:
			// fall through
		case right: {
			// A horizontal turn ends any lane switch and re-derives the lane from the current y.
			setVY(0);
			setVX(dir == Direction.left ? -walkingSpeed : walkingSpeed);
			switching = false;
			lane = Math.max(0, Math.min(levelModel.getNumLanes(), LevelModel.yPosToLane(getY())));
			break;
			}
		}
	}

	/**
	 * Returns if the enemy is passing a waypoint
	 * 
	 * @param dt       time passed since last frame
	 * @param location location of waypoint compared
	 * @return true if the enemy is passing the waypoint
	 */
	private boolean passingWaypoint(float dt, Vector2 location) {
		if (DEBUG) {
			System.out.println("WAYPOINT X: " + waypoints.get(0).location.x);
			System.out.println("PREV X: " + previousPos.x);
			System.out.println("CURR X: " + getX());
		}
		// Moving horizontally in the waypoint's lane, a crossing means x passed the waypoint
		// between previousPos and now. Example moving left: previous x 10.3, current 9.9, waypoint
		// 10 gives true.
		if (getVY() == 0 && ((int) location.y == LevelModel.yPosToLane(getY()))) {
			if (getVX() < 0) {
				// Going right to left, check left
				if (getX() <= location.x && previousPos.x >= location.x) {
					return true;
				}
				return false;
			} else {
				// Going left to right
				if (getX() >= location.x && previousPos.x <= location.x) {
					return true;
				}
				return false;
			}
		} else if (getVX() == 0 && Math.abs(location.x - getX()) < 1.5f) {
			float y = LevelModel.laneToYPos((int) location.y);
			if (getVY() < 0) {
				// Going up to down, check if on new lane
				if (getY() <= y && previousPos.y >= LevelModel.laneToYPos((int) location.y)) {
					return true;
				}
				return false;
			} else {
				// Going down to up, check if on new lane
				if (getY() >= y && previousPos.y <= LevelModel.laneToYPos((int) location.y)) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * The enemy is currently egged, and cannot do anything. Also deals with setting
	 * enemy from
	 * egged to not egged
	 */
	private void handleEggedness() {
		// Starts each update from a copy of the base filter, so Oscar's bit is only removed while
		// blind. Applying it when not egged restores full collision.
		Filter tmp = new Filter();
		tmp.categoryBits = filter.categoryBits;
		tmp.maskBits = filter.maskBits;
		if (egged) {
			setVX(0);
			setVY(0);
			tmp.maskBits &= ~Ostrich.OSCAR_CATEGORY_BITS;
			timeBlind++;
			// Stays egged through the update where timeBlind reaches 100 and clears on the next
			// one.
			egged = timeBlind <= 100;
		}
		setFilterData(tmp);
	}

	/** The enemy is currently slowed and moves at half speed */
	private void handleSlowed() {
		// Starts from the filter handleEggedness set in this update, so the enemy's own filter
		// is kept and a blind enemy stays blind.
		Filter tmp = fixture.filter;
		if (slowed) {
			// halvedVX lets the next update double VX back before any new movement, so the halving
			// doesn't compound. The mask keeps only the follower, elephant and 0x0001 categories.
			setVX(getVX() / 2f);
			halvedVX = true;
			timeSlowed++;
			tmp.maskBits &= ASTAR_CATEGORY_BITS | ELE_CATEGORY_BITS | 0x0001;
		}
		// On the releasing update VX is halved and then doubled, so the speed is unchanged. The
		// mask returns to base, minus Oscar's bit if still blind.
		if (timeSlowed > 100) {
			slowed = false;
			timeSlowed = 0;
			setVX(getVX() * 2f);
			halvedVX = false;
			tmp.maskBits = (short) (egged ? filter.maskBits & ~Ostrich.OSCAR_CATEGORY_BITS : filter.maskBits);
		}
		setFilterData(tmp);
	}

	/** Sets the enemy to chasing */
	public void setChasing(boolean chasing) {
		// Chasing requests are ignored while the enemy is blind.
		if (!egged) { // Can't chase if you're blind
			this.chasing = chasing;
		}
	}

	public boolean isChasing() {
		return chasing;
	}

	public float getSightRange() {
		return sightRange;
	}

	public void setLane(int lane) {
		this.lane = lane;
		setY(LevelModel.laneToYPos(lane));
	}

	/**
	 * Activates the physics for this enemy
	 * 
	 * Elephants and rhinos get kinematic bodies.
	 * 
	 * @param world Box2D world to activate on
	 */
	@Override
	public boolean activatePhysics(World world) {
		// If we are already active return false
		if (!super.activatePhysics(world)) {
			return false;
		}
		if (type.equals(EnemyType.basic) || type.equals(EnemyType.chaser)) {
			body.setType(BodyDef.BodyType.KinematicBody);
		}
		return true;
	}

	/**
	 * True if the enemy was chasing or tracking at the end of the last update.
	 */
	public boolean startedChasing() {
		if (!wasChasing && !wasTracking) {
			return false;
		}
		return true;
	}

	/**
	 * Update the status of the enemy.
	 * 
	 * Movement, chasing, animation and related parameters are updated.
	 * 
	 * @param dt            time during last loop
	 * @param oscar         Ostrich object to refer to
	 * @param MIN_LANE_POS  first lane's y pos
	 * @param LANE_WIDTH    width of a given lane
	 * @param LANE_OFFSET   offset between lanes
	 * @param screenOffset  how to offset the lane, according to the distance
	 *                      traveled
	 * @param levelModel    LevelModel for obstacles and lanes
	 */
	public void update(float dt, Ostrich oscar, float MIN_LANE_POS, float LANE_WIDTH, float LANE_OFFSET,
			float screenOffset, LevelModel levelModel) {
		// Oscar is stored so handleLaneDest and updateFacing can use it.
		this.oscar = oscar;
		// Undoes the halving of the last update, so a slowed enemy moves on from its own speed.
		if (halvedVX) {
			setVX(getVX() * 2f);
		}
		// dead is only set once kill has started the timer and TIME_TO_DIE ms have passed.
		if (dying && (System.currentTimeMillis() - deadTimer) > TIME_TO_DIE) {
			dead = true;
		}
		// Handle a blind enemy
		handleEggedness();

		// Check if warning shows, show question mark
		questionMark = inSight(oscar, true, levelModel) && (type != EnemyType.basic);

		AIController.updateChase(this, oscar);

		// Chasing or tracking followers and trackers skip waypoints and rely on pathFind for
		// velocity. faceRight follows the resulting VX.
		if ((type == EnemyType.follower || type == EnemyType.tracker) && (chasing || tracking)) {
			updateLane(levelModel);
			AIController.pathFind(this, oscar);
			if (getVX() > 0) {
				faceRight = true;
			} else if (getVX() < 0) {
				faceRight = false;
			}
		} else {
			handleMovement(dt, screenOffset, levelModel);
		}

		// When a stun from ramIntoWall ends, the enemy turns to face the other way.
		if (isStunned() && (System.currentTimeMillis() - stunnedTimer) > STUN_DURATION) {
			stunned = false;
			swapFacing();
		}


		// Check if affected by sticky
		handleSlowed();

		// Taken after this update's velocity changes, so the next update's crossing tests in
		// passingWaypoint and handleLaneDest compare against this position.
		previousPos.set(getPosition());

		// Move the Sprite
		super.update(dt);


		//Update animation frames
		if (type == EnemyType.chaser && isChasing()) {
			animeRestFrame = 0.0f;
			animeWalkFrame = 0.0f;
			animeChargeFrame += ANIMATION_SPEED;
			if (animeChargeFrame >= NUM_ANIM_FRAMES) {
				animeChargeFrame -= NUM_ANIM_FRAMES;
			}
		} else if ((type == EnemyType.follower || type == EnemyType.tracker) && dying) {
			animeRestFrame = 0.0f;
			animeWalkFrame = 0.0f;
			animeDeathFrame += ANIMATION_SPEED;
			// Death does not loop: the cap of 5.9 holds frame 5, reached after 30 updates.
			animeDeathFrame = Math.min(animeDeathFrame, NUM_ANIM_FRAMES-0.1f);
		} else if (isMoving()) {
			animeRestFrame = 0.0f;
			animeWalkFrame += ANIMATION_SPEED;
			if (animeWalkFrame >= NUM_ANIM_FRAMES) {
				animeWalkFrame -= NUM_ANIM_FRAMES;
			}
			animeChargeFrame = 0.0f;
		} else {
			animeRestFrame += ANIMATION_SPEED;
			if (animeRestFrame >= NUM_ANIM_FRAMES) {
				animeRestFrame -= NUM_ANIM_FRAMES;
			}
			animeWalkFrame = 0.0f;
			animeChargeFrame = 0.0f;
		} 

		// Clamps y to the band from MIN_LANE_POS to the centre of the top lane plus half a lane.
		// Example: min 2, 4 lanes, width 3 gives a top limit of 2 + 9 + 1.5 = 12.5.
		if ((getY() - levelModel.getMIN_LANE_POS()) > ((levelModel.getNumLanes()-1)* levelModel.getLANE_WIDTH() + (levelModel.getLANE_WIDTH()/2))) {
			setY(levelModel.getMIN_LANE_POS() + (levelModel.getNumLanes()-1)* levelModel.getLANE_WIDTH() + (levelModel.getLANE_WIDTH()/2));
		} else if ((getY() - levelModel.getMIN_LANE_POS()) < 0) {
			setY(levelModel.getMIN_LANE_POS());
		} 

		// The sensor body is moved onto this enemy every update.
		sensor.setX(getX());
		sensor.setY(getY());

		// Recorded last so startedChasing reflects the state this update ended with.
		wasChasing = chasing;
		wasTracking = tracking;

		if (getVX() > 0) {
			faceRight = true;
		} else if (getVX() < 0) {
			faceRight = false;
		}

		frame++;
		updateSpeedScale();
	}

	public void setPathed(boolean pathed) {
		hasPathed = pathed;
	}

	public boolean getPathed() {
		return hasPathed;
	}

	public int getSinceSwitchAndPath() {
		return sinceSwitchAndPath;
	}
	
	/**
	 * Only tracking followers and trackers ramp up; reduceSpeedScale lowers the value again.
	 */
	private void updateSpeedScale() {
		if ((type.equals(EnemyType.follower) || type.equals(EnemyType.tracker)) && tracking) {
			if (speedScale < 1.0f) {
				speedScale += CHANGE_IN_SPEED_SCALE;
			} else {
				speedScale = 1.0f;
			}
		}
	}

	/**
	 * Draw the physics object indirectly through the polygon sprite
	 * 
	 * This method is called after the superclass methods. It draws the texture
	 * or animation sequence. If animation, it also sets the appropriate frame.
	 * 
	 * @param canvas Drawing context
	 */
	@Override
	public void draw(GameCanvas canvas) {
		Color color = Color.WHITE;
		float yOffset = 0;
		float xOffset = 0;
		if (type == EnemyType.basic) {
			yOffset = 0.8f;
		} else if (type == EnemyType.chaser) {
			yOffset = 0.5f; // Rhino
		} else if (type == EnemyType.follower) {
			yOffset = 1.0f; // Agent
			xOffset = -0.1f;
		} else if (type == EnemyType.tracker) {
			yOffset = 0.8f;
			xOffset = -0.2f;
		}

		float markHead = faceRight ? 0.6f : -0.6f;
		if (type == EnemyType.basic || type == EnemyType.chaser) {
			canvas.drawShadow(texture, Color.WHITE, origin.x, origin.y,
					getX() - ((faceRight && (type == EnemyType.basic)) ? 0.27f : 0.0f), 
					getY() + getHeight(), 
					getAngle(), 1 / 180f, 0.008f);
		} else if (type == EnemyType.follower) {
			canvas.drawShadow(texture, Color.WHITE, origin.x, origin.y,
					getX() - (0.5f), 
					getY() + 0.6f, 
					getAngle(), 1 / 450f, 0.006f);
					
		} else if (type == EnemyType.tracker) {
			canvas.drawShadow(texture, Color.WHITE, origin.x, origin.y,
					getX() - (0.4f), 
					getY() + 0.2f, 
					getAngle(), 1 / 470f, 0.005f);
		}
		
		float effect = faceRight ? drawScale.x : -drawScale.x;

		if (!dying && !dead && chasing)
			canvas.draw(excTexture, Color.WHITE, 0, 0, getX() + markOffset.x + markHead, getY() + markOffset.y + 0.2f,
					getAngle(), markScale.x, markScale.y);
		else if (!dying && !dead && tracking)
			canvas.draw(excTexture, Color.WHITE, 0, 0, getX() + markOffset.x + markHead, getY() + markOffset.y + 0.2f,
					getAngle(), markScale.x, markScale.y);
		else if (!dying && !dead && questionMark)
			canvas.draw(qsnTexture, Color.WHITE, 0, 0, getX() + markOffset.x + markHead, getY() + markOffset.y,
					getAngle(), markScale.x, markScale.y);

		// Death animations mirror by the facing captured in kill rather than the current facing.
		float effect2 = finalFaceDir ? drawScale.x : -drawScale.x;

		if (type == EnemyType.chaser && isChasing()) {
			animatorCharge.setFrame((int) animeChargeFrame);
			canvas.draw(animatorCharge, color, origin.x, origin.y, getX() + xOffset, getY() + 0.5f, getAngle(), effect/450, 0.006f);
		} else if (type == EnemyType.follower && dying) {
			animatorDeath.setFrame((int) animeDeathFrame);
			canvas.draw(animatorDeath, color, origin.x, origin.y, getX() + xOffset + 0.1f, getY() + 0.5f, getAngle(), effect2 / 250, 0.006f);
		} else if (type == EnemyType.tracker && dying) {
			animatorDeath.setFrame((int) animeDeathFrame);
			canvas.draw(animatorDeath, color, origin.x, origin.y, getX() + xOffset + 0.2f, getY() + 0.5f, getAngle(), effect2 / 250, 0.006f);
		} else if (!dying && !dead && isMoving()) {
			animatorWalk.setFrame((int) animeWalkFrame);
			if (type == EnemyType.basic || type == EnemyType.chaser) {
				canvas.draw(animatorWalk, color, origin.x, origin.y, getX() + xOffset, getY() + yOffset, getAngle(), effect/450, 0.006f);
			} else if (type == EnemyType.follower) {
				canvas.draw(animatorWalk, color, origin.x, origin.y, getX() + 0.1f + xOffset, getY() + yOffset, getAngle(), effect/110, 0.0068f);
			} else {
				canvas.draw(animatorWalk, color, origin.x, origin.y, getX() + 0.1f + xOffset, getY() + yOffset, getAngle(), effect/150, 0.008f);
			}
		} else { 
			animatorRest.setFrame((int) animeRestFrame);
			if (type == EnemyType.basic || type == EnemyType.chaser) {
				canvas.draw(animatorRest, color, origin.x, origin.y, getX() + xOffset, getY() + yOffset, getAngle(), effect/450, 0.006f);
			} else if (type == EnemyType.follower) {
				canvas.draw(animatorRest, color, origin.x, origin.y, getX() + xOffset, getY() + yOffset, getAngle(), effect/110, 0.0068f);
			} else {
				// Gives plus or minus 1, shifting the tracker's rest sprite 0.35 units toward its
				// facing side.
				float sign = effect/Math.abs(effect);
				canvas.draw(animatorRest, color, origin.x, origin.y, getX() + sign * 0.35f, getY() +(yOffset), getAngle(), effect/150, 0.008f);
			}
		}

	}

	/**
	 * Draws the debug outline of the physics object.
	 *
	 * @param canvas Drawing context
	 */
	@Override
	public void drawDebug(GameCanvas canvas) {
		super.drawDebug(canvas);
	}

	public EnemyType getType() {
		return type;
	}

	public int getFrame() {
		return frame;
	}

	public float getWarnOffset() {
		return warnOffset;
	}

	public void setWaypoints(List<Waypoint> waypoints) {
		// Copies the list but shares the Waypoint objects, so handleScroll also moves the caller's
		// waypoint locations. A non-empty list starts the enemy moving along dir.
		this.waypoints = new ArrayList<Waypoint>(waypoints);
		if (this.waypoints.size() > 0) {
			setSpeed(dir);
		}
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

	@Override
	public float[] getVertices() {
		return vertices;
	}

	public void addWaypoint(Waypoint wp) {
		waypoints.add(wp);
	}

	public void handleScroll(float offset) {
		// Shifts waypoints and previousPos left by the scroll amount so crossing tests stay
		// consistent with the scrolled position.
		for (Waypoint w : waypoints) {
			w.location.add(-offset, 0);
		}
		previousPos.add(-offset, 0);
	}

	public Direction getInitialDir() {
		return initialDir;
	}

	public void setInitialDir(Direction initialDir) {
		this.initialDir = initialDir;
	}

	public void ramIntoWall() {
		// Only a chasing enemy stops and is stunned; isStunned stays true until update sees
		// STUN_DURATION pass.
		if (chasing) {
			setVX(0);
			setVY(0);
			stun();
			chasing = false;
		}
	}

	private void stun() {
		stunned = true;
		stunnedTimer = System.currentTimeMillis();
	}

	public boolean isStunned() {
		return stunned;
	}

	public void setTouching(boolean touching) {
		this.touching = touching;
	}

	public boolean isTouching() {
		return touching;
	}

	public void kill() {
		// Captures facing and starts the TIME_TO_DIE timer that update checks.
		finalFaceDir = faceRight;
		dying = true;
		deadTimer = System.currentTimeMillis();
	}

	public boolean isDying() {
		return dying;
	}

	public boolean isDead() {
		return dead;
	}
	
	public float getSpeedScale() {
		return speedScale;
	}
	
	public void reduceSpeedScale(boolean rev) {
		// rev resets the scale to its minimum. Otherwise it divides by 1.6, for example 1.0 to
		// 0.625 to about 0.39, and restarts the cooldown.
		if (rev) {
			speedScale = MIN_SPEED_SCALE;
		} else {
			speedScale /= 1.6f;
			reduceTimer = System.currentTimeMillis();
		}
	}
	
	public float getChasingSpeed() {
		return chasingSpeed;
	}
	
	public boolean canReduce() {
		// True once more than 50 ms have passed since the last reduction.
		if (System.currentTimeMillis() - reduceTimer > REDUCE_COOLDOWN) {
			return true;
		}
		return false;
	}

}
