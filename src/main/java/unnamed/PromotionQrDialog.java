/*
 * Shows a QR code for the current user's promotion URL with a caption, in a white panel on a
 * transparent dialog window. The class owns qrBitmap: it stays in the ImageView while the dialog
 * is open and is recycled by the dismiss listener. loadQr builds the URL from UserSession and
 * ApiUrls, and renderQr sizes the code from the screen width.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class PromotionQrDialog {

    private Activity activity;
    private AlertDialog dialog;

    private Bitmap qrBitmap;
    private ImageView qrView;

    public PromotionQrDialog(Activity activity) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(this.activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(layoutParams);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        ImageView iv = new ImageView(this.activity);
        qrView = iv;
        content.addView(iv);

        TextView tv = new TextView(this.activity);
        layoutParams.topMargin = (int) DensityUtils.dpToPx(16);
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(Color.GRAY);
        tv.setText("扫一扫 马上推广赚钱");
        tv.setTextSize(15);
        content.addView(tv);

        // The QR image is rendered here, and again by show() once a dismiss has recycled it.
        loadQr(iv);

        dialog = new AlertDialog.Builder(this.activity)
                .create();

        // Zero spacing, so the panel sits in the dialog's view area with no extra padding around
        // it.
        dialog.setView(content, 0, 0, 0, 0);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(qrBitmap != null && !qrBitmap.isRecycled()){
                    qrBitmap.recycle();
                }
            }
        });
    }

    public void show(){
        if(dialog != null && !dialog.isShowing()){
            if(qrBitmap != null && qrBitmap.isRecycled()){
                loadQr(qrView);
            }
            dialog.show();
            // Set after show(), once the window exists, so only the white panel is visible.
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void loadQr(ImageView qrView){
        // The user id is read on each render, so a reopened dialog encodes whatever id UserSession
        // holds at that moment.
        String content = "/m/promotion/"+ UserSession.getInstance().getUserId();
        content = ApiUrls.buildUrl(content);

        renderQr(qrView,content);
    }

    private void renderQr(ImageView qrView,String content){
        try {
            // On WriterException the stack trace is printed and the view keeps its previous image;
            // a null bitmap likewise leaves the view unchanged.
            qrBitmap = QrCodeUtils.createBitmap(content, ImageUtils.getQrSize(DensityUtils.getScreenWidth()), BarcodeFormat.QR_CODE);
            if(qrBitmap != null){
                qrView.setImageBitmap(qrBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
