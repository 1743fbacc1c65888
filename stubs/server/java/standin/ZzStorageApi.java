package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the company backend: zzStorage/inStorage, outStorage, checkDisDetail. See {@link Backend}.
 * A car's state goes 在途 (in transit) → 在库 (booked in) → 已出库 (booked out). A VIN of 6 characters is a
 * tail: one matching car is booked, several are answered as candidates with flag 2 and entity.vins.
 * For a dispatch, a car counts as scanned in once it is no longer 在途, and as scanned out once 已出库.
 */
class ZzStorageApi {

    static final String IN_TRANSIT = "在途";
    static final String IN_STORAGE = "在库";
    static final String OUT = "已出库";

    static void register(Backend b) {
        b.on("zzStorage/inStorage", req -> book(b, req, true));
        b.on("zzStorage/outStorage", req -> book(b, req, false));
        b.on("zzStorage/checkDisDetail", req -> {
            b.user(req);
            String dispatchNo = Backend.str(req, "dispatchNo").trim();
            if (dispatchNo.isEmpty()) {
                throw new Backend.Refusal("调度单号不能为空");
            }
            if (b.find("dispatches", "dispatchNo", dispatchNo) == null) {
                throw new Backend.Refusal("调度单号" + dispatchNo + "不存在");
            }
            boolean in = !"1".equals(Backend.str(req, "inOrOut").trim());
            String isScan = Backend.str(req, "isScan").trim();
            JsonArray dataList = new JsonArray();
            for (JsonElement e : b.table("cars")) {
                JsonObject car = e.getAsJsonObject();
                String scanned = scanned(car, in) ? "1" : "0";
                if (dispatchNo.equals(Backend.str(car, "dispatchNo")) && (isScan.isEmpty() || isScan.equals(scanned))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("vin", Backend.str(car, "vin"));
                    row.addProperty("toCity", Backend.str(car, "toCity"));
                    row.addProperty("dealerName", Backend.str(car, "dealerName"));
                    row.addProperty("carTypeName", Backend.str(car, "carTypeName"));
                    row.addProperty("isScan", scanned);
                    dataList.add(row);
                }
            }
            return Backend.okList(dataList);
        });
    }

    /** Books one car in or out; entity.vins (candidates) and entity.disList (the dispatches touched). */
    static JsonObject book(Backend b, JsonObject req, boolean in) {
        b.user(req);
        String vin = Backend.str(req, "vin").trim();
        JsonObject car;
        if (vin.length() == 6) {
            List<String> matches = b.vinsEndingWith(vin);
            if (matches.size() > 1) {
                JsonObject reply = reply(b, req, null, matches, in);
                reply.addProperty("flag", 2);
                return reply;
            }
            car = b.car(matches.get(0));
        } else {
            car = b.car(vin);
        }
        String state = Backend.str(car, "state");
        if (in) {
            if (!IN_TRANSIT.equals(state)) {
                throw new Backend.Refusal("车辆" + Backend.str(car, "vin") + (OUT.equals(state) ? "已出库" : "已在库") + "，不能入库");
            }
            car.addProperty("state", IN_STORAGE);
        } else {
            if (!IN_STORAGE.equals(state)) {
                throw new Backend.Refusal("车辆" + Backend.str(car, "vin") + (OUT.equals(state) ? "已出库" : "未入库") + "，不能出库");
            }
            car.addProperty("state", OUT);
        }
        return reply(b, req, car, new ArrayList<>(), in);
    }

    /** flag 1; entity: vin, vins, disList of the dispatches in dispatchNos and the car's. */
    static JsonObject reply(Backend b, JsonObject req, JsonObject car, List<String> vins, boolean in) {
        Set<String> dispatchNos = new LinkedHashSet<>();
        for (String d : Backend.str(req, "dispatchNos").split(",")) {
            if (!d.trim().isEmpty()) {
                dispatchNos.add(d.trim());
            }
        }
        if (car != null) {
            dispatchNos.add(Backend.str(car, "dispatchNo"));
        }
        JsonArray disList = new JsonArray();
        for (String d : dispatchNos) {
            if (b.find("dispatches", "dispatchNo", d) == null) {
                continue;
            }
            disList.add(counts(b, d, in));
        }
        JsonArray vinArray = new JsonArray();
        for (String v : vins) {
            vinArray.add(v);
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("vin", car == null ? "" : Backend.str(car, "vin"));
        entity.add("vins", vinArray);
        entity.add("disList", disList);
        return Backend.ok(entity);
    }

    /** A dispatch's cars counted: dispatchNo, scanNum and noScanNum. */
    static JsonObject counts(Backend b, String dispatchNo, boolean in) {
        int scanNum = 0, noScanNum = 0;
        for (JsonElement e : b.table("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (dispatchNo.equals(Backend.str(car, "dispatchNo"))) {
                if (scanned(car, in)) {
                    scanNum++;
                } else {
                    noScanNum++;
                }
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("dispatchNo", dispatchNo);
        row.addProperty("scanNum", scanNum);
        row.addProperty("noScanNum", noScanNum);
        return row;
    }

    /** Scanned in: no longer in transit; scanned out: booked out. */
    static boolean scanned(JsonObject car, boolean in) {
        String state = Backend.str(car, "state");
        return in ? !IN_TRANSIT.equals(state) : OUT.equals(state);
    }
}
