package rd.com.mws_dcon;

/**
 * One timeline row: its "!"-separated message, its "yyyy-MM-dd HH:mm:ss" date and its marker state.
 */
class TimeLineModel {
    private String message;
    private String date;
    private OrderStatus status;

    TimeLineModel(String message, String date, OrderStatus status) {
        this.message = message;
        this.date = date;
        this.status = status;
    }

    String getMessage() {
        return message;
    }

    String getDate() {
        return date;
    }

    OrderStatus getStatus() {
        return status;
    }
}
