/*
 * Application object that owns one LevelStore and one GameServiceImpl for the process. onCreate
 * builds the store eagerly, and getGameService builds the service from that same store on its
 * first call, so later callers share both instances.
 */
package numbers.game.mlksoft.net;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Objects;

import services.ActivityTracker;
import services.GameServiceImpl;

import app.levels.LevelStore;

public final class NumbersApplication extends Application {
   private LevelStore levelRepository;
   private GameServiceImpl gameService;

   /**
    * Returns the GameServiceImpl typed as ActivityTracker.
    */
   public final ActivityTracker getGameService() {
      if (this.gameService == null) {
         this.gameService = new GameServiceImpl(this, this.getLevelRepository());
      }

      GameServiceImpl service = this.gameService;
      Objects.requireNonNull(service);
      return service;
   }

   public final LevelStore getLevelRepository() {
      if (this.levelRepository == null) {
         LevelStore store = new LevelStore(this);
         this.levelRepository = store;
      }

      LevelStore store = this.levelRepository;
      Objects.requireNonNull(store);
      return store;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Built at startup, so the lazy branch in getLevelRepository runs only for a call made
      // before onCreate.
      this.levelRepository = new LevelStore(this);
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
   }
}
