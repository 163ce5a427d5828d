/*
 * Counts down on a TextView: start disables it, and a Timer task ticks once a second and posts
 * messages to this Handler, which shows the remaining seconds and at the end restores the view.
 */
package com.melnoro.entity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class YzmDjs extends Handler{

	private TextView button;
	private int time;
	
	public YzmDjs(TextView btn){
		this.button = btn;
	} 
	
	public void setTime(int time){
		this.time = time;
	}
	
	public void start(int time){
		button.setEnabled(false);
		this.time = time;
		Timer timer = new Timer();
		TimerTask  task = new TimerTask(){
			public void run(){
				// Example: start(3) posts 0 while time is 3, then 2, and posts 1 when time reaches
				// 1. The label reads time when the message is handled, which may be after the
				// decrement.
				if(YzmDjs.this.time>1){
					sendEmptyMessage(0);
					YzmDjs.this.time--;
				}else{
					sendEmptyMessage(1);
					cancel();
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case 0 : button.setText(time+"秒后重发");break;
			case 1 : button.setText("获取验证码");button.setEnabled(true);break;
			default : button.setText("获取验证码");button.setEnabled(true);break;
		}
	}

}
