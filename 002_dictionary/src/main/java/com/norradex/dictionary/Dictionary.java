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

import unnamed.DictionaryIndex;
import unnamed.ErrorLog;
import unnamed.LookupResult;
import unnamed.LookupState;
import unnamed.ResultView;
import unnamed.ResultViewListener;
import unnamed.SearchTimer;
import unnamed.SoundPlayer;
import unnamed.TextRenderer;

/**
 * MIDlet that looks words up as the user types, driven by state callbacks from the SoundPlayer;
 * instance lets other classes reach the running MIDlet.
 */
public class Dictionary extends MIDlet implements CommandListener,
		ItemStateListener, ResultViewListener {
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
	private boolean autoSearch;
	private String lastQuery;
	private LookupResult currentResult;
	private String lastSearchedText;
	private Displayable splashScreen; // Form used to show splash screen
	private boolean showSplash = true;
	private TextRenderer textRenderer;
	private ResultView resultView;
	private String languageSetting;
	private String currentLanguage;
	private Display display;

	private SoundPlayer soundPlayer;
	private long lastInputTime;
	static public Dictionary instance;

	public Dictionary() {
		// Publishing the instance here means the most recently constructed MIDlet wins if the
		// platform ever creates more than one.
		instance = this;
		display = Display.getDisplay(this);
	}

	/**
	 * Creates resources (the dictionary index) and displays the first screen.
	 */
	protected void startApp() {
		try {
			// If the form has not been initialized then do it now.
			if (mainForm == null) {
				mainForm = new Form("Orion Lexicon");
				// Top commands
				okCommand = new Command("Ok", Command.STOP, 1);
				englishToSpanishCommand = new Command("English->Spanish",
						Command.SCREEN, 1);
				mainForm.addCommand(englishToSpanishCommand);
				spanishToEnglishCommand = new Command("Spanish->English",
						Command.SCREEN, 2);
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
			currentLanguage = "English";
			getTextRenderer().setLanguages("English".toLowerCase(),
					"Spanish".toLowerCase());
			lastQuery = "";
			soundPlayer = new SoundPlayer();
			soundPlayer.setListener(this);
			// The player is started before loadSettings so that enable or disable calls made while
			// applying stored settings reach a live player.
			soundPlayer.start((short) 0);
			// Settings are loaded after the defaults above, so any stored record overrides them;
			// with no store the defaults stand.
			loadSettings();
			// getSplashScreen returns null when an image fails to load, so the splash can come up
			// as null here.
			display.setCurrent((showSplash) ? getSplashScreen() : mainForm);
		} catch (Exception x) {
			ErrorLog.logMessage("error in startApp:" + (x.toString()));
		}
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
		// soundPlayer is only assigned in startApp, so this throws if the MIDlet is destroyed
		// before it has started.
		soundPlayer.stop();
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

	/**
	 * Built lazily on first use, because it needs the form size and the search field height.
	 * Creating it also appends the result view to the main form.
	 */
	private TextRenderer getTextRenderer() {
		if (textRenderer == null) {

			int width = mainForm.getWidth();
			// The result view gets the space left under the search field, minus a 5 pixel margin.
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
			if (command == exitCommand) {
				destroyApp(false);
				notifyDestroyed();
			} else if (command == englishToSpanishCommand) {
				currentLanguage = "English";
				// The old result is cleared before the new lookup so the view never shows results
				// for the previous direction.
				resultView.setResult((LookupResult) null);
				getTextRenderer().setLanguages("English".toLowerCase(),
						"Spanish".toLowerCase());
				searchWord();
				showResults();
			} else if (command == spanishToEnglishCommand) {
				currentLanguage = "Spanish";
				getTextRenderer().setLanguages("Spanish".toLowerCase(),
						"English".toLowerCase());
				resultView.setResult((LookupResult) null);
				searchWord();
				showResults();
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
				settingsForm
						.setFont(this.textRenderer.getFont());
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

				if (!autoSearch) {
					soundPlayer.disable();
				} else {
					soundPlayer.enable();
				}

				try {
					try {
						// The store is deleted first so that it ends up holding exactly one
						// record, which loadSettings reads back.
						RecordStore.deleteRecordStore("settings");
					} catch (Exception exx) {
					}
					RecordStore rs1 = RecordStore.openRecordStore("settings",
							true);
					ByteArrayOutputStream bout1 = new ByteArrayOutputStream();
					DataOutputStream out1 = new DataOutputStream(bout1);
					// The field order here (int size, UTF language, boolean autoSearch, boolean
					// showSplash) must match the read order in loadSettings.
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
					ErrorLog.logException(ex);
				} catch (RecordStoreNotFoundException ex) {
					ErrorLog.logException(ex);
				} catch (RecordStoreException ex) {
					ErrorLog.logException(ex);
				} catch (IOException ex3) {
					ErrorLog.logException(ex3);
				}
				// Return to the main form.
				Display.getDisplay(this).setCurrent(mainForm);
			} else if (command == okCommand && displayable == splashScreen) {
				// Return to the main form.
				Display.getDisplay(this).setCurrent(mainForm);
			}

			else if (command == okCommand && displayable instanceof Alert) {
				// The only alert with okCommand is the one built by showError, so confirming an
				// error ends the application.
				notifyDestroyed();
			}
		} catch (Exception x) {
			ErrorLog.logMessage("error in command:" + (x.toString()));
		}
	}

	/**
	 * Handler for item events for form.
	 */
	public void itemStateChanged(Item item) {
		if (item == searchField) {
			String text = searchField.getString();
			if (text == null) {
				text = "";
			}
			if (!text.equals(lastQuery)) {
				lastQuery = text;
				if (autoSearch) {
					// Request 1 asks the timer to enter the searching state; the lookup itself
					// happens later in stateRunning, not on this UI event.
					pendingSearchTimer.setRequest(1);

				}
			}
		}

	}

	/**
	 * Shows the current lookup result in the result view.
	 */
	private synchronized void showResults() {
		resultView.setResult(currentResult);
	}

	/**
	 * Searches the index for the text of the search field and keeps the
	 * result.
	 */
	private synchronized void searchWord() {
		String text = searchField.getString();
		if (text == null) {
			currentResult = null;
			lastSearchedText = null;
			return;
		}
		currentResult = dictionaryIndex.lookup(currentLanguage
				.toLowerCase(), text, lookupState);
		lastSearchedText = text;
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
			while (re1.hasNextElement()) {
				byte[] b = re1.nextRecord();
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(b));
				// Must be read in the same order that commandAction writes the fields.
				int sz = in.readInt();
				languageSetting = in.readUTF();
				autoSearch = in.readBoolean();
				showSplash = in.readBoolean();

				Font f = getTextRenderer().getFont();
				// Only the size is restored; the face and style come from the current default
				// font.
				f = Font.getFont(f.getFace(), f.getStyle(), sz);
				getTextRenderer().setFont(f);

				// Any value other than "English" is treated as Spanish-to-English.
				if (languageSetting.equals("English")) {
					getTextRenderer().setLanguages(
							"English".toLowerCase(), "Spanish".toLowerCase());
				} else {
					getTextRenderer().setLanguages(
							"Spanish".toLowerCase(), "English".toLowerCase());
				}
				currentLanguage = languageSetting;

				if (autoSearch) {
					soundPlayer.enable();
				} else {
					soundPlayer.disable();
				}

				in.close();
			}
			rs1.closeRecordStore();
		} catch (RecordStoreFullException ex) {
			ErrorLog.logException(ex);
		} catch (RecordStoreNotFoundException ex) {
			ErrorLog.logException(ex);
		} catch (RecordStoreException ex) {
			ErrorLog.logException(ex);
		} catch (IOException ex3) {
			ErrorLog.logException(ex3);
		}
	}

	/**
	 * Grabs the cursor on the search field.
	 */
	public final void focusSearchField() {
		Display.getDisplay(this).setCurrentItem(searchField);
	}

	/**
	 * Pops up an error message.
	 */
	public final void showError(String error) {
		Alert alert = new Alert("Error in command", "error message:"
				+ error.toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(this);
		alert.addCommand(okCommand);
		display.setCurrent(alert);
	}

	private SearchTimer pendingSearchTimer = new SearchTimer();

	/**
	 * Stamps when state 1 began, which gives the reference point for the one second quiet period.
	 */
	public final void stateEntered(int id, long time) {
		if (id == 1) {
			lastInputTime = time;
		}
	}

	public final void stateRunning(int id, long time)
			throws InterruptedException {
		// check if should look up
		if (id == 0) {
			if (pendingSearchTimer.getRequest() == 1) {
				soundPlayer.setState((short) 1);
			}
			pendingSearchTimer.proceed();
		} else if (id == 1) {
			// The XOR is true when exactly one of the two strings is null. If both are null,
			// evaluation falls through to equals and throws.
			if ((lastSearchedText != null ^ lastQuery != null)
					|| !lastSearchedText.equals(lastQuery)) {
				searchWord();
				// A fresh lookup restarts the quiet period, so results wait until the text stays
				// the same for a full second.
				lastInputTime = System.currentTimeMillis();
			} else {
				if ((time - lastInputTime) > 1000) {
					// The user has not typed for a second
					soundPlayer.setState((short) 0);
				} else {
					// set to trigger after a second
					synchronized (pendingSearchTimer) {
						// Waits only for what is left of the second. For example, 300 ms after
						// input it waits 700 ms.
						pendingSearchTimer.wait(1000 - (time - lastInputTime));
					}
					pendingSearchTimer.proceed();
				}
			}
		}
	}

	/**
	 * Shows the results when state 1 ends.
	 */
	public final void stateLeft(int id) {
		if (id == 1) {
			showResults();
		}
	}
}
