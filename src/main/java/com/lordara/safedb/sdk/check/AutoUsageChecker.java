package com.lordara.safedb.sdk.check;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoUsageChecker {
	private Timer timer = null;
	private SafeDBConfigManager sm;
	
	public void startBatch( int periodMin ) {
		if( timer != null ) {
			throw new IllegalStateException( "AutoUsageChecker is already started " );
		}
		
		long deley = 1 * 60 * 1000L ;
		
		timer = new Timer( true );
		// The first run comes after one second, then every periodMin minutes. A period of zero or
		// less makes scheduleAtFixedRate throw IllegalArgumentException.
		timer.scheduleAtFixedRate( new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("\n @ AutoUsageChecker : START !!! ");
				System.out.println("\n @ AutoUsageChecker RESULT : " + usageCheck() );
				System.out.println("\n @ AutoUsageChecker : END !!! ");
			}
		},1000L,(periodMin*60000L) );		
	}
	
	private boolean usageCheck() {		
		return sm.getSimpleSafeDB().usageCheck();
	}	
	
	public AutoUsageChecker( SafeDBConfigManager sm ) {
		this.sm = sm;		
	}
	
}
