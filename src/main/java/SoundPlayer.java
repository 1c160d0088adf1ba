/*
 * Loads five short tone clips into a fixed array and plays one at a time; the SOUND_ constants are
 * indexes into that array. Each clip is read into a buffer of fixed length for that resource.
 */
import java.io.InputStream;

class SoundPlayer {
  public static final byte SOUND_GUN = 0;
  public static final byte SOUND_CRASH = 1;
  public static final byte SOUND_HIT = 2;
  public static final byte SOUND_BOSS = 3;
  public static final byte SOUND_GOODIE = 4;

  public static com.nokia.mid.sound.Sound[] sounds =  new com.nokia.mid.sound.Sound[5];
  public static byte currentSound = -1; // index of currently playing sound

  public static void loadSounds() {
    InputStream in;
    byte[] buffer;
    // Any failure ends loading at that point and leaves the remaining entries unset.
    try {
      // A plain Object's class is used only to reach getResourceAsStream with absolute resource
      // paths.
      Object obj = new Object();
      in = obj.getClass().getResourceAsStream("/gun.ott");
      buffer = new byte[32];
      in.read(buffer);
      in.close();
      sounds[SOUND_GUN] = new com.nokia.mid.sound.Sound(buffer, com.nokia.mid.sound.Sound.FORMAT_TONE);
      in = obj.getClass().getResourceAsStream("/boss.ott");
      buffer = new byte[30];
      in.read(buffer);
      in.close();
      sounds[SOUND_BOSS] = new com.nokia.mid.sound.Sound(buffer, com.nokia.mid.sound.Sound.FORMAT_TONE);
      in = obj.getClass().getResourceAsStream("/enemyCrash.ott");
      buffer = new byte[18];
      in.read(buffer);
      in.close();
      sounds[SOUND_CRASH] = new com.nokia.mid.sound.Sound(buffer, com.nokia.mid.sound.Sound.FORMAT_TONE);
      in = obj.getClass().getResourceAsStream("/meHit.ott");
      buffer = new byte[17];
      in.read(buffer);
      in.close();
      sounds[SOUND_HIT] = new com.nokia.mid.sound.Sound(buffer, com.nokia.mid.sound.Sound.FORMAT_TONE);
      in = obj.getClass().getResourceAsStream("/goodie.ott");
      buffer = new byte[16];
      in.read(buffer);
      in.close();
      sounds[SOUND_GOODIE] = new com.nokia.mid.sound.Sound(buffer, com.nokia.mid.sound.Sound.FORMAT_TONE);
    }
    catch (Exception e) {
    }
  }

  /**
   * Does nothing when sound is off. Otherwise it stops the gun clip and the last clip played, then
   * starts clip n once at full gain. An out-of-range n plays nothing but is still recorded as
   * current.
   */
  public static void playSound(byte n) {
    if (Bounds.soundOn) {
      sounds[SOUND_GUN].stop();
      if (currentSound > -1) {
        sounds[currentSound].stop();
      }
      if (n > -1 && n < sounds.length) {
        sounds[n].setGain(100);
        sounds[n].play(1);
      }
      currentSound = n;
    }
  }
}
