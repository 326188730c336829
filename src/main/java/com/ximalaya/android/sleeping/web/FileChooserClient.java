/*
 * Lets a web page's file input be filled from the camera or the photo gallery. onShowFileChooser
 * stores the page's callback and shows a two-item dialog; ChoiceListener checks permissions and
 * calls launchCamera or launchGallery, each of which starts an activity for result. Results come
 * back through onActivityResult under request codes 1 to 3, and permission grants come through
 * onRequestPermissionsResult under codes 4 and 5, which relaunch the chosen action. The callback
 * fields are shared with the two dialog listeners, and outcomes reach the page as a Uri, an empty
 * value or null.
 */
package com.ximalaya.android.sleeping.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.openplatform.OpenPlatform;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;

public class FileChooserClient extends HybridView.DelegateChromeClient implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    //文件选择器选择文件触发回调
    ValueCallback<Uri> singleFileCallback;
    /**
     * Set by onShowFileChooser; the cancel paths and the result handlers deliver to it.
     */
    ValueCallback<Uri[]> multiFileCallback;
    Activity activity;
    /**
     * Set by launchCamera and handed to the page once the photo has been rescaled in
     * onActivityResult.
     */
    Uri outputUri;//拍照的URI路径
    /**
     * Fallback result for request code 3 when the returned intent is null.
     */
    String lastImagePath;
    /**
     * Filled in by ChoiceListener after each dialog choice; launchGallery deletes the file it
     * names.
     */
    String compressedPath = "";//图片压缩后保存的地址
    final PluginRegistry.Registrar registrar;

    /**
     * Registers for activity and permission results, so the launches made with the registrar's
     * activity report back here; the activity is taken once, at construction.
     */
    public FileChooserClient(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;

        this.activity = registrar.activity();

        registrar.addActivityResultListener(this);
        registrar.addRequestPermissionsResultListener(this);
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1://点击了拍摄
                // The photo path is read back from the preferences where launchCamera committed
                // it, not from the intent.
                SharedPreferences read = activity.getSharedPreferences("sobotConfig", Context.MODE_PRIVATE);
                String imagePath = read.getString("sobot_imagePaths", "");
                final File file = new File(imagePath);
                if (file.exists()) {
                    String path = file.getAbsolutePath();
                    Context context = OpenPlatform.getApplication();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes only the dimensions into outWidth and outHeight,
                    // without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = windowManager.getDefaultDisplay().getWidth();
                    int screenHeight = windowManager.getDefaultDisplay().getHeight();
                    // The screen area is passed as the reqHeight argument, so calculateSampleSize
                    // treats it as a pixel budget, with the screen width as the per-side target.
                    int pix = screenWidth * screenHeight;
                    options.inSampleSize = calculateSampleSize(options, screenWidth, pix);
                    options.inJustDecodeBounds = false;

                    // The downsampled bitmap overwrites the original file as a quality-100 JPEG,
                    // so the page receives the smaller image at outputUri.
                    Bitmap bmp = BitmapFactory.decodeFile(path, options);
                    try {
                        FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        if (singleFileCallback != null) {
                            singleFileCallback.onReceiveValue(outputUri);
                        }
                        if (multiFileCallback != null) {
                            multiFileCallback.onReceiveValue(new Uri[]{outputUri});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure the page callbacks get empty values instead of being left
                        // pending.
                        resetCallbacks();
                    }
                } else {
                    // The photo file is missing, so a retry message is shown and the callbacks are
                    // released.
                    Toast toast = Toast.makeText(activity, "请重新选择或拍摄", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 10);
                    toast.show();
                    resetCallbacks();
                }
                break;
            case 2://单文件选择

                // A null intent comes from backing out of the picker; the callbacks then receive
                // empty values.
                if (intent != null) {
                    if (singleFileCallback != null) {
                        singleFileCallback.onReceiveValue(parseResultUri(intent));
                    }

                    if (multiFileCallback != null) {
                        Uri picked = parseResultUri(intent);
                        // parseResultUri returns null when the path can't be read, which becomes
                        // an empty array here.
                        multiFileCallback.onReceiveValue(picked == null ? new Uri[]{} : new Uri[]{picked});
                    }

                } else {
                    resetCallbacks();
                    break;
                }
                singleFileCallback = null;
                break;

            case 3://多文件选择
                if (multiFileCallback == null) break;
                Uri[] results = null;
                // Results stay null unless resultCode is RESULT_OK, so a cancelled pick hands null
                // to the callback.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        if (lastImagePath != null) {
                            results = new Uri[]{Uri.parse(lastImagePath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};

                        }
                    }
                }
                multiFileCallback.onReceiveValue(results);
                multiFileCallback = null;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 重置回调(清空默认回调动作)
     */
    private void resetCallbacks() {
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(Uri.EMPTY);
            singleFileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(new Uri[]{});
            multiFileCallback = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.multiFileCallback = filePathCallback;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Item order matters: ChoiceListener maps index 0 to the camera and 1 to the gallery.
            builder.setItems(new String[]{"拍照", "相册"}, new ChoiceListener(this)).setNegativeButton("取消", new CancelListener(this));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    resetCallbacks();
                }
            });
            AlertDialog dialog = builder.create();
            // Touches outside can't dismiss the dialog; the back key still cancels it, which
            // reaches resetCallbacks.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return true;
    }


    /**
     * 启动相机拍照
     */
    @SuppressLint("CommitPrefEdits")
    final void launchCamera() {
        Intent _intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String imagePaths = StoragePaths.externalRoot + "temp/" + System.currentTimeMillis() + ".jpg";
        SharedPreferences.Editor edit = activity.getSharedPreferences("sobotConfig", Context.MODE_PRIVATE).edit();
        edit.putString("sobot_imagePaths", imagePaths).commit();
        final File file = new File(imagePaths);
        File parentFile = file.getParentFile();
        // Creates temp/ so the camera app can write the file there.
        parentFile.mkdirs();
        Application application = OpenPlatform.getApplication();
        outputUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(application, "com.ximalaya.android.sleep.fileprovider", file) : Uri.fromFile(file);
        _intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(_intent, 1);
    }


    /**
     * 启动相册选取
     */
    final void launchGallery() {
        File file = new File(compressedPath);
        if (file.exists()) {
            file.delete();
        }
        Intent actionPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(actionPick, 2);
    }

    /**
     * 解析获得Uri
     */
    private Uri parseResultUri(Intent intent) {
        Uri uri = null;
        String[] projection = {"_data"};
        // loadInBackground is called directly, so the query runs on the calling thread.
        Cursor cursor = new CursorLoader(OpenPlatform.getApplication(), intent.getData(), projection, null, null, null).loadInBackground();
        if (cursor == null) {
            return null;
        }
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String string = cursor.getString(columnIndexOrThrow);
            if (string != null) {
                File file = HttpCallback.toFile(string);
                uri = Uri.fromFile(file);
            } else {
                Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
        } finally {
            // The cursor is closed whether the lookup succeeded or threw.
            cursor.close();
        }
        return uri;
    }

    /**
     * 计算缩放
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final double height = options.outHeight;
        final double width = options.outWidth;
        // Example: a 4000×3000 photo against a 1080×1920 screen, which is 2,073,600 pixels, gives
        // ceil(sqrt(12,000,000 / 2,073,600)) = ceil(2.41) = 3.
        int maxPixel = reqHeight == -1 ? 1 : (int) Math.ceil(Math.sqrt(height * width / reqHeight));
        int minPixel;
        if (reqWidth == -1) {
            minPixel = 128;
        } else {
            // Same example: min(floor(4000/1080), floor(3000/1080)) = min(3, 2) = 2, so the else
            // branch below picks maxPixel, 3.
            minPixel = (int) Math.min(Math.floor(width / reqWidth), Math.floor(height / reqWidth));
        }
        int initialSize = 1;
        if (minPixel >= maxPixel) {
            if (reqHeight != -1 || reqWidth != -1) {
                if (reqWidth == -1) {
                    initialSize = maxPixel;
                } else {
                    initialSize = minPixel;
                }
            }
        } else {
            initialSize = maxPixel;
        }
        int sampleSize;
        // Small factors round up to a power of two, so 3 becomes 4; larger ones round up to a
        // multiple of 8, so 10 becomes 16.
        if (initialSize <= 8) {
            for (sampleSize = 1; sampleSize < initialSize; sampleSize <<= 1) {
            }
        } else {
            sampleSize = ((int) Math.ceil(initialSize / 8.0d)) * 8;
        }
        return sampleSize;
    }


    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        // Only the first grant result is checked, since each request asks for a single permission;
        // false is returned for every request code.
        boolean grantAllResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 4:
                if (grantAllResult) {
                    this.launchGallery();
                }
                return false;
            case 5:
                if (grantAllResult) {
                    launchCamera();
                }
                return false;
            default:
                return false;
        }
    }
}
