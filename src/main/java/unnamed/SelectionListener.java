package unnamed;

/**
	Told by a DocumentItem when the focus moves up out of it.
*/

public interface SelectionListener
{
	void focusSearchField();
}
