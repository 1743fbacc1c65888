package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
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
            String month = Backend.str(req, "orderMoveMonth");
            if (!month.matches("\\d{4}-\\d{2}")) {
                throw new Backend.Refusal("请选择要查询的月份");
            }
            JsonArray dataList = new JsonArray();
            int total = 0;
            for (Map.Entry<String, Integer> day : moves(b, name, month).entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("orderMoveDate", day.getKey() + " 00:00:00");
                row.addProperty("orderMoveNum", day.getValue());
                row.addProperty("isConfirm", confirmed(b, name, day.getKey()) ? 1 : 0);
                dataList.add(row);
                total += day.getValue();
            }
            JsonObject reply = Backend.okList(dataList);
            reply.addProperty("entity", total);
            return reply;
        });
        b.on("orderMove/orderMoveConfirm", req -> {
            String name = Backend.str(b.user(req), "name");
            String day = Backend.str(req, "orderMoveDate");
            if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Backend.Refusal("日期格式错误");
            }
            if (day.compareTo(LocalDate.now().toString()) >= 0) {
                throw new Backend.Refusal("不可确认当日数据");
            }
            Integer count = moves(b, name, day).get(day);
            if (count == null) {
                throw new Backend.Refusal("该日没有倒库记录");
            }
            if (confirmed(b, name, day)) {
                throw new Backend.Refusal("该日倒库台数已确认");
            }
            if (!String.valueOf(count).equals(Backend.str(req, "orderMoveNum"))) {
                throw new Backend.Refusal("倒库台数与记录不符");
            }
            JsonObject confirm = new JsonObject();
            confirm.addProperty("moveUser", name);
            confirm.addProperty("date", day);
            confirm.addProperty("orderMoveNum", count);
            b.table("orderMoveConfirms").add(confirm);
            return Backend.ok();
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

    private static boolean confirmed(Backend b, String name, String day) {
        for (JsonElement e : b.table("orderMoveConfirms")) {
            JsonObject row = e.getAsJsonObject();
            if (name.equals(Backend.str(row, "moveUser")) && day.equals(Backend.str(row, "date"))) {
                return true;
            }
        }
        return false;
    }
}
