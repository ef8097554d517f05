/*
 * Runs the SDK agent check from sm on a fixed-rate daemon Timer, with the first run periodMin
 * minutes after startBatch. Each run clears the shared sb, appends the boolean from checkAgent,
 * prints it through insertLogDB and then increments seq.
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * SafeDB SDK 정책 변조검사 모듈.
 */
public class AutoPolicyCheck{
	
     private java.util.Timer timer = null; 
     private int startHour=-1;
     private SafeDBConfigManager sm;
     StringBuffer sb =new StringBuffer();
    /**
     * Run counter starting at 0, shown in the START and END lines and incremented after each run.
     */
    long seq =0;

     public AutoPolicyCheck(SafeDBConfigManager sm){ this.sm = sm; }

     public void startBatch(int periodMin){
  	  // A second start before cancelBatch throws IllegalStateException.
  	  if (timer != null)throw new IllegalStateException ("AutoPolicyCheck is already started ");

  	  timer = new java.util.Timer(true);
	  java.util.Calendar cal = java.util.Calendar.getInstance();

	  if (startHour > 0){
		cal.set(java.util.Calendar.HOUR_OF_DAY, startHour);
	    cal.set(java.util.Calendar.MINUTE, 0);
	  }

	  java.util.Date firstTime = new java.util.Date();
	  firstTime.setMinutes(firstTime.getMinutes() + periodMin);
	  // Milliseconds per run, for example 5 minutes gives 300000; values above 35791 overflow the
	  // int product.
	  long period = periodMin * 1000*60;
	  timer.scheduleAtFixedRate(new TimerTask(){
         public void run() {
   	    System.out.println("\n @ AutoPolicyCheck : START !!! "+seq);
        if(sb != null){ sb.delete(0, sb.length()); }
  	    if(checkAgent()) sb.append("checkAgent() : ").append(true);
  	    else sb.append("checkAgent() : ").append(false);
  	    insertLogDB();
        System.out.println("\n @ AutoPolicyCheck : END !!! "+seq); ++seq;
          }
        }, firstTime, period);

     }  

     /**
      * Throws NullPointerException if startBatch has not run; after cancel, startBatch can
      * schedule again.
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
          // Returns the day number as text, 1 for Sunday through 7 for Saturday.
          return new StringBuffer().append(cal.get(Calendar.DAY_OF_WEEK)).toString();
        }
     }
	
	final boolean checkAgent(){
      return sm.getSimpleSafeDB().agentCheck(); 
	}
	
    public void insertLogDB(){
      if(sb.length() > 0){
        System.out.println("\n @ AutoPolicyCheck RESULT ==>"+sb.toString());
      }else{
        System.out.println("\n @ AutoPolicyCheck RESULT ==> PASSSED !!! ");
      }
    }
}
