/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * orderInfo/*, wxPay/*, aliPay/*: course orders and the prepay data the app hands to the WeChat
 * and Alipay SDKs. Payment is billing: no call here marks an order paid. Only the payment
 * provider's notification does that, which only test code sends (ReplacementServer.payOrder).
 * The prepay answers are shaped like the providers' but signed with a local key, so the real
 * SDKs (and the app's stand-ins) never report success for them.
 */
public class OrderEndpoints {
    /** Stand-in merchant identities used in the prepay answers. */
    static final String WX_APP_ID = "wx0000000000stub00";
    static final String WX_PARTNER_ID = "1900000000";
    static final String ALI_APP_ID = "2021000000000000";
    private static final String LOCAL_SIGN_KEY = "stubserver-local-key";

    private final State state;
    private final SecureRandom random = new SecureRandom();

    public OrderEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.post("orderInfo/saveOrder", this::saveOrder);
        router.post("wxPay/wxJsApiPay", this::wxPay);
        router.post("aliPay/aliAppPay", this::aliPay);
        router.post("orderInfo/getMyOrder", this::getMyOrder);
    }

    /** The app's MyOrderBean: picUrl relative (the app adds its image host); state 0 unpaid, 1 paid; productType 0 course. */
    static class OrderView {
        final int id;
        final int itemId;
        final int userId;
        final String kcname;
        final int price;
        final int priceSum;
        final int amount;
        final String orderNo;
        final String picUrl;
        final String recordTime;
        final int state;
        final int productType;

        OrderView(Order order) {
            this.id = order.id;
            this.itemId = order.itemId;
            this.userId = order.userId;
            this.kcname = order.kcname;
            this.price = order.price;
            this.priceSum = order.priceSum;
            this.amount = order.amount;
            this.orderNo = order.orderNo;
            this.picUrl = order.picUrl;
            this.recordTime = order.recordTime;
            this.state = order.state;
            this.productType = order.productType;
        }
    }

    /** The app's WXPay: what WXPayClient.dealWechatPay passes to the WeChat SDK's PayReq. */
    static class WxPayView {
        final String packageName;
        final String orderNo;
        final String appid;
        final String sign;
        final String partnerid;
        final String prepayid;
        final String noncestr;
        final String timeStamp;

        WxPayView(String orderNo, String prepayid, String noncestr, String timeStamp, String sign) {
            this.packageName = "Sign=WXPay";
            this.orderNo = orderNo;
            this.appid = WX_APP_ID;
            this.sign = sign;
            this.partnerid = WX_PARTNER_ID;
            this.prepayid = prepayid;
            this.noncestr = noncestr;
            this.timeStamp = timeStamp;
        }
    }

    /** The app's AliPay: orderStr goes to the Alipay SDK's PayTask.pay; OrderID is the order number. */
    static class AliPayView {
        final String orderStr;
        final String OrderID;

        AliPayView(String orderStr, String orderId) {
            this.orderStr = orderStr;
            this.OrderID = orderId;
        }
    }

    /**
     * POST orderInfo/saveOrder?amount=1&itemId=&kcname=&price=&priceSum=&picUrl=: the logged-in
     * user's unpaid order (state 0) of course itemId at the course's own price; an unpaid order
     * of the same course is answered again instead of a second one. Unknown course: S=4040; a
     * course that is not for sale (price 0) or amount other than 1: S=4004; access still
     * running: S=4009.
     */
    Reply saveOrder(Request request) {
        User user = state.requireUser(request);
        Course course = state.course(request.requireInt("itemId"));
        if (course == null) {
            return Reply.error(4040, "课程不存在");
        }
        if (request.intParam("amount", 1) != 1) {
            return Reply.error(4004, "每次只能购买一份");
        }
        if (course.price <= 0) {
            return Reply.error(4004, "该课程不支持购买");
        }
        synchronized (state) {
            if (state.isActive(state.enrollment(user.id, course.id))) {
                return Reply.error(4009, "您已拥有该课程");
            }
            return Reply.ok(new OrderView(state.unpaidOrder(user, course)));
        }
    }

    /** The caller's unpaid order named by orderNo; else ends the call (4040 unknown, 4009 paid already). */
    private Order requireUnpaidOrder(Request request, User user, String channel) {
        synchronized (state) {
            Order order = state.order(request.param("orderNo", ""));
            if (order == null || order.userId != user.id) {
                throw new ApiException(4040, "订单不存在");
            }
            if (order.state != 0) {
                throw new ApiException(4009, "订单已支付");
            }
            order.payChannel = channel;
            return order;
        }
    }

    /**
     * POST wxPay/wxJsApiPay?orderNo=&id=&itemId=&amount=&kcname=&price=&priceSum=&userId=: the
     * WeChat prepay data for the caller's unpaid order (only orderNo is used). Marks nothing paid.
     */
    Reply wxPay(Request request) {
        User user = state.requireUser(request);
        Order order = requireUnpaidOrder(request, user, "wx");
        String prepayId = "wx" + hex(16);
        String nonce = hex(16);
        String timeStamp = String.valueOf(state.now() / 1000);
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("noncestr", nonce);
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", prepayId);
        fields.put("timestamp", timeStamp);
        String sign = md5(join(fields, false) + "&key=" + LOCAL_SIGN_KEY).toUpperCase(Locale.ROOT);
        return Reply.ok(new WxPayView(order.orderNo, prepayId, nonce, timeStamp, sign));
    }

    /**
     * POST aliPay/aliAppPay?orderNo=&...: the Alipay order string for the caller's unpaid order
     * (only orderNo is used). Marks nothing paid.
     */
    Reply aliPay(Request request) {
        User user = state.requireUser(request);
        Order order = requireUnpaidOrder(request, user, "ali");
        String amount = String.format(Locale.ROOT, "%d.00", order.priceSum);
        String bizContent = "{\"out_trade_no\":\"" + order.orderNo + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"" + order.kcname.replace("\"", "") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", ALI_APP_ID);
        fields.put("biz_content", bizContent);
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", state.nowText());
        fields.put("version", "1.0");
        String sign = md5(join(fields, false) + LOCAL_SIGN_KEY);
        Map<String, String> signed = new LinkedHashMap<>(fields);
        signed.put("sign", sign);
        return Reply.ok(new AliPayView(join(signed, true), order.orderNo));
    }

    /** POST orderInfo/getMyOrder?state=: the logged-in user's orders, newest first: -1 all (the default), 0 unpaid, 1 paid. */
    Reply getMyOrder(Request request) {
        User user = state.requireUser(request);
        int orderState = request.intParam("state", -1);
        if (orderState < -1 || orderState > 1) {
            return Reply.error(4004, "state 只能是 -1、0 或 1");
        }
        List<OrderView> views = new ArrayList<>();
        for (Order order : state.ordersOf(user.id, orderState)) {
            views.add(new OrderView(order));
        }
        return Reply.ok(views);
    }

    /** "k1=v1&k2=v2" in the map's order, values URL-encoded when encode is true. */
    private static String join(Map<String, String> fields, boolean encode) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(entry.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8) : entry.getValue());
        }
        return out.toString();
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
