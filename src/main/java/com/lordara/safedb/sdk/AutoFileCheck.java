/*
 * Runs the SDK file check on a daemon Timer every periodMin minutes, starting periodMin minutes
 * after startBatch, and prints each result through insertLogDB. Each run clears the shared buffer
 * sb, appends the check result, prints it and increments seq. startBatch works once until
 * cancelBatch clears the timer.
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * SafeDB SDK 파일 변조검사 모듈.
 */
public class AutoFileCheck{ 
	private java.util.Timer timer = null;
    private int startHour=-1;
    private SafeDBConfigManager sm;
    /**
     * Cleared at the start of each run and always filled before insertLogDB, so the PASSSED branch
     * is reached only by a direct call with an empty buffer.
     */
    StringBuffer sb =new StringBuffer();
    long seq =0;

    public AutoFileCheck(SafeDBConfigManager sm){
      this.sm = sm;
    }

	public void startBatch(int periodMin){
	  if (timer != null)throw new IllegalStateException ("AutoFileCheck is already started ");

	  timer = new java.util.Timer(true);
	  java.util.Calendar cal = java.util.Calendar.getInstance();

	  if (startHour > 0){
		cal.set(java.util.Calendar.HOUR_OF_DAY, startHour);
	    cal.set(java.util.Calendar.MINUTE, 0);
	  }

	  java.util.Date firstTime = new java.util.Date();
	  firstTime.setMinutes(firstTime.getMinutes() + periodMin);
	  // Computed in int before widening, so periodMin above 35791 overflows; a period of zero or
	  // less makes scheduleAtFixedRate throw IllegalArgumentException after timer is already set.
	  long period = periodMin * 1000*60;
	  timer.scheduleAtFixedRate(new TimerTask(){
         public void run() {
		    System.out.println("\n @ AutoFileCheck : START !!! "+seq);
            if(sb != null){ sb.delete(0, sb.length()); }
		    if(checkFile()) sb.append("checkFile() : ").append(true);
		    else sb.append("checkFile() : ").append(false);
		    insertLogDB();
            System.out.println("\n @ AutoFileCheck : END !!! "+seq); ++seq;
          }
        }, firstTime, period);
	}  

	/**
	 * Must follow startBatch; with timer null, cancel throws NullPointerException.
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
	    // Calendar numbers days from 1 (Sunday) to 7 (Saturday), so a Monday gives "2".
	    return new StringBuffer().append(cal.get(Calendar.DAY_OF_WEEK)).toString();
	  }
	}
	
	final boolean checkFile(){
	  return sm.getSimpleSafeDB().fileCheck(); 
	}

        public void insertLogDB()
        {
          if(sb.length() > 0)
	  {
            System.out.println("\n @ AutoFileCheck RESULT ==> "+sb.toString());
          }else{
            System.out.println("\n @ AutoFileCheck RESULT ==> PASSSED !!! ");
          }
	}
	
	
}
