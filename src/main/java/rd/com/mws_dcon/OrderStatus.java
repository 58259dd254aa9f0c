/*
 * Status of a timeline entry; TimeLineAdapter chooses the row's marker drawable from it.
 */
package rd.com.mws_dcon;

enum OrderStatus {
    COMPLETED,
    ACTIVE,
    INACTIVE
}
