/*
 * Turns JSON text into lesson data and converts between JSON and hash maps. parseBIT walks a
 * "resources" array and an "events" array and reads each item's integer "type". It hands the
 * item's own JSON to the matching BIT parse method and appends the result to the BIT's lists in
 * array order. The int constants are the type codes that those switches test. The map helpers use
 * Gson and build a fresh Gson or parser on every call, so calls share no state.
 */
package me.evtatia.app.model.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.evtatia.app.util.LogUtil;

public class ParseUtil {

    //0文本,1图片,2音频,3视频,4和弦,5调弦器,6五线谱
    public static final int ResourceType_Text = 0;
    public static final int ResourceType_Image = 1;
    public static final int ResourceType_Audio = 2;
    public static final int ResourceType_Video = 3;
    public static final int ResourceType_Chord = 4;
    public static final int ResourceType_Tuner = 5;
    public static final int ResourceType_Stave = 6;
    /**
     * Codes 7 and 8 take the same path in parseBIT; both are parsed as BITResource_VideoStave.
     */
    public static final int ResourceType_VideoStaveInternal = 7;
    public static final int ResourceType_VideoStaveExternal = 8;
    /**
     * Codes 9 to 11 have no case in parseBIT's resource switch, so resources of these types are
     * not added to the BIT.
     */
    public static final int ResourceType_Marker = 9;          //标记时间轴
    public static final int ResourceType_BlueTooth = 10;       //外接设备
    public static final int ResourceType_BranchTimeline = 11; //分支时间轴


    //BIT支持的事件类型:
    //显示指定视图:Show,隐藏指定视图:Hidden,播放媒体:Play,暂停媒体:Pause
    //滚动:Scroll,拖拽:Drag,切换时间轴:SetIndex
    //调弦器数据:TunerData,和弦编辑器数据:ChordData,五线谱数据:StaveData,
    public static final int BITEventType_Show = 1;
    public static final int BITEventType_Hidden = 2;
    public static final int BITEventType_Play = 3;
    public static final int BITEventType_Pause = 4;
    public static final int BITEventType_Scroll = 5;
    /**
     * Drag (6) has no case in parseBIT's event switch, so Drag events are left out of the BIT.
     */
    public static final int BITEventType_Drag = 6;
    public static final int BITEventType_SetIndex = 7;
    public static final int BITEventType_TunerData = 8;
    public static final int BITEventType_ChordData = 9;
    public static final int BITEventType_StaveData = 10;
    public static final int BITEventType_Recognize = 11;
    public static final int BITEventType_BranchTimeline = 12; //切换分支的事件

    /**
     * Returns null for null or empty input. Otherwise it returns a BIT whose lists start empty, so
     * an object without "resources" or "events" still yields a BIT with empty lists. Malformed
     * JSON, a top level that is not an object, or an item without "type" makes the Gson calls
     * throw, and nothing here catches it.
     */
    public static BIT parseBIT(String bitStr) {
        BIT bit = null;
        if (!TextUtils.isEmpty(bitStr)) {
            bit = new BIT();
            bit.resources = new ArrayList<>();
            bit.events = new ArrayList<>();

            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(bitStr).getAsJsonObject();

            JsonArray resourcesArray = json.getAsJsonArray("resources");
            // getAsJsonArray gives null when the key is absent, and in that case the loop is
            // skipped.
            if (resourcesArray != null)
                {//解析资源数据
                int resourcesLen = resourcesArray.size();
                for (int i = 0; i < resourcesLen; i++) {
                    JsonElement resourcesItem = resourcesArray.get(i);
                    JsonObject resourcesItemObject = resourcesItem.getAsJsonObject();
                    // Every item must carry an integer "type". A code with no case below matches
                    // nothing and the item is dropped; for example, type 10 adds nothing.
                    int type = resourcesItemObject.get("type").getAsInt();
                    // The whole item, not just its "data", is serialized again, so each BIT parse
                    // method reads the full item from its own JSON string.
                    String resourceJson = resourcesItem.toString();
                    switch (type) {
                        case ResourceType_Text:
                        case ResourceType_Image:
                        case ResourceType_Audio:
                        // Codes 0 to 3 share this branch, and the list receives the object
                        // returned by BIT.ResourceSample.parse.
                        case ResourceType_Video: {
                            BIT.ResourceSample resourceSample = new BIT.ResourceSample();
                            resourceSample.type = type;
                            resourceSample.id = resourcesItemObject.get("id").getAsInt();
                            resourceSample.name = resourcesItemObject.get("name").getAsString();
                            BIT.SampleData sampleData = new BIT.SampleData();
                            JsonObject dataObject = resourcesItemObject.get("data").getAsJsonObject();
                            sampleData.url = dataObject.get("url").getAsString();
                            resourceSample.data = sampleData;

                            BIT.ResourceSample resourceSample2 = BIT.ResourceSample.parse(resourceJson);
                            if (resourceSample2 != null) {
                                LogUtil.logError("Sample____________");
                            }

                            bit.resources.add(resourceSample2);
                        }

                        break;
                        case ResourceType_Chord: {
                            BIT.BITResource_Chord resource = BIT.BITResource_Chord.parse(resourceJson);
                            bit.resources.add(resource);
                        }

                        break;
                        case ResourceType_Tuner: {
                            BIT.BITResource_Tuner resource = BIT.BITResource_Tuner.parse(resourceJson);
                            bit.resources.add(resource);
                        }
                        break;
                        case ResourceType_Stave: {
                            BIT.BITResource_Stave resource = BIT.BITResource_Stave.parse(resourceJson);
                            bit.resources.add(resource);
                        }
                        break;
                        case ResourceType_VideoStaveInternal:
                        case ResourceType_VideoStaveExternal: {
                            BIT.BITResource_VideoStave resource = BIT.BITResource_VideoStave.parse(resourceJson);
                            bit.resources.add(resource);
                        }
                        break;
                    }
                }
            }



            //解析事件
            JsonArray eventsArray = json.getAsJsonArray("events");
            if (eventsArray != null) {
                int eventsLen = eventsArray.size();
                for (int i = 0; i < eventsLen; i++) {
                    JsonElement eventsItem = eventsArray.get(i);
                    JsonObject eventsItemObject = eventsItem.getAsJsonObject();
                    // This is the same dispatch as for resources: the integer "type" picks the BIT
                    // event parser, and the event list keeps the array's order.
                    int type = eventsItemObject.get("type").getAsInt();
                    String resourceJson = eventsItem.toString();
                    switch (type) {
                        case BITEventType_Show: {
                            BIT.BITEvent_Show show = BIT.BITEvent_Show.parse(resourceJson);
                            bit.events.add(show);
                        }
                        break;
                        case BITEventType_Hidden: {//2
                            BIT.BITEvent_Hidden hidden = BIT.BITEvent_Hidden.parse(resourceJson);
                            bit.events.add(hidden);
                        }
                        break;
                        case BITEventType_Play: {
                            BIT.BITEvent_Play play = BIT.BITEvent_Play.parse(resourceJson);
                            bit.events.add(play);
                        }
                        break;
                        case BITEventType_Pause: {
                            BIT.BITEvent_Pause pause = BIT.BITEvent_Pause.parse(resourceJson);
                            bit.events.add(pause);
                        }
                        break;
                        case BITEventType_Scroll: {
                            BIT.BITEvent_Scroll scroll = BIT.BITEvent_Scroll.parse(resourceJson);
                            bit.events.add(scroll);
                        }
                        break;
                        case BITEventType_SetIndex: {
                            BIT.BITEvent_SetIndex resource = BIT.BITEvent_SetIndex.parse(resourceJson);
                            bit.events.add(resource);
                        }
                        break;
                        case BITEventType_TunerData: {
                            BIT.BITEvent_TunerData resource = BIT.BITEvent_TunerData.parse(resourceJson);
                            bit.events.add(resource);
                        }
                        break;
                        case BITEventType_ChordData: {
                            BIT.BITEvent_ChordData resource = BIT.BITEvent_ChordData.parse(resourceJson);
                            bit.events.add(resource);
                        }
                        break;
                        case BITEventType_StaveData: {
                            BIT.BITEvent_StaveData resource = BIT.BITEvent_StaveData.parse(resourceJson);
                            bit.events.add(resource);
                        }
                        break;
                        case BITEventType_Recognize: {
                            BIT.BITEvent_SetRecognize resource = BIT.BITEvent_SetRecognize.parse(resourceJson);
                            bit.events.add(resource);
                        }
                        break;
                        case BITEventType_BranchTimeline: {
                            BIT.BITEvent_BranchTimeline resource = BIT.BITEvent_BranchTimeline.parse(resourceJson);
                            bit.events.add(resource);
                        }

                        break;
                    }
                }
            }


            // The finished BIT is serialized back to JSON and written to the log at error level
            // when that text is non-empty.
            Gson bitGson = new Gson();
            String mediaBean = bitGson.toJson(bit);
            if (!TextUtils.isEmpty(mediaBean)) {
                    LogUtil.logError(mediaBean);
            }
        }
        return bit;
    }


    /**
     * Returns null for null or empty input. Gson's default handling of Object values applies, so
     * numbers come back as Double and nested objects become maps. For example, {"id":3} maps "id"
     * to 3.0.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> parse(String jsonStr) {
        HashMap<String, Object> map = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            map = gson.fromJson(jsonStr, type);
        }

        return map;
    }

    /**
     * Works like parse, but registers a deserializer for HashMap that returns getMap's result,
     * where each value stays a raw JsonElement. Null or empty input gives null.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> parse1(String jsonStr) {
        HashMap<String, Object> map = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
                @Override
                public HashMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                        context) {
                    HashMap map = new HashMap();
                    return getMap(json);
                }
            }).create();
            map = gson.fromJson(jsonStr, type);
        }

        return map;
    }

    /**
     * Copies the top-level entries of a JSON object into a new map without converting the values.
     * For example, {"a":1} maps "a" to a JsonPrimitive, and nested objects stay JsonObjects.
     * Throws if json is not an object.
     */
    public static HashMap getMap(JsonElement json) {

        Set<Map.Entry<String, JsonElement>> entrys = json.getAsJsonObject().entrySet();
        HashMap map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : entrys) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * A null map gives "" while an empty map gives "{}", so the two cases stay distinguishable in
     * the output.
     */
    public static String stringMapToJson(HashMap<String, String> map) {
        String ret = "";
        if (map != null) {
            Gson gson = new Gson();
            ret = gson.toJson(map);
        }
        return ret;
    }

    /**
     * Follows the same null and empty rules as stringMapToJson; Gson writes each Object value
     * according to its runtime type.
     */
    public static String mapToJson(HashMap<String, Object> map) {
        String ret = "";
        if (map != null) {
            Gson gson = new Gson();
            ret = gson.toJson(map);
        }
        return ret;
    }

}
