/*
 * Shows the signed-in user's profile and lets them change the avatar, open edit screens, copy a
 * token, log out or switch server environment. Nickname and signature are reread from UserSession
 * on each resume, and the avatar is loaded with Glide. An avatar change runs from the popup to the
 * camera or gallery, then to the 300×300 crop intent. The cropped bitmap is saved as a JPEG and
 * uploaded on a worker thread, which stores the returned URL in UserSession before signalling
 * uploadHandler on the main thread. The fields photoUri, photoFile, photoPath and imagePath carry
 * that state between startActivityForResult, onActivityResult and the upload thread.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.PromotionQrDialog;
import unnamed.AppInfoUtils;
import unnamed.ResUtils;
import unnamed.FileUploader;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.ImageUtils;
import unnamed.Md5Utils;
import unnamed.ToastUtils;
import unnamed.ClickGuard;
import unnamed.PhotoChooserPopup;

public class ProfileActivity extends BaseActivity implements ImageUtils.OnPathListener {

	/**
	 * Boolean extra key written by startWithRefresh.
	 */
	private final static String REFRESH_WEB_KEY = "refresh_web";
	/**
	 * The three request codes are told apart in onActivityResult: camera and gallery results both
	 * go on to cropping, and a crop result goes on to upload.
	 */
	private final static int REQUEST_CAMERA = 10000;
	private final static int REQUEST_PICK_IMAGE = 10001;// 获取相册返回数据
	private final static int REQUEST_CROP_IMAGE = 10002;// 拍照之后再裁剪返回数据

	private CircleImageView headPortrait;// 头像
	private Button shareTokenButton;
	private PhotoChooserPopup popupWindow;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		activity.startActivity(intent);
	}

	public static void startWithRefresh(Activity activity, boolean refresh) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra(REFRESH_WEB_KEY, refresh);
		activity.startActivity(intent);
	}

	/**
	 * 启动此activity
	 *
	 * @param context
	 * @param msg
	 */
	public static void startWithUpdate(Context context, String msg) {
		// The caller's msg string is itself the key of a true boolean, stored in a Bundle under
		// "UPDATE". FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
		// this screen in the task.
		Intent intent = new Intent(context, ProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(msg, true);
		intent.putExtra("UPDATE", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// initViews must run before bindPopupListeners because it creates popupWindow, which
		// bindPopupListeners dereferences.
		initViews();

		// 设置弹出框中的监控
		bindPopupListeners();
	}

	private void bindPopupListeners() {
		// 点击弹出框 拍照
		popupWindow.setOnTakePhotoListener(new PhotoChooserPopup.OnActionListener() {

			@Override
			public void onClick() {
				captureImage();
			}
		});

		// 点击弹出框 从相册获取
		popupWindow.setOnPickPhotoListener(new PhotoChooserPopup.OnActionListener() {

			@Override
			public void onClick() {
				// A gallery choice comes back under REQUEST_PICK_IMAGE and is passed on to
				// cropImage.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
			}
		});
	}

	// 拷贝token
	private void copyToken(String token) {
		ClickGuard.copyToClipboard(this, token);
		Toast.makeText(ProfileActivity.this, "Token已经复制，请直接粘贴", Toast.LENGTH_SHORT).show();
	}

	// 转发邀请
	private void shareInvite() {
		String txt = "就在这粘贴。";

		ShareUtil.getInstance().setContent(null, txt, null).share(ProfileActivity.this);
	}

	private void initViews() {

		shareTokenButton = (Button) findViewById(R.id.share_token);

		headPortrait = (CircleImageView) findViewById(R.id.iv_head_portrait);
		headPortrait.setBorderColor(getResources()
				.getColor(R.color.app_main_white));
		// loadAvatar, called further down in this method, sets the width to 5, so this value does
		// not survive.
		headPortrait.setBorderWidth(3);

		// 为点击头像出现的popupdow赋属性
		popupWindow = new PhotoChooserPopup(this);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);// 展开动画

		shareTokenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyToken(UserSession.getInstance().getToken());
			}
		});

		// 显示头像
		loadAvatar();
		
		// 长按显示调试信息
        findViewById(R.id.about_us).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Returning false leaves the long press unconsumed, so the view's normal click may
                // still follow on release.
                String friendly = AppInfoUtils.getChannel(getApplication());
                ToastUtils.showLong(friendly + " / " + AppInfoUtils.describeChannel(friendly));
                return false;
            }
        });

        //debug-----------------------------切换环境
		// 普通用户不显示token按钮；普通用户不显示当前状态
		LoginModel loginUser = LoginModel.getUser();
		// No logged-in user, or a non-staff user: hide the token button and the environment
		// status. The else branch handles staff only.
		if (loginUser == null || !loginUser.getUserInfo().isStaff()) {// 普通用户
			shareTokenButton.setVisibility(View.GONE);
			findViewById(R.id.current_status).setVisibility(View.GONE);
		} else {
			// 显示当前状态
			findViewById(R.id.current_status).setVisibility(View.VISIBLE);
			updateAreaStatus();
			// For VIP staff, the second button of each area row is hidden.
			if (loginUser.getUserInfo().isStaffVip()) { // VIP会员
				LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
				LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
				areaChoice.getChildAt(1).setVisibility(View.GONE);
				areaChoiceOther.getChildAt(1).setVisibility(View.GONE);
			}
		}
		// Tags and listeners are attached to the area buttons for every user, whatever the
		// visibility settings above.
		bindAreaButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereading on each resume picks up edits made in ChangeNicknameActivity or
		// ChangeSignatureActivity once the user returns.
		if (UserSession.getInstance().isLoggedIn()) {
			// 设置昵称
			showNickname();
			// 设置个性签名
			showSignature();
		}
	}

	private void showNickname() {
		TextView tNickName = (TextView) findViewById(R.id.tv_nickname);
		final String nickname = UserSession.getInstance().getNickName();
		// An empty value leaves whatever text the layout already shows.
		if (!TextUtils.isEmpty(nickname)) {
			tNickName.setText(nickname);
		}
	}

	private void showSignature() {
		TextView tSign = (TextView) findViewById(R.id.tv_signature);
		String signature = UserSession.getInstance().getSignature();
		if (!TextUtils.isEmpty(signature)) {
			tSign.setText(signature);
		}
	}

	private void loadAvatar() {
		UserSession userSession = UserSession.getInstance();
		headPortrait.setBorderColor(getResources().getColor(
				R.color.app_main_white));
		headPortrait.setBorderWidth(5);
		// With no session or no stored URL, the current image stays as it is.
		if (!userSession.isLoggedIn() || TextUtils.isEmpty(userSession.getAvatarUrl())) {

			return;
		}

		// Skipping both the disk and memory caches forces a fresh fetch each time, so a new
		// picture behind an unchanged URL still shows.
		Glide.with(this).load(UserSession.getInstance().getAvatarUrl())
				.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
				.into(headPortrait);
	}

	/**
	 * 个人中心指定布局对应的单击方法
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// 点击更改昵称
		if (view.getId() == R.id.nickname) {
			// Branches key on the clicked view's id, and ids not listed here do nothing.
			Intent intent = new Intent(this, ChangeNicknameActivity.class);
			startActivity(intent);

		} else if (view.getId() == R.id.signature) {
			Intent intent = new Intent(this, ChangeSignatureActivity.class);
			startActivity(intent);

		} else if (view.getId() == R.id.modify_password) {
			// The change-password screen opens only when a non-empty password is stored in the
			// session; otherwise the click is ignored.
			boolean flag = UserSession.getInstance().getPassword() == null
					|| UserSession.getInstance().getPassword().length() <= 0;
			if (!flag) {
				ChangePwdActivity.start(this);
			}

		} else if (view.getId() == R.id.promotion_code) {
			new PromotionQrDialog(this).show();

		} else if (view.getId() == R.id.head_portrait) {
			// 上传头像
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else if (view.getId() == R.id.about_us) {
			WebActivity.openAboutUs(this);
		} else if (view.getId() == R.id.btn_logout) {
			confirmLogout();
		}else if (view.getId() == R.id.current_status) {
			toggleAreaChoice();
		}

	}

	/**
	 * 拍完照或者选择完图片
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// With code 2027, the result is handed back to this activity's caller and the activity
			// finishes. None of the later branches match 2027.
			if (2027 == requestCode) {
				setResult(requestCode, data);
				finish();
			}
			// 从相册选择之后返回的数据
			if (REQUEST_PICK_IMAGE == requestCode) {

				// A gallery result without data or without a URI is ignored.
				if (data != null) {
					if (data.getData() != null) {
						// 调整裁剪数据
						cropImage(data.getData());
					}
				}

				// 拍照后的数据结果返回
			} else if (REQUEST_CAMERA == requestCode) {

				// Camera apps given EXTRA_OUTPUT may return no data, so the URI saved in
				// captureImage is used instead. If that field is null, cropImage does nothing.
				if ((data != null) && (data.getData() != null)) {
					cropImage(data.getData());
				} else {
					cropImage(photoUri);
				}
				// 剪切之后的数据结果返回
			} else if (REQUEST_CROP_IMAGE == requestCode) {
				// A crop app that hands back no picture leaves the avatar unchanged.
				if (data != null && data.getParcelableExtra("data") != null) {
					try {
						// The crop app returns the bitmap itself in the "data" extra because of
						// return-data. The bitmap is written to a new file so it can be uploaded.
						photoFile = FileUtils.createFile("portrait");
						photoPath = photoFile.getAbsolutePath();
						Bitmap bitmap = data.getParcelableExtra("data");
						FileOutputStream out = new FileOutputStream(photoFile);
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								out)) {
							out.flush();
							out.close();
						}
						if (!bitmap.isRecycled()) {
							bitmap.recycle();// 回收图片所占的内存
						}
						// imagePath is what uploadRunnable reads on the worker thread, so it must
						// be set before the thread starts.
						imagePath = photoPath;
						// The network upload runs off the main thread, and results come back
						// through runOnUiThread or uploadHandler.
						new Thread(uploadRunnable).start();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	private Uri photoUri;
	private File photoFile;
	private String photoPath;

	@Override
	public void onPathReceived(String path) {
	}

	/**
	 * Requests a 1:1 crop scaled to 300×300 pixels, returned inline as a bitmap and read back
	 * under REQUEST_CROP_IMAGE. A null URI starts nothing.
	 */
	private void cropImage(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX 和 aspectY 是宽高的比例;不一定要裁剪成正方形
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是剪裁图片的宽高
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, REQUEST_CROP_IMAGE);
		}
	}

	protected void captureImage() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			photoFile = FileUtils.createFile("portrait");
			photoPath = photoFile.getAbsolutePath();
			photoUri = Uri.fromFile(photoFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String imagePath;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. It
	 * reacts only to messages whose "value" is "ok", and uploadRunnable sends only those.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String jsString = data.getString("value");
			if (jsString.equals("ok")) {
				Log.e("handleMessage",
						"handleMessage: " + data.getString("url"));
				// loadAvatar reads the URL that saveUploadedAvatar stored before the message was
				// sent.
				loadAvatar();
				ToastUtils.show(R.string.portraitsture);

				Intent intent = new Intent();
				// This broadcast lets other screens refresh their copy of the avatar.
				intent.setAction("com.talrivex.magnifier.action.update_portrait");
				sendBroadcast(intent);
			}
		}
	};

	private void saveUploadedAvatar(String url) {
		UserSession.getInstance().setAvatarUrl(url);
		UserSession.getInstance().save();
	}

	Runnable uploadRunnable = new Runnable() {
		public void run() {
			// Runs on the thread started from onActivityResult, and never touches views directly.
			String url = ApiUrls
					.buildUrl("/lt-interface/fileUploadapi/user/updateUserHeadPic");

			HashMap<String, Object> params = new HashMap<>();
			params.put("token", UserSession.getInstance().getToken());
			params.put("deviceModel", Build.MODEL);
			// The upload sends the session token, the device model and the cropped JPEG file at
			// imagePath.
			params.put("photoFile", new File(imagePath));

			String result = null;
			try {
				result = FileUploader.upload(url, params);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException leaves result null, so a failed request, an empty body and the
			// literal text "null" all end in the same error toast.
			if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(R.string.portraitserror);
					}
				});
				return;
			}
			Gson gson = new Gson();
			Type type = new TypeToken<Response<String>>() {
			}.getType();
			// The body is parsed as Response<String>, whose data is the new avatar URL on success.
			final Response response = gson.fromJson(result, type);

			if (response.isSuccess()) {
				Logger.e("uploadPhoto", "uploadPhoto: " + response + "上传图片的线程");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("value", "ok");
				bundle.putString("url", (String) response.getData());
				message.setData(bundle);
				// The URL is saved before the message is sent, so the handler's loadAvatar sees
				// it.
				saveUploadedAvatar((String) response.getData());
				uploadHandler.sendMessage(message);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(response.getMsg());
					}
				});
			}

		}
	};

	/**
	 * 退出登录
	 * 
	 * @param activity
	 * @param finish
	 */
	public void logout(Activity activity, boolean finish) {
		// The session is cleared, the login screen is opened and an app-wide logout broadcast is
		// sent. The activity passed in is finished only when finish is true.
		UserSession.getInstance().clear();
		LoginActivity.start(this);
		getApplication().sendBroadcast(
				new Intent("com.talrivex.magnifier.action.logout"));
		if (finish)
			activity.finish();
	}

	/**
	 * 确认退出
	 */
	private void confirmLogout() {
		showAlertDialog(R.string.quest_remove_login, R.string.positive,
				R.string.negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the positive button logs out; the negative one just closes the
						// dialog.
						logout(ProfileActivity.this, true);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, false);
	}
	
//	debug-----------------------------切换环境
	private void toggleAreaChoice() {
		LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
		LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
		
		// A tap on the status row hides both area rows if the first is visible; otherwise a
		// password is required before they are shown.
		if(areaChoice.getVisibility() == View.VISIBLE){
			areaChoice.setVisibility(View.GONE);
			areaChoiceOther.setVisibility(View.GONE);
		}else{
			showPasswordDialog();
		}
	}
	
	private void showPasswordDialog(){
		final EditText passwordInput = new EditText(this);
		passwordInput.setHint("验证密码");
		passwordInput.setHintTextColor(ResUtils.getColor(this, R.color.gray7));
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setTextColor(getResources().getColor(R.color.gray6));
		new SimpleAlertDialog.Builder(this).setCustomView(passwordInput)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String password = passwordInput.getText().toString();
						// The dialog closes either way, and an empty entry only shows a toast.
						if(!TextUtils.isEmpty(password)){
							checkPassword(password);
						}else{
							ToastUtils.show(R.string.pass_null);
						}
					}
				}).create().show();
	}
	
	private void checkPassword(String password){
		String passwordMd5 = null;
		try {
			// If MD5 is unavailable, passwordMd5 stays null and the equals check below fails, so
			// the rows stay hidden.
			passwordMd5 = Md5Utils.md5(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The area lists appear only when the MD5 of the input matches the setting
		// staff_area_password_md5. Any other input is ignored without a message.
		if(getString(R.string.staff_area_password_md5).equals(passwordMd5)){
			showAreaChoice();
		}
	}
	
	private void showAreaChoice(){
		LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
		LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
		areaChoice.setVisibility(View.VISIBLE);
		areaChoiceOther.setVisibility(View.VISIBLE);
	}
	
	private void updateAreaStatus(){
		Environment environment = Environment.getEnvironment();
		TextView areaStatus = (TextView) findViewById(R.id.tv_status_area);
		// getType is compared through equals against boxed ints. A type outside 1–6 leaves the
		// label unchanged.
		if(environment.getType().equals(1)){
			areaStatus.setText(R.string.first_area);
		}else if(environment.getType().equals(2)){
			areaStatus.setText(R.string.second_area);
		}else if(environment.getType().equals(3)){
			areaStatus.setText(R.string.third_area);
		}else if(environment.getType().equals(4)){
			areaStatus.setText(R.string.four_area);
		}else if(environment.getType().equals(5)){
			areaStatus.setText(R.string.five_area);
		}else if(environment.getType().equals(6)){
			areaStatus.setText(R.string.six_area);
		}
	}
	
	private void bindAreaButtons(){
		LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
		LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
		for(int i = 0;i<areaChoice.getChildCount();i++ ){
			Button areaButton = (Button) areaChoice.getChildAt(i);
			// Tags give each button its environment type. The first row counts from 1, so its
			// second child gets 2. The second row counts from 4, so its first child gets 4.
			areaButton.setTag(i+1);
			areaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// Tapping the button for the environment already in use does nothing.
					if (Environment.getEnvironment().getType().intValue() != tag) {
						switchEnvironment(tag);
					}
				}
			});
		}
		for(int i = 0;i<areaChoiceOther.getChildCount();i++ ){
			Button areaButton = (Button) areaChoiceOther.getChildAt(i);
			areaButton.setTag(i+4);
			areaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					if (Environment.getEnvironment().getType().intValue() != tag) {
						switchEnvironment(tag);
					}
				}
			});
		}
	}
	
	private void switchEnvironment(int type) {
		OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();
		if (onlineEnvironment != null) {
			// The chosen environment is saved and the label refreshed, then the user is logged out
			// so the next login uses the new environment. With no online environment nothing
			// changes.
			Environment.saveEnvironment(onlineEnvironment.getEnvironment(type));
			updateAreaStatus();
			logout(this, true);
		}
	}
}
