package com.norradex.dictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.PageSource;
import unnamed.DocumentItem;
import unnamed.DictionaryReader;
import unnamed.Log;
import unnamed.DictionaryWorker;
import unnamed.SelectionListener;
import unnamed.ValueSignal;
import unnamed.AccentFolder;
import unnamed.TwoLineLabel;

/**
 * Dictionary midlet that looks up the terms typed into a search field.
 */
public class Dictionary extends MIDlet
		implements CommandListener, ItemStateListener, SelectionListener {

	/**
	 * Helper passed to each dictionary lookup.
	 */
	private AccentFolder searchHelper = new AccentFolder();
	
	/**
	 * The index containing the dictionary entries.
	 */
	private DictionaryReader dictionaryIndex;

	private Command about, exit, settings, ok;
	private Command englishToFrench, frenchToEnglish;
	private Form mainForm;
	private TextField searchField;
	private SettingsForm settingsForm;
	private Display display;

	/**
	 * Whether auto-search mode is on
	 */
	private boolean autoSearch;

	/**
	 * The term which was last typed 
	 */
	private String pendingText;

	/**
	 * Results from the last search.
	 */
	private PageSource result;

	/**
	 * Term which was last searched.
	 */
	private String searchedText;

	private Displayable splashScreen;
	private boolean showSplash = true;
	
	private DocumentItem resultView;
	
	private TwoLineLabel textRenderer;
	
	private DictionaryWorker worker;
	
	private ValueSignal typingMonitor = new ValueSignal();
	
	private long lastKeyTime;

	// The direction the user intends to search
	private String defaultDirection;
	
	// The current search direction
	private String direction;
	
	public static Dictionary instance;
	
	/**
	 * Instantiates the midlet
	 */
	public Dictionary() {
		// Kept as a static handle so code outside this class can reach the running midlet; the
		// last constructed instance wins.
		instance = this;
		display = Display.getDisplay(this);
	}

	/**
	 * Starts up the midlet, initializes the form, index etc.
	 */
	protected void startApp() {
		try {
			if (mainForm == null) {
				mainForm = new Form("Sample Lexicon");
				// Menu commands				
				ok = new Command("Ok", Command.STOP, 1);
				englishToFrench = new Command("English->French", 
						Command.SCREEN, 1);
				frenchToEnglish = new Command("French->English", 
						Command.SCREEN, 2);				
				
				settings = new Command("Settings", Command.SCREEN, 4);
				about = new Command("About", Command.HELP, 5);
				exit = new Command("Exit", Command.EXIT, 7);
				mainForm.addCommand(englishToFrench);
				mainForm.addCommand(frenchToEnglish);
				mainForm.addCommand(settings);
				mainForm.addCommand(about);
				mainForm.addCommand(exit);

				// Search field
				searchField = new TextField("", "", 20, TextField.ANY);
				searchField.setConstraints(TextField.NON_PREDICTIVE);
				mainForm.append(searchField);
				mainForm.setCommandListener(this);
				mainForm.setItemStateListener(this);
			}
			
			// Initialize index / search index
			dictionaryIndex = new DictionaryReader("/dictionaryFr");
			
			autoSearch = true;
			// Default and current direction both start from the first language; loadSettings may
			// overwrite both with the saved direction.
			defaultDirection = LANGUAGE_1;
			direction = LANGUAGE_1;
			// Creating the renderer here also appends the result view to the main form, so it must
			// run after the search field is added.
			getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
					LANGUAGE_2.toLowerCase());
			pendingText = "";
			
			// Start the worker, once: startApp runs again when the midlet resumes
			if (worker == null) {
				worker = new DictionaryWorker();
				worker.setDictionary(this);
				// The worker must exist before loadSettings, which pauses or resumes it according to
				// the stored auto-search flag.
				worker.startAt((short) 0);
			}
			
			// Load settings from storage
			loadSettings();

			// Show the splash screen or the main form
			display.setCurrent(
					showSplash ? getSplashScreen() : mainForm);
		} catch (Exception ex) {
			Log.log("error in startApp:" + ex.toString());
		}
	}

	/**
	 * Pauses the application (not used).
	 */
	protected void pauseApp() {
	}

	/**
	 * Destroys the application by stopping the worker.
	 */
	protected void destroyApp(boolean unconditional) {
		// Stop the worker, and wake it if it waits for typing
		worker.shutdown();
		typingMonitor.post(1);
	}

	/**
	 * Gets (or creates) the splash screen
	 * @return A displayable containing the splash screen 
	 * with an Ok command set
	 */
	private Displayable getSplashScreen() {
		try {
			if (splashScreen == null) {
				Form splash = new Form("");

				// Add the image items
				splash.append(new ImageItem("\nSample Lexicon",
						Image.createImage("/splashFr.png"), 
						ImageItem.LAYOUT_CENTER, null));
				splash.append(new ImageItem("ExampleSoft\n"
						+ "for outsourcing solutions\n"
						+ "http://www.examplesoft.example/\n",
						Image.createImage("/NorraDex.png"), 
						ImageItem.LAYOUT_CENTER, null));

				// Add an empty item 
				Item emptyItem = new StringItem(null, "");
				emptyItem.setLayout(Item.LAYOUT_CENTER);
				splash.append(emptyItem);
				
				// Listen for taps
				splash.setCommandListener(this);
				splash.addCommand(ok);

				splashScreen = splash;
			}		
			return splashScreen;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Gets (or creates) the text renderer, adding the result view
	 * to the main form on first use.
	 * @return The text renderer
	 */
	private TwoLineLabel getTextRenderer() {
		if (textRenderer == null) {
			int destWidth = mainForm.getWidth();
			int destHeight = mainForm.getHeight() -
					searchField.getPreferredHeight() - 5;
			textRenderer =
				new TwoLineLabel(Display.getDisplay(this),
						Font.getDefaultFont());
			resultView = new DocumentItem(
					textRenderer, destWidth, destHeight);
			resultView.setListener(this);
			mainForm.append(resultView);
		}
		return textRenderer;
	}

	/**
	 * Handles command invocation.
	 */
	public void commandAction(Command command, Displayable parent) {
		try {
			if (command == exit) {
				destroyApp(false);
				notifyDestroyed();
			} else if (command == englishToFrench) {
				direction = LANGUAGE_1;
				// The old results are cleared before the new search runs, so the view never shows
				// results from the previous direction.
				resultView.setSource(null);
				
				getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
						LANGUAGE_2.toLowerCase());
				runSearch();
				refreshResults();
			} else if (command == frenchToEnglish) {
				direction = LANGUAGE_2;
				getTextRenderer().setKeys(LANGUAGE_2.toLowerCase(),
						LANGUAGE_1.toLowerCase());
				resultView.setSource(null);
				runSearch();
				refreshResults();
			} else if (command == about) {
				Display.getDisplay(this).setCurrent(getSplashScreen());
			} else if (command == settings) {
				if (settingsForm == null) {
					settingsForm = new SettingsForm(LANGUAGE_1, LANGUAGE_2);
					settingsForm.addCommand(ok);
					settingsForm.setCommandListener(this);
				}
				// Reads the renderer field directly; startApp has already created it, so it is not
				// null here.
				settingsForm.setFont(textRenderer.getBoldFont());
				settingsForm.setDirection(defaultDirection);
				settingsForm.setAutoSearch(autoSearch);
				settingsForm.setSplashScreen(showSplash);
				Display.getDisplay(this).setCurrent(settingsForm);
			} else if (command == ok && parent == settingsForm) {
				getTextRenderer().setBaseFont(settingsForm.getFont());
				autoSearch = settingsForm.isAutoSearch();
				showSplash = settingsForm.isSplashScreen();
				defaultDirection = settingsForm.getDirection();
				
				// Turning auto-search off pauses the worker, so typing no longer triggers searches
				// until it is turned back on.
				if (!autoSearch) {
					worker.pause();
				} else {
					worker.unpause();
				}
				
				// Serialize settings
				try {
					try {
						// The store is deleted and recreated so it holds exactly one record;
						// loadSettings reads records in a loop and the last one read wins.
						RecordStore.deleteRecordStore("settings");
					} catch (Exception e) {}
					
					RecordStore recordStore =
						RecordStore.openRecordStore("settings", true);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					// Record layout is int font size, UTF direction, boolean auto-search, boolean
					// splash; loadSettings reads the fields in this same order, so both must
					// change together.
					dos.writeInt(getTextRenderer().getBoldFont().getSize());
					dos.writeUTF(defaultDirection);
					dos.writeBoolean(autoSearch);
					dos.writeBoolean(showSplash);
					dos.flush();
					
					byte[] data = baos.toByteArray();
					try {
						recordStore.addRecord(data, 0, data.length);
					} finally {
						recordStore.closeRecordStore();
					}
					dos.close();
				} catch (RecordStoreFullException e) {
					Log.logError(e);
				} catch (RecordStoreNotFoundException e) {
					Log.logError(e);
				} catch (RecordStoreException e) {
					Log.logError(e);
				} catch (IOException e) {
					Log.logError(e);
				}
				
				// Return to main screen
				Display.getDisplay(this).setCurrent(mainForm);
			} else if (command == ok && parent == splashScreen) {
				Display.getDisplay(this).setCurrent(mainForm);
			} else if (command == ok && parent instanceof Alert) {
				// The only Alert given this listener is the error alert from showError, so
				// confirming it ends the midlet.
				notifyDestroyed();
			} 
		} catch (Exception ex) {
			Log.log("error in command:" + ex.toString());
		}
	}

	/**
	 * Invoked when the search text box is modified. In auto-search mode
	 * the typing monitor is notified of the change.
	 */
	public void itemStateChanged(Item item) {
		if (item == searchField) {
			// Get the current search term (might be null)
			String term = searchField.getString();
			if (term == null)
				term = "";
			
			// Only a real change is posted; an event that leaves the text unchanged does not wake
			// the typing monitor.
			if (!term.equals(pendingText)) {
				pendingText = term;
				if (autoSearch)
					typingMonitor.post(1);
			}
		}
	}

	/**
	 * Refreshes UI components based on the result of the last search.
	 */
	private synchronized void refreshResults() {
		resultView.setSource(result);
	}

	/**
	 * Searches the index and sets the handle to new results
	 * and marks the search term as now searched.
	 */
	private synchronized void runSearch() throws IOException {
		// Get the next search term (might be null)
		String term = searchField.getString();
		if (term == null) {
			result = null;
			searchedText = null;
		} else {
			result = dictionaryIndex.lookup(direction.toLowerCase(),
					term, searchHelper);
			searchedText = term;
		}
	}

	/**
	 * Loads settings (search direction, auto-search, splash screen,
	 * font size) from record store, if found.
	 */
	private void loadSettings() {
		try {
			RecordStore recordStore =
				RecordStore.openRecordStore("settings", false);
			try {
				RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
				while (re.hasNextElement()) {
					byte[] data = re.nextRecord();
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
					// Fields are read in the order commandAction writes them; a record in any other
					// layout ends in an IOException and the defaults set in startApp stay in place.
					int baseFontSize = dis.readInt();
					defaultDirection = dis.readUTF();
					autoSearch = dis.readBoolean();
					showSplash = dis.readBoolean();
					Font bold = getTextRenderer().getBoldFont();
					Font base = Font.getFont(bold.getFace(), bold.getStyle(),
							baseFontSize);
					getTextRenderer().setBaseFont(base);
					if (defaultDirection.equals(LANGUAGE_1)) {
						getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
								LANGUAGE_2.toLowerCase());
					} else {
						getTextRenderer().setKeys(LANGUAGE_2.toLowerCase(),
								LANGUAGE_1.toLowerCase());
					}
					direction = defaultDirection;
					if (autoSearch) {
						worker.unpause();
					} else {
						worker.pause();
					}
					dis.close();
				}
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			Log.logError(e);
		} catch (RecordStoreNotFoundException e) {
			Log.logError(e);
		} catch (RecordStoreException e) {
			Log.logError(e);
		} catch (IOException e) {
			Log.logError(e);
		}
	}

	/**
	 * Sets focus to the search text box.
	 */
	public final void focusSearchField() {
		Display.getDisplay(this).setCurrentItem(searchField);
	}
	

	/**
	 * Raise an error alert to notify the user of an error.
	 * @param message The detail message of the error.
	 */
	public final void showError(String message) {
		// The alert stays until the user confirms it with Ok, which commandAction handles by
		// ending the midlet.
		Alert alert = new Alert("Error in command",
				"error message:" + message.toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(this);
		alert.addCommand(ok);
		display.setCurrent(alert);
	}

	public final void onKeyEvent(int position, long time) {
		// Postpone the auto-search
		if (position == 1)
			lastKeyTime = time;
	}
	
	public final void onTick(int position, long millisNow)
			throws InterruptedException {
		switch (position) {
			case 0:
				// Position 0 blocks until a value is posted; a value of 1 (typed text changed)
				// sends the worker on to the search step.
				if (typingMonitor.awaitValue() == 1)
					worker.seek((short) 1);
				typingMonitor.clear();
				return;
			case 1:
				// If the term being typed wasn't searched yet run the search
				if ((searchedText == null) ^ (pendingText == null)
						|| !searchedText.equals(pendingText))
				{
					try {
						runSearch();
					} catch (IOException e) {
						e.printStackTrace();
						// The search can't run: stop the worker rather than retry it every tick
						worker.shutdown();
						showError(e.toString());
						return;
					}
					// Restarts the one second quiet period, so results are shown only once typing
					// has paused.
					lastKeyTime = System.currentTimeMillis();
				}
				else if (millisNow - lastKeyTime >= 1000) { 
					worker.seek((short) 0);
				} else {
					synchronized (typingMonitor) {
						// Sleeps for the rest of the second; a key at 5000 ms and a tick at 5300
						// ms gives a 700 ms wait, which a post to the monitor can cut short.
						typingMonitor.wait(1000 - (millisNow - lastKeyTime));
					}
					typingMonitor.clear();
				}
		}
	}

	public final void onRefresh(int position) {
		switch (position) {
			case 1:
				refreshResults();
				break;
		}
	}
	
	public static final String LANGUAGE_1 = "English";
	public static final String LANGUAGE_2 = "French";
}
