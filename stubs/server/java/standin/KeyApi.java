package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the company backend: keyManager/*, epass/*. See {@link Backend}.
 * Keys (table keys) are 在库 with a storage and a location from keyLocations, or 出库. A key goes out
 * to a key-out task (keyOutTasks: driver, truck, cars), and that writes the driver's pass (epasses),
 * which epass/* show: straight away when the driver has only one, else by storage.
 */
class KeyApi {

    static void register(Backend b) {
        b.on("keyManager/keyToStorage", req -> {
            b.user(req);
            JsonObject entity = new JsonObject();
            entity.add("storageNames", b.storageNames());
            entity.add("inStorageTpyes", b.table("keyInStorageTypes").deepCopy());
            return Backend.ok(entity);
        });
        b.on("keyManager/getlocationNo", req -> {
            b.user(req);
            String storageName = text(req, "storageName");
            JsonArray locations = locations(b, storageName);
            inStorageType(b, text(req, "inStorageType"));
            JsonArray codeList = new JsonArray();
            for (JsonElement e : locations) {
                if (keyAt(b, storageName, e.getAsString()) == null) {
                    codeList.add(e.getAsString());
                }
            }
            JsonObject reply = Backend.ok();
            reply.add("codeList", codeList);
            return reply;
        });
        b.on("keyManager/confirmInStorage", req -> {
            b.user(req);
            String vin = text(req, "vin");
            b.car(vin);
            if (keyInStorage(b, vin) != null) {
                throw new Backend.Refusal("车架号" + vin + "的钥匙已在库");
            }
            String storageName = text(req, "storageName");
            String locationNo = text(req, "locationNo");
            inStorageType(b, text(req, "inStorageType"));
            if (locationNo.isEmpty()) {
                throw new Backend.Refusal("请选择库位");
            }
            if (!locations(b, storageName).contains(new JsonPrimitive(locationNo))) {
                throw new Backend.Refusal("库位" + locationNo + "不在" + storageName);
            }
            if (keyAt(b, storageName, locationNo) != null) {
                throw new Backend.Refusal("库位" + locationNo + "已有钥匙");
            }
            if (text(req, "inScanDate").isEmpty()) {
                throw new Backend.Refusal("请先确认车架号");
            }
            JsonObject key = new JsonObject();
            key.addProperty("vin", vin);
            key.addProperty("storageName", storageName);
            key.addProperty("locationNo", locationNo);
            for (String k : new String[]{"inStorageType", "inUser", "inRemark", "inScanDate"}) {
                key.addProperty(k, text(req, k));
            }
            key.addProperty("state", "在库");
            b.table("keys").add(key);
            return Backend.ok();
        });
        b.on("keyManager/selectOutKey", req -> {
            b.user(req);
            String vin = text(req, "vin");
            b.car(vin);
            JsonObject key = keyInStorage(b, vin);
            if (key == null) {
                throw new Backend.Refusal("车架号" + vin + "的钥匙不在库");
            }
            JsonObject task = null;
            for (JsonElement e : b.table("keyOutTasks")) {
                if (e.getAsJsonObject().getAsJsonArray("vins").contains(new JsonPrimitive(vin))) {
                    task = e.getAsJsonObject();
                }
            }
            if (task == null) {
                throw new Backend.Refusal("车架号" + vin + "没有钥匙出库任务");
            }
            JsonObject driver = b.find("users", "mobile", Backend.str(task, "driverMobile"));
            JsonObject entity = new JsonObject();
            entity.addProperty("storageName", Backend.str(key, "storageName"));
            entity.addProperty("outKeyType", Backend.str(task, "outKeyType"));
            entity.addProperty("driverName", Backend.str(driver, "name"));
            entity.addProperty("carName", Backend.str(task, "carName"));
            entity.addProperty("driverTelphone", Backend.str(driver, "mobile"));
            entity.addProperty("taskNo", Backend.str(task, "taskNo"));
            return Backend.ok(entity);
        });
        b.on("keyManager/confirmOutStorage", req -> {
            b.user(req);
            JsonObject task = b.find("keyOutTasks", "taskNo", text(req, "taskNo"));
            if (task == null) {
                throw new Backend.Refusal("出库任务" + text(req, "taskNo") + "不存在");
            }
            if (text(req, "outKeyType").isEmpty()) {
                throw new Backend.Refusal("请选择出库类型");
            }
            String storageName = text(req, "storageName");
            List<String> vins = new ArrayList<>();
            List<JsonObject> keys = new ArrayList<>();
            List<String> dates = new ArrayList<>();
            JsonArray sent = req.has("vins") && req.get("vins").isJsonArray() ? req.getAsJsonArray("vins") : new JsonArray();
            for (JsonElement e : sent) {
                String vin = text(e.getAsJsonObject(), "vin");
                if (vins.contains(vin)) {
                    continue;
                }
                b.car(vin);
                JsonObject key = keyInStorage(b, vin);
                if (key == null || !Backend.str(key, "storageName").equals(storageName)) {
                    throw new Backend.Refusal("车架号" + vin + "的钥匙不在" + storageName);
                }
                if (!task.getAsJsonArray("vins").contains(new JsonPrimitive(vin))) {
                    throw new Backend.Refusal("车架号" + vin + "不在任务" + Backend.str(task, "taskNo") + "中");
                }
                vins.add(vin);
                keys.add(key);
                dates.add(text(e.getAsJsonObject(), "outScanDate"));
            }
            if (vins.isEmpty()) {
                throw new Backend.Refusal("请选择要出库的钥匙");
            }
            JsonArray passVins = new JsonArray();
            for (int i = 0; i < keys.size(); i++) {
                JsonObject key = keys.get(i);
                key.addProperty("state", "出库");
                key.addProperty("outScanDate", dates.get(i));
                for (String k : new String[]{"outKeyType", "outUser", "taskNo"}) {
                    key.addProperty(k, text(req, k));
                }
                passVins.add(vins.get(i));
            }
            JsonObject pass = new JsonObject();
            pass.addProperty("storageName", storageName);
            pass.addProperty("driverMobile", Backend.str(task, "driverMobile"));
            pass.addProperty("taskNo", Backend.str(task, "taskNo"));
            pass.addProperty("carName", Backend.str(task, "carName"));
            pass.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            pass.add("vins", passVins);
            b.table("epasses").add(pass);
            return Backend.ok();
        });
        b.on("epass/intoEpass", req -> {
            JsonObject user = b.user(req);
            List<JsonObject> passes = new ArrayList<>();
            for (JsonElement e : b.table("epasses")) {
                if (Backend.str(e.getAsJsonObject(), "driverMobile").equals(Backend.str(user, "mobile"))) {
                    passes.add(e.getAsJsonObject());
                }
            }
            JsonObject entity = passes.size() == 1 ? pass(b, passes.get(0), user) : pass(b, null, user);
            entity.add("storages", b.storageNames());
            return Backend.ok(entity);
        });
        b.on("epass/scanQRcode", req -> {
            JsonObject user = b.user(req);
            String storageName = text(req, "storageName");
            if (storageName.isEmpty()) {
                throw new Backend.Refusal("请选择仓库");
            }
            locations(b, storageName);
            JsonObject found = null;
            for (JsonElement e : b.table("epasses")) {
                JsonObject pass = e.getAsJsonObject();
                if (Backend.str(pass, "driverMobile").equals(Backend.str(user, "mobile"))
                        && Backend.str(pass, "storageName").equals(storageName)) {
                    found = pass;
                }
            }
            if (found == null) {
                throw new Backend.Refusal("您在" + storageName + "没有通行证");
            }
            JsonObject entity = pass(b, found, user);
            entity.add("storages", b.storageNames());
            return Backend.ok(entity);
        });
    }

    /** A request member as text; the app sends an unset value as the text null. */
    private static String text(JsonObject o, String key) {
        String s = Backend.str(o, key).trim();
        return s.equals("null") ? "" : s;
    }

    /** The key locations of a storage; refuses an empty or unknown storage. */
    private static JsonArray locations(Backend b, String storageName) {
        if (storageName.isEmpty()) {
            throw new Backend.Refusal("请选择仓库");
        }
        JsonObject row = b.find("keyLocations", "storageName", storageName);
        if (row == null) {
            throw new Backend.Refusal("仓库" + storageName + "不存在");
        }
        return row.getAsJsonArray("locationNos");
    }

    private static void inStorageType(Backend b, String type) {
        if (!b.table("keyInStorageTypes").contains(new JsonPrimitive(type))) {
            throw new Backend.Refusal("请选择入库类型");
        }
    }

    private static JsonObject keyInStorage(Backend b, String vin) {
        for (JsonElement e : b.table("keys")) {
            JsonObject key = e.getAsJsonObject();
            if (Backend.str(key, "vin").equals(vin) && Backend.str(key, "state").equals("在库")) {
                return key;
            }
        }
        return null;
    }

    private static JsonObject keyAt(Backend b, String storageName, String locationNo) {
        for (JsonElement e : b.table("keys")) {
            JsonObject key = e.getAsJsonObject();
            if (Backend.str(key, "storageName").equals(storageName) && Backend.str(key, "locationNo").equals(locationNo)
                    && Backend.str(key, "state").equals("在库")) {
                return key;
            }
        }
        return null;
    }

    /** The pass as the pass card reads it: header and its cars (empty header, no vins when pass is null). */
    private static JsonObject pass(Backend b, JsonObject pass, JsonObject driver) {
        JsonObject entity = new JsonObject();
        JsonArray vins = new JsonArray();
        if (pass != null) {
            for (JsonElement v : pass.getAsJsonArray("vins")) {
                JsonObject car = b.car(v.getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("vin", v.getAsString());
                row.addProperty("carTypeName", Backend.str(car, "carTypeName"));
                row.addProperty("carColor", Backend.str(car, "carColor"));
                vins.add(row);
            }
        }
        entity.addProperty("storageName", Backend.str(pass, "storageName"));
        entity.addProperty("driverName", pass == null ? "" : Backend.str(driver, "name"));
        entity.addProperty("driverTelphone", pass == null ? "" : Backend.str(driver, "mobile"));
        entity.addProperty("createTime", Backend.str(pass, "createTime"));
        if (pass != null) {
            entity.add("vins", vins);
        }
        return entity;
    }
}
