/*
 * Observer subject that keeps attached IObserver instances in a list and calls Update on each, in
 * attach order, when Notify runs.
 */
package com.galsanix.fish.app.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * オブザーバー抽象クラス
 * 
 */

abstract class Prefs {

    /**
     * An observer attached twice is notified twice, and Detach removes only one entry.
     */
    private List<IObserver> _observers = new ArrayList<IObserver>();

    public void Attach(IObserver observer) {
       _observers.add(observer);
    }
    
    public void Detach(IObserver observer) {
      _observers.remove(observer);
    }
    
    public void Notify() {
      for (IObserver o : _observers) {
        o.Update();
      }
    }

}
