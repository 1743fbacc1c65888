/*
 * A form for reporting damage on one car, with one or more damage rows. onCreate starts a thread
 * that loads the option sets, and handler message 1 then adds the first row, builds the adapter
 * and wires photo taking. Each new row adds the same entity to list and an empty photo list to
 * rowPhotos, so the two lists stay index-aligned. Photos come back from MoreImageViewActivity as
 * base64 strings and join the row held in photoRow. Submit gathers the form fields, the adapter's
 * row choices and every row's photo strings into one request, which is sent on a worker thread
 * with the reply coming back through mHandler.
 */
package com.example.user.tms2.UI

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.user.tms2.CameraMoreImage.MoreImageViewActivity
import com.example.user.tms2.CameraMoreImage.MyBitmap
import com.example.user.tms2.CameraMoreImage.Myadapter
import com.example.user.tms2.R
import com.example.user.tms2.adapter.OtherBrandMassLossReportAdapter
import com.example.user.tms2.adapter.PhotoClickListener
import com.example.user.tms2.bean.OtherBrandMassLossReportBean
import com.example.user.tms2.bean.SaveYWCarDestory
import com.example.user.tms2.utils.AccessClass
import com.example.user.tms2.utils.OkhttpUtils
import com.example.user.tms2.zxing.activity.CaptureActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

//其它品牌批损上报
class OtherBrandMassLossReportActivity : AppCompatActivity(), View.OnClickListener, PhotoClickListener {

    /**
     * Request codes that let onActivityResult tell a scan result from a photo result.
     */
    private val REQUEST_QRCODE = 111
    private val REQUEST_PHOTOS = 222

    /**
     * Set in onCreate and read by worker threads when they build request bodies.
     */
    private lateinit var aClass: AccessClass
    //破损程度、类型、位置、拟定处理意见的可选项，每一行质损都用这一份
    private lateinit var entity: OtherBrandMassLossReportBean.EntityBean
    /**
     * Rows in display order. Its size must match rowPhotos, because the adapter's row position is
     * used as an index into rowPhotos.
     */
    private val list = ArrayList<OtherBrandMassLossReportBean.EntityBean>()
    /**
     * Stays null until the options load, and the add and submit buttons do nothing before then.
     */
    private var adapter: OtherBrandMassLossReportAdapter? = null
    //每一行质损的照片，path 是照片的 base64 data URI
    private val rowPhotos = ArrayList<MutableList<MyBitmap>>()
    //正在拍照的那一行和它的照片格子
    private var photoRow = 0
    /**
     * The grid whose adapter is replaced after photos are added or removed. While it is null,
     * those changes update only rowPhotos.
     */
    private var photoGrid: GridView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_brand_mass_lost_report)
        aClass = AccessClass(this)
        findViewById<Button>(R.id.btn_scan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_add_mass_loss).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        // Prefills today's date as yyyy-MM-dd. The user may edit it, and submit sends the field's
        // text as it stands.
        findViewById<EditText>(R.id.et_confirm_date).setText(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // The network call runs off the main thread; its result comes back through mHandler.
        Thread(Runnable { getOptions() }).start()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.btn_scan -> startActivityForResult(Intent(this, CaptureActivity::class.java), REQUEST_QRCODE)
            //新增一行质损
            R.id.btn_add_mass_loss -> if (adapter != null) {
                // Adding to both lists together keeps each row aligned with its photo list.
                // setData then gets the grown list.
                list.add(entity)
                rowPhotos.add(mutableListOf())
                adapter!!.setData(list)
            }
            // Ignored until the options have loaded.
            R.id.btn_submit -> if (adapter != null) {
                val request = SaveYWCarDestory()
                request.guid = aClass.guid
                request.mobile = aClass.userAccount
                request.createuser = aClass.userName
                // Only the VIN is trimmed; the other fields are sent as typed.
                request.vin = findViewById<EditText>(R.id.et_vin).text.toString().trim()
                request.storageName = findViewById<EditText>(R.id.et_storage_name).text.toString()
                request.carTypeName = findViewById<EditText>(R.id.et_car_type_name).text.toString()
                request.handoverParty = findViewById<EditText>(R.id.et_handover_party).text.toString()
                request.confirmDate = findViewById<EditText>(R.id.et_confirm_date).text.toString()
                // Row choices are read from the adapter only now, at submit time.
                request.destoryLevel = adapter!!.getSelectedSpMassLossLevel()
                request.destoryType = adapter!!.getSelectedSpMassLossType()
                request.destoryPosition = adapter!!.getSelectedSpMassLossPosition()
                request.suggest = adapter!!.getSelectedSpRecommendedTreatment()
                request.destoryRemark = adapter!!.getDescriptionList()
                // Flattening drops the row grouping. With two rows holding 2 and 1 photos, the
                // request gets one list of 3 data URI strings, first row first.
                request.photos = rowPhotos.flatten().map { it.path }
                // The upload blocks, so it runs off the main thread and reports back through
                // mHandler.
                Thread(Runnable { sendMsg(request) }).start()
            }
        }
    }

    //加载质损选项
    private fun getOptions() {
        val json = "{\"guid\":\"" + aClass.guid + "\",\"mobile\":\"" + aClass.userAccount + "\"}"
        val result = OkhttpUtils.okHttp_postFromParameters("zzStorage/intoYWCarDestory", json)
        // A reply that is not JSON gives no bean, and the error text is shown.
        val bean = try { Gson().fromJson(result, OtherBrandMassLossReportBean::class.java) } catch (e: JsonSyntaxException) { null }
        // A flag of 0 is a refusal. entity is written on this worker thread before message 1 is
        // sent, so the handler sees it set.
        if (bean != null && bean.flag != 0) {
            entity = bean.entity
            mHandler.sendEmptyMessage(1)
        } else {
            val message = mHandler.obtainMessage()
            message.what = 3
            // Uses the server's message when a bean was parsed, and otherwise the fixed
            // OkhttpUtils error text.
            message.obj = bean?.errorMessage ?: OkhttpUtils.StrERROR
            mHandler.sendMessage(message)
        }
    }

    //上传批损
    private fun sendMsg(request: SaveYWCarDestory) {
        val result = OkhttpUtils.okHttp_postFromParameters("zzStorage/saveYWCarDestory", Gson().toJson(request))
        try {
            val flag = JSONObject(result).optString("flag")
            // Same rule as loading: only flag "0" is a failure, and a missing flag counts as
            // saved.
            if (flag != "0") {
                mHandler.sendEmptyMessage(2)
            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                // The reply is parsed a second time to read errorMessage. If that is empty, the
                // handler falls back to a generic toast.
                message.obj = JSONObject(result).optString("errorMessage")
                mHandler.sendMessage(message)
            }
        } catch (e: JSONException) {
            // A reply that is not JSON reports the fixed OkhttpUtils error text.
            mHandler.obtainMessage(3, OkhttpUtils.StrERROR).sendToTarget()
            e.printStackTrace()
        }
    }

    /**
     * what 1: options loaded, show the first damage row; 2: saved; 3: error, message in obj.
     */
    private val mHandler = object : Handler() {
        // Runs on the main thread, where the activity was created, so it can touch views and the
        // row lists.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // The adapter keeps one pick slot per row, and the screen starts with
                    // exactly one row.
                    list.add(entity)
                    rowPhotos.add(mutableListOf())
                    adapter = OtherBrandMassLossReportAdapter(this@OtherBrandMassLossReportActivity, list)
                    adapter!!.setTakePhotoListener(object : OtherBrandMassLossReportAdapter.PhotoAdded {
                        override fun takePhotos(gv_charge: GridView, position: Int) {
                            // Remembering the row and grid here routes the coming photo result
                            // into this row.
                            photoRow = position
                            photoGrid = gv_charge
                            // Tapping a photo removes it. The listener sets photoRow and photoGrid
                            // again because another row may have taken photos since. i indexes the
                            // grid, which shows rowPhotos[position] in the same order.
                            gv_charge.setOnItemClickListener { _, _, i, _ ->
                                photoRow = position
                                photoGrid = gv_charge
                                // Removal matches by path, so every identical data URI in the row
                                // goes at once.
                                onClickRemove(rowPhotos[position][i].path)
                            }
                            onClickAdd()
                        }
                    })
                    findViewById<ListView>(R.id.lv_mass_loss_report).adapter = adapter
                }
                2 -> {
                    Toast.makeText(this@OtherBrandMassLossReportActivity, "其它品牌批损上报成功", Toast.LENGTH_LONG).show()
                    // Closes the screen after a successful save, so the form can't be sent again
                    // from it.
                    finish()
                }
                3 -> {
                    // An empty or missing message falls back to a generic text.
                    val errorMsg = msg.obj?.toString() ?: ""
                    Toast.makeText(applicationContext, if (errorMsg.isNotEmpty()) errorMsg else "加载出错了", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    //拍照：照片界面把照片以 base64 交回来，不上传
    override fun onClickAdd() {
        val intent = Intent(this, MoreImageViewActivity::class.java)
        intent.putExtra("localeCarBad", true)
        // The result arrives under REQUEST_PHOTOS and is added to the row in photoRow.
        startActivityForResult(intent, REQUEST_PHOTOS)
    }

    //点照片把它从这一行去掉
    override fun onClickRemove(path: String) {
        // Only the row last chosen for photos changes.
        rowPhotos[photoRow].removeAll { it.path == path }
        photoGrid?.adapter = Myadapter(this, rowPhotos[photoRow])
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        finish()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_QRCODE && resultCode == Activity.RESULT_OK) {
            // Fills in the VIN field only; no lookup is made.
            findViewById<EditText>(R.id.et_vin).setText(data!!.extras?.getString("result"))
        } else if (requestCode == REQUEST_PHOTOS && resultCode == Activity.RESULT_OK) {
            // A missing "photos" list adds nothing.
            for (photo in data!!.extras?.getStringArrayList("photos") ?: arrayListOf<String>()) {
                // Each string is a data URI, and everything after the first comma is the base64
                // payload, so data:image/jpeg;base64,AAAA gives AAAA. A string without a comma is
                // decoded whole, since indexOf returns -1.
                val bytes = Base64.decode(photo.substring(photo.indexOf(",") + 1), Base64.DEFAULT)
                // The full data URI is kept as the path, which is what submit sends and what
                // removal matches on. The decoded bitmap only feeds the grid.
                rowPhotos[photoRow].add(MyBitmap(photo, BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
            }
            // A new Myadapter is set rather than the old one being refreshed.
            photoGrid?.adapter = Myadapter(this, rowPhotos[photoRow])
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
