/*
 * Player shot pool. Twenty Cursor objects are created once and reused, with visible marking a slot
 * that is in use. Each frame, updateShots turns a pending fire key into a command and spends ammo
 * for the two side guns. It then advances every live shot and launches the new one in the first
 * free slot.
 */
import javax.microedition.lcdui.Graphics;

public class GameState {
  public static int startRight = 5;
  public static int startLeft = 20;
  public static int slotCount = 20;
  public static Cursor[] slots = new Cursor[slotCount];
  public static Cursor idleSlot;
  public static int fireCommand;
  /**
   * Both counters are restored to these start values on every level by resetSlots.
   */
  public static int rightAmmo = startRight;
  public static int leftAmmo = startLeft;

  public static void createSlots() {
    for (int i=0;i<slotCount;i=i+1) {
      Cursor slot = new Cursor();
      slot.visible = false;
      slot.posX = 20;
      slot.posY = 20;
      slots[i] = slot;
    }
    idleSlot = null;
  }

  public static void resetSlots() {
    rightAmmo = startRight;
    leftAmmo = startLeft;
    for (int i=0;i<slotCount;i=i+1) {
      slots[i].visible = false;
    }
    idleSlot = null;
  }

  public static void updateShots(Graphics g) throws Exception {
    // Key 5 fires a single shot with no ammo cost, while keys 9 and 7 fire a double shot and a
    // rocket only while their counters are positive. Clearing fireKey makes each press fire once.
    if (Bounds.fireKey==53) { // key 5
      fireCommand = Cursor.SHOT_SINGLE;
      Bounds.fireKey = 0;
    } else if (Bounds.fireKey==57 && leftAmmo>0) { // key 9
      fireCommand = Cursor.SHOT_DOUBLE;
      leftAmmo--;
      Bounds.fireKey = 0;
      SoundPlayer.playSound(SoundPlayer.SOUND_GUN);
    } else if (Bounds.fireKey==55 && rightAmmo>0) { // key 7
      fireCommand = Cursor.SHOT_ROCKET;
      rightAmmo--;
      Bounds.fireKey = 0;
      SoundPlayer.playSound(SoundPlayer.SOUND_GUN);
    } else {
      fireCommand = 0;
    }

    for (int i=0;i<slotCount;i=i+1) {
      Cursor slot = slots[i];
      if (slot.visible) {
        slot.update(g);
      } else {
        // Only the first free slot takes the shot, because zeroing fireCommand makes later free
        // slots skip it. With no shot pending, idleSlot ends as the last free slot seen.
        if (fireCommand>0) {
          slot.setup(fireCommand,false, null);
          slot.drawShape(g);
          if (slot==idleSlot) {
            idleSlot = null;
          }
          fireCommand=0;
        } else {
          idleSlot = slot;
        }
      }
    }
  }
}
