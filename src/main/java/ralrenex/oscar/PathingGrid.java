package ralrenex.oscar;

import java.util.List;

public class PathingGrid {

	public static final byte LEFT = 0;
	public static final byte TOP_LEFT = 1;
	public static final byte TOP = 2;
	public static final byte TOP_RIGHT = 3;
	public static final byte RIGHT = 4;
	public static final byte BOTTOM_RIGHT = 5;
	public static final byte BOTTOM = 6;
	public static final byte BOTTOM_LEFT = 7;
	public LevelModel levelModel;

	private float levelOffset;
	private int width;
	private int height;
	private int[][] gCost;
	private int[][] hCost;
	private byte[][] parent;
	private int[][] isOpen;
	private boolean[][] walkable;
	private boolean[][] isRoot;
	public int closed;
	public int open;

	public static class Vector2i { // represents x,y coordinates. x,y start from 0,0.
		public int x;
		public int y;

		public Vector2i(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Vector2i() {
			this(0, 0);
		}

		public boolean equals(Vector2i v) {
			if (x == v.x && y == v.y) {
				return true;
			} else {
				return false;
			}
		}

		public String toString() {
			return "x: " + x + " y: " + y;
		}

	}

	public PathingGrid(LevelModel lm) { // given LevelModel
		levelModel = lm;
		int w = (int) Math.ceil(lm.getLaneLength() / lm.getLANE_WIDTH()); // number of squares wide
		int h = lm.getNumLanes(); // number of squares high

		levelOffset = 0f;

		width = w;
		height = h;
		gCost = new int[w][h];
		hCost = new int[w][h];
		parent = new byte[w][h];
		isOpen = new int[w][h];
		walkable = new boolean[w][h];
		isRoot = new boolean[w][h];

		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				isOpen[i][j] = 0;
				walkable[i][j] = true;
				isRoot[i][j] = false;
			}
		}

		closed = 1;
		open = 2;

		for (int i = 0; i < lm.getNumLanes(); i++) { // loops through lanes from top to bottom
			// row i in the matrix
			List<Obstacle> obstacles = lm.getObstacles(i);
			// Lanes are counted from the top, but grid rows are flipped. With 4 lanes, lane 0
			// becomes row 3.
			int ln = lm.getNumLanes() - i - 1;
			for (Obstacle o : obstacles) {
				int start = xPosToGrid(o.getMinX());
				int end = xPosToGrid(o.getMaxX());
				// The end cell is inclusive, so an obstacle blocks every cell it touches.
				for (int j = start; j < end + 1; j++) {
					setUnwalkable(j, ln);
				}

			}
		}

	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFCost(Vector2i node) { // gCost + hCost
		return gCost[node.x][node.y] + hCost[node.x][node.y];
	}

	public int getGCost(Vector2i node) {
		return gCost[node.x][node.y];
	}

	public int getHCost(Vector2i node) {
		return hCost[node.x][node.y];
	}

	public boolean walkable(Vector2i node) {
		if (node.x < width && node.x >= 0 && node.y < height && node.y >= 0) {
			return walkable[node.x][node.y];
		}
		return false; // if not in domain
	}

	public boolean walkable(int x, int y) {
		if (x < width && x >= 0 && y < height && y >= 0) {
			return walkable[x][y];
		}
		return false; // if not in domain
	}

	public boolean closed(Vector2i node) {
		// There is no bounds check here, so an off-grid node throws
		// ArrayIndexOutOfBoundsException.
		if (isOpen[node.x][node.y] == closed) {
			return true;
		}
		return false;
	}

	public boolean open(Vector2i node) {
		if (isOpen[node.x][node.y] == open) {
			return true;
		}
		return false;
	}

	public Vector2i getParent(Vector2i node) { // returns the parent coord not the actual vector
		int x = node.x;
		int y = node.y;

		int px = 0;
		int py = 0;
		// The parent array starts at 0, which is LEFT, so a cell whose parent was never set
		// reports its left neighbour.
		switch (parent[x][y]) {
		case PathingGrid.LEFT:
			px = x - 1;
			py = y;
			break;
		case PathingGrid.TOP_LEFT:
			px = x - 1;
			py = y + 1;
			break;
		case PathingGrid.TOP:
			px = x;
			py = y + 1;
			break;
		case PathingGrid.TOP_RIGHT:
			px = x + 1;
			py = y + 1;
			break;
		case PathingGrid.RIGHT:
			px = x + 1;
			py = y;
			break;
		case PathingGrid.BOTTOM_RIGHT:
			px = x + 1;
			py = y - 1;
			break;
		case PathingGrid.BOTTOM:
			px = x;
			py = y - 1;
			break;
		case PathingGrid.BOTTOM_LEFT:
			px = x - 1;
			py = y - 1;
			break;
		default:
			break;
		}

		return new Vector2i(px, py);
	}

	public byte getParentDir(Vector2i node) {
		// returns the direction of the parent relative to this coord
		return parent[node.x][node.y];
	}

	public void adjNodes(Vector2i node, Vector2i[] adjs) {
		// compute the orthogonally and diagonally adjacent locations to a node
		// and fills the inputted array of size 8
		// with it's adjacent nodes

		if (adjs.length == 8) {
			adjs[0] = new Vector2i(node.x - 1, node.y); // one left
			adjs[1] = new Vector2i(node.x + 1, node.y); // one right
			adjs[2] = new Vector2i(node.x, node.y + 1); // one up
			adjs[3] = new Vector2i(node.x, node.y - 1); // one down
			adjs[4] = new Vector2i(node.x - 1, node.y + 1); // one left one up
			adjs[5] = new Vector2i(node.x + 1, node.y + 1); // one right one up
			adjs[6] = new Vector2i(node.x - 1, node.y - 1); // one left one down
			adjs[7] = new Vector2i(node.x + 1, node.y - 1); // one right one down
		}

	}

	public int costToParent(Vector2i node) {
		// This relies on the direction numbering: even constants (LEFT, TOP, RIGHT, BOTTOM) are
		// orthogonal and odd ones are diagonal. Renumbering the constants breaks this cost.
		// if parent is orthogonal then it costs 10 otherwise it is diagonal and costs 1.4 * 10
		return (parent[node.x][node.y] % 2 == 0) ? 10 : 14;
	}

	public void setRoot(Vector2i node, boolean b) {
		isRoot[node.x][node.y] = b;
	}

	public void setGCost(Vector2i node, int c) { // sets the GCost manually
		// Clamping writes back into the caller's node, so the caller's vector is changed too.
		if (node.x >= width) { // the only point that goes outside the domain
			node.x = width - 1; //is the last square
		}
		if (node.y >= height) {
			node.y = height - 1;
		}
		gCost[node.x][node.y] = c;
	}

	public int costToTarg(Vector2i rNode, Vector2i tNode) { // returns the new cost but doesn't set for rNode
		int dx = Math.abs(rNode.x - tNode.x);
		int dy = Math.abs(rNode.y - tNode.y);

		// This is octile distance. For example, dx=3 and dy=1 gives 14*1 + 10*2 = 34.
		int diagonal = 14 * Math.min(dx, dy);
		int straight = 10 * Math.abs(dx - dy);

		return diagonal + straight;
	}

	public void findAndSetFCost(Vector2i rNode, Vector2i tNode) {

		// note gCost should be set before calling this
		int dx = Math.abs(rNode.x - tNode.x);
		int dy = Math.abs(rNode.y - tNode.y);

		int diagonal = 14 * Math.min(dx, dy);
		int straight = 10 * Math.abs(dx - dy);

		// Only hCost is written here, using the same formula as costToTarg, so getFCost is right
		// only once gCost has also been set.
		hCost[rNode.x][rNode.y] = diagonal + straight;
	}

	public void setParent(Vector2i node, Vector2i pNode) { // sets the parent direction for the first node
		int x = node.x;
		int y = node.y;
		int px = pNode.x;
		int py = pNode.y;

		// where the parent is relative to node will become 0,0
		if (x < px) {
			if (y < py) {
				parent[x][y] = PathingGrid.TOP_RIGHT;
			} else if (y > py) {
				parent[x][y] = PathingGrid.BOTTOM_RIGHT;
			} else {
				parent[x][y] = PathingGrid.RIGHT;
			}
		} else if (x > px) {
			if (y < py) {
				parent[x][y] = PathingGrid.TOP_LEFT;
			} else if (y > py) {
				parent[x][y] = PathingGrid.BOTTOM_LEFT;
			} else {
				parent[x][y] = PathingGrid.LEFT;
			}
		} else if (y < py) {
			parent[x][y] = PathingGrid.TOP;
		} else {
			parent[x][y] = PathingGrid.BOTTOM;
		}

	}

	public void setUnwalkable(int j, int ln) {
		// Clamping means an obstacle that extends past the grid marks the edge cell instead of
		// throwing.
		int x = Math.max(0, Math.min(j, width - 1));
		int y = Math.max(0, Math.min(ln, height - 1));

		walkable[x][y] = false;

	}

	public void setWalkable(Vector2i node, boolean b) {
		int x = Math.max(0, Math.min(node.x, width - 1));
		int y = Math.max(0, Math.min(node.y, height - 1));

		walkable[x][y] = b;
	}

	public void setClosed(Vector2i node) {
		int x = Math.max(0, Math.min(node.x, width - 1));
		int y = Math.max(0, Math.min(node.y, height - 1));

		isOpen[x][y] = closed;
	}

	public void setOpen(Vector2i node) {
		int x = Math.max(0, Math.min(node.x, width - 1));
		int y = Math.max(0, Math.min(node.y, height - 1));

		isOpen[x][y] = open;
	}

	public int xPosToGrid(float xCoord) {
		// The int cast truncates toward zero and is not clamped, so positions just left of 0 also
		// map to column 0.
		return (int) ((xCoord + levelOffset) / levelModel.getLANE_WIDTH());
	}

	public boolean centered(Enemy e) { // true if the enemy is within 0.05 of its tile's center
		// Java's % keeps the sign, so a negative position gives a negative remainder and is never
		// centered.
		float xInTile = (e.getX() + levelOffset) % levelModel.getLANE_WIDTH();
		// Adding half a lane width puts a lane's centre position at the middle of its tile.
		float yInTile = (e.getY() - levelModel.getMIN_LANE_POS() + levelModel
				.getLANE_WIDTH() / 2)
				% levelModel.getLANE_WIDTH();

		float centerMax = (levelModel.getLANE_WIDTH() / 2) + .05f;
		float centerMin = (levelModel.getLANE_WIDTH() / 2) - .05f;
		if (xInTile < centerMax && xInTile > centerMin && yInTile > centerMin
				&& yInTile < centerMax) {
			return true;
		} else {
			return false;
		}
	}

	public int yPosToGrid(float yCoord) {
		// The lane is clamped into range, then flipped to match the row order used in the
		// constructor.
		int gridY = Math.max(0,
				Math.min(levelModel.getNumLanes() - 1,
						LevelModel.yPosToLane(yCoord)));
		gridY = levelModel.getNumLanes() - 1 - gridY;
		return gridY;
	}

	public void updateOffset(float offset) {
		levelOffset = offset;
	}

	public void resetList() {
		// Bumping both markers by 3 invalidates every open or closed mark from earlier searches
		// without clearing isOpen. Closed stays 1 more than a multiple of 3 and open stays 2 more,
		// so the two never collide and neither equals the initial 0. For example, after one reset
		// closed is 4 and open is 5, so old marks of 1 and 2 no longer match.
		closed += 3;
		open += 3;
	}
	
	public boolean cantGoInDir(Vector2i node, byte dir) { //returns true if the node
		//cannot go in the direction, return false if the node can go
		//fails when going off screen
		int x = node.x;
		int y = node.y;
		boolean canGo = true;
		// Diagonal directions are always allowed. Off-grid cells count as unwalkable, and an
		// unknown dir returns false.
		switch(dir) {
		case PathingGrid.LEFT:
			canGo = walkable(x - 1, y);
			break;
		case PathingGrid.TOP_LEFT:
			canGo = true;
			break;
		case PathingGrid.TOP:
			canGo = walkable(x, y + 1);
			break;
		case PathingGrid.TOP_RIGHT:
			canGo = true;
			break;
		case PathingGrid.RIGHT:
			canGo = walkable(x + 1, y);
			break;
		case PathingGrid.BOTTOM_RIGHT:
			canGo = true;
			break;
		case PathingGrid.BOTTOM:
			canGo = walkable(x, y - 1);
			break;
		case PathingGrid.BOTTOM_LEFT:
			canGo = true;
			break;
		}
		return !canGo;
	}

}
