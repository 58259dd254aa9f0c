/*
 * Gathers the parts of an incoming SMS into one body and sends it on as an app-internal
 * "SMS_RECEIVED" broadcast whose "sms_message" extra holds "body,sender".
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class sms_broadcast extends BroadcastReceiver {

    public static final String SMS_BUNDLE = "pdus";
    String smsNumber, smsBody;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                Object[] sms_Bundle = (Object[]) intentExtras.get(SMS_BUNDLE);
                smsBody = "";
                // A long message arrives in several PDUs, so the bodies are joined in order; the
                // sender is taken from the last part.
                for (Object smsPdu : sms_Bundle) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) smsPdu);
                    smsBody += message.getMessageBody();
                    smsNumber = message.getOriginatingAddress();
                }
                // The sender follows the last comma, because the body itself may contain commas.
                String value = smsBody + "," + smsNumber;

                Log.e("SMS", value);

                Intent sms_intent = new Intent();
                sms_intent.setAction("SMS_RECEIVED");
                // Setting the package limits delivery to receivers in this app.
                sms_intent.setPackage(context.getPackageName());
                sms_intent.putExtra("sms_message", value);
                context.sendBroadcast(sms_intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
