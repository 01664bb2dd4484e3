/*
 * Edits the job-intention part of a resume: work nature, industry, wage band, work province and
 * city, and desired job name. The fields are prefilled from a ResumeInfo "data" extra and saved as
 * "set_my_info" with mod_type 2; a successful save broadcasts an update and closes the screen.
 * Nature and wage share one radio-list popup, and pickerType records which of them is open.
 * Industries are fetched on first use with request code 222 and then cached. The province/city
 * tree is built on a background thread and handed to uiHandler, which prepares the address picker
 * and opens it if the user already asked for it.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.database.AreaRepository;
import com.norreza.kubeijie.android.model.Area;
import com.norreza.kubeijie.android.model.Industry;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.OccupyPopup;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.pickerview.AddressPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobIntensionActivity extends ApiActivity implements
		OnClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
	private UserPrefs userManager;
	private View popupView, rootView;
	private PopupWindow popupWindow;
	private ScrollRadioGroup radioGroup;
	/**
	 * 1 means the nature list is open and 3 means the wage list; onItemChecked uses it to decide
	 * which field a choice fills.
	 */
	private int pickerType;
	private LayoutInflater inflater;
	private String[] jobTypes, industries, wageOptions;
	private TextView natureView, addressView, industryView, wagesView;
	private EditText nameEdit;
	private Button saveButton;
	private ResumeInfo intension;

	private AddressPicker addressPicker;
	private WKApplication app;
	private AreaRepository dataManager;
	private ArrayList<Area> provinces;
	private ArrayList<ArrayList<Area>> cities;
	private int provinceIndex, cityIndex;
	private String province, city;
	/**
	 * pickerReady becomes true once uiHandler has loaded the tree. showPickerOnReady is set by
	 * tapping the address row, so the picker opens as soon as the data arrives.
	 */
	private boolean pickerReady, showPickerOnReady;

	private OccupyPopup industryPicker;
	private String industryId;
	private List<Industry> industryList;

	private OnClickListener radioClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_jobnature:
				pickerType = 1;
				radioGroup.setTitleText(getString(R.string.jobxingzhi));
				// Passing the current index lets the popup mark the existing choice; -1 marks
				// nothing.
				radioGroup.setItems(jobTypes, natureIndex);
				break;
			case R.id.btn_wages:
				pickerType = 3;
				radioGroup.setTitleText(getString(R.string.job_wages));
				radioGroup.setItems(wageOptions, wagesIndex);
				break;
			}
			popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0); 
		}
	};

	/**
	 * Both are indexes into their string arrays, -1 meaning unset. Nature is sent to the server
	 * unchanged, but the server's wage value is one higher. For example, a stored wage type of 3
	 * becomes wagesIndex 2, shows wageOptions[2], and is saved back as "3".
	 */
	private int natureIndex = -1, wagesIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		rootView = inflater
				.inflate(R.layout.layout_jobintension, null);
		setContentView(rootView);
		// initView must come before initData, because initData hands natureView to the industry
		// picker and fillIntension writes into the views.
		initView();
		initData();
		setupPopup();
	}
	

	private void initData() {
		userManager = UserPrefs.getInstance(this);
		// 选择框内容
		jobTypes = getResources().getStringArray(R.array.job_type);
		industries = getResources().getStringArray(R.array.job_hangye);
		wageOptions = getResources().getStringArray(R.array.job_money);
		
		intension = getIntent().getParcelableExtra("data");
		addressPicker = new AddressPicker(this);
		app = WKApplication.getInstance();
		dataManager = app.getRegionDb();
		
		industryPicker = new OccupyPopup();
		// The industry picker is later re-set up with the tapped industry row as its anchor before
		// it is shown.
		industryPicker.setup(natureView, this);//data is not ready yet
		industryPicker.setOnSelectListener(new OccupyPopup.OnSelectListener() {
			@Override
			public void onSelect(Industry sad) {
				industryId = sad.getIndId();
				industryView.setText(sad.getIndName());
			}
		});
		
	    // uiHandler was created on the main thread, so its load message is handled only after
	    // onCreate returns. By then fillIntension has set the province and city that
	    // selectPickerItems looks up.
	    loadThread.start();
	    fillIntension();
	}

	private void initView() {
		setNavTitle(getString(R.string.jobintension));
		
		findViewById(R.id.btn_jobnature).setOnClickListener(radioClickListener);
		findViewById(R.id.btn_wages).setOnClickListener(radioClickListener);
		findViewById(R.id.btn_industry).setOnClickListener(this);
		findViewById(R.id.btn_jobaddress).setOnClickListener(this);
		
		natureView = (TextView) findViewById(R.id.jobnature);
		addressView = (TextView) findViewById(R.id.jobaddress);
		industryView = (TextView) findViewById(R.id.industry);
		wagesView = (TextView) findViewById(R.id.wages);
		nameEdit = (EditText) findViewById(R.id.job_name);
		
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
	}
	
	private void fillIntension() {
		// 工作性质
		natureIndex = intension.getNatureType();
		// An out-of-range or negative nature leaves the text empty, so saving is blocked until the
		// user picks one.
		if (natureIndex >= 0 && natureIndex < jobTypes.length) {
			natureView.setText(jobTypes[natureIndex]);
		}
		
		
		// 行业类别
		industryId = String.valueOf(intension.getIndustry());
		industryView.setText(intension.getIndustryText());

		// The server's wage type counts from 1, so it is shifted down to index the array.
		wagesIndex = intension.getWagesType() - 1;
		if (wagesIndex >= 0 && wagesIndex < wageOptions.length) {
			wagesView.setText(wageOptions[wagesIndex]);
		}

		
		
		//工作地点
		province = intension.getWorkProvince();
		city = intension.getWorkCity();
		// The address is shown only when both names are non-empty; otherwise the field stays empty
		// and saving is blocked.
		if (province != null && !province.equals("") && city != null && !city.equals("")) {
			addressView.setText(province + "-" + city);
		}

		nameEdit.setText(intension.getJobName());
	}


	private void setupPopup() {
		popupView = inflater.inflate(
				R.layout.layout_popup_radiolist, null);
		radioGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
		radioGroup.setOnScrollRadioGroupItemListener(this);

		popupWindow = PopupHelper.createPopup(this, popupView);

		radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
		radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
		
		// Tapping the popup's root view closes it without changing the choice.
		popupView.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
	}
	
	
	private void requestIndustries() {
		HashMap<String, String> params = new HashMap<>();
		params.put("view", "industry");
		params.put("access_token", userManager.getUserAccessToken());
		sendRequestWithMode("m.php?do=job", params, 222, null, "");
	}

	
	/**
	 * The parsed list is kept in industryList, so later taps reuse it without another request.
	 */
	private void parseIndustries(String json) {
		industryList = Industry.parse(json);
		industryPicker.setData(industryList);
		industryPicker.show();
	}


	// 三级联动数据结构建立
	Thread loadThread = new Thread(new Runnable() {
		public void run() {
			// Runs off the UI thread and only fills the provinces and cities fields; all UI work
			// waits for the message to uiHandler.
			dataManager.buildTree(1);
			provinces = dataManager.getProvinces();
			cities = dataManager.getCities();
			Message message = new Message();
			message.what = 1;
			uiHandler.sendMessage(message);
		}
	});

	// 消息机制处理消息
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				/* 加载完毕后发送的消息 */
				pickerReady = true;
				hideLoading();
				addressPicker.setPicker(provinces, cities, true);
				selectPickerItems();
				addressPicker.setOnAddressSelectedListener(new AddressPicker.OnAddressSelectedListener() {
					@Override
					public void onAddressSelected(int provinceIndex, int cityIndex, int countyIndex) {
						// The picker indexes are turned back into names, which become the province
						// and city values that are saved. selectPickerItems then keeps the
						// picker's selection in step with them.
						province = provinces.get(provinceIndex).getName();
						city = cities.get(provinceIndex).get(cityIndex).getName();
						String text = province + "-" + city;
						addressView.setText(text);
						selectPickerItems();
					}
				});
				// Opens the picker for a tap that came in while loading; it is anchored to the
				// address row, not to a passed view.
				if (showPickerOnReady) {
					addressPicker.showAtLocation((View) findViewById(R.id.btn_jobaddress), Gravity.BOTTOM, 0, 0);
				}
				break;
			}
			super.handleMessage(message);
		}
	};



	/**
	 * Maps province and city names to picker indexes. A name with no match keeps the previous
	 * index (0 at first). The city is searched within the province index found just above.
	 * Failures from setSelectOptions are ignored.
	 */
	private void selectPickerItems() {
		if (province != null) {
			for (int i = 0, pSize = provinces.size(); i < pSize; i++) {
				if (province.equals(provinces.get(i).getName())) {
					provinceIndex = i;
					break;
				}
			}
		}
		
		if (city != null) {
			for (int j = 0, cSize = cities.get(provinceIndex).size(); j < cSize; j++) {
				if (city.equals(cities.get(provinceIndex).get(j).getName())) {
					cityIndex = j;
					break;
				}
			}
		}
		try{
			addressPicker.setSelectOptions(provinceIndex, cityIndex);
		}catch(Exception e){
			
		}
	}

	@Override
	public void onItemChecked(RadioButton button, String text, int group, String value) {
		// group is the index of the checked item in the array given to setItems, so it indexes
		// that same array directly.
		popupWindow.dismiss();
		switch (pickerType) {
		case 1:
			natureIndex = group;
			natureView.setText(jobTypes[natureIndex]);
			break;
		case 3:
			wagesIndex = group;
			wagesView.setText(wageOptions[wagesIndex]);
			break;
		}
	}
	
	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();

		int status = requestTask.getStatus();
		String jsonData = requestTask.getDecodedData();
		if (status == 1) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				String msg = JsonWrapper.getMessage(jsonObject);
				switch (requestTask.getRequestCode()) {
				// Request code 1 is the save, so a success toasts the message, broadcasts the
				// update and closes the screen.
				case 1:
					ToastUtil.show(this, msg);
					UpdateBroadcaster.sendUpdate(this);
					finish();
					break;
				case 222:
					// The industry list is read from the "data" array of the encoded payload and
					// turned back into a string for Industry.parse.
					jsonData = new JSONObject(requestTask.getEncodedData()).optJSONArray("data").toString();
					parseIndustries(jsonData);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any failed request, the save or the industry fetch, shows the task's log text as a
			// toast.
			ToastUtil.show(this, requestTask.getLog());
		}

	}
	
	@Override
	public void onSameItemClick() {
		popupWindow.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation; only OK closes the screen, and cancel keeps the edits.
		new ConfirmDialog(this, 
				1, 
				getString(R.string.job_fail_edit), 
				getString(R.string.job_fail),
				getString(R.string.job_fail_edit_con), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						finish();
					}
					@Override
					public void onCancel() {}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String jobname = nameEdit.getText().toString();
			String jobaddress = addressView.getText().toString();
			String industy = industryView.getText().toString();
			String job_wage = wagesView.getText().toString();
			String job_xingzhi = natureView.getText().toString();
			// Validation checks the displayed texts, not the indexes, in this order: nature,
			// address, industry, wage, name. The first empty one shows its message and stops the
			// save.
			if (job_xingzhi.isEmpty()) {
				ToastUtil.show(this, getString(R.string.job_xingzhi_choose));
				return;
			}
			
			if (jobaddress.isEmpty()) {
				ToastUtil.show(this, getString(R.string.job_address_choose));
				return;
			}
			
			if (industy.isEmpty()) {
				ToastUtil.show(this, getString(R.string.job_xingzhi_err));
				return;
			}
			
			if (job_wage.isEmpty()) {
				ToastUtil.show(this, getString(R.string.job_gongzi_choose));
				return;
			}
			
			if (jobname.isEmpty()) {
				ToastUtil.show(this, getString(R.string.job_name_eidt));
				return;
			}
			
			showLoading();
			HashMap<String, String> params = new HashMap<>();
			params.put("view", "set_my_info");
			params.put("access_token", userManager.getUserAccessToken());
			params.put("mod_type", "2");
			params.put("p_nature", String.valueOf(natureIndex));
			params.put("industry", industryId);
			// The 0-based wage index is shifted back to the server's 1-based value.
			params.put("wages", String.valueOf(wagesIndex+1));
			params.put("job_name", jobname);
			// These are the names picked last, or the prefilled ones when the address was never
			// changed.
			params.put("work_province", province);
			params.put("work_city", city);
			sendRequestWithMode("m.php?do=resume", params, 1, null, "");
			break;
		case R.id.btn_jobaddress:
			//delay show picker when data is not ready
			showPickerOnReady = true;
			if (!pickerReady) {
				showLoading();
			} else {
				addressPicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btn_industry:
			if (industryList != null && industryList.size() > 0) {
				// The cached list is reused, and the picker is re-anchored to the tapped row each
				// time.
				industryPicker.setup(v, this);
				industryPicker.setData(industryList);
				industryPicker.show();
			} else {
				// The loading indicator is hidden in onResponse, and a successful reply opens the
				// picker through parseIndustries.
				showLoading();
				requestIndustries();
			}
			break;		
		}
		
	}

}
