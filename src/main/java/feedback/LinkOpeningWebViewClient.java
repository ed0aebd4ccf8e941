package feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LinkOpeningWebViewClient extends WebViewClient {
   // Only URLs with an empty host stay in the WebView; all others go to an external app.
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      CharSequence host = Uri.parse(url).getHost();
      boolean emptyHost = false;
      // A null host counts as not empty, so that URL is also sent to another app.
      if (host != null && host.length() == 0) {
         emptyHost = true;
      }

      if (emptyHost) {
         return false;
      } else {
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         // When no app can handle the URL, the link is not opened.
         try {
            view.getContext().startActivity(intent);
         } catch (ActivityNotFoundException e) {
         }
         return true;
      }
   }
}
