/*
 * Enemy and boss sprites. Static tables indexed by type give each kind its image, animation delay
 * and starting speeds, and each Actor instance holds one on-screen object's position, health and
 * explosion state. Background spawns an actor into one of four lanes, the render loop then calls
 * update and draw each frame, countDown applies hits, and deactivate frees the object. Alongside
 * pixel coordinates, an actor keeps grid row and column values. markCells uses them to write into
 * the shared Board.grid, first clearing the old footprint with -2 and then stamping the new one.
 * loadImages must run before any constructor, because the constructor reads image sizes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
  public static final int TYPE_SCOUT = 0;
  public static final int TYPE_RAIDER = 1;
  public static final int TYPE_TRACKER = 2;
  public static final int TYPE_TURRET = 3;
  public static final int TYPE_DRONE = 4;
  public static final int TYPE_WEAVER = 5;
  public static final int TYPE_SWARMER = 6;
  public static final int TYPE_HUNTER = 7;
  public static final int TYPE_BOMBER = 8;
  public static final int TYPE_MINER = 9;
  public static final int TYPE_CRUISER = 10;
  public static final int TYPE_HAZARD_1 = 11;
  public static final int TYPE_HAZARD_2 = 12;
  public static final int TYPE_HAZARD_3 = 13;
  public static final int TYPE_GOODIE_ENERGY = 14;
  public static final int TYPE_GOODIE_ROCKET = 15;
  public static final int TYPE_GOODIE_FLASH = 16;
  public static final int TYPE_BOSS_FINAL = 17;
  public static final int LONG_FIRE_DELAY = 5000;

  /**
   * Resource names per type, loaded with a .png suffix. Slot 17 of images has no entry here and is
   * filled per level by Background.loadLevel.
   */
  public static String[] imagePaths = {
    "/a9", "/a8", "/a4", "/a8", "/a15", "/a1", "/a2", "/a14", "/a10",
    "/a3", "/a12", "/t", "/t", "/t", "/z", "/z", "/s"
  };
  public static Image[] images = new Image[18];
  public static Image explosionImage;
  /**
   * Per-type tables: ticks between animation flips, starting x and y speeds, and the number of
   * extra frames stacked vertically in the image (0 means one frame, 1 means two).
   */
  public static byte[] frameDelays = {3,5,3,5,6,3,12,1,8,3,4,5,5,5,5,5,5,8};
  public static byte[] speedXTable = {1,1,0,1,0,0,1,0,0,0,0,0,0,0,0,0,0,1};
  public static byte[] speedYTable = {1,1,1,1,1,2,1,2,1,2,1,1,1,1,1,1,1,1};
  public static int[] frameCounts = {0,0,0,0,0,0,0,0,0,0,0,1,1,1,1,1,1,1};

  /**
   * An exception from a failed image stops the loop and leaves later slots unset.
   */
  public static void loadImages() throws Exception {
    for (int i=0;i<imagePaths.length;i=i+1) {
      images[i] = Image.createImage(imagePaths[i] + ".png");
    }
  }

  /**
   * posX/posY and rightX/bottomY form the pixel box. gridX, gridY and centerX are the grid row and
   * column bases used by markCells, and oldGridX, oldGridY and drawColumn record where the last
   * footprint was stamped so it can be erased.
   */
  int posX, posY;
  int rightX, bottomY;
  int drawColumn;
  int oldGridX, oldGridY;
  int centerX, gridX, gridY;
  int frameWidth, frameHeight, halfWidth;
  int speedX, speedY;
  int type;
  int columnCount;
  int fireDelay;
  boolean active;
  /**
   * animState is -2 while alive and -1 once killed, then counts up through the explosion frames
   * until 3 ends it.
   */
  int animState;
  int frame;
  int life;
  int timer;
  int frameOffset;
  int frameTimer;
  Random random = new Random();

  /**
   * Frame height is the image height divided by frames, so a 20-pixel-tall image with frameCounts
   * 1 gives two 10-pixel frames. columnCount is half the width plus one, which is the number of
   * grid columns markCells covers.
   */
  public Actor(int type) {
    this.type = type;
    frameHeight = images[this.type].getHeight()/(frameCounts[this.type]+1);
    frameWidth = images[this.type].getWidth();
    halfWidth = frameWidth/2;
    columnCount = frameWidth/2 + 1;
  }

  public void spawn(int column) {
    // Ignored while active, so a lane entry cannot restart an object still on screen.
    if (active) { return; }
    // frame starts equal to type, which selects that type's image.
    frame = type;
    life = 1;
    fireDelay = LONG_FIRE_DELAY;
    speedX = speedXTable[type];
    speedY = speedYTable[type];
    switch (type) {
      case TYPE_RAIDER:
      case TYPE_MINER:
      case TYPE_CRUISER:
      case TYPE_BOMBER:
      case TYPE_SCOUT:
        fireDelay = 14;
        break;
      case TYPE_TRACKER:
        timer = 7;
        break;
      case TYPE_BOSS_FINAL:
        fireDelay = 5;
        // Boss health grows with level: at level 3 it is 10+3*2=16.
        life = 10+Bounds.levelNumber*2;
        // Stops the backdrop scrolling until deactivate clears the flag.
        Background.paused = true;
        SoundPlayer.playSound(SoundPlayer.SOUND_BOSS);
        break;
      case TYPE_HAZARD_1:
      case TYPE_HAZARD_3:
      case TYPE_HAZARD_2:
        fireDelay = LONG_FIRE_DELAY;
        life = 2000;
        break;
    }
    // Lanes are a quarter of the play width apart after a 5-pixel margin: with playWidth 101 the
    // spacing is 24, so column 2 starts at x=53.
    posX = ((Bounds.playWidth-5)/4)*column + 5;
    rightX = posX + frameWidth;
    // Starts one frame height above the top edge so it slides into view.
    posY = -frameHeight;
    bottomY = 0;
    // The grid column is half the pixel x, so each grid column spans two pixels.
    centerX = posX/2;
    gridX = posY/1;
    gridY = bottomY/1;
    drawColumn = centerX;
    // The old rows are set one speed step back, so the first erase pass in draw targets the row
    // the actor is coming from.
    oldGridX =  gridX-speedY;
    oldGridY =  gridY-speedY;
    active = true;
    animState = -2;
  }

  public void countDown(Graphics g, int damage) {
    // Hits on goodies and on anything already exploding are ignored. Otherwise a rocket costs 3
    // life, a double shot 2, and anything else 1. At zero life the score rises by one, and
    // animState -1 hands the object to update's explosion steps.
    if (type==TYPE_GOODIE_ENERGY || type==TYPE_GOODIE_ROCKET || type==
      TYPE_GOODIE_FLASH || animState >= -1) { return; }
    SoundPlayer.playSound(SoundPlayer.SOUND_CRASH);
    if (damage == Cursor.SHOT_ROCKET) {
      life -= 3;
    } else if (damage == Cursor.SHOT_DOUBLE) {
      life -= 2;
    } else {
      life--;
    }
    if (life <= 0) {
      Paddle.score++;
      animState = -1;
    }
  }

  public void draw(Graphics g, byte value) throws Exception {
    // The previous footprint is erased first. The old fields are refreshed before the second
    // markCells, so the next erase targets this frame's cells.
    markCells(g, (byte)-2);

    // reset clipping
    int width = g.getClipWidth();
    int height = g.getClipHeight();
    if (animState < -1) {
      g.setClip(posX, posY, frameWidth, frameHeight);
      // frameOffset shifts the sheet up by whole frame heights to expose the second frame.
      g.drawImage(images[frame], posX, posY - frameOffset*frameHeight,
        Graphics.LEFT | Graphics.TOP);
      g.setClip(0,0,width,height);
    } else {
      g.setClip(posX, posY, frameWidth, frameHeight);
      // Explosion frames are stacked 0x12 pixels apart in explosionImage and stepped by animState.
      g.drawImage(explosionImage, posX, posY - animState*0x12,
        Graphics.LEFT | Graphics.TOP);
      g.setClip(0,0,width,height);
    }
    oldGridX = gridX;
    oldGridY = gridY;
    drawColumn = centerX;
    markCells(g, value);
  }

  private void markCells(Graphics g, byte value) throws Exception {
    // Each grid row is 64 cells wide. For each covered column, the oldGridX row gets one cell and
    // the three rows ending at oldGridY get one each. The row guards keep the -128 offset from
    // going below index 0.
    int base0 = oldGridX*64;
    int base1 = oldGridY*64;
    for (int colOffset=0;colOffset < columnCount ;colOffset++ ) {
      int cell = base0 + (drawColumn+colOffset);
      int cell2 = base1 + (drawColumn+colOffset);
      if (oldGridX > 1 && oldGridX < 132) {
        Board.grid[cell] = value;
      }

      if (oldGridY > 1 && oldGridY < 131) {
        Board.grid[cell2 - 128] = value;
        Board.grid[cell2 - 64] = value;
        Board.grid[cell2] = value;
      }
    }
  }

  /**
   * Runs once per frame: it toggles the animation frame, applies per-type steering, moves the
   * actor, advances or finishes an explosion, and removes objects that leave the bottom.
   */
  void update(Graphics g) throws Exception {
  	// handle frame animation
    if (frameTimer==0) {
      // Toggles between offset 0 and frameCounts; single-frame types have 0, so they never change.
      if (frameOffset==0) {
        frameOffset = frameCounts[type];
      } else {
        frameOffset = 0;
      }
      frameTimer = frameDelays[type];
    } else {
      frameTimer--;
    }

		// handle AI
    switch (type) {
      case TYPE_SCOUT:
      case TYPE_RAIDER:
        // Reverses horizontal direction every seventh frame as timer counts 6 down to 0.
        if (timer==0) {
          speedX = -speedX;
          timer = 6;
        } else {
          timer--;
        }
        break;
      case TYPE_TRACKER:
        // Steers toward the player's paddle x.
        if (Paddle.paddleX<posX) {
          speedX = -1;
        } else {
          speedX = 1;
        }
        break;
      case TYPE_WEAVER:
      case TYPE_HUNTER:
        // Turns back up after passing y 70, then turns down again once its bottom rises above 20.
        if (posY > 70) {
          speedX = 1;
          speedY = -speedY;
        } else if (bottomY<20 && speedY<0) {
          speedY = -speedY;
        }
        break;
      case TYPE_SWARMER:
        if (timer==0) {
          speedX = -speedX;
          // Waits a random 5 to 24 frames before the next reversal.
          timer =   Math.abs(random.nextInt())%20 + 5;
        } else {
          timer--;
        }
        break;
      case TYPE_BOSS_FINAL:
        if (bottomY>70) {
          speedY = -speedY;
        } else if (bottomY<20 && speedY<0) {
          speedY = -speedY;
        }
        break;
    }

    // Pixel rows and grid rows move one unit per speed step. Horizontally, pixels move two per
    // step while the grid column moves one, which matches the two-pixel column width.
    posY = posY + speedY*1;
    bottomY = posY + frameHeight;
    gridX = gridX + speedY;
    gridY = gridY + speedY;
    posX = posX + speedX*2;
    rightX = posX + frameWidth;
    centerX = centerX + speedX;

    // Hazards and goodies skip the explosion animation and vanish as soon as they are hit.
    if ((type >= TYPE_HAZARD_1) && (type <= TYPE_GOODIE_FLASH)) {
      if (animState > -2) {
        deactivate(g);
      }
    } else {
      if (animState > -2) { // are we blowing up?
        animState++;
        frame = animState;
        // Explosion frames 0 to 2 play, and reaching 3 removes the actor.
        if (frame==3) { deactivate(g); }
      }
    }

    if (posY > Bounds.screenHeight) {
      deactivate(g);
    }
    // Reverses horizontal speed at the side walls.
    if (rightX>Bounds.playWidth || posX<0) {
      speedX = -speedX;
    }
  }

  /**
   * Erases the footprint and frees the object for spawn. Removing the final boss unpauses
   * scrolling and sets Background.levelCleared, which makes the render loop prepare the next level.
   */
  public void deactivate(Graphics g) throws Exception {
    markCells(g, (byte)-2);
    active = false;
    if (type == TYPE_BOSS_FINAL) {
      Background.paused = false;
      Background.levelCleared = true;
    }
  }
}
