/*
 * Shows a description text. When the "des" extra equals the fixed introduction title, the text is
 * fetched over the network on a worker thread and delivered through a main-thread Handler; any
 * other value is shown directly.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;

import org.json.JSONObject;

public class InfiniteParadiseDes extends Activity{

	private TextView tv_des;
	private String str_des;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infinite_paradise_des);
		// The extra is read from the starting Intent, which InfiniteParadiseActivity fills with
		// the introduction title.
		str_des=getIntent().getExtras().getString("des");
	
		ImageButton btn_return = (ImageButton) findViewById(R.id.infinite_paradise_des_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		tv_des = (TextView) findViewById(R.id.infinite_paradise_des_des);
		
		// Only this exact string triggers the download; until the reply arrives, the view keeps
		// its layout text.
		if(str_des.equals("无限乐园介绍")){
			setTitles();
		}else{
			// Text passed in directly is vertically centred; downloaded text keeps the layout's
			// gravity.
			tv_des.setGravity(Gravity.CENTER_VERTICAL);
			tv_des.setText(str_des);
		}
	
	}
	
	/**
	 * Created with the activity, so messages are handled on the main thread; message 0 means
	 * str_des now holds the downloaded text.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				tv_des.setText(str_des);
			}
		}
	};
	
	/**
	 * 从网络获取无限乐园介绍
	 */
	private void setTitles(){
		Thread thread =new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							String url = "http://api.vendor.example:8001/infiniteYZ/interface_3.0/wxly.json";
							String res=Contants.getContent(url);
							// "error" is the failure value returned by getContent; on failure or
							// any exception no message is sent and the text stays as it was.
							if(!res.equals("error")){
								JSONObject jsonobject = new JSONObject(res);
								str_des=jsonobject.getString("message");
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		thread.start();
	}
	
}
