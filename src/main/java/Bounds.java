/*
 * Full-screen game canvas plus the thread that runs the game loop. The canvas keeps the Graphics
 * passed to its first paint, and the render thread draws into it directly. Key presses go into
 * static fields that other classes poll each frame. RenderThread shows the logo, hands control to
 * the menu and waits. After that it loops through game over, next-level setup, spawning, updating
 * and drawing, a short sleep and a repaint. Pausing sets a flag, and the loop then waits on the
 * thread's monitor until resume notifies it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bounds extends FullCanvas {
  public static int levelNumber;
  public static Image hudIcon; // icon next to the energy counter
  public static int screenWidth, screenHeight;
  public static int scrollOffset;
  /**
   * playWidth is the area lanes and wall bounces use, capped in the constructor at seven pixels
   * less than the screen width.
   */
  public static int playWidth, lastX, lastY;

  public static boolean showScore = true;
  public static boolean showBars = false; // ammo bars visible?
  public static boolean soundOn = true;
  public static boolean canResume = false;
  /**
   * moveKey holds 101 to 104 for left, right, up or down, or 0 once released. fireKey holds the
   * raw code of any other key until it is consumed.
   */
  public static int moveKey;
  public static int fireKey;
  public static volatile boolean canvasReady = false; // volatile: the render thread spins on it
  private Graphics graphics;
  private Font font;
  private RenderThread renderThread; // current game thread
  private Game game;
  private Form menuForm;

  public Bounds(Game game) {
    this.game = game;
    screenWidth = getWidth();
    screenHeight = getHeight();
    scrollOffset = 0;
    playWidth = screenWidth;
    lastX = 0;
    lastY = screenHeight;
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The shot slots must exist before the render thread starts calling updateShots.
    GameState.createSlots();
    if (playWidth > screenWidth - 7) playWidth = screenWidth - 7;
    renderThread = new RenderThread(this);
    renderThread.setPriority(Thread.MAX_PRIORITY);
    renderThread.start();
  }

  protected void showNotify() {

  }

  protected void hideNotify() {
    // Losing the screen suspends the loop. With energy left, the game can be resumed from the
    // menu.
    renderThread.suspendLoop();
    if (Paddle.energy>0) {
      canResume = true;
      Game.intro.returnToMenu();
    } else {
      canResume = false;
    }
  }

  public void pause() {
    renderThread.suspendLoop();
  }

  public void resume() {
    // Wakes the render thread from its wait through the synchronized resumeLoop.
    renderThread.resumeLoop();
  }

  public void keyPressed(int keyCode) {
    if (keyCode==-7) { // right soft key: return to menu
      pause();
      if (Paddle.energy>0) {
        canResume = true;
      } else {
        canResume = false;
      }
      Game.intro.returnToMenu();
    } else if (keyCode==-6) { // left soft key: pause/resume
      if (renderThread.paused) {
        renderThread.resumeLoop();
      } else {
        renderThread.suspendLoop();
      }
    } else if (keyCode==52 || keyCode==-3) {  // move ship left
      moveKey = Paddle.CMD_LEFT;
    } else if (keyCode==54 || keyCode==-4) { // move ship right
      moveKey = Paddle.CMD_RIGHT;
    } else if (keyCode==50 || keyCode==-1) { // move ship up
      moveKey = Paddle.CMD_UP;
    } else if (keyCode==56 || keyCode==-2) { // move ship down
      moveKey = Paddle.CMD_DOWN;
    } else if (keyCode==42) { // toggle score display
      showScore = !showScore;
      showBars = false;
    } else if (keyCode==35) {  // toggle ammo bars
      showBars = !showBars;
      showScore = false;
    } else {
      fireKey = keyCode;
    }
  }

  public void keyReleased(int keyCode) {
    // Releasing a fire digit clears only fireKey, so a held direction stays active; releasing any
    // other key clears movement.
    if (keyCode==53 || keyCode==57 || keyCode==55) {
      fireKey = 0;
    } else {
      moveKey = 0;
    }
  }

  public synchronized void paint(Graphics canvasGraphics) {
    // Only the first call is used, to capture the Graphics object; later paints draw nothing
    // themselves.
    if (!canvasReady) {
      graphics = canvasGraphics;
      canvasReady = true;
    }
  }

  private void drawScore() {
    graphics.setFont(font);
    graphics.drawString(Strings.getString(Strings.SCORE) + " " +
        String.valueOf(Paddle.score),
      3, 2, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(hudIcon, 70, 2, Graphics.LEFT | Graphics.TOP);
    graphics.drawString("x " + String.valueOf(Paddle.energy),
      90, 2, Graphics.LEFT | Graphics.TOP);
  }

  private void drawBars() {
    graphics.setFont(font);
    graphics.drawString("L:",3, 2, Graphics.LEFT | Graphics.TOP);
    // Left ammo draws one pixel per round and right ammo four, so a full 20 and a full 5 both give
    // a 20-pixel bar.
    graphics.fillRect(15, 4, GameState.leftAmmo, 5);
    graphics.fillRect(65, 4, GameState.rightAmmo*4, 5);
    graphics.drawString("R:",50, 2, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * With start true, a new game begins at level 1 with score 0. With start false, the current
   * level message is shown and then levelNumber is incremented. In both cases loadLevel then reads
   * the data for the new number, and scrolling and shots are reset.
   */
  public void prepareLevel(boolean start, Form menuForm) {
    long time2 = System.currentTimeMillis();
    this.menuForm = menuForm;
    System.gc();
    Board.clearGrid();
    System.gc();
    if (start) {
      Paddle.setup();
      levelNumber = 1;
      Paddle.score = 0;
    } else {
      graphics.setFont(font);
      graphics.setColor(0xffffff);
      graphics.drawString(Strings.getString(Strings.LEVEL_PREFIX) + levelNumber +
        Strings.getString(Strings.LEVEL_SUFFIX),
        10, 40, Graphics.LEFT | Graphics.TOP);
      graphics.drawString(Strings.getString(Strings.LEVEL_MESSAGE),
        10, 60, Graphics.LEFT | Graphics.TOP);
      drawScore();
      repaint();
      serviceRepaints();
      levelNumber++;
    }
    Background.loadLevel(this);
    Background.resetScroll();
    GameState.resetSlots();
    System.gc();
    long time3 = System.currentTimeMillis();
		// between levels, pause three seconds unless loading already took that long
    if (!start && (time3-time2)<3000) {
      try {
        Thread.sleep(3000);
      } catch (Exception e) {
      }
    }
  }

  public static class RenderThread extends Thread {
    public boolean paused;
    private final Bounds bounds;

    public RenderThread(Bounds bounds) {
      this.bounds = bounds;
    }

    /**
     * Synchronized because notify requires holding the monitor that run waits on.
     */
    public synchronized void resumeLoop() {
      paused = false;
      notify();
    }

    /**
     * Only sets the flag; the loop finishes its current frame before waiting.
     */
    public void suspendLoop() {
      paused = true;
    }

    public void run() {
      bounds.repaint();
      bounds.serviceRepaints();
      // Spins until paint has supplied a Graphics object to draw into.
      while (true) {
        if (canvasReady) {
          break;
        }
      }
      // intro screen
      try {
        bounds.graphics.setColor(0);
        bounds.graphics.fillRect(0, 0, screenWidth, screenHeight);
        bounds.graphics.drawImage(IntroScreen.logo, 2, 15, Graphics.LEFT | Graphics.TOP);
        bounds.repaint();
        bounds.serviceRepaints();
        Thread.sleep(3000);
        suspendLoop();
        Game.display.setCurrent(Game.intro);
        synchronized(this) {
          wait(); // wait until resumed from the menu
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      while (true) {
        // With no energy left, the loop draws the game-over text for three seconds and then shows
        // a result form: type 0 for a new high score, otherwise type 2. It then waits until a new
        // game resumes it.
        if (Paddle.energy <= 0) {
          try {
            Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            bounds.graphics.setFont(bigFont);
            bounds.graphics.setColor(0x9caade);
            int msgWidth = bigFont.stringWidth(Strings.getString(Strings.GAME_OVER));
            bounds.graphics.drawString(Strings.getString(Strings.GAME_OVER),
              (bounds.screenWidth / 2) - (msgWidth / 2),
              (bounds.screenHeight / 2) - 10,
              Graphics.LEFT | Graphics.TOP);
            bounds.repaint();
            bounds.serviceRepaints();
            Thread.sleep(3000);
          } catch (Exception ex) {
          }
          HighScoreForm resultForm;
          if (Paddle.score > 0 && HighScoreForm.isHighScore(Paddle.score)) { // new high score
            resultForm = new HighScoreForm(bounds.game, bounds.menuForm, Strings.getString(Strings.HIGH_SCORES), 0);
          } else { // no high score
            resultForm = new HighScoreForm(bounds.game, bounds.menuForm, Strings.getString(Strings.GAME_OVER), 2);
          }
          Game.display.setCurrent(resultForm);
          System.gc();
          synchronized(this) {
            try {
              wait();
            }
            catch (Exception ex) {
            }
          }
          // Returns to the top so energy is checked again after resuming.
          continue;
        }

        // Set when the final boss is removed, so the next level is prepared inside the loop before
        // this frame draws.
        if (Background.levelCleared) {
          bounds.prepareLevel(false, bounds.menuForm);
        }

        Background.advanceRows();
        if (bounds.graphics != null) {
          try {
            // The backdrop is drawn first so the player, actors, shots and HUD paint over it.
            Background.drawScrolling(bounds.graphics);
            bounds.graphics.setColor(0xffffff);
            Paddle.update(bounds.graphics);
            Board.updateEntities(bounds.graphics);
            GameState.updateShots(bounds.graphics);

            if (showScore) {
              bounds.drawScore();
            } else if (showBars) {
              bounds.drawBars();
            }

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        try {
          // The 20 ms sleep plus the frame work sets the game speed, since all movement is per
          // frame.
          Thread.sleep(20);
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        bounds.repaint();
        bounds.serviceRepaints();
        if (paused) {
          synchronized(this) {
            try {
              while (paused) wait();
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }
  }
}
