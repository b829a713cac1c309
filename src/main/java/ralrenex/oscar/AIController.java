package ralrenex.oscar;

import ralrenex.oscar.Enemy.EnemyType;

import java.util.List;

/**
 * AI controller for enemies.
 *
 */
public class AIController {

    /**
     * Reference to the level model
     */
    private static LevelModel levelModel;

    /**
     * Reference to the pathfinder
     */
    private static AStar finder;

    /**
     * Both fields are static, so this must run before canMoveInDir, pathFind or updateChase. Those
     * methods use levelModel and finder without checking for null.
     */
    public static void setLM(LevelModel lm, AStar fn) {
        levelModel = lm;
        finder = fn;
    }

    /**
     * Returns whether the enemy e can conceivably move in the direction dir
     * @param e Enemy to be movd
     * @param dir Direction to check
     */
    public static boolean canMoveInDir(Enemy e, byte dir) {
        // The enemy's box is widened by 0.05 on every side. Each obstacle test below then allows a
        // further 0.05 gap, so an obstacle up to about 0.1 past the true edge can block a move.
        float eMinX = e.getX() - e.getWidth() / 2 - 0.05f;
        float eMaxX = e.getX() + e.getWidth() / 2 + 0.05f;
        float eMinY = e.getY() - e.getHeight() / 2 - 0.05f;
        float eMaxY = e.getY() + e.getHeight() / 2 + 0.05f;
        int eLane = e.getLane();
        List<Obstacle> obstacles = levelModel.getObstacles(eLane);
        // At the first or last lane there is no neighbour list. The checks for that side are
        // skipped and cannot block the move.
        List<Obstacle> obstaclesAbove = (eLane > 0) ? levelModel.getObstacles(eLane - 1) : null;
        List<Obstacle> obstaclesBelow = (eLane < levelModel.getNumLanes() - 1) ? levelModel.getObstacles(eLane + 1) : null;
        boolean result = true;

        // Directions use the codes 0 to 7 from applyDirShift. Only the straight ones (0, 2, 4, 6)
        // are checked here. Diagonals and any other code fall to the default and are always
        // allowed.
        switch (dir) {
            case 0: //Left
                // For now, only check same and above/below lane
                // with a small margin between
                for (Obstacle o : obstacles) {
                    // Blocks when the obstacle's right edge is left of the padded edge by less
                    // than 0.05. An obstacle that overlaps the enemy, or lies farther away, does
                    // not block.
                    if ((o.getMaxX() < eMinX) && (eMinX - o.getMaxX() < 0.05f)) {
                        result = false;
                    }
                }
                // check adjacent lane to see if it is within the margin
                if (result && obstaclesAbove != null) {
                    // The adjacent lane is scanned only if the padded top edge reaches the lane
                    // boundary. For example, minLanePos 1, lane width 2 and lane 3 give a boundary
                    // of 1 - 1 + 6 = 6.
                    if (eMaxY + 0.05f >=
                            levelModel.getMIN_LANE_POS() - levelModel.getLANE_WIDTH() / 2
                                    + levelModel.getLANE_WIDTH() * eLane) {
                        for (Obstacle o : obstaclesAbove) {
                            if ((o.getMaxX() < eMinX) && (eMinX - o.getMaxX() < 0.05f)) {
                                result = false;
                            }
                        }
                    }
                }
                if (result && obstaclesBelow != null) {
                    // The lower neighbour uses the boundary of lane index minus one, not the
                    // enemy's own lane.
                    if (eMinY - 0.05f <=
                            levelModel.getMIN_LANE_POS() - levelModel.getLANE_WIDTH() / 2
                                    + levelModel.getLANE_WIDTH() * (eLane - 1)) {
                        for (Obstacle o : obstaclesBelow) {
                            if ((o.getMaxX() < eMinX) && (eMinX - o.getMaxX() < 0.05f)) {
                                result = false;
                            }
                        }
                    }
                }
                break;
            case 2: //Up
                if (obstaclesAbove != null) {
                    for (Obstacle o : obstaclesAbove) {
                        // Any horizontal overlap with the padded obstacle span blocks vertical
                        // motion. The third test covers an enemy wider than the obstacle, whose
                        // edges both fall outside it.
                        if (eMaxX <= o.getMaxX() + 0.05f && eMaxX >= o.getMinX() - 0.05f) {
                            result = false;
                        } else if (eMinX >= o.getMinX()-0.05f && eMinX <= o.getMaxX() + 0.05f) {
                            result = false;
                        } else if (eMinX < o.getMinX() && eMaxX > o.getMaxX()) {
                            result = false;
                        }
                    }
                }
                break;
            case 4: //Right
                for (Obstacle o : obstacles) {
                    if ((o.getMinX() > eMaxX) && (o.getMinX() - eMaxX < 0.05f)) {
                        result = false;
                    }
                }
                // check adjacent lane to see if it is within the margin
                if (result && obstaclesAbove != null) {
                    if (eMaxY + 0.05f >=
                            levelModel.getMIN_LANE_POS() - levelModel.getLANE_WIDTH() / 2
                                    + levelModel.getLANE_WIDTH() * eLane) {
                        for (Obstacle o : obstaclesAbove) {
                            if ((o.getMinX() > eMaxX) && (o.getMinX() - eMaxX < 0.05f)) {
                                result = false;
                            }
                        }
                    }
                }
                if (result && obstaclesBelow != null) {
                    if (eMinY - 0.05f <=
                            levelModel.getMIN_LANE_POS() - levelModel.getLANE_WIDTH() / 2
                                    + levelModel.getLANE_WIDTH() * (eLane - 1)) {
                        for (Obstacle o : obstaclesBelow) {
                            if ((o.getMinX() > eMaxX) && (o.getMinX() - eMaxX < 0.05f)) {
                                result = false;
                            }
                        }
                    }
                }
                break;
            case 6: //Down
                if (obstaclesBelow != null) {
                    for (Obstacle o : obstaclesBelow) {
                        if (eMaxX <= o.getMaxX() + 0.05f && eMaxX >= o.getMinX() - 0.05f) {
                            result = false;
                        } else if (eMinX >= o.getMinX()-0.05f && eMinX <= o.getMaxX() + 0.05f) {
                            result = false;
                        } else if (eMinX < o.getMinX() && eMaxX > o.getMaxX()) {
                            result = false;
                        }
                    }
                }
                break;
            default:
                result = true;
        }
        // Once any obstacle sets false, no later obstacle can set it back to true.
        return result;
    }

    /**
     * Pathfind for an enemy
     * @param e the enemy whose path is to be found
     * @param oscar the object to find a path to, usually Oscar
     */
    public static void pathFind(Enemy e, Ostrich oscar) {
        // Replans only on every tenth frame, and only when the enemy sits centered in a grid cell
        // or has just started chasing. Otherwise pathed is cleared and the current velocity is
        // kept.
        if ((finder.grid.centered(e) || e.startedChasing()) && e.getFrame()%10 == 0) {
            byte dir = finder.getDirToTarg(e, oscar.getX(), oscar.getY());
            applyDirShift(dir, e);
            e.setPathed(true);
        } else {
            e.setPathed(false);
        }
    }

    /**
     * Uses pathfinder information to make changes
     * Sets direction based on result from Pathfinder
     */
    public static void applyDirShift(byte dir, Enemy e) {

        //If there was a previous direction, check for reversal
        if (e.previousDir != -1) {

            //If direction backwards, decelerate immediately
            if (isOpposite(e.previousDir, dir)) {
                // A reversal forces the slowdown. Any other turn slows only if the new direction
                // differs from the last two and canReduce allows it.
                e.reduceSpeedScale(true);
            }
            //Else if new direction and valid to decelerate, decelerate
            else if (e.previousDir != dir && e.pPreviousDir != dir && e.canReduce())
                e.reduceSpeedScale(false);
        }
        // The speed scale is read after any reduction above, so a reversal takes effect in this
        // same call.
        float wSpeed = e.getChasingSpeed()*e.getSpeedScale();
        float diagSpeed = (float) Math.sqrt(( (double) wSpeed * wSpeed )/ 2.0);
        //Change direction and speed based on pathfinding
        switch (dir) {
            // Codes run clockwise from left: 0 left, 1 up-left, 2 up, 3 up-right, 4 right, 5
            // down-right, 6 down, 7 down-left. Positive VY is up.
            case 0: e.setVX(-wSpeed); e.setVY(0f); break;
            case 1: e.setVX(-diagSpeed); e.setVY(diagSpeed); break;
            case 2: e.setVX(0f); e.setVY(wSpeed); break;
            case 3: e.setVX(diagSpeed); e.setVY(diagSpeed); break;
            case 4: e.setVX(wSpeed); e.setVY(0f); break;
            case 5: e.setVX(diagSpeed); e.setVY(-diagSpeed); break;
            case 6: e.setVX(0f); e.setVY(-wSpeed); break;
            case 7: e.setVX(-diagSpeed); e.setVY(-diagSpeed); break;
            // This also covers 100, which AStar returns when the enemy already shares the target's
            // cell.
            default:
                //Keep course by default
                e.setVX(e.getVX());
                e.setVY(e.getVY());
                break;
        }

        // History is shifted after the velocity is set, so the reversal and turn checks above
        // compare against the two earlier directions. A previousDir of -1 skips both checks.
        e.pPreviousDir = e.previousDir;
        e.previousDir = dir;
    }

    /**
     * Compares two directions to see if they directly oppose one another
     */
    private static boolean isOpposite(byte previousDir, byte dir) {
        // A direction counts as opposite if it is the direct reverse or one of its two diagonal
        // neighbours. For example, anything leftward (0, 1, 7) opposes anything rightward (3, 4,
        // 5).
        switch(previousDir) {
            case 0: case 1: case 7: if (dir == 4 || dir == 5 || dir == 3) return true; break;
            case 2: if (dir == 7 || dir == 5 || dir == 6) return true; break;
            case 3: case 4: case 5: if (dir == 0 || dir == 7 || dir == 1) return true; break;
            case 6: if (dir == 1 || dir == 3 || dir == 2) return true; break;
        }
        return false;
    }

    /**
     * Checks if an enemy can chase Oscar or not
     * @param e Enemy in question
     * @param avatar Avatar
     */
    public static void updateChase(Enemy e, Ostrich avatar) {
        // && binds tighter than ||. Basic enemies always return here, but chasers return only
        // while already chasing.
        if (e.getType().equals(EnemyType.basic) || e.getType().equals(EnemyType.chaser) && e.isChasing()) {
            return;
        }
        if (e.isStunned() || e.isEgged()) {
            return;
        }

        boolean inSight = e.inSight(avatar, false, levelModel);

        if(e.getType().equals(EnemyType.follower)) {
            // A follower facing up or down starts chasing and tracking when the avatar lies ahead
            // of it and their horizontal extents overlap. Sight is not needed for this.
            if ((e.getDir().equals(Enemy.Direction.up) && e.getY() < avatar.getY()) ||
                    (e.getDir().equals(Enemy.Direction.down) && e.getY() > avatar.getY())) {
                if (e.getX() - e.getWidth()/2 < avatar.getX() + avatar.getWidth()/2
                        && e.getX() + e.getWidth()/2 > avatar.getX() - avatar.getWidth()/2) {
                    e.setChasing(true);
                    e.setTracking(true);
                }
            }
            // Followers facing vertically never reach the general sight rules below.
            if (e.getDir().equals(Enemy.Direction.up) || e.getDir().equals(Enemy.Direction.down)) {
                return;
            }
          }

        // Can be chased if the avatar is in sight and either not stealthed, already chased
        // or tracked, OR the enemy is switching lanes while chasing
        if (!avatar.isStealthed() && inSight ||
                avatar.getChased() > 0 && inSight ||
                (e.getTracking() && inSight) ||
                (e.getSwitching() && e.getChasing())) {
            // While the enemy is moving and more than half its height away from its lane's center,
            // the chase state is left unchanged. The exception is when the avatar is switching
            // lanes.
            if (!avatar.isSwitching() && e.isMoving() &&
                    !(Math.abs(LevelModel.laneToYPos(e.getLane()) - e.getY()) < e.getHeight()/2)) {
                return;
            }
            if (!e.isChasing()) {
                e.setChasing(true);
                // The vertical speed is zeroed only on the first frame of a chase.
                e.setVY(0f);
                e.setOscar(avatar);
            }
            if (e.getType() == EnemyType.tracker || e.getType() == EnemyType.follower) {
                // avatar.chase() runs once per enemy, when it starts tracking. stopChase below
                // runs only when that tracking is dropped, which keeps the avatar's count paired.
                if (!e.getTracking() && !e.isEgged())
                    avatar.chase();
                e.setTracking(true);
            }
            // If no longer in sight
        } else {
            if (e.getType().equals(EnemyType.follower) || e.getType().equals(EnemyType.tracker)) {
                // While the avatar is still within circular sight, or tracking is already off,
                // only chasing stops. Otherwise tracking ends and the avatar's chase count is
                // released.
                if (e.inCircularSight(avatar) || !e.getTracking()) {
                    e.setChasing(false);
                } else {
                    e.setTracking(false);
                    avatar.stopChase();
                }
            } else if (e.isChasing()) {
                e.setChasing(false);
            }
        }
    }
}
