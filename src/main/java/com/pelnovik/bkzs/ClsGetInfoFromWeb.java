/*
 * Fetches a URL with HTTP GET and returns the body as text, decoded with a settable charset that
 * is GB2312 by default. Any exception or non-200 status yields an empty string.
 */
package com.pelnovik.bkzs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClsGetInfoFromWeb {
	
	private static final int TIME_OUT=3000;
	private static final int HTTP_OK=200;
	private static final String METHOD_GET="GET";

	String mStrEncoding="GB2312";
	
	
	/* 从网络上获得信息 */
    public String GetInformation(String strURL){
        String strInformain = "";
        URL url;
     HttpURLConnection httpConnection = null;
        try{
        	url = new URL(strURL);
        	
        	httpConnection = (HttpURLConnection) url.openConnection();
        	httpConnection.setDoInput(true);
        	// Only the connect timeout is set; reading has no timeout here.
        	httpConnection.setConnectTimeout(TIME_OUT);
        	httpConnection.setRequestMethod(METHOD_GET);
        	httpConnection.setRequestProperty("accept", "*/*");
        	httpConnection.connect();
        	// A non-200 response leaves the result empty without reading the body.
        	if(httpConnection.getResponseCode() == HTTP_OK){
        		InputStream inputStream = httpConnection.getInputStream();	        	
        		strInformain =getResponse(inputStream) ;
        	}
        }
        catch(Exception e){
        	// Every exception, including a malformed URL, is only printed, and the empty string is
        	// returned.
        	e.printStackTrace();
        }
        
        finally{
            if(httpConnection!=null){
            	httpConnection.disconnect();
            }
        }
		return strInformain;
    }

	
	public void SetEncoding(String sEncoding){
		mStrEncoding=sEncoding;
	}
	//以流的方式读取
    private String getResponse(InputStream inStream) throws IOException {
    	//定义缓冲以及读取流
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inStream,mStrEncoding));
        StringBuffer strBuffer = new StringBuffer();
        while (true) {
            String data = bufReader.readLine();
            if (data == null) {
                break;
            }
            strBuffer.append(data + "\n");
        }
        //去掉末尾的换行符，并转化为字符串
        String result = strBuffer.deleteCharAt((strBuffer.length())-1).toString();
        return result; 
    }
}
