/*
 * Shows three certificate slots, each with a picture button and a name field, and uploads the
 * slots the user fills in. On creation it asks the cert endpoint for stored certificates under
 * request code 1; parseResponse keeps up to three of them and showCertificates marks those slots
 * loaded, shows their pictures and locks their names. Tapping a slot that is not loaded opens the
 * gallery with request code 1, 2 or 3, and onActivityResult saves the picked image and keeps its
 * local path for that slot. The submit button goes through submit to uploadCertificates, which
 * sends only named, unloaded slots with a saved picture as a multipart request under code 2;
 * onResponse routes both replies by request code.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.KeyValue;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.TimeUtil;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalCertificateFragment extends BaseRequestFragment implements View.OnClickListener{

	private static String TAG = "PersonalCertificateFragment";
	
	private View rootView;
	private Button submitButton;
    private LayoutInflater inflater;
    private UserPrefs userManager;
  
    /**
     * Per-slot flags that stay 0 until showCertificates sets them to 1 for a certificate that came
     * from the server; a loaded slot opens the photo viewer on tap and is skipped by
     * uploadCertificates.
     */
    private int certOneLoaded,certTwoLoaded,certThreeLoaded;
    /**
     * Holds the result of the latest saveBitmap call; an empty string is treated as a failed save
     * and is not copied into a slot path.
     */
    private String tempPicPath = "";
    /**
     * Local picture paths for slots one to three, set only after a successful save; a path naming
     * no existing file makes uploadCertificates refuse a named slot.
     */
    private String picPath1 = "";
    private String picPath2 = "";
    private String picPath3 = "";
	private ImageView certificateOneBtn;
	private ImageView certificateTwoBtn;
	private ImageView certificateThreeBtn;
	private EditText certificateOne;
	private EditText certificateTwo;
	private EditText certificateThree;
	private String certName1;
	private String certName2; 
	private String certName3;
	/**
	 * Server certificates in response order, at most three, with the certificate name as key and
	 * the picture URL as value; index 0, 1 and 2 map to slots one, two and three.
	 */
	private List<KeyValue> certList=new ArrayList<KeyValue>();
	/**
	 * Picture URLs in the same order as certList, handed to the photo viewer; it stays null until
	 * a reply with status 1 has been parsed.
	 */
	private ArrayList<String> imageUrls;
	
	private void initViews(){
		certificateOneBtn=(ImageView)rootView.findViewById(R.id.certificate_one_btn);
		certificateTwoBtn=(ImageView)rootView.findViewById(R.id.certificate_two_btn);
		certificateThreeBtn=(ImageView)rootView.findViewById(R.id.certificate_three_btn);
		
		certificateOne=(EditText)rootView.findViewById(R.id.certificate_one);
		certificateTwo=(EditText)rootView.findViewById(R.id.certificate_two);
		certificateThree=(EditText)rootView.findViewById(R.id.certificate_three);
		submitButton = (Button)rootView.findViewById(R.id.tijiao);
	}
	
	
	/**
	 * Runs after initViews and gets userManager before requestCertificates, which reads the access
	 * token from it.
	 */
	private void initData(){
		userManager = UserPrefs.getInstance(getActivity());
		requestCertificates();
	}
	
	private void bindListeners(){
		certificateOneBtn.setOnClickListener(this);
		certificateTwoBtn.setOnClickListener(this);
		certificateThreeBtn.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
    /**
     * Uses request code 1, so onResponse hides the loading dialog and passes the decoded body to
     * parseResponse.
     */
    private void requestCertificates() {
        showLoadingWithMessage(getString(R.string.loading_value));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userManager.getUserAccessToken());
        params.put("view", "info");
        requestWithType("m.php?do=cert",params, 1, null, "");
    }
    
    /**
     * Fills one slot per certList entry by index; with two entries, slots one and two get the
     * remote picture, the name, a disabled field and the ab text color while slot three stays
     * editable. Only a third entry disables the submit button, because then every slot is already
     * filled from the server.
     */
    private void showCertificates(){
    		for(int i=0;i<certList.size();i++){
    			if(i==0){
    				certOneLoaded=1;
    				KeyValue keyValue1=certList.get(i);
    				WKApplication.cacheManager.display(keyValue1.getValue(), certificateOneBtn, R.drawable.bg_load);
    				certificateOne.setText(keyValue1.getKey());
    				certificateOne.setEnabled(false);
    				certificateOne.setTextColor(getResources().getColor(R.color.ab));
    			}
    			if(i==1){
    				certTwoLoaded=1;
    				KeyValue keyValue2=certList.get(i);
    				WKApplication.cacheManager.display(keyValue2.getValue(), certificateTwoBtn, R.drawable.bg_load);
    				certificateTwo.setText(keyValue2.getKey());
    				certificateTwo.setEnabled(false);
    				certificateTwo.setTextColor(getResources().getColor(R.color.ab));
    			}
    			if(i==2){
    				certThreeLoaded=1;
    				KeyValue keyValue3=certList.get(i);
    				WKApplication.cacheManager.display(keyValue3.getValue(), certificateThreeBtn, R.drawable.bg_load);
    				certificateThree.setText(keyValue3.getKey());
    				certificateThree.setEnabled(false);
    				submitButton.setEnabled(false);
    				certificateThree.setTextColor(getResources().getColor(R.color.ab));
    			}
    			
    		}
    }
    
    /**
     * Expects a JSON object whose status is 1 and whose data array lists certificates with
     * cert_name and cert_pic; any other status leaves the list and the slots as they were. A parse
     * error or missing field is only logged, which can leave certList partly refilled and the
     * views not refreshed.
     */
    private void parseResponse(String response) {
    		try {
    			JSONObject dataObject = new JSONObject(response);
    			int status = dataObject.getInt("status");
    			if (status == 1) {
    				JSONArray originJSON = dataObject.getJSONArray("data");
    				int count = originJSON.length();
    				// Both lists are rebuilt together on each successful reply, so a position in
    				// imageUrls always matches the same position in certList.
    				imageUrls=new ArrayList<String>();
    				certList.clear();
    				for (int i = 0; i < count; i++) {
    					// Entries past the third are skipped, so a five-entry array still yields
    					// three slots.
    					if(i<3){
    					KeyValue keyValue=new KeyValue();
    					JSONObject jSONObject=originJSON.getJSONObject(i);
    					keyValue.setKey(jSONObject.getString("cert_name"));
    					keyValue.setValue(jSONObject.getString("cert_pic"));
    					imageUrls.add(jSONObject.getString("cert_pic"));
    					certList.add(keyValue);
    					}
    				}
    				showCertificates();
    			}
    		} catch (Exception e) {
    			LogUtils.logError(this.getClass().getName(),e.toString());
    			e.printStackTrace();
    		}
	}
    
    /**
     * The trimmed names are stored in fields that uploadCertificates reads, so this must run
     * before it; when all three names are empty nothing is sent and no message appears.
     */
    public void submit(){
    	certName1=certificateOne.getText().toString().trim();
    	certName2=certificateTwo.getText().toString().trim();
    	certName3=certificateThree.getText().toString().trim();
        if (!certName1.isEmpty()||!certName2.isEmpty()||!certName3.isEmpty()) {
            uploadCertificates();
        }
    }
    
    
    /**
     * For each slot that has a name and is not loaded, adds cert_name_N and puts the picture path
     * under cert_pic_N; the first such slot without an existing file shows a message, hides the
     * dialog and aborts the whole upload. Example: slot one loaded, slot two named with a saved
     * picture and slot three blank sends one name and one file. If no file was added, for instance
     * when every named slot is already loaded, the dialog is hidden and no request is made.
     */
    public void uploadCertificates(){
		showLoadingWithMessage(getString(R.string.loading_value));
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("view", "upload");
		if(!certName1.isEmpty()&&certOneLoaded==0){
			File file1=new File(picPath1);
			if(file1.exists()){
				params.put("cert_name_1",certName1);
				files.put("cert_pic_1",picPath1);
			}else {
				ToastUtil.show(getActivity(), getString(R.string.personal_certificate_is_null));
				hideLoading();
				return;
			}
		}
		if(!certName2.isEmpty()&&certTwoLoaded==0){
			File file2=new File(picPath2);
			if(file2.exists()){
				params.put("cert_name_2",certName2);
				files.put("cert_pic_2",picPath2);
			}else {
				ToastUtil.show(getActivity(), getString(R.string.personal_certificate_is_null));
				hideLoading();
				return;
			}
		}
		if(!certName3.isEmpty()&&certThreeLoaded==0){
			File file3=new File(picPath3);
			if(file3.exists()){
				params.put("cert_name_3",certName3);
				files.put("cert_pic_3",picPath3);
			}else {
				ToastUtil.show(getActivity(), getString(R.string.personal_certificate_is_null));
				hideLoading();
				return;
			}
		}
		if(files.size()>0){
			requestWithExtra("m.php?do=cert",
				params, files, 2);
		}else {
			hideLoading();
		}
		
	}
	
	/**
	 * The order matters: initViews finds the views that initData and bindListeners use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater=inflater;
		rootView = inflater.inflate(R.layout.personalcertificate, container,false);
		initViews();
		initData();
		bindListeners();
		return rootView;
	};
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // request codes 1 to 3 belong to the first, second and third certificate picture
	        switch (requestCode) {
		        // The gallery result is decoded and saved as a timestamp-named jpg; only a
		        // successful save becomes picPath1 and the slot image, with the background cleared
		        // so the bitmap shows alone. With null data nothing happens.
		        case 1:
		        	 if (data != null) {
		                 Bitmap bitmap = null;
		                 try {
		                     bitmap = PhotoUtils.getBitmapFromUri(getActivity(), data);
		                     if (null != bitmap) {
		                    	 tempPicPath = BitmapUtils.saveBitmap(getActivity(), bitmap, TimeUtil.getTimeStamp() + ".jpg");
		                    	 if (tempPicPath.equals("")) {
		                    	     ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
		                    	     // This break leaves the switch, so picPath1 keeps its earlier
		                    	     // value after a failed save.
		                    	     break;
		                    	 }
		                    	 picPath1=tempPicPath;
		                    	 certificateOneBtn.setBackgroundResource(0);
		                    	 certificateOneBtn.setImageBitmap(bitmap);
		                     } else {
		                         ToastUtil.show(getActivity(), getString(R.string.select_pic_error));
		                     }

		                 } catch (Exception e) {
		                    e.printStackTrace();
		                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
		                 }
		             }

		            break;
		        // Same steps as case 1, storing the path in picPath2 and showing the image on the
		        // second slot.
		        case 2:
		        	 if (data != null) {
		                 Bitmap bitmap = null;
		                 try {
		                     bitmap = PhotoUtils.getBitmapFromUri(getActivity(), data);
		                     if (null != bitmap) {
		                         tempPicPath = BitmapUtils.saveBitmap(getActivity(), bitmap, TimeUtil.getTimeStamp() + ".jpg");
		                         if (tempPicPath.equals("")) {
		                             ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
		                             break;
		                         }
			                    	picPath2=tempPicPath;
			                    	certificateTwoBtn.setBackgroundResource(0);
			                    	certificateTwoBtn.setImageBitmap(bitmap);
		                     } else {
		                         ToastUtil.show(getActivity(), getString(R.string.select_pic_error));
		                     }

		                 } catch (Exception e) {
		                    e.printStackTrace();
		                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
		                 }
		             }
		            break;
		        // Same steps as case 1, storing the path in picPath3 and showing the image on the
		        // third slot.
		        case 3:
		        	if (data != null) {
		                Bitmap bitmap = null;
		                 try {
		                     bitmap = PhotoUtils.getBitmapFromUri(getActivity(), data);
		                     if (null != bitmap) {
		                    	 tempPicPath = BitmapUtils.saveBitmap(getActivity(), bitmap, TimeUtil.getTimeStamp() + ".jpg");
		                    	 if (tempPicPath.equals("")) {
		                    	     ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
		                    	     break;
		                    	 }
			                    	picPath3=tempPicPath;
			                    	certificateThreeBtn.setBackgroundResource(0);
			                    	certificateThreeBtn.setImageBitmap(bitmap);
		                     } else {
		                         ToastUtil.show(getActivity(), getString(R.string.select_pic_error));
		                     }
		                 } catch (Exception e) {
		                    e.printStackTrace();
		                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
		                 }
		             }
		        	break;
	     	}
	 };
	 
	 /**
	  * Hides the loading dialog for every reply first. Code 1 goes to parseResponse whatever the
	  * task status, and the JSON status is checked there; code 2 uses only the task status to
	  * choose the success or network message and does not reload the slots.
	  */
	 @Override
		public void onResponse(RequestTask result) {
			hideLoading();
			int status=result.getStatus();
			switch (result.getRequestCode()) {
			case 1:
				parseResponse(result.getDecodedData());
				break;
			case 2:
				if(status==1){
					ToastUtil.show(getActivity(), getString(R.string.personal_certificate_upload_success));
				}else {
					ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
				}
				break;
			}
		}
	 

	/**
	 * A loaded slot opens PhotowallActivity at its index in imageUrls, 0, 1 or 2; an empty slot
	 * opens the gallery with request code 1, 2 or 3, matching the cases in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certificate_one_btn:
			if(certOneLoaded==1){
				Intent intent=new Intent(getActivity(), PhotowallActivity.class);
				intent.putExtra("imgurls", imageUrls);
				intent.putExtra("position", 0);
				startActivity(intent);
			}else {
				Intent oneIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(oneIntent, 1);
			}
			break;
		case R.id.certificate_two_btn:
			if(certTwoLoaded==1){
				Intent intent=new Intent(getActivity(), PhotowallActivity.class);
				intent.putExtra("imgurls", imageUrls);
				intent.putExtra("position", 1);
				startActivity(intent);
			}else {
				Intent oneIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(oneIntent, 2);
			}
			break;
		case R.id.certificate_three_btn:
			if(certThreeLoaded==1){
				Intent intent=new Intent(getActivity(), PhotowallActivity.class);
				intent.putExtra("imgurls", imageUrls);
				intent.putExtra("position", 2);
				startActivity(intent);
			}else {
				Intent oneIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(oneIntent, 3);
			}
			break;
		case R.id.tijiao:
			submit();
			break;
		default:
			break;

		}

	}
}
