/*
 * Keeps a ranked table of "name=score" strings in memory and in a record store, and shows it on a
 * form. configure sets the store, size and order once and loads the records, and isHighScore and
 * addScore compare a score against the table. The form either asks for a name and saves it through
 * addScore, or just lists formatEntries with an OK command. Scores are read from the text after
 * the last '=', and unparsable text counts as 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class HighScoreForm extends Form implements CommandListener {

	
	public static final byte ORDER_ASCENDING = 1;
	public static final byte ORDER_DESCENDING = 2;
	
	private static RecordStore store;
	private static int maxEntries;
	private static String storeName;
	private static byte pendingOrder;
	private static byte order;
	/**
	 * Kept sorted by order: addScore inserts in place, and loadEntries relies on the comparator to
	 * read records back in the same order.
	 */
	private static Vector entries;
	
	private Game game;
	private Form backForm;
	
	private Command saveCommand = new Command(Strings.getString(Strings.SAVE), 
			Command.SCREEN, 1);
	private Command backCommand = new Command(Strings.getString(Strings.BACK), 
	    	Command.BACK, 1);
	private Command okCommand = new Command(Strings.getString(Strings.OK), 
			Command.BACK, 1);
	

	private TextField nameField;
	
	/**
	 * style 0 asks for a name for Paddle.score, style 2 shows the score above the table, and any
	 * other value shows only the table. Back and OK both return to backForm.
	 */
	public HighScoreForm(Game game, Form backForm, String title, int style) {
		super(title);
		this.game = game;
		this.backForm = backForm;
		nameField = null;
		
		if (style == 0) {
			// Score qualifies as a high score
			// Text box for user name
			append(new StringBuffer(new StringBuffer().append(
					Strings.getString(Strings.NEW_HIGH_SCORE)).append(
							Paddle.score).toString()).toString());
			// The field starts with one space and accepts up to 10 characters.
			nameField = new TextField(Strings.getString(Strings.NAME), " ", 10,
					TextField.ANY);
			append(nameField);
			this.addCommand(saveCommand);
			this.addCommand(backCommand);
		}
		else {
	    	if (style == 2) {
	    		String str = new StringBuffer().append(Strings.getString(Strings.SCORE)).
	    		append(": ").append(Paddle.score).append("\n\n").toString();
	    		 
	    		append(str);
	    	}
	    	append(formatEntries().toString());
	    	addCommand(okCommand);
		}
		setCommandListener(this);
	}
	

	public void commandAction(Command command, Displayable displayable) {
		if(command == saveCommand) {
			
			try {
				// Save exists only on the style 0 form, which is the one that created nameField.
				addScore(nameField.getString(), Paddle.score);
			} catch (RecordStoreFullException e) {
				
				Alert errorAlert = new Alert("Error", "Out of storage space", null, null);
				Game.display.setCurrent(errorAlert);
			}
			
			removeCommand(saveCommand);
			removeCommand(backCommand);
			addCommand(okCommand);
			// Deleting index 1 first keeps index 0 pointing at the score message; the two items
			// are the message and the name field appended in the constructor.
			delete(1);
			delete(0);
			append(formatEntries().toString());
			
		}
		
		if(command == backCommand) {
			Game.display.setCurrent(backForm);
		}
		
		if(command == okCommand) {
			Game.display.setCurrent(backForm);
		}
		
	}
	
	/**
	 * Replaces the table with a new empty Vector before loading, so a second call does not add
	 * duplicates.
	 */
	public static void configure(String n, int m, byte o) {
		
		storeName = n;
		maxEntries = m;
		order = o;
		entries = new Vector(m);
		loadEntries();
	}
	
	
	/**
	 * Ties qualify. In a full descending table 50, 40, 30, 20, 10, a score of 10 stops at the last
	 * entry and returns true, while 9 scans past the end and returns false.
	 */
	public static boolean isHighScore(int score) {
		int n = 0;
		if (entries.size() < maxEntries) {
		// The table is not full
			return true;
		}
		
		for (n = 0; n < entries.size(); n++) {
			String ns = (String)entries.elementAt(n);
			String si = ns.substring(ns.lastIndexOf('=') + 1, ns.length());
			int ni = 0;
			try {
				ni = Integer.parseInt(si);
			} catch (NumberFormatException e) { }
			if (order == ORDER_ASCENDING) {
				if (score <= ni) {
		    	// Found a place on the table
					break;
				}
			} else {
				if (score >= ni) {
		    	// Found a place on the table
					break;
				}
			}
		}
		
		if (n >= entries.size()) {
		// No place on the table
		return false;
		}
			return true;
		}
	
	public static void addScore(String name, int score) throws RecordStoreFullException {
		int n = 0;
		String qs;
		boolean inserted = false;
		
		try {
			if (name == null) {
				name = "player";
			}
			
			qs =  new StringBuffer().append(name).append("=").append(score).toString();
			if (entries.size() == 0) {
				// Simply add
				entries.addElement(qs);
		
			} else {
		    		// A new score goes before the first entry it ties or beats, so among equal
		    		// scores the newest comes first. For example, in ascending order 3, 5, 8, a
		    		// new 5 lands at index 1.
		    		for (n = 0; n < entries.size(); n++) {
				     String ns = (String)entries.elementAt(n);
				     String si = ns.substring(ns.lastIndexOf('=') + 1, ns.length());
				     int ni = 0;
				try {
				    ni = Integer.parseInt(si);
				} catch (NumberFormatException e) { }
				if (order == ORDER_ASCENDING) {
				    if (score <= ni) {
					entries.insertElementAt(qs, n);
					inserted = true;
					break;
		            }
				}	else {
				    if (score >= ni) {
					entries.insertElementAt(qs, n);
					inserted = true;
					break;
		            }
				    }
				    
		    		}
		    	
	    	if (!inserted) {
	    		
	    		// A score worse than every entry is appended only while the table has room.
	    		if (entries.size() < maxEntries) {
		    		// Add to the end of the table
		    		entries.addElement(qs);
	    		}
	    		
	    	}
    }
	    	// Write out the table
	    	store = RecordStore.openRecordStore( storeName, true );
	    	// The table can exceed maxEntries by one only after an insertion. The last entry is
	    	// then dropped, and the first stored record with the same bytes is deleted.
	    	if (entries.size() > maxEntries) {
			// Delete the entry pushed off the end of the table
			String ns = (String)(entries.elementAt(entries.size() - 1));
			entries.removeElementAt(entries.size() - 1);
			RecordEnumeration re = store.enumerateRecords(null, comparator, false);
			while (re.hasNextElement()) {
			    n = re.nextRecordId();
			    if (new String(store.getRecord(n)).equals(ns)) {
				store.deleteRecord(n);
				break;
		        }
			    
			}
	    	}
	    
	    	// A record is the bytes of the "name=score" string in the platform's default encoding.
	    	byte[] record = qs.getBytes();
	    	store.addRecord(record, 0, record.length);
		
		} catch (RecordStoreFullException e) {
			// Rethrown so commandAction can show its storage alert. Any other error is dropped,
			// and the store is still closed in finally.
			throw e;
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) { }
		}
		
	}

	/**
	 * An error stops the read and keeps whatever entries were already added.
	 */
	private static void loadEntries() {

		try {
	    	store = RecordStore.openRecordStore( storeName, true );
	    	RecordEnumeration re = store.enumerateRecords(null, comparator, false);
	    	while (re.hasNextElement()) {
	    		entries.addElement(new String(re.nextRecord()));
	    	}
	    	store.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each line is "n. name ... score". The score follows the last '=', so a name may contain '='.
	 */
	public static StringBuffer formatEntries() {
	    // Format the entries
	    StringBuffer se = new StringBuffer();
	    
	    for (int n = 0; n < entries.size(); n++) {
	    	String ne = (String)entries.elementAt(n);
	    	se.append(new StringBuffer().append(n + 1).append(". ").toString());
	    	// Needs each entry to contain '='; without one, lastIndexOf gives -1 and substring
	    	// throws.
	    	se.append(ne.substring(0, ne.lastIndexOf('=')));
	    	se.append(" ... ");
	    	se.append(ne.substring(ne.lastIndexOf('=') + 1, ne.length()));
	    	se.append("\n");
	    	
	    }
	    System.gc();
	    return se;
	}
	
	/**
	 * Compares the numbers after the last '=' and reads unparsable ones as 0. Equal scores return
	 * 0, leaving their order to the enumeration.
	 */
	static RecordComparator comparator = new RecordComparator() {

		public int compare(byte[] a1, byte[] a2) {
			
			  int n1, n2;
				// With no '=' the scan ends at -1, and n1++ gives 0, so the whole record is parsed
				// as the number.
				for (n1 = a1.length - 1; n1 >= 0; n1--)
				{
				    if (a1[n1] == '=')
				    {
						break;
				    }
				}
				n1++;
				String s1 = new String(a1, n1, a1.length - n1);
				n1 = 0;
	
				try
				{
				 n1 = Integer.parseInt(s1);
				} catch (NumberFormatException e)
				{
				}
	
				for (n2 = a2.length - 1; n2 >= 0; n2--)
				{
				    if(a2[n2] == '=')
				    {
						break;
				    }
				}
				n2++;
				String s2 = new String(a2, n2, a2.length - n2);
				n2 = 0;
	
				try
				{
				 n2 = Integer.parseInt(s2);
				} catch (NumberFormatException e)
				{
				}
	
				//identical
				if (n1 == n2)
				{
				 return 0;
				}
				
				// In descending order, "ann=12" against "bo=7" gives 12 > 7, so the result is
				// PRECEDES and ann sorts first.
				if(n1 > n2) {
				    return (order == ORDER_ASCENDING)
		            ? RecordComparator.FOLLOWS
		            : RecordComparator.PRECEDES;
				}
				else
			        return (order == ORDER_ASCENDING)
			        ? RecordComparator.PRECEDES
			        : RecordComparator.FOLLOWS;
  }
};
}
