/*
 * Runs an integrity check repeatedly on a background daemon timer and prints each outcome to
 * standard output. startBatch schedules the task; each run clears the buffer sb, records whether
 * integrityCheck succeeded, prints it through insertLogDB and then increments the run counter seq.
 * cancelBatch stops the timer and resets it, so startBatch may be called again.
 */
package com.lordara.safedb.sdk.check;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AutoIntegrityCheck {

	private Timer timer = null;
	private int startHour = -1;
	private SafeDBConfigManager sm = null;
	private StringBuffer sb = new StringBuffer();
	private long seq = 0L;
	
	public AutoIntegrityCheck (SafeDBConfigManager sm) {
		this.sm = sm;
	}
	
	/**
	 * Throws IllegalStateException while a timer is set. With periodMin 5, the first run comes
	 * five minutes from now, then every 300000 ms.
	 */
	public void startBatch( int periodMin ) {
		if( timer != null ) {
			throw new IllegalStateException( "AutoIntegrityCheck is already started " );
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
		
		// A period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
		timer.scheduleAtFixedRate( new TimerTask() {
			@Override
			public void run() {
				System.out.println("\n @ AutoIntegrityCheck : START !!! " + seq);

				if( sb != null ) {
					sb.delete(0, sb.length() );
				}
				
				if( integrityCheck() ) {
					sb.append( "integrityCheck() : ").append(true);
				}
				else {
					sb.append( "integrityCheck() : ").append(false);
				}
				
				insertLogDB();
				
				System.out.println("\n @ AutoIntegrityCheck : END !!! " + seq);
				seq++;
			}
		},firstTime, period);
	}
	
	public void cancelBatch() {
		timer.cancel();
		timer = null;
	}
	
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

	/**
	 * Returns true when the SDK call finishes without SafeDBSDKException. On that exception it
	 * prints the stack trace and returns false, so the exception does not escape run and end the
	 * timer.
	 */
	private boolean integrityCheck() {
		try {
			sm.getSimpleSafeDB().integrityCheck();
			return true;
		} catch (SafeDBSDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	
	public void insertLogDB() {
		if( sb.length() > 0 ) {
			System.out.println( "\n @ AutoIntegrityCheck RESULT ==> " + sb.toString() );
		}
		else {
			System.out.println( "\n @ AutoIntegrityCheck RESULT ==> PASSSED !!! " );
		}
	}


	
	
}
