/*
 * Lists four fixed questions about connecting a Bluetooth glucose meter and uploading its data,
 * with a back button in the title bar. initMview must run before initMData, because initMData sets
 * the adapter and click listener on the ListView that initMview looks up.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;

public class InstrucActivity extends BaseActivity {

    private ListView listView;

    /**
     * Row texts shown in order through item_simple; the list position is not used anywhere else.
     */
    String[] datas = new String[]{"如何连接血糖仪？", "连接多个血糖仪时，如何选择血糖仪？",
            "如何上传血糖数据？", "无法连接血糖仪怎么处理"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruc);
        initMview();
        initMData();

    }

    private void initMData() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_simple, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(InstrucActivity.this, DetaislInstrucActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initMview() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("蓝牙血糖仪器使用说明");

        listView = (ListView) findViewById(R.id.instruc_listview);
    }
}
