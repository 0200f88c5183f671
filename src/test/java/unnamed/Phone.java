package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet in MicroEmulator, headless and in-process, and works it as a user would: picks
 * commands, types into the search field and reads what the result view draws.
 */
public final class Phone
{
	public static MIDlet midlet;
	
	static {
		try {
			// the host keeps its settings and record stores under user.home
			System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/** Starts the MIDlet, its record stores in "memory" or in a "file" kept between starts. */
	public static MIDlet start(String midletClass, String rms)
		throws Exception
	{
		// A MIDlet left from an earlier start is kept here so that it is not taken for the new
		// one.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		// The host runs on its own thread so that this one can poll for the MIDlet.
		new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, midletClass})).start();
		// 200 checks 50 ms apart allow about ten seconds for the MIDlet to start and set its first
		// screen.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != before && midlet != null && Display.getDisplay(midlet).getCurrent() != null)
				return midlet;
		}
		throw new AssertionError("no MIDlet started");
	}
	
	/** Starts the MIDlet with its record stores in memory and leaves its splash form with Ok. */
	public static MIDlet startToMainForm(String midletClass)
		throws Exception
	{
		start(midletClass, "memory");
		pick("Ok");
		return midlet;
	}
	
	/** The screen on show, once the host has set it. */
	public static Displayable current()
		throws InterruptedException
	{
		// Every call sleeps 300 ms, so each pick, type and shown costs at least that much.
		Thread.sleep(300);
		return Display.getDisplay(midlet).getCurrent();
	}
	
	public static Vector<String> commands()
		throws Exception
	{
		Vector<String> labels = new Vector<>();
		for (Object command : commandsOf(current())) {
			labels.add(((Command)command).getLabel());
		}
		return labels;
	}
	
	/** Picks a command of the screen on show, as its soft keys or menu do. */
	public static void pick(String label)
		throws Exception
	{
		Displayable screen = current();
		for (Object command : commandsOf(screen)) {
			if (((Command)command).getLabel().equals(label)) {
				// MIDP has no public getter for a screen's listener, so it is reached by
				// reflection, as the commands are in commandsOf.
				Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
				listener.setAccessible(true);
				((CommandListener)listener.invoke(screen)).commandAction((Command)command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen.getTitle());
	}
	
	/** Types the text into the main form's search field. */
	public static void type(String text)
		throws Exception
	{
		// The search field has to be the form's first item, and the result view its second.
		TextField field = (TextField)((Form)current()).get(0);
		field.setString(text);
		// setString alone does not reach the form's ItemStateListener; this hands the change on as
		// typing would.
		field.notifyStateChanged();
	}
	
	public static DocumentItem resultView()
		throws Exception
	{
		return (DocumentItem)((Form)current()).get(1);
	}
	
	/** The texts that the result view draws, one after another. */
	public static String shown()
		throws Exception
	{
		DocumentItem view = resultView();
		Drawing g = new Drawing();
		// -1 asks for each preferred size with no lock on the other dimension.
		view.paint(g, view.getPrefContentWidth(-1), view.getPrefContentHeight(-1));
		return g.texts.toString().trim();
	}
	
	/** Waits up to five seconds for the result view to show the texts. */
	public static String awaitShown(String texts)
		throws Exception
	{
		// The last shown text is returned even when it never matched, so the caller's assertion
		// reports it.
		for (int i = 0; i < 50 && ! shown().equals(texts); i++) {
			Thread.sleep(100);
		}
		return shown();
	}
	
	/**
	 * Hands an up or down key to the result view as a MIDP host does to a focused CustomItem
	 * (MicroEmulator 2.0.4 gives a CustomItem no focus); false when the focus leaves it.
	 */
	public static boolean key(int direction)
		throws Exception
	{
		return resultView().traverse(direction, 0, 0, new int[4]);
	}
	
	private static Vector commandsOf(Displayable screen)
		throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector)commands.invoke(screen);
	}
	
	/** A Graphics that keeps the texts drawn, and where and in which style each is. */
	public static final class Drawing extends Graphics
	{
		public final StringBuilder texts = new StringBuilder();
		/**
		 * Each place is {x, y, font style}, in the same order as the texts.
		 */
		public final Vector<int[]> places = new Vector<>();
		private Font font;
		
		public void setFont(Font font_)
		{
			font = font_;
		}
		
		public Font getFont()
		{
			return font;
		}
		
		/**
		 * Colours and fills are dropped; only text is recorded.
		 */
		public void setColor(int rgb)
		{
		}
		
		public void fillRect(int x, int y, int width, int height)
		{
		}
		
		public void drawString(String text, int x, int y, int anchor)
		{
			texts.append(text).append(' ');
			// The translation is added so that places are relative to the item; setFont has to
			// come before any drawString.
			places.add(new int[] {x + getTranslateX(), y + getTranslateY(), font.getStyle()});
		}
	}
}
