/*
 * Converts WeChat friend and message data to and from JSON and builds the outgoing JSON messages
 * for a peer. friendListToString writes its array under nearestContact and friendInfoToString
 * under friendlist. stringToFriendList and stringToWeChatFriendList read back exactly those keys
 * and field names. msgToString reads friend list text from the WeChatService SharedPreferences
 * under friendList and WeChatFriendList and parses it with those two readers. sendNewMsg and
 * msgToString also keep counters in that same preferences file: msgListSize for messages already
 * seen, and one unread count per sender user name.
 */
package com.draroren.ag35.remotekey.wx;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.seldeno.wechatlibrary.WeChatManager;
import com.seldeno.wechatlibrary.model.WeChatFriendInfo;
import com.seldeno.wechatlibrary.model.WeChatMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only, with no fields. Every JSONException raised inside is printed and swallowed,
 * so a caller gets partial output rather than an exception.
 */
public class JsonUtils {

    /**
     * Writes each friend as an object with eleven fields and wraps the array as nearestContact,
     * with code 0 and a fixed success message. The getter pYInitial becomes the key yInitial and
     * pYQuanPin becomes yQuanPin, which is what stringToFriendList reads. An empty list still
     * yields code 0 with an empty nearestContact array.
     */
    public static String friendListToString(ArrayList<WeChatFriendInfo> chatFriendInfos) {
        JSONObject contacts = new JSONObject();
        JSONArray nearestContacts = new JSONArray();
        for (int i = 0; i < chatFriendInfos.size(); i++) {
            String nickName = chatFriendInfos.get(i).getNickName();
            String userName = chatFriendInfos.get(i).getUserName();
            String pYInitial = chatFriendInfos.get(i).getpYInitial();
            String city = chatFriendInfos.get(i).getCity();
            String headImgUrl = chatFriendInfos.get(i).getHeadImgUrl();
            String province = chatFriendInfos.get(i).getProvince();
            String yQuanPin = chatFriendInfos.get(i).getpYQuanPin();
            String remarkName = chatFriendInfos.get(i).getRemarkName();
            int sex = chatFriendInfos.get(i).getSex();
            String signature = chatFriendInfos.get(i).getSignature();
            int type = chatFriendInfos.get(i).getType();
            JSONObject object = new JSONObject();
            try {
                object.put("nickName", nickName);
                object.put("userName", userName);
                object.put("remarkName", remarkName);
                object.put("headImgUrl", headImgUrl);
                object.put("yInitial", pYInitial);
                object.put("city", city);
                object.put("province", province);
                object.put("yQuanPin", yQuanPin);
                object.put("sex", sex);
                object.put("signature", signature);
                object.put("type", type);
                // The array put sits inside the same try as the field puts, so a friend whose
                // fields fail to serialize is left out rather than added half-filled.
                nearestContacts.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            contacts.put("code", 0);
            contacts.put("msg", "获取最近联系人成功");
            contacts.put("nearestContact", nearestContacts);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts.toString();
    }

    /**
     * Splits the friends into pages of at most 50 and builds one recvContactList message per page,
     * with iResult 0 and the page under args.contactlist. Unlike the other writers, it uses the
     * keys pyInitial and pinYinAll and leaves out sex and type, so stringToFriendList cannot read
     * this shape. An empty list gives zero pages and an empty result list.
     */
    public static ArrayList<JSONObject> requestContactList(ArrayList<WeChatFriendInfo> chatFriendInfos) {
        ArrayList<JSONObject> list = new ArrayList<>();
        // The page count is the ceiling of size / 50. For 120 friends, 120 / 50 = 2 with remainder
        // 20, so center becomes 3. For exactly 100 friends it stays 2.
        int center = chatFriendInfos.size() / 50;
        if (chatFriendInfos.size() % 50 != 0) {
            center = center + 1;
        }
        for (int j = 0; j < center; j++) {
            // A fresh object, array and args are built for each page, so no page carries entries
            // from another.
            JSONObject object = new JSONObject();
            JSONArray mContactList = new JSONArray();
            JSONObject args = new JSONObject();
            // Every page but the last ends at 50 * (j + 1), and the last runs to the list end.
            // With 120 friends the pages cover indexes 0-49, 50-99 and 100-119.
            int size = j == center - 1 ? chatFriendInfos.size() : 50 * (j + 1);
            for (int i = j * 50; i < size; i++) {
                String nickName = chatFriendInfos.get(i).getNickName();
                String userName = chatFriendInfos.get(i).getUserName();
                String pYInitial = chatFriendInfos.get(i).getpYInitial();
                String city = chatFriendInfos.get(i).getCity();
                String headImgUrl = chatFriendInfos.get(i).getHeadImgUrl();
                String province = chatFriendInfos.get(i).getProvince();
                String yQuanPin = chatFriendInfos.get(i).getpYQuanPin();
                String remarkName = chatFriendInfos.get(i).getRemarkName();
                String signature = chatFriendInfos.get(i).getSignature();
                int type = chatFriendInfos.get(i).getType();
                JSONObject info = new JSONObject();
                try {
                    info.put("nickName", nickName);
                    info.put("userName", userName);
                    info.put("remarkName", remarkName);
                    info.put("headImgUrl", headImgUrl);
                    info.put("pyInitial", pYInitial);
                    info.put("city", city);
                    info.put("province", province);
                    info.put("pinYinAll", yQuanPin);
                    info.put("signature", signature);
                    mContactList.put(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // modecode 3 with a SignalName and an args object is the message shape shared by
                // this method, msgToString and the three picture builders below.
                object.put("modecode", 3);
                object.put("SignalName", "recvContactList");
                args.put("iResult", 0);
                args.put("contactlist", mContactList);
                object.put("args", args);
                list.add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Uses the same per-friend layout as friendListToString, but stores the array under friendlist
     * with a different success message. stringToWeChatFriendList reads this shape back.
     */
    public static String friendInfoToString(ArrayList<WeChatFriendInfo> chatFriendInfos) {
        JSONObject contacts = new JSONObject();
        JSONArray friendlist = new JSONArray();
        for (int i = 0; i < chatFriendInfos.size(); i++) {
            String nickName = chatFriendInfos.get(i).getNickName();
            String userName = chatFriendInfos.get(i).getUserName();
            String pYInitial = chatFriendInfos.get(i).getpYInitial();
            String city = chatFriendInfos.get(i).getCity();
            String headImgUrl = chatFriendInfos.get(i).getHeadImgUrl();
            String province = chatFriendInfos.get(i).getProvince();
            String yQuanPin = chatFriendInfos.get(i).getpYQuanPin();
            String remarkName = chatFriendInfos.get(i).getRemarkName();
            int sex = chatFriendInfos.get(i).getSex();
            String signature = chatFriendInfos.get(i).getSignature();
            int type = chatFriendInfos.get(i).getType();
            JSONObject object = new JSONObject();
            try {
                object.put("nickName", nickName);
                object.put("userName", userName);
                object.put("remarkName", remarkName);
                object.put("headImgUrl", headImgUrl);
                object.put("yInitial", pYInitial);
                object.put("city", city);
                object.put("province", province);
                object.put("yQuanPin", yQuanPin);
                object.put("sex", sex);
                object.put("signature", signature);
                object.put("type", type);
                friendlist.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            contacts.put("code", 0);
            contacts.put("msg", "请求好友列表成功");
            contacts.put("friendlist", friendlist);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts.toString();
    }

    /**
     * Treats chatMsgs as a list that only grows by appending and returns only the entries beyond
     * the count stored as msgListSize. For example, with 3 stored and 5 passed in, indexes 3 and 4
     * go to msgToString and 5 is stored. If the list is not longer than the stored count,
     * including when it has shrunk, nothing is stored and an empty string is returned, not an
     * empty message.
     */
    public static String sendNewMsg(ArrayList<WeChatMsg> chatMsgs, Context context) {
        ArrayList<WeChatMsg> tmp = new ArrayList<>();
        //获取存储的消息条数
        SharedPreferences sp = context.getSharedPreferences("WeChatService", Context.MODE_PRIVATE);
        int size = sp.getInt("msgListSize", 0);
        int newMsgSize = chatMsgs.size();
        if (newMsgSize > size) {
            SharedPreferences.Editor editor = sp.edit();
            // The new count is saved before the conversion, so these messages are not returned
            // again on a later call, even if msgToString drops them from its output.
            editor.putInt("msgListSize", newMsgSize);
            editor.apply();
            for (int i = size; i < newMsgSize; i++) {
                tmp.add(chatMsgs.get(i));
            }
            return msgToString(tmp, context);
        }
        return "";
    }

    /**
     * Builds a recvNewMsg message whose msglist has one entry for each message with msgType "1"
     * and type 2 that was not sent by the current user. Names are resolved from the stored friend
     * lists, and each entry carries an unread count per sender. Other messages produce no entry,
     * but the wrapper is still returned, possibly with an empty msglist.
     */
    public static String msgToString(ArrayList<WeChatMsg> chatMsgs, Context context) {
        JSONObject msg = new JSONObject();
        JSONObject args = new JSONObject();
        JSONArray msgList = new JSONArray();
        // Opens, through the application context, the same WeChatService preferences file that
        // sendNewMsg and the unread counters use.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("WeChatService", Context.MODE_PRIVATE);
        for (int i = 0; i < chatMsgs.size(); i++) {
            WeChatMsg weChatMsg = chatMsgs.get(i);
            JSONObject object = new JSONObject();
            String content = weChatMsg.getContent();
            String createTime = weChatMsg.getCreateTime() + "";
            String fromUserName = weChatMsg.getFromUserName();
            String toUserName = weChatMsg.getToUserName();
            String msgType = weChatMsg.getMsgType();
            int type = weChatMsg.getType();
            boolean isTextMsg = "1".equals(msgType);
            // The current user is the name WeChatManager reports. The sender must be non-null,
            // since equals is called on it.
            boolean isMSgFromMe = fromUserName.equals(WeChatManager.getInstance().getUsername());
            // Both tests must hold before a message is processed at all; with non-short-circuit &
            // on booleans, the result matches &&.
            boolean isTextRecvMsg = isTextMsg & type == 2;
            if (isTextRecvMsg) {
                try {
                    //获取未读消息条数
                    int count = sp.getInt(fromUserName, 0);
                    // The recent-contact list is read and parsed again for every qualifying
                    // message. A missing entry parses to an empty list, so the lookup below finds
                    // nothing and no name keys are set.
                    String friendListString = sp.getString("friendList", null);
                    ArrayList<WeChatFriendInfo> friendList = stringToFriendList(friendListString);
                    object.put("msgState", 0);
                    // First lookup, in the recent contacts: the first entry with a matching user
                    // name supplies both the nickname and the remark name.
                    for (int j = 0; j < friendList.size(); j++) {
                        if (friendList.get(j).getUserName().equals(fromUserName)) {
                            object.put("strNickName", friendList.get(j).getNickName());
                            object.put("strRemarkName", friendList.get(j).getRemarkName());
                            break;
                        }
                    }

                    String WeChatFriendListString = sp.getString("WeChatFriendList", null);
                    ArrayList<WeChatFriendInfo> WeChatFriendList = stringToWeChatFriendList(WeChatFriendListString);
                    // Falls back to the full friend list only when both names are still empty.
                    // optString returns "" for an absent key, so this covers no match as well as a
                    // match whose names were both empty.
                    if (object.optString("strNickName", "").equals("") & object.optString("strRemarkName", "").equals("")) {
                        for (int j = 0; j < WeChatFriendList.size(); j++) {
                            if (WeChatFriendList.get(j).getUserName().equals(fromUserName)) {
                                object.put("strNickName", WeChatFriendList.get(j).getNickName());
                                object.put("strRemarkName", WeChatFriendList.get(j).getRemarkName());
                                break;
                            }
                        }
                    }

                    // When the current user sent the message, the other party is the recipient. So
                    // strUserName becomes toUserName, both names are reset to empty and looked up
                    // again by toUserName with the same two-list fallback.
                    boolean isTextSendMsg = isTextMsg & isMSgFromMe;
                    if (isTextSendMsg) {
                        //如果是消息发送者是自己，那么此时取对方是toUserName;
                        String fromUserNickName = "";
                        String fromRemarkName = "";
                        object.put("strUserName", toUserName);
                        object.put("strNickName", fromUserNickName);
                        object.put("strRemarkName", fromRemarkName);

                        for (int j = 0; j < friendList.size(); j++) {
                            if (friendList.get(j).getUserName().equals(toUserName)) {
                                object.put("strNickName", friendList.get(j).getNickName());
                                object.put("strRemarkName", friendList.get(j).getRemarkName());
                                break;
                            }
                        }
                        if (object.optString("strNickName", "").equals("") & object.optString("strRemarkName", "").equals("")) {
                            for (int j = 0; j < WeChatFriendList.size(); j++) {
                                if (WeChatFriendList.get(j).getUserName().equals(toUserName)) {
                                    object.put("strNickName", WeChatFriendList.get(j).getNickName());
                                    object.put("strRemarkName", WeChatFriendList.get(j).getRemarkName());
                                    break;
                                }
                            }
                        }
                    } else if (!isMSgFromMe) {
                        // A message from another user raises that sender's stored count by one
                        // before it is reported, so the first message gives unreadMessageCount 1
                        // and the next gives 2. apply updates the in-memory preferences at once,
                        // so a second message from the same sender in one batch reads the raised
                        // value.
                        count = count + 1;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(fromUserName, count);
                        editor.apply();
                        object.put("strUserName", fromUserName);
                    }
                    object.put("lastMessage", content);
                    object.put("lastMessageTime", createTime);
                    // Given the filters above, every entry that reaches msglist has msgType 1 and
                    // msgOrigin 0.
                    object.put("msgType", isTextMsg ? 1 : 0);
                    object.put("msgOrigin", isMSgFromMe ? 1 : 0);
                    object.put("unreadMessageCount", count);

                    // Only messages not sent by the current user are added to msglist.
                    if (!isMSgFromMe) {
                        msgList.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            args.put("msglist", msgList);
            msg.put("modecode", 3);
            msg.put("SignalName", "recvNewMsg");
            msg.put("args", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg.toString();
    }

    /**
     * Parses text in the friendListToString shape back into WeChatFriendInfo objects. A null
     * string gives an empty list. Every field is read with getString or getInt, so a missing key
     * throws JSONException at that entry: earlier friends are kept, and that entry and the rest
     * are dropped.
     */
    public static ArrayList<WeChatFriendInfo> stringToFriendList(String friendListString) {
        ArrayList<WeChatFriendInfo> chatFriendInfos = new ArrayList<>();
        if (friendListString != null) {
            try {
                JSONObject msg = new JSONObject(friendListString);
                JSONArray friendlist = new JSONArray(msg.getJSONArray("nearestContact").toString());
                for (int i = 0; i < friendlist.length(); i++) {
                    // Each element is cast to JSONObject; an element of another type throws
                    // ClassCastException, which this catch does not handle.
                    JSONObject jsonObject = (JSONObject) friendlist.get(i);
                    WeChatFriendInfo info = new WeChatFriendInfo();
                    info.setNickName(jsonObject.getString("nickName"));
                    info.setUserName(jsonObject.getString("userName"));
                    info.setHeadImgUrl(jsonObject.getString("headImgUrl"));
                    info.setRemarkName(jsonObject.getString("remarkName"));
                    info.setpYInitial(jsonObject.getString("yInitial"));
                    info.setCity(jsonObject.getString("city"));
                    info.setProvince(jsonObject.getString("province"));
                    info.setpYQuanPin(jsonObject.getString("yQuanPin"));
                    info.setSex(jsonObject.getInt("sex"));
                    info.setSignature(jsonObject.getString("signature"));
                    info.setType(jsonObject.getInt("type"));
                    chatFriendInfos.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chatFriendInfos;
    }

    /**
     * Parses exactly as stringToFriendList does, but reads the array under friendlist, the key
     * friendInfoToString writes. A null string gives an empty list.
     */
    public static ArrayList<WeChatFriendInfo> stringToWeChatFriendList(String weChatFriendlistString) {
        ArrayList<WeChatFriendInfo> chatFriendInfos = new ArrayList<>();
        if (weChatFriendlistString != null) {
            try {
                JSONObject msg = new JSONObject(weChatFriendlistString);
                JSONArray friendlist = new JSONArray(msg.getJSONArray("friendlist").toString());
                for (int i = 0; i < friendlist.length(); i++) {
                    JSONObject jsonObject = (JSONObject) friendlist.get(i);
                    WeChatFriendInfo info = new WeChatFriendInfo();
                    info.setNickName(jsonObject.getString("nickName"));
                    info.setUserName(jsonObject.getString("userName"));
                    info.setHeadImgUrl(jsonObject.getString("headImgUrl"));
                    info.setRemarkName(jsonObject.getString("remarkName"));
                    info.setpYInitial(jsonObject.getString("yInitial"));
                    info.setCity(jsonObject.getString("city"));
                    info.setProvince(jsonObject.getString("province"));
                    info.setpYQuanPin(jsonObject.getString("yQuanPin"));
                    info.setSex(jsonObject.getInt("sex"));
                    info.setSignature(jsonObject.getString("signature"));
                    info.setType(jsonObject.getInt("type"));
                    chatFriendInfos.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chatFriendInfos;
    }


    /**
     * Returns a recvQrcode JSONObject rather than a string. With a bitmap, iResult is 0 and img
     * holds the result of FileUtils.bitmap2String with argument 70. With null, iResult is -1 and
     * img is an empty string.
     */
    public static JSONObject requestQrCode(Bitmap qrcode) {
        JSONObject msg = new JSONObject();
        JSONObject args = new JSONObject();
        if (qrcode != null) {
            String s = FileUtils.bitmap2String(qrcode, 70);
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvQrcode");
                args.put("iResult", 0);
                args.put("img", s);
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvQrcode");
                args.put("iResult", -1);
                args.put("img", "");
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

    /**
     * Follows the same pattern as requestQrCode under recvHeadPicture. It also puts strUserName in
     * both outcomes, so even a -1 reply names the contact it was asked for.
     */
    public static JSONObject requestHeadPicture(Bitmap head, String username) {
        JSONObject msg = new JSONObject();
        JSONObject args = new JSONObject();
        if (head != null) {
            String s = FileUtils.bitmap2String(head, 70);
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvHeadPicture");
                args.put("iResult", 0);
                args.put("img", s);
                args.put("strUserName", username);
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvHeadPicture");
                args.put("iResult", -1);
                args.put("img", "");
                args.put("strUserName", username);
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Follows the same pattern as requestQrCode under recvLoginPicture, but calls bitmap2String
     * with 50 instead of 70.
     */
    public static JSONObject requestLoginPicture(Bitmap bitmap) {
        JSONObject msg = new JSONObject();
        JSONObject args = new JSONObject();
        if (bitmap != null) {
            String s = FileUtils.bitmap2String(bitmap, 50);
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvLoginPicture");
                args.put("iResult", 0);
                args.put("img", s);
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                msg.put("modecode", 3);
                msg.put("SignalName", "recvLoginPicture");
                args.put("iResult", -1);
                args.put("img", "");
                msg.put("args", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }
}
