/*
 * Builds one list of notices for the user: local reminders for today's not-yet-started actions,
 * followed by praise notices fetched from the server. Reminders come from the shared action list
 * of the action-group session manager. Each rebuild ends by sending the praise request, whose
 * callback appends to the same messageList and then tells the adapter to redraw. Creation runs
 * init, then initActionMessageList once the view exists, and pull-to-refresh repeats both. Tapping
 * a row opens the action screen with that row's id.
 */
package com.bk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.Message;
import com.ralvelia.business.model.Praise;
import com.ralvelia.business.model.net.SimpleUserAction;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.surfing.view.ListViewFrame;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_messageactionfragment extends BaseFragment implements ListViewFrame.IXListViewListener  {

    private ListViewFrame rListView;
    private List<ActionTarget> actionList;
    private ActionMessageListAdapter actionMessageAdapter;
    private List<ActionTarget> actionMessageList;
    private List<Message> messageList;
    /**
     * Minutes until each reminder fires, kept index-aligned with actionMessageList.
     */
    private List<Integer> fenzhong;
    private UserSessionManager userSessionManager;
    View rootView;
    private ActionGroupSessionManager actionGroupSessionManager;
    /**
     * Keeps only the date part, so any two times on the same day parse to the same midnight
     * instant; sdf below parses the full startTime timestamp.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat tdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Maps user id to the praiser's display data; the whole map is replaced whenever a praise
     * response carries userInfo.
     */
    private Map<Integer,SimpleUserAction> userInfo = new HashMap<Integer, SimpleUserAction>();
    /**
     * Replaced, not merged, when the response has praiseList; otherwise it keeps its previous
     * contents.
     */
    private List<Praise> praiseList = new ArrayList<Praise>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because initDianZan sends this manager's IMEI as the sid parameter.
        userSessionManager = BaseApplication.getUserSessionManager();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bk_fragment_message_action, container,false);
        rListView = (ListViewFrame) rootView.findViewById(R.id.list);
        actionMessageAdapter = new ActionMessageListAdapter(getActivity());
        
        // Only pull-to-refresh is used; loading more is switched off, matching the empty
        // onLoadMore.
        rListView.setPullLoadEnable(false);
        rListView.setAdapter(actionMessageAdapter);
        rListView.setXListViewListener(this);
        // The list is rebuilt every time the view is created.
        initActionMessageList();

        return rootView;
    }
    
    
    private void init(){
        // Needs getActivity() to be non-null, which holds during onCreate.
        Constants.myImei=((TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE)).getDeviceId();
        
        actionGroupSessionManager=BaseApplication.getActionGroupSessionManager();
        // The manager's list is used as returned, so refresh calls init again to pick up a new
        // list.
        actionList=actionGroupSessionManager.getActionList();
        actionMessageList=new ArrayList<ActionTarget>();
        messageList=new ArrayList<Message>();
        fenzhong=new ArrayList<Integer>();
    }
    private void initActionMessageList(){
        // All three lists are cleared together to keep them index-aligned; praise rows are dropped
        // too and come back through initDianZan's callback.
        actionMessageList.clear();
        messageList.clear();
        fenzhong.clear();
        Date dateNow=new Date();
        Date tempDate = null;
        try {
          // Formatting now and parsing it back truncates it to midnight, so it compares equal to a
          // startTime on the same day parsed with df.
          tempDate = df.parse(df.format(dateNow));
        } catch (ParseException e1) {
          e1.printStackTrace();
        }
        for(int i=0;i<actionList.size();i++){
          Date date=null;
          try {
            // With the date-only pattern, parsing reads the leading yyyy-MM-dd of startTime and
            // ignores the time that follows.
            date = df.parse(actionList.get(i).startTime);
          } catch (ParseException e) {
            e.printStackTrace();
          }

            // A reminder is considered only for actions that start today and have status 0.
            if(date.getTime()==tempDate.getTime()&&actionList.get(i).status==0){
                try {
                    // The gap in ms is start time, minus the lead minutes, minus now; e.g. start
                    // 15:00, remaindTime 10, now 14:30 gives 20 minutes (1,200,000 ms), while at
                    // 14:55 the gap is negative and the action is skipped.
                    long diff=sdf.parse(actionList.get(i).startTime).getTime()-actionList.get(i).remaindTime*60*1000-dateNow.getTime();
                    if(diff>0){
                      actionMessageList.add(actionList.get(i));
                      // Integer division truncates, so 119,999 ms becomes 1 minute.
                      fenzhong.add((int) (diff/60/1000));
                      Message message=new Message(0, actionList.get(i).id , actionList.get(i).name, "该行动将在"+(int) (diff/60/1000)+"分钟后提醒");
                      messageList.add(message);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent after the reminders are built so that praise rows land after the reminder rows.
        initDianZan();
    }
  private void initDianZan(){
    RequestParams params = new RequestParams();
    params.put("sid", userSessionManager.getImei());
    HttpUtil.post("user/getActionPraises", params, newDianzanCallback());
  }
  private void reLogin(){
    RequestParams params = new RequestParams();
    params.put("sid", userSessionManager.getImei());
    HttpUtil.post("site/loginByUUID", params, newLoginCallback());
  }
  private JsonHttpResponseHandler newDianzanCallback() {
    return new JsonHttpResponseHandler() {
      @Override
      public void onFinish() {
        // 请求失败时也停止下拉刷新
        rListView.stopRefresh();
        super.onFinish();
      }
      
      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.i("action", response+"");
        Gson gson = new Gson();
        try {
          // A missing data object throws JSONException, which is caught below; the adapter is
          // still notified.
          if (!response.getJSONObject("data").isNull("praiseList")) {
            JSONArray groupArray=response.getJSONObject("data").getJSONArray("praiseList");
            Type praiseListType = new TypeToken<ArrayList<Praise>>() {}.getType();
            // Gson maps each array element onto a Praise by field name.
            praiseList = (List<Praise>) gson.fromJson(groupArray.toString(), praiseListType);
          }
          if (!response.getJSONObject("data").isNull("userInfo")) {
            JSONObject userInfoObject=response.getJSONObject("data").getJSONObject("userInfo");
            // Gson turns the object's string keys into Integer keys for this map type.
            userInfo = gson.fromJson(userInfoObject.toString(), new TypeToken<Map<Integer,SimpleUserAction>>() {}.getType());
            
          }
          if (praiseList.size()>0) {
            for (int j = 0; j < praiseList.size(); j++) {
              SimpleUserAction user=userInfo.get(praiseList.get(j).userId);
              // Type 1 marks a praise row; reminder rows use type 0.
              // A praiser missing from userInfo shows as 有人.
              Message message=new Message(1, praiseList.get(j).id , praiseList.get(j).name, (user != null ? user.name : "有人")+"给您的这个行动点了赞");
              messageList.add(message);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Runs even after a JSON error, so the list shows whatever reminders and praises were
        // collected.
        actionMessageAdapter.notifyDataSetChanged();
        rListView.stopRefresh();
      }
    };
  }
  private JsonHttpResponseHandler newLoginCallback() {
    return new JsonHttpResponseHandler() {
      @Override
      public void onFinish() {
        super.onFinish();
      }
      
      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Any JSON success response triggers the praise fetch again, without reading its body.
        initDianZan();
      }
    };
  }
    


    private void initActionList(){
        rListView.stopRefresh();
    }
    /**
     * Public entry that does the same as pull-to-refresh: re-reads the shared list and rebuilds.
     */
    public void refresh() {
        init();
        initActionMessageList();
    }
    /**
     * Reads the fragment's messageList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class ActionMessageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity mContext;
        String body;

        public ActionMessageListAdapter(Activity context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {

            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call and never stored as a tag, so the views are looked
            // up on every bind.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message, parent, false);
            }
            holder.item_message=(RelativeLayout) convertView.findViewById(R.id.item_message);
            // The listener is set again on each bind, so a recycled row opens the item at its
            // current position.
            holder.item_message.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActionActivity.class);
                    // Reminder rows carry the action's id; praise rows carry the praise's id.
                    intent.putExtra("actionId", messageList.get(position).id);
                    startActivityForResult(intent, 0);
                    
                }
            });
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            initView(holder, position);
            return convertView;
        }

        public void initView(ViewHolder holder, final int position) {
            
            holder.title.setText(messageList.get(position).title);
            holder.content.setText(messageList.get(position).message);
        }
    }

    static class ViewHolder {
        RelativeLayout item_message;
        TextView title;
        TextView content;
    }
    @Override
    public void onRefresh() {
        init();
        initActionMessageList();
    }
    @Override
    public void onLoadMore() {
      
    }
}
