package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the company backend: tranCarDestroy/* (supplier's damage report on a commercial car,
 * and a car's damage history). See {@link Backend}.
 * Dictionaries come from the tables storages, carTypes, occurrenceLinks and provinces; a car's report
 * data from cars, stockOuts and provinces; saved reports go to the table tranCarDestroys.
 */
class TranCarDestroyApi {

    static void register(Backend b) {
        b.on("tranCarDestroy/into", req -> {
            b.user(req);
            JsonArray cx = new JsonArray();
            for (JsonElement e : b.table("carTypes")) {
                JsonObject type = new JsonObject();
                type.addProperty("carTypeName", Backend.str(e.getAsJsonObject(), "carTypeName"));
                type.addProperty("carTypeCode", Backend.str(e.getAsJsonObject(), "carTypeCode"));
                cx.add(type);
            }
            JsonObject shss = new JsonObject();
            for (JsonElement e : b.table("provinces")) {
                shss.addProperty(Backend.str(e.getAsJsonObject(), "province"), bracketed(e.getAsJsonObject().getAsJsonArray("cities")));
            }
            // the screen reads cfd, fshj and each province's cities as "[a,b]" text
            JsonObject entity = new JsonObject();
            entity.addProperty("cfd", bracketed(b.storageNames()));
            entity.add("cx", cx);
            entity.addProperty("fshj", bracketed(b.table("occurrenceLinks")));
            entity.add("shss", shss);
            return Backend.ok(entity);
        });

        // the screen shows this endpoint's errorMessage only with flag 6
        b.on("tranCarDestroy/getCarInfo", req -> {
            try {
                b.user(req);
                JsonObject car = b.car(Backend.str(req, "vin"));
                String vin = Backend.str(car, "vin");
                JsonObject out = b.find("stockOuts", "vin", vin);
                if (out == null) {
                    throw new Backend.Refusal("车架号" + vin + "没有出库记录");
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("dispatchNo", Backend.str(car, "dispatchNo"));
                entity.addProperty("carName", Backend.str(out, "carName"));
                entity.addProperty("storageName", Backend.str(out, "storageName"));
                entity.addProperty("toProvince", province(b, Backend.str(car, "toCity")));
                entity.addProperty("toCity", Backend.str(car, "toCity"));
                entity.addProperty("consigneeName", Backend.str(car, "dealerName"));
                entity.addProperty("carTypeName", Backend.str(car, "carTypeName"));
                entity.addProperty("carTypeCode", Backend.str(b.find("carTypes", "carTypeName", Backend.str(car, "carTypeName")), "carTypeCode"));
                entity.addProperty("vin", vin);
                entity.addProperty("stockOutNo", Backend.str(out, "stockOutNo"));
                entity.addProperty("carriersName", Backend.str(out, "carriersName"));
                entity.addProperty("disDate", Backend.str(out, "disDate"));
                return Backend.ok(entity);
            } catch (Backend.Refusal e) {
                JsonObject reply = Backend.refuse(e.getMessage());
                reply.addProperty("flag", 6);
                return reply;
            }
        });

        b.on("tranCarDestroy/saveCarInfo", req -> {
            b.user(req);
            String vin = Backend.str(b.car(Backend.str(req, "vin")), "vin");
            JsonArray photos = req.has("photos") && req.get("photos").isJsonArray() ? req.getAsJsonArray("photos") : new JsonArray();
            if (photos.size() < 4) {
                throw new Backend.Refusal("图片需上传4张");
            }
            JsonArray names = b.savePhotos(photos, "destroy");
            JsonObject report = Backend.withoutCredentials(req);
            report.addProperty("vin", vin);
            report.add("photos", names);
            b.table("tranCarDestroys").add(report);
            return Backend.ok();
        });

        b.on("tranCarDestroy/getVinInfo", req -> {
            b.user(req);
            String vin = Backend.str(b.car(Backend.str(req, "vin")), "vin");
            // the screen shows each string of dataList as a row, cut at quotes
            JsonArray dataList = new JsonArray();
            for (JsonElement e : b.table("tranCarDestroys")) {
                JsonObject r = e.getAsJsonObject();
                if (vin.equals(Backend.str(r, "vin"))) {
                    String row = Backend.str(r, "destroyDate") + " " + Backend.str(r, "occurrenceLink") + " "
                            + Backend.str(r, "place") + " " + Backend.str(r, "destoryPosition") + " "
                            + Backend.str(r, "destorySituation") + " 申报人:" + Backend.str(r, "username");
                    dataList.add(row.replace("\"", ""));
                }
            }
            return Backend.okList(dataList);
        });
    }

    /** The province whose cities hold this city, or "". */
    static String province(Backend b, String city) {
        for (JsonElement e : b.table("provinces")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cities")) {
                if (c.getAsString().equals(city)) {
                    return Backend.str(e.getAsJsonObject(), "province");
                }
            }
        }
        return "";
    }

    static String bracketed(JsonArray items) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : items) {
            list.add(e.getAsString());
        }
        return "[" + String.join(",", list) + "]";
    }
}
