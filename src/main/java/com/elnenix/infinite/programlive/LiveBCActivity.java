/*
 * Shows a pull-to-refresh list of live audio streams and plays one stream at a time. A background
 * thread fetches the JSON list, parses it into `list` and posts a message code to `handler`, which
 * refreshes the adapter on the main thread. Tapping an item's watch button comes back through
 * onClick, since this activity is the adapter's ListItemClickHelp. onClick always runs stopBC
 * before playBC, so playBC always builds a fresh Radio, whose state listener marks the tapped item
 * as playing once sound starts.
 */
package com.elnenix.infinite.programlive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.mosteknoloji.radiostreams.core.radio.HTTPRadio;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.MMSRadio;
import com.mosteknoloji.radiostreams.core.radio.Radio;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.ListItemClickHelp;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class LiveBCActivity extends Activity implements ListItemClickHelp{
	
	/**
	 * Message codes sent from the loader thread to handler: the caller of getListContents picks
	 * Init or Refresh, and Neterror marks a failed fetch.
	 */
	private static int Init = 1010;
	private static int Refresh = 1020;
	private static int Neterror = 1030;

	private BitmapUtils bitmapUtils;
	private LiveBCAdapter adaper;
	private MyListView listView;
	private ListItemClickHelp clickHelp;
	
	private ArrayList<LiveBCInfo> list = new ArrayList<LiveBCInfo>();
	private String live_url="http://media.example:8001/json/live_audio_list.json";
	
	private ProgressDialog radioDialog;
	private Radio radio = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before findById, because the adapter is built there with clickHelp; set any
		// later, the adapter would hold a null callback.
		clickHelp = this;
		setContentView(R.layout.programlive_broadcast);
		findById();
		setListeners();
	}

	private void findById() {
		MyApplication xUtilsApplication = (MyApplication)getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyListView)findViewById(R.id.program_live_broadcast_broadcast_listview);
		adaper = new LiveBCAdapter(LiveBCActivity.this, bitmapUtils,clickHelp);
		adaper.setList(list);
		listView.setAdapter(adaper);
		
		// The first load starts only after the adapter is attached, so handler always has an
		// adapter to update.
		getListContents(Init);
	}

	private void setListeners() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListContents(Refresh);				
			}
		});
	}
	private void getListContents(final int type) {
		// Puts the list into its refreshing state; every handler branch calls onRefreshComplete to
		// end it.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is compared with the text "error" to choose between parsing a list
				// and sending Neterror.
				String contentResult = NetWorkTool.getNetContents(live_url);
				if(contentResult !="error"){
					// `list` is replaced on the loader thread; the adapter only sees the new list
					// once handler calls setList on the main thread.
					list = ParseBCLive.parseEventsLive(contentResult);
					handler.sendEmptyMessage(type);
				}else{
					handler.sendEmptyMessage(Neterror);
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View item, View widget, int position, int which) {
		switch (which) {
		case R.id.eventlive_item_btnwatch:
			// The button toggles: a stopped item first stops whatever else is playing and then
			// starts its own stream; a playing item only stops.
			if(!list.get(position).isPlay()){
				stopBC();
				playBC(position,list.get(position).getFlow());
			}else{
				stopBC();
			}
			break;
		}		
	}

	private void playBC(final int position,String flow) {
		// The dialog can be cancelled by the user and is otherwise dismissed when the radio
		// reports RADIO_STATE_PLAYING or a stream-open error.
		radioDialog=ProgressDialog.show(LiveBCActivity.this, null, "正在加载,请稍侯...", true, true);
		if(radio==null){
			try {
				// URLs that start with mms get an MMSRadio and every other URL an HTTPRadio; a
				// malformed URL throws URISyntaxException before any radio is assigned.
				if(flow.startsWith("mms")){
					radio = new MMSRadio(new URI(flow));
				}else{
					radio = new HTTPRadio(new URI(flow));
				}
				radio.setRadioChangeListener(new Radio.RadioChangeListener() {
					@Override
					public void radioStateChanged(final Radio.RadioState state) {
						// Radio callbacks are moved onto the main thread before they touch the
						// dialog, the list or the adapter.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (state) {
								case RADIO_STATE_PLAYING:
										radioDialog.dismiss();
										// `position` is captured from playBC, so the item that was
										// tapped is the one marked as playing.
										list.get(position).setPlay(true);
										adaper.setList(list);
										adaper.notifyDataSetChanged();
									break;
								case RADIO_STATE_ERROR:
									// Only a stream-open failure dismisses the dialog and shows a
									// toast; other error kinds fall through with no action.
									switch (radio.getRadioError()) {
									case RADIO_ERROR_FILE_STREAM_OPEN:
										radioDialog.dismiss();
										Toast.makeText(LiveBCActivity.this, "无法打开流",Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
									break;
								default:
									break;
								}
							}
						});
					} 
					@Override
					public void radioMetadataChanged(IcyMetadata icyMetadata) {
						
					}
				});
				radio.play();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else{
			radio.play();
		}
	}
	
	/**
	 * Runs on the main thread. Init and Refresh are handled the same way, and Neterror ends the
	 * refresh and shows a toast without touching the list.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==Init){
				listView.onRefreshComplete();
				adaper.setList(list);
				adaper.notifyDataSetChanged();
			}else if(msg.what==Refresh){
				listView.onRefreshComplete();
				adaper.setList(list);
				adaper.notifyDataSetChanged();
			}else if(msg.what==Neterror){
				listView.onRefreshComplete();
				Toast.makeText(LiveBCActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void stopBC() {
		if(radio!=null){
			// Every item is cleared, not just the one that was playing, so no button shows the
			// pause icon afterwards.
			for(int i = 0; i<list.size(); i++){
				list.get(i).setPlay(false);
			}
			adaper.setList(list);
			adaper.notifyDataSetChanged();
			radio.pause();
			// Nulling radio makes the next playBC build a new Radio for the chosen URL instead of
			// replaying the old stream.
			radio = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// A stream still running when the activity is destroyed is paused here.
		if(radio!=null){
			radio.pause();
		}
		super.onDestroy();
	}
}
