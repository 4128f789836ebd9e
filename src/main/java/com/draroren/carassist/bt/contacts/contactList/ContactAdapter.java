/*
 * Lists contacts as a name plus one tappable line per phone number, and searches them by
 * phone-number substring. mOriginalContactItemList holds the full data and is the source of every
 * search; mContactItemList is what getCount, getItem and getView show, and publishResults swaps
 * it. Matches come back as clones whose numbers carry an HTML font tag around the match, which
 * getView renders through Html.fromHtml. Tapping a number calls it and clears the call pad when
 * CALL_PHONE is granted; otherwise it asks the hosting fragment for the permission.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.draroren.carassist.bt.common.CommonDialog;
import com.draroren.carassist.bt.contacts.R;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactItem> {
    /**
     * The list on screen: either the original list or the latest filter result.
     */
    private List<ContactItem> mContactItemList;
    private List<ContactItem> mOriginalContactItemList;

    private ContactFilter mFilter;
    private Fragment fragment;

    public ContactAdapter(Fragment fragment, int resource, List objects) {
        super(fragment.getContext(), resource, objects);
        this.fragment = fragment;
        // Strips spaces from the caller's list in place before it is kept, so searches match
        // digits regardless of spacing.
        formatContactListData(objects);
        mContactItemList = objects;
        mOriginalContactItemList = objects;
    }

    /**
     * 设置通讯录数据//设置通讯录数据源
     *
     * @param contactItemList
     */
    public void setContactData(List<ContactItem> contactItemList) {
        // Replaces both lists, which also drops any active filter result.
        formatContactListData(contactItemList);
        mContactItemList = contactItemList;
        mOriginalContactItemList = contactItemList;
    }


    /**
     * Gives a contact with no number list an empty one, so getView and the filter can iterate
     * without null checks, and removes spaces in place, e.g. "138 0000 1111" becomes
     * "13800001111".
     */
    private List<ContactItem> formatContactListData(List<ContactItem> contactItemList) {
        if (contactItemList == null) return new ArrayList<ContactItem>();
        for (ContactItem contactItem : contactItemList) {
            List<String> phoneNumberList = contactItem.phoneNumberList;
            if (phoneNumberList == null) {
                contactItem.phoneNumberList = new ArrayList<String>();
                continue;
            }
            for (int i = 0; i < phoneNumberList.size(); i++) {
                phoneNumberList.set(i, phoneNumberList.get(i).replace(" ", ""));
            }
        }
        return contactItemList;
    }

    /**
     * After a search this is the filtered list of clones, not the original data.
     */
    List<ContactItem> getContactItemList() {
        return mContactItemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactItem contactItem = getItem(position);
        // Inflating a fresh row each time means the number lines added below start from an empty
        // llPhoneNumber.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item, parent, false);
        final TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);
        final LinearLayout llPhoneNumber = (LinearLayout) view.findViewById(R.id.llPhoneNumber);
        tvContactName.setText(contactItem.contactName);

        if (contactItem.phoneNumberList.size() > 0) {
            for (int i = 0; i < contactItem.phoneNumberList.size(); i++) {
                String phoneNumber = contactItem.phoneNumberList.get(i);
                TextView tvPhoneNumber = new TextView(llPhoneNumber.getContext());
                tvPhoneNumber.setText(Html.fromHtml(phoneNumber));//可以处理文本中显示Html标签语言
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every line but the last gets a 35-pixel bottom margin; with three numbers, the
                // first two are spaced and the third is not.
                if (i != contactItem.phoneNumberList.size() - 1) {
                    params.setMargins(0, 0, 0, 35);
                }
                tvPhoneNumber.setLayoutParams(params);
                tvPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvPhoneNumber.setTextColor(view.getResources().getColor(R.color.textGray));
                tvPhoneNumber.setMaxLines(1);
                tvPhoneNumber.setEllipsize(TextUtils.TruncateAt.END);
                tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view holds the rendered Spanned text, so any highlight tags are gone
                        // and only the number is dialed.
                        String callPhone = ((TextView) v).getText().toString();
                        if (ActivityCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            PhoneUtils.callPhone(v.getContext(), callPhone, contactItem.contactName);
                            // Clears any half-typed number on the shared call pad after a call
                            // from the list.
                            CallPadView.getInstance(v.getContext()).clearDialNumber();

                        } else {
                            // True when the user has declined before; an explanation dialog then
                            // runs first and its action makes the request, otherwise the request
                            // goes straight out.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(),
                                    Manifest.permission.CALL_PHONE)) {
                                CommonDialog.show(fragment.getParentFragmentManager(), "需要拨打电话权限",
                                        "授予权限之后才能拨打电话", () -> fragment.requestPermissions(
                                                new String[]{Manifest.permission.CALL_PHONE}, 2023
                                        )
                                );
                            } else {
                                fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2023);
                            }
                        }
                    }
                });
                llPhoneNumber.addView(tvPhoneNumber);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the shown list, not the list handed to the superclass, so a filter changes the
        // row count.
        return mContactItemList.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return mContactItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every search goes through the same filter.
        if (mFilter == null) mFilter = new ContactFilter();
        return mFilter;
    }

    /**
     * 联系人搜索
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i("TAG", "pattern=" + constraint);
            FilterResults filterResults = new FilterResults();
            // An empty query restores the full list.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = mOriginalContactItemList;//没有过滤的内容，则使用源数据
                filterResults.count = mOriginalContactItemList.size();
            } else {
                String pattern = constraint.toString();

                List<ContactItem> filterList = new ArrayList<>();
                for (ContactItem contactItem : mOriginalContactItemList) {
                    if (isExist(contactItem, pattern)) {
                        // Each match is added as its clone, with the clone's number list passed
                        // through getSpannedString.
                        ContactItem newItem = contactItem.clone();
                        newItem.phoneNumberList = getSpannedString(newItem.phoneNumberList, pattern);
                        filterList.add(newItem);
                    }
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            Log.i("TAG", "pattern=" + constraint + " result count=" + filterResults.count);
            return filterResults;
        }

        private List<String> getSpannedString(List<String> phoneNumberList, String pattern) {
            for (int i = 0; i < phoneNumberList.size(); i++) {
                String phoneNumber = phoneNumberList.get(i);
                // Only the first occurrence in each number is wrapped, and numbers without the
                // pattern stay plain; e.g. "13800138000" with "0013" matches at index 3 and
                // becomes "138", the coloured "0013", then "8000".
                int index = phoneNumber.indexOf(pattern);
                if (index == -1) continue;
                StringBuffer str = new StringBuffer("<html><body>");
                str.append(phoneNumber.substring(0, index));
                str.append("<font color=\"#0078FF\">");
                str.append(pattern);
                str.append("</font>");
                str.append(phoneNumber.substring(index + pattern.length()));
                str.append("</body></html>");
                Log.d("TAG", "[getSpannedString] sb=" + str.toString());
                phoneNumberList.set(i, str.toString());
            }
            return phoneNumberList;
        }

        /**
         * 在contactItem中是否存在pattern
         *
         * @param contactItem
         * @param pattern
         * @return
         */
        private boolean isExist(ContactItem contactItem, String pattern) {
            // Only phone numbers are searched; a query that matches only the contact name finds
            // nothing.
            for (String phoneNumber : contactItem.phoneNumberList) {
                if ((phoneNumber.indexOf(pattern) != -1)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            Log.i("TAG", "filterResults count=" + filterResults.count);
            // Swaps the shown list; the original list is kept as the source for the next search.
            mContactItemList = (List<ContactItem>) filterResults.values;
            // An empty result invalidates the data instead of just signalling a change.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
