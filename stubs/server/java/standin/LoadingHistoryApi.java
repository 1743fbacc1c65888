package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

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
            String month = Backend.str(req, "fromMonth");
            if (!month.matches("\\d{4}-\\d{2}")) {
                throw new Backend.Refusal("请选择要查询的月份");
            }
            JsonArray dataList = new JsonArray();
            for (Map.Entry<String, Integer> day : loadings(b, guid, month).entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("loadingDate", day.getKey() + " 00:00:00");
                row.addProperty("loadingNum", day.getValue());
                row.addProperty("isConfirm", confirmed(b, guid, day.getKey()) ? 1 : 0);
                dataList.add(row);
            }
            return Backend.okList(dataList);
        });
        b.on("loadingTask/sureLoadingNum", req -> {
            String guid = Backend.str(b.user(req), "guid");
            String day = Backend.str(req, "fromDate");
            if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Backend.Refusal("日期格式错误");
            }
            if (day.compareTo(LocalDate.now().toString()) >= 0) {
                throw new Backend.Refusal("不可确认当日数据");
            }
            Integer count = loadings(b, guid, day).get(day);
            if (count == null) {
                throw new Backend.Refusal("该日没有装车记录");
            }
            if (confirmed(b, guid, day)) {
                throw new Backend.Refusal("该日装车台数已确认");
            }
            if (!String.valueOf(count).equals(Backend.str(req, "carNum"))) {
                throw new Backend.Refusal("装车台数与记录不符");
            }
            JsonObject confirm = new JsonObject();
            confirm.addProperty("guid", guid);
            confirm.addProperty("date", day);
            confirm.addProperty("carNum", count);
            b.table("loadingConfirms").add(confirm);
            return Backend.ok();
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

    private static boolean confirmed(Backend b, String guid, String day) {
        for (JsonElement e : b.table("loadingConfirms")) {
            JsonObject row = e.getAsJsonObject();
            if (guid.equals(Backend.str(row, "guid")) && day.equals(Backend.str(row, "date"))) {
                return true;
            }
        }
        return false;
    }
}
