package com.norradex.dictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
import unnamed.SelectionListener;
import unnamed.AccentFolder;
import unnamed.TwoLineLabel;

/**
 * Dictionary midlet that searches the terms typed into a search field
 * on a separate search thread.
 */
public class DictionaryWithAutoSearch extends MIDlet
		implements Runnable, CommandListener, ItemStateListener,
			SelectionListener 
{
	/**
	 * Helper passed to each dictionary lookup.
	 */
	private AccentFolder searchHelper = new AccentFolder();
	
	/**
	 * The index containing the dictionary entries.
	 */
	private DictionaryReader dictionaryIndex;

	private Command about, exit, settings, ok;
	private Command englishToGerman, germanToEnglish;
	private Form mainForm;
	private TextField searchField;
	private SettingsForm settingsForm;
	
	/**
	 * Whether auto-search mode is on
	 */
	private boolean autoSearch;

	/**
	 * Whether there's a search which needs to run, and whether the
	 * search thread keeps running
	 */
	private boolean searchPending, running;

	/**
	 * Handle to the search thread
	 */
	private Thread searchThread;

	/**
	 * The time of the last input event
	 */
	private long lastInputTime;

	/**
	 * The term which was last typed 
	 */
	private String lastQuery;

	/**
	 * Results from the last search.
	 */
	private PageSource result;
	
	/**
	 * Whether a search has been manually requested
	 */
	private boolean searchRequested;

	/**
	 * Term which was last searched.
	 */
	private String searchedText;

	private Displayable splashScreen;
	private boolean showSplash = true;
	
	private DocumentItem resultView;
	
	private TwoLineLabel textRenderer;
	
	// The direction requested by the user
	private String direction;

	/**
	 * Instantiates the midlet
	 */
	public DictionaryWithAutoSearch() {
		try {
			// Initialize UI
			if (mainForm == null) {
				mainForm = new Form("Sample Lexicon");
				
				// Menu commands
				
				ok = new Command("Ok", Command.STOP, 1);
				englishToGerman = new Command("English->German", 
						Command.OK, 1);
				germanToEnglish = new Command("German->English",
						Command.OK, 2);				
				
				settings = new Command("Settings", Command.SCREEN, 4);
				about = new Command("About", Command.HELP, 5);
				exit = new Command("Exit", Command.EXIT, 7);
				mainForm.addCommand(englishToGerman);
				mainForm.addCommand(germanToEnglish);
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
			
			// Initialize dictionary
			
			dictionaryIndex = new DictionaryReader("/dictionaryDe");
			
			// Initialize settings
			
			autoSearch = true;
			direction = LANGUAGE_1;
			getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
					LANGUAGE_2.toLowerCase());
			// A search is pending from the start only when auto-search is on; loadSettings may
			// reset this from the stored flag.
			searchPending = autoSearch;
			running = true;
			lastQuery = "";
			loadSettings();

			// Start the search thread
			searchThread = new Thread(this);
			// The thread starts only after the settings have loaded, so its first state sees the
			// final direction and auto-search values.
			searchThread.start();
			
		} catch (Exception ex) {
			mainForm.setTitle("Error loading index:" + ex);
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Shows the splash screen or the main form.
	 */
	protected void startApp() {
		Display.getDisplay(this).setCurrent(
				showSplash ? getSplashScreen() : mainForm);
	}
	
	/**
	 * Pauses the application (not used).
	 */
	protected void pauseApp() {}

	/**
	 * Destroys the application by stopping the search thread.
	 */
	protected void destroyApp(boolean unconditional) {

		// Stop the thread
		running = false;
		// Wakes the search thread if it is waiting, so it sees that running is false and leaves
		// its loop.
		synchronized (this) {
			notifyAll();
		}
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
						Image.createImage("/splashDe.png"), 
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
			} else if (command == englishToGerman) {
				synchronized (this) {
					direction = LANGUAGE_1;
					
					getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
							LANGUAGE_2.toLowerCase());
					// The flag is set while holding the monitor that the thread waits on, so state
					// 0 sees the request as soon as it wakes.
					searchRequested = true;
					notify();
				}
			} else if (command == germanToEnglish) {
				synchronized (this) {
					direction = LANGUAGE_2;
					getTextRenderer().setKeys(LANGUAGE_2.toLowerCase(),
							LANGUAGE_1.toLowerCase());
					searchRequested = true;
					notify();
				}
			} else if (command == about) {
				Display.getDisplay(this).setCurrent(getSplashScreen());
			} else if (command == settings) {
				if (settingsForm == null) {
					settingsForm = new SettingsForm(LANGUAGE_1, LANGUAGE_2);
					settingsForm.addCommand(ok);
					settingsForm.setCommandListener(this);
				}
				settingsForm.setFont(getTextRenderer().getBoldFont());
				settingsForm.setDirection(direction);
				settingsForm.setAutoSearch(autoSearch);
				settingsForm.setSplashScreen(showSplash);
				Display.getDisplay(this).setCurrent(settingsForm);
			} else if (command == ok && parent == settingsForm) {
				getTextRenderer().setBaseFont(settingsForm.getFont());
				autoSearch = settingsForm.isAutoSearch();
				showSplash = settingsForm.isSplashScreen();
				direction = settingsForm.getDirection();

				// Unlike the other midlet, saving settings also switches the current direction at
				// once.
				getTextRenderer().setKeys(settingsForm.getDirection().toLowerCase(), settingsForm.getOtherDirection().toLowerCase());

				// Serialize settings
				try {
					try {
						RecordStore.deleteRecordStore("settings");
					} catch (Exception e) {}

					RecordStore recordStore =
						RecordStore.openRecordStore("settings", true);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(getTextRenderer().getBoldFont().getSize());
					dos.writeUTF(direction);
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
				} catch (RecordStoreNotFoundException e) {
				} catch (RecordStoreException e) {
				} catch (IOException e) {
				}
				Display.getDisplay(this).setCurrent(mainForm);
			} else if (command == ok && parent == splashScreen) {
				Display.getDisplay(this).setCurrent(mainForm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Invoked when the search text box is modified. The search thread
	 * is notified of a change so it can refresh the search.
	 */
	public void itemStateChanged(Item item) {
		try {
			if (item == searchField) {
				// Get the current search term (might be null)
				String term = searchField.getString();
				if (term == null)
					term = "";
				if (!term.equals(lastQuery)) {
					lastQuery = term;
					if (autoSearch) {
						// Records the input time that state 3 uses to measure the one second quiet
						// period.
						searchPending = autoSearch;
						lastInputTime = System.currentTimeMillis();
					} else {
						searchPending = false;
					}
					// Wakes the search thread in either case; with searchPending false, state 0
					// just goes back to waiting.
					synchronized (this) {
						notify();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes UI components based on the result of the last search.
	 */
	private void refreshResults() {
		resultView.setSource(result);
	}

	/**
	 * Searches the index and sets the handle to new results (not thread safe)
	 * and marks the search term as now searched.
	 */
	private void runSearch() throws IOException {
		// Get the next search term (might be null)
		String term = searchField.getString();
		if (term == null) {
			result = null;
			searchedText = null;
		} else {
			result = dictionaryIndex.lookup(direction.toLowerCase(), term, searchHelper);
			searchedText = term;
		}
	}

	/**
	 * Search thread, run as a small state machine:
	 * State 0 waits for input or a manual search request; a manual request
	 *    is searched and shown at once, pending input moves on to state 1.
	 * State 1 searches until the typed term has been searched, then moves
	 *    to state 3 (or back to state 0 when no search is pending).
	 * State 3 waits until a second has passed since the last input and then
	 *    shows the results, or goes back to state 1 on new input.
	 */
	public void run() {
		// There is no state 2; the thread only ever moves through states 0, 1 and 3.
		int state = 0;
		lastInputTime = System.currentTimeMillis();
		try {
			while (running) {
				switch (state) {
					case 0: {
						// Suspend and wait for next search event
						boolean triggerSearchNow = false;
						synchronized (this) {
							try {
								// Waits with no timeout, so the thread needs a notify from typing,
								// a command or destroyApp to continue; what came while it was busy
								// is taken at once.
								if (running && !searchRequested && (!searchPending
										|| lastQuery.equals(searchedText != null ? searchedText : "")))
									wait();
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							if (searchRequested) {
								triggerSearchNow = true;
								searchRequested = false;
							}
						}
						
						if (triggerSearchNow) {
							runSearch();
							refreshResults();
						} else if (searchPending) {
							state = 1;
						}
						break;
					}
					case 1: {
						String text;
						String query;
						// New input -> search again
						do {
							text = searchedText != null ?
									searchedText : "";
							query = lastQuery != null ?
									lastQuery : "";
							
							// If the term being typed wasn't searched yet run the search
							if (!text.equals(query)) {
								runSearch();
							}
						} while (searchPending && !text.equals(query));

						// Last typed word was searched with no new input
						if (searchPending && text.equals(query)) {
							state = 3;
						} else if (!searchPending) {
							state = 0;
						}
						break;
					}
					case 3: {
						// Suspend and wait for next search event if still within timeout
						long millisNow;
						// With the last input at 5000 ms and now at 5400 ms, the thread waits up
						// to 600 ms; new input cuts the wait short through notify.
						if ((millisNow = System.currentTimeMillis())
								< lastInputTime + 1000) {
							synchronized (this) {
								try {
									wait(lastInputTime + 1000 - millisNow);
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
							millisNow = System.currentTimeMillis();
						}
						// Still inside the quiet period means new input arrived, so the results
						// are not shown yet.
						boolean yield = millisNow < lastInputTime + 1000;

						// Process input or return to await input
						if (yield && searchPending) {
							state = 1;
							continue;
						} else if (yield && !searchPending) {
							state = 0;
							continue;
						}
						if (!yield) {
							refreshResults();
							state = 0;
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Display.getDisplay(this).getCurrent().setTitle(ex.toString());
		}
	}

	/**
	 * Loads settings (search direction, auto-search, font size) from
	 * record store, if found.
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
					int baseFontSize = dis.readInt();
					String savedDirection = dis.readUTF();
					Font bold = getTextRenderer().getBoldFont();
					Font base = Font.getFont(bold.getFace(), bold.getStyle(),
							baseFontSize);
					getTextRenderer().setBaseFont(base);
					this.direction = savedDirection;
					if (savedDirection.equals(LANGUAGE_1)) {
						getTextRenderer().setKeys(LANGUAGE_1.toLowerCase(),
								LANGUAGE_2.toLowerCase());
					} else {
						getTextRenderer().setKeys(LANGUAGE_2.toLowerCase(),
								LANGUAGE_1.toLowerCase());
					}
					this.autoSearch = dis.readBoolean();
					showSplash = dis.readBoolean();
					// Sets the startup search flag from the stored setting.
					searchPending = autoSearch;
					dis.close();
				}
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Sets focus to the search text box.
	 */
	public final void focusSearchField() {
		Display.getDisplay(this).setCurrentItem(searchField);
	}
	
	public static final String LANGUAGE_1 = "English";
	public static final String LANGUAGE_2 = "German";
}
