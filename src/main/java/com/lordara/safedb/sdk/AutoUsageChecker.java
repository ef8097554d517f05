/*
 * Prints the SDK usage check result on a daemon Timer, first one second after startBatch and then
 * every periodMin minutes.
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.util.TimerTask;

/**
 * SafeDB SDK 사용량 체크 모듈.
 *
 */
public class AutoUsageChecker { 
	private java.util.Timer timer = null; 
    private SafeDBConfigManager sm;

    /**
     * The interval is periodMin minutes.
     */
    public void startBatch(int periodMin){
	  if (timer != null)throw new IllegalStateException ("AutoUsageChecker is already started ");
	  // Milliseconds per minute; periodMin 3 gives a period of 180000 ms, and zero or less makes
	  // scheduleAtFixedRate throw IllegalArgumentException.
	  long deley = 1000*60;
	  timer = new java.util.Timer(true);
	  timer.scheduleAtFixedRate(new TimerTask(){
        public void run() {
          System.out.println("\n @ AutoUsageChecker : START !!! ");
		  System.out.println("\n @ AutoUsageChecker RESULT : "+usageCheck());
		  System.out.println("\n @ AutoUsageChecker : END !!! ");
		}}, 1000, (periodMin * deley));
    }  

	final boolean usageCheck(){
	  return sm.getSimpleSafeDB().usageCheck();
	}

  public AutoUsageChecker(SafeDBConfigManager sm){ 
	this.sm = sm;
  }
}
