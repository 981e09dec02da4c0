/*
 * Reads a comma-separated list from the "key" property of the testsend.properties asset and shows
 * it twice: raw in a text view, and split into one row per entry in a list. getData opens and
 * parses the asset each time it is called, and onCreate calls it twice. Tapping a row reads that
 * row's entry.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.myapplication.BaseApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SendChatRoomActivity extends AppCompatActivity {

    private TextView textView;
    public static final int SENDCHATROOMACTIVITY2CHATACTIVITY=1200;
    private ListView listView;



    private static final String TAG = "SendChatRoomActivity---";

    private List<String> datas  ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_chat_room);
        textView=(TextView)findViewById(R.id.tv_sendRoomId);
        textView.setText("-----"+getData());
        datas=new ArrayList<String>();
        // Splits on commas, so "a,b" becomes the two rows "a" and "b".
        for (String str:getData().split(",")){
            datas.add(str);
        }
        listView=(ListView) findViewById(R.id.send_chatRoomId_listView);
        listView.setAdapter(new ArrayAdapter(this,R.layout.item_simple,datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String rooId = datas.get(position);
            }
        });
    }

    /**
     * Loads the asset through the application context and closes the stream even when parsing
     * fails. Any exception is printed, and the property is then read from whatever was loaded,
     * which gives null if the key is absent.
     */
    public String  getData(){
        Properties p=new Properties();
        try{
            Context mContext = BaseApplication.getApplication();
            AssetManager am = mContext.getAssets();
            InputStream in = am.open("testsend.properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return p.getProperty("key");
    }

}
