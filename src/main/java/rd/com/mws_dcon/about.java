/*
 * Shows the app's About screen: the installed version string plus two tappable rows, each of which
 * opens an alert dialog. The support row fills a shared two-line dialog layout with phone numbers
 * that Linkify turns into dialable links. The website row reuses the same layout with a web
 * address. Both dialogs are built the same way: inflate the layout, fill and linkify the two text
 * views, pick a dialog theme by platform level, attach an OK button and an animation, then show.
 * The two handlers share no state except the activity used as the dialog context.
 */
package rd.com.mws_dcon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class about extends AppCompatActivity {
    TextView text_version;
    RelativeLayout rel_update,rel_support,rel_website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        text_version=(TextView)findViewById(R.id.text_version);
        rel_update=(RelativeLayout)findViewById(R.id.rel_update);
        rel_support=(RelativeLayout)findViewById(R.id.rel_support);
        rel_website=(RelativeLayout)findViewById(R.id.rel_website);

        // The update row stays in the layout but is hidden, so it keeps its space without being
        // seen.
        rel_update.setVisibility(View.INVISIBLE);

        try{
            // Reads the versionName the package manager reports for this app. If the lookup fails,
            // the stack trace is printed and the version text keeps whatever the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            text_version.setText("Version "+version);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        rel_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater_ = getLayoutInflater();
                // Inflated with no parent because AlertDialog.Builder.setView attaches it. A fresh
                // layout is made on every tap, so each dialog gets new views.
                @SuppressLint("InflateParams") final View dialogLayout = inflater_.inflate(R.layout.dialog_text, null);
                AlertDialog.Builder builder;
                final TextView hyperlink_1 = (TextView) dialogLayout.findViewById(R.id.text_dialog_1);
                final TextView hyperlink_2=(TextView)dialogLayout.findViewById(R.id.text_dialog_2);
                hyperlink_1.setText("Service 1: "+"+91 5550100100\n");
                hyperlink_1.setLinkTextColor(Color.BLUE);
                // Linkify scans the text for phone number patterns and turns each match into a
                // span that starts a dial action when tapped.
                Linkify.addLinks(hyperlink_1,Linkify.PHONE_NUMBERS);
                // Tapping the text turns its link red as a sign that it was used. The colour lasts
                // only for this dialog instance, since the views are rebuilt on each tap.
                hyperlink_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hyperlink_1.setLinkTextColor(Color.RED);
                    }
                });

                hyperlink_2.setText("Service 2: "+"+91 5550100200");
                hyperlink_2.setLinkTextColor(Color.BLUE);
                Linkify.addLinks(hyperlink_2,Linkify.PHONE_NUMBERS);
                hyperlink_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hyperlink_2.setLinkTextColor(Color.RED);
                    }
                });

                // The Material light alert theme exists from Lollipop on. Older platforms fall
                // back to the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(about.this,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(about.this);
                }
                builder.setView(dialogLayout);
                builder.setTitle("Service HelpLine");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                // The window animation is set after create, when the dialog window exists, and
                // before show, so the opening animation uses it.
                dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                dialog.show();
            }
        });

        rel_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater_ = getLayoutInflater();
                @SuppressLint("InflateParams") final View dialogLayout = inflater_.inflate(R.layout.dialog_text, null);
                AlertDialog.Builder builder;
                final TextView hyperlink_1 = (TextView) dialogLayout.findViewById(R.id.text_dialog_1);
                final TextView hyperlink_2=(TextView)dialogLayout.findViewById(R.id.text_dialog_2);

                hyperlink_1.setText("www.vendor-site.example\n\n");
                hyperlink_1.setLinkTextColor(Color.BLUE);
                // Only web address patterns are linked here, so the second line gets a link only
                // if its text contains something shaped like a URL.
                Linkify.addLinks(hyperlink_1,Linkify.WEB_URLS);
                hyperlink_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hyperlink_1.setLinkTextColor(Color.RED);
                    }
                });

                hyperlink_2.setText("DCON Website link\n is in  process");
                hyperlink_2.setLinkTextColor(Color.BLUE);
                Linkify.addLinks(hyperlink_2,Linkify.WEB_URLS);
                hyperlink_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hyperlink_2.setLinkTextColor(Color.RED);
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(about.this,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(about.this);
                }
                builder.setView(dialogLayout);
                builder.setTitle("Website");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_anim;
                dialog.show();
                // Set after showing so that the linked address in the first line reacts to taps
                // through its URL span. The second line gets no movement method.
                hyperlink_1.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

    }
}
