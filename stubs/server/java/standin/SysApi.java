package standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the company backend: sys/* (log in, change password). See {@link Backend}.
 */
class SysApi {

    static void register(Backend b) {
        b.on("sys/entry", req -> {
            JsonObject user = b.user(req);
            if (!Backend.str(user, "pwd").equals(Backend.str(req, "pwd"))) {
                throw new Backend.Refusal("密码错误");
            }
            if (!Backend.str(user, "role").equals(Backend.str(req, "style"))) {
                throw new Backend.Refusal("该用户不是" + Backend.str(req, "style"));
            }
            JsonObject entity = new JsonObject();
            entity.addProperty("guid", Backend.str(user, "guid"));
            entity.addProperty("version", Backend.str(b.data, "version"));
            entity.addProperty("url", Backend.str(b.data, "updateUrl"));
            entity.addProperty("empNo", Backend.str(user, "empNo"));
            entity.addProperty("truckDriverName", Backend.str(user, "name"));
            return Backend.ok(entity);
        });
        b.on("sys/updatePWD", req -> {
            JsonObject user = b.user(req);
            String pwd = Backend.str(req, "pwd");
            if (pwd.isEmpty()) {
                throw new Backend.Refusal("新密码不能为空");
            }
            user.addProperty("pwd", pwd);
            return Backend.ok();
        });
    }
}
