/*
 * Lets the user enter or review a bank card for verification: card number, bank name, branch name
 * and a province, city and district chosen from the local area database. onCreate binds views,
 * loads bank names and provinces, and, when the launching intent carries a "json" extra, fills and
 * possibly locks the form through parseBankInfo. Pressing OK copies the inputs into the String
 * fields, checks them in order, resolves bankNameSort, and submitAuth posts them with request code
 * 2; onResponse closes the screen on success. CardNumberWatcher regroups the typed card number
 * into blocks of four while the user types.
 */
package com.norreza.kubeijie.android;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.SearchSelectAdapter;
import com.norreza.kubeijie.android.adapter.AreaSelectAdapter;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.database.AreaChildDao;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.model.AreaBrief;
import com.norreza.kubeijie.android.model.NamedCode;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardAuthentication extends ApiActivity implements View.OnClickListener {

	/**
	 * The six fields below are filled from the inputs only when OK is pressed and are read by
	 * submitAuth; cardNumber may then be replaced by savedCardNum.
	 */
	private String bankName = "";//银行卡类型
	private String cardNumber = "";//银行卡号
	private String subBankName = "";//开户行名称
	private String provinceName = "";//开户行省份名
	private String cityName = "";//开户行城市名
	private String areaName = "";//开户行区县名称
	/**
	 * bankNames feeds the bank picker dialog from the string-array resource, while bankNameList
	 * feeds the autocomplete dropdown from AppUtils.
	 */
	private String[] bankNames = null;
	/**
	 * Short bank key sent as bank_name_sort; onClick sets it to the name of the NamedCode whose
	 * code matches the typed bank name, or to "other" when none matches.
	 */
	private String bankNameSort;
	private WKApplication app;
	private AreaChildDao areaManager;
	private Dialog dialog;
	private View dialogView;
	/**
	 * provinces is loaded once in initData; cities and areas are queried again each time their
	 * dialog opens, and the item click handler indexes into whichever array the adapter was given.
	 */
	private AreaBrief[] provinces = null;
	private AreaBrief[] cities = null;
	private AreaBrief[] areas = null;
	private String[] bankNameList = null;
	private EditText cardNumInput;
	private AutoCompleteTextView bankNameInput;
	private EditText subBankInput;
	private TextView provinceText;
	private TextView cityText;
	private TextView areaText;
	private View provinceButton;
	private View cityButton;
	private View areaButton; 
	/**
	 * auth_status from the server record: 1 stores the account as verified, 2 clears it and keeps
	 * the form editable (a resubmit then sends auth_status 2), 0 and 3 show the bank_loading
	 * notice; stays 0 when no record was passed in.
	 */
	private int authStatus;
	/**
	 * Full card number from the server record; the input shows a masked form, and onClick sends
	 * this value when the submitted text still contains '*'.
	 */
	private String savedCardNum;
	private AreaSelectAdapter cusAdapter;
	private ImageButton okButton;
	/**
	 * Codes of the chosen province and city; 0 means none chosen and blocks opening the next-level
	 * dialog, and choosing a different province resets cityId to 0.
	 */
	private int provinceId;
	private int cityId;
	private UserPrefs userManager;
	private TextView username;
	private ImageView bankChoseImage;
	private TextView tv2;
	private TextView tv3;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcardauthentication);
		// initData writes into the views found here, so the order of these three calls matters.
		initViews6();
		initData();
		bindListeners();
	}


	private void initViews6() {
		tv2 = (TextView) findViewById(R.id.nav_title);
		okButton = (ImageButton) findViewById(R.id.ok_btn);
		bankChoseImage = (ImageView) findViewById(R.id.bank_chose);
		bankNameInput = (AutoCompleteTextView) findViewById(R.id.bank_name);
		cardNumInput = (EditText) findViewById(R.id.bank_card_num);
		subBankInput = (EditText) findViewById(R.id.createbank_name);
		provinceButton = findViewById(R.id.select_province_btn);
		cityButton = findViewById(R.id.select_city_btn);
		areaButton = findViewById(R.id.select_area_btn);
		provinceText = (TextView) findViewById(R.id.select_province);
		cityText = (TextView) findViewById(R.id.select_city);
		areaText = (TextView) findViewById(R.id.select_area);
		username = (TextView) findViewById(R.id.text_username);
		tv3 = (TextView) findViewById(R.id.text);
		
	}


	private void initData() {
		userManager = UserPrefs.getInstance(this);
		bankNameList=AppUtils.getBankNames(this);
		ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				bankNameList);
		bankNameInput.setAdapter(stringArrayAdapter);
		// Personal accounts (isCompany 0) see the stored name masked by StringUtils.maskName;
		// other accounts see it as stored.
		if (userManager.getIsCompany() == 0) {
			username.setText(StringUtils.maskName(userManager.getUnkeyedValue()));
		} else {
			String realName = userManager.getUnkeyedValue();
			username.setText(realName);
		}
		bankNames = getResources().getStringArray(R.array.bank_name);
		app = WKApplication.getInstance();
		areaManager = app.getAddressDb();
		// Queried with parent code 0 and shown as the list in the province dialog.
		provinces = areaManager.queryChildren(0);
		tv2.setText(getString(R.string.bankcardauthentication));
		cusAdapter = new AreaSelectAdapter(this);
		// A record passed as a JSON string pre-fills the form; without it the form starts empty
		// and editable.
		String bankinfo = getIntent().getStringExtra("json");
		if (bankinfo != null) {
			parseBankInfo(bankinfo);
		}
	}

	private void bindListeners() {
		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		okButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
		bankChoseImage.setOnClickListener(this);
		cardNumInput.addTextChangedListener(new CardNumberWatcher());
		
	}


	/**
	 * Builds a new dialog on each call over the bankNames resource array; picking row n writes
	 * bankNames[n] into the autocomplete field, so the adapter must list the same array in the
	 * same order.
	 */
	private void showBankDialog() {
		dialogView = View.inflate(this, R.layout.publicdialog, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
		RelativeLayout cencel = (RelativeLayout) dialogView.findViewById(R.id.cancel);
		cencel.setOnClickListener(this);
		TextView cityTextview = (TextView) dialogView.findViewById(R.id.dialog_title);
		cityTextview.setText(getString(R.string.select_bank));
		cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		SearchSelectAdapter stringPagerAdapter = new SearchSelectAdapter(this, bankNames);
		listView.setAdapter(stringPagerAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				bankNameInput.setText(bankNames[arg2]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * regionType 0, 1 or 2 selects province, city or district; superiorId is the parent code given
	 * to queryChildren and is not used for provinces, which come from initData. The chosen array
	 * is kept in a field so the click handler can map the row position back to a name and code.
	 */
	private void showRegionDialog(final int regionType, int superiorId) {
		dialogView = View.inflate(this, R.layout.citylayout, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
		RelativeLayout cencel = (RelativeLayout) dialogView.findViewById(R.id.cancel);
		cencel.setOnClickListener(this);
		TextView cityTextview = (TextView) dialogView.findViewById(R.id.dialog_title);
		switch (regionType) {
		case 0:
			cityTextview.setText(getString(R.string.personal_select_province_string));
			cusAdapter.setOptions(provinces);
			break;
		case 1:
			cities = areaManager.queryChildren(superiorId);
			cusAdapter.setOptions(cities);
			cityTextview.setText(getString(R.string.personal_select_city_string));
			break;
		case 2:
			areas = areaManager.queryChildren(superiorId);
			cusAdapter.setOptions(areas);
			cityTextview.setText(getString(R.string.personal_selectarea_string));
			break;
		default:
			break;
		}
		cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		listView.setAdapter(cusAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (regionType) {
				case 0:
					// A different province makes the lower levels stale: the city and district
					// labels go back to their placeholders and cityId is reset, so the district
					// dialog cannot open until a city is picked again. Picking the same province
					// keeps them.
					if (!provinces[arg2].getName().equals(provinceText.getText())) {
						cityText.setText(getString(R.string.personal_select_city_string));
						areaText.setText(getString(R.string.personal_selectarea_string));
						cityId = 0;
					}
					provinceText.setText(provinces[arg2].getName());
					provinceId = provinces[arg2].getCode();
					break;

				case 1:
					// A different city only resets the district label; cityId is then replaced by
					// the new code.
					if (!cities[arg2].getName().equals(cityText.getText())) {
						areaText.setText(getString(R.string.personal_selectarea_string));
					}
					cityText.setText(cities[arg2].getName());
					cityId = cities[arg2].getCode();
					break;
				case 2:
					// Only the district name is kept, since no level below it is selected.
					areaText.setText(areas[arg2].getName());
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Expects {status, data:{...}}; nothing happens unless status is 1, and a missing key throws
	 * JSONException, which is only printed, leaving whatever was already set in place.
	 */
	private void parseBankInfo(String bankinfo) {
		try {
			JSONObject jsonObject = new JSONObject(bankinfo);
			if (jsonObject.getInt("status") == 1) {
				
				JSONObject json = jsonObject.getJSONObject("data");
				authStatus = json.getInt("auth_status");
				savedCardNum = json.getString("card_num");
				// The preferences record the bank as verified with the full card number, and the
				// side menu is refreshed to show it.
				if(authStatus == 1){
					userManager.setAuthBank(1);
					userManager.setBankAccount(savedCardNum);
					LeftMenuFragment.getInstance().refreshShopMenuData();
					tv3.setText(getString(R.string.bank_pass));
				}
				String areaAname = json.getString("area_aname");
				String bankName = json.getString("bank_name");
				String areaPname = json.getString("area_pname");
				String bankSubName = json.getString("bank_sub_name");
				String areaCname = json.getString("area_cname");
				// The server may send the literal text "null" for bank_name; it is shown as empty.
				if (bankName.equals("null")) {
					bankName = "";
				}
				bankNameInput.setText(bankName);
				String cardNum = savedCardNum;
				// The card number is shown masked; the full value stays in savedCardNum.
				cardNumInput.setText(StringUtils.maskLongNumber(cardNum));
				subBankInput.setText(bankSubName);
				provinceText.setText(areaPname);
				cityText.setText(areaCname);
				areaText.setText(areaAname);
				
				// Status 2 clears the verified flag and stored account, puts back the full
				// unmasked number for editing and leaves the form enabled. Every other status
				// hides OK and disables all inputs and region buttons, leaving the form read-only.
				if (authStatus == 2) {
					tv3.setVisibility(View.VISIBLE);
					userManager.setAuthBank(0);
					userManager.setBankAccount("");
					LeftMenuFragment.getInstance().refreshShopMenuData();
					cardNumInput.setText(cardNum);
					tv3.setText(getString(R.string.bank_error));
				} else {
					
					okButton.setVisibility(View.INVISIBLE);
					okButton.setEnabled(false);
					cardNumInput.setEnabled(false);
					bankChoseImage.setEnabled(false);
					cardNumInput.setTextColor(getResources().getColor(R.color.ab));
					bankNameInput.setEnabled(false);
					bankNameInput.setTextColor(getResources().getColor(R.color.ab));
					subBankInput.setEnabled(false);
					subBankInput.setTextColor(getResources().getColor(R.color.ab));
					areaButton.setEnabled(false);
					cityButton.setEnabled(false);
					provinceButton.setEnabled(false);
				}
				// Statuses 0 and 3 also show the bank_loading notice on top of the locked form.
				if (authStatus == 0||authStatus == 3) {
					tv3.setVisibility(View.VISIBLE);
					tv3.setText(getString(R.string.bank_loading));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 银行卡认证
	 */
	private void submitAuth() {
		// Spaces added by CardNumberWatcher are removed before sending, so "6222 0000 1111 2222"
		// goes out as 16 digits.
		showLoadingWithMessage(getString(R.string.loading_value));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("bank_name", bankName);
		params.put("card_num", cardNumber.replace(" ", ""));
		params.put("area_pname", provinceName);
		params.put("area_cname", cityName);
		params.put("area_aname", areaName);
		params.put("bank_name_sort", bankNameSort);
		params.put("bank_sub_name", subBankName);
		// Only a resubmission after status 2 sends auth_status.
		if(authStatus == 2){
			params.put("auth_status", "2");
			
		}
		// Request code 2 routes the reply to the matching case in onResponse.
		sendRequestWithMode("m.php?do=bank", params, 2, null, "");
	}
	
	
	
	@Override
	public void onResponse(RequestTask requestTask) {
		// Code 1 carries the same record format as the intent extra and refills the form; code 2
		// is the submit reply, which closes the screen only when both the transport status and the
		// JSON status are 1, and otherwise shows the server message or a network error toast.
		hideLoading();
		int status = requestTask.getStatus();
		switch (requestTask.getRequestCode()) {
		case 1:
			parseBankInfo(requestTask.getDecodedData());
			break;
		case 2:
			if (status == 1) {
				try {
					JSONObject jsonObject = new JSONObject(requestTask.getDecodedData());
					if (jsonObject.getInt("status") == 1) {
						ToastUtil.show(this, jsonObject.getString("msg"));
						finish();
					} else {
						LogUtils.logError(jsonObject.getString("msg"));
						ToastUtil.show(this, jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.show(this, getString(R.string.net_ungelivable));
				}
			} else {
				ToastUtil.show(this, getString(R.string.net_ungelivable));
			}
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.bank_chose:
			showBankDialog();
			break;
		case R.id.select_province_btn:
			showRegionDialog(0, 0);
			break;
		case R.id.select_city_btn:
			// City and district dialogs need the parent code; the toasts ask for the higher level
			// first.
			if (provinceId > 0) {
				showRegionDialog(1, provinceId);
			} else {
				ToastUtil.show(this, getString(R.string.select_provinces));
			}
			break;
		case R.id.select_area_btn:
			if (cityId > 0) {
				showRegionDialog(2, cityId);
			} else {
				ToastUtil.show(this, getString(R.string.select_city));
			}
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.ok_btn:
			// Inputs are captured into fields and then checked in order, stopping at the first
			// failure with a toast: card present, 16 to 21 digits, bank name present, bank name at
			// least 4 non-space characters, province, city and district not still showing their
			// placeholder labels, branch name present.
			bankName = bankNameInput.getText().toString().trim();
			cardNumber = cardNumInput.getText().toString().trim();
			subBankName = subBankInput.getText().toString().trim();
			provinceName = provinceText.getText().toString().trim();
			cityName = cityText.getText().toString().trim();
			areaName = areaText.getText().toString().trim();
			if (cardNumber.isEmpty()) {
				ToastUtil.show(this, getString(R.string.bank_num_null));
				break;
			}
			String bankcard = cardNumber.replace(" ", "");
			// Example: "6222 0000 1111 222" has 15 digits once spaces are removed and is refused;
			// a 19-digit number passes.
			if (!(bankcard.length() >= 16 && bankcard.length() <= 21)) {
				ToastUtil.show(this, getString(R.string.bank_num_error));
				break;
			}
			if (bankName.isEmpty()) {
				ToastUtil.show(this, getString(R.string.bank_name_null));
				break;
			}
			if (bankName.replace(" ", "").length() >= 4 && bankcard.length() <= 30) {
				// An unchosen level is detected by comparing with the placeholder strings that the
				// region dialog writes back when a higher level changes.
				if (provinceName.equals(getString(R.string.personal_select_province_string))) {
					ToastUtil.show(this, getString(R.string.select_provinces));
					break;
				}
				if (cityName.equals(getString(R.string.personal_select_city_string))) {
					ToastUtil.show(this, getString(R.string.select_city));
					break;
				}
				if (areaName.equals(getString(R.string.personal_selectarea_string))) {
					ToastUtil.show(this, getString(R.string.select_area));
					break;
				}
				if (subBankName.isEmpty()) {
					ToastUtil.show(this, getString(R.string.bank_create_name_null));
					break;
				}
				List<NamedCode> bankInfo2 = AppUtils.parseBankInfos(this);
				int foundIndex = -1;
				
				for (int i = 0; i < bankInfo2.size(); i++) {
					if (bankName.equals(bankInfo2.get(i).getCode())) {
						bankNameSort = bankInfo2.get(i).getName();
						foundIndex = i;
						break;
					}
				}
				if(foundIndex == -1){
					bankNameSort = "other";
				}
				// Text still containing '*' is the untouched masked display, so the stored full
				// number is sent instead.
				if (cardNumber.contains("*")) {
					if(!savedCardNum.isEmpty()){
						cardNumber = savedCardNum;
					}
				}
				submitAuth();
			} else {
				ToastUtil.show(this, getString(R.string.bank_name_lenth));
				break;
			}
		}
	}
	
	/**
	 * Regroups the card number into four-digit blocks during typing: beforeTextChanged counts the
	 * old spaces, onTextChanged copies the new text into digitsBuffer and decides whether to
	 * format, and afterTextChanged rewrites the field.
	 */
	class CardNumberWatcher implements TextWatcher {
		int prevLength = 0;
		int currLength = 0;
		boolean formatting = false;
		int cursorPos = 0;
		private StringBuffer digitsBuffer = new StringBuffer();
		int spaceCount = 0;

		@Override
		public void afterTextChanged(Editable editable) {

			// Example: with "1234" shown, typing 5 gives "12345"; spaces are removed, one is
			// inserted at index 4 giving "1234 5", spaceCount2 of 1 exceeds the old count of 0, so
			// the cursor moves from 5 to 6.
			if (formatting) {
				cursorPos = cardNumInput.getSelectionEnd();
				// remove spaces
				for (int i = 0; i < digitsBuffer.length();) {
					if (digitsBuffer.charAt(i) == ' ') {
						digitsBuffer.deleteCharAt(i);
					} else {
						i++;
					}
				}

				int spaceCount2 = 0;
				for (int i = 0; i < digitsBuffer.length(); i++) {
					// Each insertion shifts later characters, so indexes 4, 9, 14 and 19 each land
					// after four more digits: 20 digits become five blocks of four.
					if (i == 4 || i == 9 || i == 14 || i == 19) {
						digitsBuffer.insert(i, ' ');
						spaceCount2++;
					}
				}

				// Check whether any spaces have been added - if they have, then
				// move the cursor position accordingly, to keep it in the same
				// part of the card number.
				if (spaceCount2 > spaceCount) {
					int diff = spaceCount2 - spaceCount;
					cursorPos += diff;
				}

				charBuffer = new char[digitsBuffer.length()];
				digitsBuffer.getChars(0, digitsBuffer.length(), charBuffer, 0);
				String str = digitsBuffer.toString();
				// Keeps the cursor inside the new text before it is applied.
				if (cursorPos > str.length()) {
					cursorPos = str.length();
				} else if (cursorPos < 0) {
					cursorPos = 0;
				}
				// setText runs this watcher again; the nested onTextChanged sees formatting
				// already true and switches it off, so the nested afterTextChanged does nothing
				// and the rewrite does not repeat.
				cardNumInput.setText(str);
				Selection.setSelection(cardNumInput.getText(), cursorPos);

				formatting = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			prevLength = s.length();

			if (digitsBuffer.length() > 0)
				digitsBuffer.delete(0, digitsBuffer.length());

			spaceCount = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					spaceCount++;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currLength = s.length();
			digitsBuffer.append(s.toString());

			// Formatting starts only when the length changed and the text has at least four
			// characters; a call made while formatting is true clears it instead, which guards
			// against re-entry.
			if (currLength != prevLength && currLength > 3 && !formatting) {
				formatting = true;
			} else {
				formatting = false;
			}
		}

		private char charBuffer[];
	}

}
