/*
 * Shows the bonded-device screen. onCreate registers the activity with ExitApp, hides the title
 * bar and then inflates its layout. The title bar must be hidden before the layout is set, because
 * Android requires window features to be requested before setContentView.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melnoro.itools.ExitApp;

public class SH_BondedDeviceCSN extends HLYActivity {
	
	Button bondedDeviceCSN_btn;
	EditText bondedDeviceCSN_edt;
	
	private ImageButton bonded_device_step1_imgbtn;
	private ImageButton bonded_device_step2_imgbtn;
	private ImageButton bonded_device_step3_imgbtn;
	private ImageButton bonded_device_step4_imgbtn;
	private ImageButton bonded_device_pic_imgbtn;

	private ProgressDialog pd;
	int count = 0;
	String userId ="";
	String orgId = "";
	String userName ="";
	String tradeName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(SH_BondedDeviceCSN.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.sh_bonded_device_csn);
	}

}
