/*
 * Shows a form for recording a spot check at entry, sends the chosen violation items, warehouse,
 * car, driver and photos to the server, and closes when the server accepts the record. Network
 * calls run on plain background threads and report back through mHandler, which turns message
 * codes into toasts, list refreshes and spinner rebuilds on the main thread. Loading runs the
 * chain startLoading, code 2 or 3, a warehouse pick, then code 4, which fills the car and driver
 * spinners. Photos come from a time window: takeOnCamera stores a start time, onActivityResult
 * stores an end time, and getContentProvider keeps MediaStore images whose path digits fall
 * between them.
 */
package com.example.user.tms2.UI

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import android.widget.GridView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.user.tms2.CameraMoreImage.MyBitmap
import com.example.user.tms2.CameraMoreImage.Myadapter
import com.example.user.tms2.R
import com.example.user.tms2.adapter.AssessmentOfEntryAdapter
import com.example.user.tms2.bean.InSpotCheckBean
import com.example.user.tms2.bean.SaveAssessmentOfEntryBean
import com.example.user.tms2.utils.AccessClass
import com.example.user.tms2.utils.OkhttpUtils
import com.example.user.tms2.view.NoScrollListView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Handles its own button clicks through View.OnClickListener; onClick routes each button id to
 * camera, save or finish.
 */
class AssessmentOfEntryActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Upper bound of the photo window, taken from getSystemTime in onActivityResult.
     */
    private var systemTime2: Long = 0
    /**
     * Lower bound of the photo window, taken from getSystemTime just before a camera intent
     * starts; a path must parse to a number strictly above it.
     */
    private var systemTime1: Long = 0
    /**
     * Assigned on the loading thread before message 2 is sent, so the handler and adapter
     * callbacks read it only after it is set.
     */
    lateinit var checkList: List<InSpotCheckBean.EntityBean.CheckListBean>
    /**
     * Assigned before message 3 is sent; messages 3 and 4 index it by spinner position.
     */
    private lateinit var storageList: List<InSpotCheckBean.EntityBean.StorageListBean>

    private lateinit var tvDateOfEntry: TextView
    private lateinit var spFinishedProductsWarehouse: Spinner
    private lateinit var lvCheck: NoScrollListView
    private lateinit var spCarNumber: Spinner
    private lateinit var spLoadingUser: Spinner
    private lateinit var tvSpotCheck: TextView
    private lateinit var btnLoadingCheckImg: Button
    private lateinit var gvCharge: GridView
    private lateinit var tvFineDetail: TextView
    private lateinit var btnSave: Button
    private lateinit var btnCancel: Button
    private lateinit var btnBack: ImageView
    private var mRxPermissions: RxPermissions? = null
    /**
     * Replaced whole by loadCameraPhotos with at most five images; saveData refuses to send while
     * it is empty.
     */
    var selectList: List<MyBitmap> = ArrayList()
    private val sendPhoto = ArrayList<File>()
    private var namePNG = ""
    private lateinit var aClass: AccessClass

    private lateinit var adapter: AssessmentOfEntryAdapter

    /**
     * Items currently ticked, kept free of duplicate checkName values; it feeds both the fine
     * summary and the saved content list.
     */
    private lateinit var checkedList: MutableList<InSpotCheckBean.EntityBean.CheckListBean>

    private lateinit var selectedStorageName: String
    private lateinit var selectedCarName: String
    /**
     * Null until the first warehouse pick; it is compared with each later pick so that car and
     * driver spinners are rebuilt only when the warehouse actually changes.
     */
    private var selectedStoragePosition: Int? = null
    private lateinit var selectedTruckDriverName: String
    private lateinit var strUserName: String
    private lateinit var strAccount: String
    private lateinit var strGuid: String
    private lateinit var sendFile: MutableList<File>

    /**
     * Request code that onActivityResult matches to start the photo lookup.
     */
    private val REQUEST_SMALL = 111

    /**
     * Created on the main thread, so its messages run there and may touch views; background
     * threads post codes 1 to 4 instead of updating the UI themselves.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    Toast.makeText(this@AssessmentOfEntryActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                }
                2 -> {
                    notifyDataSetChanged()
                }
                3 -> {
                    // Builds the warehouse names in storageList order, so a spinner position later
                    // indexes the same storageList entry.
                    val spinnerArr: ArrayList<String> = ArrayList()
                    for (storageListBean in storageList) {
                        spinnerArr.add(storageListBean.storageNmae)
                    }
                    if (spinnerArr.size > 0) spinner(spinnerArr)
                }
                4 -> {
                    // Message 4 is sent only after a pick sets the position, so this guard matters
                    // only for a stray message.
                    if (selectedStoragePosition != null) {
                        val carNames = storageList[selectedStoragePosition!!].carNames
                        val truckDriverNames = storageList[selectedStoragePosition!!].truckDriverNames
                        // The car and driver lists are cast to ArrayList because spinnerTwo and
                        // spinnerThree take that type.
                        spinnerTwo(carNames as ArrayList<String>)
                        spinnerThree(truckDriverNames as ArrayList<String>)
                    }
                }
            }
        }
    }

    /**
     * Formats the current time as yyyyMMddHHmmss and parses the 14 digits as a Long, which fits
     * well within Long range, so later instants compare as larger numbers; it returns 0 if parsing
     * fails.
     */
    public fun getSystemTime(): Long {
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        val format = formatter.format(curDate)
        var l: Long = 0
        try {
            l = java.lang.Long.parseLong(format)
        } catch (e: Exception) {
            Log.e("exception", "getSystemTime: $e")
        }

        return l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_of_entry)
        mRxPermissions = RxPermissions(this)
        // initView must run first because initData writes tvSpotCheck, which initView looks up.
        initView()
        initData()
    }

    private fun initView() {
        spFinishedProductsWarehouse = findViewById(R.id.sp_finished_products_warehouse)
        lvCheck = findViewById(R.id.lv_check)
        spCarNumber = findViewById(R.id.sp_car_number)
        spLoadingUser = findViewById(R.id.sp_loading_user)
        tvSpotCheck = findViewById(R.id.tv_spot_check)
        gvCharge = findViewById(R.id.gv_charge)
        tvFineDetail = findViewById(R.id.tv_fine_detail)
        btnSave = findViewById(R.id.btn_save)
        btnCancel = findViewById(R.id.btn_cancel)
        btnBack = findViewById(R.id.btn_Back)

        btnLoadingCheckImg = findViewById(R.id.btn_loading_check_img)
        tvDateOfEntry = findViewById(R.id.tv_date_of_entry)

        // Shows the entry date in yyyy-MM-dd form from nowTime; it is display only and is not sent
        // by saveData.
        tvDateOfEntry.text = this.nowTime

        btnLoadingCheckImg.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    /**
     * Formats a fresh date on every read, so each access returns the current day.
     */
    private val nowTime: String
        get() {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val curDate = Date(System.currentTimeMillis())//获取当前时间
            return formatter.format(curDate).toString()
        }

    private fun initData() {
        aClass = AccessClass(this)
        // The guid and account must be read before startLoading, because its request body is built
        // from them.
        strGuid = aClass.guid
        strAccount = aClass.userAccount
        strUserName = aClass.userName
        // Loading runs on its own thread; the checkedList assigned below still exists before any
        // posted message is handled, since the handler runs only after onCreate returns on this
        // thread.
        startLoading()
        tvSpotCheck.text = strUserName
        checkedList = ArrayList()

    }

    private fun startLoading() {

        // The request body is a JSON object with two string fields built by concatenation.
        val jsonStr: String = "{\"guid\":\"" + strGuid + "\",\"mobile\":\"" + strAccount + "\"}"

        Thread(Runnable {
            // Blocking network call, allowed here because it runs off the main thread.
            val inSpotCheckInfo = OkhttpUtils.okHttp_postFromParameters("spotCheck/checkEntry", jsonStr)
            //解析Gson
            val  gson: Gson = Gson()
            val inSpotCheck: InSpotCheckBean = gson.fromJson(inSpotCheckInfo, InSpotCheckBean::class.java)

            // Only flag 1 counts as success; any other flag sends code 1 so the server's
            // errorMessage appears as a toast.
            if(inSpotCheck.flag == 1){
                checkList = inSpotCheck.entity.checkList
                storageList = inSpotCheck.entity.storageList

                // An empty check list or storage list sends no message, so the matching list or
                // spinner stays unfilled.
                if (!checkList.isEmpty()) {
                    mHandler.sendEmptyMessage(2)
                }
                if (!storageList.isEmpty()) {
                    mHandler.sendEmptyMessage(3)
                }
            }else{
                // obtainMessage reuses a pooled Message bound to mHandler; what is 1 so the
                // handler shows obj as a toast.
                val msg: Message = mHandler.obtainMessage()
                msg.what = 1
                msg.obj = inSpotCheck.errorMessage
                mHandler.sendMessage(msg)
            }
        }).start()
    }

    /**
     * The first call creates the adapter and its check listener; later calls only hand the new
     * list to the existing adapter, which keeps the listener and the ticked items.
     */
    private fun notifyDataSetChanged() {
        // Both checks must pass before reuse, because the adapter field is lateinit and is set
        // only on the creation path below.
        if(lvCheck.adapter != null){
            if (lvCheck.adapter is AssessmentOfEntryAdapter) {
                adapter.setData(checkList)
                return
            }
        }

        // The listener closes over checkList and checkedList, so the positions it receives index
        // the current checkList.
        adapter = AssessmentOfEntryAdapter(this, checkList)
        adapter.setCheckedChangeListener(object : AssessmentOfEntryAdapter.CheckedChangeListener{
            override fun onCheckChanged(position: Int, isChecked: Boolean){
                     // Unticking removes the first entry with the same checkName; if none matches,
                     // the list is left unchanged.
                     if (isChecked == false) {
                        val checkListBean = checkList[position]
                        for (i in checkedList.indices) {
                            if (checkedList[i].checkName == checkListBean.checkName) {
                                checkedList.removeAt(i)
                                break
                            }
                        }
                    } else {
                        // Ticking adds the item only when no entry with the same checkName exists,
                        // so a repeated tick never counts an item twice.
                        if (checkedList.size > 0) {
                            val checkListBean = checkList[position]
                            var isAdd = true
                            for (i in checkedList.indices) {
                                if (checkedList[i].checkName == checkListBean.checkName) {
                                    isAdd = false
                                    break
                                }
                            }
                            if (isAdd) checkedList.add(checkList[position])
                        } else checkedList.add(checkList[position])
                    }
                    // The summary is rebuilt from the whole checkedList on every change; for
                    // example, ticked items with checkMoney "50" and "100" give 2 items and a
                    // total of 150. Each checkMoney must be an integer string.
                    if (checkedList.size > 0) {
                        var total = 0
                        for (i in checkedList.indices) total += Integer.parseInt(checkedList[i].checkMoney!!)
                        tvFineDetail.text = "本次现场违规考核项共计___" + checkedList.size + "___项，\n考核金额共计___" + total + "___元。"
                        tvFineDetail.visibility = View.VISIBLE
                    } else {
                        tvFineDetail.visibility = View.GONE
                    }
            }
        })
        lvCheck.adapter = adapter
    }

    /**
     * Fills the warehouse spinner and records every pick; the first pick triggers message 4, which
     * loads the car and driver spinners of that warehouse.
     */
    private fun spinner(data_list: ArrayList<String>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, data_list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spFinishedProductsWarehouse.adapter = adapter
        spFinishedProductsWarehouse.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedStorageName = adapterView.getItemAtPosition(i) as String
                // Reselecting the same position sends nothing, so the car and driver lists are not
                // rebuilt and their picks are kept.
                if (selectedStoragePosition == null || selectedStoragePosition != i) {
                    selectedStoragePosition = i
                    mHandler.sendEmptyMessage(4)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Toast.makeText(this@AssessmentOfEntryActivity, "你没有选择任何选项:", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Rebuilds the car spinner for one warehouse and records the picked car name for saveData.
     */
    private fun spinnerTwo(data_list: ArrayList<String>) {
        // An empty list reports no pick, so no car of another warehouse is kept.
        selectedCarName = ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, data_list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spCarNumber.adapter = adapter
        spCarNumber.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedCarName = adapterView.getItemAtPosition(i) as String
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Toast.makeText(this@AssessmentOfEntryActivity, "你没有选择任何选项:", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun spinnerThree(data_list: ArrayList<String>) {
        // Clearing the driver name means an empty driver list reports no pick, so no driver from
        // the previously chosen warehouse is kept.
        selectedTruckDriverName = ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, data_list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spLoadingUser.adapter = adapter
        spLoadingUser.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedTruckDriverName = adapterView.getItemAtPosition(i) as String
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Toast.makeText(this@AssessmentOfEntryActivity, "你没有选择任何选项:", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The camera opens only after the CAMERA permission is granted; a refusal, with or without a
     * rationale, shows the same toast.
     */
    private fun startCamera() {
        mRxPermissions?.requestEach(Manifest.permission.CAMERA)
                ?.subscribe { permission ->
                    if (permission.granted) {
                        takeOnCamera()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(this@AssessmentOfEntryActivity, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@AssessmentOfEntryActivity, "您拒绝了打开相机的权限，无法完成", Toast.LENGTH_SHORT).show()
                    }
                }
    }

     /**
      * Records the window start before launching, then tries three camera intent actions in turn;
      * each failed launch throws and falls through to the next, and a toast appears only when all
      * three fail.
      */
     fun takeOnCamera() {
        namePNG = ""
        systemTime1 = getSystemTime()
        val intent = Intent()
        try {
            intent.action = "android.media.action.STILL_IMAGE_CAMERA"//方案1

            // No output file is passed with the intent, so the photo is found later by searching
            // MediaStore rather than read from the result Intent.
            startActivityForResult(intent, REQUEST_SMALL)
        } catch (e: Exception) {
            try {

                intent.action = "android.media.action.IMAGE_CAPTURE_SECURE"//方案2

                startActivityForResult(intent, REQUEST_SMALL)
            } catch (e2: Exception) {
                try {
                    intent.action = "android.media.action.STILL_IMAGE_CAMERA_SECURE"//方案3

                    startActivityForResult(intent, REQUEST_SMALL)
                } catch (e3: Exception) {
                    Toast.makeText(this, "请从相册选择", Toast.LENGTH_SHORT).show()
                }

            }

        }

    }

    /**
     * 点击拍摄照片后，该方法执行
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The window end is recorded for any result, even a cancelled one; the search then finds
        // whatever images fall inside the window.
        systemTime2 = getSystemTime()
        // resultCode is not checked, so returning from the camera always starts the photo lookup.
        if (requestCode == REQUEST_SMALL) {//将获取到的照片进行处理，
            loadCameraPhotos()
        }
    }

    /**
     * 相册
     */
    private fun loadCameraPhotos() {
        // The MediaStore query needs READ_EXTERNAL_STORAGE; without it only a toast appears and
        // selectList keeps its old value.
        mRxPermissions!!.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission.granted) {
                val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)
                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                Thread(Runnable {
                    // The query sorts by display name, so the retained tail below holds the last
                    // names in that order.
                    var bitmapList = getContentProvider(uri, projection, MediaStore.Images.Media.DISPLAY_NAME)

                    if (bitmapList != null) {
                        // 只保留最后五张
                        if (bitmapList.size > 5) {
                            // Keeps only the last five matches, for example indexes 3 to 7 of
                            // eight.
                            bitmapList = bitmapList.subList(bitmapList.size - 5, bitmapList.size)
                        }

                        if (selectList != null) {
                            selectList.size
                        }
                        // Written on the worker thread; saveData reads it on its own thread later.
                        selectList = bitmapList

                        // The adapter is attached through post because views may only be changed
                        // on the main thread.
                        gvCharge.post { gvCharge.adapter = Myadapter(this@AssessmentOfEntryActivity, bitmapList) }
                    }
                }).start()
                //当用户允许访问相册时，执行该方法

            } else if (permission.shouldShowRequestPermissionRationale) {
                Toast.makeText(this@AssessmentOfEntryActivity, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show()

            } else {
                Toast.makeText(this@AssessmentOfEntryActivity, "您拒绝了读取照片的权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Scans every projected column of every image row and keeps each value whose tail encodes a
     * number inside the window (systemTime1, systemTime2]. Values shorter than 30 characters are
     * ignored. The LinkedHashSet removes duplicates when several columns or rows yield the same
     * string and keeps the matches in the query's order.
     * Returns null only when the query gives no cursor.
     */
    fun getContentProvider(uri: Uri, projection: Array<String>, orderBy: String): List<MyBitmap>? {
        val bitmaps = ArrayList<MyBitmap>()
        val small = LinkedHashSet<String>()

        val resolver = contentResolver
        // The rows come back sorted by display name, and the LinkedHashSet below keeps that order
        // for the matches.
        val cursor = resolver.query(uri, projection, null, null, orderBy)

        if (cursor != null) {
            while (cursor.moveToNext()) {
                var i = 0
                while (i < projection.size) {
                    val str = cursor.getString(i)
                    if (str != null) {
                        var s = ""

                        val length = str.length
                        var subStart = 0
                        var sub9Start = 0
                        // The 30-character minimum makes every fixed offset below fall inside the
                        // string, including the 26-character tail.
                        if (length >=30) {
                            // sub holds the last 23 characters and sub9 the last 26; all position
                            // tests below are relative to these tails.
                            subStart = length - 23
                            sub9Start = length - 26
                            val sub = str.substring(subStart, length)//根据经验值获取位置
                            val sub9 = str.substring(sub9Start, length)//根据经验值获取位置

                            val head = sub.substring(0, 4)//根据经验值获取位置
                            val separator = sub.substring(12, 13)//根据经验值获取位置

                            // First pattern: characters 4 to 18 of sub have underscores removed
                            // and the remaining digits are compared with the window.
                            if (head == "IMG_" && separator == "_") {
                                s = sub.substring(4, 19)//取中间值
                                s = s.replace("_", "")//去除多余的字符

                                try {
                                    val tslong = java.lang.Long.parseLong(s)
                                    if (tslong > systemTime1 && tslong <= systemTime2) {
                                        small.add(str)

                                    }
                                } catch (e: Exception) {
                                    Log.e("exception", "getContentProvider: $e")
                                }

                            } else {
                                // Second pattern: characters 5 to 18 of sub are parsed directly;
                                // any non-digit makes parseLong throw, and the value is skipped
                                // after logging.
                                val head5 = sub.substring(0, 5)
                                if (head5 == "a/IMG") {
                                    Log.e("TS2---", "ss22------$sub")
                                    s = sub.substring(5, 19)
                                    try {
                                        val tslong = java.lang.Long.parseLong(s)
                                        if (tslong > systemTime1 && tslong <= systemTime2) {
                                            small.add(str)
                                        }
                                    } catch (e: Exception) {
                                        Log.e("exception", "getContentProvider: $e")
                                    }

                                }
                            }

                            // Third pattern, checked on the longer tail even when an earlier
                            // pattern matched; the set keeps a path added twice only once.
                            val ss9 = sub9.substring(0, 6)//根据经验值获取位置
                            var time1 = "Camera"
                            var time2 : String

                            // Characters 7 to 21 of sub9 have underscores removed and are parsed
                            // like the other patterns, with the same bounds: above systemTime1 and
                            // at most systemTime2.
                            if (ss9 == time1) {

                                time2 = sub9.substring(7, 22)
                                time2 = time2.replace("_", "")//去除多余的字符
                                time1 = sub9.substring(15, 16)

                                try {
                                    val tslong = java.lang.Long.parseLong(time2)

                                    if (tslong > systemTime1 && tslong <= systemTime2) {
                                        small.add(str)
                                    }
                                } catch (e: Exception) {
                                    Log.e("exception", "getContentProvider: $e")
                                }
                            }
                        }
                    }
                    i++
                }
            }
            // The cursor is closed before decoding, so the slow bitmap work holds no database
            // resources.
            cursor.close()
            for (temp in small) {

                try {
                    // A path that fails to decode is logged and left out, so the result can be
                    // shorter than the set of matches.
                    val thumbBitmap = convertToBitmap(temp, 300, 300)
                    bitmaps.add(MyBitmap(temp, thumbBitmap))
                } catch (e: Exception) {
                    Log.e("exceptionee", "getSystemTime: $e")
                }

            }

            return bitmaps
        }
        return null
    }

    /**
     * Reads only the image bounds first, then decodes with the smallest power-of-two sample size
     * that fits within w by h.
     */
    private fun convertToBitmap(path: String, w: Int, h: Int): Bitmap {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        BitmapFactory.decodeFile(path, opts)
        val srcWidth = opts.outWidth// 获取图片的原始宽度
        val srcHeight = opts.outHeight// 获取图片原始高度

        opts.inSampleSize = 1//含义是：缩放的比例，1表示不缩放
        // For example, a 1200 by 900 source with a 300 by 300 limit goes 1 to 2 to 4 and decodes
        // at 300 by 225.
        while (srcWidth / opts.inSampleSize > w || srcHeight / opts.inSampleSize > h) {//若发现缩放比例小于最大值，则继续乘2
            opts.inSampleSize *= 2
        }
        opts.inJustDecodeBounds = false
        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565

        return BitmapFactory.decodeFile(path, opts)

    }

    /**
     * Returns null when the bitmap is null or compression throws an IOException; otherwise it
     * returns the Base64 of a JPEG at quality 100.
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                // Compresses the bitmap as decoded, so the upload has the size of the decoded
                // image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                baos.flush()
                baos.close()

                val bitmapBytes = baos.toByteArray()
                // Base64.DEFAULT wraps its output with line breaks.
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

    /**
     * Cancel and back both only close the screen, and nothing entered is kept.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_loading_check_img -> {
                startCamera()
            }
            R.id.btn_save -> {
                saveData()
            }
            R.id.btn_cancel -> {
                finish()
            }
            R.id.btn_Back -> {
                finish()
            }
        }
    }

    /**
     * Requires the warehouse spinner to have reported a selection, since its lateinit name is
     * read here. Stops with a toast when no photo was selected.
     */
    private fun saveData() {
        Thread(Runnable {
            val pictureList = ArrayList<String>()
            val bs = SaveAssessmentOfEntryBean()
            val contentList = ArrayList<SaveAssessmentOfEntryBean.ContentBean>()
            // Only the checkId of each ticked item is sent; the name and amount shown in the
            // summary are not.
            for (checkListBean in checkedList) {
                val content = SaveAssessmentOfEntryBean.ContentBean()
                content.checkId = checkListBean.checkId
                contentList.add(content)
            }
                // Returns before any network call, so no empty-photo record is sent.
                if(selectList.isEmpty()){
                    val msg = mHandler.obtainMessage()
                    msg.what = 1
                    msg.obj = "请拍照"
                    mHandler.sendMessage(msg)
                    return@Runnable
                }
            for(temp in selectList){
                // Each photo becomes a data URI string with a jpg prefix, in selectList order.
                pictureList.add("data:image/jpg;base64," + bitmapToBase64(temp.bm))
            }

            // selectedStorageName is lateinit and only a warehouse pick sets it, while car and
            // driver names are blank until their spinners report a pick.
            bs.storageName = selectedStorageName
            bs.carName = selectedCarName
            bs.truckDriverName = selectedTruckDriverName
            bs.spotCheckUser = tvSpotCheck.text.toString()
            bs.photos = pictureList
            bs.guid = strGuid
            bs.mobile = strAccount
            bs.content = contentList


            // Blocking post on this worker thread; its result is parsed as a JSON object.
            val result = OkhttpUtils.okHttp_postFromParameters("spotCheck/saveCheckEntry", Gson().toJson(bs))
            try {
                val json = JSONObject(result)
                //得到值
                val flag = json.optString("flag")


                /**
                 * 是否成功
                 */
                val msg: Message = mHandler.obtainMessage()
                msg.what = 1
                // Any flag other than the string "0" counts as success, including a missing flag,
                // which optString reads as an empty string.
                if (flag != "0") {
                    msg.obj = "保存成功"
                    mHandler.sendMessage(msg)
                    // The toast message is queued before finish, so it is still shown as the
                    // screen closes.
                    finish()
                } else {
                    msg.obj = json.opt("errorMessage")
                    mHandler.sendMessage(msg)
                }
            } catch (e: JSONException) {
                // A reply that is not valid JSON is only logged, so the user sees no message and
                // the screen stays open.
                e.printStackTrace()
            }
        }).start()
    }
}
