/*
 * Runs an agent check repeatedly on a background daemon timer and prints each outcome to standard
 * output. startBatch schedules the task; each run clears the buffer sb, appends the boolean from
 * checkAgent, prints it through insertLogDB and then increments the run counter seq. cancelBatch
 * stops the timer and resets it, so startBatch may be called again.
 */
package com.lordara.safedb.sdk.check;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AutoPolicyCheck {

	private Timer timer = null;
	private int startHour = -1;
	private SafeDBConfigManager sm = null;
	private StringBuffer sb = new StringBuffer();
	private long seq = 0L;
	
	public AutoPolicyCheck (SafeDBConfigManager sm) {
		this.sm = sm;
	}
	
	/**
	 * Throws IllegalStateException while a timer is set. With periodMin 30, the first run comes
	 * thirty minutes from now, then every 1800000 ms.
	 */
	public void startBatch( int periodMin ) {
		if( timer != null ) {
			throw new IllegalStateException( "AutoPolicyCheck is already started " );
		}
		timer = new Timer( true );
		
		Calendar cal = Calendar.getInstance();
		if( startHour > 0 ) {
			cal.set(Calendar.HOUR_OF_DAY, startHour);
			cal.set(Calendar.MINUTE, 00);
		}
		
		Date firstTime = new Date();
	    firstTime.setMinutes(firstTime.getMinutes() + periodMin);
		   
		long period = periodMin * 60 * 1000 ;
		
		timer.scheduleAtFixedRate( new TimerTask() {
			@Override
			public void run() {
				System.out.println("\n @ AutoPolicyCheck : START !!! " + seq);

				if( sb != null ) {
					sb.delete(0, sb.length() );
				}
				
				if( checkAgent() ) {
					sb.append( "checkAgent() : ").append(true);
				}
				else {
					sb.append( "checkAgent() : ").append(false);
				}
				
				insertLogDB();
				
				System.out.println("\n @ AutoPolicyCheck : END !!! " + seq);
				seq++;
			}
		},firstTime, period);
	}
	
	public void cancelBatch() {
		timer.cancel();
		timer = null;
	}
	
	/**
	 * With isDate true this returns the current time in the pattern; otherwise it returns the
	 * weekday number, 1 for Sunday to 7 for Saturday.
	 */
	public String getSimpleDate( String format, boolean isDate ) {
		SimpleDateFormat spDate = new SimpleDateFormat( format );
		Calendar cal = Calendar.getInstance();
		
		Date nowDate = cal.getTime();
		if( isDate ) {
			return spDate.format(nowDate);
		}else {
			cal.setTime(nowDate);
			return cal.get( Calendar.DAY_OF_WEEK ) + "";
		}
	}

	private boolean checkAgent() {
		return sm.getSimpleSafeDB().agentCheck();
	}

	
	/**
	 * The passed message prints only for an empty buffer, because every run appends its check line
	 * first.
	 */
	public void insertLogDB() {
		if( sb.length() > 0 ) {
			System.out.println( "\n @ AutoPolicyCheck RESULT ==>" + sb.toString() );
		}
		else {
			System.out.println( "\n @ AutoPolicyCheck RESULT ==> PASSSED !!! " );
		}
	}


	
	
}
