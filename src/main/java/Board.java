import javax.microedition.lcdui.Graphics;

public class Board {

	private static int frameCounter = 1;
	public static final int FLAG_SOLID = 2;
	public static final int FLAG_FREE = 1;
	public static final int FLAG_HAZARD = 4;
	// -2 marks a free cell, -1 a cell covered by the paddle
	public static byte[] grid = new byte[132*64];
	public static final int GRID_ROWS = 132;
    public static final int GRID_STRIDE = 64;
    public static int objectCount;
    public static Actor[] objects;
    
    /**
     * Builds one Actor per byte of data, so data needs at least count bytes, and a negative count
     * throws.
     */
    public static void loadEntities(byte[] data, byte count) {    
    	
    	// Releasing the old array before allocating lowers peak memory.
    	objects = null;
    	System.gc();
    
        objectCount = count;
        objects = new Actor[objectCount];
        for (int i = 0; i < objectCount; i++) {
            Actor actor = new Actor(data[i]);
            objects[i] = actor;
       }
    }
    
    public static void paintEntities(Graphics g) throws Exception {
        for (int i = 0; i < objectCount; i++) {
            objects[i].paint(g);
        }
    }

    /**
     * Fills from the last cell down to index 0; the do-while assumes the grid is not empty.
     */
    public static void clearGrid() {
        int i = grid.length;

        do {
            --i;
            grid[i] = -2;
        } while (i > 0);
    }

    public static void updateEntities(Graphics g) throws Exception {
        int i;
        Actor obj;
        // Reset every frame; Paddle.powerUp sets it again when a hit applies.
        Paddle.needsRedraw = false;

        for (i = 0; i < objectCount; i++) {
            obj = objects[i];

            if (!obj.alive) {
                continue;
            }

            if(Paddle.intersects(obj.left, obj.top, obj.right, obj.bottom)) {
            	// -2 means not yet collected. Setting -1 makes the effect apply once, but types
            	// 11-13 keep -2 and hit on every overlap, limited only by the powerUp flash gate.
            	if(obj.allTouchTimer == -2) {
                   	switch (obj.type) {	                       
                       case 11:
                       case 12:
                       case 13:
                           Paddle.powerUp(-1);
                           break;
                       case 14:           
                           obj.allTouchTimer = -1;
                           Paddle.powerUp(1);
                           Sound.play((byte) 4);
                           break;
                       case 15:
                           obj.allTouchTimer = -1;
                           GameState.rockets++;
                           Sound.play((byte) 4);
                           break;
                       case 16:
                           obj.allTouchTimer = -1;
                           Paddle.setFlashTimer(200);
                           Sound.play((byte) 4);
                           break;
                       default:                      
                    	   obj.allTouchTimer = -1;
                    	   Paddle.powerUp(-1);
                    	   // Unlike the energy loss, the score increment is not gated by the flash
                    	   // timer.
                    	   Paddle.score++;
                       }
            	}
            }
       
            obj.update(g, (byte) i);
            obj.drawEffects(g);

            // The first alive object whose delay has run out takes the pending cursor. Clearing it
            // means only one object uses it.
            if (obj.delay > 0) {
                obj.delay--;
            } else if (GameState.cursor != null) {
                GameState.cursor.setup(2, true, obj);
                GameState.cursor.drawShape(g);
                GameState.cursor = null;
            }
        }
   }
}
