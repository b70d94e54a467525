/*
 * Lets the user photograph an identity card and a frontal face with CustomCameraActivity, previews
 * each returned picture, and allows submission only once both are captured. Tapping either image
 * view opens the camera with a different "is_take_identification" value. onActivityResult decodes
 * the returned file into the matching preview and sets the matching flag, and the toolbar's submit
 * button reads those flags.
 */
package com.bratetec.smartstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetec.smartstore.R;
import com.bratetec.smartstore.base.BaseActivity;
import com.bratetec.smartstore.helper.LoadingHud;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ResetFaceImageActivity extends BaseActivity implements View.OnClickListener{

    private ImageView identityCardImage = null;
    private ImageView facePhotoImage = null;
    /**
     * Set only in onActivityResult when a picture comes back; submitFaceImages stops until both
     * flags are true.
     */
    private boolean identityCardTaken = false;
    private boolean facePhotoTaken = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_face_image;
    }

    public static void start(Context from) {
        Intent intent = new Intent(from, ResetFaceImageActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void initData() {
        mToolbar.setTitle("重新设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        TextView rightBarButton = new TextView(ResetFaceImageActivity.this);
        rightBarButton.setText("提交");
        rightBarButton.setTextColor(Color.BLACK);
        rightBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFaceImages();
            }
        });
        mToolbar.setRightBarButtonItem(rightBarButton);

        identityCardImage = findViewById(R.id.takeIdentiCard);
        facePhotoImage = findViewById(R.id.to_take_pic);

        identityCardImage.setOnClickListener(this);
        facePhotoImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The extra tells the camera screen whether to capture the identity card (true) or the
        // face (false), and request codes 1 and 2 tell the two launches apart.
        switch (v.getId()){
            case R.id.takeIdentiCard:
                Intent idCardIntent = new Intent(ResetFaceImageActivity.this, CustomCameraActivity.class);
                idCardIntent.putExtra("is_take_identification", true);
                startActivityForResult(idCardIntent, 1);
                break;
            case R.id.to_take_pic:
                Intent facePhotoIntent = new Intent(ResetFaceImageActivity.this, CustomCameraActivity.class);
                facePhotoIntent.putExtra("is_take_identification", false);
                startActivityForResult(facePhotoIntent, 2);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when data came back and the camera screen was not canceled. The
        // branch below is chosen by resultCode: 1 fills the identity-card preview and 2 fills the
        // face preview.
        if (data != null && resultCode != RESULT_CANCELED) {
            String picPath = data.getStringExtra("picPath");
            Log.d("回传path===", picPath);
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels,
            // so a 4000x3000 photo becomes 2000x1500 and the preview uses less memory.
            options.inSampleSize = 2;
            switch (resultCode) {
                case 1:
                    identityCardTaken = true;
                    bitmap = BitmapFactory.decodeFile(picPath, options);
                    identityCardImage.setImageBitmap(bitmap);
                    break;
                case 2:
                    facePhotoTaken = true;
                    bitmap = BitmapFactory.decodeFile(picPath, options);

                    // Android's FaceDetector accepts only RGB_565 bitmaps, so a mutable RGB_565
                    // copy is analysed while the decoded original goes to the preview. Up to five
                    // faces are searched for, and the result array has room for exactly that many.
                    Bitmap faceBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                    FaceDetector faceDetector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), 5);
                    FaceDetector.Face[] faces = new FaceDetector.Face[5];
                    int number = faceDetector.findFaces(faceBitmap, faces);
                    facePhotoImage.setImageBitmap(bitmap);
                    break;
            }

        }

    }



    private void submitFaceImages() {
        // The identity card is checked first, so with neither photo taken only the identity-card
        // prompt appears.
        if (!identityCardTaken){
            showToast("请按示例，拍摄身份证照！");
            return;
        } else if (!facePhotoTaken){
            showToast("请按示例，拍摄正面照！");
            return;
        }

        // The loading HUD is labelled with an in-review message.
        KProgressHUD progressHud = LoadingHud.createLoadingHud(this);
        progressHud.setLabel("正在审核");

    }
}
