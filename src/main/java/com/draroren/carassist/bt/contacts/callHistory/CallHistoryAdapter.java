/*
 * Backs the call-history ListView with CallHistoryItem rows that can be narrowed by a phone-number
 * substring. It keeps two list references: mOriginalHistoryList is the full data, and mHistoryList
 * is what getCount, getItem and getView actually read. After filtering, the list given to the
 * ArrayAdapter superclass therefore no longer drives the display. CallHistoryFilter searches the
 * full list and replaces mHistoryList with highlighted copies. getView renders numbers through
 * Html.fromHtml so that the markup shows as color.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.carassist.bt.contacts.R;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends ArrayAdapter<CallHistoryItem> {
    /**
     * Rows currently shown; publishResults swaps this list, and setCallHistoryData resets it to
     * the full data.
     */
    private List<CallHistoryItem> mHistoryList;
    /**
     * Full unfiltered data that each filter pass searches; filtering never modifies its items.
     */
    private List<CallHistoryItem> mOriginalHistoryList;
    private CallHistoryFilter mFilter;

    public CallHistoryAdapter(Context context, int resource, List callHistoryList) {
        super(context, resource, callHistoryList);
        this.mOriginalHistoryList = callHistoryList;
        this.mHistoryList = callHistoryList;
    }

    /**
     * Points both lists at the new data, which drops any active filter; it does not notify, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    public void setCallHistoryData(List<CallHistoryItem> lstData){
        this.mHistoryList = lstData;
        this.mOriginalHistoryList = lstData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallHistoryItem callHistoryItem = getItem(position);
        // A fresh row is inflated on every call and convertView is ignored. That is why the name
        // color only needs setting for missed and rejected calls: no recycled row can carry a
        // previous color.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.call_history_item,parent,false);
        TextView contactName=(TextView)view.findViewById(R.id.tvContactName);
        TextView phoneDesc=(TextView)view.findViewById(R.id.tvPhoneDesc);
        TextView phoneDateTime=(TextView)view.findViewById(R.id.tvCallDateTime);
        ImageView ivCallType=view.findViewById(R.id.ivCallType);
        // Missed calls reuse the incoming icon and rejected calls the outgoing one, and both also
        // get the highlight name color; unknown types hide the icon but keep its space.
        switch (callHistoryItem.callType){
            case CallLog.Calls.INCOMING_TYPE:
                ivCallType.setImageResource(R.drawable.contacts_incall);
                ivCallType.setVisibility(View.VISIBLE);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                ivCallType.setImageResource(R.drawable.contacts_outcall);
                ivCallType.setVisibility(View.VISIBLE);
                break;
            case CallLog.Calls.MISSED_TYPE:
                ivCallType.setImageResource(R.drawable.contacts_incall);
                ivCallType.setVisibility(View.VISIBLE);
                contactName.setTextColor(Color.parseColor("#ff0024"));
                break;
            case CallLog.Calls.REJECTED_TYPE:
                ivCallType.setImageResource(R.drawable.contacts_outcall);
                ivCallType.setVisibility(View.VISIBLE);
                contactName.setTextColor(Color.parseColor("#ff0024"));
                break;
            default:
                ivCallType.setVisibility(View.INVISIBLE);
                break;
        }
        // With no contact name the number becomes the title, rendered as HTML because a filtered
        // item's number may carry highlight markup.
        if(TextUtils.isEmpty(callHistoryItem.contactName)){
            contactName.setText(Html.fromHtml(callHistoryItem.phoneNumber));
            if(TextUtils.isEmpty(callHistoryItem.location)){
                phoneDesc.setVisibility(View.GONE);
            }else{
                phoneDesc.setVisibility(View.VISIBLE);
                phoneDesc.setText(callHistoryItem.location);
            }
        }else {
            contactName.setText(callHistoryItem.contactName);
            phoneDesc.setVisibility(View.VISIBLE);
            // The description is the location, a space, then the number, e.g. location X and
            // number 123 give "X 123"; with no location it is just the number.
            phoneDesc.setText(Html.fromHtml((TextUtils.isEmpty(callHistoryItem.location) ? "" : callHistoryItem.location+" ")+callHistoryItem.phoneNumber));
        }
        phoneDateTime.setText(callHistoryItem.phoneDateTime);

        return view;
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public CallHistoryItem getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever a filter shrinks the list.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so successive filter calls go through the same Filter
        // instance.
        if(mFilter==null){
            mFilter=new CallHistoryFilter();
        }
        return mFilter;
    }

    /**
     * 搜索过滤器
     */
    private class CallHistoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            Log.i("TAG","pattern="+prefix);
            FilterResults filterResults=new FilterResults();
            // Empty or null text restores the full list without copying.
            if(TextUtils.isEmpty(prefix)){
                filterResults.values=mOriginalHistoryList;
                filterResults.count=mOriginalHistoryList.size();
            }else {
                String pattern=prefix.toString();

                //如果是电话号码查找，直接忽略其他信息，毕竟上面也没有其他什么信息显示
                List<CallHistoryItem> lstData=new ArrayList<>();
                for (CallHistoryItem item:mOriginalHistoryList){
                    // This is a plain substring match on the number, so "800" matches
                    // "13800138000" anywhere, not only as a prefix.
                    int index=item.phoneNumber.indexOf(pattern);
                    if(index!=-1){//电话号码也出现在结果中
                        // The match is cloned so the highlight markup goes only into the filtered
                        // copy, and the full list keeps plain numbers for later searches.
                        CallHistoryItem callHistoryItem=item.clone();
                        callHistoryItem.phoneNumber=getSpannedString(callHistoryItem.phoneNumber,pattern);//将匹配上的数字高亮显示
                        lstData.add(callHistoryItem);
                    }
                }
                filterResults.values=lstData;
                filterResults.count =lstData.size();
            }

            Log.i("TAG","pattern="+prefix+" result count="+filterResults.count);
            return  filterResults;

        }

        //使用颜色显示字符串中找到的指定的关键字字符串,例如在123456中寻找3,则会返回 <html><body>12<font color="#0078FF">3</font>456</body></html>
        private String getSpannedString(String phoneNumber,String pattern){
            StringBuffer sb=new StringBuffer();
            sb.append("<html><body>");
            int index=phoneNumber.indexOf(pattern);
            // Only the first occurrence is wrapped: for "1212" and pattern "12" the leading "12"
            // is colored and the trailing one stays plain. The caller only calls this after a
            // match, so index is never -1 here.
            sb.append(phoneNumber.substring(0,index));
            sb.append("<font color=\"#0078FF\">");
            sb.append(pattern);
            sb.append("</font>");
            sb.append(phoneNumber.substring(index+pattern.length()));
            sb.append("</body></html>");
            Log.d("TAG","[getSpannedString] sb="+sb.toString());
            return sb.toString();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //重新赋值一下
            Log.i("TAG","filterResults count="+results.count);
            // performFiltering runs on the Filter's worker thread and this method on the UI
            // thread, so the visible list is only swapped here.
            mHistoryList=(List<CallHistoryItem>)results.values;
            // An empty result invalidates the data set instead of just signalling a change.
            if(results.count>0){
                notifyDataSetChanged();
            }else {
                notifyDataSetInvalidated();
            }

        }
    }

}
