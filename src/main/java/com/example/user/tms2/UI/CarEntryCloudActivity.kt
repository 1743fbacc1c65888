/*
 * Runs a screen where the user gathers vehicle rows by VIN and then confirms them in one submit to
 * the server's cloud endpoints, labelled 入库 or 出库 by the launching intent. Each network call runs
 * on a new plain thread and passes its result back through MyHandler, which changes the shared row
 * list on the UI thread and refreshes the list view. Startup loads existing rows from
 * cloud/intoCloud. Each typed or camera-scanned VIN goes to cloud/scanCloud and can add one row.
 * Confirm sends the ids of the current rows to cloud/confirmCloud and clears the list when the
 * reply toast contains 成功. The type label must be set before any request, since each request sends
 * it.
 */
package com.example.user.tms2.UI

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.user.tms2.R
import com.example.user.tms2.adapter.CarEntryCloudAdapter
import com.example.user.tms2.bean.IntoCloudResponseEntity
import com.example.user.tms2.bean.ScanCloudEntity
import com.example.user.tms2.utils.AccessClass
import com.example.user.tms2.utils.OkhttpUtils
import com.example.user.tms2.zxing.activity.CaptureActivity
import com.google.gson.Gson

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Also acts as the click listener for the back button, the search and scan rows and the confirm
 * button, which onClick tells apart by view id.
 */
class CarEntryCloudActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var etVin: EditText
    private lateinit var tv_title: TextView
    private lateinit var btnBack: Button
    private lateinit var llSearch: LinearLayout
    private lateinit var llScanVin: LinearLayout
    private lateinit var btnConfirmSubmit: Button
    private lateinit var lvContent: ListView
    /**
     * Backing list that the adapter renders. After initView creates it, only MyHandler changes it,
     * on the UI thread; the submit thread reads a copy of it.
     */
    private lateinit var list: MutableList<ScanCloudEntity.EntityBean>
    private lateinit var adapter: CarEntryCloudAdapter

    /**
     * Either 入库 or 出库. initData sets it, every request sends it as its type field, and the success
     * toast uses it as a prefix.
     */
    private lateinit var type: String
    private lateinit var mHandler: MyHandler
    private lateinit var aClass: AccessClass
    /**
     * Request code for the scanner launch; onActivityResult acts only on results that carry it.
     */
    private val REQUEST_CODE = 1

    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the thread that
     * creates it, which is the UI thread in initData. It holds the activity weakly, so a message
     * that arrives after the activity is collected is dropped instead of keeping the activity in
     * memory.
     */
    private class MyHandler(activity: CarEntryCloudActivity) : Handler() {
        private val mActivity: WeakReference<CarEntryCloudActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mActivity.get() ?: return
            // Message codes: 1 carries one scanned row to append, 2 carries text to show, and 3
            // appends the loaded rows it carries, if any, and refreshes the list.
            when (msg.what) {
                1 -> {
                    //获取数据成功
                    val entity = msg.obj as ScanCloudEntity.EntityBean
                    activity.list.add(entity)
                    activity.adapter.notifyDataSetChanged()
                }
                2 -> {
                    //提示信息
                    val strInfo = msg.obj.toString()
                    Toast.makeText(activity, strInfo, Toast.LENGTH_SHORT).show()
                    // The list is cleared only when the toast text contains 成功. The check looks at
                    // the text alone, so it applies to any text that message 2 carries.
                    if (strInfo.contains("成功")) {
                        activity.list.clear()
                        activity.adapter.notifyDataSetChanged()
                    }
                }
                3 -> { //数据更新成功
                    (msg.obj as? List<*>)?.forEach { activity.list.add(it as ScanCloudEntity.EntityBean) }
                    activity.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_entry_cloud_view)
        // initView must run first, because initData sets the title and button text on the views
        // found there.
        initView()
        initData()
    }

    private fun initView() {
        etVin = findViewById(R.id.et_vin)
        tv_title = findViewById(R.id.tv_title)
        btnBack = findViewById(R.id.btn_Back)
        llSearch = findViewById(R.id.ll_search)
        llScanVin = findViewById(R.id.ll_scan_vin)
        btnConfirmSubmit = findViewById(R.id.btn_confirm_submit)
        lvContent = findViewById(R.id.lv_content)

        btnBack.setOnClickListener(this)
        llSearch.setOnClickListener(this)
        llScanVin.setOnClickListener(this)
        btnConfirmSubmit.setOnClickListener(this)
        list = ArrayList()
        adapter = CarEntryCloudAdapter(this, list)
        lvContent.adapter = adapter
    }

    private fun initData() {
        val intent = intent
        if (null != intent) {
            val type = intent.getStringExtra("type")
            // Any type extra other than "1", including a missing one, selects 出库.
            if ("1" == type) {
                tv_title.text = "车辆入库"
                btnConfirmSubmit.text = "入库确认"
                this.type = "入库"
            } else {
                tv_title.text = "车辆出库"
                btnConfirmSubmit.text = "出库确认"
                this.type = "出库"
            }
        }
        // The handler and AccessClass are created before the loading thread starts, because
        // requestIntoCloud uses both straight away.
        mHandler = MyHandler(this)
        aClass = AccessClass(this)
        Thread { requestIntoCloud() }.start()
    }

    override fun onClick(v: View) {
        val vin: String
        when (v.id) {
            R.id.btn_Back -> finish()
            R.id.ll_search  //手动输入,扫码查询
            -> {
                // The typed VIN is trimmed, so input of only spaces counts as empty and shows the
                // prompt instead of sending a request.
                vin = etVin.text.toString().trim()
                if (vin.isEmpty()) {
                    Toast.makeText(this, "请输入vin", Toast.LENGTH_SHORT).show()
                    return
                }
                Thread { scanCloud(vin) }.start()
            }
            // The VIN from the camera comes back through onActivityResult, not here.
            R.id.ll_scan_vin -> startActivityForResult(Intent(this, CaptureActivity::class.java), REQUEST_CODE)
            // The rows are copied on the UI thread before the thread starts, so the submit sends
            // exactly the rows shown at the tap, even if a handler message adds or clears rows in
            // the meantime.
            R.id.btn_confirm_submit //确认提交
            -> { val rows = ArrayList(list); Thread { confirmSubmit(rows) }.start() }
        }
    }


    /**
     * 打开页面获取入库信息
     */
    private fun requestIntoCloud() {
        val userId = aClass.userAccount
        val guid = aClass.guid
        val stockUser = aClass.userName
        val params = ("{\"guid\":\"" + guid + "\","
                + "\"stockUser\":\"" + stockUser + "\","
                + "\"type\":\"" + type + "\","
                + "\"mobile\":\"" + userId + "\"}")
        val result = OkhttpUtils.okHttp_postFromParameters("cloud/intoCloud", params)
        //解析数据
        try {
            // A reply that Gson cannot read ends in the catch below, with a stack trace and no
            // toast.
            val entity = Gson().fromJson(result, IntoCloudResponseEntity::class.java)
            // A nonzero flag means success. An empty dataList ends the method with no message,
            // while a null one goes on and sends message 3.
            if (entity.flag != 0) {
                val list = entity.dataList
                if (list != null) {
                    if (list.size <= 0) {
                        return
                    }
                }
                //更新数据
                // Message 3 adds the rows on the UI thread, where the list view reads them.
                val message = mHandler.obtainMessage()
                message.what = 3
                message.obj = list
                mHandler.sendMessage(message)
            } else {
                // A zero flag shows the server's errorMessage as a toast through message 2.
                val message = mHandler.obtainMessage()
                message.what = 2
                message.obj = entity.errorMessage
                mHandler.sendMessage(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 车辆查验
     */
    private fun scanCloud(vin: String) {
        val userId = aClass.userAccount
        val guid = aClass.guid
        val stockUser = aClass.userName
        val stockUserCode = aClass.driverId
        // The VIN is passed through JSONObject.quote, which adds its quotes and escapes it. The
        // other values are placed between literal quotes as they are.
        val params = ("{\"guid\":\"" + guid + "\","
                + "\"stockUser\":\"" + stockUser + "\","
                + "\"stockUserCode\":\"" + stockUserCode + "\","
                + "\"vin\":" + JSONObject.quote(vin) + ","
                + "\"type\":\"" + type + "\","
                + "\"mobile\":\"" + userId + "\"}")
        val result = OkhttpUtils.okHttp_postFromParameters("cloud/scanCloud", params)
        //解析数据
        try {
            val entity = Gson().fromJson(result, ScanCloudEntity::class.java)
            // On success the single returned entity becomes one appended row through message 1.
            if (entity.flag != 0) {
                val message = mHandler.obtainMessage()
                message.what = 1
                message.obj = entity.entity
                mHandler.sendMessage(message)
            } else {
                val message = mHandler.obtainMessage()
                message.what = 2
                message.obj = entity.errorMessage
                mHandler.sendMessage(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 确认提交
     */
    private fun confirmSubmit(rows: List<ScanCloudEntity.EntityBean>) {
        // Joins the ids of the rows shown at the tap with commas and drops the trailing one: ids
        // 3, 7 and 9 give "3,7,9". An empty list sends an empty string.
        var ids = ""
        for (bean in rows) {
            ids += bean.id.toString() + ","
        }
        if (ids.isNotEmpty()) {
            ids = ids.substring(0, ids.length - 1)
        }
        val userId = aClass.userAccount
        val guid = aClass.guid
        val params = ("{\"guid\":\"" + guid + "\","
                + "\"ids\":\"" + ids + "\","
                + "\"type\":\"" + type + "\","
                + "\"mobile\":\"" + userId + "\"}")
        val result = OkhttpUtils.okHttp_postFromParameters("cloud/confirmCloud", params)
        try {
            val jsonObject = JSONObject(result)
            val message = mHandler.obtainMessage()
            message.what = 2
            // optInt returns 0 when flag is absent or not a number, so such a reply takes the
            // failure branch and shows errorMessage.
            val flag = jsonObject.optInt("flag")
            if (flag == 0) {
                message.obj = jsonObject.optString("errorMessage")
                mHandler.sendMessage(message)
            } else {
                //成功

                message.obj = type + "成功"
                // The 成功 suffix makes handler case 2 clear the list after the toast; for example,
                // type 入库 sends 入库成功.
                mHandler.sendMessage(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner answers REQUEST_CODE (1) with RESULT_OK. The VIN comes back under the
        // "result" extra.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (null != data) {
                val bundle = data.extras
                val vin = bundle?.getString("result")
                // As with a typed search, the scanned VIN is looked up on its own thread and, if
                // the server finds it, appended through message 1.
                Thread { scanCloud(vin!!) }.start()
            }
        }
    }

}
