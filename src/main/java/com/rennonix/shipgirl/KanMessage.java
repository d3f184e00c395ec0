/*
 * Queues push-notification requests and sends them as HTTP GETs to a remote message endpoint, each
 * stamped with a freshly fetched server time and a signature derived from that time. sendMessage
 * and removeAllMessages first ask for the server time on a thread pool through RequestSvrRunnable.
 * The reply comes back as a Message to the Handler, which stores the time and then uses arg1 to
 * either flush the queue or issue the remove. The static flags _serverTime, _timeIsInRequest and
 * _removeIsPending hold the state shared by these steps. Every send or remove clears the time
 * afterwards, so the next batch fetches a new one.
 */
package com.rennonix.shipgirl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class KanMessage {

	private static final int ACTION_CODE_SEND = 3101;
	private static final int ACTION_CODE_REMOVE = 3102;
	public static final int MESSAGE_TAG_TIME_OK = 3001;
	public static final int MESSAGE_TAG_TIME_FAILED = 3002;
	public static final int MESSAGE_TAG_SEND_OK = 3003;
	public static final int MESSAGE_TAG_SEND_FAILED = 3004;
	public static final int MESSAGE_TAG_REMOVE_OK = 3005;
	public static final int MESSAGE_TAG_REMOVE_FAILED = 3006;

	public static KanMessage _instance = null;
	private static Context _context  = null;

	private static String _serverTime = null;
	private static Boolean _timeIsInRequest = false;
	private static Boolean _removeIsPending = false;

	private Handler _handler = null;
	private ArrayList<KanMessageItem> _msgList = new ArrayList<KanMessageItem>();
    private String _device_token = null;
    private String _alias = null;

	/**
	 * The first call creates the shared instance; every call replaces the stored context, which
	 * AddAliasTask later hands to PushAgent.
	 */
	public static KanMessage getInstance(final Context context){
		_context = context;
		if ( _instance == null ){
			_instance = new KanMessage();
		}
		return _instance;
	}
	
	public KanMessage(){
		 // The no-argument Handler binds to the Looper of the constructing thread, so
		 // handleMessage and the queue flushes it triggers run on that thread.
		 _handler = new Handler() 
	        {  
	            public void handleMessage(Message msg)   
	            {   
	                switch (msg.what)   
	                {  
	                // arg1 carries the action code given to syncServerTime. For example,
	                // sendMessage passes 3101, the time reply arrives with arg1 3101, and
	                // sendAllMessages sends each queued item and clears the time again.
	                case MESSAGE_TAG_TIME_OK:
	                	String svrTime = null;
	                	if ( msg.obj != null ){
	                		svrTime = msg.obj.toString();
	                	}
	                	Log.i("_KANCOLLE_", "svrtime:" + svrTime);
	                	setServerTime(svrTime);
	                	
	                	if ( msg.arg1 == ACTION_CODE_SEND ){	                		
	                		sendAllMessages();
	                	}
	                	else if (  msg.arg1 == ACTION_CODE_REMOVE ){
	                		removeAllMessages();
	                	}
	                	// a remove or messages that came while the time was in request
	                	if ( _removeIsPending ){
	                		removeAllMessages();
	                	}
	                	else if ( !_msgList.isEmpty() ){
	                		_timeIsInRequest = true;
	                		syncServerTime(ACTION_CODE_SEND);
	                	}
	                    break;                      
	                case MESSAGE_TAG_TIME_FAILED:
	                	// Only the flags are reset. Queued items stay in _msgList, and a set
	                	// _removeIsPending stays set, until a later sendMessage or
	                	// removeAllMessages starts another fetch.
	                	clearTime();
	                	break;
	                }    
	                super.handleMessage(msg);  
	            }  
	        };
	}

    public void setDeviceToken (String deviceToken){
        _device_token = deviceToken;
    }

    /**
     * _alias is stored before the task runs, so later send and remove URLs carry it whether or not
     * the registration succeeds.
     */
    public void addAliasTask(String alias){
        _alias = alias;
        new AddAliasTask(alias).execute();
    }

    class AddAliasTask extends AsyncTask<Void, Void, Boolean>{
        String alias;

        public AddAliasTask (String aliasString){
            alias = aliasString;
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                if(Config.UMENG_MESSAGE_ENABLE){
                    return PushAgent.getInstance(_context).addAlias(alias, "SINA_WEIBO");
                }
            }catch(Exception e) {
                Log.e("_KANCOLLE_", "alias was not set.", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(Boolean.TRUE.equals(result)) {
                Log.i("_KANCOLLE_", "alias was set successfully.");
            }
        }

    }
	private void syncServerTime(int action_code){
		String url = getSvrTimeUrl();
		ThreadPoolUtils.execute(new RequestSvrRunnable(url, MESSAGE_TAG_TIME_OK, MESSAGE_TAG_TIME_FAILED, action_code ));
	}
	
	public void sendMessage(final String type, final String time, final String title, final String desc){
		String msg = "message:" + type + "," + time + "," + title + "," + desc;
		Log.i("_KANCOLLE_", msg);
		
		_msgList.add( new KanMessageItem(type, time, title, desc) );
		//每次发消息前都同步时间
		if ( _serverTime == null ){
			if ( _timeIsInRequest == false ){
				_timeIsInRequest = true;
				syncServerTime(ACTION_CODE_SEND);
			}
		}
	}
	
	private void sendAllMessages(){
		int msgnum = _msgList.size();
		for ( int i = 0; i < msgnum; i ++ ){
			KanMessageItem msgItem = _msgList.get(i);
			doOneSend(msgItem);
		}
		_msgList.clear();
		clearTime();
	}
	
	/**
	 * Handles three cases. With no time and no request in flight, it fetches the time with the
	 * remove action. With a request in flight, it sets the pending flag so the handler removes
	 * once the time arrives. With a time held, it sends the remove right away and clears the time.
	 */
	public void removeAllMessages(){
		
		if ( _serverTime == null ){
			if ( _timeIsInRequest == false ){
				_timeIsInRequest = true;
				syncServerTime(ACTION_CODE_REMOVE);
			}
			else{
				_removeIsPending = true;
			}
		}
		else{
			_removeIsPending = false;
            String url = "http://push.example/message.php?request_type=remove"
                    + "&token=" + _device_token + "&time=" + _serverTime + "&alias="+ _alias + "&sign=" + getSign();
            ThreadPoolUtils.execute(new RequestSvrRunnable(url, MESSAGE_TAG_REMOVE_OK, MESSAGE_TAG_REMOVE_FAILED, 0 ));
            clearTime();
		}		
	}
	
	/**
	 * Each queued item becomes its own request. Only type, title and desc are URL-encoded; the
	 * token, timespan, server time and alias are inserted as they are.
	 */
	private void doOneSend(KanMessageItem msgItem){
		String url = "http://push.example/message.php?request_type=send"
							+ "&token=" + _device_token
							+ "&type=" + urlencode(msgItem.type)
							+ "&timespan=" + msgItem.time
							+ "&title=" + urlencode(msgItem.title)
							+ "&desc=" + urlencode(msgItem.desc)
							+ "&time=" + _serverTime
							+ "&alias=" + _alias
							+ "&sign=" + getSign();

		ThreadPoolUtils.execute(new RequestSvrRunnable(url, MESSAGE_TAG_SEND_OK, MESSAGE_TAG_SEND_FAILED, 0));		
	}
	
	/**
	 * On UnsupportedEncodingException the input is returned unchanged. UTF-8 is a standard Java
	 * charset, so that branch is not reached in practice.
	 */
	private String urlencode(final String strIn){
		String strOut = strIn;
		try {
			strOut = URLEncoder.encode(strOut, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return strOut;
	}
	
	class KanMessageItem{
		public String type = null;
		public String time = null;
		public String title =null;
		public String desc = null;	
		
		public KanMessageItem(final String message_type, final String message_time, final String message_title, final String message_desc){
			type = message_type;
			time = message_time;
			title = message_title;
			desc = message_desc;
		}
	}
	
	/**
	 * The signature is GTools.stringToMD5 of the current server time joined with a fixed suffix.
	 * It must be computed before clearTime nulls the time.
	 */
	private String getSign(){
		String md5 = GTools.stringToMD5(_serverTime + "SIGN_SALT_PLACEHOLDER");
		return md5;
	}
	
	private void clearTime(){
		_serverTime = null;
		_timeIsInRequest = false;
	}
	
	private void setServerTime(String serverTime){
		_serverTime = serverTime;
		_timeIsInRequest = false;
	}

    private String getSvrTimeUrl(){
        String url = "http://push.example/message.php?request_type=time";
        return url;
    }


	/**
	 * Runs on the thread pool and performs the GET. It posts messageOk with the response body as
	 * obj, or messageFailed on any exception, and passes arg1 through so the handler knows which
	 * action asked.
	 */
	private class RequestSvrRunnable implements Runnable {   

		private String _url = null;
		private int _messageOk = 0;
		private int _messageFailed = 0;
		private int _arg1 = 0;
		
		public RequestSvrRunnable(final String url, final int messageOk, final int messageFailed, final int arg1){
			_url = url;
			_messageOk = messageOk;
			_messageFailed = messageFailed;
			_arg1 = arg1;
			Log.i("_KANCOLLE_", url);
		}
		
		public void run() {
			HttpGet httpGet = new HttpGet(_url);
	        HttpParams params = new BasicHttpParams();  
	        // 60 * 1000 ms is a one-minute limit on establishing the connection.
	        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);//1分钟  
	        httpGet.setParams(params); 
			try {
				HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(httpGet);
		        byte[] httpRspBytes = EntityUtils.toByteArray(httpResponse.getEntity());
		        // The body is decoded with the platform default charset.
		        String rspMsgString = new String(httpRspBytes);		
		        
		        Message message = new Message();  
		        message.what = _messageOk;
		        message.obj = rspMsgString;
		        message.arg1 = _arg1;
		        String msg = "java-ret-ok:" + rspMsgString + " >>" + _url;
		        Log.i("_KANCOLLE_", msg);
		        
		        if (_handler != null){
		        	_handler.sendMessage(message);
		        }
			
			} catch ( Exception e) {
				e.printStackTrace();
				Message message = new Message();  
		        message.what = _messageFailed;
		        message.arg1 = _arg1;
		        if (_handler != null){
		    		_handler.sendMessage(message);
		        }					
			}
		}
	}
}
