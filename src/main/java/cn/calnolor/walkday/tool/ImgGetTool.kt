/*
 * Builds intents for choosing an image from the media gallery or taking one with the camera, and
 * turns a result back into a file path. Every launcher first asks PermissionsUtils whether storage
 * permissions (and camera permission, for the camera) are granted. If they are missing, it shows a
 * CenterDialog whose confirm button requests them. Each launcher comes in two forms: one starts
 * the activity with the caller's request code, and the other only returns the intent. The camera
 * forms create the output URI before building the intent. retrievePath reads back either the
 * picker's result intent or the camera intent's EXTRA_OUTPUT.
 */
package cn.calnolor.walkday.tool

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import cn.calnolor.walkday.R

import app.ui.dialog.CenterDialog

import java.io.File

/**
 * Holds no state; each method works only from its arguments, so one instance can serve any number
 * of calls.
 */
class ImgGetTool {
    //获取照片 start
    /***
     * 从相册获取(选择)
     */
    fun getImg(activity: Activity, requestCode: Int) {
        if (PermissionsUtils.checkPermissions(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        } else {
            CenterDialog(activity, R.layout.dialog_requestpermission_album) { dialog ->
                val view = dialog.findViewById<ImageView>(R.id.iv_close)
                val textView = dialog.findViewById<TextView>(R.id.tv_sure)
                // The close icon only dismisses the dialog and requests nothing.
                view.clickWithTrigger() { dialog.dismiss() }
                textView.clickWithTrigger() {
                    // Uses the fixed request code 2, not requestCode, so the grant result reaches
                    // onRequestPermissionsResult under 2.
                    PermissionsUtils.requestPermissions(
                        activity, 2,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    dialog.dismiss()

                }
            }.show()
        }
        // Both branches below replace this initial value.
        var intent = Intent(Intent.ACTION_PICK)
        // Below KitKat ACTION_GET_CONTENT with an image MIME type is used. From KitKat on,
        // ACTION_PICK is aimed at external MediaStore images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        // The result reaches onActivityResult under requestCode, with the chosen image's URI in
        // its data; that intent can be passed to retrievePath as pickIntent.
        activity.startActivityForResult(intent, requestCode)
    }

    /***
     * 打开相机(拍照)
     */
    fun getCamera(activity: Activity, requestCode: Int): Uri? {
        // Unlike getImg, a missing permission ends the call with null after the dialog is shown,
        // so no camera starts; the caller has to call again once permission is granted.
        if (PermissionsUtils.checkPermissions(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        } else {
            CenterDialog(activity, R.layout.dialog_requestpermission_photo) { dialog ->
                val view = dialog.findViewById<ImageView>(R.id.iv_close)
                val textView = dialog.findViewById<TextView>(R.id.tv_sure)
                view.clickWithTrigger() { dialog.dismiss() }
                textView.clickWithTrigger() {
                    PermissionsUtils.requestPermissions(
                        activity, 2,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    dialog.dismiss()
                }
            }.show()
            return null
        }
        var mUri: Uri? = null
        try {
            //自定义存储目录 组装路径
            var path1 = Environment.getExternalStorageDirectory().path+ "/cn.calnolor.walkday"
            // From API 30 the base folder moves to the app's own external Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 及以上改用应用专属图片目录
                path1 =  activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + "/" + "cn.calnolor.walkday"
            }
            // The result of mkdirs is not checked; a failure shows up only later, if the file is
            // used.
            if (!File(path1).exists()) {//创建保存文件夹
                File(path1).mkdirs()
            }
            // The name is the current time in milliseconds plus ".jpg", so calls made in different
            // milliseconds get different names.
            val file = File(path1+"/"+System.currentTimeMillis() + ".jpg")
            // SDK above M means API 24 and later. Here the camera's output target is a new, empty
            // MediaStore row rather than the file built above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                var image: Uri? =
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI
                //判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // A mounted external volume is preferred; otherwise the internal image
                    // collection is used.
                    image =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }else{
                    image = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                }
                // Inserting empty ContentValues returns the new row's content URI, or null, and
                // null means no camera is started.
                mUri = activity.contentResolver.insert(image!!, ContentValues())
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                mUri =
                    FileProvider.getUriForFile(activity, "cn.calnolor.walkday.fileprovider", file)
            } else {
                mUri = Uri.fromFile(file)
            }
            if (mUri != null) {
                val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
                activity.startActivityForResult(openCameraIntent, requestCode)
            }
        } catch (e: Exception) {
            // Any exception in the steps above becomes a short toast showing its message (empty
            // text if it has none), and null is returned.
            val toast = Toast.makeText(activity, e.message?:"", Toast.LENGTH_SHORT)
            toast.show()
            return null
        }
        // Returned so the caller can keep the URI the camera writes to and read the photo after
        // onActivityResult.
        return mUri
    }

    /***
     * 从相册获取(选择)
     */
    fun getImg(activity: Activity): Intent{
        // As in the other getImg, the dialog does not stop the method, so an intent is returned
        // even without permission.
        if (PermissionsUtils.checkPermissions(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        } else {
            CenterDialog(activity, R.layout.dialog_requestpermission_album) { dialog ->
                val view = dialog.findViewById<ImageView>(R.id.iv_close)
                val textView = dialog.findViewById<TextView>(R.id.tv_sure)
                view.clickWithTrigger() { dialog.dismiss() }
                textView.clickWithTrigger() {
                    PermissionsUtils.requestPermissions(
                        activity, 2,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    dialog.dismiss()

                }
            }.show()
        }
        var intent = Intent(Intent.ACTION_PICK)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }

        // The intent is not started here; the caller launches it and chooses the request code.
        return intent
    }


    fun retrievePath(context: Context?, cameraIntent: Intent?, pickIntent: Intent?): String? {
        var path: String? = null
        if (pickIntent != null) {
            var fileUri = pickIntent.data
            if (fileUri != null) {
                // ContentUtil.getPath may return null or a path that does not exist; isFileExists
                // filters both before returning early.
                path = ContentUtil.getPath(context,fileUri)
                if (isFileExists(path)) {
                    return path
                }
            }
        }
        if (cameraIntent != null) {
            // Reads back the output URI the camera form of this class put into the intent; an
            // intent built elsewhere without that extra gives null here.
            var fileUri = cameraIntent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
            if (fileUri != null) {
                if (fileUri.scheme?.startsWith("file") == true) {
                    path = fileUri.path
                }
                if (fileUri.scheme?.startsWith("content") == true) {
                    path = ContentUtil.getPath(context,fileUri)
                }
                if (!TextUtils.isEmpty(path)) {
                    File(path!!).apply {
                        if (exists() && isFile) {

                        }
                    }
                }
            }
        }
        // A camera path is returned whether or not its file exists.
        return path
    }

    /**
     * 判断文件是否存在
     */
    private fun isFileExists(path: String?): Boolean {
        // Null or empty paths return false without touching the file system.
        return if (path.isNullOrEmpty()) {
            false
        } else File(path).exists()
    }

    /***
     * 打开相机(拍照)
     */
    fun getCamera(activity: Activity): Intent?{
        // Same check as the request-code form: a missing permission shows the dialog and returns
        // null.
        if (PermissionsUtils.checkPermissions(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        } else {
            CenterDialog(activity, R.layout.dialog_requestpermission_photo) { dialog ->
                val view = dialog.findViewById<ImageView>(R.id.iv_close)
                val textView = dialog.findViewById<TextView>(R.id.tv_sure)
                view.clickWithTrigger() { dialog.dismiss() }
                textView.clickWithTrigger() {
                    PermissionsUtils.requestPermissions(
                        activity, 2,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    dialog.dismiss()
                }
            }.show()
            return null
        }
        var mUri: Uri? = null
        try {
            //自定义存储目录 组装路径
            var path1 = Environment.getExternalStorageDirectory().path+ "/cn.calnolor.walkday"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 及以上改用应用专属图片目录
                path1 =  activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + "/" + "cn.calnolor.walkday"
            }
            if (!File(path1).exists()) {//创建保存文件夹
                File(path1).mkdirs()
            }
            val file = File(path1+"/"+System.currentTimeMillis() + ".jpg")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                var image: Uri? =
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI
                //判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    image =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }else{
                    image = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                }
                mUri = activity.contentResolver.insert(image!!, ContentValues())
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                mUri =
                    FileProvider.getUriForFile(activity, "cn.calnolor.walkday.fileprovider", file)
            } else {
                mUri = Uri.fromFile(file)
            }
            if (mUri != null) {
                val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
                // The output URI is not returned separately; it travels only as EXTRA_OUTPUT,
                // which is where retrievePath looks for it.
                return openCameraIntent
            }
        } catch (e: Exception) {
            val toast = Toast.makeText(activity, e.message?:"", Toast.LENGTH_SHORT)
            toast.show()
            return null
        }
        // Reached when MediaStore insert returned null.
        return null
    }

}
