/*
 * Shows a PageSource as a scrolling list in a form and moves through it with the up and down keys.
 * setSource sets the scroll back to position zero. paint starts at top and has the TwoLineLabel
 * draw each non-null page below the one before, until the height or the source runs out. traverse
 * and nextEntry skip null positions. Moving up past the first page hands the focus back through
 * the SelectionListener.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
	Shows a PageSource's pages one under another, drawn by a TwoLineLabel, from the entry at the
	top; the up and down keys scroll.
*/

public final class DocumentItem extends CustomItem
{
	private TwoLineLabel renderer;
	private int width;
	private int height;
	
	private SelectionListener listener;
	private PageSource source;
	/**
	 * The position of the first page drawn: zero after setSource, otherwise a position that holds
	 * a page.
	 */
	private int top;
	/**
	 * Set while the item holds the focus; it is cleared by traverseOut.
	 */
	private boolean traversing;
	
	public DocumentItem(TwoLineLabel renderer_, int width_, int height_)
	{
		super(null);
		renderer = renderer_;
		width    = width_;
		height   = height_;
	}
	
	public final void setListener(SelectionListener listener_)
	{
		listener = listener_;
	}
	
	public final void setSource(PageSource source_)
	{
		source = source_;
		top    = 0;
		repaint();
	}
	
	protected final int getMinContentWidth()
	{
		return width;
	}
	
	protected final int getMinContentHeight()
	{
		return height;
	}
	
	protected final int getPrefContentWidth(int height_)
	{
		return width;
	}
	
	protected final int getPrefContentHeight(int width_)
	{
		return height;
	}
	
	protected final void paint(Graphics g, int w, int h)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		
		int y = 0;
		try {
			for (int pos = top; source != null && pos < source.size() && y < h; pos++) {
				RecordTable row = source.page(pos);
				if (row != null) {
					g.translate(0, y);
					// The translation lets the renderer draw at its own origin. It gets the height
					// still free and returns the height it used, which moves y down.
					int rowHeight = renderer.drawLabel(row, g, w, h - y);
					g.translate(0, -y);
					y += rowHeight;
				}
			}
		}
		catch (IOException e) {
			Log.logError(e);
		}
	}
	
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout)
	{
		// The first call after the focus arrives only takes the focus and does not scroll.
		if ( ! traversing) {
			traversing = true;
			return true;
		}
		try {
			if (dir == Canvas.DOWN) {
				// Searching from top + 1 skips null positions, so with pages at 0 and 8, DOWN from
				// 0 lands on 8. At the last page top stays put.
				int next = nextEntry(top + 1, 1);
				if (next != -1) {
					top = next;
				}
			}
			else if (dir == Canvas.UP) {
				int previous = nextEntry(top - 1, -1);
				// Nothing above top: the listener is told to focus the search field, and false
				// lets the focus leave this item.
				if (previous == -1) {
					listener.focusSearchField();
					return false;
				}
				top = previous;
			}
		}
		catch (IOException e) {
			Log.logError(e);
		}
		// Reached on DOWN, on a successful UP and on any other direction, which changes nothing
		// but still repaints.
		repaint();
		return true;
	}
	
	protected final void traverseOut()
	{
		traversing = false;
	}
	
	// the first position from pos on, going by step, that has a page, or -1
	private int nextEntry(int pos, int step)
		throws IOException
	{
		for (; source != null && pos >= 0 && pos < source.size(); pos += step) {
			if (source.page(pos) != null)
				return pos;
		}
		return -1;
	}
}
