/*
 * Level scripting and the scrolling backdrop. loadLevel reads a level's entity list and lane
 * layout from resources, and advanceRows spawns one layout row into the four lanes at a fixed tick
 * interval. drawScrolling moves two stacked copies of the backdrop down one pixel every other
 * frame, wrapping each at 128. The levelCleared flag, set when the final boss leaves, tells the render
 * loop to move to the next level.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background {
  public static final int LANE_COUNT = 4;
  public static byte levelIndex = -1;
  /**
   * One buffer is reused for both resource files, holding header bytes first and then row data.
   */
  public static byte[] levelData = new byte[240];
  public static byte rowBytes, rowCount;
  public static int scrollRow;
  public static int tickCounter;
  public static boolean levelCleared;

  public static Image backdrop; // scrolling backdrop image
  public static int scrollY, scrollY2;
  public static boolean flip, paused;

  public static void advanceRows() {
    try {
      // Counting from 0 to 23 means a row spawns every 24 calls. loadLevel starts the count at 11,
      // so the first row arrives after 13 calls.
      if (tickCounter > 22) {
        tickCounter = 0;

        if (scrollRow < rowCount && scrollRow >= 0) {
          for (int lane = 0; lane < LANE_COUNT; lane = lane + 1) {
            // Each row is rowBytes long, and its first four bytes name an entity per lane. A
            // negative value leaves that lane empty.
            byte typeId = levelData[scrollRow * rowBytes + lane];
            if (typeId > -1) {
              Board.objects[typeId].spawn(lane);
            }
          }
        }
        // scrollRow keeps growing past rowCount, after which the range check stops any further
        // spawns.
        scrollRow = scrollRow + 1;
      } else {
        tickCounter = tickCounter + 1;
      }
    } catch (Exception ex) {
      // ignore failures while building rows
    }
  }

  public static void loadLevel(Object host) {
    levelCleared = false;
    tickCounter = 11;
    scrollRow = 0;

    try {
      // Levels cycle through six resource sets, so level 7 uses set 2 again.
      int levelNumber = (Bounds.levelNumber % 6) + 1;
      Actor.images[17] = Image.createImage("/b" + levelNumber + ".png");
      InputStream descriptor = host.getClass().getResourceAsStream("b" +
          levelNumber + ".bin");
      // Each file starts with two header bytes: bytes per row and row count.
      descriptor.read(levelData, 0, 2);
      rowBytes = levelData[0];
      rowCount = levelData[1];
      descriptor.read(levelData, 0, rowCount);
      descriptor.close();
      descriptor = null;
      System.gc();
      Board.loadEntities(levelData, rowCount);

      InputStream layout = host.getClass().getResourceAsStream("l" + levelNumber +
          ".bin");
      layout.read(levelData, 0, 2);
      rowBytes = levelData[0];
      rowCount = levelData[1];
      layout.read(levelData, 0, rowBytes * rowCount);
      layout.close();
      layout = null;
      System.gc();
    } catch (Exception ex) {
      // if resources fail to load just leave defaults
    }
  }

  public static void resetScroll() {
    paused = false;
    flip = true;
    scrollY = -backdrop.getHeight();
    scrollY2 = 0;
  }

  public static void drawScrolling(Graphics g) {
    // Toggling first means the scroll advances on every second call, halving the backdrop speed.
    flip = !flip;
    if (flip && !paused) {
      scrollY = scrollY + 1;
      scrollY2 = scrollY2 + 1;
    }
    g.drawImage(backdrop, 0, scrollY, Graphics.LEFT | Graphics.TOP);
    g.drawImage(backdrop, 0, scrollY2, Graphics.LEFT | Graphics.TOP);
    if (scrollY>128-1) {
      scrollY = -128;
    }
    if (scrollY2>128-1) {
      scrollY2 = -128;
    }
  }
}
