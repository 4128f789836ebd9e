/*
 * Builds the contact list page: the inflated layout, a ListView backed by ContactAdapter, and a
 * side letter bar. Data comes from ContactListUtil.getPhoneList. The letter bar is wired two ways:
 * scrolling highlights the first visible contact's initial, and touching a letter jumps to the
 * first contact with that initial through a letter-to-position map. refreshContactData reloads the
 * provider data into the same adapter and rebuilds that map. Tapping a contact dials its first
 * number, or asks for CALL_PHONE first.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.draroren.carassist.bt.common.CommonDialog;
import com.draroren.carassist.bt.contacts.R;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.utils.PhoneUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactViewPage {
    private View mView;

    private String title = "联系人";
    private ListView lvContactList;
    private TextView tvLetter;
    private SortListView mSlvContact;
    /**
     * Upper-case initial letter to the first adapter index whose name starts with it; built from
     * the adapter list each time initLetterChangeListener runs.
     */
    private Map<String, Integer> mLetterToPosMap;
    private SortListView.OnTouchingLetterChangedListener letterChangedListener;
    private ContactAdapter mContactAdapter;

    /**
     * First visible index from the previous onScroll, used to skip redundant updates; it starts at
     * 0, so the bar is not updated until the list first moves off the top row.
     */
    private int lastFirstVisibleItem = 0;

    public ContactViewPage(Fragment fragment, LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the returned view itself.
        mView = inflater.inflate(R.layout.layout_contact_list, null);
        lvContactList = mView.findViewById(R.id.lvContactList);
        tvLetter = mView.findViewById(R.id.tvLetter);
        mSlvContact = mView.findViewById(R.id.slvContact);
        mSlvContact.setTextView(tvLetter);

        // Must run before initLetterChangeListener, which reads mContactAdapter created here.
        loadContactData(fragment);
        initLetterChangeListener();
    }

    /**
     * 加载通讯录数据
     */
    private void loadContactData(Fragment fragment) {
        List<ContactItem> contactItemList = com.draroren.carassist.bt.contacts.contactList.ContactListUtil.getInstance(mView.getContext()).getPhoneList();
        mContactAdapter = new ContactAdapter(fragment, R.layout.contact_list_item, contactItemList);
        lvContactList.setAdapter(mContactAdapter);
        // A transparent selector hides the default pressed highlight on rows.
        lvContactList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //i表示item下标
                ContactItem contactItem = (ContactItem) adapterView.getItemAtPosition(i);
                // The position can hold no item, in which case the tap is ignored.
                if (contactItem == null) {
                    return;
                }

                // With CALL_PHONE granted, the contact's first number is dialed and the call pad
                // digits are cleared, as in ContactListUtil.realCallPhone.
                if (ActivityCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    PhoneUtils.callPhone(mView.getContext(), contactItem.getFistPhoneNumber(), contactItem.contactName);
                    CallPadView.getInstance(mView.getContext()).clearDialNumber();
                } else {
                    // When Android reports that a rationale should be shown, the request is made
                    // from the confirm action of a CommonDialog; otherwise it is requested at
                    // once. Results go to the fragment's permission callback with request code
                    // 2023.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.CALL_PHONE)) {
                        CommonDialog.show(fragment.getParentFragmentManager(), "需要拨打电话权限", "授予权限之后才能拨打电话", () -> {
                            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2023);
                        });
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2023);
                    }
                }
            }
        });
        lvContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 首位滑位与上次相同，直接返回不刷新页面
                if (lastFirstVisibleItem == firstVisibleItem) {
                    return;
                }

                // 滑动侧边字母导航栏定位
                mSlvContact.setLetterChoose(getFirstVisiblePositionNameLetter());
                // Updated only after the letter is set, so the next scroll compares against the
                // row just handled.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 根据第一个可见项的内容，定义右侧字母导航栏的定位
     */
    private String getFirstVisiblePositionNameLetter() {
        // Returns "" when no letter can be derived.
        String firstVisibleLetter = "";
        int firstVisiblePos = lvContactList.getFirstVisiblePosition();
        // Takes pinyin of the name's first character only; if getSelling gives "zhang", the letter
        // is "Z".
        ContactItem firstContact = mContactAdapter.getItem(firstVisiblePos);
        try {
            String selling = CharacterParser.getSelling(firstContact.contactName.substring(0, 1));
            if (!TextUtils.isEmpty(selling)) {
                firstVisibleLetter = selling.substring(0, 1).toUpperCase();
            }
        } catch (Exception e) {
            // A null or empty name, or a null item, ends up here and leaves the letter as "".
            e.printStackTrace();
        }
        return firstVisibleLetter;
    }

    /**
     * 初始化右侧字母导航栏
     */
    private void initLetterChangeListener() {
        // 将字母数据位置映射保存到Map集合中
        mLetterToPosMap = new HashMap<>();
        // Rebuilt from scratch on each call, so stale letters from an earlier contact list do not
        // remain.
        List<ContactItem> contactItemList = mContactAdapter.getContactItemList();
        for (int i = 0; i < contactItemList.size(); i++) {
            ContactItem item = contactItemList.get(i);
            if (item.contactName == null || item.contactName.isEmpty()) {
                continue;
            }
            // Same first-character rule as getFirstVisiblePositionNameLetter, so scrolling and
            // touching agree on a contact's letter.
            String selling = CharacterParser.getSelling(item.contactName.substring(0, 1));
            if (!TextUtils.isEmpty(selling)) {
                String firstLetter = selling.substring(0, 1).toUpperCase();
                // Keeps only the first index seen for each letter, so touching "Z" jumps to the
                // top of the Z group.
                if (!mLetterToPosMap.containsKey(firstLetter)) {
                    mLetterToPosMap.put(firstLetter, i);
                }
            }
        }

        // 触摸侧边字母导航栏时，根据Map集合中的字母位置定位列表
        letterChangedListener = new SortListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only single-character letter strings are handled; anything else is ignored.
                if (TextUtils.isEmpty(s) || s.length() != 1) {
                    return;
                }
                String letter = s.toUpperCase();
                if (!mLetterToPosMap.containsKey(letter)) {
                    return;
                }
                int pos = mLetterToPosMap.get(letter);
                // A stored position may not match the list currently shown. This check keeps it
                // inside the current list.
                if (pos < 0 || pos >= mContactAdapter.getContactItemList().size()) {
                    return;
                }
                lvContactList.setSelection(pos);
            }
        };
        // Replaces any listener set by an earlier call, so the bar always uses the newest map.
        mSlvContact.setOnTouchingLetterChangedListener(letterChangedListener);
    }

    /**
     * Reloads from the provider through the shared ContactListUtil, which also refreshes the map
     * used for voice calls.
     */
    public void refreshContactData() {
        List<ContactItem> contactItemList = com.draroren.carassist.bt.contacts.contactList.ContactListUtil.getInstance(mView.getContext()).getPhoneList();
        mContactAdapter.setContactData(contactItemList);
        mContactAdapter.notifyDataSetChanged();
        // Rebuilt after the data change because positions in mLetterToPosMap refer to the old
        // list.
        initLetterChangeListener();
    }

    //====================
    //         get
    //====================

    public String getTitle() {
        return title;
    }

    public View getView() {
        return mView;
    }

    //====================
    //     对外调用
    //====================
    public void filterResult(String filterRule) {
        // Delegates to the adapter's Filter, which applies the rule asynchronously.
        mContactAdapter.getFilter().filter(filterRule);
    }

    public void showContactQuickBar() {
        mSlvContact.setVisibility(View.VISIBLE);
    }

    public void hideContactQuickBar() {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        mSlvContact.setVisibility(View.GONE);
    }
}
