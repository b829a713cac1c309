package ralrenex.oscar;

import ralrenex.oscar.PathingGrid.Vector2i;
import ralrenex.oscar.utils.PooledList;

/**
 * Represents instances of the AStar search
 */
public class AStar {

    /** Minimum distance to start drawing a diagonal */
    private static final int MIN_DIST_TO_DIAG = 1;

    /** Grid involved in search */
    public PathingGrid grid;

    /** List of nodes in A* search */
    PooledList<Vector2i> openList = new PooledList<Vector2i>();

    /**
     * The open list is a field reused by every search, so searches on one instance must not
     * overlap.
     */
    public AStar(PathingGrid grid) {
        this.grid = grid;
    }

    public byte getDirToTarg(Enemy e, float targXCoord, float targYCoord) {
        //Positional nodes
        boolean flopped = false;
        // Search nodes are grid cells. Both the enemy and the target positions are converted to
        // cell coordinates.
        Vector2i root = new Vector2i(grid.xPosToGrid(e.getX()), grid.yPosToGrid(e.getY()));
        Vector2i target = new Vector2i(grid.xPosToGrid(targXCoord), grid.yPosToGrid(targYCoord));

        //If the target node is not walkable, make it walkable anyway
        if (!grid.walkable(target)) {
            // This lets the search finish on the target's cell even when it is marked blocked.
            grid.setWalkable(target, true);
            flopped = true;
        }
        //Initialize current vector
        Vector2i current = new Vector2i(-1, -1);

        //Initialize array of nodes adjacent to current node
        Vector2i[] adjs = new Vector2i[8];

        //Previous direction the obj was facing
        byte dir = e.getLastDir();

        //Add root node
        openList.clear();
        // The list is cleared first, so nodes left over from an earlier search that ended early
        // are dropped.
        openList.add(root);
        grid.setGCost(root, 0);
        grid.findAndSetFCost(root, target);

        //While the list isn't empty and the current node isn't the target
        while (!openList.isEmpty() && !current.equals(target)) {

            //Initial current F cost
            int lastF = Integer.MAX_VALUE;
            // The test uses <=, so among nodes with equal lowest F cost, the one latest in the
            // list wins.
            int f = 0;
            //For node on the open list
            for (Vector2i v : openList) {
                f = grid.getFCost(v);
                //If the F Cost is less than or equal to the last
                if (f <= lastF) {
                    //Set the current vector
                    current = v;
                    lastF = f;
                }
            }
            //Remove current node from open list
            openList.remove(current);
            //Set node to closed
            grid.setClosed(current);
            //Get adjacent nodes
            grid.adjNodes(current, adjs);

            //For adjacent nodes
            for (int i = 0; i < adjs.length; i++) {
                //If the adjacent node is walkable and not closed
                if (grid.walkable(adjs[i]) && !grid.closed(adjs[i])) {
                    //Current G cost of the current node
                    int curGCost = grid.getGCost(current);
                    //G cost from current to adjacent node
                    int currToAdj = grid.costToTarg(adjs[i], current);

                    //If the adjacent node is not currently on the list
                    if (!grid.open(adjs[i])) {
                        //Set to open, add it, update parent,
                        //set G cost
                        grid.setOpen(adjs[i]);
                        openList.add(adjs[i]);
                        grid.setParent(adjs[i], current);
                        // The G cost is stored before the F cost is recomputed below. The F cost
                        // of every neighbour visited is refreshed, even when its parent did not
                        // change.
                        grid.setGCost(adjs[i], curGCost + currToAdj);

                    //Else, if the current G cost is less than the previously calculated
                    //G cost of this node
                    } else if (curGCost + currToAdj < grid.getGCost(adjs[i])){
                        //The adjacent node has a new parent
                        grid.setParent(adjs[i], current);
                        //Set G cost
                        grid.setGCost(adjs[i], curGCost + currToAdj);
                    }
                    //Find F cost
                    grid.findAndSetFCost(adjs[i], target);
                }
            }
        }
        // If the list ran out before the target was closed, dir keeps the enemy's last direction.
        Vector2i parent = grid.getParent(current);

        //If there is a path to the target
        if(current.equals(target)) {
            //If target is root, set special value
            if (current.equals(root))
                dir = 100;

            //Else, get the direction to the next square
            else {
                int i = 0;
                // This walks back from the target until current is the first step after root. The
                // cap of 1000 parent hops stops a cycle from looping forever. If the cap is hit,
                // dir stays at the last direction.
                while(!parent.equals(root) && i < 1000) {
                    i++;
                    current = grid.getParent(current);
                    parent = grid.getParent(current);
                }

                if (i != 1000) {
                    //Get root's neighbors
                    grid.adjNodes(root, adjs);
                    //Direction to parent node
                    switch (grid.getParentDir(current)) {

                        // Parent-direction codes map to movement codes: 0 to 4, 2 to 2, 4 to 0, 6
                        // to 6.
                        case 0:
                            dir = 4;
                            break;
                        case 1:
                            // Prevent pathing diagonally next to obstacles
                            if (Math.abs(target.y - current.y) < MIN_DIST_TO_DIAG && grid.walkable(adjs[1])) {
                                dir = 4;
                            } else {
                                dir = 3;
                            }
                            break;
                        case 2:
                            dir = 2;
                            break;
                        case 3:
                            if (Math.abs(target.y - current.y) < MIN_DIST_TO_DIAG && grid.walkable(adjs[0])) {
                                dir = 0;
                            } else {
                                dir = 1;
                            }
                            break;
                        case 4:
                            dir = 0;
                            break;
                        case 5:
                            if (Math.abs(target.y - current.y) < MIN_DIST_TO_DIAG && grid.walkable(adjs[0])) {
                                dir = 0;
                            } else {
                                dir = 7;
                            }
                            break;
                        case 6:
                            dir = 6;
                            break;
                        case 7:
                            if (Math.abs(target.y - current.y) < MIN_DIST_TO_DIAG && grid.walkable(adjs[1])) {
                                dir = 4;
                            } else {
                                dir = 5;
                            }
                            break;

                    }
                }
            }
            // resetList runs whether or not a path was found, before the next search.
            grid.resetList();
        }
        else {
            grid.resetList();
        }

        //If we had previously set the target to walkable, set it back to unwalkable
        if (flopped)
            grid.setWalkable(target, false);

        return dir;
    }
}
