/*
 * Keeps the level presenter, the level store and a GameController listener across configuration
 * changes as an AndroidViewModel. obtainPresenter builds a LevelPresenter for a level id on first
 * use, with the level taken from the store that the application object provides, and later calls
 * only re-attach the new view. onCleared destroys the presenter and releases the listener when the
 * view model is discarded.
 */
package feedback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.Objects;

import numbers.game.mlksoft.net.NumbersApplication;

import app.levels.Level;
import app.levels.LevelStore;

import gameplay.LevelController;
import gameplay.LevelPresenter;

import grid.GridCallbacks;

import utils.GameController;

public final class GameViewModel extends AndroidViewModel {
   /**
    * Set by the first obtainPresenter call and kept afterwards, so the levelId of later calls has
    * no effect.
    */
   private LevelController presenter;
   private LevelStore levelRepository;
   private GameController listener;

   public GameViewModel(Application application) {
      super(application);
   }

   @Override
   protected void onCleared() {
      super.onCleared();
      LevelController currentPresenter = this.presenter;
      // The presenter and the listener may never have been set, so each is null-checked.
      if (currentPresenter != null) {
         currentPresenter.onDestroy();
      }

      GameController currentListener = this.listener;
      if (currentListener != null) {
         currentListener.release();
      }

      // Cleared so getListener no longer returns a listener that has been released.
      this.listener = null;
   }

   public final GameController getListener() {
      return this.listener;
   }

   public final LevelStore getLevelRepository() {
      if (this.levelRepository == null) {
         // Fetched lazily from the application object, which must be a NumbersApplication or the
         // cast throws.
         this.levelRepository = ((NumbersApplication) this.getApplication()).getLevelRepository();
      }

      return this.levelRepository;
   }

   // Creates the presenter once and afterwards only re-attaches the new view to it.
   public final LevelController obtainPresenter(GridCallbacks view, int levelId) {
      LevelController current = this.presenter;
      if (current == null) {
         LevelStore store = this.getLevelRepository();
         Level level;
         if (store == null) {
            // With no store, the presenter is built with a null level.
            level = null;
         } else {
            level = store.getLevel(levelId);
         }

         // Reads the field, which the getLevelRepository call above has just filled.
         this.presenter = new LevelPresenter(view, level, this.levelRepository);
      } else {
         if (current != null) {
            current.attachView(view);
         }

      }

      current = this.presenter;
      Objects.requireNonNull(current);
      return current;
   }

   public final void setListener(GameController listener) {
      this.listener = listener;
   }
}
