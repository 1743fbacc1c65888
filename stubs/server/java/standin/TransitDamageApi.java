package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the company backend: zzStorage/selectDisByVIN, saveZZCarDestroy and the other-brand batch damage report. See {@link Backend}.
 * Option lists come from the table destoryOptions ({"list": name, "values": [...]}); reports are kept in
 * zzCarDestroys and ywCarDestorys with what was sent.
 */
class TransitDamageApi {

    static void register(Backend b) {
        // a full VIN, or its last six characters: one match gives the car, several give their VINs
        b.on("zzStorage/selectDisByVIN", req -> byVin(b, req, car -> record(b, car)));
        b.on("zzStorage/saveZZCarDestroy", req -> {
            b.user(req);
            b.car(Backend.str(req, "vin"));
            if (Backend.str(req, "destoryDepict").isEmpty()) {
                throw new Backend.Refusal("质损说明不能为空");
            }
            if (Backend.str(req, "photo").isEmpty()) {
                throw new Backend.Refusal("质损照片未上传");
            }
            b.uploaded(Backend.str(req, "photo"));
            b.table("zzCarDestroys").add(kept(req));
            return Backend.ok();
        });
        // 其它品牌批损上报: the option lists of a report row, and the report (bean SaveYWCarDestory)
        b.on("zzStorage/intoYWCarDestory", req -> {
            b.user(req);
            JsonObject entity = new JsonObject();
            for (String list : new String[]{"destoryLevels", "destoryTypes", "destoryPositions", "suggests"}) {
                entity.add(list, options(b, list));
            }
            return Backend.ok(entity);
        });
        b.on("zzStorage/saveYWCarDestory", req -> {
            b.user(req);
            b.car(Backend.str(req, "vin"));
            int rows = Backend.str(req, "destoryLevel").split("&", -1).length;
            String[][] fields = {{"destoryLevel", "destoryLevels"}, {"destoryType", "destoryTypes"},
                    {"destoryPosition", "destoryPositions"}, {"suggest", "suggests"}};
            for (String[] field : fields) {
                String[] values = Backend.str(req, field[0]).split("&", -1);
                JsonArray allowed = options(b, field[1]);
                for (String value : values) {
                    if (values.length != rows || !allowed.contains(new JsonPrimitive(value))) {
                        throw new Backend.Refusal("质损信息不完整");
                    }
                }
            }
            b.table("ywCarDestorys").add(kept(req));
            return Backend.ok();
        });
    }

    /** selectDisByVIN's answer to a full VIN or its last six characters: the entity made of the one car matched, or the VINs of several. */
    static JsonObject byVin(Backend b, JsonObject req, Function<JsonObject, JsonObject> entity) {
        b.user(req);
        String vin = Backend.str(req, "vin").trim();
        if (vin.length() != 6) {
            return Backend.ok(entity.apply(b.car(vin)));
        }
        List<String> matches = b.vinsEndingWith(vin);
        if (matches.size() == 1) {
            return Backend.ok(entity.apply(b.car(matches.get(0))));
        }
        JsonArray vins = new JsonArray();
        matches.forEach(vins::add);
        JsonObject several = new JsonObject();
        several.add("vins", vins);
        several.addProperty("vin", vin);
        return Backend.ok(several);
    }

    /** The car and its dispatch as the damage form shows them, with the option lists. */
    static JsonObject record(Backend b, JsonObject car) {
        JsonObject entity = new JsonObject();
        entity.addProperty("vin", Backend.str(car, "vin"));
        entity.addProperty("storageName", Backend.str(car, "storageName"));
        entity.addProperty("carriersName", Backend.str(car, "carriersName"));
        entity.addProperty("carName", Backend.str(car, "carName"));
        entity.addProperty("dispatchNo", Backend.str(car, "dispatchNo"));
        entity.addProperty("consigneeName", Backend.str(car, "dealerName"));
        entity.addProperty("carColor", Backend.str(car, "carColor"));
        entity.addProperty("carType", Backend.str(car, "carTypeName"));
        entity.addProperty("stockOutNo", Backend.str(car, "stockOutNo"));
        entity.add("vins", new JsonArray());
        for (String list : new String[]{"destoryKinds", "destoryTypes", "destoryPositions"}) {
            entity.add(list, options(b, list));
        }
        return entity;
    }

    private static JsonArray options(Backend b, String list) {
        JsonObject row = b.find("destoryOptions", "list", list);
        return row == null ? new JsonArray() : row.getAsJsonArray("values").deepCopy();
    }

    private static JsonObject kept(JsonObject req) {
        JsonObject report = Backend.withoutCredentials(req);
        report.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return report;
    }
}
