/*
 * Callback that Prefs.Notify invokes on every attached observer.
 */
package com.galsanix.fish.app.preferences;

/**
 * オブザーバーインターフェース
 * 
 */
public interface IObserver {
    public void Update();
}
