/*
 * Shows one saved assessment record as a list of label and answer rows. onCreate reads the record,
 * its type and its title from the launching intent, builds the header, and then fetches the
 * question definitions for that type. dealResult rebuilds listS from the response and rebuilds
 * stringList from the record's own content string. The adapter pairs each stringList entry with
 * its matching definition through findValue each time a row is bound. The right-hand button passes
 * the same extras to the add screen to start a new assessment, then closes this one.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PingGuType;
import com.selrovia.hospital.bean.YaChuangPingGuBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HealthAssessmentDetailsActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.progressBar)
	ProgressBar progressBar;

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;

	@ViewInject(R.id.btn_right)
	private TextView btn_right;
	/**标题*/
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	/**
	 * Assessment type from the intent; it picks the title format and is sent as the pingguType
	 * query parameter.
	 */
	private int pingguType;
	/**
	 * Record being shown; its content string supplies the rows, and its name, score, level and
	 * blood sugar value feed the header and the placeholders.
	 */
	private YaChuangPingGuBean yaChuangPingGuBean;
	private MyTitleRecyclerView myTitleRecyclerView;
	/**
	 * Question definitions; findValue matches each entry's English name against the content keys.
	 */
	private List<PingGuType> listS=new ArrayList<>();
	private String title;
	@ViewInject(R.id.recyclerview)
	private PulltoRefreshRecyclerView recyclerview;
	private String uid;
	/**
	 * Intent extra key holding a JSON array of definitions that seeds listS before the first
	 * fetch.
	 */
	public static final String jsonSearch="jsonSearch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthassessmentdetails);
		// Fields must be injected before initTitle and initAdapter touch the views.
		x.view().inject(this);
		// initTitle runs first because it sets pingguType and uid, which getData puts into the
		// URL, and initAdapter must create the adapter before any response reaches
		// dismissProgressBar.
		initTitle();
		initAdapter();
		getData();
	}

	private void getData() {
		progressBar.setVisibility(View.VISIBLE);
		// initTitle sets uid to an empty string, so the query ends with an empty uid parameter.
		String url= ReqUrl.patientInHospitalApi_getPingguContents+"?pingguType="+pingguType+"&uid="+uid;
		sendGetData(url);
	}

	@Override
	public void dealResult(String tag, int code, String msg, String info, String url) {
		// Both lists are cleared before parsing, so a failed request leaves the list empty rather
		// than showing stale rows.
		listS.clear();
		stringList.clear();
		if(code==1){
			parseData(info);
		}else {
			ToastUtil.showToast(HealthAssessmentDetailsActivity.this,StringUtils.getString(msg),Toast.LENGTH_SHORT);
		}
		// Runs on success and failure alike, so the adapter is refreshed and the pull indicator
		// and spinner are cleared.
		dismissProgressBar();
	}

	private void parseData(String info) {
		Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy h:mm:ss a").create();
		List<PingGuType> list=gson.fromJson(info,  new TypeToken<ArrayList<PingGuType>>(){}.getType());
		if(list!=null) {
			listS.addAll(list);
			// Rows come from the intent's record, not from the response; the response only
			// supplies the definitions that label them, and rows are built only when it parsed to
			// a non-null list.
			initMap(yaChuangPingGuBean.getContent());
		}
	}

	@Override
	public void dismissProgressBar() {
		// Labels are looked up at bind time, so a rebind is needed after listS or stringList
		// change.
		myTitleRecyclerView.notifyDataSetChanged();
		recyclerview.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
	}

	protected void initTitle()
	{
	    String string = "";
		if(getIntent() != null){
			// Defaults to 0 when absent, which falls to the plain title format below.
			pingguType = getIntent().getIntExtra("pingguType",0);
			yaChuangPingGuBean=(YaChuangPingGuBean) getIntent().getSerializableExtra("bean");
			title=getIntent().getStringExtra("title");
			string = StringUtils.getString(yaChuangPingGuBean.getName());
			uid="";
		}
		// Types 1, 3, 7 and 8 show the score in red followed by 分 and the level. For example,
		// title X, name Y, score 12 and level Z render as X-Y (12分Z) with 12分 in red, since
		// Html.fromHtml applies the font tag.
		if(pingguType==1||pingguType==3||pingguType==7||pingguType==8) {
			String title1 = StringUtils.getString(title) + "-" + string + " (<font color='#ff0000'>" + StringUtils.getString(yaChuangPingGuBean.getScore()) + "分</font>" + StringUtils.getString(yaChuangPingGuBean.getLevel()) + ")";
			tv_title_name.setText(Html.fromHtml(title1));
		}else {
			String title1 = StringUtils.getString(title) + "-" + string;
			tv_title_name.setText(title1);
		}
		
		btn_right.setText("重新评估  ");
		btn_right.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initAdapter(){
		// Definitions loaded here from jsonSearch are replaced once the first response arrives,
		// because dealResult clears listS.
		listS.clear();
		if(getIntent()!=null){
			if(getIntent().hasExtra(jsonSearch)){
				String str=getIntent().getStringExtra(jsonSearch);
				Type type=new TypeToken<ArrayList<PingGuType>>(){}.getType();
				List<PingGuType> list=new Gson().fromJson(str,type);
				if(list!=null) {
					listS.addAll(list);
				}
			}
		}
		// Pulling down reloads the definitions; the mode set below allows only pull-from-start, so
		// there is no paging.
		recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				getData();
			}
		});
		myTitleRecyclerView=new MyTitleRecyclerView();
		recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A one-column grid lays the rows out as a vertical list.
		recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(this,1));
		recyclerview.getRefreshableView().setAdapter(myTitleRecyclerView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_back:
				finish();
				break;
			case R.id.btn_right:
				// Starts a fresh assessment with the same record, type and title, and finishes
				// this screen so that back does not return to these details.
				Intent intent=new Intent(HealthAssessmentDetailsActivity.this,HealthAssessAddActivity.class);
				intent.putExtra("bean",yaChuangPingGuBean);
				intent.putExtra("pingguType",pingguType);
				intent.putExtra("title",title);
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * Rows parsed from the record's content, one per key/value pair, in the order they appear.
	 */
	private List<Item> stringList = new ArrayList<>();
	/**
	 * Parses the content as flat key:value pairs by stripping braces and quotes, then splitting on
	 * commas and colons. For example, {"a":"1.3#12","b":""} becomes a:1.3#12,b: and yields the
	 * rows (a, 1.3#12) and (b, 未选择), because split drops the trailing empty string and leaves one
	 * element. A pair with more than one colon matches neither branch and is added with an empty
	 * key and value. On an exception, the rows already added stay.
	 */
	public void initMap(String content) {
		if (content == null || content.equals("")) {
			return;
		}
		try {
			content = content.replace("{", "");
			content = content.replace("}", "");
			content = content.replace("\"", "");
			String[] strings = content.split(",");
			for (int i = 0; i < strings.length; i++) {
				String[] keyToValue = strings[i].split(":");
				String key = "";
				String value = "";
				if (keyToValue.length == 1) {
					key = keyToValue[0];
					value = "未选择";
				} else if (keyToValue.length == 2) {
					key = keyToValue[0];
					value = keyToValue[1];
				}
				Item item = new Item(key, value);
				stringList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {label, text} from the first definition whose English name equals the row key; when
	 * none matches, both entries stay null.
	 */
	private String[] findValue(Item item) {
		String[] value = new String[2];
		for (int i = 0; i < listS.size(); i++) {
			PingGuType pingGuType = listS.get(i);
			if (StringUtils.getString(pingGuType.getEnglishName()).equals(item.key)) {
				value[0] = StringUtils.getString(pingGuType.getChinaName());
				// A label containing the blank placeholder gets the record's blood sugar value
				// written into it when that value is non-empty, and the row text is cleared
				// instead of showing the raw value.
				if (value[0].contains("____________")) {
					if (!StringUtils.getString(yaChuangPingGuBean.getYcbloodsugarvalue()).equals("")) {
						value[0] = value[0].replace("____________", "  " + yaChuangPingGuBean.getYcbloodsugarvalue() + "  ");
					}
					value[1]="";
				} else {
					value[1] = item.value;
				}
				// With an answer list, the row text is rebuilt from the chosen answers and
				// overwrites the text set above. The raw value is split on dots into selections,
				// and each selection is split on # into an answer id and an optional fill-in; for
				// example, 1.3#12 selects ids 1 and 3 and puts "  12  " into answer 3's blank.
				if (pingGuType.getAnswer() != null) {
					StringBuffer stringBuffer = new StringBuffer();
					int count = 1;
					// Output follows the definition's answer order, not the order of the
					// selections.
					for (PingGuType.AnswerBean answerBean : pingGuType.getAnswer()) {
						boolean isFinded = false;
						String yayouzhi = "";
						String[] strings = item.value.split("\\.");
						for (String string : strings) {
							String[] strings1 = string.split("#");
							if (strings1.length > 0) {
								if (strings1[0].equals(answerBean.getAnswerId())) {
									isFinded = true;
									if (strings1.length > 1) {
										yayouzhi = strings1[1];
									}
									break;
								}
							}
						}
						if (isFinded) {
							String content = answerBean.getAnswercontent();
							if (!yayouzhi.equals("")) {
								content = answerBean.getAnswercontent().replace("____________", "  " + yayouzhi + "  ");
							}
							// count runs from 1 over matched answers, and a newline follows each
							// one unless count equals the number of selections; so when every
							// selection matches, the last line has no trailing newline.
							if (count == strings.length) {
								stringBuffer.append(content);
							} else {
								stringBuffer.append(content+"\n");
							}
							count++;
						}
					}
					value[1] = stringBuffer.toString();
				}
				// Stops at the first matching definition.
				break;
			}
		}
		return value;
	}

	/**
	 * One row per stringList entry; labels are resolved on every bind, so changes to listS appear
	 * only after notifyDataSetChanged.
	 */
	class MyTitleRecyclerView extends RecyclerView.Adapter<HolderView> {

		@Override
		public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflating with a null parent means the item layout's own layout_* attributes on its
			// root are not applied.
			View view = View.inflate(HealthAssessmentDetailsActivity.this, R.layout.adapter_healthassessmentdetails, null);
			return new HolderView(view);
		}

		@Override
		public void onBindViewHolder(HolderView holder, int position) {
			Item item = stringList.get(position);
			String strings[] = findValue(item);
			holder.biaoti.setText(StringUtils.getString(strings[0]));
			holder.neirong.setText(StringUtils.getString(strings[1]));

		}

		@Override
		public int getItemCount() {
			return stringList.size();
		}
	}

	class HolderView extends RecyclerView.ViewHolder
	{

		public HolderView(View itemView) {
			super(itemView);
			biaoti = (TextView) itemView.findViewById(R.id.biaoti);
			neirong = (TextView) itemView.findViewById(R.id.neirong);
		}
		TextView biaoti,neirong;
	}

	/**
	 * One parsed content pair; value is the raw selection string that findValue decodes.
	 */
	class Item {
		String key;
		String value;

		public Item(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

}
