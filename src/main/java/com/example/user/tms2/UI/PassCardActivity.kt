/*
 * Runs a pass screen that loads, over HTTP on worker threads, either a list of cars (vins) with
 * driver and storage details or a list of storage names to pick from. intoEpass and scanQRcode
 * parse each reply into the shared passCardScanResponseBean, vinList and storageList fields. They
 * then post a numbered message to mHandler, which makes every view change on the main thread. A
 * storage name reaches scanQRcode either from the spinner through the search button, or from
 * CaptureActivity's result through onActivityResult and message 1.
 */
package com.example.user.tms2.UI

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.user.tms2.R
import com.example.user.tms2.adapter.PassCardAdapter
import com.example.user.tms2.bean.PassCardScanResponseBean
import com.example.user.tms2.utils.AccessClass
import com.example.user.tms2.utils.OkhttpUtils
import com.example.user.tms2.zxing.activity.CaptureActivity
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class PassCardActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var btnBack: ImageView
    private lateinit var ll_content: ConstraintLayout
    private lateinit var spRepositoryArea: Spinner
    private lateinit var lvContent: ListView
    private lateinit var btn_scan: Button

    private lateinit var aClass: AccessClass

    /**
     * Request code that links the CaptureActivity launch in onClick to the branch in
     * onActivityResult, so both sides must use this same value.
     */
    private val SCAN_VIN_REQUEST = 111

    private lateinit var tvOutRepository: TextView
    private lateinit var tvDriverName: TextView
    private lateinit var tvDriverPhone: TextView
    private lateinit var tvDriverNameLeft: TextView
    private lateinit var tvDriverPhoneLeft: TextView
    private lateinit var tvOutRepositoryLeft: TextView
    private lateinit var tv_create_time: TextView
    private lateinit var tv_create_time_left: TextView
    private lateinit var btn_search: Button
    /**
     * Storage name last picked in the spinner, which the search button sends as storageName; it
     * keeps its initial value until setSpinnerData has run and an item is selected.
     */
    private var selectStorage: String = ""
    private var storageList: List<String> = emptyList()
    private var vinList: List<PassCardScanResponseBean.EntityBean.VinsBean> = emptyList()

    /**
     * Worker threads write this and the main thread reads it in setAdapter and in the error toast;
     * being lateinit, it must be assigned before message 2 or 3 is handled.
     */
    private lateinit var passCardScanResponseBean: PassCardScanResponseBean

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the main looper; message 1 hands a scanned code to a new worker thread, 2 and 4 both redraw
     * the details and list, 3 toasts the error and 5 fills the spinner.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val scanCode = msg.obj.toString()
                    // The HTTP request is moved off the main thread, because this handler runs on
                    // it.
                    Thread { scanQRcode(scanCode) }.start()
                }
                2 -> setAdapter()
                3 -> {
                    // Reads the error from the bean field, not from msg.obj, so it shows whichever
                    // response was parsed last.
                    Toast.makeText(this@PassCardActivity, passCardScanResponseBean.errorMessage, Toast.LENGTH_SHORT).show()
                }
                4 -> setAdapter()
                5 -> setSpinnerData()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_card)
        initView()
        initData()
    }

    private fun initView() {
        btnBack = findViewById<ImageView>(R.id.btn_Back)
        ll_content = findViewById<ConstraintLayout>(R.id.ll_content)
        spRepositoryArea = findViewById<Spinner>(R.id.sp_repository_area)
        btn_search = findViewById<Button>(R.id.btn_search)
        btn_scan = findViewById<Button>(R.id.btn_scan)

        btnBack.setOnClickListener(this)
        btn_search.setOnClickListener(this)
        btn_scan.setOnClickListener(this)

        lvContent = findViewById<ListView>(R.id.lv_content)
        tvOutRepository = findViewById(R.id.tv_out_repository)
        tvDriverName = findViewById(R.id.tv_driver_name)
        tvDriverPhone = findViewById(R.id.tv_driver_phone)
        tv_create_time = findViewById(R.id.tv_create_time)
        tv_create_time_left = findViewById(R.id.tv_create_time_left)
        tvOutRepositoryLeft = findViewById(R.id.tv_out_repository_left)
        tvDriverNameLeft = findViewById(R.id.tv_driver_name_left)
        tvDriverPhoneLeft = findViewById(R.id.tv_driver_phone_left)
    }

    private fun initData() {
        aClass = AccessClass(this)
        aClass.saveScanMore("false")
        loadData()
    }

    /**
     * Only starts the first request; the screen stays unfilled until intoEpass posts message 2, 3
     * or 5.
     */
    private fun loadData() {
        //获取仓库名列表
        Thread { intoEpass() }.start()
    }

    //获取通过列表传入的数据
    private fun getTheIntent() {
        // Shows a bean passed under the "list" extra; a missing entity or vins list throws
        // NullPointerException at once.
        passCardScanResponseBean = intent.getSerializableExtra("list") as PassCardScanResponseBean
        vinList = passCardScanResponseBean.entity?.vins ?: throw NullPointerException()
        setAdapter()
    }

    fun intoEpass() {
        //获取仓库名称列表，第一步
        val userAccount = aClass.userAccount
        // Builds the JSON body by joining strings, e.g. guid g1 and mobile m1 give
        // {"guid":"g1","goType":"1","mobile":"m1"}.
        val result = OkhttpUtils.okHttp_postFromParameters("epass/intoEpass", "{\"guid\":\"" + aClass.guid + "\",\"goType\":\"1\",\"mobile\":\"" + userAccount + "\"}")
        passCardScanResponseBean = Gson().fromJson(result, PassCardScanResponseBean::class.java)
        try {
            // A flag of 0 leads to the error toast, and any other value counts as success.
            if (passCardScanResponseBean.flag != 0) {

                // Each list is replaced only when the reply carries it, so an absent list keeps
                // its earlier value.
                if (passCardScanResponseBean.entity?.vins != null) {
                    vinList = passCardScanResponseBean.entity?.vins ?: throw NullPointerException()

                }
                if (passCardScanResponseBean.entity?.storages != null) {
                    storageList = passCardScanResponseBean.entity?.storages ?: throw NullPointerException()
                }
                // Cars take priority: with 3 vins and 2 storages only the car list is shown; with
                // no vins and 2 storages the spinner gets 2 rows; with neither, nothing is posted.
                if (!vinList.isEmpty()) {
                    val message = mHandler.obtainMessage()
                    message.what = 2
                    mHandler.sendMessage(message)
                } else if (!storageList.isEmpty()) {
                    val message = mHandler.obtainMessage()
                    message.what = 5
                    mHandler.sendMessage(message)
                }
            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                message.obj = passCardScanResponseBean.errorMessage
                mHandler.sendMessage(message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    internal fun setSpinnerData() {
        // Rebuilds the spinner from the current storageList, which the listener's position also
        // indexes.
        val arr_adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, storageList.toTypedArray())
        spRepositoryArea.adapter = arr_adapter
        spRepositoryArea.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, with storages A and B, picking the second row sets selectStorage to
                // B.
                selectStorage = storageList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    //扫描厂内码
    fun scanQRcode(scanCode: String) {
        val userAccount = aClass.userAccount
        // JSONObject.quote adds the surrounding quotes and escapes the code, so ab"c is sent as
        // "ab\"c"; goType is 2 here, against 1 in intoEpass.
        val result = OkhttpUtils.okHttp_postFromParameters("epass/scanQRcode", "{\"guid\":\"" + aClass.guid + "\",\"goType\":\"2\",\"storageName\":" + JSONObject.quote(scanCode) + ",\"mobile\":\"" + userAccount + "\"}")
        passCardScanResponseBean = Gson().fromJson(result, PassCardScanResponseBean::class.java)
        try {
            if (passCardScanResponseBean.flag != 0) {
                // A success response without vins shows the pass with no cars.
                vinList = passCardScanResponseBean.entity?.vins ?: emptyList()
                val message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)
            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                message.obj = passCardScanResponseBean.errorMessage
                mHandler.sendMessage(message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_VIN_REQUEST) {
            if (data != null) {
                // The scanner returns its text under the "result" key; message 1 passes it on so
                // the request starts on a new thread.
                val scanCode = data.extras!!.getString("result")
                val message = mHandler.obtainMessage()
                message.what = 1
                message.obj = scanCode
                mHandler.sendMessage(message)
            }
        }
    }

    internal fun setAdapter() {
        // Makes the detail block and its labels visible before filling them from the bean's
        // entity; a null entity leaves those texts empty.
        ll_content.visibility = View.VISIBLE
        tvOutRepositoryLeft.visibility = View.VISIBLE
        tvDriverNameLeft.visibility = View.VISIBLE
        tvDriverPhoneLeft.visibility = View.VISIBLE
        tv_create_time.visibility = View.VISIBLE
        tv_create_time_left.visibility = View.VISIBLE

        tvOutRepository.text = passCardScanResponseBean.entity?.storageName
        tvDriverName.text = passCardScanResponseBean.entity?.driverName
        tvDriverPhone.text = passCardScanResponseBean.entity?.driverTelphone
        tv_create_time.text = passCardScanResponseBean.entity?.createTime

        // A new PassCardAdapter is made on each call, so the list always reflects the current
        // vinList.
        lvContent.adapter = PassCardAdapter(this, vinList)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_Back) {
            finish()
        }
        if (v.id == R.id.btn_search) {
            // Search sends the same request as a scan, with the spinner choice in place of a
            // scanned code.
            Thread { scanQRcode(selectStorage) }.start()
        }
        if (v.id == R.id.btn_scan) {
            // Sets the scan-more value to "false" before each scanner launch, as initData does;
            // the result comes back through onActivityResult under SCAN_VIN_REQUEST.
            aClass.saveScanMore("false")
            val intent = Intent(this@PassCardActivity, CaptureActivity::class.java)
            startActivityForResult(intent, SCAN_VIN_REQUEST)
        }
    }
}
