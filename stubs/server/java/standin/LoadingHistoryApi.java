package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the company backend: loadingTask/loadingRecord, sureLoadingNum, diurnalShift/query. See {@link Backend}.
 * A driver's loadings per day come from table loadingRecords (guid, date "yyyy-MM-dd", count) plus
 * one for each row of loadingTasks finished through the app (driverGuid, finishDate
 * "yyyy-MM-dd HH:mm:ss"); confirmed days are kept in loadingConfirms (guid, date, carNum).
 */
class LoadingHistoryApi {

    static void register(Backend b) {
        b.on("loadingTask/loadingRecord", req -> {
            String guid = Backend.str(b.user(req), "guid");
            return Backend.okList(month(Backend.str(req, "fromMonth"), prefix -> loadings(b, guid, prefix),
                    day -> confirmed(b, "loadingConfirms", "guid", guid, day), "loadingDate", "loadingNum"));
        });
        b.on("loadingTask/sureLoadingNum", req -> {
            String guid = Backend.str(b.user(req), "guid");
            return confirm(b, "loadingConfirms", "guid", guid, Backend.str(req, "fromDate"), "carNum",
                    Backend.str(req, "carNum"), prefix -> loadings(b, guid, prefix), "装车");
        });
        b.on("diurnalShift/query", req -> {
            String name = Backend.str(b.user(req), "name");
            JsonArray shifts = new JsonArray();
            for (JsonElement e : b.table("diurnalShifts")) {
                JsonObject row = e.getAsJsonObject();
                if (name.equals(Backend.str(row, "truckDriverName1")) || name.equals(Backend.str(row, "truckDriverName2"))
                        || name.equals(Backend.str(row, "truckDriverName3"))) {
                    shifts.add(row);
                }
            }
            return Backend.okList(shifts);
        });
    }

    /** The driver's loadings per day ("yyyy-MM-dd") of the days starting with prefix. */
    private static TreeMap<String, Integer> loadings(Backend b, String guid, String prefix) {
        TreeMap<String, Integer> days = new TreeMap<>();
        for (JsonElement e : b.table("loadingRecords")) {
            JsonObject row = e.getAsJsonObject();
            if (guid.equals(Backend.str(row, "guid")) && Backend.str(row, "date").startsWith(prefix)) {
                days.merge(Backend.str(row, "date"), row.get("count").getAsInt(), Integer::sum);
            }
        }
        for (JsonElement e : b.table("loadingTasks")) {
            JsonObject row = e.getAsJsonObject();
            String finished = Backend.str(row, "finishDate");
            if (guid.equals(Backend.str(row, "driverGuid")) && finished.length() >= 10 && finished.startsWith(prefix)) {
                days.merge(finished.substring(0, 10), 1, Integer::sum);
            }
        }
        return days;
    }

    /** One row per counted day of the month: dateKey ("yyyy-MM-dd 00:00:00"), numKey and isConfirm. */
    static JsonArray month(String month, Function<String, Map<String, Integer>> counts, Predicate<String> confirmed,
                           String dateKey, String numKey) {
        if (!month.matches("\\d{4}-\\d{2}")) {
            throw new Backend.Refusal("请选择要查询的月份");
        }
        JsonArray dataList = new JsonArray();
        for (Map.Entry<String, Integer> day : counts.apply(month).entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(dateKey, day.getKey() + " 00:00:00");
            row.addProperty(numKey, day.getValue());
            row.addProperty("isConfirm", confirmed.test(day.getKey()) ? 1 : 0);
            dataList.add(row);
        }
        return dataList;
    }

    /**
     * Confirms the count sent for a past day (what: 装车 or 倒库, as the refusals say) and keeps it in
     * table as {whoKey: who, date, numKey: count}.
     */
    static JsonObject confirm(Backend b, String table, String whoKey, String who, String day, String numKey,
                              String sent, Function<String, Map<String, Integer>> counts, String what) {
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Backend.Refusal("日期格式错误");
        }
        if (day.compareTo(LocalDate.now().toString()) >= 0) {
            throw new Backend.Refusal("不可确认当日数据");
        }
        Integer count = counts.apply(day).get(day);
        if (count == null) {
            throw new Backend.Refusal("该日没有" + what + "记录");
        }
        if (confirmed(b, table, whoKey, who, day)) {
            throw new Backend.Refusal("该日" + what + "台数已确认");
        }
        if (!String.valueOf(count).equals(sent)) {
            throw new Backend.Refusal(what + "台数与记录不符");
        }
        JsonObject confirm = new JsonObject();
        confirm.addProperty(whoKey, who);
        confirm.addProperty("date", day);
        confirm.addProperty(numKey, count);
        b.table(table).add(confirm);
        return Backend.ok();
    }

    static boolean confirmed(Backend b, String table, String whoKey, String who, String day) {
        for (JsonElement e : b.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (who.equals(Backend.str(row, whoKey)) && day.equals(Backend.str(row, "date"))) {
                return true;
            }
        }
        return false;
    }
}
