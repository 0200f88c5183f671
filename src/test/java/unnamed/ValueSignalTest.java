/*
 * Checks that ValueSignal keeps a posted value for every awaitValue until clear. After that,
 * awaitValue blocks until the next post.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueSignalTest
{
	@Test
	public void awaitValueReturnsAPostedValueAndAfterClearBlocksUntilTheNextPost()
		throws Exception
	{
		ValueSignal signal = new ValueSignal();
		signal.post(1);
		assertEquals(1, signal.awaitValue());
		assertEquals(1, signal.awaitValue());
		
		signal.clear();
		int[] seen = new int[1];
		Thread waiter = new Thread(() -> seen[0] = signal.awaitValue());
		waiter.start();
		waiter.join(300);
		// The waiter still being alive after 300 ms shows that it blocks.
		assertTrue(waiter.isAlive());
		signal.post(2);
		waiter.join(1000);
		assertFalse(waiter.isAlive());
		assertEquals(2, seen[0]);
	}
}
