/*
 * Collects an in-storage maintenance record and posts it as JSON: a VIN that is typed or scanned,
 * a maintenance type from a spinner filled by the server, and up to five camera photos. Network
 * calls run on plain threads and report back through mHandler by message code: 1 fills the
 * spinner, 2 resets the form after an upload, 3 shows an error toast. Tapping a photo slot stores
 * the slot's index in its view tag and its id in operateID, asks for camera permission and
 * launches a camera intent. On return the media store is scanned for images whose file-name
 * timestamps fall between systemTime1 and systemTime2. The matches are appended to selectList and
 * shown in the slot, and on submit every bitmap in selectList is sent as a base64 JPEG data URI.
 */
package com.example.user.tms2.UI

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.user.tms2.CameraMoreImage.BitmapUtils
import com.example.user.tms2.CameraMoreImage.MyBitmap
import com.example.user.tms2.R
import com.example.user.tms2.bean.MaintainsUploadRequest
import com.example.user.tms2.bean.MaintenanceProjectBean
import com.example.user.tms2.utils.AccessClass
import com.example.user.tms2.utils.DensityUtils
import com.example.user.tms2.utils.OkhttpUtils
import com.example.user.tms2.zxing.activity.CaptureActivity
import com.google.gson.Gson
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.properties.Delegates

import org.json.JSONException
import org.json.JSONObject

//在库维护信息上传
class MaintainInStorageActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set only by the spinner listener. If the project list never loaded or nothing was selected,
     * it is sent empty and the server refuses it.
     */
    private var maintainType: String = ""
    /**
     * Assigned on the project-loading thread just before message 1 is posted, and read only by
     * spinnerSetData when that message arrives, so it is initialized before use only if the load
     * succeeded.
     */
    private lateinit var maintenanceProjectList: MutableList<String>
    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Receives the compressed upload files built by loadDateImage.
     */
    private var sendFile: List<File>? = null
    //未处理的图片
    internal var selectList: MutableList<MyBitmap>? = null

    /**
     * Reset to "" before each camera launch and set to "1" by loadDateImage.
     */
    private var namePNG = ""
    //记录开始拍照的时间，和结束拍照的时间，获取在这段时间内的图片
    private var systemTime1: Long = 0
    /**
     * Both bounds hold the yyyyMMddHHmmss digits of a moment as one 14-digit number, so a larger
     * number means a later second and photo names converted the same way can be compared to them
     * directly.
     */
    private var systemTime2: Long = 0

    private lateinit var mRxPermissions: RxPermissions

    /**
     * The two request codes let onActivityResult tell a camera return from a QR scan result.
     */
    private val REQUEST_SMALL = 111
    private val REQUEST_QRCODE = 222
    //用于记住用户点击了哪一个 item
    var operateID by Delegates.notNull<Int>()
        private set
    /**
     * Loading overlay shown while returned photos are scanned and decoded.
     */
    private lateinit var progressShowing:RelativeLayout

    private lateinit var aClass: AccessClass
    /**
     * Cleared before each submit, so the request's dataArr always carries exactly one entry.
     */
    private lateinit var uploadPhotos: MutableList<MaintainsUploadRequest.DataArrBean>
    /**
     * initView only wires listeners; initData then creates the helpers the click handlers rely on
     * and starts the project download.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintain_in_storage)
        initView()
        initData()
    }

    private fun initData() {
        progressShowing = findViewById(R.id.progress_showing)
        aClass = AccessClass(this)
        // The same value is written again before every scan launch in onClick.
        aClass.saveScanMore("false")

        mRxPermissions = RxPermissions(this)
        uploadPhotos = mutableListOf()
        selectList = mutableListOf()
        // OkhttpUtils returns the response synchronously, so the call is kept off the main thread
        // and its result reaches the UI through mHandler.
        Thread(Runnable { getMaintenanceProjects() }).start()
    }

    private fun initView() {
        // Only the first slot is shown here; each later slot is revealed by loadCameraPhotos once
        // the slot before it holds a photo.
        findViewById<ConstraintLayout>(R.id.rl_one_photo).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_Back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.rl_one_photo).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.rl_two_photo).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.rl_three_photo).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.rl_four_photo).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.rl_five_photo).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm_submit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_scan_vin).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_Back -> finish()
            R.id.ll_scan_vin -> {

                aClass.saveScanMore("false")
                startActivityForResult(Intent(this, CaptureActivity::class.java), REQUEST_QRCODE)
            }
            // A non-null tag marks a slot that already holds or is awaiting a photo, so further
            // taps are ignored; the tag is cleared again on permission denial, camera launch
            // failure, an empty scan or a successful upload.
            R.id.rl_five_photo, R.id.rl_four_photo, R.id.rl_three_photo, R.id.rl_two_photo, R.id.rl_one_photo -> if (v.tag == null) {
                //用于记录用户点击了哪一个item
                operateID = v.id
                // The index is the slot's position in selectList; for example the third slot gets
                // 2, and loadCameraPhotos later shows selectList[2] in it.
                var index = 0
                when (v.id) {
                    R.id.rl_five_photo -> index = 4
                    R.id.rl_four_photo -> index = 3
                    R.id.rl_three_photo -> index = 2
                    R.id.rl_two_photo -> index = 1
                    R.id.rl_one_photo -> index = 0
                }
                //记录用户点击的视图的位置，方便后面选相册时查找
                v.tag = index
                //获取权限
                startCamera()
            }
            R.id.btn_confirm_submit -> {
                //上传数据
                val maintainsUploadRequest = MaintainsUploadRequest()
                maintainsUploadRequest.guid = aClass.guid
                maintainsUploadRequest.stockUser = aClass.userName
                maintainsUploadRequest.stockUserCode = aClass.driverId
                maintainsUploadRequest.mobile = aClass.userAccount
                maintainsUploadRequest.guid = aClass.guid
                // The VIN is sent trimmed, and an empty field is sent as an empty string.
                maintainsUploadRequest.vin = findViewById<EditText>(R.id.et_vin).text.toString().trim()

                val dataArrBean = MaintainsUploadRequest.DataArrBean()
                dataArrBean.type = maintainType
                // Every photo currently in selectList is encoded, in insertion order.
                dataArrBean.photos = setResultOk()

                //只上传本次的维护信息
                uploadPhotos.clear()
                uploadPhotos.add(dataArrBean)

                maintainsUploadRequest.dataArr = uploadPhotos
                // The upload blocks on the network, so it runs on a worker thread and the outcome
                // comes back as handler message 2 or 3.
                Thread(Runnable { sendMsg(maintainsUploadRequest) }).start()
            }
        }
    }

    //发送信息
    private fun sendMsg(maintainsUploadRequest: MaintainsUploadRequest) {

        // The request object is serialized with Gson and posted to the confirmMaintain endpoint.
        val result = OkhttpUtils.okHttp_postFromParameters("cloud/confirmMaintain", Gson().toJson(maintainsUploadRequest))
        try {
            val jsonObject = JSONObject(result)
            val flag = jsonObject.optString("flag")
            // Any flag other than "0" counts as success, including a missing flag, because
            // optString then returns "".
            if (flag != "0") {
                mHandler.sendEmptyMessage(2)
            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                // optString yields "" when errorMessage is absent, and the handler then falls back
                // to its generic error text.
                message.obj = jsonObject.optString("errorMessage")
                mHandler.sendMessage(message)
            }

        } catch (e: JSONException) {
            // A response that is not JSON is only printed, so no handler message is sent and the
            // screen shows nothing.
            e.printStackTrace()
        }


    }

    //加载维护项目
    private fun getMaintenanceProjects() {
        val mobile = aClass.userAccount
        //加载在库维护信息
        val json = "{\"guid\":\"" + aClass.guid + "\",\"mobile\":\"" + mobile + "\"}"
        val result = OkhttpUtils.okHttp_postFromParameters("cloud/intoMaintain", json)
        try {
            val maintenanceProjectBean = Gson().fromJson(result, MaintenanceProjectBean::class.java)
            // A nonzero flag means success; codeList becomes the spinner's entries.
            if (maintenanceProjectBean.flag != 0) {
                maintenanceProjectList = ArrayList()
                maintenanceProjectList.addAll(maintenanceProjectBean.codeList)

                val message = mHandler.obtainMessage()
                message.what = 1
                mHandler.sendMessage(message)
            }else{
                val message = mHandler.obtainMessage()
                message.what = 3
                message.obj = maintenanceProjectBean.errorMessage
                mHandler.sendMessage(message)
            }

        } catch (e: Exception) {
            mHandler.sendEmptyMessage(3)
            e.printStackTrace()
        }

    }

    /**
     * Handler() binds to the Looper of the thread constructing the activity, which is the main
     * thread, so handleMessage may touch views even though senders run on worker threads.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> spinnerSetData()
                // Success restores the form to its initial state: VIN cleared, photos dropped,
                // only the first slot visible, all tags cleared so slots accept taps again, and
                // every slot image set back to the add icon.
                2 -> {
                    Toast.makeText(this@MaintainInStorageActivity, "在库维护信息 上传成功！", Toast.LENGTH_LONG).show()
                    findViewById<EditText>(R.id.et_vin).setText("")

                    // Emptying selectList is what keeps photos from this upload out of the next
                    // one.
                    selectList!!.clear()

                    findViewById<ConstraintLayout>(R.id.rl_one_photo).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.rl_one_photo).tag = null
                    setImageResource(findViewById<ConstraintLayout>(R.id.rl_one_photo).getChildAt(0) as ImageView)

                    findViewById<ConstraintLayout>(R.id.rl_two_photo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rl_two_photo).tag = null
                    setImageResource(findViewById<ConstraintLayout>(R.id.rl_two_photo).getChildAt(0) as ImageView)

                    findViewById<ConstraintLayout>(R.id.rl_three_photo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rl_three_photo).tag = null
                    setImageResource(findViewById<ConstraintLayout>(R.id.rl_three_photo).getChildAt(0) as ImageView)

                    findViewById<ConstraintLayout>(R.id.rl_four_photo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rl_four_photo).tag = null
                    setImageResource(findViewById<ConstraintLayout>(R.id.rl_four_photo).getChildAt(0) as ImageView)

                    findViewById<ConstraintLayout>(R.id.rl_five_photo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rl_five_photo).tag = null
                    setImageResource(findViewById<ConstraintLayout>(R.id.rl_five_photo).getChildAt(0) as ImageView)

                }
                3 -> {
                    // A null or empty message falls back to the generic error text.
                    if (msg.obj!=null){
                        val errorMsg = msg.obj.toString()
                        if(errorMsg.isNotEmpty()){
                            Toast.makeText(applicationContext, errorMsg, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(applicationContext, "加载出错了", Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(applicationContext, "加载出错了", Toast.LENGTH_SHORT).show()
                    }

                }
            }
        }
    }

    private fun spinnerSetData() {
        // The adapter wraps the downloaded list directly.
        adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, maintenanceProjectList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //设置Spinner的适配器
        findViewById<Spinner>(R.id.sp_choose_item).adapter = adapter
        //添加事件Spinner事件监听
        findViewById<Spinner>(R.id.sp_choose_item).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // maintainType follows the spinner's current selection and is read only when submit is
            // tapped.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                maintainType = adapterView.getItemAtPosition(position) as String
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Toast.makeText(this@MaintainInStorageActivity, "你没有选择任何选项:", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only a grant opens the camera; both denial branches show the same message and free the slot.
     */
    private fun startCamera() {
        // requestEach emits one Permission result per requested permission, here a single one for
        // CAMERA.
        mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe { permission ->
                    if (permission.granted) {
                        // 用户已经同意该权限
                        takeOnCamera()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』

                        Toast.makeText(this@MaintainInStorageActivity, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show()
                        // Clearing the tag lets the same slot start a new capture on the next tap.
                        findViewById<ConstraintLayout>(operateID).tag = null
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        Toast.makeText(this@MaintainInStorageActivity, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show()
                        findViewById<ConstraintLayout>(operateID).tag = null
                    }
                }
    }

    // 拍照
    private fun takeOnCamera() {
        //在拍照前，先重置标记并记录开始拍照的时间
        namePNG = ""
        // systemTime1 is the lower bound of the photo search window; only images stamped at least
        // one second later are picked up.
        systemTime1 = systemTime

        // Actions are tried in order, and each startActivityForResult that finds no handling app
        // throws, which moves on to the next action; if all three fail the slot is freed.
        val cameraIntent = Intent()
        try {
            cameraIntent.action = "android.media.action.STILL_IMAGE_CAMERA"
            startActivityForResult(cameraIntent, REQUEST_SMALL)
        } catch (e: Exception) {
            try {
                cameraIntent.action = "android.media.action.IMAGE_CAPTURE_SECURE"
                startActivityForResult(cameraIntent, REQUEST_SMALL)
            } catch (e1: Exception) {
                try {
                    cameraIntent.action = "android.media.action.STILL_IMAGE_CAMERA_SECURE"
                    startActivityForResult(cameraIntent, REQUEST_SMALL)
                } catch (e2: Exception) {
                    Toast.makeText(this, "请从相册选择", Toast.LENGTH_SHORT).show()
                    findViewById<ConstraintLayout>(operateID).tag = null
                }

            }

        }

    }

    //获取当前时间
    val systemTime: Long
        get() {
            // Formats the current second as yyyyMMddHHmmss and parses it as a Long; for example
            // 13:05:09 on some day ends in 130509, and the 14 digits fit easily in a Long.
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val l = System.currentTimeMillis()
            println(l)
            val mTime = java.util.Date(l)
            val sCurrentTime = sdf.format(mTime)
            var time: Long = 0
            try {
                time = java.lang.Long.parseLong(sCurrentTime)
            } catch (e: Exception) {
                Log.e("exception", "getSystemTime: $e")
            }

            // A parse failure leaves 0.
            return time
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs whatever the result code is, so a cancelled camera still triggers a scan, which
        // then finds nothing in the window and frees the slot.
        if (requestCode == REQUEST_SMALL) {
             // The spinner is hidden again only inside the runnables posted in loadCameraPhotos.
             progressShowing.visibility = View.VISIBLE
            //获取拍照后的时间
            systemTime2 = systemTime

            //获取刚才拍照到图片的名字，并前面的就不再显示了，并获取刚才拍照的照片
            loadCameraPhotos()

        }else if(requestCode==REQUEST_QRCODE && resultCode == Activity.RESULT_OK){
            // Only reached on RESULT_OK; the scanner's text comes from the "result" extra and
            // replaces the VIN field.
            val bundle = data!!.extras
            val scanResult = bundle?.getString("result")
            findViewById<EditText>(R.id.et_vin).setText(scanResult)

        }
        // super is called last, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data)


    }

    //获取当前的图片
    private fun loadCameraPhotos() {


        // The media store is read only after storage permission is granted; each denial branch
        // shows a toast and does nothing else.
        mRxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        // 用户已经同意该权限
                        val IMAGE_PROJECTION = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)
                        val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        Thread(Runnable {
                            // The query and bitmap decoding run on a worker thread; view
                            // visibility changes are sent to the UI thread with runOnUiThread or
                            // post.
                            val list = getContentProvider(externalContentUri, IMAGE_PROJECTION, MediaStore.Images.ImageColumns.DISPLAY_NAME)
                            if (list != null && list.isNotEmpty()) {
                                // New photos are appended at the end, while slots look up photos
                                // by index, so slots and photos pair up only when slots are filled
                                // in order and each scan adds one photo.
                                selectList!!.addAll(list)
                                // operateID is compared as a string against each slot's id string
                                // to find the tapped slot.
                                val selectViewTag: String? = operateID.toString()
                                //用于处理用户点击的视图，点击的view，接着它右边的view就显示出来，
                                val itemView: ConstraintLayout
                                if (selectViewTag == findViewById<ConstraintLayout>(R.id.rl_one_photo).id.toString()) {
                                    itemView = findViewById(R.id.rl_one_photo)
                                    runOnUiThread { findViewById<ConstraintLayout>(R.id.rl_two_photo).visibility = View.VISIBLE }
                                } else if (selectViewTag == findViewById<ConstraintLayout>(R.id.rl_two_photo).id.toString()) {
                                    itemView = findViewById(R.id.rl_two_photo)
                                    runOnUiThread { findViewById<ConstraintLayout>(R.id.rl_three_photo).visibility = View.VISIBLE }
                                } else if (selectViewTag == findViewById<ConstraintLayout>(R.id.rl_three_photo).id.toString()) {
                                    itemView = findViewById(R.id.rl_three_photo)
                                    runOnUiThread { findViewById<ConstraintLayout>(R.id.rl_four_photo).visibility = View.VISIBLE }
                                } else if (selectViewTag == findViewById<ConstraintLayout>(R.id.rl_four_photo).id.toString()) {
                                    itemView = findViewById(R.id.rl_four_photo)
                                    runOnUiThread { findViewById<ConstraintLayout>(R.id.rl_five_photo).visibility = View.VISIBLE }
                                } else {
                                    // The fifth slot has no next slot to reveal.
                                    itemView = findViewById(R.id.rl_five_photo)
                                }
                                //等 view 被渲染出来再进行操作
                                // post runs the block on the UI thread after pending work, so the
                                // slot revealed above is handled in order.
                                itemView.post(Runnable {
                                    val childView = itemView.getChildAt(0) as ImageView

                                    val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                                    childView.layoutParams = params
                                    childView.scaleType = ImageView.ScaleType.CENTER_CROP
                                    // The slot's tag holds the index set in onClick; for the
                                    // second slot that is 1, so selectList[1] is displayed.
                                    childView.setImageBitmap(selectList!![itemView.tag as Int].bm)


                                    progressShowing.visibility = View.GONE
                                })
                            } else {
                                // No new photo (the camera was cancelled): the slot can be tapped again.
                                runOnUiThread {
                                    findViewById<ConstraintLayout>(operateID).tag = null
                                    progressShowing.visibility = View.GONE
                                }
                            }
                        }).start()


                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』

                        Toast.makeText(this@MaintainInStorageActivity, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show()
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        Toast.makeText(this@MaintainInStorageActivity, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show()
                    }
                }


    }

    /**
     * Queries the media store sorted by display name and reads every projected column of each row
     * as a string. Any value whose name part carries a timestamp inside (systemTime1, systemTime2]
     * is collected into a set, so a path matched by several patterns is kept once. Each match is
     * then decoded small and rotated. Returns null only when the query gives no cursor; otherwise
     * it returns a possibly empty list.
     */
    fun getContentProvider(uri: Uri, projection: Array<String>, orderBy: String): List<MyBitmap>? {

        val list = ArrayList<MyBitmap>()
        val sortList = HashSet<String>()
        //获取ContentProvider
        val cursor: Cursor? = contentResolver.query(uri, projection, null, null, orderBy)
        if (cursor != null) {
            //遍历
            while (cursor.moveToNext()) {
                // _ID values and display names are normally shorter than 30 characters, so in
                // practice only the DATA path passes the length check below.
                for (i in projection.indices) {
                    val path = cursor.getString(i)

                    if (path != null) {
                        //获取相片的名字
                        val length = path.length
                        // The substrings below need the last 26 characters, so anything shorter is
                        // skipped.
                        if (length < 30) {
                            continue
                        }
                        // ss is the last 23 characters and ss1 the last 26; a name like
                        // IMG_YYYYMMDD_HHMMSS.jpg is exactly 23 characters, with "IMG_" at 0–3 and
                        // "_" at 12.
                        val ss = path.substring(length - 23, length)
                        val ss1 = path.substring(length - 26, length)
                        val s = ss.substring(0, 4)
                        val s2 = ss.substring(12, 13)
                        if (s == "IMG_" && s2 == "_") {
                            // Characters 4–18 are YYYYMMDD_HHMMSS; dropping the underscore leaves
                            // 14 digits comparable with systemTime1 and systemTime2.
                            val ss2 = ss.substring(4, 19)
                            val ss3 = ss2.replace("_", "")

                            try {
                                val photoTime = java.lang.Long.parseLong(ss3)
                                // The +1 leaves out a photo stamped in the same second as the
                                // starting bound; the upper bound is inclusive.
                                if (systemTime1 + 1 <= photoTime && systemTime2 >= photoTime) {
                                    sortList.add(path)
                                }
                            } catch (e: Exception) {
                                Log.e("exception", "getContentProvider: $e")
                            }

                        } else {
                            // Second pattern: the last 23 characters start with "a/IMG" followed
                            // by 14 digits and a 4-character extension, as in
                            // .../Camera/IMGYYYYMMDDHHMMSS.jpg.
                            val s3 = ss.substring(0, 5)

                            if (s3 == "a/IMG") {
                                Log.e("TS2---", "ss22------$ss")
                                val ss4 = ss.substring(5, 19)
                                try {
                                    val photoTime = java.lang.Long.parseLong(ss4)
                                    if (systemTime1 + 1 <= photoTime && systemTime2 >= photoTime) {
                                        sortList.add(path)
                                    }
                                } catch (e: Exception) {
                                    Log.e("exception", "getContentProvider: $e")
                                }

                            }
                        }
                        // Third pattern, checked on its own: the last 26 characters are
                        // Camera/YYYYMMDD_HHMMSS.jpg, with the stamp at characters 7–21.
                        val s4 = ss1.substring(0, 6)
                        if (s4 == "Camera") {
                            val s5 = ss1.substring(7, 22)
                            val s6 = s5.replace("_", "")
                            try {
                                val photoTime = java.lang.Long.parseLong(s6)
                                if (systemTime1 + 1 <= photoTime && systemTime2 >= photoTime) {
                                    sortList.add(path)
                                }
                            } catch (e: Exception) {
                                Log.e("exception", "getContentProvider: $e")
                            }

                        }

                    }
                }
            }
            // A HashSet has no defined order, so when several photos match, their order in the
            // result is not the order of their names.
            for (path in sortList) {
                try {
                    // Each match is decoded at about 300 by 300 or less and always rotated 90
                    // degrees; if decoding fails, the exception is logged and that photo is
                    // skipped.
                    var bitmap = convertToBitmap(path, 300, 300)
                    val matrix = Matrix()
                    val w = bitmap.width
                    val h = bitmap.height
                    matrix.setRotate(90f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                    list.add(MyBitmap(path, bitmap))
                } catch (e: Exception) {
                    Log.e("exceptionee", "getSystemTime: $e")
                }

            }
        } else {
            return null
        }

        return list
    }

    private fun loadDateImage() {
        // Compresses every selected photo's file with BitmapUtils and keeps the resulting files in
        // sendFile, marking namePNG as "1"; with no photos it only shows a toast.
        val selectCount = if (selectList == null) 0 else selectList!!.size
        if (selectCount >= 1) {

            //压缩图片工具类
            val list = ArrayList<File>()

            for (i in selectList!!.indices) {
                val path = BitmapUtils.compressImageUpload(selectList!![i].path)
                val file = File(path)
                Log.e("compressImageUpload:", path)
                list.add(file)
            }
            namePNG = "1"
            sendFile = list
        } else {
            Toast.makeText(this, "请选择图片再上传", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * The first decode reads only the image bounds; inSampleSize then doubles until both sides fit
     * w by h. For 4000 by 3000 with a 300 limit the scale goes 1, 2, 4, 8, 16, and at 16 the sides
     * are 250 and 187, so the image is decoded at about that size.
     */
    private fun convertToBitmap(path: String, w: Int, h: Int): Bitmap {
        val opts = BitmapFactory.Options()
        var inSampleSizeScale = 1
        // 设置为true只获取图片大小
        opts.inJustDecodeBounds = true
        // 返回为空
        BitmapFactory.decodeFile(path, opts)
        val width = opts.outWidth
        val height = opts.outHeight
        // 使用压缩的比例重新设置宽和高
        while (width / inSampleSizeScale > w || height / inSampleSizeScale > h) {
            inSampleSizeScale = inSampleSizeScale * 2
        }
        // 设置为false 解析 bitmap 对象加入到内存中
        opts.inJustDecodeBounds = false
        // 设置缩放比例
        opts.inSampleSize = inSampleSizeScale
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        // 这里重新生成一个bitmap
        return BitmapFactory.decodeFile(path, opts)
    }

    // 转base64
    private fun setResultOk(): List<String> {

        // Each entry is a data URI that the server receives inside the photos array.
        val list = ArrayList<String>()

        for (photo in selectList!!) {
            val bitmapString = bitmapToBase64(photo.bm)
            list.add("data:image/jpg;base64," + bitmapString)

        }
        return list
    }

    /**
     * bitmap转为base64
     */
    private fun bitmapToBase64(bitmap: Bitmap?): String? {

        // Returns null for a null bitmap; otherwise the image is encoded as a quality-100 JPEG,
        // and Base64.DEFAULT wraps the output with line breaks.
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                baos.flush()
                baos.close()

                val bitmapBytes = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }


    //把拍照位置恢复为默认的添加图标
    fun setImageResource(imageView: ImageView) {
        // The slot icon goes back to a fixed 30dp square, undoing the MATCH_PARENT size set when a
        // photo was shown.
        val dp_30 = DensityUtils.dip2px(this, 30f)
        val params = ConstraintLayout.LayoutParams(dp_30, dp_30)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.drawable.ic_add_a_photo)
    }
}
