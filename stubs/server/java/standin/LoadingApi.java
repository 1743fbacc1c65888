package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the company backend: loadingTask/* (but loadingRecord and sureLoadingNum, see
 * {@link LoadingHistoryApi}), loadingCheck/*. See {@link Backend}.
 * Works on the table loadingTasks: one task per record with its driver (driverGuid), its VINs
 * (vins[vin, isChecked]), isSpotCheck (pre-loading check done), isCheck (VIN check done),
 * state (1 loading, 3 paused, 4 finished). A task ends, and leaves the driver's list, when it is
 * finished (finishDate, yyyy-MM-dd HH:mm:ss), refused (noLoading) or shipped by the driver
 * (selfShipment). The checklist is the table loadingCheckItems, the remarks loadingRemarks.
 */
class LoadingApi {

    static void register(Backend b) {
        b.on("loadingTask/task", req -> {
            JsonObject user = b.user(req);
            JsonArray list = new JsonArray();
            for (JsonElement e : b.table("loadingTasks")) {
                JsonObject task = e.getAsJsonObject();
                if (Backend.str(task, "driverGuid").equals(Backend.str(user, "guid")) && ended(task) == null) {
                    JsonObject row = copy(task, "id", "isCheck", "isSpotCheck", "carName", "truckLaneNo", "vehicleLaneNo",
                            "storageName", "carriersName", "truckDriverName", "driverName", "startLoadingDate");
                    row.addProperty("carNum", task.getAsJsonArray("vins").size());
                    list.add(row);
                }
            }
            return Backend.okList(list);
        });
        b.on("loadingTask/selectTaskDetail", req -> {
            JsonObject task = task(b, req, "loadingTaskId");
            JsonArray vins = new JsonArray();
            for (JsonElement e : task.getAsJsonArray("vins")) {
                String vin = Backend.str(e.getAsJsonObject(), "vin");
                JsonObject car = b.find("cars", "vin", vin);
                JsonObject row = new JsonObject();
                row.addProperty("vin", vin);
                String location = Backend.str(car, "locationNo");
                row.add("locationNo", location.isEmpty() ? JsonNull.INSTANCE : car.get("locationNo"));
                row.addProperty("carType", Backend.str(car, "carTypeName"));
                vins.add(row);
            }
            JsonObject entity = copy(task, "isCheck", "isNight");
            entity.add("vins", vins);
            return Backend.ok(entity);
        });
        b.on("loadingTask/selfShipment", req -> {
            JsonObject task = live(task(b, req, "loadingTaskId"));
            if (num(task, "isNight") != 1) {
                throw new Backend.Refusal("该任务不能自行装运");
            }
            task.addProperty("selfShipment", 1);
            return Backend.ok();
        });
        b.on("loadingCheck/frontCheck", req -> {
            b.user(req);
            return Backend.okList(b.table("loadingCheckItems").deepCopy());
        });
        // Submits the checklist; with an empty content it only answers the task (the VIN check reloads so).
        b.on("loadingCheck/spotCheckOK", req -> {
            JsonObject task = live(task(b, req, "id"));
            JsonArray content = req.has("content") && req.get("content").isJsonArray() ? req.getAsJsonArray("content") : new JsonArray();
            if (content.size() > 0) {
                if (num(task, "isSpotCheck") == 1) {
                    throw new Backend.Refusal("该任务已完成装车前点检");
                }
                answered(b, content);
                for (JsonElement e : content) {
                    if ("否".equals(Backend.str(e.getAsJsonObject(), "yesOrNo"))) {
                        throw new Backend.Refusal("存在不合规项，不予装车");
                    }
                }
                task.add("spotCheck", content);
                task.addProperty("spotCheckUser", Backend.str(req, "createuser"));
                task.addProperty("isSpotCheck", 1);
            }
            JsonObject entity = copy(task, "id", "taskNo", "carName", "truckLaneNo", "vehicleLaneNo", "isSpotCheck", "isCheck", "state");
            entity.addProperty("carQuantity", task.getAsJsonArray("vins").size());
            entity.add("vins", task.get("vins").deepCopy());
            return Backend.ok(entity);
        });
        b.on("loadingCheck/noLoading", req -> {
            JsonObject task = live(task(b, req, "id"));
            JsonArray content = req.has("content") && req.get("content").isJsonArray() ? req.getAsJsonArray("content") : new JsonArray();
            answered(b, content);
            task.add("noLoadingPhotos", photos(b, req, task));
            task.add("spotCheck", content);
            task.addProperty("spotCheckUser", Backend.str(req, "createuser"));
            task.addProperty("noLoading", 1);
            return Backend.ok();
        });
        b.on("loadingTask/loadingCheckByVin", req -> {
            JsonObject task = live(task(b, req, "loadingTaskId"));
            String vin = Backend.str(req, "vin").trim();
            if (vin.isEmpty()) {
                throw new Backend.Refusal("车架号不能为空");
            }
            if (num(task, "state") == 3) {
                throw new Backend.Refusal("任务暂停中");
            }
            for (JsonElement e : task.getAsJsonArray("vins")) {
                JsonObject row = e.getAsJsonObject();
                String full = Backend.str(row, "vin");
                // six characters or fewer: as many last characters of the VIN, as the screen matches them
                if (vin.length() <= 6 ? full.endsWith(vin) : full.equals(vin)) {
                    if (num(row, "isChecked") == 1) {
                        throw new Backend.Refusal("车架号" + full + "已核对");
                    }
                    row.addProperty("isChecked", 1);
                    return Backend.ok();
                }
            }
            throw new Backend.Refusal("车架号" + vin + "不在本装车任务中");
        });
        b.on("loadingTask/suspend", req -> {
            JsonObject task = live(task(b, req, "loadingTaskId"));
            if (num(task, "state") == 3) {
                throw new Backend.Refusal("任务已暂停");
            }
            task.addProperty("state", 3);
            return Backend.ok();
        });
        b.on("loadingTask/open", req -> {
            JsonObject task = live(task(b, req, "loadingTaskId"));
            if (num(task, "state") != 3) {
                throw new Backend.Refusal("任务未暂停");
            }
            task.addProperty("state", 1);
            return Backend.ok();
        });
        // Ends the VIN check when it is open; answers the task for the loading-done screen either way.
        b.on("loadingTask/loadingCheckOK", req -> {
            JsonObject task = task(b, req, "loadingTaskId");
            if (num(task, "isCheck") == 0) {
                live(task);
                if (num(task, "state") == 3) {
                    throw new Backend.Refusal("任务暂停中");
                }
                for (JsonElement e : task.getAsJsonArray("vins")) {
                    if (num(e.getAsJsonObject(), "isChecked") == 0) {
                        throw new Backend.Refusal("还有车辆未核对");
                    }
                }
                task.addProperty("isCheck", 1);
            }
            JsonObject entity = copy(task, "createdate", "carName", "truckLaneNo", "vehicleLaneNo", "carriersName",
                    "truckDriverName", "keyNum", "driverName", "driverTelphone", "realCarNum", "state");
            entity.addProperty("carNum", task.getAsJsonArray("vins").size());
            entity.add("remark", b.table("loadingRemarks").deepCopy());
            return Backend.ok(entity);
        });
        b.on("loadingTask/ensure", req -> {
            JsonObject task = live(task(b, req, "loadingTaskId"));
            if (num(task, "isCheck") == 0) {
                throw new Backend.Refusal("车辆还未核对完毕");
            }
            if (num(task, "state") == 3) {
                throw new Backend.Refusal("任务暂停中");
            }
            int real;
            try {
                real = Integer.parseInt(Backend.str(req, "realCarNum").trim());
            } catch (NumberFormatException e) {
                real = -1;
            }
            if (real < 0) {
                throw new Backend.Refusal("实装数量不正确");
            }
            String remark = Backend.str(req, "remark");
            if (real != task.getAsJsonArray("vins").size() && "0正常装运".equals(remark)) {
                throw new Backend.Refusal("实装数量与拟装数量不符，请选择非正常装运");
            }
            task.add("photos", photos(b, req, task));
            task.addProperty("realCarNum", real);
            task.addProperty("remark", remark);
            task.addProperty("state", 4);
            task.addProperty("finishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return Backend.ok();
        });
    }

    /** The task named by the request's key, if it is the asking user's. */
    static JsonObject task(Backend b, JsonObject req, String key) {
        JsonObject user = b.user(req);
        JsonObject task = b.find("loadingTasks", "id", Backend.str(req, key));
        if (task == null) {
            throw new Backend.Refusal("装车任务不存在");
        }
        if (!Backend.str(task, "driverGuid").equals(Backend.str(user, "guid"))) {
            throw new Backend.Refusal("这不是您的装车任务");
        }
        return task;
    }

    /** Why the task has ended, or null while it is open. */
    static String ended(JsonObject task) {
        return task.has("finishDate") ? "该任务已装车完毕" : task.has("noLoading") ? "该任务已不予装车"
                : task.has("selfShipment") ? "该任务已自行装运" : null;
    }

    static JsonObject live(JsonObject task) {
        if (ended(task) != null) {
            throw new Backend.Refusal(ended(task));
        }
        return task;
    }

    /** Every checklist item answered, or refused. */
    static void answered(Backend b, JsonArray content) {
        for (JsonElement item : b.table("loadingCheckItems")) {
            boolean found = false;
            for (JsonElement e : content) {
                JsonObject answer = e.getAsJsonObject();
                found |= Backend.str(answer, "checkName").equals(Backend.str(item.getAsJsonObject(), "checkName"))
                        && !Backend.str(answer, "yesOrNo").trim().isEmpty();
            }
            if (!found) {
                throw new Backend.Refusal("点检项目未填写完整");
            }
        }
    }

    /** Stores the request's photos (data:image/jpg;base64,… texts) in the upload folder; their names. */
    static JsonArray photos(Backend b, JsonObject req, JsonObject task) {
        JsonArray names = b.savePhotos(req.get("photos"), "loading-" + Backend.str(task, "id") + "-");
        if (names.size() == 0) {
            throw new Backend.Refusal("请拍照后再提交");
        }
        return names;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.has(key) ? from.get(key).deepCopy() : JsonNull.INSTANCE);
        }
        return to;
    }

    static int num(JsonObject o, String key) {
        String s = Backend.str(o, key);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
