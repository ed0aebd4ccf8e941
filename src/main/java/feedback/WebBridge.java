/*
 * Gives the page's JavaScript one method that passes a pressed value straight to the presenter's
 * onNumberPressed.
 */
package feedback;

import android.webkit.JavascriptInterface;

import gameplay.LevelController;

public final class WebBridge {
   private final LevelController presenter;

   public WebBridge(LevelController presenterMain) {
      super();
      this.presenter = presenterMain;
   }

   @JavascriptInterface
   public final void sendPressed(String value) {
      this.presenter.onNumberPressed(value);
   }
}
