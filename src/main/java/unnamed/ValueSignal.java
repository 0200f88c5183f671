/*
 * Hands an int between threads: post stores it and wakes waiters, awaitValue blocks until a value
 * is posted, and clear makes later waits block again.
 */
package unnamed;

public final class ValueSignal
{
	private int value;
	private boolean signaled;
	
	public final synchronized void post(int value_)
	{
		signaled = true;
		value = value_;
		notifyAll();
	}
	
	public final synchronized int awaitValue()
	{
		try {
			while ( ! signaled) {
				wait();
			}
			// Repeated waits return the last posted value until clear is called.
			return value;
		}
		catch (InterruptedException e) {
			throw ValueSignal.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public final synchronized void clear()
	{
		signaled = false;
		notifyAll();
	}
	
	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
		throws T
	{
		throw (T) thrown;
	}
}
