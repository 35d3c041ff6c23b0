/*
 * Exercises the logger end to end: it builds a log manager from a config directory, logs one
 * message at each level, then floods it with exception reports for two sample users before
 * shutting it down and exiting.
 */
package com.talvevik.logger.test;

import com.talvevik.pluggable.logger.api.LogManager;
import com.talvevik.pluggable.logger.api.LogManagerFactory;
import com.talvevik.pluggable.logger.api.RuntimeLogUserInfoBean;
import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.event.RequestHeaderBean;

public class TestLogger {
	public static void main(String[] args) {
		try {
			
	          // The first argument, if given, overrides the built-in config directory path.
	          String filePath = args.length > 0 ? args[0] : "/home/developer/projects/sample-app/spartan-pluggable/src/com/talvevik/pluggable/logger/config/xml/";

	          String logManagerId = LogManagerFactory.createMultiLogManager(filePath);
	          LogManager  Log = LogManagerFactory.getInstance(logManagerId);
	          System.setProperty("LOGGER_ID", logManagerId);

	          Log.out.trace("This is a Trace message");
	          Log.out.debug("This is a Debug message");
	          Log.out.info("This is a Info message");
	          Log.out.warning("This is a Warning message");
	          Log.out.critical("This is a Critical message");
	          Log.out.fatal("This is a Fatal message");

	          //Populate User info
	          RequestHeaderBean userInfo1 = new RequestHeaderBean
	          (new RuntimeLogUserInfoBean("CUSTOMER1", "John Doe","192.168.1.102", 80, 18.560937, 73.813741) , "SESSION-ID" , "REQUEST-ID");
	          RequestHeaderBean userInfo2 = new RequestHeaderBean
	          (new RuntimeLogUserInfoBean("CUSTOMER2", "Abcd Abcd","192.168.1.220", 80, 20.560937, 58.813741) , "SESSION-ID1" , "REQUEST-ID1");

	          Log.getAlarm("APSAA254904404");
	          System.out.println("APSAA254904404");
	          System.out.println("");
	          
	          // 5000000 passes with a 1 ms sleep each take at least 5000 seconds, about 83
	          // minutes, not counting logging time.
	          for(int i=1; i<=5000000; i++){
	          try{
	        	  // Division by zero throws ArithmeticException on every pass, so the catch block
	        	  // logs three messages each iteration.
	        	  int result = 10 / 0 ;
	          }catch (Exception e) {
	        	  Log.out.println("APSAA254904404",  userInfo1, e,"com.a.b.Class2", "Method2",
	                      new Object[]{ e,"Invalid session"});
	        	  Log.out.println("APSAA254904404",  userInfo2, e,"com.a.b.Class2", "Method2",
	                      new Object[]{ e,"Invalid session"});
	        	  Log.out.println("ASASASASASASASASASASASASASASS");
			}
	          Thread.sleep(1);
	          }
	          
	          

	          //Close all resources before exit
	          Log.out.shutdown();
	          // Ends the JVM after shutdown, whatever threads remain.
	          System.exit(0);
		} catch (SpartanLoggerException e) {
			// Errors are only printed; on this path the logger is not shut down and exit is not
			// called.
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
