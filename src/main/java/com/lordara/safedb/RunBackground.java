/*
 * Reads a JSON parameter string, either Base64-encoded in the first argument or from standard
 * input, and takes its sh_path value as the directory of a startup script. exec then runs
 * startup.bat through CMD /C on Windows or startup.sh through /bin/sh elsewhere. It writes the
 * whole parameter text to the script's standard input and echoes the script's output. main and
 * exec share state only through the static params and sh_path fields, so both must be set before
 * exec runs.
 */
package com.lordara.safedb;

import org.json.JSONException;
import com.lordara.safedb.core.utils.JsonBuilder;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * startup 스크립트(startup.bat / startup.sh)를 실행하고 파라미터를 전달하는 백그라운드 실행용 클래스.
 */
public class RunBackground {
	/**
	 * Lowercased so exec can match the substring "windows" whatever the case of the platform name.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase(); 
	/**
	 * Directory taken from the JSON key sh_path; exec appends the script name to it in place. Left
	 * empty, the path becomes a file in the root, for example /startup.sh.
	 */
	static String sh_path ="";
	static String sh_cmdStr ="";
	/**
	 * Raw JSON text set by main; stays null when decoding fails or standard input is empty.
	 */
	static String params =null;
	/**
	 * When true, exec prints output until a result marker appears; when false it prints at most
	 * three lines.
	 */
	boolean debug_all_view = true;
	
	private final static String[] param_name = {
		"ed_type","policy_name","enc_path","dec_path","enc_exclude_path"
		,"include_name","exclude_name","start_seq","end_seq","exe_id"
	};
	
	public RunBackground() {}
	public void exec(String param){
		boolean ok = false;
	    if(OS.indexOf("windows") >= 0) {
	       ok = true;
	    }
	    String[] cmd = null;
	    if(ok){
	        cmd = new String[3];
	        cmd[0] = "CMD";
	        cmd[1] = "/C";
	        // Adds a separator only when it is missing, so both C:\app\ and C:\app give
	        // C:\app\startup.bat.
	        if(sh_path.endsWith(File.separator)) sh_path+="startup.bat";
	        else sh_path+= File.separator+"startup.bat";
	        cmd[2] = sh_path;
	    }else{
	        cmd = new String[2];
	        cmd[0] = "/bin/sh";
	        if(sh_path.endsWith(File.separator)) sh_path+= "startup.sh";
	        else sh_path+= File.separator+"startup.sh";
	        cmd[1] = sh_path;
	    }
	    // Returns before the try block, so this path does not call System.exit and main simply
	    // ends.
	    if(!new File(sh_path).isFile()){
	        System.out.println(" @ FAIL !!! Startup script not found : "+sh_path);
	        return;
	    }
	
	    Process proc = null;
	    BufferedReader reader = null;
	    BufferedWriter writer = null;
	    String line = null;
	    int exitStatus = 0;
	    try{
	      proc = Runtime.getRuntime().exec(cmd);
	      writer = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
	      // No newline is written; the stream stays open until the finally block closes it.
	      writer.write(params);
	      writer.flush();
	      reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	      int retryCount =0;
	      readLoop:
	      while(true){
	        // Output that ends before any line is read skips the banner entirely.
	        if((line = reader.readLine()) == null) return;
        	System.out.println(line);
          if(debug_all_view){
            // 결과 메시지가 나올 때까지 출력
            while((line = reader.readLine()) != null){
              System.out.println(line);
              
              // Any of these markers leaves both loops and prints the banner. If output ends
              // without one, the outer loop reads null and returns, so no banner is printed.
              if(line.indexOf("@ FAIL !!!") >= 0
            		  || line.indexOf("@ SUCCESS !!!") >= 0 
                || line.indexOf("java.lang.UnsupportedClassVersionError") >= 0 // jvm Version 에러가 났을경우..
                || line.indexOf("Could not find the main class") >= 0
                || line.indexOf("Program will exit")  >= 0) break readLoop;
            }
          }else{
            // After the third printed line retryCount reaches 3 and the loop ends.
            if(++retryCount > 2) break;
          }
	      }
	      System.out.println("===============================================================");
	      System.out.println("Start BackGround Process !!!");
	      System.out.println("===============================================================");
	    }catch(Exception e){
	    	e.printStackTrace();
	    	exitStatus = 1;
	    	return;
	    }finally{
          if(writer != null){ try{writer.close();}catch(Exception e){}}
          if(reader != null){ try{reader.close();}catch(Exception e){}}
	      // This runs after success, after exceptions and after the early return at end of stream,
	      // so the JVM always exits here, with a non-zero status after an exception.
	      System.exit(exitStatus);
	    }
	}

	public static void main(String args[]){
		boolean exist_json_param =false;
		Map para_map =null;
		// Only a non-blank args[0] is used; a decoding failure leaves params null, and standard
		// input is then not read.
		if(args != null && args.length > 0 && !"".equals(args[0].trim()) )
		{
		  exist_json_param=true;
	      System.out.println("\n @ RunBackground : Read JSON String Parameters !!! ");
		  System.out.println(" @ RunBackground : args.length ==> "+args.length);
	      String temp = args[0].trim();
	      System.out.println(" @ RunBackground : args[0].trim() ==> "+temp);
	      try {
			params = new String( SafeDBEncodingUtil.Base64Decoding(temp.getBytes()) );
		  } catch (IOException e) {
			e.printStackTrace();
		  }
		}
		
	    if(!exist_json_param)
	    {
	      System.out.println("\n @ RunBackground : Read Stream Parameters !!! ");
		  int maxCheckCount = 3;
		  long wait_time = 1000;
		  int checkNo = 0;
		  boolean checkParam =false;
		  BufferedReader stdin = null;
	      	
		  // read blocks until input or end of stream, so normally one pass sets checkParam. If
		  // read throws, checkNo rises twice per pass (1 then 2, 3 then 4), so after two failed
		  // reads the test 4 <= 3 fails and the loop breaks.
		  while(!checkParam){
		    try{
	  	      Thread.sleep(wait_time);
		      if(!checkParam && checkNo <= maxCheckCount){
		    	stdin = new BufferedReader(new InputStreamReader(System.in));
			    checkNo++;
			    if(stdin != null){
			      char[] cbuf = new char[1024];
			      StringBuilder sb = new StringBuilder();
			      int n = stdin.read(cbuf);
			      while(n > 0){
			        sb.append(cbuf, 0, n);
			        // After the first chunk, reading continues only while more characters are
			        // already ready.
			        n = stdin.ready() ? stdin.read(cbuf) : -1;
			      }
				  // Only the chars actually read are kept; empty input leaves params null.
				  params = sb.length() > 0 ? sb.toString() : null;
				  checkParam = true;
			    }
			  }else break;
		    }catch(Exception e){ checkNo++; }	
		  }
		  if(stdin != null){ try{stdin.close();}catch(IOException e1){} }
	    }
		if(params != null){
		  System.out.println("\n @ RunBackground : param : parameters != null !!! ");
		  System.out.println("\n @ RunBackground : params length ==> "+params.trim().length());
		  try{
			  para_map = JsonBuilder.parseJsonStringToMap(params);
			  if(para_map != null){
				  Set key = para_map.keySet();
				  String keyName="";
				  String value="";
				  Iterator iter = key.iterator();
				  while(iter.hasNext()){
					keyName = (String)iter.next();
					try{
						// Only sh_path is taken from the map; a non-String value throws
						// ClassCastException, which is ignored and leaves sh_path as it was.
						if(keyName.equals("sh_path")){
							value = (String)para_map.get(keyName);
							sh_path = value;
							System.out.println("\n @ RunBackground : "+keyName+" ::: "+sh_path);
						}
					}catch(Exception e){}
				  }
			  }
			  RunBackground runbg = new RunBackground();
			  runbg.exec(params);
			  
		  }catch(JSONException e){
			 e.printStackTrace();
			 System.out.println(" @ FAIL !!! "+e);
		  }
		}else System.out.println(" @ FAIL !!! Parameters are null.");
	}/*end main */
} /*end class*/
