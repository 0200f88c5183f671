package unnamed;

/**
	Writes messages and errors to the console.
*/

public final class Log
{
	public static void log(String message)
	{
		System.out.println(message);
	}
	
	public static void logError(Exception e)
	{
		// Prints only the exception's toString, with no stack trace.
		System.out.println("error: " + e.toString());
	}
}
