/*
 * Runs the account screen. It fetches the user profile on an IO thread and fills the avatar, name,
 * sex and id views on the main thread, preferring values stored locally under keys that start with
 * the saved phone number. Tapping the name or the sex opens a dialog that writes the new value to
 * that store and to the view. Tapping the avatar checks camera and storage permissions, then opens
 * the camera (request 10) or the gallery (request 11). onActivityResult passes the picked Uri to
 * startCrop, whose crop result (request 13) saves and shows the new avatar. cameraUri, outputUri
 * and headPath carry state between these steps and across recreation.
 */
package cn.calnolor.walkday.view

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.dialog.BottomDialogPlain
import app.ui.dialog.CenterDialog
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ImgGetTool
import cn.calnolor.walkday.tool.PermissionsUtils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadCircleImage
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.setChangeListener
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import cn.calnolor.walkday.net.AuthAwareObserver
import java.io.BufferedInputStream
import java.io.File

class AccountActivity : BaseActivity() {

    /**
     * Set when the camera is opened or from the gallery result, then read when request 10 or 11
     * returns.
     */
    private var cameraUri: Uri? = null//拍照或相册获取的数据
    private var outputUri: Uri? = null//剪切后获取的数据
    /**
     * Assigned in startCrop before the crop app opens, and written to storage only when request 13
     * comes back OK.
     */
    private var headPath = ""//剪切成功后才存的头像路径

    override fun getLayoutId(): Int {
        return R.layout.a_account
    }

    override fun initData() {
        super.initData()
        // Banner and feed are set up only when the stored csj_switch flag equals 1, and the
        // default of 1 means they show when no value was ever saved.
        if (SPUtils.getData("csj_switch",1,"key") == 1){
            BannerTool2.setBanner(findViewById(R.id.express_container31),this,0,0)
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_1),currentActivity)
        }
        loadUserInfo()
        //修改昵称
        findViewById<TextView>(R.id.tv_name).clickWithTrigger {
            // Captured by the text listener so confirm reads the latest typed text; if the field
            // is left empty, confirm just closes the dialog and the name stays as it was.
            var new_name=""
            CenterDialog(this, R.layout.dialog_nickname)//昵称弹窗布局
            { dialog ->
                val et = dialog.findViewById<EditText>(R.id.et_content_by_edit_cdr_ui5)
                val tv_cancel = dialog.findViewById<TextView>(R.id.tv_cancel_cdb_ui2)
                val tv_confirm = dialog.findViewById<TextView>(R.id.tv_confirm_cdb_ui2)
                et.setChangeListener {
                    new_name = it
                }
                tv_cancel.clickWithTrigger {
                    dialog.dismiss()
                }
                tv_confirm.clickWithTrigger {
                    if (new_name.isNotEmpty()) {
                        // The key is the phone number plus "new_name", so each phone keeps its own
                        // nickname, and loadUserInfo reads the same key.
                        SPUtils.putData(SPUtils.getData("phone", "").toString()+"new_name",new_name,"key")
                        findViewById<TextView>(R.id.tv_name).text=new_name
                    }
                    dialog.dismiss()
                }
            }.show()
        }
        //修改性别
        findViewById<TextView>(R.id.tv_sex).clickWithTrigger {
            BottomDialogPlain(this, R.layout.dialog_sex)//性别弹窗布局
            { dialog ->
                val m = dialog.findViewById<TextView>(R.id.tv_male_acs_ui6)
                val f = dialog.findViewById<TextView>(R.id.tv_female_acs_ui6)
                val cancel = dialog.findViewById<TextView>(R.id.tv_cancel_acs_ui6)
                val expressContainer = dialog.findViewById<FrameLayout>(R.id.express_container_ui2)
                val ff = dialog.findViewById<FeedFrameLayout>(R.id.ff_ui1)
                // The same flag gates the ads inside this dialog; when it is off, only the banner
                // container is hidden.
                if (SPUtils.getData("csj_switch",1,"key") == 1){
                    FeedTool.setFeedRecycler(ff,currentActivity)
                    BannerTool2.setBanner(expressContainer,this,300,60)
                }else{
                    expressContainer.visibility=View.GONE
                }
                cancel.clickWithTrigger {
                    dialog.dismiss()
                }
                m.clickWithTrigger {
                    // Stored under phone plus "sex"; loadUserInfo shows 男 when nothing has been
                    // stored.
                    SPUtils.putData(SPUtils.getData("phone", "").toString()+"sex","男","key")
                    findViewById<TextView>(R.id.tv_sex).text="男"
                    dialog.dismiss()
                }
                f.clickWithTrigger {
                    SPUtils.putData(SPUtils.getData("phone", "").toString()+"sex","女","key")
                    findViewById<TextView>(R.id.tv_sex).text="女"
                    dialog.dismiss()
                }
            }.show()
        }
        //修改头像
        findViewById<LinearLayout>(R.id.ll_head).clickWithTrigger {
            // If any one of the three permissions is missing, an explaining dialog asks for them
            // with request code 2, which is separate from the 10, 11 and 13 handled in
            // onActivityResult.
            if (!PermissionsUtils.checkPermissions(this,android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                CenterDialog(this, R.layout.dialog_camera_permission)//权限弹窗布局
                { dialog ->
                    val iv = dialog.findViewById<ImageView>(R.id.iv_close_ccp_ui2)
                    val tv = dialog.findViewById<TextView>(R.id.button_ccp_ui2)
                    iv.clickWithTrigger {
                        dialog.dismiss()
                    }
                    tv.clickWithTrigger {
                        PermissionsUtils.requestPermissions(this,2,android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        dialog.dismiss()
                    }
                }.show()
            }else{
                BottomDialogPlain(this, R.layout.dialog_pick_picture)//选图弹窗布局
                { dialog ->
                    val camera = dialog.findViewById<TextView>(R.id.tv_camera_cps_ui6)
                    val gallery = dialog.findViewById<TextView>(R.id.tv_git_pic_cps_ui6)
                    val cancel = dialog.findViewById<TextView>(R.id.tv_cancel_cps_ui6)
                    val expressContainer = dialog.findViewById<FrameLayout>(R.id.express_container_ui1)
                    val ff = dialog.findViewById<FeedFrameLayout>(R.id.ff_ui1)
                    if (SPUtils.getData("csj_switch",1,"key") == 1) {
                        FeedTool.setFeedRecycler(ff, currentActivity)
                        BannerTool2.setBanner(expressContainer,this,300,60)
                    }else{
                        expressContainer.visibility=View.GONE
                    }
                    cancel.clickWithTrigger {
                        dialog.dismiss()
                    }
                    camera.clickWithTrigger {
                        // Code 10 routes the result to the camera branch, which crops the Uri kept
                        // here in cameraUri instead of reading the result Intent.
                        cameraUri = ImgGetTool().getCamera(this,10)  //拍照
                        dialog.dismiss()
                    }
                    gallery.clickWithTrigger {
                        // Code 11 routes the result to the gallery branch, which takes the picked
                        // Uri from the result Intent's data.
                        ImgGetTool().getImg(this,11)
                        dialog.dismiss()
                    }
                }.show()
            }

        }
    }

    //加载用户信息
    private fun loadUserInfo() {
        // The request runs on an IO thread and the callback runs on the main thread, so the view
        // updates below happen on the UI thread.
        RetrofitUtil.getRetrofitService().getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({ data->
                if (data.status == 100||data.status==200){
                    val phone = SPUtils.getData("phone","").toString()
                    val user = data.data
                    // A locally stored path wins over the server headimgurl; if both are empty,
                    // the view keeps the image from its layout.
                    val head:String? = SPUtils.getData(phone+"head","","key")//本地缓存的头像路径优先
                    if (!head.isNullOrEmpty()){
                        findViewById<ImageView>(R.id.iv_head).loadDefaultImage(head)
                    }else{
                        val head_str:String? = user.headimgurl
                        if (!head_str.isNullOrEmpty()){//网络地址头像显示
                            findViewById<ImageView>(R.id.iv_head).loadDefaultImage(head_str)
                        }
                    }

                    // Replaces indices 3 to 6, so "13812345678" becomes "138****5678"; a phone
                    // shorter than 7 characters makes replaceRange throw.
                    val maskedPhone = user.phone.replaceRange(3, 7, "****")
                    // The masked phone is the default, so it shows when no nickname is stored; a
                    // stored empty string also falls back to it through the else branch.
                    val name = if (!SPUtils.getData(phone+"new_name",maskedPhone,"key").isNullOrEmpty()){
                        SPUtils.getData(phone+"new_name",maskedPhone,"key").toString()
                    }else{
                        maskedPhone
                    }
                    findViewById<TextView>(R.id.tv_name).text = name//名字
                    findViewById<TextView>(R.id.tv_sex).text = SPUtils.getData(phone+"sex","男","key").toString()//性别
                    findViewById<TextView>(R.id.tv_id).text = user.id//用户id
                }
            }, { SPUtils.logE(it) }))
    }

    //Uri 转成 Bitmap
    fun decodeBitmap(bitmap_uri:Uri?):Bitmap?{
        // Returns null when the Uri is null or when any step throws, because the catch only logs.
        var out:Bitmap? = null
        try {
            if (bitmap_uri!=null){
                var input = contentResolver.openInputStream(bitmap_uri)
                val bis = BufferedInputStream(input)
                //读取图片的宽高
                val options = BitmapFactory.Options()
                // inSampleSize 2 halves each side, so a 1000x800 image decodes to 500x400; out is
                // then reassigned by the second decode, and that is the value returned.
                options.inSampleSize = 2
                out=BitmapFactory.decodeStream(bis, null, options)
                bis.reset()
                //显示图片
                out=BitmapFactory.decodeStream(input)
                input!!.reset()
            }else{
                // A null Uri becomes an exception that the catch below swallows, so the method
                // returns null.
                throw NullPointerException()
            }

        }catch ( e: Exception){
            e.printStackTrace()
        }
        return out
    }

    //图片剪切
    private fun startCrop(imageUri: Uri){//设置Uri
        // The file name is a count of seconds, so a time of 1700000123 gives "1700000123.jpg"; two
        // crops within the same second get the same name.
        val time = (System.currentTimeMillis()/1000)
        val image_file :File
        // On API 30 and later, the crop writes to a MediaStore entry in Pictures, and image_file
        // is not written here; it only supplies the path kept in headPath.
        if (Build.VERSION.SDK_INT >= 30){
            image_file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$time.jpg")
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$time.jpg")
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            outputUri= contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        }else{
            image_file = File(Environment.getExternalStorageDirectory(),"$time.jpg")//时间戳文件名
            // Below API 30, the crop writes straight to a file Uri at the root of external
            // storage.
            outputUri = Uri.fromFile(image_file)
        }

        // The head path is kept until the crop returns; only a finished crop stores it, so
        // loadUserInfo loads this file on the next visit.
        headPath = image_file.path

        // With "return-data" false, the cropped image is read back from outputUri rather than from
        // the result Intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(imageUri, "image/*")
        intent.putExtra("crop", false)
        intent.putExtra("aspectX",1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("scale", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri)
        intent.putExtra("return-data", false)
        // On N and later this flag grants the crop app read access to the source Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Code 13 matches the branch in onActivityResult that saves the new avatar.
        startActivityForResult(intent,13)

    }

    // The camera and crop apps may outlive this screen; what their results need is kept with its state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("cameraUri", cameraUri)
        outState.putParcelable("outputUri", outputUri)
        outState.putString("headPath", headPath)
    }

    /**
     * Reads back the keys written in onSaveInstanceState; the default of "" keeps headPath
     * non-null when the key is missing.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraUri = savedInstanceState.getParcelable("cameraUri")
        outputUri = savedInstanceState.getParcelable("outputUri")
        headPath = savedInstanceState.getString("headPath", "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理拍照、相册数据 资源路径不能为空
        if (requestCode==10&&resultCode==RESULT_OK){
            if (cameraUri!=null){
                startCrop(cameraUri!!)
            }else{throw NullPointerException()}
        }else if(requestCode==11&&resultCode==RESULT_OK){
            // The gallery Uri is stored in cameraUri, so onSaveInstanceState keeps it while the
            // crop app is open.
            if (data!=null){
                cameraUri = data.data
                if (cameraUri!=null){
                    startCrop(cameraUri!!)
                }else{throw NullPointerException()}
            }else{throw NullPointerException()}
        }else if (requestCode==13&&resultCode==RESULT_OK){
            // Saved under phone plus "head", which loadUserInfo prefers over the server image on
            // later loads.
            SPUtils.putData((SPUtils.getData("phone","").toString())+"head",headPath,"key")//图片路径以手机归档
            // The view shows the bitmap decoded from outputUri, and decodeBitmap returns null if
            // that decode fails.
            val bitmap = decodeBitmap(outputUri)
            findViewById<ImageView>(R.id.iv_head).loadCircleImage(bitmap)
        }
    }

}
