/*
 * Lets the user submit a titled message to the mailbox service and reports the result with a
 * toast. A submit click with a non-blank title shows a progress dialog and starts a worker thread.
 * The thread posts the title, message and stored nickname through postInfo, maps the reply to
 * what-code 0, 1 or 2, and hands it to handler. handler runs on the UI thread, closes the dialog
 * and shows the result. postInfo is static and stands alone: it form-encodes a map as UTF-8 and
 * returns the response body or the string "error".
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnenix.infinite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RoadConditionZDZSubmit extends Activity {
	
	private Button btn_submit;
	private Button btn_return;
	private EditText edt_title;
	private EditText edt_content;
	
	private String content;
	private ProgressDialog dialog;
	
	//服务器接口地址
  	private String content_url="http://service.example:8001/interface_2.0/mailbox_2.1.php";
  	
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zdz_submit);
		
		findViewById();
		
		setListener();
	}
	
	private void findViewById(){
		btn_submit=(Button)findViewById(R.id.zdz_submit_btn);
		btn_return=(Button)findViewById(R.id.zdz_submit_return);
		edt_title=(EditText)findViewById(R.id.zdz_submit_edt_title);
		edt_content=(EditText)findViewById(R.id.zdz_submit_edt_content);
	}
	
	private void setListener(){
		
		btn_submit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Only the title is checked, after trimming, so a title of only spaces is refused
				// while the message may be empty.
				if(edt_title.getText().toString().trim().equals("")){
					Toast.makeText(RoadConditionZDZSubmit.this, "标题不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The last two arguments make the dialog indeterminate and cancelable; nothing
					// in the cancel path stops the worker thread.
					dialog=ProgressDialog.show(RoadConditionZDZSubmit.this, "连接服务器", "正在提交，请稍后", true, true);
					
					Thread thread=new Thread(new Runnable() {
						
						public void run() {
							try {
								//向服务器提交意见信息
								Map<String, String> map = new HashMap<String, String>();
								// The field text is read on the worker thread when the request is
								// built, not captured before the thread starts.
								map.put("title", edt_title.getText().toString());
								map.put("message", edt_content.getText().toString());
								map.put("nickname", getUserName());
								
								content = postInfo(map, content_url);
								
								if(content.equals("-1")){//提交过，不能再提交
									handler.sendEmptyMessage(1);
								}else if(content.equals("error")){//请求失败
									handler.sendEmptyMessage(2);
								}else{
									// Any other reply, including an empty body, counts as success.
									handler.sendEmptyMessage(0);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);//提交出现异常
							}
						}
					});
		    		
		    		thread.start();
				}
				
			}
		});
		
		btn_return.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Code 0 clears both fields, while codes 1 and 2 keep them so the user can retry. Each code
	 * closes the dialog if one is showing.
	 */
	private Handler handler=new Handler(){
    	public void handleMessage(Message msg){
    		if(msg.what==0){
    			
    			if(dialog!=null){
            		dialog.dismiss();
            	}
    			
    			edt_title.setText("");
    			edt_content.setText("");
    			Toast.makeText(RoadConditionZDZSubmit.this, "提交成功！", Toast.LENGTH_SHORT).show();
    			
    		}else if(msg.what==1){
    			
    			if(dialog!=null){
            		dialog.dismiss();
            	}
    			
    			Toast.makeText(RoadConditionZDZSubmit.this, "问题已提交，不可重复提交！", Toast.LENGTH_SHORT).show();
    			
    		}else if(msg.what==2){
    			
    			if(dialog!=null){
            		dialog.dismiss();
            	}
    			
    			Toast.makeText(RoadConditionZDZSubmit.this, "提交失败，网络不给力！", Toast.LENGTH_SHORT).show();
    			
    		}
    	}
    };
    
    //读取本地User
    private String getUserName(){
		// Returns null when no "user" entry is saved in userInfo.
		SharedPreferences sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		String user=sp.getString("user", null);
		
		return user;
	}
    
    
    
    /** 
	 * postInfo
	 *  
	 * 采用POST方式提交信息
	 * 
	 * @param validateUrl
	 *            提交地址
	 */
	public static String postInfo(Map<String, String> params,
			String validateUrl) {
		
		String strResult = "error";// 请求失败时返回error，服务器的-1表示已提交过

		HttpPost httpRequest = new HttpPost(validateUrl);// 创建HttpPost对象

		// 这里使用NamevaluePAIR。 通过BasicNameValuePair（） 封装好参数
		List<NameValuePair> prms = new ArrayList<NameValuePair>();

		// 以下功能实现了遍历Map对象
		for (Iterator<?> iter = params.entrySet().iterator(); iter.hasNext();) {
			// Each map entry becomes one form field, in HashMap iteration order, which is not
			// fixed.
			Entry<?, ?> entry = (Entry<?, ?>) iter.next();
			prms.add(new BasicNameValuePair((String) entry.getKey(),
					(String) entry.getValue()));
		}

		try {
			// A new client is made on each call. The 8000 ms limit covers only setting up the
			// connection, not waiting for the response.
			HttpClient httpclient = new DefaultHttpClient();
			// 请求超时时间
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					8000);

			// 发送请求体信息
			httpRequest.setEntity(new UrlEncodedFormEntity(prms, HTTP.UTF_8));

			// 执行请求信息
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200 leaves strResult as "error", and the caller maps that to
			// what-code 2; exceptions caught below do the same.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 数据获取正常
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
