/*
 * Fetches and posts JSON text over HTTP against a base address read from the system property
 * lordatec.url, with a fixed default when it is unset. Each public method appends its own REST
 * path to that base and passes the full URL to a private helper. The helper opens a connection,
 * reads the whole response body as UTF-8 and returns it as one string. Failures are printed and
 * turned into an empty string, so a caller sees an error the same way as an empty reply.
 */
package com.lordatec;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class cloud {
	public static String getContent(String id){
		// The id goes into the path as given, and the query asks for a JSON reply; for example, id
		// 42 gives <base>/a/rest/g/s/42?_type=json.
		return getJsonContent(System.getProperty("lordatec.url", "http://203.0.113.10")+"/a/rest/g/s/"+id+"?_type=json");
	}
    private static String getJsonContent(String path){ 
        String content=""; 
        try{ 
            URL url = new URL(path); 
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(); 
            connection.setConnectTimeout(3000); 
            connection.setRequestMethod("GET");
            connection.setDoInput(true); 
            // Only a 200 status leads to a read; any other status returns the empty string set
            // above.
            if(connection.getResponseCode() == 200){ 
                BufferedReader  reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 
                while(true){ 
                    String str = reader.readLine(); 
                    if(str==null){break;} 
                    // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                    content+=str; 
                } 
                reader.close(); 
                connection.disconnect(); 
            } 
        }catch (Exception e){ 
        	e.printStackTrace();
        } 
        return content; 
    } 
    public static String postContent(String content){
    	return postJsonContent(System.getProperty("lordatec.url", "http://203.0.113.10")+"/a/rest/g/c/pm",content);
    }
    private static String postJsonContent(String path,String content){ 
    	String result = ""; 
        try { 
            URL url = new URL(path); 
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(); 
            connection.setDoOutput(true); 
            connection.setDoInput(true); 
            connection.setRequestMethod("POST"); 
            connection.setUseCaches(false);     
            connection.setInstanceFollowRedirects(true); 
            connection.setRequestProperty("Content-Type", "application/json"); 
              
            connection.connect(); 
              
            byte[] bytes = content.getBytes("utf-8"); 
            DataOutputStream out = new DataOutputStream(connection.getOutputStream()); 
            out.write(bytes,0,bytes.length); 
            out.flush(); 
            out.close();     
              
            // getInputStream throws an IOException for error statuses, and the catch below turns
            // that into an empty result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 
            String line; 
            while((line = reader.readLine()) != null) 
            { 
                result += line; 
            } 
            reader.close(); 
            connection.disconnect(); 
               
        } catch(Exception e) { 
            e.printStackTrace(); 
        } 
        return result; 
	}  
}
