package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TreeMap;

/**
 * Stand-in for the company backend: orderMove/*. See {@link Backend}.
 * Move tasks are the rows of table orderMoves (id, fromStorage, car fields, isMove "0" not started,
 * "1" moving, "2" done, moveUser, finishDate). A claim (getOrderMove) reserves a task for the user,
 * confirmKey starts the move, orderMoveFinish ends it; the done moves are the history, whose
 * confirmed days are kept in orderMoveConfirms (moveUser, date, orderMoveNum).
 */
class OrderMoveApi {

    static void register(Backend b) {
        b.on("orderMove/inOrderMove", req -> {
            b.user(req);
            return Backend.okList(b.storageNames());
        });
        b.on("orderMove/selectOrderMove", req -> {
            String name = Backend.str(b.user(req), "name");
            String storage = storage(b, req);
            JsonArray list = new JsonArray();
            int notStarted = 0;
            int beginning = 0;
            for (JsonElement e : b.table("orderMoves")) {
                JsonObject task = e.getAsJsonObject();
                if (!storage.equals(Backend.str(task, "fromStorage"))) {
                    continue;
                }
                String isMove = Backend.str(task, "isMove");
                if (isMove.equals("0")) {
                    notStarted++;
                } else if (isMove.equals("1")) {
                    beginning++;
                }
                // The user sees the tasks not started and his own moves, not another's.
                if (isMove.equals("0") || isMove.equals("1") && name.equals(Backend.str(task, "moveUser"))) {
                    list.add(row(task));
                }
            }
            JsonObject entity = new JsonObject();
            entity.add("list", list);
            entity.addProperty("notStartedNum", notStarted);
            entity.addProperty("beginningNum", beginning);
            return Backend.ok(entity);
        });
        b.on("orderMove/getOrderMove", req -> {
            String name = Backend.str(b.user(req), "name");
            String storage = storage(b, req);
            JsonObject offered = null;
            for (JsonElement e : b.table("orderMoves")) {
                JsonObject task = e.getAsJsonObject();
                String isMove = Backend.str(task, "isMove");
                String mover = Backend.str(task, "moveUser");
                if (isMove.equals("1") && name.equals(mover)) {
                    throw new Backend.Refusal("您有未结束的倒库任务，请先结束倒库");
                }
                if (isMove.equals("0") && storage.equals(Backend.str(task, "fromStorage"))
                        && (name.equals(mover) || mover.isEmpty() && offered == null)) {
                    offered = task;
                }
            }
            if (offered == null) {
                throw new Backend.Refusal("当前没有可领取的倒库任务");
            }
            offered.addProperty("moveUser", name);
            JsonObject entity = row(offered);
            entity.remove("moveUser");
            return Backend.ok(entity);
        });
        b.on("orderMove/confirmKey", req -> {
            String name = Backend.str(b.user(req), "name");
            JsonObject task = task(b, req);
            if (!Backend.str(task, "isMove").equals("0")) {
                throw new Backend.Refusal("该倒库任务的钥匙已领取");
            }
            if (!name.equals(Backend.str(task, "moveUser"))) {
                throw new Backend.Refusal("该倒库任务不是您领取的");
            }
            task.addProperty("isMove", "1");
            return Backend.ok();
        });
        b.on("orderMove/orderMoveFinish", req -> {
            String name = Backend.str(b.user(req), "name");
            JsonObject task = task(b, req);
            if (!Backend.str(task, "isMove").equals("1") || !name.equals(Backend.str(task, "moveUser"))) {
                throw new Backend.Refusal("该倒库任务不在您的倒库中");
            }
            task.addProperty("isMove", "2");
            task.addProperty("finishDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return Backend.ok();
        });
        b.on("orderMove/inOrderMoveConfirm", req -> {
            String name = Backend.str(b.user(req), "name");
            JsonArray dataList = LoadingHistoryApi.month(Backend.str(req, "orderMoveMonth"), prefix -> moves(b, name, prefix),
                    day -> LoadingHistoryApi.confirmed(b, "orderMoveConfirms", "moveUser", name, day),
                    "orderMoveDate", "orderMoveNum");
            int total = 0;
            for (JsonElement e : dataList) {
                total += e.getAsJsonObject().get("orderMoveNum").getAsInt();
            }
            JsonObject reply = Backend.okList(dataList);
            reply.addProperty("entity", total);
            return reply;
        });
        b.on("orderMove/orderMoveConfirm", req -> {
            String name = Backend.str(b.user(req), "name");
            return LoadingHistoryApi.confirm(b, "orderMoveConfirms", "moveUser", name, Backend.str(req, "orderMoveDate"),
                    "orderMoveNum", Backend.str(req, "orderMoveNum"), prefix -> moves(b, name, prefix), "倒库");
        });
    }

    /** A task as the screens read it. */
    private static JsonObject row(JsonObject task) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"id", "vin", "carType", "carColor", "vehicleLaneNo", "createdate", "outStockDate", "isMove", "moveUser"}) {
            row.add(key, task.get(key));
        }
        return row;
    }

    /** The storage named by fromStorage; refused when it is not one of the storages. */
    private static String storage(Backend b, JsonObject req) {
        String storage = Backend.str(req, "fromStorage");
        if (b.find("storages", "storageName", storage) == null) {
            throw new Backend.Refusal("请选择起始库");
        }
        return storage;
    }

    /** The task named by orderModeId; refused when unknown. */
    private static JsonObject task(Backend b, JsonObject req) {
        JsonObject task = b.find("orderMoves", "id", Backend.str(req, "orderModeId"));
        if (task == null) {
            throw new Backend.Refusal("倒库任务不存在");
        }
        return task;
    }

    /** The user's done moves per day ("yyyy-MM-dd") of the days starting with prefix. */
    private static TreeMap<String, Integer> moves(Backend b, String name, String prefix) {
        TreeMap<String, Integer> days = new TreeMap<>();
        for (JsonElement e : b.table("orderMoves")) {
            JsonObject task = e.getAsJsonObject();
            String finished = Backend.str(task, "finishDate");
            if (Backend.str(task, "isMove").equals("2") && name.equals(Backend.str(task, "moveUser"))
                    && finished.length() >= 10 && finished.startsWith(prefix)) {
                days.merge(finished.substring(0, 10), 1, Integer::sum);
            }
        }
        return days;
    }
}
