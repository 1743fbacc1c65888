/*
 * Records quality damage for one vehicle at a site and posts it to the server. A VIN is typed or
 * scanned, and a worker thread posts it to the lookup endpoint. The reply comes back through
 * mHandler on the UI thread, which either fills the vehicle fields and dropdowns or, for
 * six-character input, shows a list of candidate VINs to pick and confirm. The user picks up to
 * six position/type pairs and takes photos in a separate screen, and save posts everything as one
 * JSON bean. The worker threads and the handler communicate only through fields (VIN, msg,
 * msgFind, the Str_ selections, addNum, photos) and numbered handler messages, so a save sends
 * vehicle data only after a lookup has succeeded.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity;
import com.example.user.tms2.ItemAdapter.List_RaoList;
import com.example.user.tms2.R;
import com.example.user.tms2.bean.SaveSpotCarDestroyBean;
import com.example.user.tms2.utils.AccessClass;
import com.example.user.tms2.utils.OkhttpUtils;
import com.example.user.tms2.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleCarBadActivity extends AppCompatActivity implements View.OnClickListener {
	private Button btn_entry,btn_entry2;
	private TextView carBad_reservoir,carBad_Carriers,carBad_CarNumber,carBad_schedulingNumber,carBad_customerUser,carBad_rec_prov,carBad_carColor,carBad_carType,carBad_carUnderpanNumber;
	private EditText destroyDepict, resultTextView, remark;
	/**
	 * Built with this activity as its argument; every request takes the account, guid and, on
	 * save, the user name from it.
	 */
	public AccessClass aClass = new AccessClass(this);
	/**
	 * msg holds the reply of the last full lookup and is what RefreshView parses; msgFind holds
	 * the reply of a six-character lookup and is what ObscureFind parses. The msg_ vehicle fields
	 * are copied out of the reply by RefreshView and read back by sendMsg, and the description and
	 * remark are read from their boxes at save time.
	 */
	private String msg,msgFind,msg_reservoir,msg_carriersName,msg_carName,msg_dispatchNo,msg_consigneeName,msg_carColor,msg_carType,msg_destroyDepict,msg_remark;

	private Spinner spinner_classification, spinner_destroyTypes, spinner_locationNos, spinner_maintenance,spinner_immediately_repair;
	private Spinner spinner_destroyTypes_2, spinner_destroyTypes_3, spinner_destroyTypes_4, spinner_destroyTypes_5, spinner_destroyTypes_6;
	private AutoCompleteTextView spinner_destroyPositions, spinner_destroyPositions_2, spinner_destroyPositions_3, spinner_destroyPositions_4, spinner_destroyPositions_5, spinner_destroyPositions_6;
	/**
	 * Each Str_ field holds the last value picked in its dropdown and is written only by that
	 * dropdown's listener, so it stays null until the user picks something there.
	 */
	private String Str_classification, Str_destroyTypes, Str_destroyPositions, Str_locationNos, Str_maintenance, Str_destroyPositions_2, Str_destroyPositions_3, Str_destroyPositions_4, Str_destroyPositions_5, Str_destroyPositions_6;
	private String Str_destroyTypes_2, Str_destroyTypes_3, Str_destroyTypes_4, Str_destroyTypes_5, Str_destroyTypes_6;
	private List<String> data_list_classification, data_list_destroyTypes, data_list_destroyPositions, data_list_locationNos, data_list_maintenance;
	private List<String> data_list_destroyTypes_2, data_list_destroyTypes_3, data_list_destroyTypes_4, data_list_destroyTypes_5, data_list_destroyTypes_6;
	private List<String> data_list_destroyPositions_2, data_list_destroyPositions_3, data_list_destroyPositions_4, data_list_destroyPositions_5, data_list_destroyPositions_6;
	/**
	 * Both joined strings are rebuilt from the Str_ fields on every save tap.
	 */
	private String sendStr_destroyPosition = "";
	private String sendStr_destroyTypes = "";
	/**
	 * Number of position/type rows shown, from 1 to 6; sendMsg joins exactly this many values from
	 * each group.
	 */
	private int addNum = 1;
	/**
	 * Index of the immediate-repair choice as text: "0" for the first entry (No) and "1" for the
	 * second (Yes), following the list order set in init.
	 */
	private String needImmediatelyRepair;
	/**
	 * Index of the tapped candidate VIN, -1 when none; it is static, set by the list click
	 * listener before the adapter is told to redraw, and reset to -1 in init.
	 */
	public static int selectPosition = -1;

	private LinearLayout Lin2, Lin3, Lin4, Lin5, Lin6;
	/**
	 * Location list from the last lookup reply; the maintenance listener reads it only when the
	 * Yes entry is chosen.
	 */
	private JSONArray jsonArray_locationNos;
	private static String Yes="是";
	private static String No="否";
	/**
	 * Used as the only dropdown entry when the server sends an empty list for that dropdown.
	 */
	private static String Default="数据字典维护";//默认值
	//请求码
	private static final int SCAN_VIN_REQUEST=111;
	private static final int UPLOAD_PHOTOS_REQUEST=222;
	/**
	 * Photo list returned by the photo screen; null until that screen returns one, and replaced as
	 * a whole on each return.
	 */
	private ArrayList<String> photos;
	/**
	 * stockOutNo and toProvince come from the lookup reply and are sent unchanged with the save.
	 */
	private String stockOutNo;
	private String toProvince;

	private ScrollView Scroll,ScrollRao;
	//模糊查询请求vins
	private ListView list;
	/**
	 * Candidate VINs from a six-character lookup, in server order; ObscureFind replaces it with a
	 * new list each time.
	 */
	private ArrayList listData=new ArrayList<>();
	private List_RaoList listItemAdapter;
	/**
	 * VIN sent with the full lookup and with the save; it is set from the text box, from the
	 * scanner, from a tapped candidate, or from the vin field of a six-character lookup reply.
	 */
	private String VIN;
	/**
	 * Candidate tapped in the list; only sendMsgSear6 sends it.
	 */
	private String VIN6;
	public static LocaleCarBadActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locale_carbad);
		LocaleCarBadActivity.instance = this;

		init();
	}

	@Override
	public void onClick(View v) {
		// Opens the photo screen with the localeCarBad flag; its result arrives in
		// onActivityResult under UPLOAD_PHOTOS_REQUEST and fills photos.
		if(v.getId()==R.id.Carbad_satrtCarma){
			Intent intent = new Intent(LocaleCarBadActivity.this, MoreImageViewActivity.class);
			intent.putExtra("localeCarBad", true);
			startActivityForResult(intent, UPLOAD_PHOTOS_REQUEST);
		}

		if(v.getId()==R.id.scan_btn2){
			String vins=resultTextView.getText().toString();
			// Exactly six characters take the candidate-list path, and any other length, including
			// empty, takes the full lookup. For example "A12345" goes to LoadFindData, while a
			// 17-character VIN goes to LoadData.
			if(vins.length()==6){
				VIN=vins;
				LoadFindData();
			}else {
				VIN=vins;
				LoadData();
			}
		}

		if(v.getId()==R.id.btn_cancel){
			finish();
		}

		if(v.getId()==R.id.btn_entry){
			// Disabled before the worker starts so a second tap cannot start a second save; every
			// path in sendMsg either re-enables it directly or posts a message 4 to 7, whose
			// handler re-enables it.
			btn_entry.setEnabled(false);
			new Thread(new Runnable() {//传给服务器数据

				@Override
				public void run() {
					sendMsg();
				}
			}).start();
		}
		if(v.getId()==R.id.btn_entry2){
			// The confirm button is visible only while the candidate list is shown, and it looks
			// up VIN6, the candidate last tapped.
			new Thread(new Runnable() {//按选中的VIN查询

				@Override
				public void run() {
					sendMsgSear6();
				}
			}).start();

		}

		// Each tap shows one more position/type row, up to six rows.
		if(v.getId()==R.id.btn_add){//增加质损部位录入项

			ShowAddSpinner();

		}
		if(v.getId()==R.id.btn_back){
			finish();
		}
	}
	/**
	 * Binds every view and listener and must run after setContentView; it also clears
	 * selectPosition and listData so no earlier candidate list carries over.
	 */
	private void init() {
		selectPosition = -1;
		listData=new ArrayList<>();
		resultTextView = (EditText) findViewById(R.id.scan_Vintext);
		carBad_reservoir = (TextView) findViewById(R.id.carBad_reservoir);//储运 商
		carBad_Carriers = (TextView) findViewById(R.id.carBad_Carriers);//承运商
		carBad_CarNumber = (TextView) findViewById(R.id.carBad_CarNumber);//车主姓名
		carBad_schedulingNumber = (TextView) findViewById(R.id.carBad_schedulingNumber);//安排号码
		carBad_customerUser = (TextView) findViewById(R.id.carBad_customerUser);//客户名
		carBad_rec_prov=(TextView) findViewById(R.id.carBad_rec_prov_tv);//省份
		carBad_carColor = (TextView) findViewById(R.id.carBad_carColor);//颜色
		carBad_carType = (TextView) findViewById(R.id.carBad_carType);//品牌
		carBad_carUnderpanNumber = (TextView) findViewById(R.id.carBad_carUnderpanNumber);//底盘号

		spinner_classification = (Spinner) findViewById(R.id.spinner_Carbad_classification);//质损类别
		spinner_destroyTypes = (Spinner) findViewById(R.id.spinner_Carbad_type);//质损类型
		spinner_locationNos = (Spinner) findViewById(R.id.spinner_Carbad_seat);//停车位置
		spinner_maintenance = (Spinner) findViewById(R.id.spinner_Carbad_maintenance);//是否维修
		spinner_immediately_repair = (Spinner) findViewById(R.id.spinner_immediately_repair); // 是否立即维修
		spinner_destroyPositions = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_part);//质损部位
		spinner_destroyPositions_2 = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_2);//质损部位
		spinner_destroyPositions_3 = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_3);//质损部位
		spinner_destroyPositions_4 = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_4);//质损部位
		spinner_destroyPositions_5 = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_5);//质损部位
		spinner_destroyPositions_6 = (AutoCompleteTextView) findViewById(R.id.spinner_Carbad_6);//质损部位
		spinner_destroyTypes_2 = (Spinner) findViewById(R.id.spinner_Carbad_type_2);//质损类型2
		spinner_destroyTypes_3 = (Spinner) findViewById(R.id.spinner_Carbad_type_3);//质损类型3
		spinner_destroyTypes_4 = (Spinner) findViewById(R.id.spinner_Carbad_type_4);//质损类型4
		spinner_destroyTypes_5 = (Spinner) findViewById(R.id.spinner_Carbad_type_5);//质损类型5
		spinner_destroyTypes_6 = (Spinner) findViewById(R.id.spinner_Carbad_type_6);//质损类型6
		Lin2 = (LinearLayout) findViewById(R.id.sp_2);
		Lin3 = (LinearLayout) findViewById(R.id.sp_3);
		Lin4 = (LinearLayout) findViewById(R.id.sp_4);
		Lin5 = (LinearLayout) findViewById(R.id.sp_5);
		Lin6 = (LinearLayout) findViewById(R.id.sp_6);
		destroyDepict = (EditText) findViewById(R.id.Carbad_et_Depict);//描述
		remark = (EditText) findViewById(R.id.Carbad_et_remark);//备注
		Scroll=(ScrollView) findViewById(R.id.Scroll);//第一屏滑动窗口
		ScrollRao=(ScrollView) findViewById(R.id.Scroll_Rao);//模糊查询滑动窗口
		list=(ListView) findViewById(R.id.RaoList);//模糊查询列表

		btn_entry2=(Button) findViewById(R.id.btn_entry2);
		// Hidden until ObscureFind shows the candidate list; handler case 9 hides it again.
		btn_entry2.setVisibility(View.GONE);
		btn_entry2.setOnClickListener(this);
		btn_entry = (Button) findViewById(R.id.btn_entry);//录入按钮
		btn_entry.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);//增加按钮
		findViewById(R.id.Carbad_satrtCarma).setOnClickListener(this);//开启摄像头按钮
		findViewById(R.id.scan_btn2).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		Button scanVinBtn = (Button) findViewById(R.id.scan_btn1);
		scanVinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocaleCarBadActivity.this, CaptureActivity.class);
				startActivityForResult(intent, SCAN_VIN_REQUEST);
			}
		});

		// 添加选项
		final List<String> modeList= Arrays.asList(No,Yes);
		// The list order No, Yes makes the index stored in needImmediatelyRepair "0" for No and
		// "1" for Yes.
		ArrayAdapter<String> modeListAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,modeList);
		spinner_immediately_repair.setAdapter(modeListAdapter);
		spinner_immediately_repair.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				needImmediatelyRepair=String.valueOf(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//设置ActionBar的返回键
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			//显示返回按钮
			actionBar.setHomeButtonEnabled(true);
			//指定用作于更改内容的向后导航（向上）的行为。
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		//模糊查询列表项点击方法
		ListItemClickListener();
	}



	/**
	 * Tapping a candidate records its index for the adapter and copies the VIN into both VIN6 and
	 * VIN, so the confirm lookup and a later save use the same vehicle.
	 */
	private void ListItemClickListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;
				listItemAdapter.notifyDataSetChanged();
				String vin = listData.get(position).toString();
				VIN6 = vin;
				VIN = vin;
				Toast.makeText(LocaleCarBadActivity.this, "您选中的VIN是：" + vin, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Runs on the UI thread from handler case 8 and swaps the vehicle form for the candidate list,
	 * with the confirm button in place of save. It then parses msgFind, and whatever the candidate
	 * count, VIN is first replaced by the entity's vin field.
	 */
	private void ObscureFind() {
		listData=new ArrayList<>();
		Scroll.setVisibility(View.GONE);
		ScrollRao.setVisibility(View.VISIBLE);
		btn_entry2.setVisibility(View.VISIBLE);
		btn_entry.setVisibility(View.GONE);
		try {
			JSONObject json = new JSONObject(msgFind);
			JSONArray jsonArr = json.getJSONObject("entity").getJSONArray("vins");
			 VIN=json.getJSONObject("entity").getString("vin");
			int vinCount=jsonArr.length();//vin个数
			// With no candidates, the reply is copied into msg and case 9 shows it as a full
			// record, bringing the form back. For example, a reply with vins [] and a filled
			// entity is shown straight away without a pick.
			if(vinCount==0){
				//模糊查询无数据
				msg=msgFind;
				mHandler.sendEmptyMessage(9);
			}else {
				//模糊查询
				for (int i=0;i<vinCount;i++){
					String vin=jsonArr.getString(i);
					listData.add(vin);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built after the try block, so a parse failure still installs an adapter over an empty
		// list.
		listItemAdapter = new List_RaoList(this, listData);
		list.setAdapter(listItemAdapter);
	}
	/**
	 * The post call returns the reply string directly and so blocks; it runs on its own thread
	 * because Android refuses network access on the main thread, and the result goes back through
	 * mHandler.
	 */
	private void LoadData() {//获取质损项
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message();
			}
		}).start();
	}
	private void LoadFindData() {//获取六位VINs
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message2();
			}
		}).start();
	}
	/**
	 * 获取质损信息和下拉框
	 */
	private void Message() {
		String userAccount = aClass.getUserAccount();
		// The body is assembled by string concatenation with the guid, account and current VIN.
		msg = OkhttpUtils.okHttp_postFromParameters("spotCheck/selectDisByVIN",
				"{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\"" + userAccount + "\",\"vin\":\"" + VIN + "\"}");
		try {
			JSONObject json = new JSONObject(msg);
			// optString gives an empty string when flag is absent, so only an explicit "0" counts
			// as failure (case 3) and any other value leads to case 1. A reply that is not JSON
			// also leads to case 3.
			if (json.optString("flag").equals("0")) {
				mHandler.sendEmptyMessage(3);

			} else {
				mHandler.sendEmptyMessage(1);

			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}
	}
	/**
	 * 获取六位VIN
	 */
	private void Message2() {
		String userAccount = aClass.getUserAccount();
		// Sends the six typed characters as the vin.
		msgFind = OkhttpUtils.okHttp_postFromParameters("spotCheck/selectDisByVIN",
				"{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\"" + userAccount + "\",\"vin\":\"" + VIN + "\"}");
		try {
			JSONObject json = new JSONObject(msgFind);
			// This uses the same endpoint as Message, but the reply is kept in msgFind. Success
			// shows the candidate list through case 8. A failure goes to case 3, as a failed full
			// lookup does: the car looked up before is cleared and the error text shown.
			if (json.optString("flag").equals("0")) {
				mHandler.sendEmptyMessage(3);
			} else {
				mHandler.sendEmptyMessage(8);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}
	}


	/**
	 * 增加质损位置选项
	 */
	private void ShowAddSpinner() {
		// addNum goes from 1 to 6. For example, the first tap from 1 makes it 2 and shows Lin2,
		// and the fifth tap makes it 6 and shows Lin6. A sixth tap changes nothing and posts
		// message 7. Rows are never hidden again once shown.
		if (addNum < 6){
			addNum+=1;
			if (addNum == 2) {
				Lin2.setVisibility(View.VISIBLE);
			} else if (addNum == 3) {
				Lin3.setVisibility(View.VISIBLE);

			} else if (addNum == 4) {
				Lin4.setVisibility(View.VISIBLE);

			} else if (addNum == 5) {
				Lin5.setVisibility(View.VISIBLE);

			} else if (addNum == 6) {
				Lin6.setVisibility(View.VISIBLE);

			}
		}else {

			Message message = mHandler.obtainMessage();
			message.what = 7;
			message.obj = "最多允许新增五个质损部位" ;
			mHandler.sendMessage(message);
		}

	}

	//保存现场车辆质损信息
	private void sendMsg() {

		// Cleared first so values joined on an earlier tap cannot carry over.
		sendStr_destroyPosition = "";
		sendStr_destroyTypes = "";
		//质损部位
		if(sendStr_destroyPosition.equals("")){
			// Joins the picked positions of the visible rows with commas in row order. For
			// example, with addNum 2 and picks P1 and P2, the result is "P1,P2". The result can be
			// null only when addNum is 1 and the first row was never picked, which the check
			// further down reports.
			if(addNum == 1){
				sendStr_destroyPosition=Str_destroyPositions;
			}else if(addNum == 2){
				sendStr_destroyPosition=Str_destroyPositions+","+Str_destroyPositions_2;
			}else if (addNum == 3){
				sendStr_destroyPosition=Str_destroyPositions+","+Str_destroyPositions_2+","+Str_destroyPositions_3;
			}else if (addNum == 4){
				sendStr_destroyPosition=Str_destroyPositions+","+Str_destroyPositions_2+","+Str_destroyPositions_3+","+Str_destroyPositions_4;
			}else if (addNum == 5){
				sendStr_destroyPosition=Str_destroyPositions+","+Str_destroyPositions_2+","+Str_destroyPositions_3+","+Str_destroyPositions_4+","+Str_destroyPositions_5;
			}else if (addNum == 6){
				sendStr_destroyPosition=Str_destroyPositions+","+Str_destroyPositions_2+","+Str_destroyPositions_3+","+Str_destroyPositions_4+","+Str_destroyPositions_5+","+Str_destroyPositions_6;
			}
		}
		//质损类型
		if(sendStr_destroyTypes.equals("")){
			// Types are joined the same way and in the same row order, so the Nth position lines
			// up with the Nth type.
			if (addNum == 1) {
				sendStr_destroyTypes = Str_destroyTypes;
			}else if (addNum == 2) {
				sendStr_destroyTypes = Str_destroyTypes + "," + Str_destroyTypes_2;
			} else if (addNum == 3) {
				sendStr_destroyTypes = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3;
			} else if (addNum == 4) {
				sendStr_destroyTypes = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4;
			} else if (addNum == 5) {
				sendStr_destroyTypes = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4 + "," + Str_destroyTypes_5;
			} else if (addNum == 6) {
				sendStr_destroyTypes = Str_destroyTypes + "," + Str_destroyTypes_2 + "," + Str_destroyTypes_3 + "," + Str_destroyTypes_4 + "," + Str_destroyTypes_5 + "," + Str_destroyTypes_6;
			}
		}

		//图片
		msg_destroyDepict = destroyDepict.getText().toString();
		msg_remark = remark.getText().toString();
		// The photos are the list the photo screen returned; it is null until that screen has
		// returned one.
		boolean hasPhotos = photos != null && !photos.isEmpty();
		// A save goes ahead only when the description is not empty and at least one photo is
		// present, and then VIN and the joined positions are checked in that order.
		if(!msg_destroyDepict.equals("")&&hasPhotos){
			if (VIN == null || VIN.isEmpty()){
				Message message = mHandler.obtainMessage();
				message.what = 4;
				message.obj = "vin不能为空";
				mHandler.sendMessage(message);
			} else if (sendStr_destroyPosition == null) {
				Message message = mHandler.obtainMessage();
				message.what = 4;
				message.obj = "质损部位信息不正确，请重新选择";
				mHandler.sendMessage(message);
			} else if(sendStr_destroyPosition.isEmpty()){
				Message message = mHandler.obtainMessage();
				message.what = 4;
				message.obj = "质损部位信息不正确，请重新选择";
				mHandler.sendMessage(message);
			} else {
				String userAccount = aClass.getUserAccount();
				String msg_spotCheckUser = aClass.getUserName();
				String guid = aClass.getGuid();
				// The vehicle fields come from the msg_ values cached by RefreshView, the choices
				// from the Str_ fields, and the whole bean is sent as the request body through
				// Gson.
				SaveSpotCarDestroyBean spotCarDestroyBean = new SaveSpotCarDestroyBean();
				spotCarDestroyBean.setGuid(guid);
				spotCarDestroyBean.setMobile(userAccount);
				spotCarDestroyBean.setVin(VIN);
				spotCarDestroyBean.setStorageName(msg_reservoir);
				spotCarDestroyBean.setDestoryKind(Str_classification);
				spotCarDestroyBean.setDestoryType(sendStr_destroyTypes);
				spotCarDestroyBean.setIsMaintenance(Str_maintenance);
				spotCarDestroyBean.setCarriersName(msg_carriersName);
				spotCarDestroyBean.setCarName(msg_carName);
				spotCarDestroyBean.setDispatchNo(msg_dispatchNo);
				spotCarDestroyBean.setConsigneeName(msg_consigneeName);
				spotCarDestroyBean.setCarColor(msg_carColor);
				spotCarDestroyBean.setCarType(msg_carType);
				spotCarDestroyBean.setDestoryPosition(sendStr_destroyPosition);
				spotCarDestroyBean.setDestoryDepict(msg_destroyDepict);
				spotCarDestroyBean.setRemark(msg_remark);
				spotCarDestroyBean.setLocationNo(Str_locationNos);
				spotCarDestroyBean.setSpotCheckUser(msg_spotCheckUser);
				spotCarDestroyBean.setStockOutNo(stockOutNo);
				spotCarDestroyBean.setRec_province(toProvince);
				spotCarDestroyBean.setIsStartRepairingCars(needImmediatelyRepair);

				spotCarDestroyBean.setPhotos(photos);

				String result = OkhttpUtils.okHttp_postFromParameters("spotCheck/saveSpotCarDestroy",
						new Gson().toJson(spotCarDestroyBean));

				try {
					// Re-enabled before the reply is parsed, so the button is active again after
					// both outcomes.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_entry.setEnabled(true);
						}
					});
					JSONObject json = new JSONObject(result);
					// Flag "0" shows the server's errorMessage through case 6; any other flag
					// means success, and case 2 closes the screen. A reply that is not JSON shows
					// the network error text.
					if (json.optString("flag").equals("0")) {
						Message message = mHandler.obtainMessage();
						message.what = 6;
						message.obj = json.optString("errorMessage");
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					Message message = mHandler.obtainMessage();
					message.what = 6;
					message.obj = OkhttpUtils.StrERROR;
					mHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}else {

			// Both messages can be posted on one tap. For example, a description with an empty
			// remark and no photos posts 4 and then 5. An empty description posts only 4, because
			// the second check needs a description.
			if(msg_destroyDepict.equals("") || msg_remark.equals("")){
				Message message = mHandler.obtainMessage();
				message.what = 4;
				message.obj = "有未填写选项";
				mHandler.sendMessage(message);
			}

			if(!msg_destroyDepict.equals("") && !hasPhotos) {
				Message message = mHandler.obtainMessage();
				message.what = 5;
				message.obj = "质损照片未上传";
				mHandler.sendMessage(message);
			}

		}
	}


	/**
	 * 刷新View
	 */
	private void RefreshView() {
		try {
			JSONObject json = new JSONObject(msg);
			String Str_reservoir = json.getJSONObject("entity").getString("storageName"); //储运中心
			String Str_carriersName = json.getJSONObject("entity").getString("carriersName"); //承运商
			String Str_CarName = json.getJSONObject("entity").getString("carName"); //车主名
			String Str_dispatchNo = json.getJSONObject("entity").getString("dispatchNo"); //调度编号
			String Str_consigneeName = json.getJSONObject("entity").getString("consigneeName"); //收货单位名称
			String Str_carColor = json.getJSONObject("entity").getString("carColor"); //颜色
			String Str_carType = json.getJSONObject("entity").getString("carType"); //品牌
			String Str_VIN = json.getJSONObject("entity").getString("vin"); //vin或者车架号
			String rec_prov = json.getJSONObject("entity").getString("rec_province"); //收货单位所在省
			stockOutNo = json.getJSONObject("entity").getString("stockOutNo");


			msg_reservoir = Str_reservoir;
			msg_carriersName = Str_carriersName;
			msg_carName = Str_CarName;
			msg_dispatchNo = Str_dispatchNo;
			msg_consigneeName = Str_consigneeName;
			msg_carColor = Str_carColor;
			msg_carType = Str_carType;
			toProvince=rec_prov;

			carBad_reservoir.setText(Str_reservoir);
			carBad_Carriers.setText(Str_carriersName);
			carBad_CarNumber.setText(Str_CarName);
			carBad_schedulingNumber.setText(Str_dispatchNo);
			carBad_customerUser.setText(Str_consigneeName);
			carBad_rec_prov.setText(rec_prov);
			carBad_carColor.setText(Str_carColor);
			carBad_carType.setText(Str_carType);
			carBad_carUnderpanNumber.setText(Str_VIN);

			// Fresh lists each time, so a new lookup never adds to the previous vehicle's choices.
			data_list_classification = new ArrayList<String>();
			data_list_destroyTypes = new ArrayList<String>();
			data_list_destroyPositions = new ArrayList<String>();
			data_list_locationNos = new ArrayList<String>();
			data_list_maintenance = new ArrayList<String>();
			data_list_destroyPositions_2 = new ArrayList<String>();
			data_list_destroyPositions_3 = new ArrayList<String>();
			data_list_destroyPositions_4 = new ArrayList<String>();
			data_list_destroyPositions_5 = new ArrayList<String>();
			data_list_destroyPositions_6 = new ArrayList<String>();
			data_list_destroyTypes_2 = new ArrayList<String>();
			data_list_destroyTypes_3 = new ArrayList<String>();
			data_list_destroyTypes_4 = new ArrayList<String>();
			data_list_destroyTypes_5 = new ArrayList<String>();
			data_list_destroyTypes_6 = new ArrayList<String>();


			JSONArray Arr_destroyKinds = json.getJSONObject("entity").getJSONArray("destoryKinds"); //质损类别
			JSONArray Arr_destroyTypes = json.getJSONObject("entity").getJSONArray("destoryTypes"); //质损类型
			JSONArray Arr_destroyPositions = json.getJSONObject("entity").getJSONArray("destoryPositions"); //质损部位
			 // Assigned before the maintenance dropdown is installed, because that dropdown's
			 // listener reads this array when Yes is chosen.
			 jsonArray_locationNos = json.getJSONObject("entity").getJSONArray("locationNos"); //放置位置

			data_list_maintenance.add(No);
			data_list_maintenance.add(Yes);
			SpinnerView_maintenance();
			// An empty array yields a single Default entry. Otherwise the adapter is rebuilt after
			// each item, so with 3 kinds it is built three times and the last one holds all three.
			if (Arr_destroyKinds.length() == 0) {
				data_list_classification.add(Default);
				SpinnerView_classification();
			} else {
				for (int i = 0; i < Arr_destroyKinds.length(); i++) {
					data_list_classification.add(Arr_destroyKinds.getString(i));
					SpinnerView_classification();
				}
			}

			// All six type dropdowns get the same server list, or Default alone when it is empty.
			if (Arr_destroyTypes.length() == 0) {
				data_list_destroyTypes.add(Default);
				data_list_destroyTypes_2.add(Default);
				data_list_destroyTypes_3.add(Default);
				data_list_destroyTypes_4.add(Default);
				data_list_destroyTypes_5.add(Default);
				data_list_destroyTypes_6.add(Default);
				SpinnerView_destroyTypes();
				SpinnerView_destroyTypes_2();
				SpinnerView_destroyTypes_3();
				SpinnerView_destroyTypes_4();
				SpinnerView_destroyTypes_5();
				SpinnerView_destroyTypes_6();
			} else {
				for (int i = 0; i < Arr_destroyTypes.length(); i++) {
					data_list_destroyTypes.add(Arr_destroyTypes.getString(i));
					data_list_destroyTypes_2.add(Arr_destroyTypes.getString(i));
					data_list_destroyTypes_3.add(Arr_destroyTypes.getString(i));
					data_list_destroyTypes_4.add(Arr_destroyTypes.getString(i));
					data_list_destroyTypes_5.add(Arr_destroyTypes.getString(i));
					data_list_destroyTypes_6.add(Arr_destroyTypes.getString(i));
					SpinnerView_destroyTypes();
					SpinnerView_destroyTypes_2();
					SpinnerView_destroyTypes_3();
					SpinnerView_destroyTypes_4();
					SpinnerView_destroyTypes_5();
					SpinnerView_destroyTypes_6();
				}
			}
			// The six position boxes get the same list in the same way.
			if (Arr_destroyPositions.length() == 0) {
				data_list_destroyPositions.add(Default);
				data_list_destroyPositions_2.add(Default);
				data_list_destroyPositions_3.add(Default);
				data_list_destroyPositions_4.add(Default);
				data_list_destroyPositions_5.add(Default);
				data_list_destroyPositions_6.add(Default);
				SpinnerView_destroyPositions();
				SpinnerView_destroyPositions_2();
				SpinnerView_destroyPositions_3();
				SpinnerView_destroyPositions_4();
				SpinnerView_destroyPositions_5();
				SpinnerView_destroyPositions_6();
			} else {
				for (int i = 0; i < Arr_destroyPositions.length(); i++) {
					data_list_destroyPositions.add(Arr_destroyPositions.getString(i));
					data_list_destroyPositions_2.add(Arr_destroyPositions.getString(i));
					data_list_destroyPositions_3.add(Arr_destroyPositions.getString(i));
					data_list_destroyPositions_4.add(Arr_destroyPositions.getString(i));
					data_list_destroyPositions_5.add(Arr_destroyPositions.getString(i));
					data_list_destroyPositions_6.add(Arr_destroyPositions.getString(i));
					SpinnerView_destroyPositions();
					SpinnerView_destroyPositions_2();
					SpinnerView_destroyPositions_3();
					SpinnerView_destroyPositions_4();
					SpinnerView_destroyPositions_5();
					SpinnerView_destroyPositions_6();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//发送六位VIN
	private void sendMsgSear6() {

		String userAccount = aClass.getUserAccount();
		msg = OkhttpUtils.okHttp_postFromParameters("spotCheck/selectDisByVIN",
				"{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\"" + userAccount + "\",\"vin\":\"" + VIN6+ "\"}");
		try {
			JSONObject json = new JSONObject(msg);
			if (json.optString("flag").equals("0")) {
				Message message = mHandler.obtainMessage();
				message.what = 6;
				message.obj = json.optString("errorMessage");
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(9);
			}
		} catch (JSONException e) {
			Message message = mHandler.obtainMessage();
			message.what = 6;
			message.obj = OkhttpUtils.StrERROR;
			mHandler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * 加载质损类别下拉框
	 */
	private void SpinnerView_classification() {
		// 将可选内容与ArrayAdapter连接起来（质损类别）
		ArrayAdapter<String> arr_adapter_classification;
		arr_adapter_classification = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_classification);
		// 设置下拉列表的风格（质损类别）
		arr_adapter_classification.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_classification 添加到spinner_classification中（质损类别）
		spinner_classification.setAdapter(arr_adapter_classification);
		spinner_classification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_classification = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 加载质损类型下拉框
	 */
	private void SpinnerView_destroyTypes() {
		// 将可选内容与ArrayAdapter连接起来（质损类型）
		ArrayAdapter<String> arr_adapter_destroyTypes;
		arr_adapter_destroyTypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes);
		// 设置下拉列表的风格（质损类型）
		arr_adapter_destroyTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_destroyTypes 添加到spinner_destroyTypes中（质损类型）
		spinner_destroyTypes.setAdapter(arr_adapter_destroyTypes);
		spinner_destroyTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void SpinnerView_destroyTypes_2() {
		// 将可选内容与ArrayAdapter连接起来（质损类型2）
		ArrayAdapter<String> arr_adapter_destroyTypes_2;
		arr_adapter_destroyTypes_2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_2);
		// 将adapter_destroyTypes_2 添加到spinner_destroyTypes_2中（质损类型2）
		spinner_destroyTypes_2.setAdapter(arr_adapter_destroyTypes_2);
		spinner_destroyTypes_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes_2 = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void SpinnerView_destroyTypes_3() {
		// 将可选内容与ArrayAdapter连接起来（质损类型3）
		ArrayAdapter<String> arr_adapter_destroyTypes_3;
		arr_adapter_destroyTypes_3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_3);
		// 设置下拉列表的风格（质损类型3）
		arr_adapter_destroyTypes_3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_destroyTypes_3 添加到spinner_destroyTypes_3中（质损类型3）
		spinner_destroyTypes_3.setAdapter(arr_adapter_destroyTypes_3);
		spinner_destroyTypes_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes_3 = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void SpinnerView_destroyTypes_4() {
		// 将可选内容与ArrayAdapter连接起来（质损类型4）
		ArrayAdapter<String> arr_adapter_destroyTypes_4;
		arr_adapter_destroyTypes_4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_4);
		// 设置下拉列表的风格（质损类型4）
		arr_adapter_destroyTypes_4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_destroyTypes_4 添加到spinner_destroyTypes_4中（质损类型4）
		spinner_destroyTypes_4.setAdapter(arr_adapter_destroyTypes_4);
		spinner_destroyTypes_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes_4 = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void SpinnerView_destroyTypes_5() {
		// 将可选内容与ArrayAdapter连接起来（质损类型5）
		ArrayAdapter<String> arr_adapter_destroyTypes_5;
		arr_adapter_destroyTypes_5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_5);
		// 设置下拉列表的风格（质损类型5）
		arr_adapter_destroyTypes_5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_destroyTypes_5 添加到spinner_destroyTypes_5中（质损类型5）
		spinner_destroyTypes_5.setAdapter(arr_adapter_destroyTypes_5);
		spinner_destroyTypes_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes_5 = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void SpinnerView_destroyTypes_6() {
		// 将可选内容与ArrayAdapter连接起来（质损类型6）
		ArrayAdapter<String> arr_adapter_destroyTypes_6;
		arr_adapter_destroyTypes_6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyTypes_6);
		// 设置下拉列表的风格（质损类型6）
		arr_adapter_destroyTypes_6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_destroyTypes_6 添加到spinner_destroyTypes_6中（质损类型6）
		spinner_destroyTypes_6.setAdapter(arr_adapter_destroyTypes_6);
		spinner_destroyTypes_6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyTypes_6 = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 加载质损部位下拉框
	 */
	private void SpinnerView_destroyPositions() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions;
		arr_adapter_destroyPositions = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions);
		// 将adapter_destroyPositions 添加到spinner_destroyPositions中（质损部位）
		spinner_destroyPositions.setAdapter(arr_adapter_destroyPositions);
		spinner_destroyPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions = (String) parent.getItemAtPosition(position);
			}
		});

	}
	/**
	 * Same as the first position box, for row 2; rows 3 to 6 below follow the same pattern.
	 */
	private void SpinnerView_destroyPositions_2() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions_2;
		arr_adapter_destroyPositions_2 = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_2);
		// 将adapter_destroyPositions_2 添加到spinner_destroyPositions_2中（质损部位）
		spinner_destroyPositions_2.setAdapter(arr_adapter_destroyPositions_2);
		spinner_destroyPositions_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions_2 = (String) parent.getItemAtPosition(position);
			}
		});
	}
	private void SpinnerView_destroyPositions_3() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions_3;
		arr_adapter_destroyPositions_3 = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_3);
		// 将adapter_destroyPositions_3 添加到spinner_destroyPositions_3中（质损部位）
		spinner_destroyPositions_3.setAdapter(arr_adapter_destroyPositions_3);
		spinner_destroyPositions_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions_3 = (String) parent.getItemAtPosition(position);
			}
		});

	}
	private void SpinnerView_destroyPositions_4() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions_4;
		arr_adapter_destroyPositions_4 = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_4);
		// 将adapter_destroyPositions_4 添加到spinner_destroyPositions_4中（质损部位）
		spinner_destroyPositions_4.setAdapter(arr_adapter_destroyPositions_4);
		spinner_destroyPositions_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions_4 = (String) parent.getItemAtPosition(position);
			}
		});

	}
	private void SpinnerView_destroyPositions_5() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions_5;
		arr_adapter_destroyPositions_5 = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_5);
		// 将adapter_destroyPositions_5 添加到spinner_destroyPositions_5中（质损部5）
		spinner_destroyPositions_5.setAdapter(arr_adapter_destroyPositions_5);
		spinner_destroyPositions_5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions_5 = (String) parent.getItemAtPosition(position);
			}
		});

	}
	private void SpinnerView_destroyPositions_6() {
		// 将可选内容与ArrayAdapter连接起来（质损部位）
		com.example.user.tms2.utils.ArrayAdapter<String> arr_adapter_destroyPositions_6;
		arr_adapter_destroyPositions_6 = new com.example.user.tms2.utils.ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_destroyPositions_6);
		// 将adapter_destroyPositions_6 添加到spinner_destroyPositions_6中（质损部位）
		spinner_destroyPositions_6.setAdapter(arr_adapter_destroyPositions_6);
		spinner_destroyPositions_6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Str_destroyPositions_6 = (String) parent.getItemAtPosition(position);
			}
		});

	}

	/**
	 * 加载放置位置下拉框
	 */
	private void SpinnerView_locationNos() {
		// 将可选内容与ArrayAdapter连接起来（放置位置）
		ArrayAdapter<String> arr_adapter_locationNos;
		arr_adapter_locationNos = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_locationNos);
		// 设置下拉列表的风格（放置位置）
		arr_adapter_locationNos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_locationNos 添加到spinner_locationNos中（放置位置）
		spinner_locationNos.setAdapter(arr_adapter_locationNos);
		spinner_locationNos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_locationNos = (String) parent.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 加载是否维修下拉框
	 */
	private void SpinnerView_maintenance() {
		// 将可选内容与ArrayAdapter连接起来（是否维修）
		ArrayAdapter<String> arr_adapter_maintenance;
		arr_adapter_maintenance = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list_maintenance);
		// 设置下拉列表的风格（是否维修）
		arr_adapter_maintenance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter_maintenance 添加到spinner_maintenance中（是否维修）
		spinner_maintenance.setAdapter(arr_adapter_maintenance);
		spinner_maintenance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Str_maintenance = (String) parent.getItemAtPosition(position);
				if (Str_maintenance.equals(Yes)) {
					Str_maintenance = "0";
					data_list_locationNos = new ArrayList<String>();
					try {
						if (jsonArray_locationNos.length() == 0) {

							data_list_locationNos.add("");
							SpinnerView_locationNos();
						} else {
							// The adapter is rebuilt after each item, so the last one holds all
							// locations.
							for (int i = 0; i < jsonArray_locationNos.length(); i++) {
								data_list_locationNos.add(jsonArray_locationNos.getString(i));
								SpinnerView_locationNos();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Str_maintenance = "1";
					data_list_locationNos = new ArrayList<String>();

					SpinnerView_locationNos();
					Str_locationNos = "";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_VIN_REQUEST && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String code=bundle.getString("result");//扫描结果
			resultTextView.setText(code);

			VIN=code;
			LoadData();
		}
		if (requestCode == UPLOAD_PHOTOS_REQUEST && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			// With no extras, photos keeps its earlier value.
			if (bundle != null) {
				photos = bundle.getStringArrayList("photos");
			}
		}
	}
	/**
	 * Created by the thread that constructs the activity, so handleMessage runs on the UI thread.
	 * Inside it, msg is the Message, while RefreshView reads the field of the same name. The codes
	 * are: 1 lookup ok, 2 saved, 3 lookup failed, 4 to 7 toast the text in obj, 8 candidates
	 * ready, 9 show a record from the candidate path.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Case 3 always shows this fixed network error text, not the server's message.
			String msg_toast= OkhttpUtils.StrERROR;//网络连接错误信息
			switch (msg.what) {
				case 1:
					RefreshView();//加载下拉框和显示车辆基础项
						break;
				case 2:
					CloseView();//关闭自己并提示
					Toast.makeText(LocaleCarBadActivity.this, "现场车辆质损信息上传成功", Toast.LENGTH_LONG).show();
						break;
					case 3:
						RefreshSpinner();
						Toast.makeText(LocaleCarBadActivity.this, msg_toast, Toast.LENGTH_LONG).show();
						break;
				case 4:
				case 5:
				case 6:
				case 7:
					// A null or empty obj falls back to a generic error text.
					if (msg.obj != null) {
						String obj = msg.obj.toString();
						if (obj.length() > 0) {
							Toast.makeText(getApplicationContext(), obj, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "加载出错了", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "加载出错了", Toast.LENGTH_SHORT).show();
					}
					// Re-enables save for every validation or server error, which matches the
					// disable in onClick.
					btn_entry.setEnabled(true);
						break;
				case 8:
					ObscureFind();
					break;
				case 9:
					// Restores the form and the save button that ObscureFind hid, then parses the
					// field msg.
					Scroll.setVisibility(View.VISIBLE);
					ScrollRao.setVisibility(View.GONE);
					btn_entry2.setVisibility(View.GONE);
					btn_entry.setVisibility(View.VISIBLE);
					RefreshView();
					break;

			}
		}
	};
	/**
	 * Runs on a failed lookup. It blanks the vehicle text views and rebinds every dropdown to an
	 * empty list, so no choices from the earlier vehicle remain.
	 */
	private void RefreshSpinner() {
		carBad_reservoir.setText("");//储运 商
		carBad_Carriers.setText("");//承运商
		carBad_CarNumber.setText("");//车主姓名
		carBad_schedulingNumber.setText("");//安排号码
		carBad_customerUser.setText("");//客户名
		carBad_carColor.setText("");//颜色
		carBad_carType.setText("");//品牌
		carBad_carUnderpanNumber.setText("");//底盘号
		carBad_rec_prov.setText("");//省份
		// The failed vehicle's record is not kept either, so a save sends no field of the vehicle
		// looked up before.
		msg_reservoir = msg_carriersName = msg_carName = msg_dispatchNo = msg_consigneeName = null;
		msg_carColor = msg_carType = stockOutNo = toProvince = null;


		data_list_classification = new ArrayList<String>();
		data_list_destroyTypes = new ArrayList<String>();
		data_list_destroyPositions = new ArrayList<String>();
		data_list_locationNos = new ArrayList<String>();
		data_list_maintenance = new ArrayList<String>();
		data_list_destroyPositions_2 = new ArrayList<String>();
		data_list_destroyPositions_3 = new ArrayList<String>();
		data_list_destroyPositions_4 = new ArrayList<String>();
		data_list_destroyPositions_5 = new ArrayList<String>();
		data_list_destroyPositions_6 = new ArrayList<String>();
		data_list_destroyTypes_2 = new ArrayList<String>();
		data_list_destroyTypes_3 = new ArrayList<String>();
		data_list_destroyTypes_4 = new ArrayList<String>();
		data_list_destroyTypes_5 = new ArrayList<String>();
		data_list_destroyTypes_6 = new ArrayList<String>();


		// The maintenance dropdown is rebuilt with an empty list here.
		SpinnerView_classification();
		SpinnerView_destroyTypes();
		SpinnerView_destroyPositions();
		SpinnerView_locationNos();
		SpinnerView_maintenance();
		SpinnerView_destroyPositions_2();
		SpinnerView_destroyPositions_3();
		SpinnerView_destroyPositions_4();
		SpinnerView_destroyPositions_5();
		SpinnerView_destroyPositions_6();
		SpinnerView_destroyTypes_2();
		SpinnerView_destroyTypes_3();
		SpinnerView_destroyTypes_4();
		SpinnerView_destroyTypes_5();
		SpinnerView_destroyTypes_6();
	}
	/**
	 * Called from case 2 after a successful save.
	 */
	private void CloseView() {
	finish();
	}
}
