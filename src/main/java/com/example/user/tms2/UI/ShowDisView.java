/*
 * Shows the items of one record passed in by the starting Intent. DisNumber is displayed as a
 * heading, and DisDetail, a JSON string, is parsed once in onCreate into the rows of a ShowDisItem
 * list. Each dataList element becomes a map carrying a 1-based row number and a readable scan
 * state.
 */
package com.example.user.tms2.UI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms2.ItemAdapter.ShowDisItem;
import com.example.user.tms2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDisView  extends AppCompatActivity {

    private ListView list;
    private ArrayList<HashMap<String, Object>> listData=new ArrayList<>();
    private ShowDisItem listItemAdapter  ;
    private  String DisNumber;
    private  String StrDisDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dis_view);
        Intent intent = getIntent();
        StrDisDetail=intent.getStringExtra("DisDetail");
        DisNumber=intent.getStringExtra("DisNumber");
        // init must run first, because LoadDateView sets the adapter on list, which init looks up.
        init();

        LoadDateView();

    }

    private void init(){
        list = (ListView) findViewById(R.id.list_Number);
        TextView disistr=findViewById(R.id.disStr);
        disistr.setText(DisNumber);
        Button btn_Back=findViewById(R.id.btn_go_back);
        //给返回按钮添加事件监听器
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseView();
            }
        });
    }



    private void LoadDateView(){
        try {
            JSONObject jsonObject=new JSONObject(StrDisDetail);
            JSONArray jsonArray=jsonObject.getJSONArray("dataList");

            // An empty dataList is only logged; the list still gets an adapter, with no rows.
            if(jsonArray.length()==0){
                Log.v("返回结构为空","返回结构为空");
            }else{

                for(int i=0;i<jsonArray.length();i++){

                    JSONObject jsonObject1=jsonArray.getJSONObject(i);

                    String vin=jsonObject1.optString("vin");
                    String toCity=jsonObject1.optString("toCity");
                    String dealerName=jsonObject1.optString("dealerName");
                    String carTypeName=jsonObject1.optString("carTypeName");
                    String isScan=jsonObject1.optString("isScan");//是否扫描;0:未扫描；1：已扫描
                    // i is zero-based, so the third element is numbered "3".
                    String rowNumber=Integer.toString(i+1);//标记次数

                    //由于数据需要加载出用于展示，只好做成HashMap
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    // Only "0" and "1" are translated; any other value, including "" for a missing
                    // key, is shown unchanged.
                    if(isScan.equals("0")){
                        isScan="未扫描";
                    }else if(isScan.equals("1")){
                        isScan="已扫描";
                    }

                    map.put("vin", vin);//vin码，
                    map.put("toCity", toCity);
                    map.put("dealerName", dealerName);
                    map.put("carTypeName", carTypeName);
                    map.put("isScan", isScan);
                    map.put("ID", rowNumber);//序号

                    listData.add(map);
                }

            }

        } catch (JSONException e) {
            // On a parse failure the method returns before creating the adapter, so the list is
            // left without one.
            e.printStackTrace();
            return;
        }


        //   新建适配器
        listItemAdapter=new ShowDisItem(this, listData);
        list.setAdapter(listItemAdapter);
    }

    private void CloseView(){
       finish();
    }

    }
