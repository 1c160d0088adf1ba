/*
 * Holds the shared cell grid and the list of game objects, and runs each object's step for the
 * frame. loadEntities builds the objects from a byte list, and clearGrid marks every cell free.
 * updateEntities checks each active object against the paddle's rectangle and applies its effect,
 * then draws and updates the object, and hands out a waiting shot slot once the object's fire
 * delay has run out. Paddle writes to the grid, marking the cells it covers with -1 and freeing
 * them back to -2.
 */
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
     * One Actor is made per byte of data. count is a byte, so there are at most 127 objects, and
     * data needs at least count bytes.
     */
    public static void loadEntities(byte[] data, byte count) {    
    	
    	// The old array is dropped and a collection requested before the new array is allocated,
    	// so both are not held at once.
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
            objects[i].draw(g, (byte) i);
        }
    }

    public static void clearGrid() {
        int i = grid.length;

        // The do-while walks indices from length-1 down to 0, so it relies on the grid not being
        // empty.
        do {
            --i;
            grid[i] = -2;
        } while (i > 0);
    }

    public static void updateEntities(Graphics g) throws Exception {
        int i;
        Actor obj;
        Paddle.needsRedraw = false;

        for (i = 0; i < objectCount; i++) {
            obj = objects[i];

            if (!obj.active) {
                continue;
            }

            if(Paddle.intersects(obj.posX, obj.posY, obj.rightX, obj.bottomY)) {
            	// -2 marks an object not yet collected. Goodies switch to -1 so they count once,
            	// while hazards keep -2 and can hit again once powerUp's flash window ends.
            	if(obj.animState == -2) {
                   	switch (obj.type) {	                       
                       case Actor.TYPE_HAZARD_1:
                       case Actor.TYPE_HAZARD_2:
                       case Actor.TYPE_HAZARD_3:
                           Paddle.powerUp(-1);
                           break;
                       // The goodie is marked used even when powerUp ignores the gain because the
                       // paddle is still flashing.
                       case Actor.TYPE_GOODIE_ENERGY:           
                           obj.animState = -1;
                           Paddle.powerUp(1);
                           SoundPlayer.playSound(SoundPlayer.SOUND_GOODIE);
                           break;
                       case Actor.TYPE_GOODIE_ROCKET:
                           obj.animState = -1;
                           GameState.rightAmmo++;
                           SoundPlayer.playSound(SoundPlayer.SOUND_GOODIE);
                           break;
                       case Actor.TYPE_GOODIE_FLASH:
                           obj.animState = -1;
                           Paddle.setFlashTimer(200);
                           SoundPlayer.playSound(SoundPlayer.SOUND_GOODIE);
                           break;
                       default:                      
                    	   obj.animState = -1;
                    	   Paddle.powerUp(-1);
                    	   Paddle.score++;
                       }
            	}
            }
       
            obj.draw(g, (byte) i);
            obj.update(g);

            // Only one object per frame can take the idle slot; later objects whose delay is
            // already 0 wait until another slot is free.
            if (obj.fireDelay > 0) {
                obj.fireDelay--;
            } else if (GameState.idleSlot != null) {
                GameState.idleSlot.setup(Cursor.SHOT_SINGLE, true, obj);
                GameState.idleSlot.drawShape(g);
                GameState.idleSlot = null;
            }
        }
   }
}
