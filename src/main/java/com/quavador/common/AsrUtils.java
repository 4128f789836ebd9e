/*
 * Prunes the "slot" array of a JSON file in place: each slot whose "path" names a missing file is
 * dropped, and the file is rewritten only if at least one slot was dropped.
 */
package com.quavador.common;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsrUtils {

    public static void checkExpandFnValid(String expandFnPath) {
        try{
            if (!FileUtils.isFileExists(expandFnPath)) {
                Log.w("AsrUtils", "File is not exist! expandFnPath = " + expandFnPath);
                return;
            }
            JSONObject jsonObject = null;
            String expandFnInfo = FileIOUtils.readFile2String(FileUtils.getFileByPath(expandFnPath));

            JSONObject expandFnContent = new JSONObject(expandFnInfo);

            jsonObject = expandFnContent;

            JSONArray slotJsonArray = new JSONArray();
            // A file without a "slot" array gives null here, so length() throws and the outer
            // catch ends the check with the file untouched.
            JSONArray pastSlotJsonArray = jsonObject.optJSONArray("slot");
            boolean needUpdate = false;
            for (int s = 0; s < pastSlotJsonArray.length(); s++) {
                // A non-object element makes this cast throw, which likewise ends the whole check
                // without writing.
                JSONObject gramJson = (JSONObject) pastSlotJsonArray.get(s);
                String binPath = gramJson.optString("path");
                if (!FileUtils.isFileExists(binPath)) {
                    Log.w("AsrUtils", "File is not exist! binPath = " + binPath);
                    needUpdate = true;
                    continue;
                } else {
                    //符合要求的slot，加入数组
                    slotJsonArray.put(gramJson);
                    Log.w("AsrUtils", "exist:" + binPath);
                }
            }
            // Kept slots keep their order: with slots A, B, C where only B's file is missing, the
            // file is rewritten holding A and C.
            if (needUpdate) {
                //更新slot数组，再写回原文件
                jsonObject.remove("slot");
                jsonObject.put("slot", slotJsonArray);
                String info = jsonObject.toString();
                File myFilePath = new File(expandFnPath);
                FileWriter writer = null;
                try {
                    // Passing false means overwrite, so the pruned JSON replaces the whole file.
                    writer = new FileWriter(myFilePath, false);
                    writer.write(info);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeIO(writer);
                }
                Log.i("AsrUtils", "---write2File() expandFnPath:" + expandFnPath + ",data:" + info);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
