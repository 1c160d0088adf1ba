/*
 * Loads the UI texts for the device locale from a resource and returns them by id. The resource
 * starts with an int count followed by that many strings in DataInputStream's modified UTF-8
 * format. The ids are indexes into the loaded array.
 */
import java.io.DataInputStream;
import java.io.InputStream;

abstract class Strings {
	
	public static String[] strings;

	// Ids of the texts, by their slot in the table.
	public static byte START = 0, RESUME = 1, HIGH_SCORES = 2,
	HELP = 3, ABOUT = 4, SCORE = 5,
	SOUND = 6, EXIT = 7, GAME_OVER = 8,
	LEVEL_PREFIX = 9, LEVEL_SUFFIX = 10, SAVE = 11,
	BACK = 12, OK = 13, LEVEL_MESSAGE = 14,
	HELP_LINE_1 = 15, HELP_LINE_2 = 16, HELP_LINE_3 = 17,
	HELP_LINE_4 = 18, HELP_LINE_5 = 19, HELP_LINE_6 = 20,
	HELP_LINE_7 = 21, HELP_LINE_8 = 22, NAME = 23,
	HELP_LINE_9 = 24, HELP_LINE_10 = 25, HELP_LINE_11 = 26,
	textId27 = 27, HELP_LINE_12 = 28, HELP_FOOTER = 29,
	NEW_HIGH_SCORE = 32;

	
     public static void loadStrings() throws Exception {
     	
         String file;
         
         String locale = System.getProperty("microedition.locale");
        
         if (locale != null) {
             // Only the leading letters are tested after lowercasing, so "DE-at" picks /r.de. Any
             // other language, or a missing locale property, uses /r.en.
             locale = locale.toLowerCase();
             if (locale.startsWith("it")) {
                 file = "/r.it";
              } else if (locale.startsWith("de")) {
                 file = "/r.de";
              } else if (locale.startsWith("sl")) {
                 file = "/r.sl";
               } else {
            	   file = "/r.en";
               } 
         } else { 
        	// default locale.
    	             file = "/r.en";
                   }
           
         InputStream is =  new Object().getClass().getResourceAsStream( file );
         DataInputStream dis = new DataInputStream( is );
         int l = dis.readInt();
         strings = new String[l]; 

         for (int i = 0; i < strings.length; i++)
         {
             strings[i] = dis.readUTF();
          }
         dis.close();
         dis = null;
        
         is = null;
     }
     
     
 /**
  * The table must hold at least 33 strings because NEW_HIGH_SCORE is 32; ids 30 and 31 have no
  * name. Calls made before loadStrings fails or runs find strings still null.
  */
 public static String getString( int idx )
 {
	
     return strings[ idx ];
 }
    	
}
