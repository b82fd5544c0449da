/*
 * Lets the user supply front and back ID card photos for the second step of account opening and
 * uploads them. Tapping either image sets the two selection flags and shows a popup offering the
 * camera or the gallery. The flags then route the activity result into slot 0 (front) or slot 1
 * (back) of `photoFiles`. Each photo is compressed, shown with Glide and stored back in its slot.
 * Confirm enables once both slots hold existing files. Confirm uploads both in an AsyncTask as
 * step "2"; on success it opens AccOpenBankCardActivity with the host intent's "realName".
 */
package com.talrivex.magnifier.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.SystemUtils;
import unnamed.FileUploader;
import unnamed.ImageCompressor;
import unnamed.DeviceUtils;
import unnamed.FileUtils;
import unnamed.ToastUtils;
import unnamed.PhotoChooserPopup;

public class AccOpenIdCardPhotoFragment extends BaseFragment implements View.OnClickListener{

    private ImageView frontImageView;
    private ImageView backImageView;
    private PhotoChooserPopup photoPopup;
    private Button confirmButton;
    /**
     * Holds two slots: index 0 is the front photo and index 1 is the back. The array is created in
     * `initPhotoFiles`, and each slot is filled by the camera setup or the compressor callback.
     */
    private File[] photoFiles;
    /**
     * After any image tap exactly one of these flags is true. Both start false.
     */
    private boolean isFrontSelected = false;
    private boolean isBackSelected = false;
    /**
     * Request codes that let `onActivityResult` tell a camera capture from a gallery pick.
     */
    private static final int requestCapture = 10000;
    private static final int requestPick = 10001;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_open_idcard_photo,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after `initViews`. The array must exist before any image tap leads to `takePhoto`
        // or a result.
        initPhotoFiles();
    }

    private void initPhotoFiles() {
        photoFiles = new File[2];
    }

    private void initViews(View view) {
        // The two images are found through `getView()`, which already holds the inflated layout by
        // the time `onViewCreated` runs.
        frontImageView = (ImageView) getView().findViewById(R.id.id_card_a);
        backImageView = (ImageView) getView().findViewById(R.id.id_card_b);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        frontImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                MainActivity.launch(getActivity(), 3);
            }
        });
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                goToBankCard();
            }
        });
        initPopup();
    }

    private void initPopup() {
        // A single popup is reused for both images. The selection flags, set before it is shown,
        // decide which slot its action fills.
        photoPopup = new PhotoChooserPopup(getActivity());
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        photoPopup.setOnTakePhotoListener(new PhotoChooserPopup.OnActionListener() {

            @Override
            public void onClick() {
                takePhoto();
            }
        });
        photoPopup.setOnPickPhotoListener(new PhotoChooserPopup.OnActionListener() {
            @Override
            public void onClick() {
                pickPhoto();
            }
        });
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera is told to write into a new file placed in the selected slot. The capture
            // result later reads that same slot, because the returned Intent is not used for
            // captures.
            if (isFrontSelected){
                photoFiles[0] = FileUtils.createFile("accOpen");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFiles[0]));
            }else if (isBackSelected){
                photoFiles[1] = FileUtils.createFile("accOpen");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFiles[1]));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Without a file for the photo the camera is not opened.
            return;
        }
        startActivityForResult(intent, requestCapture);
    }

    private void pickPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images. The chosen Uri comes back in the result's data.
        intent.setType("image/*");
        startActivityForResult(intent,requestPick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            String photoPath;
            switch (requestCode){
                case requestCapture:
                    // Loads the file given to the camera as `EXTRA_OUTPUT` for whichever side is
                    // selected.
                    if (isFrontSelected){
                        loadFrontPhoto(photoFiles[0]);
                    }else if (isBackSelected){
                        loadBackPhoto(photoFiles[1]);
                    }
                    break;
                case requestPick:
                    // A pick with no data or no Uri is ignored. Otherwise the Uri is turned into a
                    // file path with `SystemUtils.getPathFromUri`.
                    if (data != null && data.getData() != null){
                        photoPath = SystemUtils.getPathFromUri(data.getData(),getActivity());
                        if (isFrontSelected){
                            loadFrontPhoto(new File(photoPath));
                        }else if (isBackSelected){
                            loadBackPhoto(new File(photoPath));
                        }
                    }
                    break;
            }
        }
    }

    private void loadFrontPhoto(File photoFile) {
        // Compression at level 3 reports back through the callback. The compressed file then
        // replaces slot 0, so the upload sends the compressed copy.
        ImageCompressor.with(getActivity())
                .level(3)
                .load(photoFile)
                .callback(new ImageCompressor.Callback() {
                    @Override
                    public void onResult(File file) {
                        Glide.with(getActivity())
                                .load(file)
                                .into(frontImageView);
                        photoFiles[0] = file;
                        // Confirm is enabled only once the other slot holds an existing file. For
                        // example, if the front finishes first while the back is still null, the
                        // button stays as it was; it is enabled when the back finishes. Nothing
                        // here disables it.
                        if (photoFiles[1] != null && photoFiles[1].exists()){
                            confirmButton.setEnabled(true);
                        }
                    }
                })
                .start();
    }

    private void loadBackPhoto(File photoFile) {
        // Mirrors `loadFrontPhoto`, but for slot 1 and the back image.
        ImageCompressor.with(getActivity())
                .level(3)
                .load(photoFile)
                .callback(new ImageCompressor.Callback() {
                    @Override
                    public void onResult(File file) {
                        Glide.with(getActivity())
                                .load(file)
                                .into(backImageView);
                        photoFiles[1] = file;
                        if (photoFiles[0] != null && photoFiles[0].exists()){
                            confirmButton.setEnabled(true);
                        }
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both flags are set on every tap, so the side tapped last wins.
        if (id == R.id.id_card_a){
            isFrontSelected = true;
            isBackSelected = false;
            showPopup(v);
        }else if (id == R.id.id_card_b){
            isFrontSelected = false;
            isBackSelected = true;
            showPopup(v);
        }else if (id == R.id.confirm){
            // Checks both files again before uploading. If either is missing, a toast is shown
            // instead.
            if (photoFiles[0] != null && photoFiles[0].exists() && photoFiles[1] != null && photoFiles[1].exists()){
                uploadPhotos();
            }else {
                ToastUtils.show("请选择照片！");
            }
        }
    }

    private void uploadPhotos() {
        // `onPreExecute` and `onPostExecute` run on the UI thread around the upload, so the
        // progress indicator is shown before the work starts and hidden after it ends.
        new AsyncTask<Void,Integer,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Text fields and the two File objects go into one form. The photos are sent under
                // "picPositive" (front) and "picReverse" (back).
                HashMap<String,Object> formItems = new HashMap<>();
                formItems.put("step","2");
                formItems.put("token", UserSession.getInstance().getToken());
                formItems.put("picPositive",photoFiles[0]);
                formItems.put("picReverse",photoFiles[1]);
                formItems.put("deviceModel",DeviceUtils.getDeviceModel());
                try {
                    // Returns the server's reply as a string. On a timeout or other IO error the
                    // stack trace is printed and null is returned.
                    return FileUploader.upload(ApiUrls.buildUrl("/lt-interface/fileUploadapi/user/userActiveAccountV1"),formItems);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                hideProgress();
                // Gson returns null for a null string, so a failed upload falls through to the
                // generic failure toast.
                Response response = new Gson().fromJson(result,new TypeToken<Response<Object>>(){}.getType());
                if (response != null){
                    if (response.isSuccess()){
                        goToBankCard();
                    }else {
                        ToastUtils.show(response.getMsg());
                    }
                }else {
                    ToastUtils.show("提交失败！");
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void goToBankCard() {
        getActivity().finish();
        // The real name is read from the host activity's Intent extra "realName" and passed on to
        // the bank card page.
        AccOpenBankCardActivity.launch(getActivity(),getActivity().getIntent().getStringExtra("realName"));
    }

    private void showPopup(View v) {
        // Shows the popup at the bottom of the window, centred horizontally, without offsets.
        photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        photoPopup.setOutsideTouchable(false);
    }
}
