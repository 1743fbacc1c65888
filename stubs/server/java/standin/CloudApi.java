package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the company backend: cloud/*. See {@link Backend}.
 * A car in the cloud warehouse has cloudState 在库 and a cloudLocation (from cloudLocations); a scan is a
 * pending row of cloudScans (id, vin, type 入库/出库, guid) until confirmCloud books it; confirmMaintain
 * keeps a record in maintenances with the photos it stores in uploadDir.
 */
class CloudApi {

    static final String IN = "入库";
    static final String OUT = "出库";
    static final String IN_CLOUD = "在库";

    static void register(Backend b) {
        b.on("cloud/intoCloud", req -> {
            JsonObject user = b.user(req);
            String type = type(req);
            JsonArray dataList = new JsonArray();
            for (JsonObject row : pending(b, user, type)) {
                dataList.add(entity(row));
            }
            return Backend.okList(dataList);
        });
        b.on("cloud/scanCloud", req -> {
            JsonObject user = b.user(req);
            String type = type(req);
            JsonObject car = b.car(Backend.str(req, "vin"));
            String vin = Backend.str(car, "vin");
            for (JsonObject row : pending(b, null, type)) {
                if (vin.equals(Backend.str(row, "vin"))) {
                    throw new Backend.Refusal("车辆" + vin + "已扫描，待" + type + "确认");
                }
            }
            boolean inCloud = IN_CLOUD.equals(Backend.str(car, "cloudState"));
            String location;
            if (IN.equals(type)) {
                if (inCloud) {
                    throw new Backend.Refusal("车辆" + vin + "已在云仓");
                }
                location = freeLocation(b);
            } else {
                if (!inCloud) {
                    throw new Backend.Refusal("车辆" + vin + "不在云仓");
                }
                location = Backend.str(car, "cloudLocation");
            }
            int id = 1;
            for (JsonElement e : b.table("cloudScans")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("vin", vin);
            row.addProperty("carType", Backend.str(car, "carTypeName"));
            row.addProperty("location", location);
            row.addProperty("dealerName", Backend.str(car, "dealerName"));
            row.addProperty("type", type);
            row.addProperty("guid", Backend.str(user, "guid"));
            row.addProperty("stockUser", Backend.str(req, "stockUser"));
            row.addProperty("confirmed", false);
            b.table("cloudScans").add(row);
            return Backend.ok(entity(row));
        });
        b.on("cloud/confirmCloud", req -> {
            JsonObject user = b.user(req);
            String type = type(req);
            List<JsonObject> rows = new ArrayList<>();
            for (String id : Backend.str(req, "ids").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                JsonObject row = null;
                for (JsonObject r : pending(b, user, type)) {
                    if (id.trim().equals(Backend.str(r, "id"))) {
                        row = r;
                    }
                }
                if (row == null) {
                    throw new Backend.Refusal("记录" + id.trim() + "不存在或已确认");
                }
                rows.add(row);
            }
            if (rows.isEmpty()) {
                throw new Backend.Refusal("没有要" + type + "确认的车辆");
            }
            for (JsonObject row : rows) {
                JsonObject car = b.car(Backend.str(row, "vin"));
                car.addProperty("cloudState", IN.equals(type) ? IN_CLOUD : "已出库");
                car.addProperty("cloudLocation", IN.equals(type) ? Backend.str(row, "location") : "");
                row.addProperty("confirmed", true);
            }
            return Backend.ok();
        });
        b.on("cloud/intoMaintain", req -> {
            b.user(req);
            JsonObject reply = Backend.ok();
            reply.add("codeList", b.table("maintainTypes"));
            return reply;
        });
        b.on("cloud/confirmMaintain", req -> {
            b.user(req);
            JsonObject car = b.car(Backend.str(req, "vin"));
            if (!IN_CLOUD.equals(Backend.str(car, "cloudState"))) {
                throw new Backend.Refusal("车辆" + Backend.str(car, "vin") + "不在云仓");
            }
            JsonArray dataArr = req.has("dataArr") ? req.getAsJsonArray("dataArr") : new JsonArray();
            if (dataArr.size() == 0) {
                throw new Backend.Refusal("请选择维护项目");
            }
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (JsonElement e : dataArr) {
                JsonObject item = e.getAsJsonObject();
                if (Backend.str(item, "type").isEmpty()) {
                    throw new Backend.Refusal("请选择维护项目");
                }
                JsonArray photos = b.savePhotos(item.get("photos"), "maintain-");
                JsonObject record = new JsonObject();
                record.addProperty("vin", Backend.str(car, "vin"));
                record.addProperty("type", Backend.str(item, "type"));
                record.add("photos", photos);
                record.addProperty("stockUser", Backend.str(req, "stockUser"));
                record.addProperty("stockUserCode", Backend.str(req, "stockUserCode"));
                record.addProperty("createDate", date);
                b.table("maintenances").add(record);
            }
            return Backend.ok();
        });
    }

    /** The request's type, 入库 or 出库. */
    static String type(JsonObject req) {
        String type = Backend.str(req, "type");
        if (!IN.equals(type) && !OUT.equals(type)) {
            throw new Backend.Refusal("类型错误:" + type);
        }
        return type;
    }

    /** Unconfirmed scans of this type (of this user, or of everyone for null). */
    static List<JsonObject> pending(Backend b, JsonObject user, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.table("cloudScans")) {
            JsonObject row = e.getAsJsonObject();
            if (!row.get("confirmed").getAsBoolean() && type.equals(Backend.str(row, "type"))
                    && (user == null || Backend.str(user, "guid").equals(Backend.str(row, "guid")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first cloud location no car holds and no pending entry has taken. */
    static String freeLocation(Backend b) {
        for (JsonElement l : b.table("cloudLocations")) {
            String location = l.getAsString();
            boolean taken = b.find("cars", "cloudLocation", location) != null;
            for (JsonObject row : pending(b, null, IN)) {
                taken |= location.equals(Backend.str(row, "location"));
            }
            if (!taken) {
                return location;
            }
        }
        throw new Backend.Refusal("云仓没有空库位");
    }

    static JsonObject entity(JsonObject row) {
        JsonObject entity = new JsonObject();
        for (String key : new String[]{"id", "vin", "carType", "location", "dealerName"}) {
            entity.add(key, row.get(key));
        }
        return entity;
    }
}
