package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the company backend: spotCheck/* (on-site check, on-site damage report, entry
 * assessment). See {@link Backend}. Check items come from the table checkItems, each storage's trucks and
 * drivers from its loadingTasks; saved records go to spotChecks, spotCarDestroys and entryChecks with what was sent.
 */
class SpotCheckApi {

    static void register(Backend b) {
        b.on("spotCheck/inSpotCheck", req -> {
            b.user(req);
            return Backend.ok(checkLists(b, "checkName", "checkKind", "checkMoney", "checkUser"));
        });
        b.on("spotCheck/checkEntry", req -> {
            b.user(req);
            return Backend.ok(checkLists(b, "checkId", "checkName", "checkKind", "checkMoney", "checkUser",
                    "violationPenalty"));
        });
        b.on("spotCheck/saveSpotCheck", req -> {
            JsonObject user = b.user(req);
            storage(b, Backend.str(req, "storageName"));
            JsonArray content = req.has("content") ? req.getAsJsonArray("content") : new JsonArray();
            if (content.size() == 0) {
                throw new Backend.Refusal("检查内容不能为空");
            }
            for (JsonElement e : content) {
                String name = Backend.str(e.getAsJsonObject(), "checkName");
                if (b.find("checkItems", "checkName", name) == null) {
                    throw new Backend.Refusal("检查项" + name + "不存在");
                }
            }
            b.uploaded(Backend.str(req, "photo"));
            b.table("spotChecks").add(record(req, user));
            return Backend.ok();
        });
        b.on("spotCheck/saveCheckEntry", req -> {
            JsonObject user = b.user(req);
            storage(b, Backend.str(req, "storageName"));
            int money = 0;
            for (JsonElement e : req.has("content") ? req.getAsJsonArray("content") : new JsonArray()) {
                String id = Backend.str(e.getAsJsonObject(), "checkId");
                JsonObject item = b.find("checkItems", "checkId", id);
                if (item == null) {
                    throw new Backend.Refusal("考核项" + id + "不存在");
                }
                money += Integer.parseInt(Backend.str(item, "checkMoney"));
            }
            JsonObject entry = record(req, user);
            entry.add("photos", b.savePhotos(req.get("photos"), "spot_"));
            entry.addProperty("checkMoney", money);
            b.table("entryChecks").add(entry);
            return Backend.ok();
        });
        b.on("spotCheck/selectDisByVIN", req -> TransitDamageApi.byVin(b, req, car -> carEntity(b, car)));
        b.on("spotCheck/saveSpotCarDestroy", req -> {
            JsonObject user = b.user(req);
            JsonObject car = b.car(Backend.str(req, "vin"));
            if (Backend.str(req, "destoryPosition").isEmpty()) {
                throw new Backend.Refusal("质损部位不能为空");
            }
            JsonObject report = record(req, user);
            report.addProperty("vin", Backend.str(car, "vin"));
            report.add("photos", b.savePhotos(req.get("photos"), "spot_"));
            b.table("spotCarDestroys").add(report);
            return Backend.ok();
        });
    }

    /** checkList (with these keys) and storageList (each storage with the trucks and drivers of its loading tasks). */
    private static JsonObject checkLists(Backend b, String... keys) {
        JsonArray checkList = new JsonArray();
        for (JsonElement e : b.table("checkItems")) {
            JsonObject item = new JsonObject();
            for (String key : keys) {
                item.addProperty(key, Backend.str(e.getAsJsonObject(), key));
            }
            checkList.add(item);
        }
        JsonArray storageList = new JsonArray();
        for (JsonElement e : b.table("storages")) {
            String name = Backend.str(e.getAsJsonObject(), "storageName");
            JsonArray carNames = new JsonArray();
            JsonArray drivers = new JsonArray();
            for (JsonElement t : b.table("loadingTasks")) {
                JsonObject task = t.getAsJsonObject();
                if (name.equals(Backend.str(task, "storageName"))) {
                    if (!carNames.contains(task.get("carName"))) {
                        carNames.add(task.get("carName"));
                    }
                    if (!drivers.contains(task.get("truckDriverName"))) {
                        drivers.add(task.get("truckDriverName"));
                    }
                }
            }
            JsonObject storage = new JsonObject();
            storage.addProperty("storageNmae", name);
            storage.add("carNames", carNames);
            storage.add("truckDriverNames", drivers);
            storageList.add(storage);
        }
        JsonObject entity = new JsonObject();
        entity.add("checkList", checkList);
        entity.add("storageList", storageList);
        return entity;
    }

    private static JsonObject storage(Backend b, String name) {
        JsonObject storage = b.find("storages", "storageName", name);
        if (storage == null) {
            throw new Backend.Refusal("仓库" + name + "不存在");
        }
        return storage;
    }

    /** The damage form's car entity (TransitDamageApi.record) with the car's province and its storage's locations, as selectDisByVIN answers them. */
    private static JsonObject carEntity(Backend b, JsonObject car) {
        JsonObject storage = b.find("storages", "storageName", Backend.str(car, "storageName"));
        JsonObject entity = TransitDamageApi.record(b, car);
        entity.addProperty("rec_province", TranCarDestroyApi.province(b, Backend.str(car, "toCity")));
        entity.add("locationNos", storage == null ? new JsonArray() : storage.getAsJsonArray("locations").deepCopy());
        return entity;
    }

    /** What was sent, without the credentials, with who sent it and when. */
    private static JsonObject record(JsonObject req, JsonObject user) {
        JsonObject record = Backend.withoutCredentials(req);
        record.addProperty("user", Backend.str(user, "name"));
        record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return record;
    }
}
