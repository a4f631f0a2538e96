/*
 * Full-screen dialog that shows an image the user can drag with one finger and pinch-zoom with
 * two. Its inputs arrive in an Intent built by showThumb or showPicture. A thumbnail, from bytes
 * or a file, is shown first. It is then replaced by the full image file if that exists, or else by
 * an image downloaded from the URL in a background task. Each shown bitmap is scaled down to fit
 * the screen and centered through the shared currentMatrix. Dismissing the dialog cancels the
 * download, recycles the bitmap and clears the static callback and pending flag.
 */
package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldazo.core.client.util.Log2;
import com.weldazo.core.client.util.CryptoUtil;
import com.weldazo.core.client.util.StorageUtil;
import com.weldazo.sdk.core.chat.login.AppConfig;
import com.weldazo.core.client.data.model.message.BigImageMessage;
import com.weldazo.client.core.data.DataManager;
import com.weldazo.sdk.qplus.api.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class ShowPicDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Activity activity;
    private ImageView imageView;
    private File imageFile;
    private String url;
    private ImageButton saveButton;
    /**
     * The bitmap currently shown. fitToScreen and alignImage measure it, and onDismiss recycles
     * it.
     */
    Bitmap _bitmap;
    /**
     * Display size captured in onCreate; it serves as the screen bounds for fitting and centering.
     */
    DisplayMetrics _metrics;
    /**
     * Holds the input extras; it is read back through getIntent() and is not used to start
     * anything.
     */
    private Intent intent;
    private byte[] thumbBytes;
    private File thumbFile;


    /**
     * Package-private: callers go through showThumb or showPicture. Touching outside does not
     * close the dialog, and the dialog listens to its own dismissal.
     */
    ShowPicDialog(Activity activity, Intent data) {
        super(activity, R.style.qplus_theme);
        this.activity = activity;
        this.intent = data;
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        imageView = (ImageView) findViewById(R.id.pic);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer-index bits, so multi-touch actions compare equal to
                // the plain constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Drag start: the matrix and touch point are remembered, and later moves
                        // are applied relative to them rather than added up.
                        savedMatrix.set(currentMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pinch start: a second finger closer than 10 px to the first is ignored,
                        // so a tiny start distance cannot produce huge scale ratios.
                        oldDistance = spacing(event);
                        if (oldDistance > 10) {
                            savedMatrix.set(currentMatrix);
                            computeMidPoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture. A finger still down does not resume
                        // dragging until a new ACTION_DOWN.
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Resetting to the saved matrix each move makes the translation the
                            // total offset from the start point. For example, down at (100,100)
                            // and a move to (130,90) gives postTranslate(30,-10).
                            currentMatrix.set(savedMatrix);
                            currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                        } else if (touchMode == 2) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                currentMatrix.set(savedMatrix);
                                // The scale is relative to the distance at pinch start. Fingers
                                // 100 px apart that move to 150 px give 1.5x around the midpoint.
                                float tScale = newDist / oldDistance;
                                currentMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                    default:
                        break;
                }
                imageView.setImageMatrix(currentMatrix);

                return true;
            }
        });
        saveButton = (ImageButton) findViewById(R.id.save);
        // Reads the extras stored by showThumb or showPicture. Missing extras leave the fields
        // null, and id defaults to -1.
        Intent data = getIntent();
        this.imageFile = (File) data.getSerializableExtra("extra_path");
        this.url = data.getStringExtra("extra_url");
        this.thumbBytes = data.getByteArrayExtra("extra_thumb");
        this.id = data.getLongExtra("extra_id", -1);
        this.thumbFile = (File) data.getSerializableExtra("extra_path_thumb");
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this._metrics = dm;
        // Thumbnail bytes take priority over a thumbnail file; either one is shown while the full
        // image is loaded or fetched.
        if (this.thumbBytes != null) {
            Bitmap b = BitmapFactory.decodeByteArray(thumbBytes, 0, this.thumbBytes.length);
            b = shrinkIfSmall(b);
            this.imageView.setImageBitmap(b);
            this._bitmap = b;
            if (this._bitmap != null) {
                // Fitting comes before centering so that centering measures the scaled size.
                this.fitToScreen();
                this.centerImage();
            }
            this.imageView.setImageMatrix(currentMatrix);
        } else if (this.thumbFile != null && thumbFile.exists()) {
            Bitmap b = BitmapFactory.decodeFile(this.thumbFile.getAbsolutePath());
            b = shrinkIfSmall(b);
            this.imageView.setImageBitmap(b);
            this._bitmap = b;
            if (this._bitmap != null) {
                this.fitToScreen();
                this.centerImage();
            }
            this.imageView.setImageMatrix(currentMatrix);
        }

        // A full image on disk replaces the thumbnail. Without one, a non-empty URL starts a
        // download whose result replaces it later.
        if (this.imageFile != null && this.imageFile.exists()) {
            Bitmap b = decodeSampled(imageFile);
            b = shrinkIfSmall(b);
            this.imageView.setImageBitmap(b);
            this._bitmap = b;
            if (this._bitmap != null) {
                this.fitToScreen();
                this.centerImage();
            }
            this.imageView.setImageMatrix(currentMatrix);
        } else if (!TextUtils.isEmpty(this.url)) {
            downloadTask = new DownloadTask();
            Toast.makeText(activity, "开始下载图片", Toast.LENGTH_LONG).show();

            downloadTask.execute(url);
        }

    }

    /**
     * 根据缩略图系节点显示大图
     */
    public static void showThumb(Activity activity, byte[] thumb) {
        Intent data = new Intent();
        data.putExtra("extra_thumb", thumb);
        ShowPicDialog p = new ShowPicDialog(activity, data);
        p.show();
    }

    /**
     * id is used to record the downloaded file's path in the data store. image may be null or
     * missing, in which case url is downloaded.
     */
    public static void showPicture(Activity activity, long id, byte[] thumb, File image, String url) {
        Intent data = new Intent();
        data.putExtra("extra_id", id);
        data.putExtra("extra_path", image);
        data.putExtra("extra_thumb", thumb);
        data.putExtra("extra_url", url);
        ShowPicDialog p = new ShowPicDialog(activity, data);
        p.show();
    }

    /**
     * Decodes a file at a power-of-two sample size. The bounds are read first without allocating
     * pixels, then the size doubles while both sampled sides still exceed the screen. For example,
     * a 4000x3000 image on a 1080x1920 screen goes from 1 to 2 (2000x1500); 1500 no longer exceeds
     * 1920, so it decodes at 2000x1500.
     */
    public Bitmap decodeSampled(File file) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Calculate inSampleSize
        float imageWidth = options.outWidth;
        float imageHeight = options.outHeight;
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        int sampleSize = 1;

        // The loop stops once either side fits, so the result can still be larger than the screen
        // in the other direction.
        while ((imageWidth / sampleSize) > screenWidth && (imageHeight / sampleSize) > screenHeight) {
            sampleSize = sampleSize * 2;
            Log2.debug("", "调整大小" + sampleSize);
        }
        DisplayMetrics m = new DisplayMetrics();
        display.getMetrics(m);
        // Decode bitmap with inSampleSize set
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = sampleSize;
        op.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
        return bitmap;
    }

    /**
     * 0 = idle, 1 = dragging, 2 = pinch zoom.
     */
    private int touchMode = 0;
    /**
     * currentMatrix is what the view shows; savedMatrix is its snapshot at the start of a gesture.
     */
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance;

    /**
     * Distance between the first two pointers; it is called only from two-pointer events.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    float scale;

    private void centerImage() {
        alignImage(true, true);
    }

    /**
     * Maps the bitmap bounds through the current matrix and translates per axis. An image smaller
     * than the screen is centered, and a larger one is pulled so no gap shows at an edge. For
     * example, width 540 on a 1080 screen with left 0 gives deltaX = (1080-540)/2 - 0 = 270.
     */
    protected void alignImage(boolean horizontal, boolean vertical) {
        if (this._bitmap == null) {
            return;
        }

        // Works on a copy, so mapping does not alter currentMatrix; only the final translate does.
        Matrix m = new Matrix();
        m.set(currentMatrix);

        RectF rect = new RectF(0, 0, this._bitmap.getWidth(), this._bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = _metrics.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = this.imageView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = _metrics.widthPixels;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        currentMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * To fit image crop into screen if it is necessary
     */
    private void fitToScreen() {
        if (this._bitmap == null) {
            return;
        }

        // Check if bitmap height or width great then screen
        scale = Math.min((float) _metrics.widthPixels / _bitmap.getWidth(),
                (float) _metrics.heightPixels / _bitmap.getHeight());
        if (scale < 1.0f) {
            // Scale down
            currentMatrix.postScale(scale, scale);
        }
    }

    /**
     * Enlarges a bitmap whose sides are both under 200 px so that its longer side becomes 200,
     * keeping the aspect ratio. For example, 50x100 gives height 200, scale 2, width 100. The
     * input bitmap is recycled and must not be used afterwards; a null input returns null.
     */
    private static Bitmap shrinkIfSmall(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() >= 200 || bitmap.getHeight() >= 200) {
            return bitmap;
        }

        float scale = 1;
        int width;
        int height;
        // A square bitmap takes the else branch and is sized by width.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            height = 200;
            scale = (float) height / bitmap.getHeight();
            width = (int) (bitmap.getWidth() * scale);
        } else {
            width = 200;
            scale = (float) width / bitmap.getWidth();
            height = (int) (bitmap.getHeight() * scale);
        }
        Bitmap b = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return b;
    }

    /**
     * Downloads on a background thread and shows the result on the UI thread. The file is saved
     * locally and its path is recorded against id.
     */
    class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Unlike local images, a downloaded bitmap is not passed through shrinkIfSmall; a null
         * result shows a failure toast.
         */
        protected void showResult(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageBitmap(result);
                if (result != null) {
                    fitToScreen();
                    centerImage();
                }
                imageView.setImageMatrix(currentMatrix);
            } else {
                Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show();
            }
        }

        protected Bitmap download(String... params) {
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                // Only the connection timeout is set, at 30 seconds.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

                HttpGet request = new HttpGet(params[0]);
                // Sends the current user id and the encoded user key in UID and UKEY headers.
                BasicHeader uid = new BasicHeader("UID", String.valueOf(AppConfig.userId));
                BasicHeader ukey = new BasicHeader("UKEY", CryptoUtil.encode(AppConfig.userKey));
                request.addHeader(uid);
                request.addHeader(ukey);
                HttpResponse response = client.execute(request);

                HttpEntity entity = response.getEntity();
                StatusLine status = response.getStatusLine();
                // Any status other than 200 returns null, which showResult reports with a toast.
                if (status.getStatusCode() == 200) {
                    // Saved under a random UUID name in the storage image directory.
                    String imageFile = StorageUtil.getImageDir().getAbsolutePath() + "/"
                            + UUID.randomUUID().toString();
                    FileOutputStream out = new FileOutputStream(imageFile);
                    // 默认缓冲区8K
                    byte[] buff = new byte[8196];
                    InputStream in = entity.getContent();
                    int len = 0;
                    while ((len = in.read(buff)) > 0) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // Stores the saved path against this dialog's id in the data manager.
                    DataManager.getInstance().saveImagePath(id, imageFile);

                    // The static callback is notified once and then cleared, so a registered
                    // listener fires for at most one download.
                    if (callback != null) {
                        callback.onDownloaded(new File(imageFile));
                        callback = null;
                    }
                    // Decoded on the background thread with screen-based sampling. _bitmap is set
                    // here so that fitToScreen measures the new image.
                    Bitmap bitmap = decodeSampled(new File(imageFile));
                    _bitmap = bitmap;

                    return bitmap;
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Message id from the extras, -1 when absent; used as the key for saving the downloaded path.
     */
    long id = -1;
    DownloadTask downloadTask;

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (downloadTask != null) {
            this.downloadTask.cancel(true);
        }
        this.imageView.setImageBitmap(null);
        if (this._bitmap != null) {
            this._bitmap.recycle();
        }

        callback = null;
        synchronized (lock) {
            ShowPicDialog.pending = false;
        }
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Static flag shared by all dialogs; it is reset on dismiss while holding lock.
     */
    private static boolean pending = false;
    private static Object lock = new Object();
    /**
     * Static, so every dialog shares it; it is cleared on dismiss and after its first download.
     */
    public static BigImageMessage callback = null;

}
