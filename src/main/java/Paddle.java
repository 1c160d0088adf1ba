/*
 * Moves the player's paddle one step per call, draws it, and keeps its footprint in Board.grid up
 * to date. setup must run first to read the image size and place the paddle. Each update then
 * frees the previous cells, moves by Bounds.moveKey while clamping to the play area, and draws and
 * marks the new cells. Board.updateEntities uses intersects for collisions and powerUp for energy
 * changes. powerUp's flash timer both blinks the paddle and blocks further changes until it runs
 * out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Paddle {
	
	private static final int VERTICAL_SPEED = 2;
	public static final int BASE_SPEED = 4;
	/**
	 * Compared against Bounds.moveKey, which is reset to 0 when a wall stops the move.
	 */
	public static final int CMD_UP = 103;
	public static final int CMD_RIGHT = 102;
	public static final int CMD_DOWN = 104;
	public static final int CMD_LEFT = 101;
	public static int paddleX;
	public static int paddleY;
	public static int paddleRight;
	public static int paddleBottom;
	public static int centerX;
	/**
	 * gridRow and gridRowEnd are grid rows, one per pixel of y, and centerX is a column at half
	 * the x resolution. Moves keep them in step by adding the same step rather than recomputing
	 * them.
	 */
	public static int gridRow;
	public static int gridRowEnd;
	public static int imageHeight;
	public static int paddleWidth;
	public static int halfWidth;
	public static int imageWidth;
	public static int energy;
	public static int flashTimer;
	public static int frameIndex;
	public static int score;
	public static Image[] frames = new Image[2];
	public static boolean needsRedraw;
		
	/**
	 * Needs frames[0] loaded and Bounds.lastY set. The paddle starts at x = 40, resting on the
	 * bottom.
	 */
	public static void setup () {
	      // Get new image
	      imageWidth = frames[0].getWidth();
	      paddleWidth = imageWidth;
	      halfWidth = paddleWidth/2;
	      imageHeight = frames[0].getHeight();
	      


	      paddleX = 40;
	      paddleY = Bounds.lastY - imageHeight;
	      paddleRight = paddleX + paddleWidth;
	      paddleBottom = paddleY + imageHeight;

	      energy = 4;
	      frameIndex = 0;
	      flashTimer = 0;
	      
	      // Example: paddleX 40 gives column 20, and an 8 px image resting on lastY 120 marks rows
	      // 112 and 113 plus row 120.
	      centerX = paddleX/2;
	      gridRow = paddleY/1;
	      gridRowEnd = paddleBottom/1;
	 	  }
    
    public static void update(Graphics g) throws Exception {
        // Clearing uses the old row and column before they change, so the cells marked last frame
        // go back to -2.
        clearCells(g);

        switch (Bounds.moveKey) {
            case CMD_LEFT:
                paddleX -= Paddle.BASE_SPEED;
                // A clamped step can be shorter than 4 px, so the column is recomputed from
                // paddleX. Otherwise 4 px is exactly 2 columns, so x going from 40 to 36 takes the
                // column from 20 to 18.
                if (paddleX <= Bounds.lastX) {
                    paddleX = Bounds.lastX;
                    // Setting moveKey to 0 stops the move at the wall until a new key sets it
                    // again.
                    Bounds.moveKey = 0;
                    centerX = paddleX/2;
                } else {
                    centerX -= 2;
                }
                paddleRight = paddleX + paddleWidth;
               break;
            case CMD_RIGHT:
                paddleX += Paddle.BASE_SPEED;
                if ((paddleX + paddleWidth) >= Bounds.playWidth) {
                    // Uses imageWidth, which setup makes equal to paddleWidth.
                    paddleX = Bounds.playWidth - imageWidth;
                    Bounds.moveKey = 0;
                    centerX = paddleX/2;
                } else {
                    centerX += 2;
                }
                paddleRight = paddleX + paddleWidth;
                break;
            case CMD_UP:   
                 paddleY -= VERTICAL_SPEED;
                if (paddleY <= Bounds.scrollOffset) {
                    paddleY = Bounds.scrollOffset;
                    paddleBottom = paddleY + imageHeight;
                    Bounds.moveKey= 0;
                    gridRow = paddleY/1;
                    gridRowEnd = paddleBottom/1;
                    break;
                }
                paddleBottom = paddleY + imageHeight;
                // Both rows shift together, so the gap between them stays the image height.
                gridRowEnd -= 2;
                // VERTICAL_SPEED 2 moves 2 px, which is 2 rows at the 1:1 row scale.
                gridRow -= 2;
                break;

            case CMD_DOWN:
                paddleY += VERTICAL_SPEED;
                // The clamp rests the bottom exactly on lastY and rebuilds the rows from the pixel
                // position.
                if ((paddleY +  imageHeight) >= Bounds.lastY) {
                    paddleBottom = Bounds.lastY;
                    paddleY = paddleBottom - imageHeight;
                    Bounds.moveKey = 0;
                    gridRow = paddleY/1;
                    gridRowEnd = paddleBottom/1;
                    break;
                }
                paddleBottom = paddleY + imageHeight;
                gridRowEnd += 2;
                gridRow += 2;
                break;
            default:
             break;
        }
        
        drawAndMark(g);
    }
    
    private static void drawAndMark(Graphics g) throws Exception {
        int cellIndex;
    	
    	if (flashTimer > 0) {
            // The frame toggles on each tick whose count is a multiple of 4, checked before
            // decrementing. A timer of 50 switches frames at 48, 44 and so on down to 4, and frame
            // 0 returns once the timer reaches 0.
            if (flashTimer % 4 == 0) {
                if (frameIndex == 0) {
                    frameIndex = 1;
                } else {
                    frameIndex = 0;
                }
            }
            flashTimer--;
        } else {
            frameIndex = 0;
        }

        
        g.drawImage(frames[frameIndex], paddleX, paddleY,
                Graphics.TOP | Graphics.LEFT);       
        
        // Marks five columns from centerX on rows gridRow and gridRow+1, plus five on gridRowEnd.
        // The indexes must stay inside the 132 by 64 grid, so gridRowEnd can be at most 131 and
        // centerX at most 59.
        cellIndex = gridRow * Board.GRID_STRIDE + centerX;
        Board.grid[cellIndex] = -1;
        Board.grid[cellIndex + 1] = -1;
        Board.grid[cellIndex + 2] = -1;
        Board.grid[cellIndex + 3] = -1;
        Board.grid[cellIndex + 4] = -1;
        Board.grid[cellIndex + Board.GRID_STRIDE] = -1;
        Board.grid[cellIndex + Board.GRID_STRIDE + 1] = -1;
        Board.grid[cellIndex + Board.GRID_STRIDE + 2] = -1;
        Board.grid[cellIndex + Board.GRID_STRIDE + 3] = -1;
        Board.grid[cellIndex + Board.GRID_STRIDE + 4] = -1;
        cellIndex = gridRowEnd * Board.GRID_STRIDE + centerX;
        Board.grid[cellIndex] = -1;
        Board.grid[cellIndex + 1] = -1;
        Board.grid[cellIndex + 2] = -1;
        Board.grid[cellIndex + 3] = -1;
        Board.grid[cellIndex + 4] = -1;
    }

    private static void clearCells(Graphics g) throws Exception {
        int cellIndex;

        // Mirrors drawAndMark cell for cell, so the same 15 cells are freed.
        cellIndex = gridRow * Board.GRID_STRIDE + centerX;
        Board.grid[cellIndex] = -2;
        Board.grid[cellIndex + 1] = -2;
        Board.grid[cellIndex + 2] = -2;
        Board.grid[cellIndex + 3] = -2;
        Board.grid[cellIndex + 4] = -2;
        Board.grid[cellIndex + Board.GRID_STRIDE] = -2;
        Board.grid[cellIndex + Board.GRID_STRIDE + 1] = -2;
        Board.grid[cellIndex + Board.GRID_STRIDE + 2] = -2;
        Board.grid[cellIndex + Board.GRID_STRIDE + 3] = -2;
        Board.grid[cellIndex + Board.GRID_STRIDE + 4] = -2;
        cellIndex = gridRowEnd * Board.GRID_STRIDE + centerX;
        Board.grid[cellIndex] = -2;
        Board.grid[cellIndex + 1] = -2;
        Board.grid[cellIndex + 2] = -2;
        Board.grid[cellIndex + 3] = -2;
        Board.grid[cellIndex + 4] = -2;
    }

    /**
     * While flashTimer runs the change is ignored, so a hit right after another has no effect;
     * each accepted change starts a 50-tick flash.
     */
    public static void powerUp(int pUp) {
        if (flashTimer <= 0) {
            energy += pUp;
            needsRedraw = true;
            setFlashTimer(50);
            if (pUp == -1) {
                SoundPlayer.playSound(SoundPlayer.SOUND_HIT);
            }
        }
    }

    public static void setFlashTimer(int n) {
        flashTimer = n;
    } 
  
    /**
     * Uses strict comparisons, so rectangles that only share an edge, such as right == paddleX, do
     * not overlap.
     */
    public static boolean intersects(int left, int top, int right, int bottom) {

    	  return (right > paddleX && 
    			  bottom > paddleY && 
    			  left < paddleRight &&
    			  top < paddleBottom);          
    	 
		}

}
