/*
 * Collects the survey answers in the user_survey layout and emails them. On submit it walks every
 * field of R.id by reflection and looks each ID up. A checked CompoundButton or any EditText adds
 * a "name,text" line, and each RadioGroup with no choice is marked red and blocks sending. When
 * the form is complete, a fail message is scheduled for ten seconds later and the mail is sent on
 * a new thread, which on success cancels that message and posts SEND_OK. The handler shows a toast
 * only for the first result, guarded by the static flag.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.io.IOException;
import java.lang.reflect.Field;

public class FeedbackActivity extends BaseActivity{
	private static final int SEND_OK = 1001;
	private static final int SEND_FAIL = 1002; 
	private static final int SEND_FAIL_DELAY = 10000; 
	/**
	 * Reset to true in onCreate and cleared by the handler after its first message, so each
	 * submission shows at most one toast.
	 */
	private static boolean flag = true;
	private Button mButton = null;
	private Button nButton = null;
	public Context mContext = this;
	
	/**
	 * Rebuilt on each submit click and read later by the mail thread.
	 */
	StringBuilder resultString = new StringBuilder();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Feedback", Utils.getDeviceInfo());
		setContentView(R.layout.user_survey);
		setTitle(R.string.item_more_feedback);
		
		if (Utils.isConn(this) == false) {
			Utils.setNetworkMethod(this);		
		}		
		
		flag = true;
		mButton = (Button)findViewById(R.id.btn_ok);
		nButton = (Button)findViewById(R.id.btn_cancel);
		nButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    finish();
		    }
	    });
		
		// Walks R.id and calls findViewById for each ID value without keeping the results. Each
		// field has its own catch, so a field that cannot be read or cast does not stop the loop.
		try {
		Class<?> c = R.id.class;
		Field[] fields = c.getDeclaredFields();
		int len = fields.length;
		for(int i=0;i<len;++i){
			String varName = fields[i].getName();
			boolean accessFlag = fields[i].isAccessible(); 
			try {
				fields[i].setAccessible(true);
				// For a static field the argument to get is ignored. A non-Integer value fails the
				// cast and lands in the catch.
				int varValue = (Integer) fields[i].get(c);
				findViewById(varValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				boolean isFillup = true;
				resultString = new StringBuilder();
				Log.d("", "Test!!!");
				try {
					Class<?> c = R.id.class;
					Field[] fields = c.getDeclaredFields();
					int len = fields.length;
					for(int i=0;i<len;++i){
						String varName = fields[i].getName();
						boolean accessFlag = fields[i].isAccessible(); 
						try {
							fields[i].setAccessible(true);
							int varValue = (Integer) fields[i].get(c);
							View v1 = findViewById(varValue);
							// RadioButton is a CompoundButton, so a checked radio button adds its
							// text here too. For example, a checked box with ID name q1_a and text
							// "Yes" adds the line "q1_a,Yes".
							if(v1 instanceof CompoundButton){
								boolean isCheck = ((CompoundButton)v1).isChecked();
								if(isCheck == true){
									resultString.append(varName);
									resultString.append(",");
									resultString.append(((CompoundButton)v1).getText());
									resultString.append("\n");
									
								}
							}else if(v1 instanceof EditText){
								resultString.append(varName);
								resultString.append(",");
								resultString.append(((EditText)v1).getText());
								resultString.append("\n");
								
							}else if(v1 instanceof RadioGroup){
								int value = ((RadioGroup)v1).getCheckedRadioButtonId();
								// -1 means no button in the group is checked. Setting the
								// transparent background clears the red left by an earlier
								// attempt.
								if(value == -1){
									isFillup = false;
									v1.setBackgroundColor(Color.RED);
								}else{
									v1.setBackgroundColor(Color.TRANSPARENT);
								}
							}
							
							
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							// Restores the field's original accessibility flag whether or not the
							// read succeeded.
							fields[i].setAccessible(accessFlag);
						}
					}
					Log.d("", "isFillUp = "+isFillup);
					if(isFillup == true){
						Log.d("resultString = ", resultString.toString());
				 		Log.d("emailtest","click !");
						// If the mail thread does not remove it within 10000 ms, SEND_FAIL arrives
						// as a timeout. A failed send also posts SEND_FAIL at once, and the flag
						// keeps the second message from showing a toast.
						handler.sendEmptyMessageDelayed(SEND_FAIL, SEND_FAIL_DELAY);
				 		new Thread(new Runnable() {
							
							@Override
							public void run() {
						 		Log.d("emailtest","try send email");

								try {
									String mail = null;
									if(Utils.isGoogleMarket(FeedbackActivity.this)){
										mail = getResources().getString(R.string.about_email_address_google_market);
									}else{
										mail =  getResources().getString(R.string.about_email_address_private_market);
									}
									MailUtils mailUtils = new MailUtils();
									String model = Utils.getDeviceInfo();
									mailUtils.sendMail(resultString.toString()+"\n"+model, getResources().getString(R.string.str_feedback_text_1), mail);
									handler.removeMessages(SEND_FAIL);
									handler.sendEmptyMessage(SEND_OK);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(SEND_FAIL);
								}
							}
						}).start();
				 		// The activity finishes right after the thread starts. The toasts use the
				 		// application context, so they can still appear after it closes.
				 		finish();
					}else{
						// When the form is incomplete, a dialog is shown and the form scrolls back
						// to the top so the red groups are visible.
						new AlertDialog.Builder(FeedbackActivity.this).setTitle(getResources().getString(R.string.str_feedback_fullup)).create().show();
						
				  		((ScrollView)findViewById(R.id.my_scroll)).smoothScrollTo(0, 0);
					}
				
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
		
			}
		});
	}
	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the main thread
	 * running onCreate.
	 */
	private final Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			Log.d("emailtest","msg.what = "+msg.what);
			if(flag == true){
				switch (msg.what) {
				case SEND_OK:
					Log.d("emailtest","send OK");
					Utils.showToast(getApplicationContext(),getResources().getString(R.string.str_feedback_success));
					break;
				case SEND_FAIL:
					Log.d("emailtest","send fail");
					Utils.showToast(getApplicationContext(),getResources().getString(R.string.str_feedback_fail));
					break;
				default:
					break;
				}
				flag = false;
			}
		}
	};
	
	@Override
	Activity getContext() {
		return this;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return false;
	}	
	
	/**
	 * Returns true when the asset named "ReadMe" can be opened. The stream is closed at once,
	 * since only its presence is checked.
	 */
	public boolean isGoogleMarket(Context ctx){
		try {
			ctx.getResources().getAssets().open("ReadMe").close();
			return true;
		} catch (IOException e) {}
		return false;
	}
}
