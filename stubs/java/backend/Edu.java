// Stand-in for the app's backend: the replies of the interface/EduInterface.php JSON protocol (Handler/Module pairs).
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Store.str;

class Edu {
    static final String EDU_OK = "2002";

    private static JsonObject userBean(Store.Account a) {
        return Api.obj("isVip", "0", "vipDays", "0", "mobile", a.mobile, "userId", a.userId);
    }

    static JsonObject reply(String handler, Map<String, String> p) {
        JsonObject cfg = Store.config, kefu = Store.seed.getAsJsonObject("kefu");
        String token = p.get("access_token"), denied = token == null || token.isEmpty() ? null : Store.check(token);
        switch (handler) {
            case "getContactInfo":
                return Api.ok(EDU_OK, kefu);
            case "getBoxServiceQQ":
                return Api.ok(EDU_OK, Api.pick(kefu, "QQ"));
            case "checkVersion": {
                JsonObject v = Store.seed.getAsJsonObject("version");
                JsonObject d = Api.pick(v, "url", "updateContent", "versionName", "forceUpdate");
                d.addProperty("newVersion", v.get("versionCode").getAsInt() > Api.num(p.get("versionCode")));
                return Api.ok(EDU_OK, d);
            }
            case "logInByUidAndPwd": {
                Store.Account a = Store.accounts.get(p.get("userId"));
                if (a == null) return Api.reply("3009", "该手机号未注册", null);
                if (!a.password.equals(p.get("userPwd"))) return Api.reply("3010", "密码错误", null);
                if (a.stopped) return Api.reply("2005", "账号已停用", null);
                String[] t = Store.login(a);
                JsonObject d = userBean(a);
                d.addProperty("access_token", t[0]);
                d.addProperty("refresh_token", t[1]);
                return Api.ok(EDU_OK, d);
            }
            case "profile":
                denied = Store.check(token);
                return denied != null ? Api.reply(denied, "登录状态失效", null) : Api.ok(EDU_OK, userBean(Store.account(token)));
            case "refreshToken": {
                Object r = Store.refresh(p.get("refresh_token"));
                if (r instanceof String) return Api.reply((String) r, "登录状态失效", null);
                return Api.ok(EDU_OK, Api.obj("access_token", ((String[]) r)[0], "refresh_token", ((String[]) r)[1]));
            }
            case "logout":
                Store.logout(p.get("access_token"), p.get("refresh_token"));
                return Api.ok(EDU_OK, null);
            case "getUserOrderInfo": {
                List<JsonObject> paid = new ArrayList<>();
                for (JsonObject o : Store.orders.values()) {
                    if (o.get("userId").getAsString().equals(p.get("userId")) && "3".equals(str(o, "status"))) {
                        JsonObject r = Api.pick(o, "purchaseId", "payType", "payTime", "endDay");
                        r.addProperty("fmtPayType", str(o, "payType") + "购买" + str(o, "typeName"));
                        paid.add(r);
                    }
                }
                p.putIfAbsent("limit", "0");
                return Api.page(EDU_OK, paid, p);
            }
            case "getProtocolByVIP":
                return Api.ok(EDU_OK, Api.pick(cfg, "protocol").has("protocol") ? Api.obj("content", str(cfg, "protocol")) : null);
            case "userReceiveCard":
                Store.record(handler, p);
                return Api.reply("2003", "领取失败，该活动暂不可用", null);
            case "getVipCardTypeList":
                return Api.page(EDU_OK, Store.list("vip_cards"), p);
            case "vipActivation":
                Store.record(handler, p);
                return Api.reply("2005", "激活卡卡号或密码错误", null);
            case "addPurchaseOrder": {
                denied = Store.check(token);
                if (denied != null) return Api.reply(denied, "登录状态失效", null);
                JsonObject card = null;
                for (JsonObject c : Store.list("vip_cards")) {
                    if (c.get("typeId").getAsString().equals(p.get("typeId"))) card = c;
                }
                if (card == null) return Api.reply("2003", "商品不存在", null);
                String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + Store.orders.size());
                Store.orders.put(id, Api.obj("purchaseId", id, "userId", Store.account(token).userId, "typeId", str(card, "typeId"),
                        "typeName", str(card, "typeName"), "price", str(card, "value"), "payType", p.get("payType"), "status", "1"));
                return Api.ok(EDU_OK, Api.obj("purchaseId", id));
            }
            case "getPurchaseOrderInfo":
            case "getWxpayQrCodeUrl":
            case "getAlipayQrCodeUrl": {
                if (denied != null) return Api.reply(denied, "登录状态失效", null);
                JsonObject o = Store.orders.get(p.get("purchaseId"));
                if (o == null) return Api.reply("2004", "订单不存在", null);
                if (handler.equals("getPurchaseOrderInfo")) return Api.ok(EDU_OK, Api.obj("status", str(o, "status"), "vipDays", "0"));
                return Api.ok(EDU_OK, Api.obj("codeUrl", "http://m.edu-portal.example/pay.html?purchaseId=" + str(o, "purchaseId")
                        + "&payType=" + p.get("payType")));
            }
            default:
                return Api.reply("1001", "接口不存在", null);
        }
    }
}
