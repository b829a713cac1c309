/*
 * Level-select menu screen built on a scene2d Stage. create() loads saved scores and builds
 * eighteen level buttons, a HighScores button, a Quit button and a name text field, and each
 * button gets a LevelListener. A level click only sets levelChosen and chosenLevel; the next
 * render clears the flag and calls exitScreen with EXIT_NEXT, after which the caller reads
 * getChosenLevel, getPath or isTutorial. The HighScores button makes this menu the input
 * processor, and the next typed key or touch release hands input back to the stage.
 * setScreenListener has to run before create, because createButton passes the current listener
 * into each LevelListener.
 */
package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ralrenex.oscar.Serializer.Score;
import ralrenex.oscar.utils.ScreenListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuScreen implements Screen, InputProcessor {
	private static final int NUM_TUTORIAL_LEVELS = 3;
	private static final String BACKGROUND_FILE = "levelSelect.png";
	/**
	 * Set in the constructor, so it refers to the most recently built menu.
	 */
	public static MenuScreen instance;
	/**
	 * Pixel gaps used when placing the level buttons; OFFSET_Y is also the vertical gap between
	 * button rows.
	 */
	private static final int OFFSET_X = 5;
	private static final int OFFSET_Y = 10;
	/**
	 * Horizontal pixels between a player's name and their time in the score list.
	 */
	private static final int NAME_SCORE_OFFSET = 90;
	/**
	 * Click listener for each button in the menu
	 */
	public class LevelListener extends ClickListener {
		/**
		 * -1 means quit, -2 means show high scores, and any other value is a 0-based index into
		 * PATHS.
		 */
		int index;
		MenuScreen menu;
		/**
		 * Captured when the button is built, so it stays null if setScreenListener had not run
		 * before create.
		 */
		private ScreenListener listener;
		
		public LevelListener(int index, MenuScreen menu, ScreenListener listener) {
			this.index = index;
			this.menu = menu;
			this.listener = listener;
		}
		
		@Override
		public void clicked(InputEvent e, float x, float y) {
			if (showHighScores) {
				return;
			}
			if (index == -1) {
				listener.exitScreen(menu, LevelController.EXIT_QUIT);
			}
			else if (index == -2) {
				showHighScores = true;
				// The menu takes over input so that keyTyped or touchUp can close the score view;
				// while it holds input the stage, including the name field, gets no events.
				Gdx.input.setInputProcessor(menu);
			}
			else {
				// Only records the choice, and render performs the screen exit on the next frame.
				menu.levelChosen = true;
				menu.chosenLevel = index;
			}
		}
	}
	
	/**
	 * Template for input button scaling
	 */
	private static float DEFAULT_WIDTH = 100.0f;
	private static float DEFAULT_HEIGHT = 40.0f;
	private Stage stage;
	
	/**
	 * Filepaths for each level
	 */
	private static String[] PATHS = {"levels/l01.JSON", "levels/l02.JSON", "levels/l03.JSON",
			"levels/l04.JSON", "levels/l05.JSON", "levels/l06.JSON", "levels/l07.JSON",
			"levels/l08.JSON", "levels/l09.JSON", "levels/l10.JSON", "levels/l11.JSON",
			"levels/l12.JSON", "levels/l13.JSON", "levels/l14.JSON", "levels/l15.JSON", "levels/l16.JSON", "levels/l17.JSON", "levels/l18.JSON"};
	private List<TextButton> buttons = new ArrayList<TextButton>();
	
	TextField nameInput;
	private static final String INITIAL_MSG = "";
	/**
	 * Static, so it outlives this menu and seeds the name field the next time create runs.
	 */
	private static String PLAYER_NAME = "";
	
	TextButtonStyle textButtonStyle;
	static BitmapFont font;
	static BitmapFont nameInputFont;
    Skin skin;
    TextureAtlas buttonAtlas;
    
    private GameCanvas canvas;
	private ScreenListener listener;
	private boolean active;
	private Texture background;
	
	public boolean levelChosen = false;
	/**
	 * getPath only works after a button sets this to 0..17 (or incrChosenLevel keeps it in range),
	 * since 99 has no entry in PATHS.
	 */
	private int chosenLevel = 99;
	public int numLevels = PATHS.length;
	
	private boolean showHighScores = false;
	
	/**
	 * Outer list holds rows of up to five levels, and each Score[] holds the entries for one
	 * level.
	 */
	static List<List<Score[]>> highScores;
	
	public MenuScreen (GameCanvas canvas) {
		this.canvas = canvas;
		background = new Texture(BACKGROUND_FILE);
		instance = this;
	}
	
	public void create () {
		nameInputFont = new BitmapFont();
		nameInputFont.setScale(2.0f);
		nameInputFont.setColor(Color.ORANGE);
		updateScores(Serializer.scoreToArray());
		
		stage = new Stage();
		// The stage receives input until the high-score view switches it to this menu.
		Gdx.input.setInputProcessor(stage);
		
		font = new BitmapFont();
		
		skin = new Skin();
        buttonAtlas = new TextureAtlas(Gdx.files.internal("buttons/buttons.pack"));
        skin.addRegions(buttonAtlas);
        
        textButtonStyle = new TextButtonStyle();
        
        textButtonStyle.font = font;
        textButtonStyle.up = skin.getDrawable("ButtonOn");
        textButtonStyle.down = skin.getDrawable("ButtonOff");
        int topMargin = 185;
        // Worked example on an 800x600 window: Level 1 sits at x = 400 - 50 = 350, y = 600 - 185 =
        // 415, and each later row moves down by 40 + 10 = 50 px.
        createButton("Level 1", 0, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH / 2, Gdx.graphics.getHeight() - topMargin);
        createButton("Level 2", 1, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH - OFFSET_X, Gdx.graphics.getHeight() - DEFAULT_HEIGHT - OFFSET_Y - topMargin);
        createButton("Level 3", 2, Gdx.graphics.getWidth() / 2 + OFFSET_X, Gdx.graphics.getHeight() - DEFAULT_HEIGHT - OFFSET_Y - topMargin);
        createButton("Level 4", 3, Gdx.graphics.getWidth() / 2 - 1.5f * DEFAULT_WIDTH - OFFSET_X, Gdx.graphics.getHeight() - 2 * DEFAULT_HEIGHT - 2 * OFFSET_Y - topMargin);
        createButton("Level 5", 4, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH / 2, Gdx.graphics.getHeight() - 2 * DEFAULT_HEIGHT - 2 * OFFSET_Y - topMargin);
        createButton("Level 6", 5, Gdx.graphics.getWidth() / 2 + 55, Gdx.graphics.getHeight() - 2 * DEFAULT_HEIGHT - 2 * OFFSET_Y - topMargin);
        createButton("Level 7", 6, Gdx.graphics.getWidth() / 2 - 1.5f * DEFAULT_WIDTH - 25, Gdx.graphics.getHeight() - 3 * DEFAULT_HEIGHT - 3 * OFFSET_Y - topMargin);
        createButton("Level 8", 7, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH / 2, Gdx.graphics.getHeight() - 3 * DEFAULT_HEIGHT - 3 * OFFSET_Y - topMargin);
        createButton("Level 9", 8, Gdx.graphics.getWidth() / 2 + 75, Gdx.graphics.getHeight() - 3 * DEFAULT_HEIGHT - 3 * OFFSET_Y - topMargin);
        createButton("Level 10", 9, Gdx.graphics.getWidth() / 2 - 2 * DEFAULT_WIDTH - OFFSET_X, Gdx.graphics.getHeight() - 4 * DEFAULT_HEIGHT - 4 * OFFSET_Y - topMargin);
        createButton("Level 11", 10, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH, Gdx.graphics.getHeight() - 4 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 12", 11, Gdx.graphics.getWidth() / 2 + OFFSET_X, Gdx.graphics.getHeight() - 4 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 13", 12, Gdx.graphics.getWidth() / 2 + DEFAULT_WIDTH + OFFSET_Y, Gdx.graphics.getHeight() - 4 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 14", 13, Gdx.graphics.getWidth() / 2 - 2 * DEFAULT_WIDTH - 3 * OFFSET_X, Gdx.graphics.getHeight() - 5 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 15", 14, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH - OFFSET_X, Gdx.graphics.getHeight() - 5 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 16", 15, Gdx.graphics.getWidth() / 2 + OFFSET_X, Gdx.graphics.getHeight() - 5 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 17", 16, Gdx.graphics.getWidth() / 2 + DEFAULT_WIDTH + 3 * OFFSET_X, Gdx.graphics.getHeight() - 5 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        createButton("Level 18", 17, Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH / 2, Gdx.graphics.getHeight() - 6 * (DEFAULT_HEIGHT + OFFSET_Y) - topMargin);
        // HighScores ends 5 px left of centre and Quit starts 5 px right of it, both at a tenth of
        // the window height.
        float highscoreX = Gdx.graphics.getWidth() / 2 - DEFAULT_WIDTH - OFFSET_X;
        float highscoreY = Gdx.graphics.getHeight() / 10;
        createButton("HighScores", -2, highscoreX, highscoreY);
        createButton("Quit", -1, Gdx.graphics.getWidth() / 2 + OFFSET_X, Gdx.graphics.getHeight() / 10);
        
        addNameInput();
	}
	
	private void addNameInput () {
		Skin textboxskin = new Skin();
		BitmapFont nameFont = new BitmapFont();
		nameFont.setScale(2.0f);
		textboxskin.add("textfieldback", new Texture("textfieldBackground.png"));
		textboxskin.add("cursor", new Texture("textfieldCursor.png"));
		textboxskin.add("selection", new Texture("textfieldSelection.png"));
		textboxskin.add("font", nameFont);
		TextFieldStyle style = new TextFieldStyle();
		style.fontColor = Color.BLACK;
		style.font = textboxskin.getFont("font");
		style.background = textboxskin.getDrawable("textfieldback");
		style.selection = textboxskin.newDrawable("selection");
		// Adds 10 px of left padding so typed text does not touch the field's edge.
		style.background.setLeftWidth(style.background.getLeftWidth() + 10.0f);
		
		nameInput = new TextField(MenuScreen.PLAYER_NAME, style);
		nameInput.setMaxLength(8);
		nameInput.addListener(new InputListener(){
			@Override
		    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		        nameInput.setText("");
		        nameInput.setCursorPosition(0);
		        return false;
		    }
		});
		nameInput.setHeight(Gdx.graphics.getHeight() / 7.0f);
		nameInput.setWidth(Gdx.graphics.getWidth() / 5.0f);
		// Places the field near the top, leaving 0.4 of its height free above it for the label
		// drawn in draw().
		nameInput.setY(Gdx.graphics.getHeight() - nameInput.getHeight() * 1.4f);
		stage.addActor(nameInput);
		stage.setKeyboardFocus(nameInput);
	}
	
	private void createButton(String name, int index, float x, float y) {
		TextButton button = new TextButton(name, textButtonStyle);
		button.setHeight(DEFAULT_HEIGHT);
        button.setWidth(DEFAULT_WIDTH);
        button.setX(x);
        button.setY(y);
        // The listener is read now, so a later setScreenListener call does not reach existing
        // buttons.
        button.addListener(new LevelListener(index, this, listener));
        buttons.add(button);
        stage.addActor(button);
	}
	
	public void show() {
		active = true;
	}

	@Override
	public void render(float delta) {
		// Copied every frame, even when inactive, so getPlayerName always reflects the current
		// field text.
		PLAYER_NAME = nameInput.getText();
		if (active) {
			
			if (levelChosen) {
				// The flag is cleared before exiting so one click produces only one
				// exitScreen.
				levelChosen = false;
				listener.exitScreen(this, LevelController.EXIT_NEXT);
			}
			draw();
		}
	}
	
	private void draw() {
		canvas.clear();
		canvas.begin();
		canvas.draw(background, 0, 0);
		// The score view draws an extra background and the score table over the level-select image
		// and hides the stage.
		if (showHighScores) {
			canvas.draw(LevelController.menuBackground, 0, 0);
			drawScores(canvas);
		}		
		canvas.end();
		if (!showHighScores) {
			// The stage is drawn after canvas.end() and the label in its own begin/end pair, so
			// the two batches never overlap.
			stage.draw();
			canvas.begin();
			canvas.drawText("Enter your name", nameInputFont, 10, nameInput.getY() + nameInput.getHeight() * 1.35f);
			canvas.end();
		}
		
	}
	
	//groups the high scores into rows of five levels
	public static void updateScores(Score[][] scores) {
		// The grouping is rebuilt from scratch each call. Example: 18 levels become rows of 5, 5,
		// 5 and 3, and an empty array leaves no rows.
		highScores = new ArrayList<List<Score[]>>();
		List<Score[]> levels = new ArrayList<Score[]>(Arrays.asList(scores));
		for (int z = 0; z < levels.size(); z += 5) {
			List<Score[]> row = new ArrayList<Score[]>();
			// Math.min keeps the last row short instead of reading past the end.
			for (int i = 0; i < Math.min(5, levels.size() - z); i++) {
				row.add(levels.get(i + z));
			}
			highScores.add(row);
		}
		
	}
	
	private static void drawScores(GameCanvas canvas) {
		int offset_X = 7;
		int offset_Y = 30;
		int innerOffset_Y = 15;
		int vertOffsetFromTop = 100;
		int verticalOffset = 120;
		int X_OFFSET = 200;
		double MAX_MINS = 99;
		for (int outer = 0; outer < highScores.size(); outer++) {
			for (int i = 0; i < highScores.get(outer).size(); i++) {
				// Centres each row on the window. With width 1280 and five columns, i=0 gives 640
				// + 200*(-2.5) = 140 and i=4 gives 640 + 300 + 28 = 968.
				int x = (int) (Gdx.graphics.getWidth() / 2 + X_OFFSET * (i - highScores.get(outer).size() / 2.0f) + i * offset_X);
				int y = Gdx.graphics.getHeight() - vertOffsetFromTop - verticalOffset * outer;
				// Level number comes from row and column, e.g. outer 1 and i 2 give Level 8.
				canvas.drawText("Level "+(i + outer * 5 + 1), font, x, y);
				for (int z = 0; z < highScores.get(outer).get(i).length; z++) {
					double time = highScores.get(outer).get(i)[z].time;
					// Time is in milliseconds, and whole minutes are capped at 99.
					int wholeMinutes = (int) Math.min(MAX_MINS, time / 60000);
					String minutes = Double.toString(wholeMinutes);
					// Double.toString of a whole number ends in ".0" (e.g. "5.0"), and dropping
					// the last two characters leaves "5".
					minutes = minutes.substring(0, minutes.length() - 2);
					// Remainder seconds, e.g. 125432 ms gives 125.432 % 60 = 5.432.
					String seconds = String.valueOf(((highScores.get(outer).get(i)[z].time / 1000.0) % 60.0));
					try {
						// Keeps two decimals, so "5.432" becomes "5.43". A string with fewer
						// decimals, such as "5.5", throws here, is caught, and is shown unchanged.
						seconds = seconds.substring(0, seconds.indexOf(".") + 3);
					}
					catch (Exception e) {
						System.out.println(e.getStackTrace());
					}
					// Seconds are not zero-padded, so 125432 ms shows as "2:5.43" and times under
					// a minute show as "0:" plus seconds.
					String score = (wholeMinutes >= 1 ? minutes + ":" : "0:") + seconds; 
					// Each entry sits 30 px below the level header, and entries are 15 px apart.
					canvas.drawText(highScores.get(outer).get(i)[z].playerName.trim() + ": ", font, x, y - offset_Y - z * innerOffset_Y);
					canvas.drawText(score, font, x + NAME_SCORE_OFFSET, y - offset_Y - z * innerOffset_Y);
				}
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * Must be called before create so each LevelListener receives a non-null listener.
	 */
	public void setScreenListener (ScreenListener gdxRoot) {
		this.listener = gdxRoot;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		// Any key closes the score view and gives input back to the stage. Returning false means
		// the event is not marked handled.
		if (showHighScores) {
			showHighScores = false;
			Gdx.input.setInputProcessor(stage);
		}
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Releasing a touch closes the score view the same way as a key press.
		if (showHighScores) {
			showHighScores= false;
			Gdx.input.setInputProcessor(stage);
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	public int getChosenLevel(){
		return chosenLevel;
	}

	/**
	 * Moves to the next level in PATHS. getPath throws once this passes the last index.
	 */
	public void incrChosenLevel() {
		chosenLevel++;
	}
	
	public String getPath() {
		return PATHS[chosenLevel];
	}
	
	public static int getNumTutLevels() {
		return NUM_TUTORIAL_LEVELS;
	}
	
	public boolean isTutorial() {
		// Indices 0, 1 and 2 (Levels 1 to 3) count as tutorial levels.
		if (chosenLevel < NUM_TUTORIAL_LEVELS) {
			return true;
		}
		return false;
	}
	
	public static String getPlayerName() {
		// An empty name falls back to "Player", so scores always carry some name.
		if (PLAYER_NAME.equals("") || PLAYER_NAME.equals(INITIAL_MSG)) {
			return "Player";
		}
		return PLAYER_NAME;
	}

	public static String[] getPaths() {
		return PATHS;
	}
	
	public static int getNumLevels() {
		return PATHS.length;
	}
}
