package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ralrenex.oscar.object.PhysicsObject;
import ralrenex.oscar.object.PolygonObject;
import ralrenex.oscar.utils.PooledList;
import ralrenex.oscar.utils.ScreenListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LevelController implements Screen {

    /**
     * EMPTY becomes LOADING in preLoadContent, LOADING becomes COMPLETE in loadContent, and
     * COMPLETE becomes EMPTY in unloadContent.
     */
    protected static enum AssetState {
        EMPTY,
        LOADING,
        COMPLETE
    }

    /**
     * The different levels of ready-ness before game begins
     */
    private enum State {
        countdown,
        play
    }

    private AssetState platformAssetState = AssetState.EMPTY;
    public static Texture menuBackground;

    protected static Sound ostrichDeath;
    protected static Sound youLose;
    protected static Sound eggShoot;
    protected static Sound winSound;

    public static Sound backgroundMusic;
    public static Sound enemyDeath;
    public static Sound menuMusic;

    protected HashSet<Fixture> sensorFixtures;

    /**
     * Preloads the assets for the game.
     */
    public void preLoadContent(AssetManager manager) {
        // There are two guards: platformAssetState covers the per-class loaders below and
        // worldAssetState the files queued by this class. Each set is queued at most once until
        // unloadContent sets its state back to EMPTY.
        if (platformAssetState != AssetState.EMPTY) {
            return;
        }

        platformAssetState = AssetState.LOADING;

        Ostrich.PreLoadContent(manager);
        Enemy.PreLoadContent(manager);
        Egg.PreLoadContent(manager);
        WinTile.PreLoadContent(manager);

        if (worldAssetState != AssetState.EMPTY) {
            return;
        }

        worldAssetState = AssetState.LOADING;

        manager.load(LANE_DARK, Texture.class);
        manager.load(LANE_LIGHT, Texture.class);
        manager.load(CONCRETE_FILE, Texture.class);
        manager.load(ARROW_FILE, Texture.class);
        manager.load(SHADOW_FILE, Texture.class);
        manager.load(OSTRICH_YELL_FILE, Sound.class);
        manager.load(LOSE_FILE, Sound.class);
        manager.load(EGG_SHOOT, Sound.class);
        manager.load(WIN_SOUND, Sound.class);
        manager.load(BACKGROUND_MUSIC, Sound.class);
        manager.load(ENEMY_DEATH, Sound.class);
        manager.load(MENU_MUSIC, Sound.class);

        // The FreeType loader renders the font at FONT_SIZE (64) pixels. It is queued under its
        // file name, which loadContent uses to fetch it.
        FreetypeFontLoader.FreeTypeFontLoaderParameter fontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontParams.fontFileName = FONT_FILE;
        fontParams.fontParameters.size = FONT_SIZE;
        manager.load(FONT_FILE, BitmapFont.class, fontParams);

        manager.load(BKGD_FILE, Texture.class);
        manager.load(BKGD1_FILE, Texture.class);
        manager.load(BKGD2_FILE, Texture.class);
        manager.load(BKGD3_FILE, Texture.class);
        manager.load(BKGD4_FILE, Texture.class);
        manager.load(BKGDtop_FILE, Texture.class);
        manager.load(BKGDbtm_FILE, Texture.class);
        manager.load(MENU_BKGD_FILE, Texture.class);
        manager.load(CACTUS_FILE, Texture.class);

    }

    /**
     * Loads the assets for the game.
     *
     * If assets are not finished loading, then a failure will result. This
     * is unlikely under normal circumstances.
     */
    public void loadContent(AssetManager manager) {

        // The sounds are fetched on every call, before the state checks. AssetManager.get throws
        // if an asset has not finished loading, so loading must be complete first.
        ostrichDeath = manager.get(OSTRICH_YELL_FILE, Sound.class);
        youLose = manager.get(LOSE_FILE, Sound.class);
        eggShoot = manager.get(EGG_SHOOT, Sound.class);
        winSound = manager.get(WIN_SOUND, Sound.class);
        backgroundMusic = manager.get(BACKGROUND_MUSIC, Sound.class);
        enemyDeath = manager.get(ENEMY_DEATH, Sound.class);
        menuMusic = manager.get(MENU_MUSIC, Sound.class);

        // The rest runs once per preLoadContent; a repeated call returns here after fetching the
        // sounds again.
        if (platformAssetState != AssetState.LOADING) {
            return;
        }
        platformAssetState = AssetState.COMPLETE;

        Ostrich.LoadContent(manager);
        Enemy.LoadContent(manager);
        Egg.LoadContent(manager);
        WinTile.LoadContent(manager);

        if (worldAssetState != AssetState.LOADING) {
            return;
        }

        worldAssetState = AssetState.COMPLETE;

        // A texture is only taken if it loaded; otherwise the field becomes null, and
        // unloadContent skips unloading it.
        if (manager.isLoaded(ARROW_FILE)) {
            arrow = new TextureRegion(manager.get(ARROW_FILE, Texture.class));
            arrow.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            // Repeat wrapping lets a tiled region span more than one texture width.
            arrow.getTexture().setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        } else {
            arrow = null;
        }

        if (manager.isLoaded(LANE_DARK)) {
            laneDarkTile = new TextureRegion(manager.get(LANE_DARK, Texture.class));
            laneDarkTile.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            laneDarkTile.getTexture().setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        } else {
            laneDarkTile = null;
        }


        if (manager.isLoaded(LANE_LIGHT)) {
            laneLightTile = new TextureRegion(manager.get(LANE_LIGHT, Texture.class));
            laneLightTile.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            laneLightTile.getTexture().setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        } else {
            laneLightTile = null;
        }

        if (manager.isLoaded(SHADOW_FILE)) {
            shadow = new TextureRegion(manager.get(SHADOW_FILE, Texture.class));
            shadow.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            shadow = null;
        }

        if (manager.isLoaded(CONCRETE_FILE)) {
            concreteTile = new TextureRegion(manager.get(CONCRETE_FILE, Texture.class));
            concreteTile.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            concreteTile.getTexture().setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        } else {
            concreteTile = null;
        }

        if (manager.isLoaded(FONT_FILE)) {
            displayFont = manager.get(FONT_FILE, BitmapFont.class);
        } else {
            displayFont = null;
        }

        // This must follow the concreteTile assignment above; Surface receives null if the file
        // did not load.
        Surface.setTex(concreteTile);

        if (manager.isLoaded(CACTUS_FILE)) {
            cactus = new TextureRegion(manager.get(CACTUS_FILE, Texture.class));
            cactus.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            cactus.getTexture().setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        } else {
            cactus = null;
        }

        // The same holds for obstacles and the cactus region.
        Obstacle.setTexReg(cactus);

        if (manager.isLoaded(BKGD_FILE)) {
            background = manager.get(BKGD_FILE, Texture.class);
            background.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            background = null;
        }

        if (manager.isLoaded(BKGD1_FILE)) {
            background1 = manager.get(BKGD1_FILE, Texture.class);
            background1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            background1 = null;
        }

        if (manager.isLoaded(BKGD2_FILE)) {
            background2 = manager.get(BKGD2_FILE, Texture.class);
            background2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            background2 = null;
        }

        if (manager.isLoaded(BKGD3_FILE)) {
            background3 = manager.get(BKGD3_FILE, Texture.class);
            background3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            background3 = null;
        }

        if (manager.isLoaded(BKGD4_FILE)) {
            background4 = manager.get(BKGD4_FILE, Texture.class);
            background4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            background4 = null;
        }

        if (manager.isLoaded(BKGDtop_FILE)) {
            backgroundTop = manager.get(BKGDtop_FILE, Texture.class);
            backgroundTop.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            backgroundTop = null;
        }

        if (manager.isLoaded(BKGDbtm_FILE)) {
            backgroundBtm = manager.get(BKGDbtm_FILE, Texture.class);
            backgroundBtm.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            backgroundBtm = null;
        }

        if (manager.isLoaded(MENU_BKGD_FILE)) {
            menuBackground = manager.get(MENU_BKGD_FILE, Texture.class);
            menuBackground.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } else {
            menuBackground = null;
        }

        // dummyEgg is static and made once, so every controller shares it. draw shows it whenever
        // the avatar can shoot.
        if (dummyEgg == null) {
            dummyEgg = new Egg(.5f, 10.2f, 1, 1);
        }
    }

    /**
     * Unloads the assets for the game.
     *
     * @param manager Reference to global asset manager.
     */
    public void unloadContent(AssetManager manager) {
        // Unloading happens only after a completed load, and it resets each state so
        // preLoadContent can queue again.
        if (platformAssetState != AssetState.COMPLETE) {
            return;
        }

        platformAssetState = AssetState.EMPTY;

        Ostrich.UnloadContent(manager);
        Enemy.UnloadContent(manager);
        Egg.UnloadContent(manager);
        WinTile.UnloadContent(manager);

        if (worldAssetState != AssetState.COMPLETE) {
            return;
        }



        worldAssetState = AssetState.EMPTY;

        // Only assets whose fields are non-null are unloaded, matching the null branches in
        // loadContent. The sounds are not unloaded here.
        if (laneDarkTile != null) {
            laneDarkTile = null;
            manager.unload(LANE_DARK);
        }

        if (laneLightTile != null) {
            laneLightTile = null;
            manager.unload(LANE_LIGHT);
        }

        if (arrow != null) {
            arrow = null;
            manager.unload(ARROW_FILE);
        }

        if (concreteTile != null) {
            concreteTile = null;
            manager.unload(CONCRETE_FILE);
        }

        if (shadow != null) {
            shadow = null;
            manager.unload(SHADOW_FILE);
        }

        if (displayFont != null) {
            displayFont = null;
            manager.unload(FONT_FILE);
        }
        if (background != null) {
            background = null;
            manager.unload(BKGD_FILE);
        }
        if (background1 != null) {
            background1 = null;
            manager.unload(BKGD1_FILE);
        }
        if (background2 != null) {
            background2 = null;
            manager.unload(BKGD2_FILE);
        }
        if (background3 != null) {
            background3 = null;
            manager.unload(BKGD3_FILE);
        }
        if (background4 != null) {
            background4 = null;
            manager.unload(BKGD4_FILE);
        }
        if (backgroundTop != null) {
            backgroundTop = null;
            manager.unload(BKGDtop_FILE);
        }
        if (backgroundBtm != null) {
            backgroundBtm = null;
            manager.unload(BKGDbtm_FILE);
        }
        if (menuBackground != null) {
            menuBackground = null;
            manager.unload(MENU_BKGD_FILE);
        }
        if (cactus != null) {
            cactus = null;
            manager.unload(CACTUS_FILE);
        }
    }

    private AssetState worldAssetState = AssetState.EMPTY;
    // Textures necessary to support the single level
    private static String LANE_DARK = "lane_dark.png";
    private static String LANE_LIGHT = "lane_light.png";
    private static String CONCRETE_FILE = "rocks.png";
    private static String ARROW_FILE = "greenarrow.png";
    private static final String SHADOW_FILE = "shadow.png";
    private static String BKGD_FILE = "background.png";
    private static String BKGD1_FILE = "layer1.png";
    private static String BKGD2_FILE = "layer2.png";
    private static String BKGD3_FILE = "layer3.png";
    private static String BKGD4_FILE = "layer4.png";
    private static String BKGDtop_FILE = "layerTop.png";
    private static String BKGDbtm_FILE = "layerBottom.png";
    private static String MENU_BKGD_FILE = "highScore.png";
    private static String CACTUS_FILE = "cactus.png";
    private static String PAUSE_FILE = "pauseScreen.png";
    private static String SUN_FILE = "sun.png";
    private static String TUTORIAL_1 = "TutorialImages/movement.png";
    private static String TUTORIAL_2 = "TutorialImages/rocks.png";
    private static String TUTORIAL_3 = "TutorialImages/shooting.png";
    private static String TUTORIAL_4 = "TutorialImages/eggs.png";
    private static String TUTORIAL_0 = "TutorialImages/pause.png";
    private static String TUTORIAL_00 = "TutorialImages/dontHurt.png";
    private static String TUTORIAL_5 = "TutorialImages/collision.png";

    private static String FONT_FILE = "roboto.ttf";
    private static int FONT_SIZE = 64;

    private static final String OSTRICH_YELL_FILE = "sounds/ostrich_death.mp3";
    private static final String LOSE_FILE = "sounds/you_lose.mp3";
    private static final String EGG_SHOOT = "sounds/egg_shot.mp3";
    private static final String WIN_SOUND = "sounds/win.mp3";
    private static final String BACKGROUND_MUSIC = "sounds/background_music.mp3";
    private static final String ENEMY_DEATH = "sounds/enemy_death.mp3";
    private static final String MENU_MUSIC = "sounds/menuMusic.mp3";



    public static TextureRegion laneDarkTile;
    public static TextureRegion laneLightTile;
    public static TextureRegion arrow;
    public static TextureRegion concreteTile;
    public static TextureRegion shadow;
    /** The win tile displayed in the level */
    protected static TextureRegion goalTile;
    /** The font for giving messages to the player */
    protected static BitmapFont displayFont;
    private static Texture background;
    private static Texture background1;
    private static Texture background2;
    private static Texture background3;
    private static Texture background4;
    private static Texture backgroundTop;
    private static Texture backgroundBtm;
    private static TextureRegion cactus;


    public static final int EXIT_QUIT = 0;
    public static final int EXIT_NEXT = 1;
    public static final int EXIT_PREV = 2;
    public static final int EXIT_COUNT = 120;
    public static final int EXIT_RESTART = 3;
    public static final int EXIT_MENU = 4;

    /** The amount of time for a physics engine step. */
    public static final float WORLD_STEP = 1/60.0f;
    /** Number of velocity iterations for the constrain solvers */
    public static final int WORLD_VELOC = 6;
    /** Number of position iterations for the constrain solvers */
    public static final int WORLD_POSIT = 2;

    /** Scale of the game world */
    protected static final float DEFAULT_SCALE = 50;
    /** Width of the game world in Box2d units */
    protected static final float DEFAULT_WIDTH  = 24.0f;
    /** Height of the game world in Box2d units */
    protected static final float DEFAULT_HEIGHT = 12.0f;
    /** The default value of gravity (going down) */
    protected static final float DEFAULT_GRAVITY = -9.8f;

    private static final float DEFAULT_BUTTON_HEIGHT = 80;
    private static final float DEFAULT_BUTTON_WIDTH = 160;
    private static final float OFFSET = 5;

    private static final float EGG_SHOT_DEDUCTOR = 1.05f;

    public static float DEATH_VOLUME = .15f;
    /** Reference to the game canvas */
    protected GameCanvas canvas;
    /** All the objects in the world. */
    protected PooledList<PhysicsObject> objects  = new PooledList<PhysicsObject>();
    /** Queue for adding objects */
    protected PooledList<PhysicsObject> addQueue = new PooledList<PhysicsObject>();
    /** Listener that will update the player mode when we are done */
    protected ScreenListener listener;
    /** How many ticks has the countdown timer been at? */
    private int countDownTicks = 0;
    /** Which status are we in? What is the game doing? */
    private State state;

    /**
     * The Box2D world
     */
    protected World world;
    /**
     * The boundary of the world
     */
    protected Rectangle bounds;
    /**
     * The world scale
     */
    protected Vector2 scale;
    /** Whether or not the level is the tutorial */
    private boolean isTutorial = false;
    /** Whether or not this is an active controller */
    private boolean active;
    /** Whether we have completed this level */
    private boolean complete;
    /** Whether we have failed at this world (and need a reset) */
    private boolean failed;
    /** Whether or not debug mode is active */
    private boolean debug;
    private CollisionController collisionController;

    private LevelModel levelModel;

    private PathingGrid grid;
    private AStar pathFinder;

    private boolean activateBackground = true;
    
    private int numDrawFirst;
    //number for the coundown before the level
    private int countDownNum = 3;
    //time at which the GO! text started showing
    private long goTextCounter;
    //pause menu stage things
    private Stage pauseStage;
    //timer info
    private long pauseTimerStart;
    private long timer;


    private static float windowSize = 0f;
    // Center of the screen between -3 and 3
    private float center;
    private float CENTER_CHANGE_SPEED = .1f;
    private static final float MAX_CENTER = 3f;

    // number of ms to wait on game over screen before restarting
    private static final long FAILURE_WAIT_TIME = 1500;
    // number of ms to wait on win screen before moving on
    private static final long SUCCESS_WAIT_TIME = 2700;

    private static final boolean DEBUG_ALLOWED = false;
    public static Egg dummyEgg;
    //max and min for offsets in worldwise x coordinate
    protected float levelOffset, maxLevelOffset;

    private boolean paused = false;
    private Texture pauseBackground;
    private TextButton.TextButtonStyle textButtonStyle;
    private long pauseTimeToDisplay;
    private long statusTimer;

    private BitmapFont menuFont;

    private Texture sun;

    private long score;
    private boolean updatedScores;
    private boolean highScore = false;

    private int tutorialNumber;

    private Texture tutorial00Tex;
    private Texture tutorial0Tex;
    private Texture tutorial1Tex;
    private Texture tutorial2Tex;
    private Texture tutorial3Tex;
    private Texture tutorial4Tex;
    private Texture tutorial5Tex;

    public class PauseListener extends ClickListener{

        int type;
        LevelController lc;

        public PauseListener(int type, LevelController lc){
            this.type=type;
            this.lc=lc;
        }

        /**
         * Types 0 to 3 are main menu, continue, restart and exit; any other value does nothing.
         */
        @Override
        public void clicked(InputEvent e, float x, float y){

            //main menu
            if(type == 0){
                lc.active = false;
                lc.listener.exitScreen(lc, LevelController.EXIT_MENU);
            }
            // continue
            else if(type == 1){
                lc.unpause();
            }
            // restart
            else if(type == 2) {
                // Restart asks the listener to exit first and only then ends the pause.
                lc.listener.exitScreen(lc, LevelController.EXIT_RESTART);
                lc.unpause();
            }
            else if(type == 3){
                lc.listener.exitScreen(lc, LevelController.EXIT_QUIT);
            }
        }
    }

    /**
     * Creates a new game with the default values.
     */
    public LevelController(LevelModel lm, int tutorialNumber) {
        // The level is 24 by 12 units at 50 pixels per unit, with downward gravity.
        this(new Rectangle(0,0,DEFAULT_WIDTH,DEFAULT_HEIGHT),new Vector2(DEFAULT_SCALE,DEFAULT_SCALE),new Vector2(0,DEFAULT_GRAVITY));
        levelModel = lm;
        // grid is still null at this point. reset() and setLevelModel build a grid over the model
        // and replace this path finder.
        pathFinder = new AStar(grid);
        AIController.setLM(lm, pathFinder);

        levelOffset = 0;
        numDrawFirst = 0;
        pauseTimerStart = 0;
        setDebug(false);
        setComplete(false);
        setFailure(false);

        pauseBackground = new Texture(PAUSE_FILE);
        tutorial00Tex = new Texture(TUTORIAL_00);
        tutorial0Tex = new Texture(TUTORIAL_0);
        tutorial1Tex = new Texture(TUTORIAL_1);
        tutorial2Tex = new Texture(TUTORIAL_2);
        tutorial3Tex = new Texture(TUTORIAL_3);
        tutorial4Tex = new Texture(TUTORIAL_4);
        tutorial5Tex = new Texture(TUTORIAL_5);
        sun = new Texture(SUN_FILE);

        // This attaches the contact listener to the first world; reset() attaches it again to each
        // new world.
        collisionController=new CollisionController(this);
        world.setContactListener(collisionController);
        sensorFixtures= new HashSet<Fixture>();
        initPauseMenu();
        // -1 means no tutorial. Numbers at or past the tutorial count are ignored too, and
        // tutorialNumber then stays 0.
        if (tutorialNumber != -1
                && tutorialNumber < MenuScreen.getNumTutLevels()) {
            isTutorial = true; this.tutorialNumber = tutorialNumber;
        }
    }

    private void initPauseMenu(){
        pauseStage = new Stage();
        BitmapFont font =new BitmapFont();
        Skin skin = new Skin();
        TextureAtlas buttonAtlas = new TextureAtlas(Gdx.files.internal("buttons/buttons.pack"));
        skin.addRegions(buttonAtlas);
        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font=font;
        textButtonStyle.up=skin.getDrawable("ButtonOn");
        textButtonStyle.down=skin.getDrawable("ButtonOff");
        // The buttons are centered horizontally and stacked downward from the top, 80 pixels tall
        // with 5-pixel gaps. In a 720-pixel window their y values are 480, 395, 310 and 225.
        TextButton mainMenuB = createButton("Main Menu", 0,
                Gdx.graphics.getWidth()/2 - DEFAULT_BUTTON_WIDTH/2,
                Gdx.graphics.getHeight() - 3*DEFAULT_BUTTON_HEIGHT);
        mainMenuB.addListener(new PauseListener(0, this));
        TextButton continueB = createButton("Continue", 0,
                Gdx.graphics.getWidth()/2 - DEFAULT_BUTTON_WIDTH/2,
                Gdx.graphics.getHeight() - 4*DEFAULT_BUTTON_HEIGHT -OFFSET);
        continueB.addListener(new PauseListener(1, this));
        TextButton restartB = createButton("Restart", 0,
                Gdx.graphics.getWidth()/2 - DEFAULT_BUTTON_WIDTH/2,
                Gdx.graphics.getHeight() - 5*DEFAULT_BUTTON_HEIGHT -2*OFFSET);
        restartB.addListener(new PauseListener(2, this));
        TextButton quitB = createButton("Exit Game", 0,
                Gdx.graphics.getWidth()/2 - DEFAULT_BUTTON_WIDTH/2,
                Gdx.graphics.getHeight() - 6*DEFAULT_BUTTON_HEIGHT - 3*OFFSET);
        quitB.addListener(new PauseListener(3, this));
        pauseStage.addActor(mainMenuB);
        pauseStage.addActor(continueB);
        pauseStage.addActor(restartB);
        pauseStage.addActor(quitB);



    }

    private TextButton createButton(String name, int index, float x, float y){
        TextButton button = new TextButton(name, textButtonStyle);
        button.setHeight(DEFAULT_BUTTON_HEIGHT);
        button.setWidth(DEFAULT_BUTTON_WIDTH);
        button.setX(x);
        button.setY(y);
        return button;
    }

    /**
     * Creates a game world with the given gravity
     *
     * @param width  The width in Box2d coordinates
     * @param height The height int Box2d coordinates
     * @param gravity The downward gravity
     */
    protected LevelController(float width, float height, float scale, float gravity) {
        this(new Rectangle(0,0,width,height), new Vector2(scale,scale), new Vector2(0,gravity));
        levelOffset = 0;
        numDrawFirst = 0;
        pauseTimerStart = 0;
    }

    /**
     * Creates a game world with the given bounds and gravity
     *
     * The bounds are in Box2d coordinates.  If you are unfamiliar with Box2d, it
     * has very strange rules about scaling.  The gravity vector is in m/s^2, so
     * it is independent of the scale.  However, the size of the world is always
     * constant, so you will need to convert screen coordinates to world coordinates
     * to lay out your game.
     *
     * @param bounds  The game bounds in Box2d coordinates
     * @param gravity The default gravity on the world
     */
    protected LevelController(Rectangle bounds, Vector2 scale, Vector2 gravity) {
        // Bodies in this world never sleep (second argument false). bounds and scale are copied,
        // so the caller's objects are not kept.
        world = new World(gravity,false);
        this.bounds = new Rectangle(bounds);
        this.scale = new Vector2(scale);
        complete = false;
        failed = false;
        debug  = false;
        active = false;
        levelOffset = 0;
        numDrawFirst = 0;
        pauseTimerStart = 0;
        menuFont = new BitmapFont();
        menuFont.setColor(Color.GREEN);
        menuFont.setScale(2);
    }

    /**
     * Resets the status of the game so that we can play again.
     *
     * This method disposes of the world and creates a new one.
     */
    public void reset() {
        // The new world is created with zero gravity, unlike the constructors, which pass
        // DEFAULT_GRAVITY or the given value.
        Vector2 gravity = new Vector2();

        // Bodies are removed from the old world before it is disposed.
        for (PhysicsObject obj : objects) {
            obj.deactivatePhysics(world);
        }

        objects.clear();
        world.dispose();
        addQueue.clear();

        world = new World(gravity,false);
        // The contact listener is attached per world, so each new world needs it again or
        // collisions no longer reach collisionController.
        world.setContactListener(collisionController);

        setComplete(false);
        setFailure(false);
        levelOffset = 0;
        numDrawFirst=0;
        pauseTimerStart = 0;

        levelModel.reset();

        // createLevel has to run after numDrawFirst is zeroed, because it counts up from the
        // current value.
        createLevel();

        // Starting from offset 0, this scroll brings an ostrich placed past R onto the screen.
        // center then snaps to the ostrich when the level sits at either end.
        handleScroll();
        if (levelOffset == 0 || levelOffset == maxLevelOffset)
            center = xToCenter(getAvatar().getX());

        // The pathing grid and A* are rebuilt from the reset model, and AIController receives the
        // new path finder.
        grid = new PathingGrid(levelModel);
        pathFinder = new AStar(grid);
        AIController.setLM(levelModel, pathFinder);

        // Every reset passes through the countdown before play.
        state = State.countdown;
    }


    /**
     * Given an ostrich's in world x position, returns the correct center of
     * the window
     *
     * @param x The x position of the ostrich in the world
     * @return The required center of the game window
     */
    private float xToCenter (float x) {
        // 12 is the middle of the 24-unit screen, so the result is how far the avatar is left of
        // the middle; an avatar at x 9 gives 3.
        return 12 - levelModel.getAvatar().getX();
    }

    private void createLevel() {
        // Add objects to the physics engine.

        maxLevelOffset = levelModel.getLaneLength() - DEFAULT_WIDTH;

        // Lane markers, surfaces and the win tile are added first and counted in numDrawFirst,
        // because draw depends on them being the first objects.
        for (PolygonObject lane : levelModel.getLaneMarkers()) {
            numDrawFirst++;
            addObject(lane);
            lane.setActive(false);
        }

        for (List<Surface> sList : levelModel.getSurfaces()) {
            for (Surface s: sList) {
                numDrawFirst++;
                addObject(s);
                s.setActive(false);
            }
        }

        if (levelModel.getWinTile() != null) {
            numDrawFirst++;
            addObject(levelModel.getWinTile());
        }


        for (int i = 0; i < levelModel.getNumLanes(); i++) {
            if (levelModel.getObstacles(i) != null) {
                for (Obstacle o : levelModel.getObstacles(i)) {
                    addObject(o);

                    // Each obstacle gets a second dynamic body holding only a sensor fixture,
                    // sized to its length and the lane width, with mask bits limiting which
                    // fixtures it reports. The obstacle keeps this body, and handleScroll moves
                    // it.
                    BodyDef b = new BodyDef();
                    b.type = BodyDef.BodyType.DynamicBody;
                    b.position.set(o.getX(), o.getY());

                    FixtureDef fd = new FixtureDef();
                    fd.isSensor = true;

                    PolygonShape s = new PolygonShape();
                    s.set(Obstacle.createVertices(o.getLength(), levelModel.getLANE_WIDTH()));
                    fd.shape = s;
                    fd.filter.maskBits = Enemy.RHINO_CATEGORY_BITS | Enemy.ELE_CATEGORY_BITS;

                    Body bBod = world.createBody(b);
                    bBod.setUserData(Obstacle.USER_DATA);
                    bBod.createFixture(fd);
                    s.dispose();

                    o.addSensor(bBod);
                }
            }
        }

        for (Enemy e : levelModel.getEnemies()) {
            addObject(e);
            addObject(e.getSensor());
        }

        if (levelModel.getAvatar() != null) {
            addObject(levelModel.getAvatar());
            levelModel.getAvatar().setMass(levelModel.getAvatar().getMass());
        }

    }

    /**
     * Returns the leftmost coordinate in the larger world that could be
     * in the screen given the size of the current window and the current center
     * @return the leftmost coordinate in the larger world that could be
     * in the screen given the size of the current window and the current center
     */
    private float getL() {
        return 12 - windowSize - center;
    }

    /**
     * Returns the rightmost coordinate in the larger world that could be
     * in the screen given the size of the current window and the current center
     * @return the rightmost coordinate in the larger world that could be
     * in the screen given the size of the current window and the current center
     */
    private float getR() {
        return 12 + windowSize - center;
    }

    /**
     * Resets Ostrich and levelOffset for scrolling based on center
     */
    private void handleScroll() {
        PhysicsObject oscar = levelModel.getAvatar();

        // windowSize is 0 and is only assigned at its declaration, so L and R coincide at 12 -
        // center. For example, center 2 puts both at 10.
        float L = getL();
        float R = getR();
        float offset = 0;
        // Scrolls left only while the level can still move left. The level moves by as much of the
        // overshoot past L as fits above levelOffset 0, and the ostrich keeps the rest. Example:
        // levelOffset 1, L 9, ostrich at 7 gives an overshoot of 2; levelOffset becomes 0, the
        // level moves by 1 and the ostrich ends at 8.
        if (levelOffset > 0 && oscar.getX() < L) {
            float tempOffset = L - oscar.getX();
            float tempLevelOffset = levelOffset - tempOffset;
            levelOffset = Math.max(0f, tempLevelOffset);
            offset = tempLevelOffset > 0 ? tempOffset : tempOffset + tempLevelOffset;
            oscar.setX(L - (tempOffset - offset));
            // A negative offset shifts every other object to the right below, because they are
            // moved by subtracting it.
            offset = -offset;
        } else if (levelOffset < maxLevelOffset && oscar.getX() > R) {
            float tempOffset = oscar.getX() - R;
            float tempLevelOffset = levelOffset + tempOffset;
            levelOffset = Math.min(maxLevelOffset, tempLevelOffset);
            offset = tempLevelOffset < maxLevelOffset ? tempOffset : tempOffset - tempLevelOffset + maxLevelOffset ;
            oscar.setX(R + (tempOffset - offset));
        }
        if (grid != null)
            grid.updateOffset(levelOffset);
        // The ostrich is never shifted here; only its own setX above moves it. All other objects,
        // lane markers and surfaces included, move by the scroll amount.
        for (PhysicsObject obj : objects) {
            if (!obj.isOstrich()) {
                obj.setX(obj.getX() - offset);
                // The exact-class test skips subclasses of Obstacle. The sensor body is a separate
                // body made in createLevel, so it has to be moved by hand to stay with its
                // obstacle.
                if (obj.getClass().equals(Obstacle.class)) {
                    Body b = ((Obstacle)obj).getSensor();
                    b.setTransform(b.getPosition().x - offset, b.getPosition().y, 0);
                }
            }
        }
        // Enemies are shifted in the loop above as objects and are also given the offset here.
        for (Enemy e : levelModel.getEnemies()) {
            e.handleScroll(offset);
        }
    }

    private void trapOscar() {
        Ostrich avatar = levelModel.getAvatar();
        float r = avatar.getWidth()/2;
        // Keeps the whole avatar on the 24-unit screen and stops its horizontal motion at the
        // edge.
        if (avatar.getX() < r) {
            avatar.setX(r);
            avatar.setVX(0);
        } else if (avatar.getX() > DEFAULT_WIDTH - r) {
            avatar.setX(DEFAULT_WIDTH - r);
            avatar.setVX(0);
        }
    }

    private void trapEnemies() {
        for (Enemy e : levelModel.getEnemies()) {
            // Adding levelOffset converts positions to world coordinates, and maxLevelOffset + 24
            // is the full lane length. An enemy that crosses either end is handled as a collision
            // and put back inside.
            if (e.getX()+e.getWidth()/2+levelOffset > maxLevelOffset+DEFAULT_WIDTH) {
                CollisionController.handleCollision(e);
                e.setX(maxLevelOffset+DEFAULT_WIDTH-levelOffset-e.getWidth()/2);
            } else if (e.getX()-e.getWidth()/2+levelOffset < 0) {
                CollisionController.handleCollision(e);
                e.setX(e.getWidth()/2-levelOffset);
            }
        }
    }

    /**
     * Updates the Ostrich, its egg and the enemies, then scrolls the level
     *
     * @param dt Number of seconds since last animation frame
     *
     */
    public void update(float dt) {
        Ostrich avatar = levelModel.getAvatar();
        float MIN_LANE_POS = levelModel.getMIN_LANE_POS();
        float LANE_WIDTH = levelModel.getLANE_WIDTH();
        float LANE_OFFSET = levelModel.getLANE_OFFSET();
        List<Enemy> enemies = levelModel.getEnemies();

        avatar.update(dt,levelModel.getNumLanes(),MIN_LANE_POS,LANE_WIDTH,LANE_OFFSET,enemies,
                levelOffset, canStealth(avatar), willSlow(avatar), levelModel, false);
        levelModel.getWinTile().update();
        updateScreenCenter(avatar);
        // An expired egg leaves objects and the world at once rather than in postUpdate. A new egg
        // is added immediately, so it takes part in this frame's step.
        if (avatar.eggExpired() && avatar.getEgg() != null) {
            objects.remove(avatar.getEgg());
            avatar.getEgg().deactivatePhysics(world);
            avatar.deleteEgg();
        } else if (avatar.getEgg() != null && avatar.eggIsNew()) {
            addObject(avatar.getEgg());
            eggShoot.play();
        }

        for(Enemy e : enemies) {
            // Dying enemies lose their body before the update, so they no longer collide.
            if(e.isDying()) {
                e.getBody().setActive(false);
            }
            e.update(dt, avatar,MIN_LANE_POS,LANE_WIDTH,LANE_OFFSET,levelOffset, levelModel);
            // The touching flag is cleared every frame, so contacts must set it again during the
            // next step. Only touching while chasing fails the level.
            if (e.isTouching() && e.isChasing()) {
                setFailure(true);
            }
            e.setTouching(false);
        }

        // Scrolling runs after the force is set, and the trap clamps then work on the scrolled
        // screen positions.
        avatar.applyForce();
        handleScroll();
        trapOscar();
        trapEnemies();
    }

    /**
     * Tries to center the Ostrich on the screen, with the center of the screen moving towards
     * Ostrich at a fixed rate with Ostrich velocity in the move direction in excess of a certain threshold
     * @param a Ostrich instance used in the game
     */
    private void updateScreenCenter(Ostrich a) {
        // The center drifts in the direction of motion, either with no movement input once |vx|
        // exceeds 0.3 or when input and velocity agree. Each frame it moves 0.1 times the speed
        // fraction, for example 0.05 at half the maximum speed.
        float centerDirChange = Math.signum(a.getMovement());
        if (centerDirChange == 0 && Math.abs(a.getVX()) > .3f) {
            center += Math.signum(a.getVX())*CENTER_CHANGE_SPEED*(Math.abs(a.getVX())/a.getMaxSpeed());
        } else if (centerDirChange == Math.signum(a.getVX())) {
            center += centerDirChange*CENTER_CHANGE_SPEED*(Math.abs(a.getVX())/a.getMaxSpeed());
        }
        // At either end of the level the center snaps to the ostrich, because the level cannot
        // scroll any further.
        if ((levelOffset == 0 && a.getVX() <= 0) || (levelOffset == maxLevelOffset && a.getVX() >= 0))
            center = xToCenter(a.getX());
        // The center stays within [-3, 3].
        center = Math.min(MAX_CENTER, Math.max(-MAX_CENTER, center));
    }

    /**
     * Performs any necessary post draw updates
     *
     * @param dt Number of seconds since last animation frame
     */
    public void postDraw(float dt) {
        Ostrich avatar = levelModel.getAvatar();

        if (avatar.getY() < 0) {
            // Fell in a hole
            setFailure(true);
        }


        if (listener == null) {
            return;
        }

        if (InputController.getInstance().didDebug()) {
            debug=false;
        }
    }
    
    public float getLevelOffset(){
    	return levelOffset;
    }
    
    /**
     * For example, screen x 5 with levelOffset 10 is world x 15.
     */
    public float toWorldXCoord(float x){
    	return x + levelOffset;
    }
    
    public float toScreenXCoord(float worldCoord){
    	return worldCoord - levelOffset;
    }

    /**
     * Returns true if debug mode is active.
     *
     * If true, all objects will display their physics bodies.
     *
     * @return true if debug mode is active.
     */
    public boolean isDebug( ) {
        return debug;
    }

    /**
     * Sets whether debug mode is active.
     *
     * If true, all objects will display their physics bodies.
     *
     * @param value Whether debug mode is active.
     */
    public void setDebug(boolean value) {
        debug = value;
    }

    /**
     * Returns true if the level is completed.
     *
     * If true, the level will advance after a countdown
     *
     * @return true if the level is completed.
     */
    public boolean isComplete( ) {
        return complete;
    }

    /**
     * Sets whether the level is completed.
     *
     * If true, the level will advance after a countdown
     *
     * @param value Whether the level is completed.
     */
    public void setComplete(boolean value) {
        complete = value;
        // Each call with true plays the win sound again and recomputes the score.
        if (value) {
            winSound.play();
            // score is the number of milliseconds since play began.
            score = System.currentTimeMillis() - timer;
            if (!levelModel.getAvatar().canShoot()) {
                // The compound assignment truncates back to a long; for example, 20000 ms becomes
                // 21000.
                score *= EGG_SHOT_DEDUCTOR;
            }
            updatedScores = false;
        }
    }

    /**
     * Returns true if the level is failed.
     *
     * If true, the level will reset after a countdown
     *
     * @return true if the level is failed.
     */
    public boolean isFailure( ) {
        return failed;
    }

    /**
     * Sets whether the level is failed.
     *
     * If true, the level will reset after a countdown
     *
     * @param value Whether the level is failed.
     */
    public void setFailure(boolean value) {
        // Once the level is complete, failure can be neither set nor cleared. Each call with true
        // restarts the failure wait and plays the death sound.
        if(!complete) {
            if (value) {
                ostrichDeath.play(DEATH_VOLUME);
                statusTimer = System.currentTimeMillis();
            }
            failed = value;
        }
    }

    /**
     * Returns true if this is the active screen
     *
     * @return true if this is the active screen
     */
    public boolean isActive() {
	return active;
    }

    /**
     * Returns the canvas associated with this controller
     *
     * The canvas is shared across all controllers
     *
     * @return the canvas associated with this controller
     */
    public GameCanvas getCanvas() {
	return canvas;
    }

    /**
     * Sets the canvas associated with this controller
     *
     * The canvas is shared across all controllers.
     *
     * @param canvas the canvas associated with this controller
     */
    public void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Dispose of all (non-static) resources allocated to this mode.
     */
    public void dispose() {
        // Bodies are removed before the world is disposed.
        for(PhysicsObject obj : objects) {
            obj.deactivatePhysics(world);
        }
        objects.clear();
        addQueue.clear();
        world.dispose();
        objects = null;
        addQueue = null;
        bounds = null;
        scale  = null;
        world  = null;
        canvas = null;
    }

    /**
     * Adds a physics object in to the insertion queue.
     *
     * Objects on the queue are added just before collision processing.  We do this to
     * control object creation.
     *
     * param obj The object to add
     */
    public void addQueuedObject(PhysicsObject obj) {
        assert inBounds(obj) : "Object is not in bounds";
        addQueue.add(obj);
    }

    /**
     * Immediately adds the object to the physics world
     *
     * param obj The object to add
     */
    protected void addObject(PhysicsObject obj) {
        // The assertion only runs when assertions are enabled.
        assert inBounds(obj) : "Object is not in bounds";
        objects.add(obj);
        obj.activatePhysics(world);
    }

    /**
     * Returns whether the object is in bounds.
     *
     * This assertion is useful for debugging the physics.
     *
     * param obj The object to check.
     *
     * @return whether the object is in bounds.
     */
    public boolean inBounds(PhysicsObject obj) {
        // Points on the edges count as inside.
        boolean horiz = (bounds.x <= obj.getX() && obj.getX() <= bounds.x+bounds.width);
        boolean vert  = (bounds.y <= obj.getY() && obj.getY() <= bounds.y+bounds.height);
        if(horiz && vert)   return true;
        return false;
    }

    /**
     * Reads the player input for this frame.
     *
     * @param dt Number of seconds since last animation frame
     */
    public void preUpdate(float dt) {
        InputController input = InputController.getInstance();
        input.readInput(bounds, scale);
    }

    /**
     * Adds queued objects, steps the physics world and updates or removes objects.
     *
     * @param dt Number of seconds since last animation frame
     */

    public void postUpdate(float dt) {
        // Add any objects created by actions
        while (!addQueue.isEmpty()) {
            // Queued objects join before the step, so they take part in it.
            addObject(addQueue.poll());
        }

        // Turn the physics engine crank.
        world.step(WORLD_STEP,WORLD_VELOC,WORLD_POSIT);

        Iterator<PooledList<PhysicsObject>.Entry> iterator = objects.entryIterator();
        while (iterator.hasNext()) {
            PooledList<PhysicsObject>.Entry entry = iterator.next();
            PhysicsObject obj = entry.getValue();
            // Removed objects leave the world and the list in the same pass; the entry iterator
            // allows removal while iterating.
            if (obj.isRemoved()) {
                obj.deactivatePhysics(world);
                entry.remove();
            } else {
                // Update the object's graphics state
                obj.update(dt);
            }
        }
    }

    /**
     * Draw the physics objects to the canvas
     *
     * @param delta Number of seconds since last animation frame
     */


    public void draw(float delta) {
        canvas.clear();

        canvas.begin(scale.x, scale.y);
        if(activateBackground){
	        //background rendering
	        canvas.draw(background1, Color.WHITE, 0, 0, -(getLevelOffset()%180)/6, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(background1, Color.WHITE, 0, 0, 30 -(getLevelOffset()%180)/6, 0, 0,
	                0.015f, 0.015f);
	        
	        
	        canvas.draw(background2, Color.WHITE, 0, 0, -(getLevelOffset()%150)/5, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(background2, Color.WHITE, 0, 0, 30-(getLevelOffset()%150)/5, 0, 0,
	                0.015f, 0.015f);
	        
	        
	        canvas.draw(background3, Color.WHITE, 0, 0, -(getLevelOffset()%120)/4, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(background3, Color.WHITE, 0, 0, 30 -(getLevelOffset()%120)/4, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(background4, Color.WHITE, 0, 0, -(getLevelOffset()%90)/3, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(background4, Color.WHITE, 0, 0, 30 -(getLevelOffset()%90)/3, 0, 0,
	                0.015f, 0.015f);
	        
	        
	        canvas.draw(backgroundTop, Color.WHITE, 0, 0, -(getLevelOffset()%60)/2, 0, 0,
	                0.015f, 0.015f);
	        
	        canvas.draw(backgroundTop, Color.WHITE, 0, 0, 30 -(getLevelOffset()%60)/2, 0, 0,
	                0.015f, 0.015f);
        }
        
        

        
        // This relies on createLevel adding lane markers, surfaces and the win tile before
        // anything else. They then sit at indices 0 to numDrawFirst - 1 and are drawn beneath
        // everything.
        for(int i = 0; i< numDrawFirst;i++){
        	objects.get(i).draw(canvas);
        }

        // Tutorial images are drawn at 60% opacity at fixed level positions, minus levelOffset so
        // they scroll with the level.
        Color transparent = new Color();
        transparent.set(1f, 1f, 1f, .6f);
        if (isTutorial) {
            if (tutorialNumber == 0) {
                canvas.draw(tutorial0Tex, transparent, 0, 0,
                        2.5f - getLevelOffset(), 1.6f, 0, 0.005f, .005f);
                canvas.draw(tutorial1Tex, transparent, 0, 0,
                        6.5f - getLevelOffset(), 1.6f, 0, 0.005f, .005f);
                canvas.draw(tutorial00Tex, transparent, 0, 0,
                        24.5f - getLevelOffset(), 1.7f, 0, 0.014f, 0.014f);
            } else if (tutorialNumber == 1) {
                canvas.draw(tutorial2Tex, transparent, 0, 0,
                        54 - getLevelOffset(), 1.2f, 0, 0.007f, .007f);
            } else if (tutorialNumber == 2) {
                canvas.draw(tutorial4Tex, transparent, 0, 0,
                        1.1f - getLevelOffset(), 3.5f, 0, 0.005f, .005f);
                canvas.draw(tutorial3Tex, transparent, 0, 0,
                        44 - getLevelOffset(), 1.5f, 0, 0.007f, .007f);
                canvas.draw(tutorial5Tex, transparent, 0, 0,
                        81.5f - getLevelOffset(), 1.6f, 0, -0.008f,0.008f);
            }
        }
        levelModel.getAvatar().drawOstrichShadow(canvas);


       // Draw lane by lane, back to front
          for (int i = 0; i < levelModel.getNumLanes(); i++) {
           float ostrichY = levelModel.getAvatar().getY();
           int index = levelModel.getNumLanes() - 1 - i;
           // Draw obstacles first
           if (levelModel.getObstacles(index) != null) {
           for (Obstacle o : levelModel.getObstacles(index)) {
                  o.drawWithShadow(canvas, shadow);
           }

           }

            if (levelModel.getWinTile().getLane() == index)
                levelModel.getWinTile().draw(canvas);
            // Elements below Ostrich
            for (Enemy e : levelModel.getEnemies()) {
                if (e.getLane() == index && e.getY() >= ostrichY && e.isDying())
                e.draw(canvas);
            }
            for (Enemy e : levelModel.getEnemies()) {
                if (e.getLane() == index && e.getY() >= ostrichY && !e.isDying())
                    e.draw(canvas);
            }

            if (levelModel.getAvatar().getLane() == index)
                levelModel.getAvatar().draw(canvas);
            // Elements above Ostrich
            for (Enemy e : levelModel.getEnemies()) {
                if (e.getLane() == index && e.getY() <= ostrichY && e.isDying())
                e.draw(canvas);
            }
            for (Enemy e : levelModel.getEnemies()) {
                if (e.getLane() == index && e.getY() <= ostrichY && !e.isDying())
                    e.draw(canvas);
            }
        }
        if (levelModel.getAvatar().getEgg() != null) {
            levelModel.getAvatar().getEgg().draw(canvas);
        }

	       if(activateBackground){  
	    	   // The front layer moves 1.2 times as fast as the level. Its shift runs from 0 to
	    	   // about 29.9, and the two copies at -0.1 and 29.8 are 29.9 units apart.
	    	   canvas.draw(backgroundBtm, Color.WHITE, 0, 0, -.1f -1.2f*(getLevelOffset()%24.9f), 0, 0,
	                   0.015f, 0.015f);
	           
	           canvas.draw(backgroundBtm, Color.WHITE, 0, 0, 29.8f  -1.2f*(getLevelOffset()%24.9f), 0, 0,
	                   0.015f, 0.015f);
	       }

        canvas.draw(sun, Color.WHITE, 0, -Gdx.graphics.getHeight() + 200, 0, 0, 0, 1/45f, 1/50f);

        if(levelModel.getAvatar().canShoot()){
        	dummyEgg.draw(canvas);
        }

        // Freezes the displayed time while paused, failed or completed
        long shownTime = paused ? pauseTimeToDisplay : System.currentTimeMillis() - timer;
        // When failed, the time stops at the moment of failure. When complete, it shows the score,
        // which already includes any deduction.
        if(failed || complete){
            if(failed){
                shownTime = statusTimer - timer;
            } else{
                shownTime = score;
            }
        }
        String time = String.valueOf(shownTime);
        if(state.equals(State.countdown)){
            time = "0";
        }
        
        canvas.end();

        canvas.begin();
	    // time is in milliseconds. All but the last three digits are seconds, the next two are
	    // hundredths, and the last digit is dropped; for example 12345 gives "12.34". Below 1000
	    // ms only the first digit follows the point.
	    String beforeDecimal = time.length() > 3 ? time.substring(0, time.length()-3) : "";
	    String afterDecimal = time.length() > 3 ? time.substring(time.length()-3, time.length()-1) : time.substring(0,1);
	    menuFont.setColor(Color.WHITE);
	    canvas.drawText("Level " + String.valueOf(MenuScreen.instance.getChosenLevel() + 1),
	            menuFont, 10, 590);
	    menuFont.setColor(Color.GREEN);
	    String scoreText=(beforeDecimal + "." + afterDecimal);
	    if(!levelModel.getAvatar().canShoot()){
	        // The extra is the 5% added when the avatar cannot shoot. It is truncated to whole
	        // milliseconds, then shown as seconds with one digit of tenths. Example: 40000 ms
	        // gives about 1999.998, shown as "1.9".
	        String extra = String.valueOf(shownTime*(EGG_SHOT_DEDUCTOR-1));
	        extra=extra.contains(".") ? extra.substring(0,extra.indexOf(".")):extra;
	        String extraB = extra.length() > 3 ? extra.substring(0, extra.length()-3) : "";
	        String extraA;
	        if(extra.length() <= 3){
	            extraA = extra.substring(0,1);
	            for(int i = extra.length(); i < 3;i++){
	            	extraA="0"+extraA;
                }
            }
            else{
                extraA = extra.substring(extra.length()-3, extra.length()-2);
            }
            // On completion shownTime is already the deducted score, so the extra is shown in
            // parentheses rather than as an addition.
            if(complete){
                scoreText+=" (+" + extraB + "." + extraA + ")";
            }
            else{
                scoreText+=" + " + extraB + "." + extraA;
            }
        }
	    canvas.drawText(scoreText,
                menuFont, 10, 560);
        canvas.end();
        if (debug) {
            canvas.beginDebug(scale.x,scale.y);
            for(PhysicsObject obj : objects) {
                obj.drawDebug(canvas);
            }
            canvas.endDebug();
        }
        
        // Final message
	    if (failed) {
	        displayFont.setColor(Color.RED);
	        canvas.begin();
	        canvas.drawTextCentered("FAILURE!", displayFont, 0.0f);
	        canvas.end();
	    } else if (state.equals(State.countdown) || System.currentTimeMillis()-goTextCounter < 1000) {
	        String text = String.valueOf(countDownNum);
	        if(countDownNum==3){
	        	displayFont.setColor(Color.RED);
	        }
	        else if(countDownNum == 2){
	        	displayFont.setColor(Color.ORANGE);
	        }
	        else if(countDownNum==1){
	        	displayFont.setColor(Color.YELLOW);
	        }
	        if(state.equals(State.play)){
	            displayFont.setColor(Color.GREEN);
	            displayFont.setScale(2);
	            text = "GO!";
	        }
	        if(countDownNum == 0){
	        	return;
	        }
	        canvas.begin();
            canvas.drawTextCentered(text, displayFont, 0.0f);
	        canvas.end();
	    }
	    
    }

    /**
     * Called when the Screen is resized. 
     * 
     * This can happen at any point during a non-paused state but will never happen 
     * before a call to show().
     * 
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
	// IGNORE
    }

    /**
     * The given amount of time has passed on the screen
     *
     * This method is called by the application listener to tell the screen to render 
     * itself. The time since the last call (delta) is given so the screen can update 
     * its state.
     * 
     * @param delta The number of seconds elapsed since the last update.
     */
    public void render(float delta) {
        // While paused, the game is drawn but neither updated nor stepped. The pause stage takes
        // the input on each frame, and its overlay is drawn last, on top.
        if (paused) {
            Gdx.input.setInputProcessor(pauseStage);
            preUpdate(delta);
            pausedLoop();
            draw(delta);
            postDraw(delta);
            canvas.begin();
            canvas.draw(pauseBackground,0,0);
            canvas.end();
            pauseStage.draw();
        } else if (failed) {
            preUpdate(delta);
            statusLoop();
            float MIN_LANE_POS = levelModel.getMIN_LANE_POS();
            float LANE_WIDTH = levelModel.getLANE_WIDTH();
            float LANE_OFFSET = levelModel.getLANE_OFFSET();
            List<Enemy> enemies = levelModel.getEnemies();
            Ostrich avatar = getAvatar();

            avatar.update(delta, levelModel.getNumLanes(), MIN_LANE_POS, LANE_WIDTH, LANE_OFFSET,
                    enemies, levelOffset, canStealth(avatar), willSlow(avatar), levelModel, false);
            draw(delta);
            postDraw(delta);
            if (System.currentTimeMillis() - statusTimer > FAILURE_WAIT_TIME)
                listener.exitScreen(this, EXIT_RESTART);
        } else if (complete) {
            // Scores are saved once per completion, and setComplete clears updatedScores.
            // statusTimer starts here, so the 2.7 s wait counts from the first completed frame.
            if(!updatedScores) {
                highScore=Serializer.updateScores(MenuScreen.instance.getChosenLevel(), score);
                statusTimer = System.currentTimeMillis();
                updatedScores=true;
            }
            preUpdate(delta);
            statusLoop();
            float MIN_LANE_POS = levelModel.getMIN_LANE_POS();
            float LANE_WIDTH = levelModel.getLANE_WIDTH();
            float LANE_OFFSET = levelModel.getLANE_OFFSET();
            List<Enemy> enemies = levelModel.getEnemies();
            Ostrich avatar = getAvatar();

            avatar.update(delta, levelModel.getNumLanes(), MIN_LANE_POS, LANE_WIDTH, LANE_OFFSET,
                    enemies, levelOffset, canStealth(avatar), willSlow(avatar), levelModel, false);
            draw(delta);
            if(highScore){
                canvas.begin();
                    // Blinks the message, showing it for the first 500 ms of every second.
                    if((System.currentTimeMillis() - statusTimer) % 1000 < 500) {
                    displayFont.setColor(Color.MAGENTA);
	            	canvas.drawTextCentered("HIGHSCORE!", displayFont, Gdx.graphics.getHeight()/4f);
                    }
	            canvas.end();
            }
            postDraw(delta);
            if(updatedScores) {
                if(System.currentTimeMillis() - statusTimer > SUCCESS_WAIT_TIME)
                    listener.exitScreen(this, EXIT_NEXT);
            }
        } else if (active) {
            preUpdate(delta);
            checkForPause();
            if (state.equals(State.play)) {
                pauseTimerStart = 0;
                update(delta);
                postUpdate(delta);
                draw(delta);
                postDraw(delta);
            }
            else if(state.equals(State.countdown)){
                // The countdown is frame based: the number drops every 50 rendered frames, about
                // 0.83 s at 60 frames per second. Scrolling and trapping still run, but there is
                // no physics step and no enemy update.
                countDownTicks++;
                handleScroll();
                trapOscar();
                trapEnemies();
                Ostrich avatar = levelModel.getAvatar();
                // During the countdown, enemies is passed as null and the last flag as true,
                // unlike every other call.
                avatar.update(delta, levelModel.getNumLanes(), levelModel.getMIN_LANE_POS(),
                        levelModel.getLANE_WIDTH(), levelModel.getLANE_OFFSET(), null, levelOffset
                        , canStealth(avatar), willSlow(avatar), levelModel, true);
                draw(delta);
                postDraw(delta);
                if (countDownTicks % 50 == 0) {
                    countDownNum--;
                }
                // Reaching 0 starts play and the clock, so the countdown is not timed.
                // countDownNum goes back to 3 for the next reset, and goTextCounter times the
                // "GO!" text.
                if (countDownNum == 0) {
                    goTextCounter = System.currentTimeMillis();
                    timer = System.currentTimeMillis();
                    state = State.play;
                    countDownNum = 3;
                }
            }
        }
    }

    private void statusLoop() {
        checkForPause();
    }

    private void pausedLoop() {
        if(InputController.getInstance().didExit()) {
            unpause();
            InputController.getInstance().setExit();
        }
    }

    /**
     * Ends the pause, from Escape or the pause menu.
     */
    private void unpause() {
        paused = false;
        // Moves the clock's start forward by the length of the pause, so the displayed time
        // resumes where it froze. Example: paused at 10 s elapsed and resumed 5 s later, timer
        // becomes now - 10000 and the display continues from 10 s.
        timer = System.currentTimeMillis() - pauseTimeToDisplay;
        // Shifts statusTimer by the same span, so the failure and win waits do not count
        // paused time.
        statusTimer = System.currentTimeMillis() - (pauseTimerStart - statusTimer);
        // The pause menu's buttons stay where they are, so they must stop taking input.
        Gdx.input.setInputProcessor(null);
    }

    private void checkForPause() {
        if(InputController.getInstance().didExit()) {
            paused=true;
            // Freezes the displayed time at the moment of pausing.
            pauseTimerStart = System.currentTimeMillis();
            pauseTimeToDisplay = pauseTimerStart - timer;
        }
    }

    /**
     * Called when the Screen is paused.
     * 
     * This is usually when it's not active or visible on screen. An Application is 
     * also paused before it is destroyed.
     */
    public void pause() {
	// IGNORE
    }

    /**
     * Called when the Screen is resumed from a paused state.
     * 
     * This is usually when it regains focus.
     */
    public void resume() {
	// IGNORE
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */	
    public void show() {
	active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    public void hide() {
	active = false;
    }

    /** 
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public Ostrich getAvatar() {
        return levelModel.getAvatar();
    }

    public void setLevelModel(LevelModel lm) {
        levelModel = lm;
        grid = new PathingGrid(lm);
        pathFinder = new AStar(grid);
    }

    public void switchAvatarLane(int vertical) {
        levelModel.getAvatar().switchLane(levelModel.getNumLanes(), vertical,
                levelModel.getEnemies(), levelOffset, true, levelModel);
    }

    public static float getHeight() {
        return DEFAULT_HEIGHT;
    }

    public boolean canStealth(LanePlayer o) {
        List<List<Surface>> surfaces = levelModel.getSurfaces();
        // Only surfaces in the object's lane are checked, so the lane must be a valid index into
        // getSurfaces(). The object's center must lie strictly within half its width of the
        // surface ends; a surface from 4 to 6 and a width of 1 cover x in (3.5, 6.5).
        for (int i = 0; i < surfaces.get(o.getLane()).size(); i++) {
            if(surfaces.get(o.getLane()).get(i).getCanStealth()) {
                float lowerBound = surfaces.get(o.getLane()).get(i).getMinX()-o.getWidth()/2;
                float upperBound = surfaces.get(o.getLane()).get(i).getMaxX()+o.getWidth()/2;
                if(o.getX() > lowerBound && o.getX() < upperBound) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean willSlow(LanePlayer o) {
        List<List<Surface>> surfaces = levelModel.getSurfaces();
        // This is the same test as canStealth, for surfaces flagged by getSlowNow().
        for (int i = 0; i < surfaces.get(o.getLane()).size(); i++) {
            if(surfaces.get(o.getLane()).get(i).getSlowNow()) {
                float lowerBound = surfaces.get(o.getLane()).get(i).getMinX()-o.getWidth()/2;
                float upperBound = surfaces.get(o.getLane()).get(i).getMaxX()+o.getWidth()/2;
                if(o.getX() > lowerBound && o.getX() < upperBound) {
                    return true;
                }
            }
        }
        return false;
    }
}
