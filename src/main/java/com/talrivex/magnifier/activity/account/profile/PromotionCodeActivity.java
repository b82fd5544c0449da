/*
 * Fetches the user's promoter URL with a POST carrying the session token and draws it as a QR code
 * sized from the screen width. On a server or network failure, a refresh image and hint are shown
 * instead, and tapping the image retries. The QR bitmap doubles as the retry flag: the request
 * repeats only while it is null. The bitmap is recycled in onDestroy.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.PageTracker;
import unnamed.LoadingErrorHandler;
import unnamed.DensityUtils;
import unnamed.ImageUtils;
import unnamed.QrCodeUtils;
import unnamed.ToastUtils;
import unnamed.GsonRequest;
import unnamed.HttpCallbacks;

public class PromotionCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView qrImageView;
	/**
	 * Stays null until a QR code is encoded, and onClick retries only while it is null.
	 */
	private Bitmap qrBitmap = null;
	private TextView hintView;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qrcode);

		View titleBar = findViewById(R.id.titleBar);
		titleBar.setVisibility(View.VISIBLE);

		qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
		hintView = (TextView) findViewById(R.id.qr_code_hint);
		resources = getResources();

		qrImageView.setOnClickListener(this);
		
		loadQrCode();
	}

	private void loadQrCode() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("token", UserSession.getInstance().getToken());

		Type type = new TypeToken<Response<String>>() {
		}.getType();
		String url = ApiUrls.getBaseUrl() + "/promote/getPromoterUrl";
		GsonRequest request = new GsonRequest(Request.Method.POST, url, parameters,
				type, new HttpCallbacks.ResponseCallback<Response<String>>() {
			@Override
			public void onResponse(Response<String> response) {
				// 设置二维码
				if (response.isSuccess()) {
					try {
						qrBitmap = QrCodeUtils.createBitmap(response.getData(),
								ImageUtils.getQrSize(DensityUtils.getScreenWidth()),
								BarcodeFormat.QR_CODE);
						// If encoding returns null, the image and hint keep their previous state,
						// and a tap can retry.
						if (qrBitmap != null) {
							qrImageView.setImageBitmap(qrBitmap);
							hintView.setText(R.string.promotion_code_hint);
						}
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}else {
					qrImageView.setImageResource(R.drawable.refresh);
					hintView.setText(R.string.click_refresh);
					ToastUtils.show(response.getMsg());
				}
			}
		}, new LoadingErrorHandler() {
			@Override
			public void onError(VolleyError volleyError) {
				super.onError(volleyError);
				qrImageView.setImageResource(R.drawable.refresh);
				hintView.setText(R.string.click_refresh);
			}
		});
		// The request is queued under this activity's request tag.
		PageTracker.add(request, getRequestTag());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_qrcode:
				// Once a QR code has been shown, further taps do nothing.
				if (qrBitmap == null) {
					loadQrCode();
				}
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放二维码bitmap所占的内存
		if (qrBitmap != null && !qrBitmap.isRecycled()) {
			qrBitmap.recycle();

			qrBitmap = null;
		}
	}
}
