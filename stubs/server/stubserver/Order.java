/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A course order. state: 0 unpaid, 1 paid. Only the payment provider's notification
 * (ReplacementServer.payOrder, called by test code) marks it paid. picUrl is relative, as the
 * app puts its image host in front. payChannel records the last prepay asked for ("wx", "ali").
 */
public class Order {
    int id;
    String orderNo;
    int userId;
    int itemId;
    String kcname;
    int price;
    int amount;
    int priceSum;
    String picUrl;
    String recordTime;
    int state;
    int productType;
    String payChannel = "";
    String paidTime = "";
}
