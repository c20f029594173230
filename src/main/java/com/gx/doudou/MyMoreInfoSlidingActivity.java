/*
 * Lets the user choose which columns of each server-defined group they want, shown as an
 * always-expanded checklist, and posts the choices back. initData fetches the tree with the user's
 * openid and fills four parallel lists: group names, then per group the column IDs, names and
 * selected flags. The inner adapter reads those lists directly, and its checkboxes write the flags
 * back in place. The save button flattens IDs and flags into MySliding objects, serialises them
 * with Gson and posts them to the same URL. Button handlers are attached only after a load parses
 * successfully, and pDialog is shared by the load and save requests.
 */
package com.gx.doudou;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.MySliding;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoreInfoSlidingActivity extends BaseActivity {

	Button btnSave;
	Button btnReset;
	ExpandableListView lvSliding;
	List<String> lstGroup=new ArrayList<String>();
	/**
	 * Parallel to lstChildName and lstChildSelected: index [i][j] in all three is the same column,
	 * and index i matches lstGroup.get(i), so any add or remove must touch all of them together.
	 */
	List<List<String>> lstChildID=new ArrayList<List<String>>();
	List<List<String>> lstChildName=new ArrayList<List<String>>();
	List<List<Boolean>> lstChildSelected=new ArrayList<List<Boolean>>();
	/**
	 * Created for each request and set back to null in that request's onFinish.
	 */
	FlippingLoadingDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_more_info_sliding);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DisplaySearchBar=false;
		initViews();
		initData();
	}

	private void initViews(){
		lvSliding=(ExpandableListView) findViewById(R.id.lvSliding);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnReset=(Button)findViewById(R.id.btnReset);
		// The reset button stays hidden, although initEvents still attaches its handler.
		btnReset.setVisibility(View.INVISIBLE);
	}

	myAdapter mAdapter;
	/**
	 * Called only from the load callback, once the lists and adapter exist.
	 */
	private void initEvents() {
		lvSliding.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true consumes the row click, so selection changes only through the
				// checkbox listener in getChildView.
				return true;
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String szURL=URLs.BaseURL_Pub+URLs.BizTypeDetail_Sliding;
				List<MySliding> lstMySliding=new ArrayList<MySliding>();
				// Flattens the nested lists in group order, so groups with 2 and 3 columns give a
				// 5-element array of {id, sel} objects.
				for(int i=0;i<lstChildID.size();i++){
					for(int j=0;j<lstChildID.get(i).size();j++){
						MySliding sliding=new MySliding();
						sliding.id=lstChildID.get(i).get(j);
						sliding.sel=lstChildSelected.get(i).get(j);
						lstMySliding.add(sliding);
					}
				}
				Gson gson=new Gson();
				String szSliding=gson.toJson(lstMySliding);
				RequestParams params=new RequestParams();
				params.add("openid", common.MyQQ_OPENID);
				params.add("json", szSliding);
				pDialog=new FlippingLoadingDialog(MyMoreInfoSlidingActivity.this, "正在保存您的个人喜好，请稍等");
				pDialog.show();
				AsyncHttpClient client = new AsyncHttpClient();
				// The reply is expected as an object with err and msg: err 0 shows the message as
				// info and closes the screen; anything else shows it as an error and stays.
				client.post(szURL, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							if (json.getInt("err") == 0) {
								MyToast.ShowToastShort(mApplication, json.getString("msg"), R.drawable.ic_chat_info);
								MyMoreInfoSlidingActivity.this.finish();
							}
							else{
								MyToast.ShowToastShort(mApplication, json.getString("msg"), R.drawable.ic_chat_error);
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; onFinish still dismisses the
							// dialog.
							e.printStackTrace();
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure, so the dialog is always
						// dismissed here.
						pDialog.dismiss();
						pDialog=null;
					}
		        });
			}
		});
		
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Clears every flag in place, keeping each inner list's size so indexes stay
				// aligned with the IDs and names.
				for(int i=0;i<lstChildSelected.size();i++){
					for(int j=0;j<lstChildSelected.get(i).size();j++){
						lstChildSelected.get(i).set(j, false);
					}
				}
				mAdapter.notifyDataSetChanged();
				lvSliding.refreshDrawableState();
			}
		});                    
	}
	
	private void initData() {  // load data from server
	   pDialog=new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String szURL=URLs.BaseURL_Pub+URLs.BizTypeDetail_Sliding;
		RequestParams params=new RequestParams();
		params.add("openid", common.MyQQ_OPENID);
		client.get(szURL, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                try {
					// Expected shape: an array of {name, column:[{col_id, col_name, sel}]}. If
					// parsing throws partway, the groups already appended stay in the lists, but
					// no adapter is set and initEvents is not called.
					JSONArray jsonArray=new JSONArray(response);
					int i;
					for(i=0;i<jsonArray.length();i++){
						JSONObject json=(JSONObject) jsonArray.get(i);
						lstGroup.add(json.getString("name"));
						JSONArray js_arr=json.getJSONArray("column");
						List<String> lstCol_id=new ArrayList<String>();
						List<String> lstCol_name=new ArrayList<String>();
						List<Boolean> lstCol_selected=new ArrayList<Boolean>();
						for(int j=0;j<js_arr.length();j++){
							JSONObject js=(JSONObject)js_arr.get(j);
							lstCol_id.add(js.getString("col_id"));
							lstCol_name.add(js.getString("col_name"));
							if(js.getBoolean("sel"))
							lstCol_selected.add(true);
							else
						    lstCol_selected.add(false);
						}
						
						// All three lists are appended in the same step to keep the
						// [group][column] alignment.
						lstChildID.add(lstCol_id);
						lstChildName.add(lstCol_name);
						lstChildSelected.add(lstCol_selected);

					}
					mAdapter = new myAdapter(MyMoreInfoSlidingActivity.this);
					lvSliding.setAdapter(mAdapter);
					// With no indicator, every group expanded and group clicks consumed below,
					// groups can never be collapsed.
					lvSliding.setGroupIndicator(null);
					for(i=0;i<lstGroup.size();i++){
						lvSliding.expandGroup(i);
					}
					                                  
					lvSliding.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v,
								int groupPosition, long id) {
							return true;
						}
					});
					
					initEvents();//待所有数据加载和控件显示完毕，再加载触发数据，否则会崩溃
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            @Override
            	public void onFinish() {
            		super.onFinish();
            		pDialog.dismiss();
            		pDialog=null;
            	}
        });
	}

	/**
	 * Reads the activity's lists directly rather than copies, so edits through lstChildSelected
	 * show on the next getChildView call.
	 */
	public class myAdapter implements ExpandableListAdapter {

	    private Context context;

	    public myAdapter(Context context) {
	        this.context = context;
	    }

	    public void notifyDataSetChanged() {
	        mDataSetObservable.notifyChanged();
	    }
	    

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return lstChildName.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// IDs are plain positions: group i has ID i and child j has ID j, while both
			// combined-ID methods return 0.
			return childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
	        if (v == null) {
	           // Inflates a row only when the list offers no recycled view to reuse.
	           v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_sliding_group_item, null);
	        }
	        
	        TextView groupText = (TextView) v.findViewById(R.id.groupText);
	        groupText.setText(lstGroup.get(groupPosition));
            
	        CheckBox cb=(CheckBox)v.findViewById(R.id.groupCheckBox);
	        // The group layout has a checkbox that this screen always hides.
	        cb.setVisibility(View.GONE);    
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
	        if (v == null) {
	           v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_sliding_child_item, null);
	        }
	        TextView goodsName = (TextView) v.findViewById(R.id.goodsName);
	        String szGoodsName=lstChildName.get(groupPosition).get(childPosition);
	        goodsName.setText(szGoodsName);
	        CheckBox cb=(CheckBox)v.findViewById(R.id.childCheckBox);
	        // Removing the old listener first stops setChecked on a recycled row from writing this
	        // row's state into the flag of the row it last showed.
	        cb.setOnCheckedChangeListener(null);
	        cb.setChecked(lstChildSelected.get(groupPosition).get(childPosition));
	        // Final copies let the listener capture this row's position.
	        final int grp=groupPosition;
	        final int child=childPosition;
	        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes straight into the flag list that the save handler serialises.
					lstChildSelected.get(grp).set(child, isChecked);
				}
			});
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return lstChildName.get(groupPosition).size();
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return lstGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return lstGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return lstGroup.size()==0;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}
		
		private final DataSetObservable mDataSetObservable = new DataSetObservable();

	}
	
}
