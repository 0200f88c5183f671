package com.norradex.dictionary;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

/**
 * Settings form for the font size, the default search direction, auto
 * search and the splash screen.
 */
public final class SettingsForm extends Form {
	private ChoiceGroup fontSizeGroup, directionGroup, optionsGroup;
	
	private final String sourceLanguage, targetLanguage;
	
	private Font font;
	
	public SettingsForm(String sourceLanguage, String targetLanguage) {
		super("Settings");

		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
		
		fontSizeGroup = new ChoiceGroup("Font Size", Choice.POPUP,
				new String[] {"Small", "Medium", "Large"}, null);
		directionGroup = new ChoiceGroup("Default Search Direction", 
				Choice.POPUP, new String[] {
						sourceLanguage + "->" + targetLanguage,
						targetLanguage + "->" + sourceLanguage},
				null);
		optionsGroup = new ChoiceGroup("", Choice.MULTIPLE, 
				new String[] { "Auto Search", "Splash Screen" }, null);

		
		append(fontSizeGroup);
		append(directionGroup);
		append(optionsGroup);
	}
	
	/**
	 * Gets the font size requested by the user.
	 * @return The font size
	 */
	public final Font getFont() {
		// Maps the popup position 0..2 to the matching Font size constant; setFont applies the
		// reverse mapping.
		int size = fontSizeGroup.getSelectedIndex();
		if (size == 0)
			size = Font.SIZE_SMALL;
		else if (size == 1)
			size = Font.SIZE_MEDIUM;
		else if (size == 2)
			size = Font.SIZE_LARGE;
		// Keeps the face and style of the font passed to setFont, so setFont must be called before
		// this.
		return Font.getFont(font.getFace(), font.getStyle(), size);
	}
	
	/**
	 * Sets the base font.
	 * @param font The base font
	 */
	public final void setFont(Font font) {
		this.font = font;
		// A size other than the three Font constants leaves the previous selection unchanged.
		switch (font.getSize()) {
			case Font.SIZE_SMALL:
				fontSizeGroup.setSelectedIndex(0, true);
				break;
			case Font.SIZE_MEDIUM:
				fontSizeGroup.setSelectedIndex(1, true);
				break;
			case Font.SIZE_LARGE:
				fontSizeGroup.setSelectedIndex(2, true);
				break;
		}
	}
	
	/**
	 * Sets whether auto-search mode is enabled
	 * @param autoSearch Whether auto-search mode is enabled
	 */
	public final void setAutoSearch(boolean autoSearch) {
		optionsGroup.setSelectedIndex(0, autoSearch);
	}
	
	/**
	 * Determines whether auto-search mode is enabled
	 * @return Whether auto-search mode is enabled
	 */
	public final boolean isAutoSearch() {
		boolean[] selected = new boolean[optionsGroup.size()];
		optionsGroup.getSelectedFlags(selected);
		// Index 0 is the Auto Search entry and index 1 is Splash Screen, matching the order given
		// in the constructor.
		return selected[0];
	}
	
	/**
	 * Sets whether the splash screen is shown
	 * @param showSplash Whether the splash screen is shown
	 */
	public final void setSplashScreen(boolean showSplash) {
		optionsGroup.setSelectedIndex(1, showSplash);
	}
	
	/**
	 * Determines whether the splash screen is shown
	 * @return Whether the splash screen is shown
	 */
	public final boolean isSplashScreen() {
		boolean[] selected = new boolean[optionsGroup.size()];
		optionsGroup.getSelectedFlags(selected);
		return selected[1];
	}
	
	/**
	 * Sets the direction for the dictionary midlet to use.
	 * 
	 * @param direction The direction
	 */
	public final void setDirection(String direction) {
		// Any value other than the source language selects the reverse direction.
		directionGroup.setSelectedIndex(direction.equals(sourceLanguage) ?
				0 : 1, true);
	}
	
	/**
	 * Gets the direction chosen by the user
	 * @return The language searched from
	 */
	public final String getDirection() {
		if (directionGroup.getSelectedIndex() == 0) {
			return sourceLanguage;
		} else {
			return targetLanguage;
		}
	}



	/**
	 * Gets the other language of the direction chosen by the user
	 * @return The language searched into
	 */
	public final String getOtherDirection() {
		if (directionGroup.getSelectedIndex() == 0) {
			return targetLanguage;
		} else {
			return sourceLanguage;
		}
	}
}
