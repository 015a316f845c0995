package unnamed;

// the program's error log: messages go to standard error
public final class ErrorLog
{
    /**
     * Private so the class is used only through its static method.
     */
    private ErrorLog()
    {
    }

    // logs one message
    public static void log(String message)
    {
        System.err.println(message);
    }
}
