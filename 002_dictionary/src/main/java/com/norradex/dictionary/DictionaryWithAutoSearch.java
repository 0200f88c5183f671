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

import unnamed.DictionaryIndex;
import unnamed.LookupResult;
import unnamed.LookupState;
import unnamed.ResultView;
import unnamed.ResultViewListener;
import unnamed.TextRenderer;

/**
 * Runs lookups on its own worker thread. It moves between idle (0), searching (1) and waiting for
 * the quiet period (3), and uses this object's monitor to wake the worker.
 */
public class DictionaryWithAutoSearch extends MIDlet implements Runnable,
		CommandListener, ItemStateListener, ResultViewListener {
	private Form mainForm;
	private Command englishToSpanishCommand;
	private Command spanishToEnglishCommand;
	private TextField searchField;
	private Command aboutCommand;
	private Command exitCommand;
	private Command okCommand;
	private Command settingsCommand;
	private SettingsForm settingsForm; // Form used to show settings
	private LookupState lookupState = new LookupState();
	private DictionaryIndex dictionaryIndex;
	private boolean autoSearchPending;
	private boolean autoSearch;
	private boolean running;
	private Thread worker;
	private long lastInputTime;
	private String lastQuery;
	private LookupResult currentResult;
	private boolean lookupRequested;
	private String lastSearchedText;
	private Displayable splashScreen; // Form used to show splash screen
	private boolean showSplash = true;
	private TextRenderer textRenderer;
	private ResultView resultView;
	private String languageSetting;

	/**
	 * Creates the MIDlet.
	 */
	public DictionaryWithAutoSearch() {
		try {
			// If the form has not been initialized then do it now.
			if (mainForm == null) {
				mainForm = new Form("Orion Lexicon");
				// Top commands
				okCommand = new Command("Ok", Command.STOP, 1);
				englishToSpanishCommand = new Command("English->Spanish",
						Command.OK, 1);
				mainForm.addCommand(englishToSpanishCommand);
				spanishToEnglishCommand = new Command("Spanish->English",
						Command.OK, 2);
				mainForm.addCommand(spanishToEnglishCommand);
				settingsCommand = new Command("Settings", Command.SCREEN, 4);
				mainForm.addCommand(settingsCommand);
				aboutCommand = new Command("About", Command.HELP, 5);
				mainForm.addCommand(aboutCommand);
				exitCommand = new Command("Exit", Command.EXIT, 7);
				mainForm.addCommand(exitCommand);
				// Main screen items
				searchField = new TextField("", "", 20, 0);
				searchField.setConstraints(TextField.NON_PREDICTIVE);
				mainForm.append(searchField);
				// Command listeners
				mainForm.setCommandListener(this);
				mainForm.setItemStateListener(this);
			}
			// Load the dictionary index
			dictionaryIndex = new DictionaryIndex("/dictionarySp");
			autoSearch = true;
			languageSetting = "English";
			getTextRenderer().setLanguages("English".toLowerCase(),
					"Spanish".toLowerCase());
			// This is copied from autoSearch before loadSettings and again inside it, so a stored
			// setting replaces the default.
			autoSearchPending = autoSearch;
			running = true;
			lastQuery = "";
			loadSettings();
			// Start the search thread.
			worker = new Thread(this);
			worker.start();
		} catch (Exception x) {
			// If mainForm itself failed to be created, this line throws a NullPointerException out
			// of the constructor.
			mainForm.setTitle("Error loading index:" + x);
			x.printStackTrace();
		}
	}

	/**
	 * Shows the splash screen or the main form.
	 */
	protected void startApp() {
		Form display = mainForm;
		Display d = Display.getDisplay(this);
		// If the splash screen has to be displayed then do so.
		if (showSplash) {
			// The cast assumes the splash screen is a Form. A null returned when an image fails
			// makes the display null.
			display = (Form) getSplashScreen();
		}
		// Set the form as the current form.
		d.setCurrent(display);
	}

	/**
	 * Handles situations when the application is requested to pause.
	 */
	protected void pauseApp() {

	}

	/**
	 * Handles situations when the application is requested to end.
	 */
	protected void destroyApp(boolean unconditional) {
		// Signal the process thread to terminate.
		running = false;
		// Wake up the process thread if it is waiting.
		synchronized (this) {
			notifyAll();
		}
	}

	private Displayable getSplashScreen() {
		try {
			if (splashScreen == null) {
				Form splashForm = new Form("");
				splashForm.append(new ImageItem("\nOrion Lexicon", Image
						.createImage("/splashSp.png"), ImageItem.LAYOUT_CENTER,
						null));
				splashForm.append(new ImageItem(
						"OrionSoft\nfor outsourcing solutions\nhttp://www.orionsoft.example/\n",
						Image.createImage("/NorraDex.png"),
						ImageItem.LAYOUT_CENTER, null));
				StringItem space = new StringItem(null, "");
				space.setLayout(Item.LAYOUT_CENTER);
				splashForm.append(space);
				splashForm.setCommandListener(this);
				splashForm.addCommand(okCommand);
				splashScreen = splashForm;
			}
		} catch (IOException exc) {
			return null;
		}
		return splashScreen;
	}

	private TextRenderer getTextRenderer() {
		if (textRenderer == null) {
			int width = mainForm.getWidth();
			int height = mainForm.getHeight()
					- searchField.getPreferredHeight() - 5;
			textRenderer = new TextRenderer(Display.getDisplay(this),
					Font.getDefaultFont());
			resultView = new ResultView(textRenderer, width, height);
			resultView.setListener(this);
			mainForm.append(resultView);
		}
		return textRenderer;
	}

	/**
	 * Receives commands and handles them.
	 */
	public void commandAction(Command command, Displayable displayable) {
		try {
			// go to appropriate form
			if (command == exitCommand) {
				// Signal the process thread to terminate.
				destroyApp(false);
				notifyDestroyed();
			} else if (command == englishToSpanishCommand) {
				synchronized (this) {
					languageSetting = "English";
					getTextRenderer().setLanguages("English".toLowerCase(),
							"Spanish".toLowerCase());
					// The flag is set under the same lock the worker waits on, so a request made
					// before the worker is waiting is still seen the next time it wakes.
					lookupRequested = true;
					notify();
				}
			} else if (command == spanishToEnglishCommand) {
				synchronized (this) {
					languageSetting = "Spanish";
					getTextRenderer().setLanguages("Spanish".toLowerCase(),
							"English".toLowerCase());
					lookupRequested = true;
					notify();
				}

			} else if (command == aboutCommand) {
				Display.getDisplay(this).setCurrent(getSplashScreen());

			} else if (command == settingsCommand) {
				// Initialize the settings form.
				if (settingsForm == null) {
					settingsForm = new SettingsForm("English", "Spanish");
					settingsForm.addCommand(okCommand);
					settingsForm.setCommandListener(this);
				}
				// Set the form data.
				settingsForm.setFont(getTextRenderer()
						.getFont());
				settingsForm.setLanguage(languageSetting);
				settingsForm.setAutoSearch(autoSearch);
				settingsForm.setShowSplash(showSplash);
				// Set as current form.
				Display.getDisplay(this).setCurrent(settingsForm);
			} else if (command == okCommand && displayable == settingsForm) {
				getTextRenderer().setFont(settingsForm.getFont());
				autoSearch = settingsForm.isAutoSearch();
				showSplash = settingsForm.isShowSplash();
				languageSetting = settingsForm.getLanguage();
				getTextRenderer().setLanguages(settingsForm.getLanguage().toLowerCase(),
						settingsForm.getTargetLanguage().toLowerCase());
				try {
					try {
						// The store is deleted so that only the newest record is left in it.
						RecordStore.deleteRecordStore("settings");
					} catch (Exception exx) {
					}

					RecordStore rs1 = RecordStore.openRecordStore("settings",
							true);
					ByteArrayOutputStream bout1 = new ByteArrayOutputStream();
					DataOutputStream out1 = new DataOutputStream(bout1);
					out1.writeInt(getTextRenderer().getFont()
							.getSize());
					out1.writeUTF(languageSetting);
					out1.writeBoolean(autoSearch);
					out1.writeBoolean(showSplash);
					out1.flush();
					byte[] b1 = bout1.toByteArray();
					rs1.addRecord(b1, 0, b1.length);
					rs1.closeRecordStore();
					out1.close();
				} catch (RecordStoreFullException ex) {
				} catch (RecordStoreNotFoundException ex) {
				} catch (RecordStoreException ex) {
				} catch (IOException ex3) {
				}

				// Return to the main form.
				Display.getDisplay(this).setCurrent(mainForm);
			} else if (command == okCommand && displayable == splashScreen) {
				// Return to the main form.
				Display.getDisplay(this).setCurrent(mainForm);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Handler for item events for form.
	 */
	public void itemStateChanged(Item item) {
		try {
			if (item == searchField) {
				String text = searchField.getString();
				if (text == null) {
					text = "";
				}
				if (!text.equals(lastQuery)) {
					lastQuery = text;
					if (autoSearch) {
						// The pending flag and lastInputTime are set before notify, so the worker
						// reads the new input when it wakes.
						autoSearchPending = autoSearch;
						lastInputTime = System.currentTimeMillis();
					} else {
						autoSearchPending = false;
					}
					// Wake up the worker thread
					synchronized (this) {
						notify();
					}
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Shows the current lookup result in the result view.
	 */
	private void showResults() {
		resultView.setResult(currentResult);
	}

	/**
	 * Searches the index for the text of the search field and keeps the
	 * result.
	 */
	private void searchWord() {
		String text = searchField.getString();
		if (text == null) {
			currentResult = null;
			lastSearchedText = null;
			return;
		}
		currentResult = dictionaryIndex.lookup(
				languageSetting.toLowerCase(), text, lookupState);
		lastSearchedText = text;
	}

	/**
	 * Processes the search input.
	 */
	public void run() {
		int state = 0;
		lastInputTime = System.currentTimeMillis();
		try {
			while (running) {
				switch (state) {
				case 0: // Idle state
					boolean doSearch = false;
					synchronized (this) {
						// Suspend the thread until a change happens or until we
						// are stopped.
						try {
							// A plain wait() can miss a notify that arrived while the worker was
							// busy; it then sleeps until the next event.
							wait();
						} catch (InterruptedException exc) {
							exc.printStackTrace();
						}
						if (lookupRequested) {
							doSearch = true;
							lookupRequested = false;
						}
					}
					if (doSearch) { // User has requested manual lookup
						searchWord();
						showResults();
					} else {
						if (autoSearchPending) {
							state = 1;
						}
					}
					break;
				case 1: // Searching for typed word
					String typed;
					String searched;
					// Keeps looking up until the last searched text equals the latest query, so
					// edits typed during a lookup are picked up.
					do {
						// Perform lookup if necessary
						typed = (lastSearchedText == null) ? "" : lastSearchedText;
						searched = (lastQuery != null) ? lastQuery : "";
						if (!typed.equals(searched)) {
							searchWord();
						}
					} while (autoSearchPending && !typed.equals(searched));
					// If neither branch applies, the state stays at 1 and the loop runs again.
					if (autoSearchPending && typed.equals(searched)) {
						state = 3; // Waiting for input
					} else if (!autoSearchPending) {
						state = 0; // Idle
					}
					break;
				case 3: // Waiting for input
					long now = System.currentTimeMillis();
					boolean timeoutAlive;
					// The result is shown only after a full second with no input. For example,
					// input at t=5000 is displayed no earlier than t=6000.
					if (now < lastInputTime + 1000) {
						// Wait for the specified time
						synchronized (this) {
							try {
								wait(lastInputTime + 1000 - now);
							} catch (InterruptedException exc) {
								exc.printStackTrace();
							}
						}
						now = System.currentTimeMillis();
					}
					// timed out?
					timeoutAlive = (now < lastInputTime + 1000);
					if (timeoutAlive && autoSearchPending) {
						// Resumed because of new input
						state = 1;
					} else if (timeoutAlive && !autoSearchPending) {
						state = 0;
					} else if (!timeoutAlive) {
						// Timed out
						// Draw the viewport
						showResults();
						state = 0;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This reports the failure in the title of whatever screen is current, and the worker
			// then stops.
			Display.getDisplay(this).getCurrent().setTitle(e.toString());
		}
	}

	/**
	 * Loads settings.
	 */
	private void loadSettings() {
		RecordStore rs1 = null;
		RecordEnumeration re1 = null;
		try {
			rs1 = RecordStore.openRecordStore("settings", false);
			re1 = rs1.enumerateRecords(null, null, false);
			// Records are applied in order, so the last one enumerated wins.
			while (re1.hasNextElement()) {
				byte[] b = re1.nextRecord();
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(b));
				// The field order must match the writer in commandAction: int size, UTF language,
				// then the two booleans.
				int sz = in.readInt();
				languageSetting = in.readUTF();
				Font f = getTextRenderer().getFont();
				f = Font.getFont(f.getFace(), f.getStyle(), sz);
				getTextRenderer().setFont(f);
				if (languageSetting.equals("English")) {
					getTextRenderer().setLanguages(
							"English".toLowerCase(), "Spanish".toLowerCase());
				} else {
					getTextRenderer().setLanguages(
							"Spanish".toLowerCase(), "English".toLowerCase());
				}
				autoSearch = in.readBoolean();
				showSplash = in.readBoolean();
				// Reloading the settings also rearms the auto-search state of the worker.
				autoSearchPending = autoSearch;
				in.close();
			}
			rs1.closeRecordStore();
		} catch (RecordStoreFullException ex) {
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException ex) {
		} catch (IOException ex3) {
		}
	}

	/**
	 * Grabs the cursor on the search field.
	 */
	public final void focusSearchField() {
		Display.getDisplay(this).setCurrentItem(searchField);
	}
}
