package com.valvatia.builders.webapp.methods;

// ****************************************************************************************
/**
 * This class provides paging links for use in the "Java start tag" form of the
 * User-Defined Html Rendering Method for a Paging Assistant variable.
 */
// ****************************************************************************************
public class PagingLinks
{
	protected PagingAssistant assistant;
	protected int maxLinks = 3;

	public static final int LEFT = -1;
	public static final int CENTER = 0;
	public static final int RIGHT = 1;

	protected int where = CENTER;

	public PagingLinks()
	{
	}

	public PagingLinks(PagingAssistant assistant)
	{
		this.assistant = assistant;
	}

	public String getLeftPages()
	{
		int curPg = assistant.getCurrentPage();
		int[] range = getDisplayRange();
		int start = range[0];
		// Pages are listed 1-based, so the zero-based current index is the displayed number of the
		// page before it.
		int end = curPg;
		String pglst = "";
		String sep = "";
		for (int i = start; i <= end; i++)
		{
			pglst += sep + i;
			sep = ",";
		}
		return pglst;
	}

	public String getCurrentPage()
	{
		return "" + (assistant.getCurrentPage() + 1);
	}

	public String getRightPages()
	{
		int curPg = assistant.getCurrentPage();
		int[] range = getDisplayRange();
		// Index + 2 is the displayed number of the page after the current one.
		int start = curPg + 2;
		int end = range[1];

		String pglst = "";
		String sep = "";
		for (int i = start; i <= end; i++)
		{
			pglst += sep + i;
			sep = ",";
		}
		return pglst;
	}

	public int getMaxLinks()
	{
		return maxLinks;
	}

	/**
	 * Sets the max # of links to display on page. 
	 * @param maxLinks the max number of links; a negative value uses the row
	 *                 count.
	 */
	public void setMaxLinks(int maxLinks)
	{
		if (maxLinks < 0)
			this.maxLinks = assistant.getRowCount();
		else
			this.maxLinks = maxLinks;
	}

	public void setCurrentPage(String pgno)
	{
		int curPg = 0;
		try
		{
			curPg = Integer.parseInt(pgno);
			// Input is 1-based; 0 or negative values go through unchanged and the assistant clamps
			// them to 0, and text that is not a number leaves the page as it is.
			if (curPg >= 1)
			{
				curPg--;
			}
		}
		catch (Exception e)
		{
			return;
		}
		assistant.setCurrentPage(curPg);
	}

	protected int getPageCount()
	{
		double nrows = (double) assistant.getRowCount();
		double nrowsPerPage = (double) assistant.getRowsPerPage();
		double nPages = nrows / nrowsPerPage;
		// Partial pages round up: 10 rows at 4 per page give 3.
		return (int) Math.ceil(nPages);
	}

	protected int[] getDisplayRange()
	{
		int maxPage = getPageCount();
		int curPg = assistant.getCurrentPage() + 1;
		int nSideLinks = maxLinks / 2;
		int nLeftSideLinks = nSideLinks;
		int nRightSideLinks = 0;
		// An odd maxLinks splits evenly around the current page; an even one puts one fewer link
		// on the right.
		if ((maxLinks % 2) == 1)
			nRightSideLinks = nLeftSideLinks;
		else
			nRightSideLinks = nLeftSideLinks - 1;

		int low = curPg - nLeftSideLinks;
		int high = curPg + nRightSideLinks;

		if (low <= 0) // If bottom pages can't be displayed,
		{ // extend display to the right.
			// Shifts the window right: maxLinks 3, page 1 of 5 gives low 0 and high 2, which
			// become 1 and 3.
			high -= low - 1;
			low = 1;
		}
		if (high > maxPage) // If top pages can't be displayed,
		{ // extend display to the left.
			low += maxPage - high;
			high = maxPage;
		}
		// With fewer pages than links the left shift can go below 1, so low is held at 1.
		low = Math.max(1, low);
		return new int[] { low, high };
	}
}
