package unnamed;

import com.norradex.dictionary.Dictionary;

/**
 * Runs a three-state loop on Dictionary: mode 0 calls onKeyEvent, 1 calls onTick, 2 calls
 * onRefresh. Each pass applies pendingMode, so a seek takes effect on the next pass.
 */
public final class DictionaryWorker extends Thread
{
	private byte mode;
	private byte pendingMode;
	
	private boolean paused;
	private Dictionary dictionary;
	private short      position;
	private short      pendingPosition;
	
	private long lastTime;
	private boolean stopped;
	
	public final synchronized void seek(short pos_)
	{
		pendingPosition = pos_;
		pendingMode   = 2;
		notifyAll();
	}
	
	public final void pause()
	{
		paused = true;
	}
	
	public final synchronized void unpause()
	{
		paused = false;
		notifyAll();
	}
	
	public final synchronized void shutdown()
	{
		stopped = true;
		notifyAll();
	}
	
	public final void run()
	{
		try {
			while ( ! stopped) {
				if (dictionary != null) {
					long now = System.currentTimeMillis();
					switch (mode) {
						case 0 : 
							lastTime = now;
							dictionary.onKeyEvent(position, now);
							break;
						case 1 :
							dictionary.onTick(position, now);
							break;
						case 2 :
							dictionary.onRefresh(position);
							break;
					}
				}
				
				synchronized (this) {
					// Blocks the worker between passes; unpause or shutdown wakes the wait and the
					// loop rechecks paused and stopped.
					if (paused) {
						while (paused && ! stopped) {
							wait();
						}
					}
					// A seek pass has just run onRefresh, so the new position is taken only after it,
					// before the onKeyEvent pass that follows.
					if (mode == 2) {
						position = pendingPosition;
					}
					// Transitions: 0 is followed by 1, 2 is followed by 0, and 1 stays 1 until
					// seek sets 2.
					mode = pendingMode;
					if (mode == 0) {
						pendingMode = 1;
					}
					else if (mode == 2) {
						pendingMode = 0;
					}
				}
				
				yield();
			}
		}
		
		catch (Exception e) {
			Log.logError(new RuntimeException("error in state machine " + e.toString()));
			e.printStackTrace();
		}
	}
	
	public final synchronized void startAt(short pos_)
	{
		// The worker starts from the given position in mode 0, so the first pass calls onKeyEvent and
		// records lastTime.
		position = pos_;
		mode     = 0;
		pendingMode = 1;
		super.start();
	}
	
	public final void setDictionary(Dictionary dictionary_)
	{
		dictionary = dictionary_;
	}
}
