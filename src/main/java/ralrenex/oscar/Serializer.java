package ralrenex.oscar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads and writes the high-score table and converts level files to and from model objects.
 * json-simple parses numbers with a decimal point as Double and whole numbers as Long. The writers
 * below therefore store every value that is later cast to double as a Float or double, and every
 * lane as an Integer.
 */
public class Serializer {

  public static FileHandle HIGH_SCORE_FILE;
  public static String HIGH_SCORE_PATH = "bin/scores.JSON";

  private static boolean DEBUG = false;

  /**
   * Store the information for a high score.
   */
  public static class Score {
    String playerName;
    double time;

    public Score(String pn, double t) {
      playerName = pn;
      time = t;
    }

    @Override
    public String toString() {
      return "(" + playerName + "," + time + ")";
    }

  }


  /**
   * Convert the high score data into to a 2d Array, which is the easiest
   * to use in game.
   * 
   * @return the 2d score array.
   */
  public static Score[][] scoreToArray() {
    // Each level row must hold at most five [name, time] pairs. Fewer leaves null slots at the end
    // of that row, and more overruns tempScores. A read or parse failure is printed and null is
    // returned.
    JSONParser parser = new JSONParser();

    try (Reader reader = HIGH_SCORE_FILE.reader()) {
      Object obj = parser.parse(reader);

      JSONArray scoreData = (JSONArray) obj;

      Score[][] scores = new Score[scoreData.size()][5];

      int counter1 = 0; // What level we're on
      for (Object o : scoreData) {
        JSONArray levelScores = (JSONArray) o;

        Score[] tempScores = new Score[5];
        int counter2 = 0; // What is the rank of score we have.

        for (Object n : levelScores) {
          JSONArray tuple = (JSONArray) n;

          // The time was written from a double, so it carries a decimal point and parses back as
          // Double, which this cast needs.
          Score score = new Score((String) tuple.get(0), (double) tuple.get(1));
          tempScores[counter2] = score;
          counter2++;
        }
        scores[counter1] = tempScores;
        counter1++;
      }
      return scores;

    } catch (IOException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return null;
  }


  /**
   * Used to check which time is smaller, meaning that it is faster.
   * 
   * @param level The array cooresponding to a level.
   * @param score The time being checked for.
   * @return The index where the passed in score should go.
   */
  public static int checkForSlot(Score[] level, double score) {

    for (int i = 0; i < level.length; i++) {
      if (level[i].time > score) {
        return i; // This is the slot we need to insert at.
      }
    }
    return -1;
  }


  /**
   * Get the players name
   *
   */
  static class MyTextInputListener implements Input.TextInputListener {
    public static final int MAX_LENGTH = 8;
    private String input = null;

    @Override
    public void input(String text) {
      input = text;
      // An empty or over-long name reopens the prompt without waking the waiting thread. The loop
      // in getInput() checks the same rule.
      if (input == null || input.equals("") || input.length() > MAX_LENGTH) {
        Gdx.input.getTextInput(this, "Highscore!  Enter your name.", "", "");
      } else {
        synchronized (this) {
          this.notify();
        }
      }
    }

    @Override
    public void canceled() {
      // "Player" passes the length check, so cancelling always releases getInput().
      input = "Player";
      synchronized (this) {
        this.notify();
      }
    }

    public String getInput() {

      synchronized (this) {
        try {

          // The loop guards against wake-ups that arrive before a valid name has been stored.
          while (input == null || input.equals("") || input.length() > MAX_LENGTH) {
            this.wait();
          }

        } catch (InterruptedException e) {
          e.printStackTrace();
        }

      }
      String output = input;
      // Cleared so the next call waits for a fresh name instead of returning this one again.
      input = null;

      return output;
    }
  }


  /**
   * Update the high score data.
   * 
   * @param level    The level whose highscore is being updated
   *                 level is 0 indexed.
   * @param score    The time in seconds the player finished in
   *                 Score is the player's final time in seconds.
   * @return Whether or not the highscore list was changed in.
   */
  public static boolean updateScores(int level, double score) {
    Score[][] scores = scoreToArray();

    if (level < MenuScreen.getNumLevels()) {

      Score[] levelScores = scores[level];

      if (checkForSlot(levelScores, score) != -1) {
        // So now we want to insert this slotToChange
        int slotToChange = checkForSlot(levelScores, score);
        shiftDown(levelScores, slotToChange, score, MenuScreen.getPlayerName());
        // Updates scores with changed array
        scores[level] = levelScores;
        JSONArray updated = scoreToJSON(scores);

        try {
          // false overwrites the file, because the full table is serialised each time rather than
          // appended.
          Writer file = HIGH_SCORE_FILE.writer(false);

          if (DEBUG) {
            System.out.println("HIGH_SCORE_FILE PATHL " + HIGH_SCORE_FILE.path());
            System.out.println(updated.toJSONString());
          }

          file.write(updated.toJSONString());

          if (DEBUG) {
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + level);
          }
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return true;
      }
    }
    return false;
  }


  /**
   * Shifts the scores to the right starting at pos.
   * 
   * Post: The rightmost 5 shifted value is now gone.
   * 
   * @param arr  The array we are modifying
   * @param pos  The position in the array we are going to shift down form.
   * @param time The time for the inserted value.
   * @param name The name for the inserted value.
   */
  public static void shiftDown(Score[] arr, int pos, double time, String name) {
    for (int last = arr.length - 1; last > pos; last--) {
      arr[last] = arr[last - 1];
    }
    arr[pos] = new Score(name, time);
  }


  /**
   * Take in an completed update highscores array and save it to JSON
   * 
   * @param scores
   * @return
   */
  public static JSONArray scoreToJSON(Score[][] scores) {
    JSONArray arr = new JSONArray();

    // level
    for (Score[] row : scores) {
      JSONArray level = new JSONArray();
      // Each pairs in a level
      for (Score score : row) {
        JSONArray pair = new JSONArray();
        pair.add(score.playerName);
        pair.add(score.time);

        level.add(pair);
      }

      arr.add(level);

    }
    return arr;
  }


  /**
   * This is converting the values from the "pathName" json file to actual objects.
   * And storing them in the Model.
   * 
   * @param pathName FileHandle to the json file.
   */
  @SuppressWarnings("unchecked")
  public static void JSONtoObjects(FileHandle pathName, LevelModel levelModel) {

    try (Reader reader = pathName.reader()) {
      JSONParser parser = new JSONParser();
      Object obj = parser.parse(reader);

      JSONObject levelInfo = (JSONObject) obj;

      // Gets Lane length
      double laneLength = (double) levelInfo.get("laneLength");
      levelModel.setLaneLength((float) laneLength);

      // Gets the scale
      double scaleX = (double) levelInfo.get("scaleX");
      double scaleY = (double) levelInfo.get("scaleY");
      Vector2 scale = new Vector2((float) scaleX, (float) scaleY);
      levelModel.setScale(scale);

      // /////////////////////////////////////////////////////////
      /////////////////////////// Enemies /////////////////////////
      ////////////////////////////////////////////////////////////

      // The number of lanes
      int lanes = (int) (long) levelInfo.get("lanes");
      levelModel.setNumLanes(lanes);

      JSONArray enemyList = (JSONArray) levelInfo.get("enemies");
      List<Enemy> enemies = new ArrayList<>(enemyList.size());

      for (Object e : enemyList) {
        JSONObject next = (JSONObject) e;
        // Getting the enemy's position
        float x = (float) (double) next.get("x");
        // Getting the enemy's lane
        int lane = (int) (long) next.get("lane");

        // Getting the enemy's type
        Enemy.EnemyType type = Enemy.EnemyType.valueOf((String) next.get("type"));
        // Getting the enemy's initial direction
        Enemy.Direction dir = Enemy.Direction.valueOf((String) next.get("dir"));

        boolean faceRight = (boolean) next.get("faceRight");

        // Getting all the waypoints of the enemy
        List<Enemy.Waypoint> waypoints = new ArrayList<>();

        // Waypoint y is the lane, but it was written as a Float. It parses as Double and is
        // truncated to int.
        for (Object waypointData : (JSONArray) next.get("waypoints")) {
          JSONObject o = (JSONObject) waypointData;
          float locX = (float) ((double) o.get("x"));
          int locLane = (int) ((double) o.get("y"));

          Enemy.Waypoint wp = new Enemy.Waypoint(locX, locLane, Enemy.Direction.valueOf((String) o.get("dir")));
          waypoints.add(wp);
        }

        // Only the top-level scale is used. The per-object "scale" arrays that the writers add are
        // not read back.
        Enemy enemy = new Enemy(x, lane, scale, type, dir, faceRight);
        enemy.setWaypoints(waypoints);
        enemies.add(enemy);
      }
      levelModel.setEnemies(enemies);

      // /////////////////////////////////////////////////////////
      /////////////////////////// Obstacles ///////////////////////
      ////////////////////////////////////////////////////////////

      JSONArray obstacleList = (JSONArray) levelInfo.get("obstacles");
      List<List<Obstacle>> obstacles = new ArrayList<>(lanes);

      // Obstacles and surfaces are bucketed by lane, so every "lane" value must lie in [0, lanes).
      // Otherwise get(lane) throws and loading stops.
      for (int i = 0; i < lanes; i++) {
        obstacles.add(new ArrayList<Obstacle>());
      }

      for (Object e : obstacleList) {
        JSONObject next = (JSONObject) e;
        float x = (float) (double) next.get("x");

        int lane = (int) (long) next.get("lane");

        float length = (float) (double) next.get("length");

        float width = (float) (double) next.get("laneWidth");

        Obstacle obstacle = new Obstacle(x, lane, length, width, scale);
        obstacles.get(lane).add(obstacle);
      }
      levelModel.setObstacles(obstacles);

      // /////////////////////////////////////////////////////////
      /////////////////////////// Surfaces ////////////////////////
      ////////////////////////////////////////////////////////////

      JSONArray surfaceList = (JSONArray) levelInfo.get("surfaces");
      List<List<Surface>> surfaces = new ArrayList<>(surfaceList.size());

      for (int i = 0; i < lanes; i++) {
        surfaces.add(new ArrayList<Surface>());
      }

      for (Object e : surfaceList) {
        JSONObject next = (JSONObject) e;

        float x = (float) (double) next.get("x");

        int lane = (int) (long) next.get("lane");

        float length = (float) (double) next.get("length");

        float width = (float) (double) next.get("laneWidth");

        Surface.SurfaceType type = Surface.SurfaceType.valueOf((String) next.get("type"));

        Surface surface = new Surface(x, lane, length, width, scale, type);
        surfaces.get(lane).add(surface);
      }
      levelModel.setSurfaces(surfaces);

      // /////////////////////////////////////////////////////////
      /////////////////////////// Spawn ///////////////////////////
      ////////////////////////////////////////////////////////////

      JSONArray spawnVector = (JSONArray) levelInfo.get("spawn");

      // The spawn y was written as a float, so it parses as Double. It is truncated to an int
      // lane.
      levelModel.setSpawnPos((float) (double) spawnVector.get(0), (int) (double) spawnVector.get(1));

      // /////////////////////////////////////////////////////////
      /////////////////////////// WinTile /////////////////////////
      ////////////////////////////////////////////////////////////
      JSONObject win = (JSONObject) levelInfo.get("winTile");

      float x = (float) (double) win.get("x");
      int lane = (int) (long) win.get("lane");
      float width = (float) (double) win.get("laneWidth");

      WinTile winTile = new WinTile(x, lane, width);
      levelModel.setWinTile(winTile);
      // Added last, after the spawn position has been set.
      levelModel.addAvatar();

    } catch (Exception e) { // There is some sort of bug in the file being read if it
                            // reaches this part.
      e.printStackTrace();
    }

  }

  public static void ObjectsToJSON(List<Enemy> e, List<List<Obstacle>> o, List<List<Surface>> s,
      int lanes, LevelModel level, File path, Vector2 spawn, WinTile win) throws IOException {

    // relevant lists
    JSONArray enemies = enemyListToJSONArray(e, level);
    JSONArray obstacles = obstacleListToJSONArray(o, level);
    JSONArray surfaces = surfaceListToJSONArray(s, level);
    // spawn pos
    JSONArray spawnVector = new JSONArray();
    spawnVector.add(spawn.x);
    spawnVector.add(spawn.y);

    // win tile
    JSONObject winTile = winTileToJSON(win, level);

    // create json level object
    JSONObject levelData = new JSONObject();
    levelData.put("scaleX", level.getScale().x);
    levelData.put("scaleY", level.getScale().y);
    levelData.put("enemies", enemies);
    levelData.put("obstacles", obstacles);
    levelData.put("surfaces", surfaces);
    // Stored as an int so it parses back as Long, which JSONtoObjects expects.
    levelData.put("lanes", lanes);
    levelData.put("spawn", spawnVector);
    levelData.put("winTile", winTile);
    levelData.put("laneLength", level.getLaneLength());

    // An IOException from opening or writing the file reaches the caller. Failures while writing
    // are printed first.
    FileWriter file = new FileWriter(path);

    try {

      if (DEBUG) {
        System.out.println(levelData.toJSONString());
      }

      file.write(levelData.toJSONString());

      if (DEBUG) {
        System.out.println("Successfully Copied JSON Object to File...");
        System.out.println("\nJSON Object: " + level);
      }
      file.close();
    } catch (IOException exception) {
      exception.printStackTrace();
      throw exception;
    }


  }


  /**
   * This method takes in a given enemy and coverts it to a JSONObject
   * 
   * @param e - enemy to be converted into a JSON object. Coordinates are offset
   * @param level - level that the enemy and stuff belongs to
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONObject enemyToJSON(Enemy e, LevelModel level) {
    JSONObject enemy = new JSONObject();

    // Creating and containing the level's scale values
    JSONArray scaleVector = new JSONArray();
    scaleVector.add(level.getScale().x);
    scaleVector.add(level.getScale().y);

    // Relevant variables
    enemy.put("x", new Float(e.getX()));
    enemy.put("lane", new Integer(e.getLane()));
    // Enemy, obstacle and surface x and width are wrapped as Float so that they parse back as
    // Double.
    enemy.put("scale", scaleVector);
    enemy.put("type", e.getType().toString());
    enemy.put("dir", e.getInitialDir().toString());
    enemy.put("waypoints", waypointsToJSON(e, level));
    enemy.put("faceRight", e.faceRight);
    return enemy;
  }

  @SuppressWarnings("unchecked")
  private static JSONArray waypointsToJSON(Enemy e, LevelModel level) {
    JSONArray waypoints = new JSONArray();
    for (Enemy.Waypoint w : e.getWaypoints()) {
      waypoints.add(waypointToJSON(w, level));
    }
    return waypoints;
  }

  @SuppressWarnings("unchecked")
  private static JSONObject waypointToJSON(Enemy.Waypoint w, LevelModel level) {
    JSONObject o = new JSONObject();
    o.put("dir", w.dir.toString());
    o.put("x", new Float(w.location.x));
    o.put("y", new Float(w.location.y));
    return o;
  }


  /**
   * This method takes a list of enemies and coverts it to a JSONArray
   * 
   * @param eList - the enemies to be converted
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONArray enemyListToJSONArray(List<Enemy> eList, LevelModel level) {
    JSONArray enemyList = new JSONArray();
    for (Enemy e : eList) {
      enemyList.add(enemyToJSON(e, level));
    }
    return enemyList;
  }

  /**
   * This method takes in a obstacle and converts it to a JSON object
   *
   * @param o - Obstacle to be convernted to JSON
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONObject obstacleToJSON(Obstacle o, LevelModel level) {
    JSONObject obstacle = new JSONObject();

    // Containing the scale vector
    JSONArray scaleVector = new JSONArray();
    scaleVector.add(level.getScale().x);
    scaleVector.add(level.getScale().y);

    // Relevant object values
    obstacle.put("x", new Float(o.getMinX()));
    obstacle.put("lane", new Integer(o.getLane()));
    obstacle.put("length", new Float(o.getLength()));
    obstacle.put("laneWidth", new Float(o.getLaneWidth()));
    obstacle.put("scale", scaleVector);

    return obstacle;
  }


  /**
   * This method takes in a list of obstacles and converts them to a JSONArray
   * 
   * @param oList - obstacles to be convernted
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONArray obstacleListToJSONArray(List<List<Obstacle>> oList, LevelModel level) {
    JSONArray obstacleList = new JSONArray();
    for (List<Obstacle> olist : oList) {
      for (Obstacle o : olist) {
        obstacleList.add(obstacleToJSON(o, level));
      }
    }
    return obstacleList;
  }


  /**
   * This method takes in a Surface and stores it into a JSONObject
   * 
   * @param s
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONObject surfaceToJSON(Surface s, LevelModel level) {
    JSONObject surface = new JSONObject();

    // Scale vector
    JSONArray scaleVector = new JSONArray();
    scaleVector.add(level.getScale().x);
    scaleVector.add(level.getScale().y);

    // Relevant object values
    surface.put("x", new Float(s.getMinX()));
    surface.put("lane", new Integer(s.getLane()));
    surface.put("length", new Float(s.getLength()));
    surface.put("laneWidth", new Float(s.getLaneWidth()));
    surface.put("scale", scaleVector);
    surface.put("type", s.getSurfaceType().toString());

    return surface;
  }


  /**
   * This method takes in a List of Surfaces and stores them into a JSONArray
   * 
   * @param sList
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONArray surfaceListToJSONArray(List<List<Surface>> sList, LevelModel level) {
    JSONArray surfaceList = new JSONArray();

    for (List<Surface> slist : sList) {

      for (Surface s : slist) {
        surfaceList.add(surfaceToJSON(s, level));
      }
    }

    return surfaceList;
  }


  /**
   * This method takes in a WinTile and stores and returns it as a JSONObject
   * 
   * @param w - Winning tile
   * @param level
   * @return
   */
  @SuppressWarnings("unchecked")
  public static JSONObject winTileToJSON(WinTile w, LevelModel level) {
    JSONObject winTile = new JSONObject();

    // Relevant object values
    winTile.put("x", new Float(w.getX()));
    winTile.put("lane", new Integer(w.getLane()));
    winTile.put("laneWidth", new Float(w.getLaneWidth()));

    return winTile;
  }


  /**
   * Take a LevelModel and get all of its relevant information which will eventually be
   * stored into a JSON file
   * 
   * @param levelModel - the given level to get the information from
   * @param offset - value by which to correct camera drift
   * @return True if the conversion from level to JSON completed successfully
   */
  public static boolean LevelModelToJSon(LevelModel levelModel, float offset, File pathName) {
    // Account for the camera in the leveleditor
    levelModel.accountForOffset(offset);

    try {
      ObjectsToJSON(levelModel.getEnemies(), levelModel.getObstacles(), levelModel.getSurfaces(),
          levelModel.getNumLanes(), levelModel, pathName, levelModel.getSpawnPos(),
          levelModel.getWinTile());
      return true;
    } catch (IOException e) {
      // A failure to open or write the file gives false.
      return false;
    }

  }

  /**
   * Default high scores for when they were reset
   */
  public static void initHighScores() {
    // Level count comes from MenuScreen.getPaths(), and each level gets five placeholder entries.
    int numLevels = MenuScreen.getPaths().length;

    Score[][] updated = new Score[numLevels][5];
    for (int i = 0; i < numLevels; i++) {
      for (int z = 0; z < 5; z++) {
        // A placeholder time of 99999999 is slower than any real run, so the first finish always
        // takes a slot.
        updated[i][z] = new Score("Player", 99999999);
      }
    }
    try {
      Writer file = HIGH_SCORE_FILE.writer(false);
      if (DEBUG) {
        System.out.println(scoreToJSON(updated).toJSONString());
      }
      file.write(scoreToJSON(updated).toJSONString());
      file.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
