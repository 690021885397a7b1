/*
 * Shows one of the user's car ads so they can manage it. Each time the screen starts, it fetches
 * the ad named by the "AdCode" intent extra and binds it into the layout. It then shows or hides
 * the lead-up, edit, delete and renew buttons according to the ad's status code. The click
 * handlers check the stored user id against the ad's owner id, then open a login dialog, a
 * mismatch dialog or a confirmation, or send a POST through the shared Volley queue. The field ad
 * is the state they all share, and setViewState switches the progress and retry panels around each
 * request.
 */
package com.norlaria;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ad.listing.AdListing;
import app.ad.listing.Attachment;
import androidx.appcompat.app.AppCompatActivity;
import app.config.ApiUrls;
import app.filter.DeleteReasonFragment;
import app.listing.NameResolver;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norlaria.Helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfileCarAdManage extends AppCompatActivity {
   /**
    * The last parsed ad, read by every click handler. It is null until a detail response binds. It
    * is also overwritten with null when parsing yields null, so the handlers then stop after their
    * login check.
    */
   AdListing ad = null;

   private void fetchAdDetail(String adcode) {
      // The query suffix is fixed. For adcode "123" the link is ApiUrls.adUrl followed by
      // "123?q=1/-1". If the intent lacks the extra, string concatenation inserts the text "null".
      String link = ApiUrls.adUrl + adcode + "?q=" + Integer.toString(1) + "/" + Integer.toString(-1);
      Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.GET, link,null, new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
            // Volley delivers this callback on the main thread, so binding can touch views
            // directly.
            ActivityProfileCarAdManage.this.bindAdDetail(response);
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // Any network or HTTP failure becomes a short toast with the parsed text. The retry
            // panel then lets clickRetry call loadAd again.
            ValueHolder holder = (new QueryBuilder()).parseError(error);
            Toast.makeText(ActivityProfileCarAdManage.this, holder.text, Toast.LENGTH_SHORT).show();
            ActivityProfileCarAdManage.this.setViewState("Retry");
         }
      });
      // The tag names this request in the shared queue. Each request type in this class uses its
      // own tag.
      jsonObjReq.setTag("AD_DETAIL_PROFILE_MANAGE");
      AppController.getInstance().addToRequestQueue(jsonObjReq);
   }

   private void bindAdDetail(JSONObject json) {
      try {
         // The field is assigned before the null check, so a failed parse also clears any ad bound
         // earlier.
         this.ad = AdListing.fromJson(json);
         if(this.ad == null) {
            // A null parse is turned into an exception so that it takes the same catch path as any
            // other binding failure and ends on the retry panel.
            throw new JSONException(this.getString(R.string.message_error_response_pars));
         } else {
            // All four buttons are reset to their defaults first. loadAd runs again after a
            // lead-up or renew, and the previous status may have hidden some of them.
            this.findViewById(R.id.btnLeadUp).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnRenew).setVisibility(View.GONE);
            // Which actions are offered depends on the ad status code
            switch(this.ad.AdStatus) {
            // INVISIBLE keeps a button's space in the layout while GONE collapses it. Codes not
            // listed, such as 343 or 344, keep lead-up, edit and delete visible and renew gone.
            // For example, status 346 leaves delete visible, shows renew, removes edit and blanks
            // lead-up.
            case 341:
            case 342:
               this.findViewById(R.id.btnLeadUp).setVisibility(View.INVISIBLE);
               break;
            case 345:
            case 349:
               this.findViewById(R.id.btnLeadUp).setVisibility(View.INVISIBLE);
               this.findViewById(R.id.btnDelete).setVisibility(View.INVISIBLE);
               break;
            case 346:
               this.findViewById(R.id.btnLeadUp).setVisibility(View.INVISIBLE);
               this.findViewById(R.id.btnEdit).setVisibility(View.GONE);
               this.findViewById(R.id.btnRenew).setVisibility(View.VISIBLE);
               break;
            case 347:
            case 348:
               this.findViewById(R.id.btnLeadUp).setVisibility(View.INVISIBLE);
               this.findViewById(R.id.btnEdit).setVisibility(View.GONE);
               this.findViewById(R.id.btnDelete).setVisibility(View.INVISIBLE);
               break;
            }
            NameResolver nameResolver = new NameResolver();
            ((TextView) this.findViewById(R.id.lblTitle1)).setText(this.ad.BrandModeFullname);
            TextView title2 = (TextView) this.findViewById(R.id.lblTitle2);
            QueryBuilder queryBuilder = new QueryBuilder();
            // The details block is joined with the platform line separator. A mileage of exactly 0
            // shows a fixed word instead of a digit. For other values, formatNumber runs first and
            // its output is then converted to Persian digits.
            title2.setText("مدل سال : " + queryBuilder.toPersianDigits(String.valueOf(this.ad.BuiltYear)) +
                System.getProperty("line.separator") +
                "کیلومتر : " + (this.ad.UsageKm == 0 ? "صفر" : queryBuilder.toPersianDigits(queryBuilder.formatNumber(this.ad.UsageKm))) +
                System.getProperty("line.separator") +
                "نوع دنده : " + nameResolver.getNameValueName(this.ad.Gearbox) +
                System.getProperty("line.separator") +
                "رنگ بدنه : " + nameResolver.getNameValueName(this.ad.BodyColor) +
                System.getProperty("line.separator") +
                "وضعیت بدنه : " + nameResolver.getNameValueName(this.ad.BodyStatus));
            ((ImageView)this.findViewById(R.id.imgBrand)).setImageResource(this.getBaseContext().getResources().getIdentifier(nameResolver.getCodename(this.ad.BrandModelID).toLowerCase().replace('-', '_'),
                "drawable", this.getBaseContext().getPackageName()));
            ((TextView)this.findViewById(R.id.lblCreateTime)).setText(String.valueOf(this.ad.AdTime));
            ((TextView)this.findViewById(R.id.lblRegion)).setText(String.valueOf(this.ad.Region));
            ((TextView)this.findViewById(R.id.lblGoUpTime)).setText(queryBuilder.toPersianDigits(String.valueOf(this.ad.AdTimeUp)));
            ((TextView)this.findViewById(R.id.lblStatus)).setText(nameResolver.getNameValueName(this.ad.AdStatus));
            // The reason panel is hidden on every bind and shown again only for status 345 with a
            // non-empty PendingReason. A reload therefore never keeps an old reason.
            this.findViewById(R.id.layReason).setVisibility(View.GONE);
            // For a status code with no case below, the note stays empty and the label is cleared.
            String statusNote = "";
            switch(this.ad.AdStatus) {
            case 341:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_saved);
               break;
            case 342:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_created);
               break;
            case 343:
            // Codes 343 and 349 share the same note text.
            case 349:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_edited);
               break;
            case 344:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_approved);
               break;
            case 345:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_pended);
               String pendingReason = this.ad.PendingReason;
               // Both null and "" count as having no reason, so the panel stays hidden.
               if(pendingReason != null && !pendingReason.isEmpty()) {
                  this.findViewById(R.id.layReason).setVisibility(View.VISIBLE);
                  ((TextView)this.findViewById(R.id.txtReason)).setText(this.ad.PendingReason);
               }
               break;
            case 346:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_expired);
               break;
            case 347:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_deleted_sold);
               break;
            case 348:
               statusNote = statusNote + this.getString(R.string.message_profile_ad_deleted_user_refused);
               break;
            }
            ((TextView)this.findViewById(R.id.lblStatusNote)).setText(statusNote);
            // An empty state hides both the progress and retry panels, which reveals the bound
            // content.
            this.setViewState("");
         }
      } catch(Exception e) {
         // This catches every Exception, not only JSON errors. A failed view cast or a failed
         // resource lookup also ends on the retry panel.
         this.setViewState("Retry");
      }
   }

   private void loadAd() {
      // The progress panel stays up until the response or error callback replaces it.
      this.setViewState("Progress");
      fetchAdDetail(this.getIntent().getStringExtra("AdCode"));
   }

   /**
    * Both panels are hidden first, so at most one is visible afterwards. Any string other than
    * "Progress" or "Retry", including "", leaves both hidden.
    */
   private void setViewState(String state) {
      this.findViewById(R.id.llRetry).setVisibility(View.GONE);
      this.findViewById(R.id.llProgressing).setVisibility(View.GONE);
      switch(state) {
      case "Progress":
         this.findViewById(R.id.llProgressing).setVisibility(View.VISIBLE);
         break;
      case "Retry":
         this.findViewById(R.id.llRetry).setVisibility(View.VISIBLE);
         break;
      default:
         break;
      }
   }

   /**
    * The path uses the ad's AdCode, and the query joins the user id and the reason with a dash.
    * For AdCode 500, user 42 and reason 348, the URL is removeAdUrl followed by "500?q=42-348".
    */
   public void deleteAd(int deleteReasonId) {
      this.setViewState("Progress");
      int userId = (new QueryBuilder()).getUserId();
      if (userId != 1) {
         String url = ApiUrls.removeAdUrl + Integer.toString(this.ad.AdCode) + "?q=" + Integer.toString(userId) + "-" + Integer.toString(deleteReasonId);

         Request<JSONObject> jsonReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               QueryBuilder queryBuilder = new QueryBuilder();
               Attachment attachment = new Attachment();
               // The response carries an id under "I". A missing id defaults to -1, which counts
               // as failure and shows both the message and the detail. Missing strings come back
               // as null and appear in the toast as "null".
               attachment.id = response.optLong("I", -1L);
               attachment.message = queryBuilder.getJsonString(response, "M", null);
               attachment.detail = queryBuilder.getJsonString(response, "MD", null);
               if(attachment.id == -1L) {
                  Toast.makeText(ActivityProfileCarAdManage.this, attachment.message + System.getProperty("line.separator") + attachment.detail, Toast.LENGTH_LONG).show();
                  ActivityProfileCarAdManage.this.setViewState("");
               } else {
                  Toast.makeText(ActivityProfileCarAdManage.this, attachment.message, Toast.LENGTH_SHORT).show();
                  // On success the activity finishes, because the deleted ad has nothing left to
                  // manage here.
                  ActivityProfileCarAdManage.this.finish();
               }
            }
         }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               ValueHolder holder = new QueryBuilder().parseError(error);
               Toast.makeText(ActivityProfileCarAdManage.this, holder.text, Toast.LENGTH_LONG).show();
               // On a request error the progress panel is cleared and the old content stays,
               // unlike the retry panel after a failed load.
               ActivityProfileCarAdManage.this.setViewState("");
            }
         });
         jsonReq.setTag("PROFILE_DELETE_AD");
         AppController.getInstance().addToRequestQueue(jsonReq);
      }
   }

   private void leadUpAd(int adId) {
      this.setViewState("Progress");
      int userId = (new QueryBuilder()).getUserId();
      if(userId != 1) {
         // This path uses AdID, not AdCode, and the query carries only the user id.
         String url = ApiUrls.leadUpUrl + Integer.toString(adId) + "?q=" + Integer.toString(userId);
         Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               QueryBuilder queryBuilder = new QueryBuilder();
               Attachment attachment = new Attachment();
               attachment.id = response.optLong("I", -1L);
               attachment.message = queryBuilder.getJsonString(response, "M", null);
               attachment.detail = queryBuilder.getJsonString(response, "MD", null);
               if(attachment.id == -1L) {
                  Toast.makeText(ActivityProfileCarAdManage.this, attachment.message + System.getProperty("line.separator") + attachment.detail, Toast.LENGTH_LONG).show();
                  ActivityProfileCarAdManage.this.setViewState("");
               } else {
                  // The fixed Persian prefix is joined to the server message with no space or
                  // separator.
                  Toast.makeText(ActivityProfileCarAdManage.this, "آگهی صدرنشین شد." + attachment.message, Toast.LENGTH_SHORT).show();
                  // A successful lead-up reloads the ad, so the status, the up time and the button
                  // visibility reflect the server's new state.
                  ActivityProfileCarAdManage.this.loadAd();
               }
            }
         }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               ValueHolder holder = (new QueryBuilder()).parseError(error);
               Toast.makeText(ActivityProfileCarAdManage.this, holder.text, Toast.LENGTH_LONG).show();
               ActivityProfileCarAdManage.this.setViewState("");
            }
         });
         jsonObjReq.setTag("AD_LEAD_UP");
         AppController.getInstance().addToRequestQueue(jsonObjReq);
      }
   }

   private void renewAd(int adId) {
      this.setViewState("Progress");
      int userId = (new QueryBuilder()).getUserId();
      if (userId != 1) {
         // Same URL shape as lead-up: renewUrl, then the AdID, then the user id as the query.
         String link = ApiUrls.renewUrl + Integer.toString(adId) + "?q=" + Integer.toString(userId);
         Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST, link, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               QueryBuilder queryBuilder = new QueryBuilder();
               Attachment attachment = new Attachment();
               attachment.id = response.optLong("I", -1L);
               attachment.message = queryBuilder.getJsonString(response, "M", null);
               attachment.detail = queryBuilder.getJsonString(response, "MD", null);
               if (attachment.id == -1L) {
                  Toast.makeText(ActivityProfileCarAdManage.this, attachment.message + System.getProperty("line.separator") + attachment.detail, Toast.LENGTH_LONG).show();
                  ActivityProfileCarAdManage.this.setViewState("");
               } else {
                  Toast.makeText(ActivityProfileCarAdManage.this,"آگهی تمدید شد." + attachment.message, Toast.LENGTH_SHORT).show();
                  // A successful renew reloads the ad. This clears the status code that made the
                  // renew button visible, and the switch then redraws the buttons.
                  ActivityProfileCarAdManage.this.loadAd();
               }
            }
         }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               ValueHolder holder = new QueryBuilder().parseError(error);
               Toast.makeText(ActivityProfileCarAdManage.this, holder.text, Toast.LENGTH_LONG).show();
               ActivityProfileCarAdManage.this.setViewState("");
            }
         });
         jsonObjReq.setTag("AD_RE_NEW");
         AppController.getInstance().addToRequestQueue(jsonObjReq);
      }
   }

   /**
    * Shown when the signed-in user's id differs from the ad's AderID. The dialog only informs and
    * has a single dismiss button.
    */
   private void showPhoneMismatchDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("محدودیت دسترسی !" + System.getProperty("line.separator")
          + "شماره تلفن اصلی درج شده در این آگهی، با شماره تلفن حساب کاربری شما متفاوت است.");
      builder.setNeutralButton("باشه", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      builder.create().show();
   }

   private void showLoginDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog body comes from a layout resource. The positive button opens ActivityLogin, and
      // returning here triggers onStart, which reloads the ad.
      builder.setView(R.layout.layout_dialog_login);
      builder.setPositiveButton("ورود", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ActivityProfileCarAdManage.this.startActivity(new Intent(ActivityProfileCarAdManage.this, ActivityLogin.class));
         }
      });
      builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      builder.create().show();
   }

   @Override
   protected void attachBaseContext(Context newBase) {
      // Wraps the base context so this screen's views go through ViewPump and get the font set up
      // in AppController.
      super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
   }

   public void clickDelete(View view) {
      int userId = (new QueryBuilder()).getUserId();
      // A user id of 1 means nobody is logged in
      if(userId == 1) {
         // The login check comes first, so a user who is not signed in never reaches the ownership
         // or status checks.
         showLoginDialog();
      } else if(this.ad != null && userId != this.ad.AderID) {
         showPhoneMismatchDialog();
      } else if(this.ad != null) {
         // For status codes 341 and 342, a simple yes/no confirmation deletes the ad with a fixed
         // reason. Any other status opens the reason picker instead.
         if(this.ad.AdStatus != 341 && this.ad.AdStatus != 342) {
            this.setViewState("Progress");
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            DeleteReasonFragment deleteReasonFragment = new DeleteReasonFragment();
            deleteReasonFragment.adCode = this.ad.AdCode;
            // The fragment replaces the whole content view and goes on the back stack, so Back
            // removes it and shows this screen again. The "DialogFragmentDeleteReason" tag is also
            // how clickSubmitDelete and onOptionsItemSelected find it.
            ft.replace(android.R.id.content, deleteReasonFragment, "DialogFragmentDeleteReason").addToBackStack(null).commit();
            // commit() only schedules the transaction. Progress is therefore shown and cleared
            // within this call, before the fragment appears.
            this.setViewState("");
         } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("این آگهی حذف شود؟");
            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // The reason id passed here is a fixed code, not one chosen by the user.
                  ActivityProfileCarAdManage.this.deleteAd(348);
                  dialog.dismiss();
               }
            });
            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });
            builder.create().show();
         }
      }
   }

   public void clickEdit(View view) {
      int userId = (new QueryBuilder()).getUserId();
      if(userId == 1) {
         showLoginDialog();
      } else if(this.ad != null && userId != this.ad.AderID) {
         showPhoneMismatchDialog();
      } else {
         // Progress is shown and cleared in the same call. startActivity returns at once, so the
         // panel only flickers.
         this.setViewState("Progress");
         if(this.ad != null) {
            Intent intent = new Intent(this, ActivitySell.class);
            // The edit screen receives the numeric AdID under "ID", not the AdCode used to load
            // this screen.
            intent.putExtra("ID", this.ad.AdID);
            this.startActivity(intent);
         }

         this.setViewState("");
      }
   }

   public void clickLeadUp(View view) {
      int userId = (new QueryBuilder()).getUserId();
      if (userId == 1) {
         this.showLoginDialog();
      } else {
         // The field is copied into a local, so the null check and the later use read the same
         // object. The handler does not check the status code; only the button visibility set in
         // bindAdDetail limits when it can be clicked.
         AdListing ad = this.ad;
         if (ad != null && userId != ad.AderID) {
            this.showPhoneMismatchDialog();
         } else {
            if (ad != null) {
               this.leadUpAd(ad.AdID);
            }

         }
      }
   }

   public void clickRenew(View view) {
      int userId = (new QueryBuilder()).getUserId();
      if (userId == 1) {
         this.showLoginDialog();
      } else {
         AdListing ad = this.ad;
         if (ad != null) {
            // Renewal is confirmed only for status 346. Any other status gets a long toast and no
            // request.
            if (ad.AdStatus == 346) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setMessage("این آگهی تمدید شود؟");
               builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // This reads the field at click time, not at the time the dialog was built,
                     // so a reload in between supplies the current ad.
                     ActivityProfileCarAdManage.this.renewAd(ActivityProfileCarAdManage.this.ad.AdID);
                     dialog.dismiss();
                  }
               });
               builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               AlertDialog alertDialog = builder.create();
               alertDialog.show();
            } else {
               Toast.makeText(this, "تمدید نشد !" + System.getProperty("line.separator") + "وضعیت آگهی پایان یافته نیست.", Toast.LENGTH_LONG).show();
            }

         }
      }
   }

   public void clickRetry(View view) {
      this.loadAd();
   }

   public void clickShow(View view) {
      this.setViewState("Progress");
      if(this.ad != null) {
         Intent intent = new Intent(this, ActivityDetail.class);
         // The code is sent as a string under "AdCode", the same key and type that loadAd reads
         // from its own intent.
         intent.putExtra("AdCode", Integer.toString(this.ad.AdCode));
         this.startActivity(intent);
      }

      this.setViewState("");
   }

   public void clickSubmitDelete(View view) {
      // A submit button inside the fragment's layout dispatches its onClick to this activity, so
      // the call is forwarded to the fragment found by tag. If the fragment is gone, the click is
      // ignored.
      DeleteReasonFragment deleteReasonFragment = (DeleteReasonFragment)this.getSupportFragmentManager().findFragmentByTag("DialogFragmentDeleteReason");
      if(deleteReasonFragment != null) {
         deleteReasonFragment.clickSubmitDelete(view);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Only the layout and toolbar are set up here. Loading is left to onStart so that it also
      // runs on every return to this screen.
      this.setContentView(R.layout.activity_profile_car_ad_manage);
      Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // Up closes the activity only when the delete-reason fragment is not showing.
         Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("DialogFragmentDeleteReason");
         // A missing fragment or one for which isVisible() is false both count as nothing to close.
         if(fragment == null || !fragment.isVisible()) {
            this.finish();
            return true;
         }
         // Returning false leaves the Up event unconsumed while the reason fragment is visible, so
         // the activity stays open.
         return false;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Reloading on every start keeps the screen current after the edit screen, the detail screen
      // or the login screen returns.
      this.loadAd();
   }
}
