/*
 * Shows the contacts in GetNumbers.lists as a checkable list through MyAdapter, and sends the
 * chosen phone numbers and names back to the activity that opened it. The select-all and cancel
 * buttons and row clicks all write to the adapter's static selection map, keyed by list position.
 * They also keep checkNum in step with it, and dataChanged shows that count. ok() reads the map,
 * joins the selected phones and names with commas, returns them in the result Intent under result
 * code GET_DXTXL and finishes; back returns the current strings the same way.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

public class ShowMobTxl extends Activity {
	private TextView tv_neirong;
	
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobtxl);
		
		listView = (ListView) findViewById(R.id.listView1);
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		tv_show = (TextView) findViewById(R.id.tv);
		tv_phonenumbers = (TextView) findViewById(R.id.tv_Number);
		sphonenumbers = "";
		initView();
		bt_selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空计数器
				checkNum = 0;
				// Marks every position selected in the shared map, then sets the counter straight
				// to the list size instead of counting up.
				for (int i = 0; i < GetNumbers.lists.size(); i++) {
					MyAdapter.getIsSelected().put(i, true);
				}
				// 数量设为list的长度
				checkNum = GetNumbers.lists.size();
				// 刷新listview和TextView的显示
				dataChanged();
			}
		});

		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < GetNumbers.lists.size(); i++) {
					// Only rows that are currently true are cleared and counted down, so checkNum
					// falls by the number that were selected.
					if (MyAdapter.getIsSelected().get(i)) {
						MyAdapter.getIsSelected().put(i, false);
						checkNum--;
					}
				}
				// 刷新listview和TextView的显示
				dataChanged();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 改变CheckBox的状态
				
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) arg1.getTag();
				// The ViewHolder comes from the row view's tag; after toggling, isChecked gives
				// the new state, which is stored under position arg2.
				holder.cb.toggle();
				// 将CheckBox的选中状况记录下来
				MyAdapter.getIsSelected().put(arg2, holder.cb.isChecked());
				// 调整选定条目
				if (holder.cb.isChecked() == true) {
					checkNum++;
				} else {
					checkNum--;
				}
			}
		});
	}

	private void initView() {
		checkNum=0;
		// The adapter wraps the same static list that the buttons and ok() loop over, so map keys
		// line up with list positions.
		adapter = new MyAdapter(GetNumbers.lists, this);
		listView.setAdapter(adapter);
	}

	// 刷新listview和TextView的显示
	private void dataChanged() {
		// 通知listView刷新
		adapter.notifyDataSetChanged();
		// TextView显示最新的选中数目
		tv_show.setText("已选中" + checkNum + "项");
	}
	
	private MyAdapter adapter; 
	private ListView listView;
	private Button bt_selectall;
	private Button bt_cancle;
	private int checkNum;
	private TextView tv_show;
	private TextView tv_phonenumbers;
	private String sphonenumbers;
	private String snames;
	public final int GET_DXTXL=5;
	public void ok(View v){
		Intent intent=new Intent(this,PALMainActivity.class);		
		// Reads the adapter's selection map, so rows scrolled off the screen count too.
		for(int i=0;i<GetNumbers.lists.size();i++){
			ContactMember contact=GetNumbers.lists.get(i);
			if(MyAdapter.getIsSelected().get(i)){
				// An empty string means this is the first selected entry, so no leading comma is
				// added; selecting phones A and B gives "A,B".
				if(sphonenumbers.length()>0){
					sphonenumbers=sphonenumbers+","+contact.contact_phone;
					snames=snames+","+contact.contact_name;
				}
				else{
					sphonenumbers=contact.contact_phone;
					snames=contact.contact_name;
				}
			}
		}
		intent.putExtra("selectednumbers", sphonenumbers);
		intent.putExtra("snames", snames);
		// The value 5 goes back as the result code; the caller tells this reply apart by that
		// code.
		setResult(GET_DXTXL, intent);
		
		finish();
	}
	@Override
	public void onBackPressed() {
		// Sends back whatever sphonenumbers and snames hold at this point, which is "" and null
		// unless ok() has already run.
		Intent intent=new Intent(this,PALMainActivity.class);
		intent.putExtra("selectednumbers", sphonenumbers);
		intent.putExtra("snames", snames);
		setResult(GET_DXTXL, intent);
		finish();
		super.onBackPressed();
	}
}
