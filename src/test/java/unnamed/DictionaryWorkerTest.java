/*
 * Checks DictionaryWorker's thread control: pausing before startAt keeps the thread waiting,
 * unpause lets it run, shutdown ends it even while paused, and startAt stores its start position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class DictionaryWorkerTest
{
	@Test
	public void pauseHoldsTheWorkerUnpauseReleasesItAndShutdownEndsItWhilePaused()
		throws Exception
	{
		DictionaryWorker worker = new DictionaryWorker();
		worker.pause();
		worker.startAt((short) 0);
		// The 200 ms sleeps give the thread time to reach or leave its wait.
		Thread.sleep(200);
		assertEquals(Thread.State.WAITING, worker.getState());
		
		worker.unpause();
		Thread.sleep(200);
		assertNotEquals(Thread.State.WAITING, worker.getState());
		
		worker.pause();
		Thread.sleep(200);
		assertEquals(Thread.State.WAITING, worker.getState());
		worker.shutdown();
		worker.join(1000);
		assertFalse(worker.isAlive());
	}
	
	@Test
	public void startAtStartsFromTheGivenPosition()
		throws Exception
	{
		DictionaryWorker worker = new DictionaryWorker();
		worker.pause();
		worker.startAt((short) 1);
		// position is private, so reflection reads it.
		Field position = DictionaryWorker.class.getDeclaredField("position");
		position.setAccessible(true);
		assertEquals((short) 1, position.get(worker));
		worker.shutdown();
	}
}
