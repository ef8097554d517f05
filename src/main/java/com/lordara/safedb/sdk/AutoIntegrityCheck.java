/*
 * Schedules the SDK integrity check on a daemon Timer, first run periodMin minutes after
 * startBatch and then every periodMin minutes. Each run clears sb, records whether integrityCheck
 * succeeded, prints it through insertLogDB and increments seq.
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * SafeDB SDK 무결성 검사 모듈 Class.
 */
public class AutoIntegrityCheck{ 

	private java.util.Timer timer = null;
    private int startHour=-1;
    private SafeDBConfigManager sm;
    StringBuffer sb =new StringBuffer();
   long seq =0;

    public AutoIntegrityCheck(SafeDBConfigManager sm){
      this.sm = sm;
    }

	public void startBatch(int periodMin){
	  if (timer != null)throw new IllegalStateException ("AutoIntegrityCheck is already started ");

	  // A daemon timer, so pending runs do not keep the JVM alive.
	  timer = new java.util.Timer(true);
	  java.util.Calendar cal = java.util.Calendar.getInstance();

	  if (startHour > 0){
		cal.set(java.util.Calendar.HOUR_OF_DAY, startHour);
	    cal.set(java.util.Calendar.MINUTE, 0);
	  }

	  java.util.Date firstTime = new java.util.Date();
	  // setMinutes rolls past 59 into the next hour; for periodMin 10 at 09:55 the first run is at
	  // 10:05, then every 600000 ms.
	  firstTime.setMinutes(firstTime.getMinutes() + periodMin);
	  long period = periodMin * 1000*60;
	  timer.scheduleAtFixedRate(new TimerTask(){
         public void run() {
		    System.out.println("\n @ AutoIntegrityCheck : START !!! "+seq);
            if(sb != null){ sb.delete(0, sb.length()); }
		    if(integrityCheck()) sb.append("integrityCheck() : ").append(true);
		    else sb.append("integrityCheck() : ").append(false);
		    insertLogDB();
            System.out.println("\n @ AutoIntegrityCheck : END !!! "+seq); ++seq;
          }
        }, firstTime, period);
	}  

	/**
	 * Must follow startBatch; afterwards timer is null so startBatch can schedule again.
	 */
	public void cancelBatch(){
	  timer.cancel();
	  timer = null;
	}

	public String getSimpleDate(String format, boolean isDate){
	  SimpleDateFormat spDate = new SimpleDateFormat(format);
	  Calendar cal = Calendar.getInstance(); 
	  Date nowDate = cal.getTime();
	  if(isDate) return spDate.format(nowDate);
	  else{
		cal.setTime(nowDate);
	    return new StringBuffer().append(cal.get(Calendar.DAY_OF_WEEK)).toString();
	  }
	}
	
	/**
	 * Success means integrityCheck returned without SafeDBSDKException; that exception yields
	 * false after its stack trace. Any other exception escapes run and, as java.util.Timer
	 * behaves, ends the timer thread so no later runs happen.
	 */
	final boolean integrityCheck(){
		try {
			sm.getSimpleSafeDB().integrityCheck();
			return true;
		}catch(SafeDBSDKException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void insertLogDB(){
	  // Never empty when called from run, since the task appends before calling it.
	  if(sb.length() > 0){
        System.out.println("\n @ AutoIntegrityCheck RESULT ==> "+sb.toString());
	  }else{
        System.out.println("\n @ AutoIntegrityCheck RESULT ==> PASSSED !!! ");
      }
	}
}
