/*
 * Backs a list of damage-report rows, one per EntityBean, each with four spinners filled from that
 * bean's option lists, a description field and a photo trigger. Choices and text are kept outside
 * the views, in five parallel lists of maps indexed by row position, because a recycled row view
 * can be rebound to a different row. getView restores each row's values from these lists and
 * writes changes back to them. init and setData keep every list at least as long as the row list,
 * which getView relies on when it indexes the lists. The host reads the results through the
 * getters, which join each list's values with "&" in row order, and handles photos through
 * setTakePhotoListener.
 */
package com.example.user.tms2.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView

import com.example.user.tms2.R
import com.example.user.tms2.bean.OtherBrandMassLossReportBean

class OtherBrandMassLossReportAdapter(private var context: Context, private var list: ArrayList<OtherBrandMassLossReportBean.EntityBean>) : BaseAdapter() {
    /**
     * Each of these five lists holds one map per row at the same index. A spinner map keeps the
     * chosen text under the list's own key and the chosen index under that key plus "Position",
     * with "" and -1 until a choice is stored. Entries are appended but never removed.
     */
    private var selectedSpMassLossLevel: MutableList<HashMap<String, Any>> = ArrayList()
    private var selectedSpMassLossType: MutableList<HashMap<String, Any>> = ArrayList()
    private var selectedSpMassLossPosition: MutableList<HashMap<String, Any>> = ArrayList()
    private var selectedSpRecommendedTreatment: MutableList<HashMap<String, Any>> = ArrayList()
    private var descriptionList: MutableList<HashMap<String, Any>> = ArrayList()
    private var descriptionStringBuilder: StringBuilder = StringBuilder()
    private var photoAdded: PhotoAdded? = null

    /**
     * Joins every stored description with "&" in row order, and untouched rows count as empty
     * text, so rows "", "scratch", "" give "&scratch&". A fresh builder is assigned first so
     * repeated calls don't pile up text.
     */
    fun getDescriptionList(): String {
        descriptionStringBuilder = StringBuilder()
        for (i in 0 until descriptionList.size){
            if (i > 0) descriptionStringBuilder.append("&")
            descriptionStringBuilder.append(descriptionList[i]["description"])
        }
        return descriptionStringBuilder.toString()
    }

    /**
     * The separator goes after every entry but the last, so entries "", "Minor", "" give
     * "&Minor&". Rows whose spinner never stored a choice contribute "", and entries beyond the
     * current row count are still joined.
     */
    fun getSelectedSpMassLossLevel(): String {
        val str = StringBuilder()
        for (i in 0 until selectedSpMassLossLevel.size){
            if (i < selectedSpMassLossLevel.size - 1){
                str.append(selectedSpMassLossLevel[i]["selectedSpMassLossLevel"]).append("&")
            }else{
                str.append(selectedSpMassLossLevel[i]["selectedSpMassLossLevel"])
            }
        }
        return str.toString()
    }
    /**
     * Built the same way as the level string, from the type choices.
     */
    fun getSelectedSpMassLossType(): String {
        val str = StringBuilder()
        for (i in 0 until selectedSpMassLossType.size){
            if (i < selectedSpMassLossType.size - 1){
                str.append(selectedSpMassLossType[i]["selectedSpMassLossType"]).append("&")
            }else{
                str.append(selectedSpMassLossType[i]["selectedSpMassLossType"])
            }
        }
        return str.toString()
    }
    /**
     * Built the same way as the level string, from the position choices.
     */
    fun getSelectedSpMassLossPosition(): String {
        val str = StringBuilder()
        for (i in 0 until selectedSpMassLossPosition.size){
            if (i < selectedSpMassLossPosition.size - 1){
                str.append(selectedSpMassLossPosition[i]["selectedSpMassLossPosition"]).append("&")
            }else{
                str.append(selectedSpMassLossPosition[i]["selectedSpMassLossPosition"])
            }
        }
        return str.toString()
    }
    /**
     * Built the same way as the level string, from the treatment choices.
     */
    fun getSelectedSpRecommendedTreatment(): String {
        val str = StringBuilder()
        for (i in 0 until selectedSpRecommendedTreatment.size){
            if (i < selectedSpRecommendedTreatment.size - 1){
                str.append(selectedSpRecommendedTreatment[i]["selectedSpRecommendedTreatment"]).append("&")
            }else{
                str.append(selectedSpRecommendedTreatment[i]["selectedSpRecommendedTreatment"])
            }
        }
        return str.toString()
    }

    /**
     * Seeds one entry per selection list for row 0, then setData covers the list's other rows.
     */
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so the lists
        // above already exist here. This seed is added even for an empty row list, so the lists
        // then hold one entry while getCount is 0.
        var map = HashMap<String, Any>()
        map["selectedSpMassLossLevel"] = ""
        map["selectedSpMassLossLevelPosition"] = -1
        selectedSpMassLossLevel.add(map)

        map = HashMap()
        map["selectedSpMassLossType"] = ""
        map["selectedSpMassLossTypePosition"] = -1
        selectedSpMassLossType.add(map)

        map = HashMap()
        map["selectedSpMassLossPosition"] = ""
        map["selectedSpMassLossPositionPosition"] = -1
        selectedSpMassLossPosition.add(map)

        map = HashMap()
        map["selectedSpRecommendedTreatment"] = ""
        map["selectedSpRecommendedTreatmentPosition"] = -1
        selectedSpRecommendedTreatment.add(map)

        map = HashMap()
        map["description"] = ""
        descriptionList.add(map)
        // setData stops once descriptionList reaches the row count, so the seed counts toward it:
        // for 3 rows it appends two more entries to each list.
        setData(list)
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder?
        val view: View
        // A new row view is inflated and its children cached in a holder stored as the tag. A
        // recycled view reuses that holder, so everything below must rebind all state for the new
        // position.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_other_brand_mass_lost_report,null)
            holder.tvDescribe = view.findViewById(R.id.tv_describe)
            holder.spMassLossLevel = view.findViewById(R.id.sp_mass_loss_level)
            holder.spMassLossType = view.findViewById(R.id.sp_mass_loss_type)
            holder.spMassLossPosition = view.findViewById(R.id.sp_mass_loss_position)
            holder.spRecommendedTreatment = view.findViewById(R.id.sp_recommended_treatment)
            holder.tvAddPhoto = view.findViewById(R.id.tv_add_photo)
            holder.gvCharge = view.findViewById(R.id.gv_charge)

            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        if(holder != null){

            //选择破损程度
            spinnerMassLossLevel(position,holder.spMassLossLevel,list[position].destoryLevels)
            // The spinner has just been given a new adapter, which starts at its first item, so
            // only a stored index above 0 needs restoring; -1 marks a row with no stored choice.
            // The adapter is set before the selection so the index refers to this row's options.
            val massLossLevelSelectedPosition = selectedSpMassLossLevel[position]["selectedSpMassLossLevelPosition"] as Int
            if (massLossLevelSelectedPosition > 0){
                holder.spMassLossLevel.setSelection(massLossLevelSelectedPosition)
            }

            //选择破损类型
            spinnerMassLossType(position,holder.spMassLossType,list[position].destoryTypes)
            // The same restore rule as for the level spinner, using the type index.
            val massLossTypeSelectedPosition = selectedSpMassLossType[position]["selectedSpMassLossTypePosition"] as Int
            if (massLossTypeSelectedPosition > 0){
                holder.spMassLossType.setSelection(massLossTypeSelectedPosition)
            }

            //选择破损位置
            spinnerMassLossPosition(position,holder.spMassLossPosition,list[position].destoryPositions)
            val massLossPositionSelected = selectedSpMassLossPosition[position]["selectedSpMassLossPositionPosition"] as Int
            if (massLossPositionSelected > 0){
                holder.spMassLossPosition.setSelection(massLossPositionSelected)
            }

            //选择拟定处理意见
            spinnerRecommendedTreatment(position,holder.spRecommendedTreatment,list[position].suggests)
            val spRecommendedTreatmentPosition = selectedSpRecommendedTreatment[position]["selectedSpRecommendedTreatmentPosition"] as Int
            if (spRecommendedTreatmentPosition > 0){
                holder.spRecommendedTreatment.setSelection(spRecommendedTreatmentPosition)
            }

            //质损描述
            holder.tvDescribe.removeTextChangedListener(holder.describeWatcher)
            // The previous watcher was detached just above so this setText can't fire it. Without
            // that, a recycled view would write this row's text into the description of the row it
            // showed before.
            holder.tvDescribe.setText(descriptionList[position]["description"] as String)
            // The new watcher captures this call's position, so each edit goes to descriptionList
            // at that row. It is kept in the holder so the next bind can detach it.
            holder.describeWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    descriptionList[position]["description"] = s.toString()
                }
            }
            holder.tvDescribe.addTextChangedListener(holder.describeWatcher)

            //拍照
            val viewHolder = holder
            // A tap swaps the add-photo text for the grid and passes the grid and row index to the
            // registered PhotoAdded. With no listener set, only the visibility changes.
            holder.tvAddPhoto.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    viewHolder.tvAddPhoto.visibility = View.GONE
                    viewHolder.gvCharge.visibility = View.VISIBLE
                    photoAdded?.takePhotos(viewHolder.gvCharge,position)
                }
            })
        }

        return view
    }

     //选择破损程度
    @SuppressLint("ResourceType")
    private fun spinnerMassLossLevel(position: Int,spinner: Spinner, dataList: MutableList<String>) {
        // Gives the spinner a new adapter over this row's options and a listener bound to the row
        // position, so a recycled spinner writes to the row it now shows. Each selection stores
        // both the item text and its index in that row's map.
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dataList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // getItemAtPosition returns the entry from dataList, so the String cast holds as
                // long as the adapter is built from a MutableList<String>.
                selectedSpMassLossLevel[position]["selectedSpMassLossLevel"] = adapterView.getItemAtPosition(i) as String
                selectedSpMassLossLevel[position]["selectedSpMassLossLevelPosition"] = i
            }
        }
    }

    //选择破损类型
    private fun spinnerMassLossType(position: Int,spinner: Spinner, dataList: MutableList<String>) {
        // Binds the spinner the same way as spinnerMassLossLevel, storing into
        // selectedSpMassLossType.
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dataList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedSpMassLossType[position]["selectedSpMassLossType"] = adapterView.getItemAtPosition(i) as String
                selectedSpMassLossType[position]["selectedSpMassLossTypePosition"] = i
            }
        }
    }

    //选择破损位置
    private fun spinnerMassLossPosition(position: Int,spinner: Spinner, dataList: MutableList<String>) {
        // Binds the spinner the same way as spinnerMassLossLevel, storing into
        // selectedSpMassLossPosition.
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dataList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedSpMassLossPosition[position]["selectedSpMassLossPosition"] = adapterView.getItemAtPosition(i) as String
                selectedSpMassLossPosition[position]["selectedSpMassLossPositionPosition"] = i
            }
        }
    }

    //选择拟定处理意见
    private fun spinnerRecommendedTreatment(position: Int,spinner: Spinner, dataList: MutableList<String>) {
        // Binds the spinner the same way as spinnerMassLossLevel, storing into
        // selectedSpRecommendedTreatment.
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dataList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                selectedSpRecommendedTreatment[position]["selectedSpRecommendedTreatment"] = adapterView.getItemAtPosition(i) as String
                selectedSpRecommendedTreatment[position]["selectedSpRecommendedTreatmentPosition"] = i
            }
        }
    }

    /**
     * Appends one entry to every selection list for each row not yet covered, one per pass, and
     * nothing when every row has its entry. Entries already stored stay bound to the same indices.
     */
    fun setData(list : ArrayList<OtherBrandMassLossReportBean.EntityBean>){
        this.list = list
        // notifyDataSetChanged runs before the state lists grow, and each recursive pass calls it
        // again.
        notifyDataSetChanged()
        // Only descriptionList's size is checked, which holds because all five lists are appended
        // together. Trace: with 1 entry and 3 rows, passes add entries at indices 1 and 2, and the
        // third call returns here.
        if (descriptionList.size >= list.size) return
        var map = HashMap<String, Any>()
        map["selectedSpMassLossLevel"] = ""
        map["selectedSpMassLossLevelPosition"] = -1
        selectedSpMassLossLevel.add(map)

        map = HashMap()
        map["selectedSpMassLossType"] = ""
        map["selectedSpMassLossTypePosition"] = -1
        selectedSpMassLossType.add(map)

        map = HashMap()
        map["selectedSpMassLossPosition"] = ""
        map["selectedSpMassLossPositionPosition"] = -1
        selectedSpMassLossPosition.add(map)

        map = HashMap()
        map["selectedSpRecommendedTreatment"] = ""
        map["selectedSpRecommendedTreatmentPosition"] = -1
        selectedSpRecommendedTreatment.add(map)

        map = HashMap()
        map["description"] = ""
        descriptionList.add(map)
        setData(list)
    }

    /**
     * Caches one row view's children plus the watcher currently attached to its EditText, so a
     * later bind can remove that watcher.
     */
    private class ViewHolder{
        lateinit var gvCharge : GridView
        lateinit var tvDescribe : EditText
        lateinit var spMassLossLevel : Spinner
        lateinit var spMassLossType : Spinner
        lateinit var spMassLossPosition : Spinner
        lateinit var spRecommendedTreatment : Spinner
        lateinit var tvAddPhoto : TextView
        var describeWatcher : TextWatcher? = null
    }
    /**
     * Host callback for photos; it receives the row's GridView, made visible by the tap, and the
     * row index.
     */
    interface PhotoAdded{
        fun takePhotos(gv_charge: GridView,position: Int)
    }

    /**
     * Until this is called, the add-photo tap only toggles visibility.
     */
    fun setTakePhotoListener(photoAdded: PhotoAdded) {
        this.photoAdded = photoAdded
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are row positions, so an id follows the index and not the bean when the list
        // changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        // Counts bean rows only. The state lists can hold more entries, such as the seed entry
        // when the list is empty.
        return list.size
    }


}
