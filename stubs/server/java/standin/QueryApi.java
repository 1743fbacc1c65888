package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the company backend: zzStorage/getStockRecordHis, dispatch/*. See {@link Backend}.
 * Cars that came by rail carry tlCheckedDate (the arrival check); a railway pickup sets selfConfirmDate.
 */
class QueryApi {

    static final int PAGE_SIZE = 20;

    static void register(Backend b) {
        b.on("zzStorage/getStockRecordHis", req -> {
            b.user(req);
            String inOrOut = Backend.str(req, "inOrOut");
            String dispatchNo = Backend.str(req, "dispatchNo");
            if (!Backend.str(req, "vin").isEmpty()) {
                dispatchNo = Backend.str(b.car(Backend.str(req, "vin")), "dispatchNo");
            } else if (b.find("dispatches", "dispatchNo", dispatchNo) == null) {
                throw new Backend.Refusal("调度单号" + dispatchNo + "不存在");
            }
            return Backend.ok(ZzStorageApi.counts(b, dispatchNo, !"1".equals(inOrOut)));
        });
        b.on("dispatch/tlChecked", req -> {
            b.user(req);
            String vin = Backend.str(req, "vin").trim();
            int page = Math.max(1, Integer.parseInt("0" + Backend.str(req, "currentPage").trim()));
            List<JsonObject> cars = railCars(b, vin);
            if (cars.isEmpty() && !vin.isEmpty()) {
                throw new Backend.Refusal("没有车架号" + vin + "的到车核对记录");
            }
            JsonArray vinList = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(cars.size(), page * PAGE_SIZE); i++) {
                JsonObject row = new JsonObject();
                row.addProperty("vin", Backend.str(cars.get(i), "vin"));
                row.addProperty("tlCheckedDate", Backend.str(cars.get(i), "tlCheckedDate"));
                vinList.add(row);
            }
            JsonObject entity = new JsonObject();
            entity.add("vinList", vinList);
            return Backend.ok(entity);
        });
        b.on("dispatch/getQDJHDis", req -> {
            b.user(req);
            String vin = Backend.str(req, "vin").trim();
            if (vin.isEmpty()) {
                throw new Backend.Refusal("车架号不能为空");
            }
            List<JsonObject> cars = railCars(b, vin);
            if (cars.isEmpty()) {
                throw new Backend.Refusal("车架号" + vin + "不存在或未到站");
            }
            JsonArray dataList = new JsonArray();
            for (JsonObject car : cars) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"vin", "carTypeName", "carColor", "dispatchNo", "toCity", "dealerName"}) {
                    row.addProperty(key, Backend.str(car, key));
                }
                row.addProperty("isConfirm", Backend.str(car, "selfConfirmDate").isEmpty() ? "0" : "1");
                dataList.add(row);
            }
            return Backend.okList(dataList);
        });
        b.on("dispatch/selfConfirm", req -> {
            JsonObject user = b.user(req);
            JsonObject car = b.car(Backend.str(req, "vin"));
            if (Backend.str(car, "tlCheckedDate").isEmpty()) {
                throw new Backend.Refusal("车架号" + Backend.str(car, "vin") + "未到站");
            }
            if (!Backend.str(car, "selfConfirmDate").isEmpty()) {
                throw new Backend.Refusal("该车已取车确认");
            }
            car.addProperty("selfConfirmUser", Backend.str(user, "name"));
            car.addProperty("selfConfirmDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return Backend.ok();
        });
    }

    /** Cars checked off the train whose VIN ends with the text (all of them for ""). */
    static List<JsonObject> railCars(Backend b, String vin) {
        List<JsonObject> cars = new ArrayList<>();
        for (JsonElement e : b.table("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (!Backend.str(car, "tlCheckedDate").isEmpty() && Backend.str(car, "vin").endsWith(vin)) {
                cars.add(car);
            }
        }
        return cars;
    }
}
