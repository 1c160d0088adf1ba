/*
 * Starts the MIDlet: it loads the text table, then runs a usage check backed by a record store. It
 * either shows the check's message, or loads sounds, images and the high-score table and puts the
 * game canvas on screen. checkLimitations acts only when the /attr.png resource opens. It then
 * keeps a flag record and an 8-byte start time in the store "baza1", and returns a message once
 * the flag is set or the stored time is older than its limit.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet {

	public static Bounds canvas;
	public static Display display;
	public static IntroScreen intro;
	
	public void startApp() {
		display = Display.getDisplay(this);
		
		// A failure is swallowed here, yet later Strings.getString calls need the table to have
		// been loaded.
		try { Strings.loadStrings(); } 
		catch(Exception e) {}
		
		
		try {
			String errorMsg = checkLimitations();
			if(errorMsg != null) {
				Form erF = new Form("Error");
				erF.append(errorMsg);
				display.setCurrent(erF);
	
				// The message stays up for 3 seconds, and nothing else is set up on this path.
				try { Thread.sleep(3000); } 
				catch(Exception e) { e.printStackTrace(); }
			} else {			
				SoundPlayer.loadSounds();
				Board.clearGrid();
				System.gc();
				Actor.loadImages();
				
				// Paddle.frames is filled here because Paddle.setup reads frames[0] for the
				// paddle's size.
				Paddle.frames[0] = Image.createImage("/pa.png");
				Paddle.frames[1] = Image.createImage("/pb.png");
	
				IntroScreen.logo = Image.createImage("/ii.png");
				IntroScreen.iconImage = Image.createImage("/tira.png");
				Background.backdrop = Image.createImage("/bg.png");
				Bounds.hudIcon = Image.createImage("/l.png");
				System.gc();
				
				Actor.explosionImage = Image.createImage("/ex.png");
				
				// Loads the stored table now, so isHighScore and formatEntries have entries before
				// any game ends.
				HighScoreForm.configure("TOPSCORE", 5, HighScoreForm.ORDER_DESCENDING);
				System.gc();
				
				intro = new IntroScreen(this);
				canvas = new Bounds(this);
				display.setCurrent(canvas);
			}
		} catch (Exception ex) {			
		}
	}
	
	public void pauseApp() { }

	public void destroyApp(boolean unconditional) { }

	public void exit() {
		
		destroyApp(false); 
		notifyDestroyed();
		
	}
	
	 public  String checkLimitations() { 
	        String status = null; 
	        boolean mRFound = false;
	        
	        try {
 	            // A missing resource gives a null stream, so close() throws and the method returns
 	            // null without any check.
 	            Class fileIDClass = new Object().getClass(); 
 	            InputStream mIs = fileIDClass.getResourceAsStream( "/attr.png"); 
 	            mIs.close(); 
 	            mIs = null; 
 	        } catch (Exception eio) {
 	           return null;
 	        }
	        
	        try {
	            // Try to open record store baza1 
	            // to create if it's not created yet
	            RecordStore mRS = RecordStore.openRecordStore("baza1", true);
	            // Record 1 holds one flag byte, where 1 means the limit was reached, and record 2
	            // holds the start time. An empty store sends the code to the first-run writes
	            // below.
	            if (mRS.getNumRecords() > 0) {
	                mRFound = false;

	                // Try to read stored values
	                byte[] buffer = mRS.getRecord(1);
	                if ((int) buffer[0] == 1) {
	                    status = Strings.getString(Strings.textId27);
	                }

	                byte[] mBA = mRS.getRecord(2);
	                long mTime = 0;

	                // Rebuilds the time little-endian, byte 7 first: bytes {0x02, 0x01, 0, ...}
	                // give 0x0102.
	                for (int mI = 7; mI >= 0; mI--) {
	                    mTime = (mTime << 8) | (((int) mBA[mI]) & 0xff);
	                }

	 
	               if ((System.currentTimeMillis() - mTime) > 2592000000L) {
	                    status = Strings.getString(Strings.textId27);
	                    mRFound = true;
	                }
	            } else {
	                mRFound = true;
	            }

	            // With no message set, mRFound writes both records for a first run. If the age
	            // test set a message, flag 1 is stored in record 1 instead, so later starts stop
	            // at the first read.
	            if (mRFound) {
	                byte[] buffer = new byte[8];
	                if (status == null) {
	                    // Write trialState
	                    buffer[0] = 0;
	                    mRS.addRecord(buffer, 0, 1);
	                    // Write starting time

	                    long mTime = System.currentTimeMillis();
	                    long mTimeMask = 0xff;
	                    for (int mI = 0; mI < buffer.length; mI++) {
	                        // Byte i gets bits 8i to 8i+7 of the time, the layout that the read
	                        // loop above reverses.
	                        buffer[mI] = (byte) ((mTime & mTimeMask) >> (8 * mI));
	                        mTimeMask <<= 8;;
	                    }

	                    mRS.addRecord(buffer, 0, buffer.length);
	                } else {
	                    buffer[0] = 1;
	                    mRS.setRecord(1, buffer, 0, 1);
	                }
	            }

	            mRS.closeRecordStore();

	            mRS = null;
	        } catch (Exception e) {
	        }
	        
	       
	        
			System.gc();

	        return status;

	    } 

}
