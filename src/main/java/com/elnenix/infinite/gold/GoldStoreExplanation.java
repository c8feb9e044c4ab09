/*
 * Shows two rule texts fetched from the server. onCreate wires the back button and then starts a
 * thread that downloads a JSON array and takes the "message" field of its first two objects. It
 * then signals handler with what = 0 to put the two texts into the text views. On an "error" reply
 * or any parse failure no message is sent, so the views keep the text the layout gives them.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;

import org.json.JSONArray;

/**
 * 金币规则说明界面
 * 
 */
public class GoldStoreExplanation extends Activity {

	private TextView tv1,tv2;
	private String str_tv1,str_tv2;
	private ImageButton btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldstore_explanation);

		tv1 = (TextView) findViewById(R.id.goldstore_explanation_tv1);
		tv2 = (TextView) findViewById(R.id.goldstore_explanation_tv2);
		btn_back  = (ImageButton) findViewById(R.id.goldstore_explanation_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoldStoreExplanation.this.finish();				
			}
		});
		setTitles();
	}

	private void setTitles() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = Contants.getContent("http://shop-server.example:8001/infiniteYZ/interface_3.0/gold_shop.json");
					// An "error" reply is treated as a failed download. The array needs at least
					// two objects; otherwise getJSONObject throws, and the exception is only
					// printed.
					if (!result.equals("error")) {
						JSONArray array = new JSONArray(result);
						str_tv1 = array.getJSONObject(0).getString("message");
						str_tv2 = array.getJSONObject(1).getString("message");
						handler.sendEmptyMessage(0);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		thread.start();
		
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				tv1.setText(str_tv1);
				tv2.setText(str_tv2);
			}
			
		};
	};
 
}
