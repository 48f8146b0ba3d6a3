/*
 * Performs an authorized HTTP call for a terminal app and returns a Hashtable holding an errorCode
 * and, on success, the respBody bytes. Guards run in a fixed order: initialization or stored pid,
 * argument shape, app key, network, then token. The first guard that fails returns its code. After
 * that it sends the caller's headers, an OMPAUTH Authorization header and the body. The server's
 * statuscode header then decides whether the reply body is read.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class CmccOmpEnableCalling {
	
	protected static Hashtable enableCalling(String url, String terminalAppId, String httpMethod, Hashtable httpHead, byte[] httpBody){
		Log.v("CmccOmpEnableCalling", "EnablerCalling is Calling");
		String httpbodyString;
		
		Hashtable returnDate =  new Hashtable();
    	
    	// With in-app billing "0" only initialization is required; otherwise a stored pid must be
    	// non-empty, not "0" and exactly 32 characters.
    	if(CmccOmpInit.config.getInAppBilling().equals("0")){
    		  if (CmccOmpInit.initialized == false){
    		  	returnDate.put("errorCode", "5053");
    			return returnDate;
    		  }
    	} else {
    		String pid1 = CmccOmpSharedPreferences.getPid();		

    		if((pid1 == null) || (pid1.equals("")) ||(pid1.equals("0"))||(pid1.length() != 32)){
    			returnDate.put("errorCode", "5053");
				return returnDate;
    		}
    	} 
			
		// The app id must be exactly 18 characters; this failure is logged as 8001 but returned as
		// 5100.
		if ((url == null)||(terminalAppId == null)||(terminalAppId.length() != 18)||(httpMethod == null)||("".equals(url))||"".equals(httpMethod)){
			CmccOmpInit.writeLog("errorCode:8001","参数传入不正确", 2);
			
			returnDate.put("errorCode", "5100");//参数错误
			return returnDate;
		}
			
		// Rejects an app id that does not match the key held by CmccOmpInit.
		if (CmccOmpInit.matchesAppKey(terminalAppId, CmccOmpInit.appKey)==false){
			returnDate.put("errorCode", "5050");
			return returnDate;	
		}
		
		if (CmccOmpInit.getNetworkType() == -1){
			returnDate.put("errorCode", "5251");
			return returnDate;
		}
			
		long l1,l2,l3,l4;
		l1=System.currentTimeMillis();
		Log.v("test_time", "CmccOmpEnableCalling: start time 0 "+l1+ " , Time-consuming : "+(l1-l1));
		//取出本地counter和token种子
		String counter = CmccOmpSharedPreferences.getCounter();
		String tokenSeed = CmccOmpSharedPreferences.getTokenSeed();
		String token = "";

	    // The token is built only when seed and counter are both stored, and is otherwise sent
	    // empty; a built token must be exactly 44 characters or 5004 is returned.
	    if(tokenSeed != null && counter != null ){		
			token = CmccOmpInit.generateToken(tokenSeed, counter, CmccOmpInit.tokenKey);
			if(token==null || token.length()==0 || token.length()!=44){				
				returnDate.put("errorCode", "5004");
				CmccOmpInit.writeLog("errorCode:5004","本地校验授权Token无效："+token, 2);
				return returnDate;
			}
		}
		
		
	    String pid = CmccOmpSharedPreferences.getPid();
	    // Only a 32-character pid reaches the request path; any other value goes to the else
	    // branch and returns 5052.
	    if(!((pid == null) || (pid.equals(""))||(pid.equals("0"))||(pid.length() != 32))){
		    String httpAuthorization = "OMPAUTH realm=\"OMP\",appid=\""+terminalAppId+"\",token=\""+token+
			            "\",counter=\""+counter +
			            "\",pid=\""+pid +
			            "\",apptype=\"1\"";
		    Log.d("CmccOmpEnableCalling_001", "counter = " + counter);
		    
		    if(httpBody != null){
		    	httpbodyString = Arrays.toString(httpBody);
		    	Log.v("CmccOmpEnableCalling","httpbodyString : "+httpbodyString + " length : "+httpbodyString.length());
		    }
		    
	    	//查询网络是否可用
	    	if(CmccOmpInit.isNetworkAvailable() == false){
	    		returnDate.put("errorCode", "5150");
	    		return returnDate;
	    	}
			    
		    // The logs report setup time l2 - l1, reply handling l4 - l3 and the total l4 - l1.
		    l2=System.currentTimeMillis();
			Log.v("test_time", "CmccOmpEnableCalling: start time A "+l2+ " , Time-consuming : "+(l2-l1));
			HttpURLConnection connection;
			try {
				URL u;
				Log.i("CmccOmpEnableCalling", "Enable Calling url = " + url);
				
				u = new URL(url);
				connection = (HttpURLConnection) u.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);

	            //设置超时时间
	            connection.setConnectTimeout(30000);
	            // Connecting and reading each time out after 30000 ms (30 s), which surfaces as an
	            // IOException in the steps below.
	            connection.setReadTimeout(30000);
				// Replaced by httpMethod once the headers are set.
				connection.setRequestMethod("GET");
			} catch (IOException e) {
				e.printStackTrace();
				
				returnDate.put("errorCode", 5151);//http 连接错误
				return returnDate;
			}
	            
	        // 设置http报文头
	        if (httpHead!=null){
	            Enumeration enu=httpHead.keys();
	            while(enu.hasMoreElements())
	            {
	            	// Keys and values are cast to String, so the table must hold only strings.
	            	String key=(String)enu.nextElement();
	            	Log.v("CmccOmpEnableCalling","head key:"+key);
	            	String value=(String)httpHead.get(key);
	            	Log.v("CmccOmpEnableCalling","head key:"+key +"----head value:"+value);
	            	connection.setRequestProperty(key, value);
	            }
	        }       
	        
	    	// Set after the caller's headers, so it overrides any Authorization header the caller
	    	// passed.
	    	connection.setRequestProperty("Authorization", httpAuthorization);
	        
	        try {
	        	Log.i("CmccOmpEnableCalling", "method = " + httpMethod);
				 // An invalid method name throws ProtocolException, an IOException, which gives
				 // 5151.
				 connection.setRequestMethod(httpMethod);
			} catch (IOException e) {
				e.printStackTrace();
				returnDate.put("errorCode", 5151);//http 连接错误
				return returnDate;
			}
	        
		    if(httpBody != null){
		    	try {
					// Writing the body opens the connection, so connect failures here come back as
					// 80044.
					OutputStream os= connection.getOutputStream();
					os.write(httpBody);
					os.flush();
					os.close();
				}catch (IOException e) {
					e.printStackTrace();
					returnDate.put("errorCode", "80044");//http 写入请求报文错误
					return returnDate;
				}
			
		    }
		   
		    int code;
		    try 
		    {
		    	code = connection.getResponseCode();
		    	Log.i("CmccOmpEnableCalling", "getResponseCode = " + code);
		    }catch(IOException e) {
		    	e.printStackTrace();
		    	returnDate.put("errorCode", 5151);//http 读取返回应答错误
				return returnDate;
		    }
		    
		    String statuscode = connection.getHeaderField("statuscode");
		    Log.i("CmccOmpEnableCalling", "statuscode = " + statuscode);
		    // Without a statuscode header the table returns with no errorCode.
		    if(statuscode != null){
		    	CmccOmpInit.writeLog("能力调用应答",statuscode, 2);  
		    	
				// Test mode "0" with a non-zero statuscode returns that statuscode and skips the
				// body; any other combination goes on to read the reply.
				if (CmccOmpInit.config.getTestMode().equals("0")&& !statuscode.equals("0")){
			    	returnDate.put("errorCode", statuscode);
				}
				else{
					int len=0;
					l3=System.currentTimeMillis();
					Log.v("test_time", "CmccOmpEnableCalling: start time D "+l3+ " , Time-consuming : "+(l3-l2));
					try{
						// A missing Content-Length throws a NullPointerException that is caught,
						// leaving len at 0 so no body is read.
						String t = connection.getHeaderField("Content-Length").trim();
						len = Integer.parseInt(t);
						Log.i("CmccOmpEnableCalling", "!bodySize = " + len);
					}catch(NullPointerException e)
					{
						e.printStackTrace();
					}
			    	
			    	try {
			    		if((code == 200)&&(!CmccOmpInit.config.getTestMode().equals("0") || statuscode.equals("0"))){	    	
					         InputStream in = connection.getInputStream();
					         ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					         byte[] buf = null; 
					         int count = 0;
					        	// Reads chunks sized by available(), at least 1 byte so that read
					        	// blocks rather than spinning, until end of stream; with len 0,
					        	// respBody ends up an empty array.
					        	while (true){
					        	    if (len == 0){
					        	        Log.i("CmccOmpEnableCalling", " bodySize == 0 ......");
					        	        break;
					        	    }
				    	            int k = in.available();
				    	            if(k==0) k=1;
			    	                buf = new byte[k];
				    	            int m = in.read(buf);
				    	            if (m == -1)
				    	                break;
				    	            bytestream.write(buf);
				    	            count+=k;
					        	}
			    	        
					        	byte[] imgdata = bytestream.toByteArray();
					        	
					        	CmccOmpInit.writeLog("能力调用应答",new String(imgdata, "UTF-8"), 2);  
				    	        bytestream.close();
					            in.close();
					            Log.i("CmccOmpEnableCalling", "returnData = " + new String(imgdata, "UTF-8"));
					            Log.i("CmccOmpEnableCalling", "received len = " + count);
				         
			    	            returnDate.put("respBody", imgdata);
					         }
			    	} catch (IOException e) {
			    	          returnDate.put("errorCode", 5151);//http 读取返回应答错误
			    	          e.printStackTrace();
			    	}
			    	
			    	Log.i("CmccOmpEnableCalling", "code = " + code); 
			    	Log.i("CmccOmpEnableCalling", "statuscode = " + statuscode); 
			    	
				    // The statuscode is stored as errorCode even after a read, so "0" accompanies
				    // a successful respBody.
				    if (!statuscode.equals("")){
				    	returnDate.put("errorCode", statuscode);
				    }
				    
				    
					l4=System.currentTimeMillis();
					Log.v("test_time", "CmccOmpEnableCalling: start time E "+l4+ " , Time-consuming : "+(l4-l3));
					Log.v("test_time", "CmccOmpEnableCalling: start time 0 to A "+" and time D to E  , Time-consuming : "+((l2-l1)+(l4-l3)));
					Log.v("test_time", "CmccOmpEnableCalling: start time 0 to E , Time-consuming : "+(l4-l1));
				}
		    }
		    return returnDate;
		}
			else{
			// Logged as 8004 but returned as 5052.
			returnDate.put("errorCode", "5052");
			Log.e("CmccOmpEnableCalling", "error pid : "+pid);
			CmccOmpInit.writeLog("errorCode:8004","本地校验授权pid无效："+pid, 2);
			return returnDate;
			}
	}
	
}
