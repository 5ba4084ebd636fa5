/*
 * Keeps a static error slot and a set of timers that compare a caller-supplied millisecond time
 * with baselines taken when the class loads. The tick checks move their baseline to the given time
 * whenever they return true, so polled with the current time each fires at most once per period;
 * the since-start and interval checks never move theirs. Every check uses a strict comparison, so
 * exactly one period is not enough.
 */
import javax.microedition.lcdui.Graphics;

public class Throttle
{
	public static boolean hasError    = false;
	public static String errorMessage = ""; // 정보 메시지 
    public static Exception lastError = null;
	
	public static long lastSecondTick     = System.currentTimeMillis();
	public static long lastHalfSecondTick = System.currentTimeMillis();
	public static long lastSecondCheck    = System.currentTimeMillis();
	public static long lastThreeSecondTick= System.currentTimeMillis();
	public static long secondStartTick      = System.currentTimeMillis();
	public static long threeSecondStartTick = System.currentTimeMillis();
    public static long intervalMillis     = 300;
	public static long intervalStartTick  = System.currentTimeMillis();
	
	public static void printMemoryUsage()
	{
		Runtime rt = Runtime.getRuntime();
		// Prints total and used memory in kilobytes; used is total/1024 minus free/1024, each
		// quotient truncated first.
		System.out.println("T:"+rt.totalMemory()/1024+" |U : "+(rt.totalMemory()/1024-rt.freeMemory()/1024));
	}
	public static void setError(String errorMsg, Exception e)
     {
        // Stores the message and exception for later display; nothing in this class clears
        // hasError.
        hasError = true;
        errorMessage = errorMsg;
        lastError = e;
        
    }
	public static boolean isSecondDue(Graphics g, long currentTime)
	{
	    // With lastSecondTick at 0, a time of 1000 returns false, while 1001 returns true and
	    // makes 1001 the new baseline.
	    if ((currentTime - lastSecondTick) > 1000L)
		{
    		lastSecondTick = currentTime;
    		return true;
	    }
        return false;
    }
	
	public static boolean isHalfSecondDue( Graphics g, long currentTime )
	{
		if( (currentTime-lastHalfSecondTick)> 500 )
		{
			lastHalfSecondTick = currentTime;
			return true;
		}
		return false;
	}
    /**
     * Keeps its own baseline, so it and isSecondDue fire independently even when called with the
     * same time.
     */
    public static boolean isSecondPassed(long currentTime)
    {
    	 if( (currentTime-lastSecondCheck)>1000)
    	   {
    		 lastSecondCheck = currentTime;
    		 return true;
    	   }
         return false;
    }
    
    public static boolean isThreeSecondsPassed( long currentTime )
    {
    	if( (currentTime-lastThreeSecondTick)>3000)
    	   {
    		 lastThreeSecondTick = currentTime;
    		 return true;
    	   }
    	return false;
    }
    
    /**
     * 기준 시각은 갱신하지 않는다
     */
    public static boolean hasSecondElapsedSinceStart( long currentTime )
    {
    	if((currentTime-secondStartTick) > 1000)
    		return true;
    	return false;
    }
    
    /**
     * 기준 시각은 갱신하지 않는다
     */
    public static boolean hasThreeSecondsElapsedSinceStart( long currentTime )
    {
    	if((currentTime-threeSecondStartTick) > 3000)
    		return true;
    	return false;
    }
    
    public static boolean hasIntervalElapsed( long currentTime )
    {
    	// intervalMillis is public and 300 by default; only an assignment to intervalStartTick
    	// restarts the interval.
    	if((currentTime-intervalStartTick) > intervalMillis)
    		return true;
    	return false;
    }
}
